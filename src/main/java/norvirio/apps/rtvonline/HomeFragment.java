/*
 * Builds a screen with a video player above a two-column grid of related videos, both filled from
 * one JSON feed that is fetched twice. onCreateView inflates the layout, finds the WebView and
 * spinner, starts HomeEmbedTask, then calls loadVideoList, which starts HomeFeedTask. The embed
 * task pulls the video id out of the first entry's embed markup and loads an iframe page into the
 * WebView. The feed task drops the first entry, shows up to four of the rest in the grid, and
 * stores the title, embed code, dates and an HTML block for the entry that then leads the list.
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

public class HomeFragment extends Fragment {


    /**
     * Held per instance, so each instance of this fragment keeps its own adapter and list view.
     */
    private RecyclerView.Adapter adapter;
    /**
     * Set in loadVideoList before the feed task starts, so that the task's onPostExecute can
     * attach the adapter to it.
     */
    private RecyclerView recyclerView;
    /**
     * Inflated in onCreateView. loadVideoList looks up the grid inside it, so it has to run after
     * inflation.
     */
    public View rootView;

    /**
     * catId, videoTitle, embedCode and coverPhoto are filled by the feed task from the entry at
     * index 0 after the first entry has been removed.
     */
    public String catId;
    public String videoTitle;
    public String embedCode;
    public String coverPhoto;
    /**
     * Built at the end of the feed task's onPostExecute from the title, the two formatted dates
     * and the raw embed code. It stays null if fewer than two entries arrive.
     */
    public String htmlContent;
    /**
     * These hold formatDate output, or an empty string when the feed time does not parse.
     */
    private String publishDate;
    private String updateDate;

    /**
     * Set in onCreateView. The embed task, onPause and onResume all use it, so they need the view
     * to exist first.
     */
    private WebView webView;

    /**
     * The embed task shows this spinner before its fetch and hides it on both of its exits.
     */
    ProgressBar progressBar;

    /**
     * The feed task replaces this field with a fresh list before filling it. The embed task keeps
     * its own list.
     */
    ArrayList<VideoItem2> videos = new ArrayList<>();


    /**
     * Uses rootView, so it must be called from onCreateView after inflation. It prepares the grid
     * first so that the task can fill it later.
     */
    private void loadVideoList() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        // The grid's own size does not depend on its items, so RecyclerView can skip re-measuring
        // it when items change.
        recyclerView.setHasFixedSize(true);

        GridLayoutManager lLayout = new GridLayoutManager(getActivity(), 2);

        recyclerView.setLayoutManager(lLayout);
        // Turning off nested scrolling makes the grid scroll with its parent instead of on its
        // own.
        recyclerView.setNestedScrollingEnabled(false);

        // AsyncTask.execute queues tasks on one serial executor, so this fetch runs after the
        // embed task started in onCreateView.
        new HomeFragment.HomeFeedTask().execute("https://rtvonline.com/json-feed/video-info/entertainment/taroka-alap.json");
    }


    /**
     * Fetches the feed on a worker thread into the fragment's videos field, then fills the grid
     * and the detail fields on the main thread.
     */
    public class HomeFeedTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            // A null result is logged and videos is left as it was, so onPostExecute sees the
            // earlier list.
            String jsonStr = new JsonFetcher().fetchContent(params[0]);

            if (jsonStr != null) {
                try {
                    JSONObject obj = new JSONObject(jsonStr);
                    // A missing "online" key throws a JSONException. The outer handler catches it
                    // before videos is replaced.
                    JSONArray videosObj = (JSONArray) obj.get("online");
                    videos = new ArrayList<>();
                    // A missing key in any entry throws and ends the loop, but the entries parsed
                    // so far are kept. For example, if the third entry lacks update_time, videos
                    // holds two items.
                    try {
                        for (int i = 0; i < videosObj.length(); i++) {
                            JSONObject objVideo = videosObj.getJSONObject(i);
                            VideoItem2 item = new VideoItem2();

                            String catId = objVideo.getString("cat_id");
                            String parent_cat_id = objVideo.getString("parent_cat_id");
                            String title = objVideo.getString("video_title");
                            String embedCode = objVideo.getString("embed_code");
                            String coverPic = objVideo.getString("cover_photo");
                            String operator = objVideo.getString("operator");
                            String entry_time = objVideo.getString("entry_time");
                            String update_time = objVideo.getString("update_time");

                            item.setCatId(catId);
                            item.setParentCatId(parent_cat_id);
                            item.setTitle(title);
                            item.setEmbedCode(embedCode);
                            item.setCoverPhoto(coverPic);
                            item.setOperator(operator);
                            item.setEntryTime(entry_time);
                            item.setUpdateTime(update_time);

                            videos.add(item);
                            this.publishProgress();

                        }
                    } catch (final JSONException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException jsonException) {
                    Log.e("tag", "Couldn't get json from server.");
                }

            } else {
                Log.e("tag", "Couldn't get json from server.");
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * Returns early unless at least two entries were parsed, since the first one goes to the
         * player.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Skips the update once the fragment is detached, because the adapter needs a Context.
            if (getContext() == null) return;

            ArrayList<VideoItem2> videos2 = new ArrayList<>();

            if (videos.size() < 2) {
                return;
            }

            // The first entry is shown in the player, the related list starts after it
            videos.remove(0);

            // Copies indexes 0 to 3. With only two entries left, indexes 2 and 3 throw and are
            // logged, so videos2 gets two items. With nine left, it gets four.
            int videoCount = 4;
            for (int i = 0; i < videoCount; i++) {
                try {
                    videos2.add(videos.get(i));
                } catch (Exception e) {
                    Log.d("", "Not found");
                }
            }

            // After the removal, index 0 holds the feed's second entry, so these fields describe
            // that entry.
            catId = videos.get(0).getParentCatId();
            embedCode = videos.get(0).getEmbedCode();
            videoTitle = videos.get(0).getTitle();
            coverPhoto = videos.get(0).getCoverPhoto();
            // The grid shows only videos2, which holds at most four items.
            adapter = new RelatedVideoAdapter(videos2, getContext());
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            // If parsing fails, the date is left out.
            try {
                publishDate = formatDate(videos.get(0).getEntryTime());
            } catch (ParseException e) {
                publishDate = "";
                e.printStackTrace();
            }

            try {
                // Update time is formatted on its own, so one bad timestamp blanks only its own
                // date.
                updateDate = formatDate(videos.get(0).getUpdateTime());
            } catch (ParseException e) {
                updateDate = "";
                e.printStackTrace();
            }

            // The embed code is inserted as raw markup, so its iframe becomes part of this HTML.
            // The labels before the dates are Bengali text.
            htmlContent = "<div class='container'><div class='row'>" +
                    "        <h2 style='font-family:solaimanlipi'>" + videoTitle + "</h2>" +
                    "<strong>প্রকাশ :</strong>" + publishDate + " | <strong>আপডেট :</strong>" + updateDate + "<br/><br/>" + "       " +
                    "<div style='width:100%'>" + embedCode + "  " +
                    "</div><div style='overflow-x:hidden;'>" +
                    "<br/><br/>               </div>" +
                    "</div></div>";

        }
    }

    /**
     * Fetches the same feed but keeps only each entry's embed code. It then plays the first entry
     * in the WebView while the spinner shows.
     */
    public class HomeEmbedTask extends AsyncTask<String, Void, Void> {

        ArrayList<VideoItem2> videos = new ArrayList<>();

        @Override
        protected Void doInBackground(String... params) {
            String jsonStr = new JsonFetcher().fetchContent(params[0]);

            if (jsonStr != null) {
                try {
                    JSONObject obj = new JSONObject(jsonStr);
                    JSONArray videosObj = (JSONArray) obj.get("online");
                    videos = new ArrayList<>();
                    try {
                        for (int i = 0; i < videosObj.length(); i++) {
                            JSONObject objVideo = videosObj.getJSONObject(i);
                            VideoItem2 item = new VideoItem2();

                            String embedCode = objVideo.getString("embed_code");

                            item.setEmbedCode(embedCode);

                            videos.add(item);

                            this.publishProgress();

                        }
                    } catch (final JSONException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException jsonException) {
                    Log.e("tag", "Couldn't get json from server.");
                }

            } else {
                Log.e("tag", "Couldn't get json from server.");
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the main thread before the fetch. onPostExecute hides the spinner again on
            // both of its exits.
            progressBar.setIndeterminate(true);
            progressBar.setVisibility(View.VISIBLE);

        }

        @Override
        protected void onPostExecute(Void result) {
            String youtubeLink = "";
            super.onPostExecute(result);


            // The list is empty when the fetch or parse failed before any entry was added.
            if (videos.isEmpty()) {
                progressBar.setVisibility(View.GONE);
                return;
            }
            // For markup like src=".../embed/abc123", pFrom is the index of "embed" and pFrom + 6
            // skips "embed/". pTo is the next quote, so the substring is abc123.
            String youtubeId = videos.get(0).getEmbedCode();
            try {
                // Cut the video id out of the embed markup
                int pFrom = youtubeId.indexOf("embed");
                // If no quote follows, pTo is -1 and substring throws. The catch then leaves
                // youtubeLink empty, so the iframe gets an empty src.
                int pTo = youtubeId.indexOf('"', pFrom + 6);

                youtubeLink = youtubeId.substring(pFrom + 6, pTo);
                youtubeLink = "https://www.youtube.com/embed/" + youtubeLink;
            } catch (Exception e) {
                Log.d("", e.getMessage());
            }

            String embedStyle;
            // A full page that loads the Bengali font from the app's assets and keeps images and
            // iframes within the screen width. htmlEncode escapes quotes and angle brackets, so
            // the link stays inside the src attribute.
            embedStyle = "<html><head><link rel=\"stylesheet\" href=\"https://cdnjs.cloudflare.com/ajax/libs/font-awesome/4.7.0/css/font-awesome.min.css\">" +
                    "<style>" +
                    "@font-face {" +
                    "font-family: 'solaimanlipi';" +
                    "src: url('file:///android_asset/fonts/solaimanlipi.ttf');" +
                    "}" +
                    "body {" +
                    "font-family: 'solaimanlipi';" +
                    "}" +
                    "        img{" +
                    " max-width:100%;" +
                    " height:auto !important}" +
                    "        iframe{" +
                    " max-width:100%;" +
                    " display:inline-block;" +
                    " overflow:hidden; }" +
                    "*{" +
                    " margin:0px;" +
                    " padding:0px}" +
                    "        </style></head>" +
                    "<body style='height:250; width:100%; overflow:hidden;font-family:solaimanlipi' scrolling='0' > " +
                    "       <h2 style='font-family:solaimanlipi'><iframe width=100%; height=100%; scrolling='0' frameborder='0' src=\"" + TextUtils.htmlEncode(youtubeLink) + "\" ></iframe><strong></strong>" +
                    " <br/></h2>" +
                    "               <style>.icon{width:35px; height:30px; border-radius:50%; background:#6A5ACD;}" +
                    ".icon1{width:35px; height:30px; border-radius:50%; background:#262626;}" +
                    ".icon2{width:35px; height:30px; border-radius:50%; background:#262626;}" +
                    ".icon3{width:35px; height:30px; border-radius:50%; background:#F23000;}" +
                    ".social_icon{display:block}" +
                    ".fotter{padding-bottom:15px;text-align:center;}" +
                    "</style>" +
                    "<div class='container'><div class='row'><div class='col-md-12'style='background:#000;'>" +
                    "<div class='eskaton'style='text-align:center; color:#000;'></div>" +
                    "</div></div></div></body></html>";

            // These settings are applied before loading, so the iframe's page runs with JavaScript
            // and DOM storage on.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);

            // The encoding is given as UTF-8 so the Bengali text in the page keeps its characters.
            webView.loadDataWithBaseURL("file:///android_asset/", embedStyle, "text/html", "utf-8", null);
            progressBar.setVisibility(View.GONE);

        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_home_entertainment_sec_two, container, false);

        getContext();


        webView = (WebView) rootView.findViewById(R.id.myWebViewForOneFragmnt);
        progressBar = (ProgressBar) rootView.findViewById(R.id.loadingSpinnerId);

        // Queued before loadVideoList's task. Each task fetches the same URL separately.
        new HomeFragment.HomeEmbedTask().execute("https://rtvonline.com/json-feed/video-info/entertainment/taroka-alap.json");

        loadVideoList();


        return rootView;
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" and reprints it with Bengali month names. Both formats use the
     * device time zone, so no time shift happens. Output uses 24-hour "HH", so an hour of 14
     * prints as 14. Input that does not match throws ParseException.
     */
    private String formatDate(String dateString) throws ParseException {
        // Reading the input with Locale.US makes the digits and separators parse the same whatever
        // the device language.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);


        // parse is lenient by default, so 2020-13-05 rolls over to January 2021. Any text after
        // the seconds is ignored.
        Date inputDate = sdf.parse(dateString);
        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy HH:mm", new Locale("bn", "BD"));
        format.setTimeZone(TimeZone.getDefault());
        String output = format.format(inputDate);
        return output;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the WebView together with the fragment. This needs webView to have been set in
        // onCreateView.
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the WebView work that onPause stopped.
        webView.onResume();
    }

}
