/*
 * Shows the lifestyle news section. It downloads a JSON feed in the background and turns each
 * entry into a NewsItem. The first entry is shown as a top story with image and title, and the
 * rest are listed in a RecyclerView through NewsAdapter6. onCreateView finds the views and then
 * calls setupViews, which starts FeedLoadTask; the task's onPostExecute fills title, author,
 * caption, webContent and the other top-story fields from the first item. Tapping the top image or
 * the title opens SlidingWebViewActivity with webContent, which holds HTML only once a load has
 * finished with at least one item.
 */
package norvirio.apps.rtvonline;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.mcc.RTV.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailFragment6 extends Fragment {

    private View rootView;
    public String title;
    public String subtitle;
    public String imageUrl;
    public String bodyHtml;
    public String author;
    public String caption;
    /**
     * Each instance holds its own views, set in onCreateView.
     */
    private TextView titleView;
    private ImageView topImage;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    /**
     * This field is never assigned in this class, so it stays false and onPostExecute removes the
     * first item from the list after using it as the top story.
     */
    private boolean showFeatured;
    /**
     * HTML article page for the top story; it stays null until onPostExecute runs with a non-empty
     * list, because that method writes it last.
     */
    public String webContent;
    ProgressBar loadingSpinner;
    private Button scrollTopButton;
    /**
     * Starts empty and is replaced by a fresh list in doInBackground once the feed parses as an
     * object. onPostExecute then reads it, trims it and hands the same list object to the adapter.
     */
    ArrayList<NewsItem> items = new ArrayList<NewsItem>();

    /**
     * The top story's publish and update times in Bengali format; only publishTime goes into the
     * HTML.
     */
    private String publishTime;
    private String updateTime;

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the device time zone and reprints it with the Bengali-locale
     * month name on a 24-hour clock, e.g. "2020-03-05 14:07:00" gives "05
     * <month> 2020 14:07". Throws ParseException if the text does not start with that pattern.
     */
    private String formatDate(String dateStr) throws ParseException {
        SimpleDateFormat parserSDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date date = parserSDF.parse(dateStr);
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH:mm", new Locale("bn", "BD"));
        sdf.setTimeZone(TimeZone.getDefault());
        String formatted = sdf.format(date);
        return formatted;
    }

    /**
     * Must run after topImage, titleView and loadingSpinner are found. It attaches listeners to
     * the first two, and execute calls onPreExecute at once on this thread, which shows the
     * spinner.
     */
    private void setupViews() {
        Date currentTime = Calendar.getInstance().getTime();
        Calendar cal = Calendar.getInstance();
        cal.setTime(currentTime);
        int seconds = cal.get(Calendar.SECOND);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // Loading starts as soon as the views are created; the results arrive later in
        // onPostExecute.
        new FeedLoadTask().execute("https://www.rtvonline.com/json-feed/lifestyle.json");
        recyclerView.setNestedScrollingEnabled(false);



        // Both taps send webContent as it stands at tap time, with position 0 and the fixed feed
        // address.
        topImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                Intent intent = new Intent(getContext(), SlidingWebViewActivity.class);
                intent.putExtra("URL", webContent);
                intent.putExtra("ttl", "");
                intent.putExtra("lposition",0);
                intent.putExtra("rurl", "https://www.rtvonline.com/json-feed/lifestyle.json");
                view.getContext().startActivity(intent);

            }
        });

        titleView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                Intent intent = new Intent(getContext(), SlidingWebViewActivity.class);
                intent.putExtra("URL", webContent);
                intent.putExtra("ttl", "");
                intent.putExtra("lposition",0);
                intent.putExtra("rurl", "https://www.rtvonline.com/json-feed/lifestyle.json");
                view.getContext().startActivity(intent);
            }
        });
    }

    /**
     * Same digit swap as in the card adapter: each ASCII 0–9 becomes a Bengali digit and
     * everything else is kept, e.g. "2020" becomes "২০২০".
     */
    public String toBanglaDigits(String engDigits) {
        String[] bnDigits= {"০","১","২","৩","৪","৫","৬","৭","৮","৯"};
        String[] elDigits = {"0","1","2","3","4","5","6","7","8","9"};
        String input = engDigits;
        for (int i = 0; i < elDigits.length; i++) {
            input = input.replace(elDigits[i], bnDigits[i]);
        }
        return input;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_news_lifestyle, container, false);
        Context context = getContext();

        topImage = (ImageView) rootView.findViewById(R.id.topImage);

        loadingSpinner = (ProgressBar) rootView.findViewById(R.id.loadingSpinnerId);
        loadingSpinner.getIndeterminateDrawable().setColorFilter(0xff0097d7, PorterDuff.Mode.MULTIPLY);

        titleView = (TextView) rootView.findViewById(R.id.titleText);
        TextView textHeader = (TextView) rootView.findViewById(R.id.textHeader);
        NestedScrollView scrollView=(NestedScrollView)rootView.findViewById(R.id.nestedScrollView);
        scrollTopButton=(Button)rootView.findViewById(R.id.scrollToTop);

        setupViews();

        // Uses the scroll view found above to scroll smoothly back to the top.
        scrollTopButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                scrollView.smoothScrollTo(0, 0);

            }
        });


        return rootView;
    }

    /**
     * A non-static inner task, so it writes this fragment's fields directly: doInBackground
     * replaces items, and onPostExecute reads it on the UI thread.
     */
    public class FeedLoadTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingSpinner.setIndeterminate(true);
            loadingSpinner.setVisibility(View.VISIBLE);

        }

        @Override
        protected Void doInBackground(String... strings) {

            // Fetches the feed named by the first argument; a null result skips parsing and leaves
            // items as it was.
            String jsonStr = new JsonFetcher().fetchContent(strings[0]);

            if (jsonStr != null) {
                int counter;
                JSONObject feedObj;
                try {
                    counter = 0;
                    // A body that is not a JSON object returns early, leaving items as it was.
                    feedObj = new JSONObject(jsonStr);
                    items = new ArrayList<NewsItem>();
                } catch (JSONException e) {
                    Log.e("tag", "Couldn't get json from server.");
                    return null;
                }

                try {
                    // Entries sit under the keys "0", "1", and so on, and the loop stops one short
                    // of the key count: an object with 5 keys reads "0" to "3". A missing entry
                    // key or required field ends the loop through the JSONException below, keeping
                    // the items parsed so far.
                    while (counter < feedObj.length() - 1) {
                        JSONObject object = (JSONObject) feedObj.get("" + counter);
                        NewsItem item = new NewsItem();

                        String titleHl1 = object.getString("hl1");
                        String titleHl2 = object.getString("hl2");
                        String imgUrl = object.getString("img_url");
                        String details = object.getString("dtl");
                        String parentCatId = object.getString("parent_cat_id");
                        String upTime = object.getString("update_time");
                        String entryTime = object.getString("entry_time");
                        String rptName = object.getString("rpt");
                        String dtlUrl = object.getString("dtl_url");
                        String caption = object.getString("img_caption");
                        String video_dis = "";
                        String video_url = "";
                        String featured_video ="";
                        // video_dis and featured_video are optional: once one is missing, the
                        // fields after it keep their empty-string default and the entry is still
                        // added.
                        try {

                             video_dis = object.getString("video_dis");
                            featured_video = object.getString("featured_video");
                            // only filled when the featured video is present as well
                            video_url = object.getString("video_dis");

                        }
                        catch (Exception ex){

                             Log.d("", "Ignore this");
                        }

                        // Feed fields are stored under unrelated setter names, and readers rely on
                        // this mapping: img_url -> Operator, dtl -> CategoryId, update_time ->
                        // EntryTime, entry_time -> ParentCategoryId, dtl_url -> SubcategoryId,
                        // img_caption -> Summary, featured_video -> UpdateTime, video_dis -> VideoId
                        // and also Tags, hl2 -> VideoTitle, rpt -> EmbedCode, parent_cat_id ->
                        // CoverPhoto, hl1 -> Rating.
                        item.setOperator(imgUrl);
                        item.setCategoryId(details);
                        item.setEntryTime(upTime);
                        item.setParentCategoryId(entryTime);
                        item.setSubcategoryId(dtlUrl);
                        item.setSummary(caption);
                        item.setTags(video_url);
                        item.setUpdateTime(featured_video);
                        item.setVideoId(video_dis);

                        item.setVideoTitle(titleHl2);
                        item.setEmbedCode(rptName);
                        item.setCoverPhoto(parentCatId);
                        item.setRating(titleHl1);

                        items.add(item);


                        publishProgress();
                        counter++;

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("tag", "Couldn't get json from server.");
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Needs at least one parsed item; an empty list only hides the spinner.
            if (getContext() == null || items.isEmpty()) {
                loadingSpinner.setVisibility(View.GONE);
                return;
            }
            // The first item becomes the top story: its image is loaded into topImage, fitted to
            // the view, its title is shown, and its fields are kept for building webContent.
            imageUrl = items.get(0).getOperator();
            bodyHtml = items.get(0).getCategoryId();
            caption = items.get(0).getSummary();
            RequestCreator iter = Picasso.with(getContext()).load(imageUrl);
            iter.fit();
            iter.into(topImage);
            title = items.get(0).getVideoTitle();
            titleView.setText(items.get(0).getVideoTitle());
            author = items.get(0).getEmbedCode();

            subtitle = items.get(0).getCoverPhoto();


            // An empty reporter name falls back to "Rtv Desk".
            if (author.equalsIgnoreCase("")) {
                author = "Rtv Desk";
            }

            try {
                // On a parse failure publishTime is left empty.
                publishTime = formatDate(items.get(0).getParentCategoryId());
                publishTime = toBanglaDigits(publishTime);
            } catch (ParseException e) {
                e.printStackTrace();
                publishTime = "";
            }
            try {


                // On a parse failure updateTime keeps its previous value; the page does not use
                // it.
                updateTime = formatDate(items.get(0).getEntryTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Removing the item after the top-story fields are read keeps those fields on the
            // featured entry, while the list shows only the entries after it.
            if (!showFeatured) {
                items.remove(0);
            }
            // The adapter receives the same list object, so later changes to items are visible to
            // it.
            adapter = new NewsAdapter6(items, getContext());
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            // Every style attribute in the body becomes "style1", so the body's own inline styles stop
            // applying.
            webContent = "<div class='container'><div class='row'><h2>" + title +
                    "</h2><strong>প্রকাশ :</strong>" + publishTime + "<br/>" + author + "<br/><img style='width:100%' src='" + imageUrl + "'><div style='overflow-x:hidden;'><br/><br/><center> " + caption + "</center> " + bodyHtml.replaceAll("\\bstyle(?=\\s*=)","style1") + "</div></div></div><style>img{width:100%} </style>";

            loadingSpinner.setVisibility(View.GONE);
        }

    }
}
