package norvirio.apps.rtvonline;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mcc.RTV.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the first video of one feed in the web view and lists up to four of the following videos
 * in a two-column grid. The feed is fetched twice, once by EmbedVideoTask and once by
 * VideoFeedTask. VideoFeedTask assigns videoItems; EmbedVideoTask keeps its own list.
 */
public class HomeEntertainmentFragment extends Fragment {
    public View rootView;
    public String categoryName;
    public String categoryUrl;
    public String videoSource;
    public String videoTitle;
    private String publishTime, updateTime;
    ProgressBar mProgress;
    ArrayList<VideoItem2> videoItems = new ArrayList<>();
    private WebView webView;
    public String htmlContent;

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" and formats it with the bn-BD locale. Any other input throws a
     * ParseException. "HH" is a 24-hour field, so 13:05 shows as 13:05.
     */
    private String formatDate(String entryDate) throws ParseException {
        // Define date-time formatter
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date date = inputFormat.parse(entryDate);
        // Change to your desired output format for the date and time
        SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy HH:mm", new Locale("bn", "BD"));
        // The parser also uses the default zone, so the clock time is never shifted.
        outputFormat.setTimeZone(TimeZone.getDefault());
        // return the formatted date time.
        return outputFormat.format(date);
    }
    /**
     * Each instance keeps its own view and adapter.
     */
    private RecyclerView recyclerView;
    private  RecyclerView.Adapter adapter;

    private void setupRecyclerView() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);

        // Set the layout manager to GridLayoutManager with 2 columns and vertical scroll
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        VideoFeedTask alvideoExecutor = new VideoFeedTask();
        alvideoExecutor.execute("https://rtvonline.com/json-feed/video-info/entertainment/ebong-purnima.json");

    }
    // Videos for entertainment
    public class VideoFeedTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... arg0) {
            String innerURL = arg0[0];
            JsonFetcher sh = new JsonFetcher();
            String jsonStr = sh.fetchContent(innerURL);

            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // A missing "online" key throws a JSONException, caught below. A value that is
                    // not an array throws a ClassCastException, which is not caught.
                    JSONArray videoFeed = (JSONArray) jsonObj.get("online");

                    // The field is replaced rather than cleared, so a list held by an earlier
                    // reader is not changed.
                    videoItems = new ArrayList<>();

                    try {
                        // A missing key on any entry ends the loop. Items parsed before it are
                        // kept.
                        for (int i = 0; i < videoFeed.length(); i++) {
                            JSONObject videoJsonInfo = videoFeed.getJSONObject(i);
                            VideoItem2 item = new VideoItem2();
                            String vdoId = videoJsonInfo.getString("cat_id");
                            String vdoCid = videoJsonInfo.getString("parent_cat_id");
                            String vdoTitle = videoJsonInfo.getString("video_title");
                            String videoUrl = videoJsonInfo.getString("embed_code");
                            String thumbNailUrl = videoJsonInfo.getString("cover_photo");
                            String viewer = videoJsonInfo.getString("operator");
                            String vdoEntryDate = videoJsonInfo.getString("entry_time");
                            String vdoUpdateDate = videoJsonInfo.getString("update_time");
                            item.setCatId(vdoId);
                            item.setParentCatId(vdoCid);
                            item.setTitle(vdoTitle);
                            item.setEmbedCode(videoUrl);
                            item.setCoverPhoto(thumbNailUrl);
                            item.setOperator(viewer);
                            item.setEntryTime(vdoEntryDate);
                            item.setUpdateTime(vdoUpdateDate);
                            videoItems.add(item);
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
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (getContext() == null) return;
            ArrayList<VideoItem2> newsList = new ArrayList<>();
            // With fewer than two items the grid stays empty. With six items, the grid shows items
            // 2 to 5 of the feed.
            if (videoItems.size() < 2) {
                return;
            }
            videoItems.remove(0);
            // Add up to four of the remaining items to newsList
            for (int i = 0; i < 4; i++) {
                try {
                    newsList.add(videoItems.get(i));
                } catch (Exception e) {
                    Log.d("", "Not found");
                }
            }
            // After the removal, index 0 is the feed's second item. categoryName receives its
            // cover photo and categoryUrl its raw embed snippet.
            categoryName= videoItems.get(0).getCoverPhoto();
            categoryUrl= videoItems.get(0).getEmbedCode();
            videoTitle= videoItems.get(0).getTitle();
            videoSource= videoItems.get(0).getParentCatId();

            adapter = new RelatedVideoAdapter(newsList, getContext());
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // On a ParseException, publishTime is left empty.
            try {
                // Format the entry time of the first item
                publishTime = formatDate(videoItems.get(0).getEntryTime());
            } catch (ParseException e) {
                publishTime = "";
                e.printStackTrace();
            }

            try {
                // Format the update time of the first item
                updateTime = formatDate(videoItems.get(0).getUpdateTime());
            } catch (ParseException e) {
                updateTime = "";
                e.printStackTrace();
            }


            // Build the HTML details of the first video
            htmlContent = ""
                    + "<div class='container'><div class='row'>        <h2 style='font-family:solaimanlipi'>" + TextUtils.htmlEncode(videoTitle) + "</h2>"
                    + "<strong>প্রকাশ :</strong>" + publishTime + " | <strong>আপডেট :</strong>" + updateTime + "<br/><br/>"
                    + "       <div style='width:100%'>" + categoryUrl + "  </div>"
                    + "<div style='overflow-x:hidden;'><br/><br/>               </div>"
                    + "</div></div>";

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home_entertainment_sec_one, container, false);
        getContext();
        // mProgress must be found before execute. AsyncTask.execute runs onPreExecute on this
        // thread right away, and onPreExecute uses the spinner.
        webView = (WebView) rootView.findViewById(R.id.myWebViewForOneFragmnt);

        // Reference the progress bar from the layout
        mProgress = (ProgressBar) rootView.findViewById(R.id.loadingSpinnerId);
        // Execute the video feed task
        EmbedVideoTask alvideoExecutor = new EmbedVideoTask();
        // setupRecyclerView needs rootView, so it must come after the inflate above.
        alvideoExecutor.execute("https://rtvonline.com/json-feed/video-info/entertainment/ebong-purnima.json");
        // Setup the RecyclerView
        setupRecyclerView();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }
    // Loads the first video of the feed into the web view.
    public class EmbedVideoTask extends AsyncTask<String, Void, Void> {

        private ArrayList<VideoItem2> videoItems = new ArrayList<>();

        @Override
        protected Void doInBackground(String... arg0) {
            String innerURL = arg0[0];
            JsonFetcher sh = new JsonFetcher();
            String jsonStr = sh.fetchContent(innerURL);

            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    JSONArray videoFeed = (JSONArray) jsonObj.get("online");
                    videoItems = new ArrayList<>();
                    try {
                        for (int i = 0; i < videoFeed.length(); i++) {
                            JSONObject videoJsonInfo = videoFeed.getJSONObject(i);
                            VideoItem2 item = new VideoItem2();
                            String videoUrl = videoJsonInfo.getString("embed_code");
                            item.setEmbedCode(videoUrl);
                            videoItems.add(item);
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
            // The raw value is an iframe snippet. The ID starts 6 characters after the first
            // "embed", which skips "embed/". It ends at the next quote. For example,
            // src=".../embed/abc123" allowfullscreen gives abc123. The first "embed" in the
            // snippet must be that path segment.
            if (videoItems.isEmpty()) {
                mProgress.setVisibility(View.GONE);
                return;
            }
            String rawEmbedCode = videoItems.get(0).getEmbedCode();
            String embedCode = "";
            try {
                // Find the position of "embed" in the embed code
                int httpsIndex = rawEmbedCode.indexOf("embed");
                // Find the position of the quote after the video id
                int lastTsIndex = rawEmbedCode.indexOf('"', httpsIndex + 6);
                // Extract the video id between them
                embedCode = "https://www.youtube.com/embed/" + rawEmbedCode.substring(httpsIndex + 6, lastTsIndex);
            }
            catch (Exception e) {
                Log.d("", e.getMessage());
            }


            // Combine all parts of the HTML content
            String htmlContent =
                    "<html><head><link rel=\"stylesheet\" href=\"https://cdnjs.cloudflare.com/ajax/libs/font-awesome/4.7.0/css/font-awesome.min.css\">" +
                            "<style>@font-face {font-family: 'solaimanlipi';src: url('file:///android_asset/fonts/solaimanlipi.ttf');}body {font-family: 'solaimanlipi';}" +
                            "        img{ max-width:100%; height:auto !important}" +
                            "        iframe{ max-width:100%; display:inline-block; overflow:hidden; }" +
                            "*{ margin:0px; padding:0px}" +
                            "        </style>" +
                            "</head><body style='height:250; width:100%; overflow:hidden;font-family:solaimanlipi' scrolling='0' >" +
                            "        <h2 style='font-family:solaimanlipi'>" +
                            "<iframe width=100%; height=100%; scrolling='0' frameborder='0' src=\"" + TextUtils.htmlEncode(embedCode) + "\" ></iframe>" +
                            "<strong></strong> <br/></h2>" +
                            "               <style>" +
                            ".icon{width:35px; height:30px; border-radius:50%; background:#6A5ACD;}" +
                            ".icon1{width:35px; height:30px; border-radius:50%; background:#262626;}" +
                            ".icon2{width:35px; height:30px; border-radius:50%; background:#262626;}" +
                            ".icon3{width:35px; height:30px; border-radius:50%; background:#F23000;}" +
                            ".social_icon{display:block}" +
                            ".fotter{padding-bottom:15px;text-align:center;}" +
                            "</style>" +
                            "<div class='container'><div class='row'><div class='col-md-12'style='background:#000;'>" +
                            "<div class='eskaton'style='text-align:center; color:#000;'>" +
                            "</div></div></div></div>" +
                            "</body></html>";

            // Set before the page is loaded so that scripts in the embedded player page can run.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            // The UTF-8 encoding keeps the non-ASCII text intact.
            webView.loadDataWithBaseURL("file:///android_asset/", htmlContent, "text/html", "utf-8", null);

            // Hide the progress bar after the content is loaded & html code is processed.
            mProgress.setVisibility(View.GONE);
        }
    }
}
