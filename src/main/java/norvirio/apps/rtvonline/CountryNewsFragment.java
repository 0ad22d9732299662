/*
 * Shows a country news feed, with the first story as a header (image and title) and the rest in a
 * vertical list. onCreateView finds the views and calls setupViews, which sets up the list and
 * starts NewsLoadTask. That task fetches and parses the feed off the main thread into newsItems.
 * Back on the main thread it fills the header, hands the list to NewsAdapter8 and builds
 * htmlContent, an HTML page for the top story. Tapping the header image or title opens
 * SlidingWebViewActivity with that page and the feed URL.
 */
package norvirio.apps.rtvonline;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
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

public class CountryNewsFragment extends Fragment {
    private View rootView;
    /**
     * This field and the other top-story strings below are filled by onPostExecute from the first
     * feed item, and stay null until a load finishes.
     */
    public String headline ;
    public String subtitle;
    private String publishDate, updateDate;
    public String imageUrl;
    public String bodyText;
    public String caption;
    public String htmlContent;
    public String sourceName;
    /**
     * Each instance holds its own views, set in onCreateView.
     */
    private ImageView topImage;
    private TextView titleText;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    ProgressBar mProgress;
    /**
     * NewsLoadTask replaces this list with a new one in the background, and onPostExecute reads it
     * on the main thread.
     */
    ArrayList<NewsItem> newsItems = new ArrayList<>();
    private boolean showTitle; // When false, the first item is removed from the list

    private Button scrollToTopButton;
    /**
     * Input must start with yyyy-MM-dd HH:mm:ss or a ParseException is thrown. Both formats use
     * the default time zone, so clock time passes through unchanged: 14:30:00 shows as 14:30 in
     * 24-hour form, with the month name from the bn-BD locale.
     */
    private String formatDate(String entryDate) throws ParseException {
        // Define date-time formatter
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date date = inputFormat.parse(entryDate);
        // Change to your desired output format for the date and time
        SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy HH:mm", new Locale("bn", "BD"));
        outputFormat.setTimeZone(TimeZone.getDefault());
        // return the formatted date time.
        return outputFormat.format(date);
    }
    private void setupViews() {
        Date currentDate = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(currentDate);
        cal.get(Calendar.SECOND);

        // The list gets no adapter here; onPostExecute sets one once the feed has loaded.
        recyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(llm);
        NewsLoadTask alvideoExecutor = new NewsLoadTask();
        // doInBackground runs on a worker thread, then onPostExecute runs on the main thread with
        // the parsed items.
        alvideoExecutor.execute("https://www.rtvonline.com/json-feed/country.json");

        // With nested scrolling off, the list moves with the outer NestedScrollView, which the
        // scroll-to-top button drives.
        recyclerView.setNestedScrollingEnabled(false);
        // htmlContent is read when tapped, not now, so each tap passes the page built by the last
        // finished load.
        topImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent intent = new Intent(getContext(), SlidingWebViewActivity.class);
                intent.putExtra("URL", htmlContent);
                intent.putExtra("ttl", "");
                intent.putExtra("lposition", 0);
                String parent_url = "https://www.rtvonline.com/json-feed/country.json";
                intent.putExtra("rurl", parent_url);
                v.getContext().startActivity(intent);
            }
        });
        titleText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent intent = new Intent(getContext(), SlidingWebViewActivity.class);
                intent.putExtra("URL", htmlContent);
                intent.putExtra("ttl", "");
                intent.putExtra("lposition", 0);
                String parent_url = "https://www.rtvonline.com/json-feed/country.json";
                intent.putExtra("rurl", parent_url);
                v.getContext().startActivity(intent);
            }
        });

    }
    /**
     * Swaps each ASCII digit for its Bengali digit and leaves all other characters alone, so
     * "12:05" becomes "১২:০৫".
     */
    public String toBengaliDigits(String englishNumber) {
        return englishNumber.replace("0", "০")
                .replace("1", "১")
                .replace("2", "২")
                .replace("3", "৩")
                .replace("4", "৪")
                .replace("5", "৫")
                .replace("6", "৬")
                .replace("7", "৭")
                .replace("8", "৮")
                .replace("9", "৯");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_news_whole_country, container, false);
        getContext();
        topImage = (ImageView) rootView.findViewById(R.id.topImage);
        // Reference the progress bar from the layout
        mProgress = (ProgressBar) rootView.findViewById(R.id.loadingSpinnerId);
        titleText = (TextView) rootView.findViewById(R.id.titleText);
        TextView textHeader = (TextView) rootView.findViewById(R.id.textHeader);
        NestedScrollView nestedScrollView = (NestedScrollView) rootView.findViewById(R.id.nestedScrollView);
        scrollToTopButton = (Button) rootView.findViewById(R.id.scrollToTop);
        // Must come after topImage and titleText are found, since setupViews attaches click
        // listeners to both.
        setupViews();
        // Add the button click listener here
        scrollToTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nestedScrollView.smoothScrollTo(0, 0);
            }
        });

        return rootView;
    }

    // Loads the country news feed.
    public class NewsLoadTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... arg0) {
            String innerURL = arg0[0];
            JsonFetcher sh = new JsonFetcher();
            String jsonStr = sh.fetchContent(innerURL);
            // On a null fetch only a log line is written and newsItems keeps its earlier contents.
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    newsItems = new ArrayList<>();
                    try {
                        // Items sit under the keys "0", "1", and so on, and the loop stops one
                        // short of the key count. For example, an object with keys "0", "1", "2"
                        // and one other key has length 4, so i runs over 0 to 2.
                        for (int i = 0; i < jsonObj.length()-1; i++) {
                            JSONObject jsonFeed = (JSONObject)jsonObj.get(i+"");
                            NewsItem item = new NewsItem();
                            String headline = jsonFeed.getString("hl1");
                            String subHeadline = jsonFeed.getString("hl2");
                            String imageUrl = jsonFeed.getString("img_url");
                            String details = jsonFeed.getString("dtl");
                            String parentCatId = jsonFeed.getString("parent_cat_id");
                            String update = jsonFeed.getString("update_time");
                            String entry = jsonFeed.getString("entry_time");
                            String reporter = jsonFeed.getString("rpt");
                            String detailUrl = jsonFeed.getString("dtl_url");
                            String imageCaption = jsonFeed.getString("img_caption");
                            String featuredVideo = "";
                            String video = "";
                            String vtitle = "";
                            // These keys are optional. If video_dis is missing, all three stay
                            // empty. If only featured_video is missing, video is set and the other
                            // two stay empty.
                            try {
                                video = jsonFeed.getString("video_dis");
                                featuredVideo = jsonFeed.getString("featured_video");
                                vtitle = jsonFeed.getString("video_dis");
                            }
                            catch (Exception e) {
                                Log.d("","Ignore this");
                            }
                            // Each key goes in through the setter listed here, and onPostExecute
                            // reads it back through the matching getter. For example, img_url goes
                            // in through setOperator and comes back through getOperator.
                            item.setVideoId(video);
                            item.setTags(vtitle);
                            item.setUpdateTime(featuredVideo);
                            item.setSummary(imageCaption);
                            item.setSubcategoryId(detailUrl);
                            item.setParentCategoryId(entry);
                            item.setEntryTime(update);
                            item.setEmbedCode(reporter);
                            item.setCoverPhoto(parentCatId);
                            item.setRating(headline);
                            item.setVideoTitle(subHeadline);
                            item.setOperator(imageUrl);
                            item.setCategoryId(details);
                            newsItems.add(item);
                            publishProgress();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    Log.e("tag", "Couldn't get json from server.");
                }
            } else {
                Log.e("tag", "Couldn't get json from server.");
            }
            return null;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Show the progress bar before starting the background task
            mProgress.setIndeterminate(true);
            mProgress.setVisibility(View.VISIBLE);
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // A null context means the fragment is no longer attached, so the views are left
            // untouched.
            if (getContext() == null) {
                return;
            }
             // The top item's fields must be read before the removal below. An empty feed only
             // hides the spinner.
            if (newsItems.isEmpty()) {
                mProgress.setVisibility(View.GONE);
                return;
            }
             imageUrl = newsItems.get(0).getOperator();
            bodyText = newsItems.get(0).getCategoryId();
            caption = newsItems.get(0).getSummary();
            // fit() resizes the image to topImage's measured size before it is set.
            com.squareup.picasso.RequestCreator request = com.squareup.picasso.Picasso.with(getContext()).load(imageUrl);
            request.fit();
            request.into(topImage);
            headline =newsItems.get(0).getVideoTitle();
            titleText.setText(newsItems.get(0).getVideoTitle());
           sourceName =  newsItems.get(0).getEmbedCode();
           subtitle =  newsItems.get(0).getCoverPhoto();
            ArrayList<NewsItem> newsList = newsItems;
            // An empty reporter field is shown as "Rtv Desk" in the page byline.
            if (sourceName.equalsIgnoreCase("")){
                sourceName = "Rtv Desk";
            }
            // Only the publish date gets Bengali digits, and a parse failure leaves it empty in
            // the page.
            try {
                // Format the publish time of the first item in Bengali digits
                publishDate = formatDate(newsItems.get(0).getParentCategoryId());
                publishDate = toBengaliDigits(publishDate);
            } catch (ParseException e) {
                e.printStackTrace();
                publishDate = "";
            }

            try {
                // Format the update time of the first item
                updateDate = formatDate(newsItems.get(0).getEntryTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // With showTitle at its default false, the top story, already shown in the header, is
            // not repeated in the list.
            if (!showTitle) {
                newsItems.remove(0);
            }
            adapter = new NewsAdapter8(newsItems, getContext());
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            // The headline, source, image URL and caption are HTML-escaped. bodyText is inserted
            // as it is, so its own markup renders.
            htmlContent = "<div class='container'><div class='row'>" +
                    "        <h2>" + TextUtils.htmlEncode(headline) + "</h2><strong>প্রকাশ :</strong>" + publishDate + "<br/>" +
                    TextUtils.htmlEncode(sourceName) + "<br/><br/>" +
                    "<img style='width:100%' src='" +  TextUtils.htmlEncode(imageUrl)  + "'>" +
                    " <div style='overflow-x:hidden;'><br/><br/>" +
                    "<center> " + TextUtils.htmlEncode(caption) + "</center> " + bodyText + "</div></div></div>";
            // Hide the progress bar after the content is loaded & html code is processed.
            mProgress.setVisibility(View.GONE);
        }
    }
}
