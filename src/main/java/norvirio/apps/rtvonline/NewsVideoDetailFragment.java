/*
 * Shows one news video in a WebView and a grid of related videos below it. Both come from the same
 * JSON feed, whose "online" array is read into VideoItem2 entries. onCreateView finds the views,
 * starts EmbedVideoTask, which builds an iframe page from the sixth entry's embed code, and then
 * calls setupRecyclerView, which starts NewsFeedTask to fill the grid and the public detail
 * fields. Each task fetches and parses on a background thread and touches views only in
 * onPostExecute on the main thread. When a feed has too few entries, either task makes noDataText
 * visible instead.
 */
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

public class NewsVideoDetailFragment extends Fragment {

    /**
     * EmbedVideoTask loads its generated page into this view; onPause and onResume forward to it.
     */
    private WebView webView;

    /**
     * Set by NewsFeedTask from the feed's second entry: an HTML block with the encoded title, the
     * formatted entry and update times, and the embed code. It stays null until that task finishes
     * with more than five entries.
     */
    public String htmlContent;
    /**
     * These public fields are filled from the same entry as htmlContent, which is the first one
     * left after the feed's first entry is dropped.
     */
    public String coverImageUrl;
    public String embedCode;
    public String videoTitle;
    public String categoryId;
    private TextView noDataText;

    /**
     * Shown while EmbedVideoTask runs and hidden at the end of its onPostExecute, whether or not a
     * page was loaded.
     */
    ProgressBar loadingSpinner;
    public View rootView;

    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;

    /**
     * NewsFeedTask's background thread replaces this list, and its onPostExecute reads it on the
     * main thread; AsyncTask orders those two steps.
     */
    ArrayList<VideoItem2> videoList = new ArrayList<>();
    private String entryTimeText;
    private String updateTimeText;


    /**
     * Parses a "yyyy-MM-dd HH:mm:ss" string in the default time zone and rewrites it as day, short
     * month name, year and 24-hour time in the Bengali (Bangladesh) locale. It throws
     * ParseException if the text does not begin with the input pattern, and callers then fall back
     * to an empty string.
     */
    private String formatDate(String entryTime) throws ParseException {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date date = simpleDateFormat.parse(entryTime);
        SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy HH:mm", new Locale("bn", "BD"));
        outputFormat.setTimeZone(TimeZone.getDefault());
        return outputFormat.format(date);
    }


    /**
     * recyclerView must be assigned here before NewsFeedTask starts, because that task's
     * onPostExecute sets the adapter on it.
     */
    private void setupRecyclerView() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        // Lays the related videos out two per row.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        // Keeps the grid out of nested scrolling, so it does not scroll on its own inside an
        // enclosing scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
        new NewsFeedTask().execute("https://rtvonline.com/json-feed/video-info/rtv-news/newsflash.json");
    }


    /**
     * Loads the full feed records for the grid and the detail fields. Results travel through the
     * videoList field, not through the Void return value.
     */
    public class NewsFeedTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... url) {
            // Only url[0] is used. A null result means the fetch failed, and the else branch only
            // logs.
            String jsonString = new JsonFetcher().fetchContent(url[0]);
            if (jsonString != null) {
                try {
                    JSONObject json = new JSONObject(jsonString);
                    // If the body is not a JSON object or has no "online" key, the outer catch
                    // logs it. videoList is not replaced in that case and keeps its previous
                    // contents.
                    JSONArray jsonArray = (JSONArray) json.get("online");
                    videoList = new ArrayList<>();
                    // A bad record ends the loop but keeps the records already added, so the list
                    // may hold only the front part of the array.
                    try {

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jObject = jsonArray.getJSONObject(i);
                            VideoItem2 videoItem = new VideoItem2();

                            // getString throws for a missing key, so a record lacking any of these
                            // eight keys ends the loop at that record.
                            String catId = jObject.getString("cat_id");
                            String parentCatId = jObject.getString("parent_cat_id");
                            String videoTitle2 = jObject.getString("video_title");
                            String embedCode2 = jObject.getString("embed_code");
                            String coverPhotoURL = jObject.getString("cover_photo");
                            String operator = jObject.getString("operator");
                            String entryTime = jObject.getString("entry_time");
                            String updateTime = jObject.getString("update_time");


                            videoItem.setCatId(catId);
                            videoItem.setParentCatId(parentCatId);
                            videoItem.setTitle(videoTitle2);
                            videoItem.setEmbedCode(embedCode2);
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
            // Returns early when the fragment is no longer attached, because the adapter below
            // needs a Context.
            if (getContext() == null) return;
            ArrayList<VideoItem2> recentNewsArray = new ArrayList<>();

            // Five or fewer entries means no detail is built and the no-data message appears
            // instead.
            if (videoList.size() > 5) {
                // Drops the feed's first entry, so index 0 becomes the original second entry.
                // Example: 8 entries leave 7; indices 5 and 6 go into the grid, and 7 and 8 are
                // skipped by the catch, so the grid shows two videos.
                videoList.remove(0);
                // Related videos are taken from positions 5 to 8 of the remaining list
                for (int i = 5; i < 9; i++) {
                    try {
                        // An index past the end throws IndexOutOfBoundsException, which is only
                        // logged, so the grid can hold fewer than four items.
                        recentNewsArray.add(videoList.get(i));
                    } catch (Exception e) {
                        Log.d("", "Not found");
                    }
                }
                // These four fields and both times below come from index 0 of the shortened list.
                coverImageUrl = videoList.get(0).getCoverPhoto();
                embedCode = videoList.get(0).getEmbedCode();
                videoTitle = videoList.get(0).getTitle();
                categoryId = videoList.get(0).getParentCatId();

                // A new adapter is built on each run with the related items collected above.
                adapter = new RelatedVideoAdapter(recentNewsArray, getContext());
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();

                try {
                    // A ParseException leaves the time text empty instead of stopping the HTML
                    // build.
                    entryTimeText = formatDate(videoList.get(0).getEntryTime());
                } catch (ParseException e) {
                    entryTimeText = "";
                    e.printStackTrace();
                }

                try {
                    updateTimeText = formatDate(videoList.get(0).getUpdateTime());
                } catch (ParseException e) {
                    updateTimeText = "";
                    e.printStackTrace();
                }

                // The title is HTML-escaped, while embedCode is inserted as it comes from the
                // feed, so its iframe markup renders as part of the block.
                htmlContent = "<div class='container'><div class='row'>" +
                        "        <h2 style='font-family:solaimanlipi'>" + TextUtils.htmlEncode(videoTitle) + "</h2><strong>প্রকাশ :</strong>" +
                        entryTimeText + " | <strong>আপডেট :</strong>" +
                        updateTimeText + "<br/><br/>" +
                        "       <div style='width:100%'> " + embedCode + "  </div>" +
                        "<div style='overflow-x:hidden;'><br/><br/>" +
                        "               </div>" +
                        "</div></div>";

            } else {
               // Reached for a feed of five or fewer entries, including an empty list after a
               // failed fetch.
               noDataText.setVisibility(View.VISIBLE);

            }

        }
    }

    /**
     * Loads the same feed again but keeps only each entry's embed code, then shows the sixth
     * entry's video in the WebView.
     */
    public class EmbedVideoTask extends AsyncTask<String, Void, Void> {
        /**
         * This list is private to the task, so it does not share the fragment's videoList with
         * NewsFeedTask.
         */
        private ArrayList<VideoItem2> embedVideos = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the main thread before the fetch, so the spinner covers the
            // whole network wait.
            loadingSpinner.setIndeterminate(true);
            loadingSpinner.setVisibility(View.VISIBLE);

        }

        @Override
        protected Void doInBackground(String... url) {
            String jsonString = new JsonFetcher().fetchContent(url[0]);
            if (jsonString != null) {
                try {
                    JSONObject json = new JSONObject(jsonString);
                    JSONArray jsonArray = (JSONArray) json.get("online");

                    embedVideos = new ArrayList<>();
                    try {

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jObject = jsonArray.getJSONObject(i);
                            VideoItem2 videoItem = new VideoItem2();
                            String embedCode2 = jObject.getString("embed_code");
                            videoItem.setEmbedCode(embedCode2);
                            embedVideos.add(videoItem);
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
            String embedCodeToDisplay = "";
            String embedCode;
            String finalFigure = "";

            // Reading index 5 needs at least six entries; otherwise the no-data message is shown
            // and no page is loaded.
            if (embedVideos.size() > 5) {
                embedCode = embedVideos.get(5).getEmbedCode();
                // If no quote follows "embed", indexOf returns -1 and substring throws; the catch
                // then leaves the URL empty, giving an iframe with an empty src. Example: an embed
                // code containing embed/XYZ" yields XYZ appended to the base URL.
                try {
                    // Builds the YouTube embed URL from the part between "embed/" and the next quote
                    embedCodeToDisplay = "https://www.youtube.com/embed/" + embedCode.substring(embedCode.indexOf("embed") + 6, embedCode.indexOf('"', embedCode.indexOf("embed") + 6));

                } catch (Exception e) {

                    Log.d("",e.getMessage());

                }

                // The page declares a font-face for the bundled asset font, limits images and
                // iframes to full width, and holds the iframe plus a few styled containers with no
                // content. The URL is HTML-escaped so a quote in it cannot end the src attribute.
                finalFigure="<html><head><link rel=\"stylesheet\" href=\"https://cdnjs.cloudflare.com/ajax/libs/font-awesome/4.7.0/css/font-awesome.min.css\"><style>" +
                        "@font-face {font-family: 'solaimanlipi';src: url('file:///android_asset/fonts/solaimanlipi.ttf');}" +
                        "body {font-family: 'solaimanlipi';}        " +
                        "img{ max-width:100%; height:auto !important}" +
                        "        iframe{ max-width:100%; display:inline-block; overflow:hidden; }" +
                        "*{ margin:0px; padding:0px}" +
                        "        </style></head>" +
                        "<body style='height:250; width:100%; overflow:hidden;font-family:solaimanlipi' scrolling='0' >" +
                        "        <h2 style='font-family:solaimanlipi'><iframe width=100%; height=100%; scrolling='0' frameborder='0' src=\"" + TextUtils.htmlEncode(embedCodeToDisplay) + "\" ></iframe><strong></strong> <br/></h2>               " +
                        "<style>" +
                        ".icon{width:35px; height:30px; border-radius:50%; background:#6A5ACD;}" +
                        ".icon1{width:35px; height:30px; border-radius:50%; background:#262626;}" +
                        ".icon2{width:35px; height:30px; border-radius:50%; background:#262626;}" +
                        ".icon3{width:35px; height:30px; border-radius:50%; background:#F23000;}" +
                        ".social_icon{display:block}" +
                        ".fotter{padding-bottom:15px;text-align:center;}" +
                        "</style>" +
                        "<div class='container'><div class='row'><div class='col-md-12'" +
                        "style='background:#000;'><div class='eskaton'style='text-align:center; color:#000;'>" +
                        "</div></div></div></div>" +
                        "</body></html>";


                // JavaScript and DOM storage are enabled before loading, because embedded video
                // players run script.
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setDomStorageEnabled(true);
                // Loads the string directly as page content, with no base URL and no history URL.
                webView.loadDataWithBaseURL(null, finalFigure, "text/html", "utf-8", null);
            } else {
                noDataText.setVisibility(View.VISIBLE);
            }
            // Runs on both branches, so the spinner is always hidden once the task finishes.
            loadingSpinner.setVisibility(View.GONE);
        }
    }

    /**
     * The three views must be found before EmbedVideoTask starts, because execute runs its
     * onPreExecute at once and that uses loadingSpinner. The two tasks fetch the same URL
     * independently and may finish in either order.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        rootView = inflater.inflate(R.layout.fragment_news_video_detail_two_fragment_for_part2, container, false);

        getContext();

        webView = (WebView) rootView.findViewById(R.id.myWebViewForOneFragmnt);
        noDataText = (TextView) rootView.findViewById(R.id.noDataMsgId);
        loadingSpinner = (ProgressBar) rootView.findViewById(R.id.loadingSpinnerId);

        new EmbedVideoTask().execute("https://rtvonline.com/json-feed/video-info/rtv-news/newsflash.json");
        setupRecyclerView();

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
