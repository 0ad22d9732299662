/*
 * Shows a video detail screen for the feed chosen in GlobalState.selectedFeed: a WebView player
 * for the feed's first entry and a two-column grid of up to four further entries. Feeds 1 and 4
 * each map to one URL, and both LoadDetailEmbedTask and LoadDetailListTask fetch it. Feeds 2, 3
 * and 5 show a no-data message instead, and any other value makes onCreateView return no view. The
 * embed task writes the fragment's videos list, while the list task parses into its own list of
 * the same name, so the two tasks share no data. Both parse the "online" array off the main thread
 * and touch views only in onPostExecute.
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


public class VideoDetailFragment extends Fragment {

    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private WebView webView;
    /**
     * Set by LoadDetailListTask.onPostExecute from the grid's first item, which is the feed's
     * second entry.
     */
    public String coverPhoto, embedCode, videoTitle, contentHtml, category;
    /**
     * Written only by LoadDetailEmbedTask; LoadDetailListTask declares its own field of this name,
     * which hides this one.
     */
    ArrayList<VideoItem2> videos;
    ProgressBar progressBar;
    private View rootView;
    /**
     * Shown for feeds that have no URL and when the embed task finds no entries.
     */
    private TextView noDataView;
    /**
     * Display string from formatDate, or empty when the timestamp does not parse.
     */
    private String entryTime;

    public VideoDetailFragment() {

        videos = new ArrayList<>();
    }

    /**
     * Sets up the grid and starts the list task for feeds that have a URL; it needs rootView to be
     * inflated first.
     */
    private void loadVideoList() {
        recyclerView = rootView.findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);

        // No case matches feeds 2, 3 and 5, so for them the grid is configured but never gets an
        // adapter.
        switch (GlobalState.selectedFeed) {
            case 1:
                VideoDetailFragment.LoadDetailListTask loadContentTask = new VideoDetailFragment.LoadDetailListTask();
                // Same URL as case 1 in onCreateView, so the grid and the player come from one
                // feed.
                loadContentTask.execute("https://tv-portal.example/json-feed/video-info/tv-news/tv-news/night-news.json");
                break;
            case 4:
                LoadDetailListTask loadContentTask1 = new LoadDetailListTask();
                // Same URL as case 4 in onCreateView.
                loadContentTask1.execute("https://www.tv-portal.example/json-feed/video-info/tv-talk-show/voice-of-america.json");
                break;
        }
    }

    /**
     * Same parsing as elsewhere, but the output uses a 24-hour clock with no AM/PM marker, so hour
     * 13 stays 13.
     */
    private String formatDate(String date) throws ParseException {
        Date dt = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.US).parse(date);
        SimpleDateFormat datetimeFormatter = new SimpleDateFormat(
                "dd MMM yyyy HH:mm", new Locale("bn", "BD"));
        datetimeFormatter.setTimeZone(TimeZone.getDefault());
        return datetimeFormatter.format(dt);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching, because the fragment manager adds the returned view to
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_video_detail_two, container, false);
        getContext();


        noDataView = rootView.findViewById(R.id.noDataTvId);
        TextView noDataView2 = rootView.findViewById(R.id.noDataTvId2);


        // Both views are assigned before the switch, so the no-data branches can hide the spinner,
        // and onPause and onResume find a WebView even when onCreateView returns null.
        webView = rootView.findViewById(R.id.myWebViewForOneFragmnt);
        progressBar = rootView.findViewById(R.id.loadingSpinnerId);
        // execute runs onPreExecute at once, which shows the spinner; the no-data branches hide it
        // directly because no task will.
        switch (GlobalState.selectedFeed) {
            case 1:
                VideoDetailFragment.LoadDetailEmbedTask loadEmbedTask = new VideoDetailFragment.LoadDetailEmbedTask();
                loadEmbedTask.execute("https://tv-portal.example/json-feed/video-info/tv-news/tv-news/night-news.json");
                break;
            case 2:

                noDataView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                break;
            case 3:

                noDataView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                break;
            case 4:
                VideoDetailFragment.LoadDetailEmbedTask loadEmbedTask1 = new VideoDetailFragment.LoadDetailEmbedTask();
                loadEmbedTask1.execute("https://www.tv-portal.example/json-feed/video-info/tv-talk-show/voice-of-america.json");
                break;

            case 5:
                noDataView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                break;
            default:
                // An unknown feed value returns no view, so neither task runs and loadVideoList is
                // skipped.
                return null;
        }

        // Also runs for feeds 2, 3 and 5, where its own switch starts no task.
        loadVideoList();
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

    /**
     * Fetches the selected feed into its own list and fills the grid with up to four entries after
     * the first.
     */
    public class LoadDetailListTask extends AsyncTask<String, Void, Void> {

        /**
         * Hides the fragment's videos field, so this task's results stay inside the task and do
         * not affect the embed task.
         */
        private ArrayList<VideoItem2> videos = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... arg0) {

            JsonFetcher jsonParser = new JsonFetcher();

            // A null result is treated as a failed fetch and only logged.
            String json = jsonParser.fetchContent(arg0[0]);
            if (json != null) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    JSONArray online = (JSONArray) jsonObject.get("online");
                    VideoItem2 video;
                    videos = new ArrayList<VideoItem2>();
                    // A missing key in one entry ends the loop there; the entries already parsed
                    // are kept.
                    try {
                        for (int i = 0; i < online.length(); i++) {
                            JSONObject c = online.getJSONObject(i);
                            video = new VideoItem2();
                            String catId = c.getString("cat_id");
                            String parentCatId = c.getString("parent_cat_id");
                            String videoTitle = c.getString("video_title");
                            String embedCode = c.getString("embed_code");
                            String coverPhoto = c.getString("cover_photo");
                            String operator = c.getString("operator");
                            String entryTime = c.getString("entry_time");
                            String updateTime = c.getString("update_time");
                            video.setCatId(catId);
                            video.setParentCatId(parentCatId);
                            video.setTitle(videoTitle);
                            video.setEmbedCode(embedCode);
                            video.setCoverPhoto(coverPhoto);
                            video.setOperator(operator);
                            video.setEntryTime(entryTime);
                            video.setUpdateTime(updateTime);
                            videos.add(video);
                            publishProgress();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } catch (JSONException e) {
                    // Reached when the text is not a JSON object or lacks an "online" key.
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
            // The task can finish after the fragment is detached; without a context no adapter can
            // be built.
            if (getContext() == null) return;
            ArrayList<VideoItem2> videos2 = new ArrayList<>();

            // With fewer than two entries nothing remains for the grid after the first is dropped.
            if (videos.size() < 2) {
                return;
            }
            // Drops the entry shown in the WebView. Example: 5 entries leave 4, and indices 0 to 3
            // all copy; 4 entries leave 3, index 3 throws, is logged, and the grid shows 3 cards.
            videos.remove(0);
            for (int i = 0; i < 4; i++) {
                try {
                    videos2.add(videos.get(i));
                } catch (Exception e) {
                    Log.d("", "Not found");
                }
            }

            // These describe the grid's first item, not the video in the WebView.
            coverPhoto = videos.get(0).getCoverPhoto();
            embedCode = videos.get(0).getEmbedCode();
            videoTitle = videos.get(0).getTitle();
            category = videos.get(0).getParentCatId();

            adapter = new RelatedVideoAdapter(videos2, getContext());
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            try {
                // An unparseable timestamp becomes an empty string, so the markup is still built.
                entryTime = formatDate(videos.get(0).getEntryTime());
            } catch (ParseException e) {
                entryTime = "";
                e.printStackTrace();
            }
            // Here the iframe src is the whole embed code, HTML-escaped, rather than a URL
            // extracted from it.
            contentHtml = "<div class='container'>" +
                    "<div class='row'>" +
                    "<iframe src=\"" + TextUtils.htmlEncode(embedCode) + "\" " +
                    "style=\"width:100%; height:200px\"> </iframe><br/>" +
                    "<strong>প্রকাশ :</strong>" + entryTime + " " +
                    "<br/>" + TextUtils.htmlEncode(videoTitle) + "<br/>" +
                    "</div></div>";


        }
    }

    /**
     * Fetches the selected feed, keeping only embed codes, and plays the first entry's video in
     * the WebView.
     */
    public class LoadDetailEmbedTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Indeterminate, because the task reports no measurable progress.
            progressBar.setIndeterminate(true);

            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(String... arg0) {

            JsonFetcher jsonParser = new JsonFetcher();

            String json = jsonParser.fetchContent(arg0[0]);
            if (json != null) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    JSONArray online = (JSONArray) jsonObject.get("online");
                    VideoItem2 video;
                    // Replaces the fragment's list, so afterwards that list holds entries that
                    // carry only an embed code.
                    videos = new ArrayList<VideoItem2>();
                    try {
                        for (int i = 0; i < online.length(); i++) {
                            JSONObject c = online.getJSONObject(i);
                            video = new VideoItem2();
                            String embedCode = c.getString("embed_code");
                            video.setEmbedCode(embedCode);
                            videos.add(video);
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
            // An empty list covers a failed fetch, unparseable JSON and a feed with no entries;
            // the no-data message is shown and the spinner hidden.
            if (videos.isEmpty()) {
                noDataView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                return;
            }
            String embedCode = videos.get(0).getEmbedCode();
            String src = "";
            try {
                // the video id sits between "embed/" and the next quote
                int i = embedCode.indexOf("embed");
                // Same extraction as the grid adapter: the id runs from just past "embed/" up to
                // the next double quote. If no quote follows, substring throws and src stays
                // empty.
                int j = embedCode.indexOf('"', i + 6);
                src = "https://www.youtube.com/embed/" + embedCode.substring(i + 6, j);
            } catch (Exception e) {
                Log.d("", e.getMessage());
            }

            String html = "<div class='container'>" +
                    "<div class='row'>" +
                    "<iframe src=\"" + TextUtils.htmlEncode(src) + "\" " +
                    "style=\"width:100%; height:200px\"> </iframe>" +
                    "</div></div>";
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            // Removes every literal "href" from the markup; the markup built above contains that
            // text only if the extracted video URL does.
            html = html.replace("href", "");
            // Loaded as a data page with no base URL, so the markup depends only on the absolute
            // URL in its iframe.
            webView.loadData(html, "text/html;charset=utf-8", "utf-8");

            // Hidden on the success path as well, so the spinner never stays up once the task
            // ends.
            progressBar.setVisibility(View.GONE);
        }
    }
}
