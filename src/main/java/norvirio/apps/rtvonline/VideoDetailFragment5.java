/*
 * Shows a preview video and a grid of up to four related videos for the feed chosen by
 * GlobalState.selectedFeed. onCreateView finds the views, starts EmbedPreviewTask for values 1, 3
 * and 4 or shows the no-data text for 2, 5 and 6, and then calls loadCategoryFeed.
 * loadCategoryFeed sets up the grid and starts FeedDetailTask for values 1, 3 and 4.
 * EmbedPreviewTask loads an iframe built from the first entry's embed code into the WebView, and
 * FeedDetailTask fills the grid and the public detail fields from the entries after the first.
 * Both tasks parse the feed's "online" array off the main thread and touch views only in
 * onPostExecute.
 */
package norvirio.apps.rtvonline;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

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

public class VideoDetailFragment5 extends Fragment {

    private WebView webView;

    /**
     * Captured in onCreateView and passed to the adapter that FeedDetailTask creates.
     */
    public Context context;

    /**
     * Filled by FeedDetailTask from the feed's second entry: an iframe whose src is the encoded
     * embed code, followed by the formatted entry time and the encoded title. It stays null until
     * that task has run with at least two entries.
     */
    public String htmlContent;
    public String coverImageUrl;
    public String embedUrl;
    public String videoTitle;
    public String categoryId;

    private View rootView;

    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;

    ProgressBar progressBar;
    /**
     * FeedDetailTask's background thread replaces this list and its onPostExecute reads it.
     * EmbedPreviewTask keeps its own list under the same name.
     */
    ArrayList<VideoItem2> videoList = new ArrayList<>();
    private String formattedDate;
    private TextView noDataText;


    /**
     * A selectedFeed value other than 1, 3 or 4 starts no task, so the grid stays empty and the
     * detail fields stay null. recyclerView is assigned before the task starts because the task's
     * onPostExecute sets its adapter.
     */
    private void loadCategoryFeed() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);

        switch (GlobalState.selectedFeed) {
            case 1:
                new FeedDetailTask().execute("https://rtvonline.com/json-feed/video-info/rtv-news/district-news.json");
                break;
            case 3:
                new FeedDetailTask().execute("https://rtvonline.com/json-feed/video-info/rtvmusic/musical-show.json");
                break;
            case 4:
                new FeedDetailTask().execute("https://rtvonline.com/json-feed/video-info/rtv-talk-show/golltable.json");
                break;
        }
    }

    /**
     * Results travel through videoList, not through the Void return value.
     */
    public class FeedDetailTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... url) {
            String jsonString = new JsonFetcher().fetchContent(url[0]);
            if (jsonString != null) {
                try {
                    JSONObject json = new JSONObject(jsonString);
                    // If the body is not a JSON object or has no "online" key, the catch below
                    // logs it and videoList keeps its previous contents.
                    JSONArray jsonArray = (JSONArray) json.get("online");
                    videoList = new ArrayList<>();
                    try {

                        // A JSONException on any record, such as a missing key, ends the loop
                        // there and keeps the records before it.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jObject = jsonArray.getJSONObject(i);

                            VideoItem2 videoItem = new VideoItem2();
                            String catId = jObject.getString("cat_id");
                            String parentCatId = jObject.getString("parent_cat_id");
                            // These locals shadow the fragment's videoTitle field; the fragment
                            // fields are set only in onPostExecute.
                            String videoTitle = jObject.getString("video_title");
                            String embedCode = jObject.getString("embed_code");
                            String coverPhotoURL = jObject.getString("cover_photo");
                            String operator = jObject.getString("operator");
                            String entryTime = jObject.getString("entry_time");
                            String updateTime = jObject.getString("update_time");


                            videoItem.setCatId(catId);
                            videoItem.setParentCatId(parentCatId);
                            videoItem.setTitle(videoTitle);
                            videoItem.setEmbedCode(embedCode);
                            videoItem.setCoverPhoto(coverPhotoURL);
                            videoItem.setOperator(operator);
                            videoItem.setEntryTime(entryTime);
                            videoItem.setUpdateTime(updateTime);
                            videoList.add(videoItem);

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
            // The first entry is dropped and the next one is read, so at least two are needed
            if (videoList.size() < 2) {
                return;
            }
            ArrayList<VideoItem2> recentNewsArray = new ArrayList<>();

            videoList.remove(0);
            // Takes the first four entries after the dropped one and skips missing indices through
            // the catch. Example: 3 entries leave 2 after the removal; indices 0 and 1 are added,
            // 2 and 3 are skipped, so the grid shows two videos.
            for (int i = 0; i < 4; i++) {
                try {
                    recentNewsArray.add(videoList.get(i));
                } catch (Exception e) {
                    Log.d("", "Not found");
                }
            }

            // The detail fields use index 0, which is also the first item in the grid.
            coverImageUrl = videoList.get(0).getCoverPhoto();
            embedUrl = videoList.get(0).getEmbedCode();
            videoTitle = videoList.get(0).getTitle();
            categoryId = videoList.get(0).getParentCatId();

            adapter = new RelatedVideoAdapter(recentNewsArray, context);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // Only the entry time is formatted here; a ParseException gives an empty date in the
            // HTML.
            try {
                formattedDate = formatDate(videoList.get(0).getEntryTime());
            } catch (ParseException e) {
                formattedDate = "";
                e.printStackTrace();
            }
            htmlContent = "<div class='container'>" +
                    "<div class='row'>" +
                    "<iframe src=\"" + TextUtils.htmlEncode(embedUrl) + "\" style=\"width:100%; height:200px\"> </iframe><br/>" +
                    "<strong>প্রকাশ :</strong>" + formattedDate + " <br/>" + TextUtils.htmlEncode(videoTitle) + "<br/></div></div>";
        }
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" and rewrites it as day, short month, year and 24-hour time in
     * the Bengali (Bangladesh) locale, with both steps in the default time zone. It throws
     * ParseException if the text does not begin with that pattern.
     */
    private String formatDate(String entryTime) throws ParseException {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date date = simpleDateFormat.parse(entryTime);
        SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy HH:mm", new Locale("bn", "BD"));
        outputFormat.setTimeZone(TimeZone.getDefault());
        return outputFormat.format(date);
    }

    /**
     * Fetches a feed, keeps only the embed codes, and shows the first entry's video in the
     * WebView, with the progress bar shown during the fetch.
     */
    public class EmbedPreviewTask extends AsyncTask<String, Void, Void> {

        /**
         * Shadows the fragment's videoList, so this task's results never reach FeedDetailTask.
         */
        private ArrayList<VideoItem2> videoList = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setIndeterminate(true);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(String... url) {
            String jsonString = new JsonFetcher().fetchContent(url[0]);
            if (jsonString != null) {
                try {
                    JSONObject json = new JSONObject(jsonString);
                    JSONArray jsonArray = (JSONArray) json.get("online");
                    videoList = new ArrayList<>();
                    try {

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jObject = jsonArray.getJSONObject(i);
                            VideoItem2 videoItem = new VideoItem2();
                            String embedCode1 = jObject.getString("embed_code");
                            videoItem.setEmbedCode(embedCode1);
                            videoList.add(videoItem);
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
            String embedCodeFromServer = "";
            String modifiedLink = "";
            try {
                // An empty list makes get(0) throw, and the catch keeps the empty string.
                embedCodeFromServer = videoList.get(0).getEmbedCode();
            } catch (Exception e) {
                Log.d("", "onPostExecute: ");
            }

            // For an empty string, indexOf("embed") is -1, so the start is 5 and the quote search
            // also returns -1. substring then throws, and modifiedLink stays empty, so the iframe
            // gets an empty src.
            try {
                // Builds the YouTube embed URL from the part between "embed/" and the next quote
                modifiedLink = "https://www.youtube.com/embed/" + embedCodeFromServer.substring(embedCodeFromServer.indexOf("embed") + 6, embedCodeFromServer.indexOf('"', embedCodeFromServer.indexOf("embed") + 6));

            } catch (Exception e) {

                Log.d("",e.getMessage());

            }
            String htmlEmbed = "<div class='container'>" +
                    "<div class='row'>" +
                    "<iframe src=\"" + TextUtils.htmlEncode(modifiedLink) + "\" style=\"width:100%; height:200px\"> </iframe>" +
                    "</div></div>";

            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            // Removes every occurrence of the text "href" from the page before it is loaded.
            htmlEmbed = htmlEmbed.replace("href", "");
            // Loads the HTML string directly with a UTF-8 content type.
            webView.loadData(htmlEmbed, "text/html;charset=utf-8", "utf-8");

            // Hidden after every run, including when no link could be built.
            progressBar.setVisibility(View.GONE);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        rootView = inflater.inflate(R.layout.fragment_video_detail_two, container, false);

        // Taken here while the fragment is attached and stored for FeedDetailTask's adapter.
        context = getContext();

        webView = (WebView) rootView.findViewById(R.id.myWebViewForOneFragmnt);

        progressBar = (ProgressBar) rootView.findViewById(R.id.loadingSpinnerId);

        noDataText = (TextView) rootView.findViewById(R.id.noDataTvId);
        TextView noDataText2 = (TextView) rootView.findViewById(R.id.noDataTvId2);

        // Values 1, 3 and 4 pick a feed for the preview. Values 2, 5 and 6 show the no-data text
        // and hide the spinner at once. Any other value does neither.
        switch (GlobalState.selectedFeed) {
            case 1:
                new EmbedPreviewTask().execute("https://rtvonline.com/json-feed/video-info/rtv-news/rtv-news/district-news.json");
                break;
            case 2:
            case 5:
            case 6:
                noDataText.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                break;
            case 3:
                new EmbedPreviewTask().execute("https://rtvonline.com/json-feed/video-info/rtvmusic/musical-show.json");
                break;
            case 4:
                new EmbedPreviewTask().execute("https://rtvonline.com/json-feed/video-info/rtv-talk-show/golltable.json");
                break;
        }

        // Runs for every value after the preview branch, so the grid task starts independently of
        // the preview task.
        loadCategoryFeed();

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the WebView's processing, such as a playing video, while the fragment is paused;
        // onResume below restores it.
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

}
