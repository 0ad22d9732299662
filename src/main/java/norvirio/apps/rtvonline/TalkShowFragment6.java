/*
 * Shows one talk-show feed in two views. onCreateView inflates the layout and starts
 * EmbedLoadTask, which reads the feed's first embed code, builds a YouTube iframe page and loads
 * it into the WebView behind a spinner. It then calls setupGrid, which sets up a two-column grid
 * and starts FeedLoadTask. FeedLoadTask parses every entry, drops the first one, shows up to four
 * in a RelatedVideoAdapter and fills the header fields from the next entry. The WebView is paused
 * and resumed along with the fragment.
 */
package norvirio.apps.rtvonline;

import android.os.AsyncTask;
import android.os.Bundle;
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
 * Shows one talk-show feed in two places: the first entry plays in the WebView, and a two-column
 * grid lists further entries. Both background tasks fetch the same feed; only the grid task
 * reassigns videoItems.
 */
public class TalkShowFragment6 extends Fragment {


    /**
     * Assigned in onCreateView. setupGrid finds the grid through it, so it must be inflated before
     * setupGrid runs.
     */
    public View rootView;
    private RecyclerView videoGrid;
    private RecyclerView.Adapter videoAdapter;
    /**
     * Written on a worker thread in FeedLoadTask.doInBackground and read on the main thread in
     * onPostExecute. If the fetch fails or "online" is missing, the initial empty list is what
     * onPostExecute sees.
     */
    ArrayList<VideoItem2> videoItems = new ArrayList<>();
    private WebView webView;
    /**
     * Set by FeedLoadTask.onPostExecute. htmlContent is built from videoTitle, the two date texts
     * and embedCode.
     */
    public String categoryId, embedCode, htmlContent, videoTitle, coverPhoto;
    /**
     * Each holds a formatted date, or "" when formatDate threw.
     */
    private String entryTimeText, updateTimeText;


    /**
     * Both tasks get this URL through execute, so the WebView and the grid read the same feed.
     */
    private String apiUrl = "https://rtvonline.com/json-feed/video-info/rtv-talk-show/business-talk.json";

    ProgressBar progressBar;

    /********** Parse date ********/
    private String formatDate(String dateString) throws ParseException {
        //Create Date Objects from the string
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // Input must match "yyyy-MM-dd HH:mm:ss" exactly, otherwise ParseException is thrown and
        // callers show no time. Neither format sets a zone from the data, so the device
        // default is used on both sides.
        Date d = format.parse(dateString);
        //Create an output format object with the desired format pattern
        SimpleDateFormat destFormat = new SimpleDateFormat("dd MMM yyyy HH:mm", new Locale("bn", "BD"));
        destFormat.setTimeZone(TimeZone.getDefault());
        return destFormat.format(d);
    }


    /********** SetupGrid ********/
    private void setupGrid() {
        videoGrid = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        // Tells RecyclerView that adapter changes do not change the grid's own size, so it can
        // skip re-measuring itself.
        videoGrid.setHasFixedSize(true);
        // Two columns, so the at most four items from FeedLoadTask fill at most two rows.
        videoGrid.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        // With nested scrolling off, the grid does not take part in its parent's nested scrolling.
        videoGrid.setNestedScrollingEnabled(false);

        FeedLoadTask feedLoadTask = new FeedLoadTask();
        // This runs after EmbedLoadTask is started in onCreateView, and each task fills its
        // own list from a worker thread.
        feedLoadTask.execute(apiUrl);
    }


    /********* Grid Async ********/
    public class FeedLoadTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... urls) {

            // A null response is only logged, and videoItems keeps whatever it held before.
            String response = new JsonFetcher().fetchContent(urls[0]);

            if (response != null) {
                try {
                    JSONObject json = new JSONObject(response);

                    // The top-level "online" key must hold an array. If it is missing, json.get
                    // throws JSONException before videoItems is replaced, and the outer catch logs
                    // it.
                    JSONArray jsonItems = (JSONArray) json.get("online");
                    // Replaced only after the array is found. An entry that fails later still
                    // leaves the entries parsed before it in this new list.
                    videoItems = new ArrayList<>();

                    try {

                        for (int i = 0; i < jsonItems.length(); i++) {

                            JSONObject jsonItem = jsonItems.getJSONObject(i);

                            VideoItem2 videoItem = new VideoItem2();

                            // getString throws JSONException if any of these eight keys is
                            // missing. The inner catch then ends the loop and keeps the items
                            // already added.
                            String cat_id = jsonItem.getString("cat_id");
                            String parent_cat_id = jsonItem.getString("parent_cat_id");
                            String video_title = jsonItem.getString("video_title");
                            String embed_code = jsonItem.getString("embed_code");
                            String cover_photo = jsonItem.getString("cover_photo");
                            String operator = jsonItem.getString("operator");
                            String entry_time = jsonItem.getString("entry_time");
                            String update_time = jsonItem.getString("update_time");

                            videoItem.setCatId(cat_id);
                            videoItem.setParentCatId(parent_cat_id);
                            videoItem.setTitle(video_title);
                            videoItem.setEmbedCode(embed_code);
                            videoItem.setCoverPhoto(cover_photo);
                            videoItem.setOperator(operator);
                            videoItem.setEntryTime(entry_time);
                            videoItem.setUpdateTime(update_time);
                            videoItems.add(videoItem);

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
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Stops if the fragment is no longer attached, because the adapter below needs a
            // Context.
            if (getContext() == null) return;

            ArrayList<VideoItem2> tempVideoItems = new ArrayList<>();
            // With fewer than two items nothing would remain after the removal, so the grid stays
            // empty and the header fields stay unset.
            if (videoItems.size() < 2) return;
            // The first entry is the one EmbedLoadTask plays in the WebView, so it is dropped from
            // the grid list.
            videoItems.remove(0);

            // Copies at most four items. With three left, get(3) throws IndexOutOfBoundsException,
            // which is logged, and the grid shows three.
            for (int i = 0; i < 4; i++) {
                try {
                    tempVideoItems.add(videoItems.get(i));
                } catch (Exception ex) {
                    Log.d("", "Not found");
                }
            }

            // After the removal, index 0 holds the feed's second entry, which is also the first
            // tile in the grid.
            categoryId = videoItems.get(0).getParentCatId();
            embedCode = videoItems.get(0).getEmbedCode();
            videoTitle = videoItems.get(0).getTitle();
            coverPhoto = videoItems.get(0).getCoverPhoto();


            // A new adapter over the copied list is attached each time, so the grid shows only
            // tempVideoItems and never the rest of videoItems.
            videoAdapter = new RelatedVideoAdapter(tempVideoItems, getContext());
            videoGrid.setAdapter(videoAdapter);
            videoAdapter.notifyDataSetChanged();

            try {
                entryTimeText = formatDate(videoItems.get(0).getEntryTime());
            } catch (ParseException e) {
                entryTimeText = "";
                e.printStackTrace();
            }

            try {
                updateTimeText = formatDate(videoItems.get(0).getUpdateTime());
            } catch (ParseException e) {
                updateTimeText = "";
                e.printStackTrace();
            }


            // embedCode is inserted as raw markup. A date that failed to parse is left out.
            htmlContent = "<div class='container'><div class='row'>" +
                    "        <h2 style='font-family:solaimanlipi'>" + videoTitle + "</h2>" +
                    "<strong>প্রকাশ :</strong>" + entryTimeText + " | " + "<strong>আপডেট :</strong>" + updateTimeText +
                    "<br/><br/>" +
                    "       <div style='width:100%' " + embedCode +
                    "  </div>" +
                    "<div style='overflow-x:hidden;'><br/><br/>" +
                    "               </div><style></div></div></div>";
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // webView is assigned in onCreateView, which runs before onPause and onResume. Pausing it
        // asks the WebView to suspend what it can while the fragment is out of the foreground.
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Must come first. execute runs EmbedLoadTask.onPreExecute at once on this thread, and
        // that uses progressBar; setupGrid also looks up the grid through rootView.
        rootView = inflater.inflate(R.layout.fragment_home_talkshow_sec_three_fragment_part1, container, false);

        getContext();

        webView = (WebView) rootView.findViewById(R.id.myWebViewForOneFragmnt);
        progressBar = (ProgressBar) rootView.findViewById(R.id.loadingSpinnerId);


        // Started before setupGrid. AsyncTask.execute runs tasks one at a time on a serial
        // executor, so the grid's fetch waits until this fetch is done.
        EmbedLoadTask embedLoadTask = new EmbedLoadTask();
        embedLoadTask.execute(apiUrl);


        setupGrid();

        return rootView;
    }



    public class EmbedLoadTask extends AsyncTask<String, Void, Void> {

        /**
         * Holds only embed codes; the other VideoItem2 fields are never set here.
         */
        private ArrayList<VideoItem2> embedItems = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Indeterminate because the task reports no amount of progress.
            progressBar.setIndeterminate(true);
            progressBar.setVisibility(View.VISIBLE);

        }

        @Override
        protected Void doInBackground(String... urls) {

            String response = new JsonFetcher().fetchContent(urls[0]);

            if (response != null) {
                try {
                    JSONObject json = new JSONObject(response);

                    // If "online" is missing, JSONException goes to the outer catch and embedItems
                    // stays empty, so onPostExecute only hides the spinner.
                    JSONArray jsonItems = (JSONArray) json.get("online");
                    embedItems = new ArrayList<>();

                    try {

                        for (int i = 0; i < jsonItems.length(); i++) {

                            JSONObject jsonItem = jsonItems.getJSONObject(i);

                            VideoItem2 videoItem = new VideoItem2();

                            // A missing embed_code key throws and ends the loop; entries added
                            // before it remain.
                            String embed_code = jsonItem.getString("embed_code");


                            videoItem.setEmbedCode(embed_code);

                            embedItems.add(videoItem);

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
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Covers a failed fetch, a bad feed and an empty array alike: the spinner is hidden
            // and the WebView is left blank.
            if (embedItems.isEmpty()) {
                progressBar.setVisibility(View.GONE);
                return;
            }
            // Only the first entry is played here. FeedLoadTask removes this same entry from the
            // grid.
            String embedCode = embedItems.get(0).getEmbedCode();

            String videoId = "";

            try {
                // The id starts 6 characters after the first "embed", which skips "embed/". It
                // ends at the next quote. For .../embed/abc123" allowfullscreen this gives abc123.
                // If either marker is missing, substring throws and videoId stays "".
                int numberStartIndex = embedCode.indexOf("embed") + 6;
                int numberEndIndex = embedCode.indexOf('"', numberStartIndex);
                // The id is appended to a fixed YouTube embed URL, so whatever host the feed's own
                // src names is replaced.
                videoId = "https://www.youtube.com/embed/" + embedCode.substring(numberStartIndex, numberEndIndex);
            } catch (Exception e) {
                Log.d("", e.getMessage());
            }


            // The page loads a font from the app's assets and a stylesheet from a CDN. The iframe
            // src is the videoId URL, which is empty when extraction failed.
            String format = "<html><head>" +
                    "<link rel=\"stylesheet\" href=\"https://cdnjs.cloudflare.com/ajax/libs/font-awesome/4.7.0/css/font-awesome.min.css\">" +
                    "<style>" +
                    "@font-face {font-family: 'solaimanlipi';src: url('file:///android_asset/fonts/solaimanlipi.ttf');}" +
                    "body {font-family: 'solaimanlipi';}" +
                    "        img{ max-width:100%; height:auto !important}" +
                    "        iframe{ max-width:100%; display:inline-block; overflow:hidden; }" +
                    "*{ margin:0px; padding:0px}" +
                    "        </style></head>" +
                    "<body style='height:250; width:100%; overflow:hidden;font-family:solaimanlipi' scrolling='0' >" +
                    "        <h2 style='font-family:solaimanlipi'><iframe width=100%; height=100%; scrolling='0' frameborder='0' src=" + videoId + " ></iframe><strong></strong> <br/></h2>" +
                    "               <style>.icon{width:35px; height:30px; border-radius:50%; background:#6A5ACD;}.icon1{width:35px; height:30px; border-radius:50%; background:#262626;}.icon2{width:35px; height:30px; border-radius:50%; background:#262626;}.icon3{width:35px; height:30px; border-radius:50%; background:#F23000;}.social_icon{display:block}.fotter{padding-bottom:15px;text-align:center;}</style><div class='container'><div class='row'><div class='col-md-12'style='background:#000;'><div class='eskaton'style='text-align:center; color:#000;'></div></div></div></div></body></html>";

            // JavaScript and DOM storage are enabled before the load call, because the embedded
            // YouTube player needs script to run.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);

            // Loaded with a null base URL, so the resources in the markup are reached only through
            // the absolute URLs written in it.
            webView.loadDataWithBaseURL(null, format, "text/html;charset=utf-8", "utf-8", null);


            // Hidden as soon as the load call is issued, not when the page finishes loading.
            progressBar.setVisibility(View.GONE);


        }
    }
}
