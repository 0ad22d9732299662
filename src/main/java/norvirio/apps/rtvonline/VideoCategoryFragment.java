/*
 * Shows the feed chosen by GlobalState.selectedFeed: a WebView playing the feed's first entry and
 * a two-column grid of related entries. onCreateView maps feeds 1 to 5 to a URL and starts
 * EmbedLoadTask for the player. It then calls loadVideosForCategory, which maps the same value
 * again and starts VideoLoadTask for the grid. Feed 6 shows a no-data message and starts no task,
 * and any other value makes onCreateView return no view. The two tasks fetch the feed separately
 * and keep separate lists.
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

public class VideoCategoryFragment extends Fragment {

    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private View rootView;
    private WebView webView;
    ProgressBar progressBar;
    /**
     * Filled on the background thread by VideoLoadTask and trimmed on the UI thread in its
     * onPostExecute. EmbedLoadTask declares its own list with the same name, which hides this one
     * inside that task.
     */
    ArrayList<VideoItem2> videos = new ArrayList<>();
    /**
     * Featured entry details; these stay null until VideoLoadTask finishes with at least two
     * entries.
     */
    public String videoTitle, embedCode, categoryId, coverPhotoUrl;
    private String entryTimeText;
    public String htmlContent;
    /**
     * Made visible only for feed 6.
     */
    private TextView noDataView;

    public class VideoLoadTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... strings) {
            String url = strings[0];
            JsonFetcher jsonFetcher = new JsonFetcher();
            String jsonStr = jsonFetcher.fetchContent(url);
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // The "online" member must exist; if it is missing, JSONException is thrown
                    // and control ends at the error log, leaving the list unchanged.
                    JSONArray news = (JSONArray) jsonObj.get("online");
                    videos = new ArrayList<>();
                    try {
                        // Each element needs all eight fields. The first missing one stops the
                        // loop, keeping the entries read so far.
                        for (int i = 0; i < news.length(); i++) {
                            JSONObject c = news.getJSONObject(i);
                            VideoItem2 videoObj = new VideoItem2();
                            String cat_id = c.getString("cat_id");
                            String parent_cat_id = c.getString("parent_cat_id");
                            String video_title = c.getString("video_title");
                            String embed_code = c.getString("embed_code");
                            String cover_photo = c.getString("cover_photo");
                            String operator = c.getString("operator");
                            String entry_time = c.getString("entry_time");
                            String update_time = c.getString("update_time");
                            videoObj.setCatId(cat_id);
                            videoObj.setParentCatId(parent_cat_id);
                            videoObj.setTitle(video_title);
                            videoObj.setEmbedCode(embed_code);
                            videoObj.setCoverPhoto(cover_photo);
                            videoObj.setOperator(operator);
                            videoObj.setEntryTime(entry_time);
                            videoObj.setUpdateTime(update_time);
                            videos.add(videoObj);
                            publishProgress();
                        }
                        return null;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return null;
                    }
                } catch (JSONException e) {
                    // falls through to the error log below
                }
            }
            Log.e("tag", "Couldn't get json from server.");
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A detached fragment has no context, so nothing is built for it.
            if (getContext() == null) return;
            // The first entry is dropped below, so at least two are needed to leave a featured
            // entry.
            if (videos.size() < 2) {
                return;
            }
            ArrayList<VideoItem2> videosToShow = new ArrayList<>();
            videos.remove(0);
            // Takes the first four entries of the shortened list, which are original indices 1 to
            // 4. Missing indices are skipped, so a 3-entry feed gives two cards. The featured
            // entry chosen below is also the first card.
            for (int i = 0; i < 4; i++) {
                try {
                    videosToShow.add(videos.get(i));
                } catch (Exception e) {
                    Log.d("", "Not found");
                }
            }
            coverPhotoUrl = videos.get(0).getCoverPhoto();
            embedCode = videos.get(0).getEmbedCode();
            videoTitle = videos.get(0).getTitle();
            categoryId = videos.get(0).getParentCatId();
            adapter = new RelatedVideoAdapter(videosToShow, getContext());
            // recyclerView is assigned in loadVideosForCategory before this task is started.
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            try {
                entryTimeText = formatPublishTime(videos.get(0).getEntryTime());
            } catch (ParseException e) {
                entryTimeText = "";
                e.printStackTrace();
            }
            // A card-style snippet matching the adapter's layout, with embedCode set as the iframe
            // source and followed by the entry time and the title.
            htmlContent = "<div class='container'><div class='row'><iframe src=\"" + embedCode + "\" style=\"width:100%; height:200px\"> </iframe>" +
                    "<br/><strong>প্রকাশ :</strong>" + entryTimeText + " <br/>" + videoTitle + "<br/></div></div>";
        }
    }

    /**
     * Fetches the feed's embed codes and plays the first one in the WebView, with the spinner
     * shown while loading.
     */
    public class EmbedLoadTask extends AsyncTask<String, Void, Void> {

        // this task's own list, kept apart from the category list
        private ArrayList<VideoItem2> videos = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs inside execute on the calling thread, so progressBar must already be looked up,
            // as onCreateView does.
            progressBar.setIndeterminate(true);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(String... strings) {
            String url = strings[0];
            JsonFetcher jsonFetcher = new JsonFetcher();
            String jsonStr = jsonFetcher.fetchContent(url);
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    JSONArray news = (JSONArray) jsonObj.get("online");
                    videos = new ArrayList<>();
                    try {
                        for (int i = 0; i < news.length(); i++) {
                            JSONObject c = news.getJSONObject(i);
                            VideoItem2 videoObj = new VideoItem2();
                            String eCode = c.getString("embed_code");
                            videoObj.setEmbedCode(eCode);
                            videos.add(videoObj);
                            publishProgress();
                        }
                        return null;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return null;
                    }
                } catch (JSONException e) {
                    // falls through to the error log below
                }
            }
            Log.e("tag", "Couldn't get json from server.");
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Only one entry is needed because index 0 is played; an empty list just hides the
            // spinner.
            if (videos.isEmpty()) {
                progressBar.setVisibility(View.GONE);
                return;
            }
            String embed_code = videos.get(0).getEmbedCode();
            String video_url = "";
            try {
                // Takes the text from six characters after the first "embed" up to the next double
                // quote as the video id. On failure the player frame gets an empty source.
                video_url = embed_code.substring(embed_code.indexOf("embed") + 6, embed_code.indexOf('"', embed_code.indexOf("embed") + 6));
                video_url = "https://www.youtube.com/embed/" + video_url;
            } catch (Exception e) {
                Log.d("", e.getMessage());
                video_url = "";
            }
            String htmlVideo = "<div class='container'><div class='row'><iframe src=\"" + video_url + "\" style=\"width:100%; height:200px\"> </iframe></div></div>";
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            htmlVideo = htmlVideo.replace("href", "");
            // The MIME type carries the charset, so the snippet is decoded as UTF-8.
            webView.loadData(htmlVideo, "text/html;charset=utf-8", "utf-8");
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Must run after rootView is inflated. It switches on the same selectedFeed value as
     * onCreateView, so both tasks load the same feed. For feed 6 no grid task starts and the grid
     * stays empty.
     */
    private void loadVideosForCategory() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView.setNestedScrollingEnabled(false);
        switch (GlobalState.selectedFeed) {
            case 1:
                new VideoLoadTask().execute("https://rtvonline.com/json-feed/video-info/rtv-news/afternoon-news.json");
                break;
            case 2:
                new VideoLoadTask().execute("https://rtvonline.com/json-feed/video-info/entertainment/doctor-show.json");
                break;
            case 3:
                new VideoLoadTask().execute("https://rtvonline.com/json-feed/video-info/rtvmusic/rtv-music-station.json");
                break;
            case 4:
                new VideoLoadTask().execute("https://rtvonline.com/json-feed/video-info/rtv-talk-show/business-talk.json");
                break;
            case 5:
                new VideoLoadTask().execute("https://rtvonline.com/json-feed/video-info/rtvdrama/telefilm.json");
                break;
            default:
                break;
        }
    }

    /**
     * Parses yyyy-MM-dd HH:mm:ss and prints day, localized month name, year and 24-hour time for
     * the Bengali (Bangladesh) locale. Both formats use the default time zone, so 13:05:00 stays
     * 13:05. Text that does not match throws ParseException, which the caller turns into an empty
     * string.
     */
    private String formatPublishTime(String entryTime) throws ParseException {
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date date = inputFormat.parse(entryTime);

        // Create output format
        SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy HH:mm", new Locale("bn", "BD"));
        outputFormat.setTimeZone(TimeZone.getDefault());

        return outputFormat.format(date);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        rootView = inflater.inflate(R.layout.fragment_video_detail_two, container, false);
        getContext();
        webView = (WebView) rootView.findViewById(R.id.myWebViewForOneFragmnt);
        progressBar = (ProgressBar) rootView.findViewById(R.id.loadingSpinnerId);
        noDataView= (TextView) rootView.findViewById(R.id.noDataTvId);
        TextView noDataView2= (TextView) rootView.findViewById(R.id.noDataTvId2);

        // Values 1 to 5 pick a feed and start the player task. Value 6 shows the no-data message
        // and hides the spinner, then still goes on to the grid setup below.
        switch (GlobalState.selectedFeed) {
            case 1:
                new EmbedLoadTask().execute("https://rtvonline.com/json-feed/video-info/rtv-news/afternoon-news.json");
                break;
            case 2:
                new EmbedLoadTask().execute("https://rtvonline.com/json-feed/video-info/entertainment/doctor-show.json");
                break;
            case 3:
                new EmbedLoadTask().execute("https://rtvonline.com/json-feed/video-info/rtvmusic/rtv-music-station.json");
                break;
            case 4:
                new EmbedLoadTask().execute("https://rtvonline.com/json-feed/video-info/rtv-talk-show/business-talk.json");
                break;
            case 5:
                new EmbedLoadTask().execute("https://rtvonline.com/json-feed/video-info/rtvdrama/telefilm.json");
                break;
            case 6:
                noDataView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                break;
            default:
                // Any other value returns no view, so the fragment shows nothing and starts no
                // task.
                return null;
        }
        // Runs after EmbedLoadTask is started, so with AsyncTask's default serial executor the
        // grid fetch runs after the player fetch.
        loadVideosForCategory();
        return rootView;

    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards the fragment's pause to the WebView; onResume below forwards the matching
        // resume.
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }


}
