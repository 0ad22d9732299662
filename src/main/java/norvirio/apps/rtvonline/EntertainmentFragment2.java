/*
 * Shows one entertainment feed as a featured player above a grid of related videos. onCreateView
 * starts two AsyncTasks on the same feed URL. LoadEmbedTask takes the first entry's embed code,
 * rebuilds a YouTube embed URL from it, and loads an HTML page holding that iframe into the
 * WebView. LoadVideoListTask drops that first entry and hands up to four of the rest to a
 * two-column grid. Both tasks parse the feed's "online" array off the main thread and touch views
 * only in onPostExecute, and the WebView is paused and resumed along with the fragment.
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

public class EntertainmentFragment2 extends Fragment {

    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    /**
     * Set by LoadVideoListTask.onPostExecute from the grid's first item, which is the feed's
     * second entry rather than the video playing in the WebView.
     */
    public String coverPhoto, embedCode, videoTitle, contentHtml, category;
    /**
     * Replaced by LoadVideoListTask.doInBackground on each successful parse; if the fetch or parse
     * fails before that, it keeps the constructor's empty list, which onPostExecute treats as too
     * short.
     */
    ArrayList<VideoItem2> videos;
    ProgressBar progressBar;
    public View rootView;
    private WebView webView;
    /**
     * Display strings from formatDate, or empty when the feed's timestamp does not parse.
     */
    private String entryTime, updateTime;

    public EntertainmentFragment2() {

        videos = new ArrayList<>();
    }

    /**
     * Parses a feed timestamp in the pattern yyyy-MM-dd HH:mm:ss and reformats it on a 12-hour
     * clock with an AM/PM marker, so hour 13 becomes 01 plus the PM marker; month names and the
     * marker come from the Bengali (Bangladesh) locale. Both formats use the device's default time
     * zone, so the clock time is carried over unshifted. Text not matching the input pattern
     * throws ParseException, which callers turn into an empty string.
     */
    private String formatDate(String date) throws ParseException {
        Date dt = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.US).parse(date);
        SimpleDateFormat datetimeFormatter = new SimpleDateFormat(
                "dd MMM yyyy hh:mm a", new Locale("bn", "BD"));
        datetimeFormatter.setTimeZone(TimeZone.getDefault());
        return datetimeFormatter.format(dt);
    }

    /**
     * Must run after rootView is inflated, because the RecyclerView is looked up there and
     * LoadVideoListTask.onPostExecute later sets its adapter through the recyclerView field.
     */
    private void loadVideoList() {

        recyclerView = rootView.findViewById(R.id.my_recycler_view);
        // A fixed size lets RecyclerView skip re-measuring itself when items change, and turning
        // nested scrolling off makes the grid move with its scrolling parent.
        recyclerView.setHasFixedSize(true);
        // Two columns, so the at most four items fill two rows.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        // Same URL as LoadEmbedTask; each task fetches and parses the feed separately.
        LoadVideoListTask loadContentTask = new LoadVideoListTask();
        loadContentTask.execute("https://tv-portal.example/json-feed/video-info/entertainment/how-cow-show.json");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching, because the fragment manager adds the returned view to
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_home_entertainment_sec_three, container, false);
        getContext();

        LoadEmbedTask loadEmbedTask = new LoadEmbedTask();
        webView =

                rootView.findViewById(R.id.myWebViewForOneFragmnt);
        progressBar = rootView.findViewById(R.id.loadingSpinnerId);
        // execute runs onPreExecute right away on this thread, and that method uses progressBar,
        // so the spinner has to be looked up before this call.
        loadEmbedTask.execute("https://tv-portal.example/json-feed/video-info/entertainment/how-cow-show.json");
        loadVideoList();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passing the pause on stops the WebView's page activity, such as the embedded player,
        // while the fragment is not in the foreground.
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the page activity that onPause halted.
        webView.onResume();
    }

    /**
     * Fetches the feed on a background thread into the fragment's videos list, then on the main
     * thread fills the grid with up to four entries that follow the first.
     */
    public class LoadVideoListTask extends AsyncTask<String, Void, Void> {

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
                    // A fresh list per run, so entries from an earlier run are not kept.
                    videos = new ArrayList<VideoItem2>();
                    // A missing key in one entry ends the loop at that entry, but the entries
                    // already added are kept and still shown.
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
                    // Reached when the text is not a JSON object or has no "online" key; videos
                    // then keeps whatever it held before.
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
            // The task can finish after the fragment is detached; with no context no adapter can
            // be built, so it stops here.
            if (getContext() == null) return;
            ArrayList<VideoItem2> videos2 = new ArrayList<>();

            // With fewer than two entries nothing is left once the first is removed, so the grid
            // gets no adapter and the fields below stay unset.
            if (videos.size() < 2) {
                return;
            }
            // The first entry is the one LoadEmbedTask plays, so it is dropped here. Example: with
            // 7 entries, 6 remain, and the loop copies indices 0 to 3, which are feed entries 2 to
            // 5. With 3 entries, 2 remain; indices 2 and 3 throw, are logged, and the grid shows 2
            // cards.
            videos.remove(0);
            for (int i = 0; i < 4; i++) {
                try {
                    videos2.add(videos.get(i));
                } catch (Exception e) {
                    Log.d("", "Not found");
                }
            }

            // Taken from the grid's first item after the removal above.
            coverPhoto = videos.get(0).getCoverPhoto();
            embedCode = videos.get(0).getEmbedCode();
            videoTitle = videos.get(0).getTitle();
            category = videos.get(0).getParentCatId();

            adapter = new RelatedVideoAdapter(videos2, getContext());
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            // A timestamp that fails to parse becomes an empty string instead of aborting the
            // markup below.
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
            // Only the title is HTML-escaped; the embed code and timestamps are inserted as they
            // are, so the embed markup keeps its tags.
            contentHtml = "<div class='container'>" +
                    "<div class='row'>" +
                    "        <h2 style='font-family:solaimanlipi'>" + TextUtils.htmlEncode(videoTitle) + "</h2>" +
                    "<strong>প্রকাশ :</strong>" + entryTime + " | " +
                    "<strong>আপডেট :</strong>" + updateTime + "<br/><br/>" +
                    "       <div style='width:100%' " + embedCode + "  </div>" +
                    "<div style='overflow-x:hidden;'><br/><br/>" +

                    "               </div>" +
                    "<style>" +
                    "</div></div></div>";
        }
    }

    /**
     * Fetches the same feed into its own embedVideos list, keeping only each entry's embed code,
     * and shows the first entry's video in the WebView.
     */
    public class LoadEmbedTask extends AsyncTask<String, Void, Void> {

        private ArrayList<VideoItem2> embedVideos = new ArrayList<>();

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
                    // A fresh list per run; on failure it stays empty, which onPostExecute checks.
                    embedVideos = new ArrayList<VideoItem2>();
                    try {
                        for (int i = 0; i < online.length(); i++) {
                            JSONObject c = online.getJSONObject(i);
                            video = new VideoItem2();
                            String embedCode = c.getString("embed_code");
                            video.setEmbedCode(embedCode);
                            embedVideos.add(video);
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
            // the spinner is hidden and the WebView is left as it was.
            if (embedVideos.isEmpty()) {
                progressBar.setVisibility(View.GONE);
                return;
            }
            String embedCode = embedVideos.get(0).getEmbedCode();
            String src = "";
            try {
                // the video id sits between "embed/" and the next quote
                int i = embedCode.indexOf("embed");
                int j = embedCode.indexOf('"', i + 6);
                src = "https://www.youtube.com/embed/" + embedCode.substring(i + 6, j);
            } catch (Exception e) {
                Log.d("", e.getMessage());
            }

            // Only the iframe's src changes between runs; it is HTML-escaped because it sits
            // inside a double-quoted attribute. The page uses a bundled font and a remote icon
            // stylesheet.
            String html = "<html><head><link rel=\"stylesheet\" href=\"https://cdnjs.cloudflare.com/ajax/libs/font-awesome/4.7.0/css/font-awesome.min.css\">" +
                    "<style>@font-face {font-family: 'solaimanlipi'" +
                    ";src: url('file:///android_asset/fonts/solaimanlipi.ttf');}" +
                    "body {font-family: 'solaimanlipi';}" +
                    "        img{ max-width:100%; height:auto !important}" +
                    "        iframe{ max-width:100%; display:inline-block; overflow:hidden; }" +
                    "*{ margin:0px; padding:0px}        </style></head>" +
                    "<body style='height:250; width:100%; overflow:hidden;font-family:solaimanlipi' scrolling='0' >" +
                    "        <h2 style='font-family:solaimanlipi'>" +
                    "<iframe width=100%; height=100%; scrolling='0' frameborder='0' src=\"" + TextUtils.htmlEncode(src) + "\" >" +

                    "</iframe><strong></strong> <br/>" +
                    "</h2>               <style>" +
                    ".icon{width:35px; height:30px; border-radius:50%; background:#6A5ACD;}" +
                    ".icon1{width:35px; height:30px; border-radius:50%; background:#262626;}" +
                    ".icon2{width:35px; height:30px; border-radius:50%; background:#262626;}" +
                    ".icon3{width:35px; height:30px; border-radius:50%; background:#F23000;}" +
                    ".social_icon{display:block}" +
                    ".fotter{padding-bottom:15px;text-align:center;}" +
                    "</style>" +
                    "<div class='container'><div class='row'><div class='col-md-12'" +
                    "style='background:#000;'><div class='eskaton'" +
                    "style='text-align:center; color:#000;'></div></div></div></div></body></html>";
            // JavaScript and DOM storage are enabled so the player page inside the iframe can run
            // its scripts.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            // With a null base URL the page loads as about:blank, so the links in the markup are
            // all written as absolute URLs.
            webView.loadDataWithBaseURL(null, html, "text/html;charset=utf-8", "utf-8", null);
            // Hidden on the success path as well as the empty path, so the spinner never stays up
            // once the task ends.
            progressBar.setVisibility(View.GONE);
        }
    }
}
