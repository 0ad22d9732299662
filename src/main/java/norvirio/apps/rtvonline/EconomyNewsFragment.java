/*
 * Shows an economy news section. onCreateView inflates the layout, finds the views and calls
 * loadContent, which sets up a vertical list, wires the header clicks and starts EconomyLoadTask.
 * The task fetches a JSON feed off the main thread and turns each numbered entry into a NewsItem
 * in the shared items list. Its onPostExecute then runs on the main thread: it fills the header
 * image, title, dates and reporter from the first item, gives the other items to NewsAdapter3 and
 * builds the story HTML in htmlContent. Tapping the header image or title opens
 * SlidingWebViewActivity with that HTML.
 */
package norvirio.apps.rtvonline;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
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

public class EconomyNewsFragment extends Fragment {

    /**
     * Each instance keeps its own views, set in its own onCreateView.
     */
    private RecyclerView recyclerView;
    private RecyclerView.Adapter newsAdapter;
    /**
     * Replaced by a new list in doInBackground on the worker thread and read in onPostExecute once
     * the task finishes; its first element supplies the header.
     */
    ArrayList<NewsItem> items = new ArrayList<NewsItem>();
    /**
     * Filled from the first parsed item in onPostExecute; they stay null until a load succeeds.
     */
    public String reporter,catId,imageUrl,title,content,htmlContent,caption;
    ProgressBar loadingSpinner;
    private View rootView;
    /**
     * Read by onPostExecute: while false, the first story appears only in the header and is
     * removed from the list.
     */
    private boolean headerHidden;
    /**
     * publishDate is shown in Bengali digits; updateDate keeps the formatter's output as it is.
     */
    private String publishDate, updateDate;
    private TextView titleView;
    private ImageView topImage;
    private Button scrollToTopButton;

    /**
     * Input must match "yyyy-MM-dd HH:mm:ss". Output is in bn-BD with 24-hour "HH", so 14:30:00
     * prints as 14:30. Both formats use the default time zone, so no shift occurs.
     */
    private String formatDate(String gettingdate) throws ParseException {


        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

        // parse reads from the start of the string and can ignore trailing text; text that does
        // not match throws ParseException, which the caller handles.
        Date newDate = simpleDateFormat.parse(gettingdate);

        SimpleDateFormat sdflocal = new SimpleDateFormat("dd MMM yyyy HH:mm", new Locale("bn", "BD"));
        sdflocal.setTimeZone(TimeZone.getDefault());
        String dateString = sdflocal.format(newDate);
        return dateString;


    }

    private void loadContent(){
        Date currentTime = new Date();
        Calendar initCal = Calendar.getInstance();
        initCal.setTime(currentTime);

        initCal.get(Calendar.SECOND);

        // rootView must already be inflated, so loadContent runs only from onCreateView after
        // inflate.
        recyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // execute calls onPreExecute at once on this thread, so loadingSpinner must be found
        // before loadContent runs; the parsing then runs off the main thread.
        new EconomyLoadTask().execute("https://www.portal.example/json-feed/economy.json");
        recyclerView.setNestedScrollingEnabled(false);
        topImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {


                // htmlContent is read when the tap happens, so the activity gets the page built by
                // the latest onPostExecute; before the first one finishes it is null.
                Intent intent = new Intent(getContext(), SlidingWebViewActivity.class);
                intent.putExtra("URL", htmlContent);
                intent.putExtra("rurl","https://www.portal.example/json-feed/economy.json");
                intent.putExtra("lposition",0);
                view.getContext().startActivity(intent);
            }
        });

        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {


                Intent intent = new Intent(getContext(), SlidingWebViewActivity.class);
                intent.putExtra("URL", htmlContent);
                // Unlike the image click, this one also sets "ttl" to an empty string.
                intent.putExtra("ttl", "");
                intent.putExtra("lposition",0);
                intent.putExtra("rurl","https://www.portal.example/json-feed/economy.json");
                view.getContext().startActivity(intent);
            }
        });


    }

    public class EconomyLoadTask extends AsyncTask<String, Void, Void> {

        protected Void doInBackground(String... args) {
            JSONObject json;
            // A null result only logs below and leaves items as it was.
            String jsontxt= new JsonFetcher().fetchContent(args[0]);
            if(jsontxt != null) {



                try {
                    JSONObject values = new JSONObject(jsontxt);


                    // A new list replaces the field, so a reload does not append to the previous
                    // stories.
                    items = new ArrayList<NewsItem>();

                    // Keys are looked up as "0", "1" and so on; the bound is the key count minus
                    // one, so with 5 keys the loop reads "0" to "3".
                    for (int i = 0; i < values.length()-1; ++i) {

                        try {


                            json = (JSONObject)values.get(i + "");
                            NewsItem videoItem = new NewsItem();

                            // Each JSON key is stored through a NewsItem setter whose name does
                            // not match the key, and onPostExecute reads it back with the matching
                            // getter: for example, "img_url" goes in through setOperator and comes
                            // out through getOperator as imageUrl. A missing key here throws
                            // JSONException.
                            String rating = json.getString("hl1");
                            String videoTitle = json.getString("hl2");
                            String operator = json.getString("img_url");
                            String categoryId = json.getString("dtl");
                            String coverPhoto = json.getString("parent_cat_id");
                            String updateTime = json.getString("update_time");
                            String parentCategoryId = json.getString("entry_time");
                            String embedCode = json.getString("rpt");
                            String detailUrl = json.getString("dtl_url");
                            String imageCaption = json.getString("img_caption");

                            // optional video fields; a missing one leaves the rest empty
                            String videoId = "";
                            String featuredVideo = "";
                            String summary = "";
                            try {
                                // videoId and summary both come from "video_dis"; if only
                                // "featured_video" is missing, videoId keeps its value while the
                                // other two stay empty.
                                videoId = json.getString("video_dis");
                                featuredVideo = json.getString("featured_video");
                                summary = json.getString("video_dis");
                            } catch (Exception ex) {
                                Log.d("", "Ignore this");
                            }


                                videoItem.setVideoId(videoId);
                                videoItem.setVideoDisplay(summary);
                                videoItem.setUpdateTime(featuredVideo);


                            videoItem.setImageCaption(imageCaption);

                            videoItem.setSubcategoryId(detailUrl);
                            videoItem.setParentCategoryId(parentCategoryId);
                            videoItem.setEntryTime(updateTime);
                            videoItem.setEmbedCode(embedCode);
                            videoItem.setCoverPhoto(coverPhoto);
                            videoItem.setRating(rating);
                            videoItem.setVideoTitle(videoTitle);
                            videoItem.setOperator(operator);
                            videoItem.setCategoryId(categoryId);

                            items.add(videoItem);
                            publishProgress();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Stops the whole parse; items keeps the stories added before the bad
                            // entry.
                            return null;
                        }
                    }

                } catch (JSONException e) {
                    // Reached when the body is not a JSON object; that throws before items is
                    // reset, so items keeps its previous contents.
                    Log.e("tag", "Couldn't get json from server.");
                }

            }
            else{
                Log.e("tag", "Couldn't get json from server.");
            }
            return null;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            loadingSpinner.setIndeterminate(true);
            loadingSpinner.setVisibility(View.VISIBLE);
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // getContext() is null once the fragment is detached; the views are then left as they
            // were.
            if (items.isEmpty() || getContext() == null) {
                loadingSpinner.setVisibility(View.GONE);
                return;
            }
            imageUrl = items.get(0).getOperator();
            content = items.get(0).getCategoryId();
            caption = items.get(0).getImageCaption();
            // fit() scales the download to topImage's measured size.
            com.squareup.picasso.RequestCreator image = com.squareup.picasso.Picasso.with(getContext()).load(imageUrl);
            image.fit();
            image.into(topImage);
            title = items.get(0).getVideoTitle();
            titleView.setText(items.get(0).getVideoTitle());
            reporter = items.get(0).getEmbedCode();
            catId = items.get(0).getCoverPhoto();
            // An empty "rpt" value is shown as "News Desk".
            if(reporter.equalsIgnoreCase("")){
                reporter = "News Desk";
            }

            try {
                // getParentCategoryId holds the feed's "entry_time"; a value that does not parse
                // leaves the published date empty.
                publishDate = formatDate(items.get(0).getParentCategoryId());
                publishDate = toBengaliDigits(publishDate);
            } catch (ParseException e) {
                e.printStackTrace();
                publishDate = "";
            }

            try {
                // getEntryTime holds "update_time"; on a parse failure updateDate keeps its
                // earlier value.
                updateDate = formatDate(items.get(0).getEntryTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // With the header shown, the first story is dropped from the list.
            if (!headerHidden) {
                items.remove(0);
            }

            // The adapter gets the same items list, without the header story when it was removed
            // above.
            newsAdapter = new NewsAdapter3(items, getContext());
            recyclerView.setAdapter(newsAdapter);
            newsAdapter.notifyDataSetChanged();

            // replaceAll renames every style attribute in the story HTML, so its inline styles no
            // longer apply: style="width:50px" becomes style1="width:50px". The style rule
            // added at the end then makes every image full width.
            htmlContent = "<div class='container'><div class='row'>"+
                    "<h2>"+title+"</h2><strong>প্রকাশ :</strong>" + publishDate + "<br/>" + reporter + "<br/><img style='width:100%' src='"+ imageUrl +"'/>" +
                    "<div style='overflow-x:hidden;'>"+"<br/><br/><center> "+caption+"</center> "+content.replaceAll("\\bstyle(?=\\s*=)", "style1")+"</div></div></div>"+
                    "<style>img{width:100%} </style>";
            loadingSpinner.setVisibility(View.GONE);
        }

    }

    /**
     * Swaps each ASCII digit for its Bengali digit and leaves all other characters alone, so
     * "14:30" becomes "১৪:৩০". The order of the replace calls does not matter, since no Bengali
     * digit is an ASCII digit.
     */
    public String toBengaliDigits(String en){
        String bn = en.replace("0","০");
        bn = bn.replace("1","১");
        bn = bn.replace("2","২");
        bn = bn.replace("3","৩");
        bn = bn.replace("4","৪");
        bn = bn.replace("5","৫");
        bn = bn.replace("6","৬");
        bn = bn.replace("7","৭");
        bn = bn.replace("8","৮");
        bn = bn.replace("9","৯");
        return bn;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_news_economics, container, false);

        getContext();

        topImage = (android.widget.ImageView)rootView.findViewById(R.id.topImage);

        loadingSpinner = (ProgressBar) rootView.findViewById(R.id.loadingSpinnerId);


        // An opaque ARGB colour, multiplied into the indeterminate drawable to tint the spinner.
        int color = 0xFF0097D7;
        Drawable drawable = loadingSpinner.getIndeterminateDrawable();
        drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);

        titleView = (TextView) rootView.findViewById(R.id.titleText);
        TextView textHeader = (TextView) rootView.findViewById(R.id.textHeader);


        NestedScrollView nestedView = (NestedScrollView) rootView.findViewById(R.id.nestedScrollView);

        scrollToTopButton = (Button) rootView.findViewById(R.id.scrollToTop);
        // Called after topImage, titleView and loadingSpinner are found, because loadContent
        // attaches listeners to the first two and starting the task uses the spinner at once.
        loadContent();
        scrollToTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // nestedView is captured by the listener and scrolled back to its top.
                nestedView.smoothScrollTo(0, 0);
            }
        });

        return rootView;
    }
}
