/*
 * Shows drama serial videos as a WebView player above a two-column grid, with one JSON feed
 * fetched by two AsyncTasks. onCreateView starts DramaEmbedTask, which stores only embed codes in
 * the shared videos field, cuts the YouTube id from entry 0 and loads a small iframe page.
 * setupRecyclerView then starts DramaLoadTask, which gathers full entries in its own loaded list
 * and hands it to videos only in onPostExecute, on the main thread. That task drops the first
 * entry, shows the next four in the grid and builds header HTML from the first remaining one.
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

public class DramaFragment extends Fragment {

    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    public View rootView;
    public String coverPhoto;
    public String embedCode;
    public String title;
    public String htmlContent;
    public String categoryId;
    ProgressBar progressBar;
    /**
     * DramaEmbedTask fills a new list here on its worker thread; DramaLoadTask swaps in its loaded
     * list on the main thread, and each onPostExecute reads this field.
     */
    ArrayList<VideoItem2> videos = new ArrayList<>();
    private WebView webView;
    private String publishedText;
    private String updatedText;

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" and reformats it with bn-BD month names. "HH" is a 24-hour
     * clock, so 13:05 and 01:05 stay distinct. Parsing and
     * formatting both use the device default time zone, so the clock time is not shifted. Throws
     * ParseException when the text does not match the pattern.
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
        // Started after the embed task; with AsyncTask's default serial executor it begins
        // fetching only after that task's background work is over, by which time the embed task's
        // onPostExecute is already queued ahead of this one.
        new DramaLoadTask().execute("https://tv-feed.example/json-feed/video-info/drama/drama-serial.json");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home_drama_sec_two_fragment_part1, container, false);
        Context context = getActivity();
        // Assigned before DramaEmbedTask.execute, whose onPreExecute runs at once on this thread
        // and shows the spinner.
        webView = (WebView) rootView.findViewById(R.id.myWebViewForOneFragmnt);
        progressBar = (ProgressBar) rootView.findViewById(R.id.loadingSpinnerId);

        new DramaEmbedTask().execute("https://tv-feed.example/json-feed/video-info/drama/drama-serial.json");

        setupRecyclerView();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Lets the WebView pause what the page can pause while the fragment is in the background;
        // onResume resumes it.
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    public class DramaLoadTask extends AsyncTask<String, Void, Void> {
        /**
         * Private to this task, so the background loop never writes the shared videos field.
         */
        private ArrayList<VideoItem2> loaded = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... arg0) {
            // Null means the fetch failed. A null fetch, or a JSON error before the loop, leaves
            // loaded empty. An error inside the loop returns with loaded holding the entries
            // read so far. onPostExecute hands loaded to videos.
            String jsonStr = new JsonFetcher().fetchContent(arg0[0]);

            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    JSONArray online = (JSONArray) jsonObj.get("online");
                    try {
                        for (int i = 0; i < online.length(); i++) {

                            JSONObject obj = online.getJSONObject(i);
                            VideoItem2 chl = new VideoItem2();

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
                            loaded.add(chl);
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
            // Stops before touching views when the fragment has been detached; videos then keeps
            // the embed task's list.
            if (getContext() == null) return;
            videos = loaded;

            // Fewer than two entries leaves the grid without an adapter and the header fields
            // null.
            if (videos.size() < 2) return;
            ArrayList<VideoItem2> related = new ArrayList<>();
            // After the shift index 0 is feed entry 1, and the loop takes indices 0 to 3, so the
            // header entry is also the first grid item. Worked example with 3 feed entries: 2
            // remain, both are added, and indices 2 and 3 throw IndexOutOfBoundsException, which
            // is logged and skipped.
            videos.remove(0);
            for (int i = 0; i < 4; i++) {
                try {
                    related.add(videos.get(i));
                } catch (Exception e) {
                    Log.d("", "Not found");
                }
            }

            coverPhoto = videos.get(0).getCoverPhoto();
            embedCode = videos.get(0).getEmbedCode();
            title = videos.get(0).getTitle();
            categoryId = videos.get(0).getParentCatId();

            // A new adapter over related replaces any earlier one.
            adapter = new RelatedVideoAdapter(related, getActivity());
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            // An unparseable entry time leaves publishedText empty; the update time below is
            // handled the same way.
            try {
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

            // The title is HTML-escaped, with a null title becoming the text null; embedCode goes
            // in unescaped. The markup is kept in htmlContent and is not loaded into the WebView
            // here.
            htmlContent = "<div class='container'><div class='row'>" +
                    "        <h2 style='font-family:solaimanlipi'>" + TextUtils.htmlEncode(String.valueOf(title)) + "</h2>" +
                    "<strong>প্রকাশ :</strong>" + publishedText + " | <strong>আপডেট :</strong>" + updatedText + "<br/><br/>" +
                    "       <div style='width:100%' " + embedCode + "  </div>" +
                    "<div style='overflow-x:hidden;'><br/><br/>" +
                    "               </div><style></div></div></div>";
        }
    }

    public class DramaEmbedTask extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setIndeterminate(true);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(String... arg0) {
            // JsonFetcher gives null when nothing was fetched; then parsing is skipped and only
            // the log line runs.
            String jsonStr = new JsonFetcher().fetchContent(arg0[0]);

            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    JSONArray online = (JSONArray) jsonObj.get("online");
                    // The new list goes into the shared field before the loop, so entries read
                    // before a failing one remain there for onPostExecute.
                    videos = new ArrayList<>();
                    try {
                        for (int i = 0; i < online.length(); i++) {

                            JSONObject obj = online.getJSONObject(i);
                            VideoItem2 chl = new VideoItem2();
                            chl.setEmbedCode(obj.getString("embed_code"));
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
            String embed = "";
            super.onPostExecute(result);
            // An empty videos list hides the spinner and loads nothing.
            if (videos.isEmpty()) {
                progressBar.setVisibility(View.GONE);
                return;
            }
            // Reads the shared field, which still holds this task's list here, since DramaLoadTask
            // replaces it only in its own onPostExecute, queued after this one. Entry 0 is the
            // first feed entry, the one the grid's shift drops.
            String embedCode = videos.get(0).getEmbedCode();
            // Worked example: for ...embed/abc123" allowfullscreen> the cut starts just past
            // "embed/" and ends at the next quote, giving abc123. On an exception, embed stays ""
            // and the iframe gets an empty src.
            try {
                // Video id sits between "embed/" and the next quote.
                embed = "https://www.youtube.com/embed/" + embedCode.substring(embedCode.indexOf("embed") + 6,
                        embedCode.indexOf('"', embedCode.indexOf("embed") + 6));
            } catch (Exception e) {
                Log.d("", e.getMessage());
            }
            // Minimal page: the player iframe at full width and 200px high, with embed
            // HTML-escaped into src, and no font or icon styling.
            String htmlContents = "<div class='container'>" +
                    "<div class='row'>" +
                    "<iframe src=\"" + TextUtils.htmlEncode(embed) + "\" style=\"width:100%; height:200px\"> </iframe></div></div>";
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            // Unlike the district page this uses loadData, with no base URL.
            webView.loadData(htmlContents, "text/html;charset=utf-8", "utf-8");
            // Reached after the load call even when embed stayed empty; the empty-list branch
            // above hides the spinner too.
            progressBar.setVisibility(View.GONE);
        }
    }

}
