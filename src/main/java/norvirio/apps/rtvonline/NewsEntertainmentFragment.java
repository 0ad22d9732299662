/*
 * Loads an entertainment news feed on a background AsyncTask, shows the first story's image and
 * headline as a header, and lists every loaded story, the first one included, in a vertical
 * RecyclerView through NewsAdapter4. onCreateView binds the views and calls setupViews, which
 * configures the list, starts the load and wires the header clicks. The task writes its parsed
 * list into the fragment's items field from the background thread. onPostExecute then fills the
 * public header fields and builds htmlContent, which both header clicks pass to
 * SlidingWebViewActivity as the "URL" extra.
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.mcc.RTV.R;

public class NewsEntertainmentFragment extends Fragment {
    private View rootView;
    /**
     * Each instance holds its own views, set in onCreateView.
     */
    private ImageView topImage;
    /**
     * The public header fields are copied from the first entry of items on each non-empty load and
     * keep their old values otherwise.
     */
    public String imageUrl;
    public String title;
    public String description;
    public String sourceName;
    public String featured;
    public String headline;
    private String publishedDate;
    private String updatedDate;
    private TextView titleText;
    public String htmlContent;
    private Button scrollToTopButton;
    private RecyclerView recyclerView;
    /**
     * Replaced by the background thread at the start of each successful parse, and read by
     * onPostExecute on the main thread.
     */
    ArrayList<NewsItem> items = new ArrayList<>();
    ProgressBar progressBar;
    private RecyclerView.Adapter adapter;
    public NewsEntertainmentFragment() {
    }
    //change to bangla format
    private String formatDate(String inputDate) throws ParseException {
        // Both parsing and formatting use the default time zone, so no shift occurs. HH gives a
        // 24-hour clock.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // Throws ParseException for text not shaped like "yyyy-MM-dd HH:mm:ss"; each caller
        // catches it separately for its date.
        Date date = simpleDateFormat.parse(inputDate);
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy HH:mm",new Locale("bn", "BD"));
        formatter.setTimeZone(TimeZone.getDefault());
        return formatter.format(date);
    }
    /**
     * Starts the load before the click listeners are attached. This works because onPostExecute
     * runs on the main thread only after this method has returned.
     */
    private void setupViews() {
        Date c = new Date();

        Calendar cal = Calendar.getInstance();
        cal.setTime(c);

        int hours = cal.get(Calendar.SECOND);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        new EntertainmentLoadTask().execute("https://www.news-portal.example/json-feed/entertainment.json");

        // With nested scrolling off, the list moves with the outer NestedScrollView.
        recyclerView.setNestedScrollingEnabled(false);

        topImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Until the first load finishes, htmlContent is still null, so the activity
                // receives a null "URL" extra. "rurl" repeats the feed address, and "lposition" is
                // 0.
                Intent intent = new Intent(getContext(), SlidingWebViewActivity.class);
                intent.putExtra("URL", htmlContent);
                intent.putExtra("ttl", "");
                intent.putExtra("lposition", 0);
                intent.putExtra("rurl", "https://www.news-portal.example/json-feed/entertainment.json");
                v.getContext().startActivity(intent);
            }
        });
        // Builds the same intent as the image click.
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getContext(), SlidingWebViewActivity.class);
                intent.putExtra("URL", htmlContent);
                intent.putExtra("ttl", "");
                intent.putExtra("lposition", 0);
                intent.putExtra("rurl", "https://www.news-portal.example/json-feed/entertainment.json");
                v.getContext().startActivity(intent);
            }
        });
    }
    /**
     * Parses a JSON object whose stories sit under the keys "0", "1" and so on into NewsItem
     * objects.
     */
    public class EntertainmentLoadTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            JsonFetcher jsonFetcher = new JsonFetcher();
            String json = jsonFetcher.fetchContent(params[0]);

            if (json != null) {
                JSONObject jsonObject;
                try {

                    jsonObject = new JSONObject(json);
                    // items is swapped only once the text parses as JSON. A failed fetch or bad
                    // JSON therefore leaves the previous list, and onPostExecute redraws it.
                    items = new ArrayList<>();
                } catch (JSONException e) {
                    Log.e("tag", "Couldn't get json from server.");
                    return null;
                }
                try {
                    int index = 0;

                    // Reads keys "0" up to length()-2. For example, an object with keys "0", "1",
                    // "2" and one other key has length 4, so three stories are read. A missing
                    // numeric key throws JSONException, which ends parsing and keeps the stories
                    // read so far.
                    while (index < jsonObject.length() - 1) {
                        JSONObject convertedObect = (JSONObject) jsonObject.get(""+index);

                        NewsItem newsItem = new NewsItem();
                        // Each required getString throws when its key is absent, ending the loop
                        // with the stories parsed up to that point.
                        String hl1 = convertedObect.getString("hl1");
                        String hl2 = convertedObect.getString("hl2");
                        String img_url = convertedObect.getString("img_url");
                        String dtl = convertedObect.getString("dtl");
                        String parent_cat_id = convertedObect.getString("parent_cat_id");
                        String update_time = convertedObect.getString("update_time");
                        String entry_time = convertedObect.getString("entry_time");
                        String rpt = convertedObect.getString("rpt");
                        String dtl_url = convertedObect.getString("dtl_url");
                        String img_caption = convertedObect.getString("img_caption");
                        String featured_video = "";
                        String video_dis= "";
                        String second_video_dis = "";
                        // video fields are optional; whatever is missing stays empty
                        try
                        {
                            // Reading stops at the first absent key, so without video_dis,
                            // featured_video is not read even when present.
                            video_dis = convertedObect.getString("video_dis");
                            featured_video = convertedObect.getString("featured_video");
                            second_video_dis = convertedObect.getString("video_dis");

                        } catch (Exception ignored)
                        {
                            Log.d("", "Ignore this");

                        }


                        // The setter names do not match the keys: hl2 lands in videoTitle (the
                        // headline), dtl in categoryId (the story body), img_url in operator, rpt
                        // in embedCode (the source), entry_time in parentCategoryId and
                        // update_time in entryTime. onPostExecute reads them back through the
                        // matching getters.
                        newsItem.setVideoId(video_dis);
                        newsItem.setTags(video_dis);
                        newsItem.setUpdateTime(featured_video);
                        newsItem.setSummary(img_caption);
                        newsItem.setSubcategoryId(dtl_url);
                        newsItem.setParentCategoryId(entry_time);
                        newsItem.setEntryTime(update_time);
                        newsItem.setEmbedCode(rpt);
                        newsItem.setCoverPhoto(parent_cat_id);
                        newsItem.setRating(hl1);
                        newsItem.setVideoTitle(hl2);
                        newsItem.setOperator(img_url);
                        newsItem.setCategoryId(dtl);




                        items.add(newsItem);
                        publishProgress();
                        index++;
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
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setIndeterminate(true);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // An empty list hides the spinner and leaves the header and the list as they were.
            if (getContext() == null || items.isEmpty()) {
                progressBar.setVisibility(View.GONE);
                return;
            }
            imageUrl = items.get(0).getOperator();
            title = items.get(0).getCategoryId();
            description = items.get(0).getSummary();
            // The image URL is loaded exactly as the feed gives it, and fit() scales it to
            // topImage.
            RequestCreator coverIRLoader = Picasso.with(getContext()).load(imageUrl);
            coverIRLoader.fit();
            coverIRLoader.into(topImage);
            headline = items.get(0).getVideoTitle();
            titleText.setText(items.get(0).getVideoTitle());
            sourceName = items.get(0).getEmbedCode();
            featured = items.get(0).getCoverPhoto();

            // An empty rpt value is shown as the fallback source label.
            if(sourceName.equalsIgnoreCase(""))
            {
                sourceName="News Desk";
            }

            // The adapter gets the same list object as items, header story included.
            adapter = new NewsAdapter4(items, getContext());
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            try {
                // Only the published date gets Bengali digits. On a ParseException the field is
                // left empty.
                publishedDate = formatDate(items.get(0).getParentCategoryId());
                publishedDate = toBengaliDigits(publishedDate);
            } catch (ParseException e) {
                e.printStackTrace();
                publishedDate = "";
            }
            try {
                // On a ParseException updatedDate keeps its previous value, unlike publishedDate.
                updatedDate = formatDate(items.get(0).getEntryTime());



            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Every style attribute in the body becomes "style1", so its inline styles no longer
            // apply. The trailing style block is added after the replacement and stays intact.
            htmlContent = "<div class='container'><div class='row'><h2>" + headline + "</h2><strong>প্রকাশ :</strong>" +
                    publishedDate + "<br/>" + sourceName + "<br/><img style='width:100%' src='" + imageUrl + "'><div style='overflow-x:hidden;'><br/><br/><center> " + description +  "</center> " +
                    title.replaceAll("\\bstyle(?=\\s*=)", "style1") + "</div></div></div><style>img{width:100%} </style>";

            progressBar.setVisibility(View.GONE);
        }
    }
    /**
     * Uses the same ASCII-to-Bengali digit mapping as the photo fragment, so "09" becomes "০৯";
     * every other character is left unchanged.
     */
    public String toBengaliDigits(String input) {
        String output = input.replace("0", "০");
        output = output.replace("1", "১");
        output = output.replace("2", "২");
        output = output.replace("3", "৩");
        output = output.replace("4", "৪");
        output = output.replace("5", "৫");
        output = output.replace("6", "৬");
        output = output.replace("7", "৭");
        output = output.replace("8", "৮");
        output = output.replace("9", "৯");
        return output;
	}
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Views are bound before setupViews, since setupViews and the task's onPreExecute use
        // progressBar, topImage and titleText.
        rootView = inflater.inflate(R.layout.fragment_news_entertainment, container, false);
        Context context = getContext();
        topImage = (ImageView) rootView.findViewById(R.id.topImage);

        progressBar = (ProgressBar) rootView.findViewById(R.id.loadingSpinnerId);

        // Tints the spinner's indeterminate drawable with the given ARGB colour, multiplied into
        // its pixels.
        progressBar.getIndeterminateDrawable().setColorFilter(0xFF0097D7, PorterDuff.Mode.MULTIPLY);

        titleText = (TextView) rootView.findViewById(R.id.titleText);

        TextView pubText = (TextView) rootView.findViewById(R.id.textHeader);
        NestedScrollView scrollView = (NestedScrollView) rootView.findViewById(R.id.nestedScrollView);

        scrollToTopButton = (Button) rootView.findViewById(R.id.scrollToTop);

        setupViews();

        scrollToTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // scrollView here is the local variable found above, captured by this listener.
                scrollView.smoothScrollTo(0, 0);
            }
        });
        return rootView;
    }
}
