/*
 * Shows one video feed as a screen: a WebView that plays one entry from the feed, and a two-column
 * grid of related entries. onCreateView starts two separate AsyncTasks against the same feed.
 * EmbedLoadTask fills the WebView from the embed code at index 5. VideoLoadTask parses full
 * entries, fills the grid through RelatedVideoAdapter, and stores the featured entry's fields and
 * an HTML snippet in public fields. The tasks share no list, and each touches only views that
 * onCreateView assigns before starting it.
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

public class MorningNewsFragment extends Fragment {

    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    /**
     * Assigned in onCreateView before setupRecyclerView reads it, so setupRecyclerView must run
     * after the inflate.
     */
    public View rootView;
    private WebView webView;
    ProgressBar progressBar;
    /**
     * doInBackground replaces this list with a fresh one on the background thread, and
     * onPostExecute trims it on the UI thread. It stays as the initial empty list if the fetch
     * fails or the "online" member is missing.
     */
    ArrayList<VideoItem2> videos = new ArrayList<>();
    /**
     * Details of the featured entry, which is the first entry left after the feed's first entry is
     * dropped. These stay null until VideoLoadTask's onPostExecute runs with at least two entries.
     */
    public String videoTitle, embedCode, categoryId, coverPhotoUrl;
    private String entryTimeText, updateTimeText;
    /**
     * HTML holding the featured entry's title, formatted times and raw embed markup. It stays null
     * until VideoLoadTask finishes with at least two entries.
     */
    public String htmlContent;

    /**
     * Turns each element of the feed's "online" array into a VideoItem2 in the background, then
     * picks the featured entry and the grid entries on the UI thread.
     */
    public class VideoLoadTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... strings) {
            String url = strings[0];
            JsonFetcher jsonFetcher = new JsonFetcher();
            // A null result from JsonFetcher skips parsing and goes straight to the error log.
            String jsonStr = jsonFetcher.fetchContent(url);
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // The feed must be a JSON object with an "online" member. If that member is
                    // missing, JSONException is thrown and control ends at the error log, leaving
                    // the previous list in place.
                    JSONArray news = (JSONArray) jsonObj.get("online");
                    videos = new ArrayList<>();
                    try {
                        // Every element must carry all eight fields. getString throws on the first
                        // missing one, which stops the loop and leaves the list holding only the
                        // entries parsed before it.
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
            // A fragment that is no longer attached has no context, so nothing is built for it.
            if (getContext() == null) return;
            ArrayList<VideoItem2> videosToShow = new ArrayList<>();
            // At least two entries are needed: the first is dropped and the next becomes the
            // featured entry.
            if (videos.size() < 2) {
                return;
            }
            // Dropping the first entry shifts every index down by one, so the grid indices and the
            // featured entry below refer to the shortened list.
            videos.remove(0);
            // Takes indices 5 to 8 of the shortened list for the grid. A missing index throws and
            // is skipped. A 12-entry feed shrinks to 11 and shows original entries 6 to 9
            // (zero-based), while a 7-entry feed shrinks to 6 and shows a single card.
            for (int i = 5; i < 9; i++) {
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
            // recyclerView was assigned in setupRecyclerView before this task started, so it is
            // set by the time this runs.
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // A timestamp that fails to parse only blanks its time text; the snippet is still
            // built.
            try {
                entryTimeText = formatPublishTime(videos.get(0).getEntryTime());
            } catch (ParseException e) {
                entryTimeText = "";
                e.printStackTrace();
            }
            try {
                updateTimeText = formatPublishTime(videos.get(0).getUpdateTime());
            } catch (ParseException e) {
                updateTimeText = "";
                e.printStackTrace();
            }
            // The Bengali labels precede the entry and update times, and embedCode goes in as raw
            // markup inside a full-width div.
            htmlContent = "<div class='container'><div class='row'>        <h2 style='font-family:solaimanlipi'>" + videoTitle + "</h2><strong>প্রকাশ :</strong>" + entryTimeText + " | <strong>আপডেট :</strong>" + updateTimeText + "<br/><br/>" +
                    "       <div style='width:100%'> "+embedCode+"  </div><div style='overflow-x:hidden;'><br/><br/>" +
                    "               </div>" +
                    "</div></div>";

        }
    }

    /**
     * Fetches the same feed only for its embed codes, then loads a full HTML page playing the
     * entry at index 5, with the spinner shown meanwhile.
     */
    public class EmbedLoadTask extends AsyncTask<String, Void, Void> {
        /**
         * Private to this task, kept apart from the fragment's videos list that VideoLoadTask
         * fills.
         */
        private ArrayList<VideoItem2> embedVideos = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs inside execute on the calling thread, so progressBar must be
            // looked up before the task starts, as onCreateView does.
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
                    embedVideos = new ArrayList<>();
                    try {
                        for (int i = 0; i < news.length(); i++) {
                            JSONObject c = news.getJSONObject(i);
                            VideoItem2 videoObj = new VideoItem2();
                            String eCode = c.getString("embed_code");
                            videoObj.setEmbedCode(eCode);
                            embedVideos.add(videoObj);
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
            // Index 5 is played, so six entries are required. With fewer, the spinner is hidden
            // and the WebView stays blank.
            if (embedVideos.size() < 6) {
                progressBar.setVisibility(View.GONE);
                return;
            }
            String embed_code = embedVideos.get(5).getEmbedCode();
            String video_url = "";
            try {
                // Takes the text that starts six characters after the first "embed" (skipping
                // "embed/") and runs up to the next double quote. For src="…/embed/abc123" this
                // yields abc123, which is then appended to the YouTube embed path. If no quote
                // follows, substring throws and video_url stays empty.
                video_url = embed_code.substring(embed_code.indexOf("embed") + 6, embed_code.indexOf('"', embed_code.indexOf("embed") + 6));
                video_url = "https://www.youtube.com/embed/" + video_url;
            } catch (Exception e) {
                Log.d("", e.getMessage());
            }
            // A self-contained page: @font-face points the body font at the Bengali font in the
            // app's assets, and the iframe fills the body with the built video URL.
            String html = "<html><head>" +
                    "<link rel=\"stylesheet\" href=\"https://cdnjs.cloudflare.com/ajax/libs/font-awesome/4.7.0/css/font-awesome.min.css\"><style>" +
                    "@font-face {" +
                    "font-family: 'solaimanlipi';" +
                    "src: url('file:///android_asset/fonts/solaimanlipi.ttf');" +
                    "}" +
                    "" +
                    "body {" +
                    "font-family: 'solaimanlipi';" +
                    "}" +

                    "        img{ max-width:100%; height:auto !important}" +
                    "        iframe{ max-width:100%; display:inline-block; overflow:hidden; }" +
                    "*{ margin:0px; padding:0px}" +

                    "        </style>" +
                    "" +
                    "</head>" +
                    "" +
                    "" +
                    "" +
                    "<body style='height:250; width:100%; overflow:hidden;font-family:solaimanlipi' scrolling='0' >" +
                    "        <h2 style='font-family:solaimanlipi'><iframe width=100%; height=100%; scrolling='0' frameborder='0' " +
                    "src="+video_url+" ></iframe><strong></strong> <br/></h2>"+
                    "               <style>.icon{width:35px; height:30px; border-radius:50%; background:#6A5ACD;}.icon1{width:35px; height:30px; border-radius:50%; background:#262626;}.icon2{width:35px; height:30px; border-radius:50%; background:#262626;}.icon3{width:35px; height:30px; border-radius:50%; background:#F23000;}.social_icon{display:block}.fotter{padding-bottom:15px;text-align:center;}</style>" +
                    "<div class='container'><div class='row'><div class='col-md-12'style='background:#000;'><div class='eskaton'style='text-align:center; color:#000;'></div></div></div></div>" +
                    "</body>" +
                    "</html>";
            // The player inside the iframe relies on script and storage, so both settings are
            // switched on before the page loads.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            // Loads the HTML string directly, declared as UTF-8 so the Bengali text decodes
            // correctly.
            webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Parses a feed timestamp of the form yyyy-MM-dd HH:mm:ss and prints day, month name, year and
     * 12-hour time with the AM/PM marker of the Bengali (Bangladesh) locale. Both formats use the
     * default time zone, so the clock time is not shifted: 13:05:00 prints as 01:05 with the PM
     * marker. Text that does not match throws ParseException, which callers turn into an empty
     * string.
     */
    private String formatPublishTime(String entryTime) throws ParseException {
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date date = inputFormat.parse(entryTime);
        SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy hh:mm a", new Locale("bn", "BD"));
        outputFormat.setTimeZone(TimeZone.getDefault());
        return outputFormat.format(date);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // The WebView and spinner must be found before either task starts, because EmbedLoadTask
        // touches progressBar at once and setupRecyclerView needs rootView.
        rootView = inflater.inflate(R.layout.fragment_news_video_detail_one_fragment_for_part2, container, false);
        getContext();
        webView = (WebView) rootView.findViewById(R.id.myWebViewForOneFragmnt);
        progressBar = (ProgressBar) rootView.findViewById(R.id.loadingSpinnerId);

        // Started before setupRecyclerView, so with AsyncTask's default serial executor the embed
        // fetch runs first and the grid fetch after it.
        new EmbedLoadTask().execute("https://rtvonline.com/json-feed/video-info/rtv-news/morning-news.json");
        setupRecyclerView();
        return rootView;

    }
    private void setupRecyclerView() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        // Two-column grid with nested scrolling off. Its adapter is attached only when
        // VideoLoadTask finishes, so the grid is empty until then.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView.setNestedScrollingEnabled(false);
        new VideoLoadTask().execute("https://rtvonline.com/json-feed/video-info/rtv-news/morning-news.json");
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
