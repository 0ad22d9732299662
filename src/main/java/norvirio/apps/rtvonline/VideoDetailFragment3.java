/*
 * Shows one video feed chosen by GlobalState.selectedFeed: a WebView with the first item's YouTube
 * embed, and a two-column grid of the following items. onCreateView finds the views, starts
 * EmbedTask for the chosen feed, and then calls loadCategory, which starts VideoListTask on the
 * same URL. The two tasks share the videoItems field. EmbedTask's background fetch fills it with
 * embed codes only. VideoListTask's onPostExecute then replaces it with its full list minus item
 * 0, and also sets the header fields and htmlContent.
 */
package norvirio.apps.rtvonline;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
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

/**
 * Detail screen whose feed depends on GlobalState.selectedFeed. Values 1, 3 and 4 load a feed; 2,
 * 5 and 6 show the no-data message; any other value produces no view.
 */
public class VideoDetailFragment3 extends Fragment {


    /**
     * Fetches the chosen feed, keeps each item's embed code, and shows the first one as a YouTube
     * iframe in the WebView while the spinner is visible.
     */
    public class EmbedTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // execute calls onPreExecute at once on the calling thread, which is why onCreateView
            // assigns progressBar before the switch that starts this task.
            progressBar.setIndeterminate(true);
            progressBar.setVisibility(View.VISIBLE);

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // onPostExecute also runs after a failed fetch. An empty list then only hides the
            // spinner.
            if (videoItems.isEmpty()) {
                progressBar.setVisibility(View.GONE);
                return;
            }
            String embedCode = videoItems.get(0).getEmbedCode();

            String yearHtmlElement = "";
            try {
                // Skip "embed/" and stop at the next quote. A failure leaves the URL empty.
                int startIndex = embedCode.indexOf("embed") + 6;
                int endIndex = embedCode.indexOf('"', startIndex);
                yearHtmlElement = "https://www.youtube.com/embed/" + embedCode.substring(startIndex, endIndex);
            } catch (Exception e) {

                Log.d("", e.getMessage());

            }
            // Local markup, separate from the htmlContent field: one full-width iframe, 200px
            // high, pointing at the built URL.
            String htmlContent = "<div class='container'>"
                    + "<div class='row'>"
                    + "<iframe src=\"" + yearHtmlElement + "\" style=\"width:100%; height:200px\"> </iframe>"

                    + "</div></div>";

            WebSettings mWebSettings = webView.getSettings();
            mWebSettings.setJavaScriptEnabled(true);
            mWebSettings.setDomStorageEnabled(true);
            // Removes every occurrence of the text "href", including any inside the video URL. The
            // markup built above contains none of its own.
            htmlContent = htmlContent.replace("href", "");
            // loadData takes no base URL, and the iframe source is an absolute https URL.
            webView.loadData(htmlContent, "text/html;charset=utf-8", "utf-8");
            // hide the progress bar
            progressBar.setVisibility(View.GONE);

        }

        @Override
        protected Void doInBackground(String... params) {
            String jsonStr = new JsonFetcher().fetchContent(params[0]);

            if (jsonStr != null) {
                try {
                    // Without an "online" key this throws before videoItems is replaced.
                    // onPostExecute then sees the initial empty list and only hides the spinner.
                    JSONObject jObj = new JSONObject(jsonStr);
                    JSONArray movies = (JSONArray) jObj.get("online");

                    // initializing the videoItems
                    videoItems = new ArrayList<>();

                    // looping through all movies
                    try {
                        // A missing embed_code throws and ends the loop, keeping the items already
                        // added.
                        for (int i = 0; i < movies.length(); i++) {
                            JSONObject jMovieItem = movies.getJSONObject(i);

                            VideoItem2 videoItem = new VideoItem2();


                            String embed_code = jMovieItem.getString("embed_code");


                            videoItem.setEmbedCode(embed_code);


                            // adding the video item to the list
                            videoItems.add(videoItem);
                            publishProgress();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return null;

                } catch (JSONException e) {
                    // falls through to the error log
                }
            }
            Log.e("tag", "Couldn't get json from server.");
            return null;
        }
    }

    /**
     * Loads the related grid for the same selectedFeed values as onCreateView. For any other value
     * the grid is set up but no task starts, so it stays empty.
     */
    private void loadCategory() {
        // setHasFixedSize tells RecyclerView that adapter changes do not alter the list's own
        // size, so it can skip re-measuring itself.
        recyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView.setNestedScrollingEnabled(false);

        switch (GlobalState.selectedFeed) {


            // Evening news
            case 1:
                new VideoListTask().execute("https://rtvonline.com/json-feed/video-info/rtv-news/evening-news.json");
                break;


            // Music videos
            case 3:
                new VideoListTask().execute("https://rtvonline.com/json-feed/video-info/rtvmusic/music-video.json");
                break;


            // Road to election
            case 4:
                new VideoListTask().execute("https://rtvonline.com/json-feed/video-info/rtv-talk-show/road-to-election.json");
                break;


        }


    }


    /**
     * Each instance holds its own list view and adapter.
     */
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;


    private View rootView;
    private WebView webView;
    ProgressBar progressBar;
    private TextView noDataView;
    /**
     * Starts empty, so EmbedTask's onPostExecute can test isEmpty even when its fetch fails before
     * replacing the list.
     */
    ArrayList<VideoItem2> videoItems = new ArrayList<>();

    /**
     * Filled from the first related item in VideoListTask.onPostExecute and combined into
     * htmlContent there.
     */
    public String categoryId;
    public String embedCode;
    public String videoTitle;
    public String coverPhoto;
    public String htmlContent;
    private String publishedTime;



    /**
     * Same conversion as HomeTalkShowFragment.formatDate: 24-hour clock, and
     * ParseException on input in any other shape.
     */
    private String formatDate(String publishedDate) throws ParseException {
        SimpleDateFormat dtFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date dtParsed = dtFormat.parse(publishedDate);

        SimpleDateFormat dtFormat2 = new SimpleDateFormat("dd MMM yyyy HH:mm", new Locale("bn", "BD"));
        dtFormat2.setTimeZone(TimeZone.getDefault());

        return dtFormat2.format(dtParsed);
    }


    // AsyncTask loading the related video list
    public class VideoListTask extends AsyncTask<String, Void, Void> {

        /**
         * Filled on the background thread and handed to videoItems only in onPostExecute, on the
         * main thread. If the fetch fails, it stays the empty list created here.
         */
        private ArrayList<VideoItem2> relatedItems = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Skips all view work once the fragment has no Context, since the adapter needs one.
            if (getContext() == null) return;

            //initializing the related list
            ArrayList<VideoItem2> videoItems2 = new ArrayList<>();
            // videoItems now refers to the same list, so removing item 0 also changes
            // relatedItems.
            videoItems = relatedItems;
            // Drops item 0, so the grid shows original items 1 to 4 and the header fields below
            // come from original item 1. A list with fewer than two items leaves the grid empty.
            if (videoItems.size() < 2) {
                return;
            }
            videoItems.remove(0);
            // Indices past the end throw, and the exception is caught and logged. With 3 items,
            // the removal leaves 2: i = 0 and 1 succeed, and the grid shows original items 1 and
            // 2.
            for (int i = 0; i < 4; i++) {
                try {
                    videoItems2.add(videoItems.get(i));
                } catch (Exception e) {
                    Log.d("", "Not found");
                }
            }
            categoryId = videoItems.get(0).getParentCatId();
            embedCode = videoItems.get(0).getEmbedCode();
            videoTitle = videoItems.get(0).getTitle();
            coverPhoto = videoItems.get(0).getCoverPhoto();
            // Calling notifyDataSetChanged after setAdapter asks for a redraw with the new items.
            adapter = new RelatedVideoAdapter(videoItems2, getContext());
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // If parsing fails, no time is shown.
            try {
                publishedTime = formatDate(videoItems.get(0).getEntryTime());
            } catch (ParseException e) {
                publishedTime = "";
                e.printStackTrace();
            }
            // Unlike EmbedTask, this puts the feed's raw embed code straight into the iframe src.
            // The Bengali label comes before publishedTime, and the title follows on the next
            // line.
            htmlContent = "<div class='container'>"
                    + "<div class='row'>"
                    + "<iframe src=\"" + embedCode + "\" style=\"width:100%; height:200px\"> </iframe>"
                    + "<br/>"
                    + "<strong>প্রকাশ :</strong>" + publishedTime + ""
                    + " <br/>" + videoTitle + ""
                    + "<br/>"
                    + "</div></div>";
        }

        @Override
        protected Void doInBackground(String... params) {
            String jsonStr = new JsonFetcher().fetchContent(params[0]);

            if (jsonStr != null) {
                try {
                    JSONObject jObj = new JSONObject(jsonStr);
                    // A missing "online" key skips the loop, and relatedItems stays the empty
                    // list, so onPostExecute returns at its size check.
                    JSONArray movies = (JSONArray) jObj.get("online");

                    // initializing the videoItems
                    relatedItems = new ArrayList<>();

                    // looping through all movies
                    try {
                        // getString throws on a missing field, which ends the loop but keeps the
                        // items already added.
                        for (int i = 0; i < movies.length(); i++) {
                            JSONObject jMovieItem = movies.getJSONObject(i);

                            VideoItem2 videoItem = new VideoItem2();

                            String category = jMovieItem.getString("cat_id");
                            String parentCatId = jMovieItem.getString("parent_cat_id");
                            String video_title = jMovieItem.getString("video_title");
                            String embed_code = jMovieItem.getString("embed_code");
                            String cover_photo = jMovieItem.getString("cover_photo");
                            String operator = jMovieItem.getString("operator");
                            String entryTime = jMovieItem.getString("entry_time");
                            String updateTime = jMovieItem.getString("update_time");

                            videoItem.setCatId(category);
                            videoItem.setParentCatId(parentCatId);
                            videoItem.setTitle(video_title);
                            videoItem.setEmbedCode(embed_code);
                            videoItem.setCoverPhoto(cover_photo);
                            videoItem.setOperator(operator);
                            videoItem.setEntryTime(entryTime);
                            videoItem.setUpdateTime(updateTime);

                            // adding the video item to the list
                            relatedItems.add(videoItem);
                            publishProgress();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return null;

                } catch (JSONException e) {
                    // falls through to the error log
                }
            }
            Log.e("tag", "Couldn't get json from server.");
            return null;
        }
    }


    /**
     * Views are looked up before the switch for two reasons: EmbedTask's onPreExecute uses
     * progressBar inside execute, and loadCategory needs rootView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_video_detail_two, container, false);
        getContext();
        webView = (WebView) rootView.findViewById(R.id.myWebViewForOneFragmnt);
        progressBar = (ProgressBar) rootView.findViewById(R.id.loadingSpinnerId);
        noDataView = (TextView) rootView.findViewById(R.id.noDataTvId);
        TextView noDataView2 = (TextView) rootView.findViewById(R.id.noDataTvId2);


        switch (GlobalState.selectedFeed) {

            // Evening news
            case 1:
                new EmbedTask().execute("https://rtvonline.com/json-feed/video-info/rtv-news/evening-news.json");
                break;

            // Music videos
            case 3:
                new EmbedTask().execute("https://rtvonline.com/json-feed/video-info/rtvmusic/music-video.json");
                break;


            // Road to election
            case 4:
                new EmbedTask().execute("https://rtvonline.com/json-feed/video-info/rtv-talk-show/road-to-election.json");
                break;


            // no feed: show the no-data message
            case 2:
            case 5:
            case 6:
                // No EmbedTask runs for these values, so nothing else would hide the spinner.
                noDataView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                break;

            default:
                // Returning null gives the fragment no view and skips loadCategory.
                return null;
        }
        loadCategory();
        return rootView;
    }


    /**
     * Forwards pause and resume to the WebView. webView is assigned in onCreateView before the
     * feed switch, so it is set for every selectedFeed value.
     */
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


}
