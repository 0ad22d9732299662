/*
 * Shows district news as a WebView player for one feed entry above a two-column grid of related
 * entries, with the same JSON feed fetched by two AsyncTasks. onCreateView starts
 * DistrictEmbedTask, which keeps only each entry's embed code, cuts the YouTube id from entry 5
 * and loads a styled HTML page into the WebView. setupRecyclerView then starts DistrictLoadTask,
 * which reads full entries, drops the first, puts up to four later ones in the grid and builds
 * header HTML into htmlContent. Both tasks replace the shared videos field on worker threads and
 * touch views only in onPostExecute on the main thread.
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

public class DistrictNewsFragment extends Fragment {

    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    /**
     * Inflated in onCreateView; setupRecyclerView looks up the grid in it, so it must be set
     * before that call.
     */
    public View rootView;
    /**
     * These header fields are set only by DistrictLoadTask.onPostExecute, from the first entry
     * left after the shift; they stay null when the feed gives fewer than two entries.
     */
    public String coverPhoto;
    public String embedCode;
    public String title;
    public String htmlContent;
    public String categoryId;
    ProgressBar progressBar;
    /**
     * Both tasks assign a new list here from their background threads; only
     * DistrictLoadTask.onPostExecute reads it, and it removes the first element in place.
     */
    ArrayList<VideoItem2> videos = new ArrayList<>();
    private WebView webView;
    /**
     * Formatted entry and update times for the header HTML, or an empty string when formatDate
     * cannot parse them.
     */
    private String publishedText;
    private String updatedText;

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" and reformats it with bn-BD month names on a 24-hour clock.
     * Both steps use the default time zone. Throws ParseException on text that
     * does not match.
     */
    private String formatDate(String dateString) throws ParseException {
        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(dateString);
        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy HH:mm", new Locale("bn", "BD"));
        format.setTimeZone(TimeZone.getDefault());
        return format.format(date);
    }

    private void setupRecyclerView() {
        recyclerView = rootView.findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        recyclerView.setNestedScrollingEnabled(false);
        // Started after the embed task; with AsyncTask's default serial executor this fetch begins
        // only once that task's background work has ended, so the list in videos seen by
        // onPostExecute is the one this task built.
        new DistrictLoadTask().execute("https://tv-feed.example/json-feed/video-info/news/news/district-news.json");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_news_video_detail_three_fragment_for_part2, container, false);
        Context context = getActivity();
        // webView and progressBar must be assigned before the embed task starts, since its
        // onPreExecute runs at once on this thread and shows the spinner.
        webView = (WebView) rootView.findViewById(R.id.myWebViewForOneFragmnt);
        progressBar = (ProgressBar) rootView.findViewById(R.id.loadingSpinnerId);

        new DistrictEmbedTask().execute("https://tv-feed.example/json-feed/video-info/news/news/district-news.json");

        // Runs after rootView is inflated because it finds the RecyclerView there; the load task's
        // onPostExecute later sets the adapter on that view.
        setupRecyclerView();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwarding the lifecycle lets the WebView pause what the page can pause while the
        // fragment is not in the foreground; onResume below undoes it.
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    public class DistrictLoadTask extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... arg0) {
            // JsonFetcher gives null when it gets nothing; that skips parsing and reaches the
            // error log below, leaving videos as it was.
            String jsonStr = new JsonFetcher().fetchContent(arg0[0]);

            if (jsonStr != null) {
                try {
                    // A body that is not a JSON object, or one without an "online" key, throws
                    // here; the empty outer catch falls through to the log line and videos keeps
                    // its previous list.
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    JSONArray online = (JSONArray) jsonObj.get("online");
                    // The new list is put in the field before the loop, so if an entry fails
                    // partway the entries read before it remain visible to onPostExecute.
                    videos = new ArrayList<>();
                    try {
                        for (int i = 0; i < online.length(); i++) {

                            JSONObject obj = online.getJSONObject(i);
                            VideoItem2 chl = new VideoItem2();

                            // getString throws JSONException for a missing key, so one incomplete
                            // entry ends the loop; the inner catch prints the trace and returns
                            // with the earlier entries kept.
                            String catId = obj.getString("cat_id");
                            String parentCatId = obj.getString("parent_cat_id");
                            String videoTitle = obj.getString("video_title");
                            String embedCode = obj.getString("embed_code");
                            String coverPhoto = obj.getString("cover_photo");
                            String operator = obj.getString("operator");
                            String entryTime = obj.getString("entry_time");
                            String updateTime = obj.getString("update_time");

                            chl.setCatId(catId);
                            chl.setParentCatId(parentCatId);
                            chl.setTitle(videoTitle);
                            chl.setEmbedCode(embedCode);
                            chl.setCoverPhoto(coverPhoto);
                            chl.setOperator(operator);
                            chl.setEntryTime(entryTime);
                            chl.setUpdateTime(updateTime);
                            videos.add(chl);
                            publishProgress();
                        }
                        return null;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return null;
                    }
                } catch (JSONException e) {
                }
            }
            Log.e("tag", "Couldn't get json from server.");
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // getContext() is null once the fragment has been detached; the task then leaves the
            // views alone.
            if (getContext() == null) return;

            if (videos.size() < 2) return;
            ArrayList<VideoItem2> related = new ArrayList<>();
            // Shifts the list so index 0 is feed entry 1. Worked example with 8 feed entries: 7
            // remain, indices 5 and 6 (feed entries 6 and 7) go into related, and 7 and 8 throw
            // IndexOutOfBoundsException, which is logged and skipped, leaving two related items.
            videos.remove(0);
            for (int i = 5; i < 9; i++) {
                try {
                    related.add(videos.get(i));
                } catch (Exception e) {
                    Log.d("", "Not found");
                }
            }

            // Needs at least two feed entries; shorter lists return early above.
            coverPhoto = videos.get(0).getCoverPhoto();
            embedCode = videos.get(0).getEmbedCode();
            title = videos.get(0).getTitle();
            categoryId = videos.get(0).getParentCatId();

            // A fresh adapter is built over the related list each time; notifyDataSetChanged has
            // the RecyclerView draw it.
            adapter = new RelatedVideoAdapter(related, getActivity());
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();


            try {
                // An unparseable time yields an empty string, so the header shows the label with
                // no time after it.
                publishedText = formatDate(videos.get(0).getEntryTime());
            } catch (ParseException e) {
                publishedText = "";
                e.printStackTrace();
            }


            try {
                updatedText = formatDate(videos.get(0).getUpdateTime());
            } catch (ParseException e) {
                updatedText = "";
                e.printStackTrace();
            }

            // String.valueOf turns a null title into the text null before escaping; the title is
            // HTML-escaped, while embedCode goes in unescaped so its player markup renders as
            // markup. The result is kept in the public field htmlContent; this task does not put
            // it in the WebView.
            htmlContent = "<div class='container'><div class='row'>" +
                    "        <h2 style='font-family:solaimanlipi'>" + TextUtils.htmlEncode(String.valueOf(title)) + "</h2>" +
                    "<strong>প্রকাশ :</strong>" + publishedText + " | <strong>আপডেট :</strong>" + updatedText + "<br/><br/>" +
                    "       <div style='width:100%'> " + embedCode + "  </div>" +
                    "<div style='overflow-x:hidden;'><br/><br/>" +
                    "               </div></div></div>";
        }
    }

    public class DistrictEmbedTask extends AsyncTask<String, Void, Void> {
        /**
         * This task's own list; onPostExecute reads it rather than videos, which DistrictLoadTask
         * replaces on its background thread.
         */
        private ArrayList<VideoItem2> embedVideos = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the calling thread inside execute(), so the spinner appears
            // before the fetch starts.
            progressBar.setIndeterminate(true);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(String... arg0) {
            String jsonStr = new JsonFetcher().fetchContent(arg0[0]);

            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    JSONArray online = (JSONArray) jsonObj.get("online");
                    // The same new list goes into both the shared field and this task's field, so
                    // both refer to the embed-only entries until the load task assigns videos
                    // again.
                    videos = embedVideos = new ArrayList<>();
                    try {
                        for (int i = 0; i < online.length(); i++) {

                            JSONObject obj = online.getJSONObject(i);
                            VideoItem2 chl = new VideoItem2();
                            chl.setEmbedCode(obj.getString("embed_code"));
                            embedVideos.add(chl);
                            publishProgress();
                        }
                        return null;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return null;
                    }
                } catch (JSONException e) {
                }
            }
            Log.e("tag", "Couldn't get json from server.");
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            String embed = "";
            super.onPostExecute(result);
            // This list is never shifted, so index 5 is feed entry 5. That entry is neither the
            // header entry nor in the related grid. With fewer than six entries, embedCode is
            // empty and the iframe src stays empty.
            String embedCode = embedVideos.size() > 5 ? embedVideos.get(5).getEmbedCode() : "";

            // Worked example: ...embed/abc123" allowfullscreen> gives abc123, because the end sits
            // at the quote after the id. On an exception, embed stays "" and the iframe src is
            // empty.
            try {
                // Video id sits between "embed/" and the next quote.
                embed = "https://www.youtube.com/embed/" + embedCode.substring(embedCode.indexOf("embed") + 6,
                        embedCode.indexOf('"', embedCode.indexOf("embed") + 6));
            } catch (Exception e) {
                Log.d("", e.getMessage());
            }

            // Page shell with a font from the app assets, CSS that caps image and iframe width,
            // the player iframe and an empty footer block; embed is HTML-escaped before it goes
            // into the src attribute.
            String htmlContents = "<html><head>" +
                    "<link rel=\"stylesheet\" href=\"https://cdnjs.cloudflare.com/ajax/libs/font-awesome/4.7.0/css/font-awesome.min.css\">" +
                    "<style>" +
                    "@font-face {" +
                    "font-family: 'solaimanlipi';" +
                    "src: url('file:///android_asset/fonts/solaimanlipi.ttf');" +
                    "}" +
                    "body {" +
                    "font-family: 'solaimanlipi';" +
                    "}" +
                    "        img{ max-width:100%; height:auto !important}" +
                    "        iframe{ max-width:100%; display:inline-block; overflow:hidden; }" +
                    "*{ margin:0px; padding:0px}" +
                    "        </style></head><body style='height:250; width:100%; overflow:hidden;font-family:solaimanlipi' scrolling='0' >" +
                    "        <h2 style='font-family:solaimanlipi'>" +
                    "<iframe width=100%; height=100%; scrolling='0' frameborder='0' src=\"" + TextUtils.htmlEncode(embed) + "\" ></iframe><strong></strong> <br/></h2>               " +
                    "<style>" +
                    ".icon{width:35px; height:30px; border-radius:50%; background:#6A5ACD;}" +
                    ".icon1{width:35px; height:30px; border-radius:50%; background:#262626;}" +
                    ".icon2{width:35px; height:30px; border-radius:50%; background:#262626;}" +
                    ".icon3{width:35px; height:30px; border-radius:50%; background:#F23000;}" +
                    ".social_icon{display:block}" +
                    ".fotter{padding-bottom:15px;text-align:center;}" +
                    "</style>" +
                    "<div class='container'><div class='row'><div class='col-md-12'style='background:#000;'><div class='eskaton'style='text-align:center; color:#000;'></div></div></div></div>" +
                    "</body></html>";

            // JavaScript and DOM storage are turned on before the load call so the embedded player
            // page can run its scripts.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.loadDataWithBaseURL(null, htmlContents, "text/html", "utf-8", null);
            // The spinner is hidden on every path through this method, including when embed stayed
            // empty.
            progressBar.setVisibility(View.GONE);
        }
    }

}
