/*
 * Shows a news video page built by two background tasks that each download the same JSON feed and
 * parse its "online" array into VideoItem2 objects. NewsEmbedTask starts first in onCreateView and
 * keeps only embed codes. It needs at least six entries, cuts the video id out of the sixth and
 * loads a YouTube iframe page into the WebView while a spinner shows. NewsVideoLoadTask starts
 * from setupRecycler, reads every field, drops the first entry and puts the entries at indices 5
 * to 8 of what remains into a two-column grid. It also copies the new first entry's details into
 * public fields and builds an HTML fragment from them in htmlContent.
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

public class NewsFragment extends Fragment {

    /**
     * Filled, with title, embedCode and categoryId, in NewsVideoLoadTask.onPostExecute from the
     * feed's second entry. They remain null if that method returns early.
     */
    public String coverPhotoUrl;
    public View rootView;
    public String title;
    public String htmlContent;
    public String embedCode;
    public String categoryId;
    private String updateTime;
    private String entryTime;
    /**
     * Used by the embed task's onPostExecute and by onPause and onResume, so it is looked up
     * before the embed task starts.
     */
    private WebView webView;
    /**
     * Each instance holds its own RecyclerView and adapter, set in setupRecycler and onPostExecute.
     */
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    /**
     * The embed task shows it before the download and hides it on every path of its onPostExecute.
     */
    ProgressBar progressBar;
    /**
     * Filled by the load task; the embed task keeps its own list.
     */
    ArrayList<VideoItem2> videos = new ArrayList<>();

    /**
     * Reads "yyyy-MM-dd HH:mm:ss" and writes "dd MMM yyyy HH:mm" in the bn-BD locale. The hour is
     * 24-hour, so 14:07:00 becomes 14:07. Both formats use the default time
     * zone.
     */
    private String formatDate(String entryTime) throws ParseException {
        // Locale.US makes the pattern read ASCII digits on any device. parse reads from the start
        // and ignores trailing text, throwing ParseException only if the start does not match.
        // Lenient mode rolls an hour of 25 into the next day.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        //converts the date format from String to Date. )
        Date dt = formatter.parse(entryTime);

        // will parse and convert using the new format and locale.
        SimpleDateFormat newSdf = new SimpleDateFormat("dd MMM yyyy HH:mm", new Locale("bn", "BD"));
        newSdf.setTimeZone(TimeZone.getDefault());
        // The month comes out as the bn-BD short month name.
        return newSdf.format(dt);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework attaches the returned view.
        rootView = inflater.inflate(R.layout.fragment_news_video_detail_four_fragment_for_part2, container, false);

        getContext();

        // Must run before embedTask.execute: execute calls onPreExecute at once on this thread,
        // and that uses progressBar.
        webView = (WebView) rootView.findViewById(R.id.myWebViewForOneFragmnt);
        progressBar = (ProgressBar) rootView.findViewById(R.id.loadingSpinnerId);

        NewsEmbedTask embedTask = new NewsEmbedTask();
        // Prepare json url
        String jsonUrl = "https://tvportal.example/json-feed/video-info/news/afternoon-news.json";
        // With the default serial executor this task finishes before the grid task begins, so the
        // same feed is fetched twice in a row.
        embedTask.execute(jsonUrl);


        setupRecycler();

        return rootView;

    }

    /**
     * Stores its parsed list in the fragment's videos field rather than returning it, which is why
     * the result type is Void.
     */
    public class NewsVideoLoadTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... strings) {

            String url = strings[0];

            JsonFetcher fetcher = new JsonFetcher();
            String json = fetcher.fetchContent(url);

            if (json != null) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // A body that is not a JSON object, or lacks "online", throws JSONException to
                    // the outer handler; videos keeps its old value and the error is logged.
                    JSONArray onlineArray = (JSONArray) jsonObject.get("online");
                    // Reset before the loop, so a failure part way through keeps only the entries
                    // already parsed, and onPostExecute shows those.
                    videos = new ArrayList<>();
                    try {
                        for (int i = 0; i < onlineArray.length(); i++) {
                            JSONObject onlineObject = onlineArray.getJSONObject(i);
                            VideoItem2 videoItem = new VideoItem2();

                            // Any of these eight keys missing makes getString throw, and the inner
                            // catch stops the loop.
                            String cat_id = onlineObject.getString("cat_id");
                            String parent_cat_id = onlineObject.getString("parent_cat_id");
                            String title = onlineObject.getString("video_title");
                            String embed_code = onlineObject.getString("embed_code");
                            String cover_photo = onlineObject.getString("cover_photo");
                            String operator = onlineObject.getString("operator");
                            String entry_time = onlineObject.getString("entry_time");
                            String update_time = onlineObject.getString("update_time");

                            videoItem.setCatId(cat_id);
                            videoItem.setParentCatId(parent_cat_id);
                            videoItem.setTitle(title);
                            videoItem.setEmbedCode(embed_code);
                            videoItem.setCoverPhoto(cover_photo);
                            videoItem.setOperator(operator);
                            videoItem.setEntryTime(entry_time);
                            videoItem.setUpdateTime(update_time);

                            videos.add(videoItem);

                            publishProgress();
                        }
                        // Returns null whether or not the loop completed; only the list size tells
                        // onPostExecute how much was read.
                        return null;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return null;
                    }
                } catch (final JSONException e) {
                    // falls through to the error log below
                }
            }
            // Reached when the fetch gives null or the outer parse fails.
            Log.e("tag", "Couldn't get json from server.");

            return null;

        }

        @Override
        protected void onPostExecute(Void onlineVideoItems) {
            super.onPostExecute(onlineVideoItems);
            // Stops if the fragment was detached, since the adapter needs a context.
            if (getContext() == null) return;

            ArrayList<VideoItem2> relatedVideo = new ArrayList<>();

            // Needs at least two entries, else nothing is shown. The first entry is dropped, so
            // indices below are shifted down by one.
            if (videos.size() < 2) {
                return;
            }
            videos.remove(0);
            // Tries indices 5 to 8 of the shortened list, the feed's seventh to tenth entries, and
            // logs each missing one. Example: a feed of eight entries leaves seven, so indices 5
            // and 6 are added and two misses are logged. A feed of six or fewer leaves the grid
            // empty.
            for (int i = 5; i < 9; i++) {

                try {
                    relatedVideo.add(videos.get(i));
                } catch (Exception ex) {
                    Log.d("", "Not found");
                }
            }

            // The page fields use index 0, the feed's second entry, which is not among the grid
            // items.
            coverPhotoUrl = videos.get(0).getCoverPhoto();
            embedCode = videos.get(0).getEmbedCode();
            title = videos.get(0).getTitle();
            categoryId = videos.get(0).getParentCatId();

            adapter = new RelatedVideoAdapter(relatedVideo, getContext());
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            // On a ParseException no time is shown.
            try {
                entryTime = formatDate(videos.get(0).getEntryTime());
            } catch (ParseException e) {
                entryTime = "";
                e.printStackTrace();
            }

            try {
                updateTime = formatDate(videos.get(0).getUpdateTime());
            } catch (ParseException e) {
                updateTime = "";
                e.printStackTrace();
            }


            // The title and embed code go into the markup as they are; an empty time leaves only
            // its label.
            htmlContent = "<div class='container'><div class='row'>"
                    + "        <h2 style='font-family:solaimanlipi'>" + title + "</h2>"
                    + "<strong>প্রকাশ :</strong>" + entryTime + " | <strong>আপডেট :</strong>" + updateTime
                    + "<br/><br/>"
                    + "       <div style='width:100%'> " + embedCode + "  </div>"
                    + "<div style='overflow-x:hidden;'><br/><br/>               </div>"
                    + "</div></div>";

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


    }

    /**
     * Keeps only the embed codes, picks the sixth entry, turns its code into a YouTube embed
     * address and loads a fixed iframe page into the WebView.
     */
    public class NewsEmbedTask extends AsyncTask<String, Void, Void> {
        /**
         * Separate from the fragment's videos list, so the grid task never sees it. It stays empty
         * if the fetch or the parse fails.
         */
        private ArrayList<VideoItem2> embedVideos = new ArrayList<>();

        @Override
        protected Void doInBackground(String... strings) {

            String url = strings[0];

            JsonFetcher fetcher = new JsonFetcher();
            String json = fetcher.fetchContent(url);

            if (json != null) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    JSONArray onlineArray = (JSONArray) jsonObject.get("online");
                    // Reset so a failure part way through keeps only the entries already read.
                    embedVideos = new ArrayList<>();
                    try {
                        for (int i = 0; i < onlineArray.length(); i++) {
                            JSONObject onlineObject = onlineArray.getJSONObject(i);
                            VideoItem2 videoItem = new VideoItem2();

                            // A missing embed_code key throws, and the loop ends with the entries
                            // read so far.
                            String embed_code = onlineObject.getString("embed_code");

                            videoItem.setEmbedCode(embed_code);

                            embedVideos.add(videoItem);

                            publishProgress();
                        }
                        return null;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return null;
                    }
                } catch (final JSONException e) {
                    // falls through to the error log below
                }
            }
            // Reached when the fetch gives null or the outer parse fails.
            Log.e("tag", "Couldn't get json from server.");

            return null;

        }

        @Override
        protected void onPostExecute(Void onlineVideoItems) {
            // Left empty if the id can't be cut out, which leaves the iframe src empty.
            String embedUrl = "";
            super.onPostExecute(onlineVideoItems);

            // Needs at least six entries; a shorter list only hides the spinner.
            if (embedVideos.size() < 6) {
                progressBar.setVisibility(View.GONE);
                return;
            }
            // Index 5 is the feed's sixth entry, which is index 4 in the grid task's shortened
            // list and so not one of the grid items.
            String uriString = embedVideos.get(5).getEmbedCode();
            try {

                // The id starts six characters past the first "embed", skipping "embed/", and runs
                // to the next double quote. Example: src=".../embed/xyz789" gives xyz789. If no
                // quote follows, indexOf returns -1, substring throws and embedUrl stays empty.
                embedUrl = "https://www.youtube.com/embed/"
                        + uriString.substring(uriString.indexOf("embed") + 6, uriString.indexOf('"', uriString.indexOf("embed") + 6));

            } catch (Exception ex) {
                Log.d("", ex.getMessage());
            }

            // A fixed template with embedUrl as its only variable part, unquoted as the iframe
            // src. The font comes from app assets and the icon stylesheet from a CDN.
            String htmlCode = "<html>" + "<head><link rel=\"stylesheet\" href=\"https://cdnjs.cloudflare.com/ajax/libs/font-awesome/4.7.0/css/font-awesome.min.css\"><style>@font-face {font-family: 'solaimanlipi';src: url('file:///android_asset/fonts/solaimanlipi.ttf');}body {font-family: 'solaimanlipi';}"
                    + "        img{ max-width:100%; height:auto !important}"
                    + "        iframe{ max-width:100%; display:inline-block; overflow:hidden; }*{ margin:0px; padding:0px}        "
                    + "</style></head><body style='height:250; width:100%; overflow:hidden;font-family:solaimanlipi' scrolling='0' >"
                    + "        <h2 style='font-family:solaimanlipi'><iframe width=100%; height=100%; scrolling='0' frameborder='0' src="
                    + embedUrl + " ></iframe>"
                    + "<strong></strong>"
                    + " <br/></h2>"
                    + "               <style>.icon{width:35px; height:30px; border-radius:50%; background:#6A5ACD;}"
                    + ".icon1{width:35px; height:30px; border-radius:50%; background:#262626;}.icon2{width:35px; height:30px; border-radius:50%; background:#262626;}"
                    + ".icon3{width:35px; height:30px; border-radius:50%; background:#F23000;}.social_icon{display:block}"
                    + ".fotter{padding-bottom:15px;text-align:center;}" +
                    "</style>" +
                    "<div class='container'>" +
                    "<div class='row'>" +
                    "<div class='col-md-12'style='background:#000;'>" +
                    "<div class='eskaton'style='text-align:center; color:#000;'></div>" +
                    "</div></div></div>"
                    + "</body></html>";

            // Scripts and DOM storage are enabled so the loaded page and its iframe can run
            // scripts.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            // The encoding argument makes the Bengali text decode as UTF-8.
            webView.loadDataWithBaseURL(null, htmlCode, "text/html", "utf-8", null);
            // Hidden once the load is started, not once the page has finished loading.
            progressBar.setVisibility(View.GONE);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the calling thread inside execute, before the background work starts.
            progressBar.setIndeterminate(true);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passes the fragment's pause on to the WebView; onCreateView has set webView earlier in
        // the lifecycle.
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    private void setupRecycler() {

        recyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);

        // Use this setting to improve performance if you know that changes
        // in content do not change the layout size.
        recyclerView.setHasFixedSize(true);

        // Set a GridLayoutManager with default vertical orientation and 2 number of columns.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));

        // Stops the grid from scrolling as a nested child of an outer scrolling view.
        recyclerView.setNestedScrollingEnabled(false);

        // Prepare json url
        String jsonUrl = "https://tvportal.example/json-feed/video-info/news/afternoon-news.json";
        // Start JSON parsing
        NewsVideoLoadTask task = new NewsVideoLoadTask();
        // Started only after the grid and layout manager are set, so onPostExecute has a ready
        // grid to attach the adapter to.
        task.execute(jsonUrl);

    }
}
