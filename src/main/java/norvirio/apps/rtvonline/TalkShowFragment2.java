/*
 * Shows a talk-show video page: a WebView player on top and a two-column grid of related videos
 * beneath it. onCreateView starts two AsyncTasks on the same JSON feed, whose "online" array
 * supplies both parts. FirstVideoLoadTask keeps only embed codes, cuts a YouTube id from the sixth
 * entry and loads an iframe page into the WebView. VideoListLoadTask parses whole entries into
 * videoList, drops the sixth, puts up to four of the following entries in the grid and builds
 * htmlContent from the first entry. The progress bar shown when the first task starts is hidden
 * once the player loads, or when either task finds too few entries.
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

public class TalkShowFragment2 extends Fragment {

    //the recyclerview
    private RecyclerView recyclerView;
    //the adapter for the recyclerview
    private RecyclerView.Adapter adapter;
    //the list to show the videos
    ArrayList<VideoItem2> videoList = new ArrayList<>();
    /**
     * category gets the first entry's cover photo, embedCode its embed markup, videoTitle its
     * title and categoryId its parent category id. htmlContent is assembled from these together
     * with the formatted times.
     */
    public String category,embedCode,videoTitle,htmlContent,categoryId;
    public View rootView;
    private WebView webView;
    private String publishTime,updateTime;
    private TextView emptyMessage;


    /**
     * Shown by FirstVideoLoadTask before its fetch, and hidden by either task.
     */
    ProgressBar progressBar;


    /**
     * Reads "yyyy-MM-dd HH:mm:ss" and writes "dd MMM yyyy HH:mm" with Bengali (Bangladesh) month
     * names. HH is 24-hour, so 14:30 prints as 14:30. Input in any other
     * layout throws ParseException.
     */
    private String formatDate(String publish_time) throws ParseException {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",  Locale.US);
        Date dt = simpleDateFormat.parse(publish_time);


        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("dd MMM yyyy HH:mm", new Locale("bn", "BD"));
        // The parser above also uses the device's default zone, so this keeps the wall-clock time;
        // only the layout and month names change.
        simpleDateFormat2.setTimeZone(TimeZone.getDefault());
        String timeRatio = simpleDateFormat2.format(dt);
        return timeRatio;
    }






    /**
     * Must run after rootView is set, since it looks the RecyclerView up through it.
     */
    private void setupVideoList() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        //setting the recyclerview to grid
        recyclerView.setHasFixedSize(true);
        // Two columns per row.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);

        // AsyncTask.execute runs tasks one at a time on a shared background thread, so this second
        // fetch waits for FirstVideoLoadTask to finish.
        new VideoListLoadTask().execute("https://video-feed.example/json-feed/video-info/talk-show/golltable.json");
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_home_talkshow_sec_four_fragment_part2, container, false);
        // Kept in the field because setupVideoList finds its RecyclerView through it.
        this.rootView = rootView;

        getContext();

        // Both views must be found before the first task starts, because onPreExecute runs inside
        // execute and touches progressBar at once.
        webView = (WebView) rootView.findViewById(R.id.myWebViewForOneFragmnt);
        progressBar = (ProgressBar) rootView.findViewById(R.id.loadingSpinnerId);


        // This task and VideoListLoadTask fetch the same feed. This task fills only embed codes,
        // into its own list; VideoListLoadTask alone fills the videoList field.
        new FirstVideoLoadTask().execute("https://video-feed.example/json-feed/video-info/talk-show/golltable.json");

        setupVideoList();


        return rootView;

    }

    /**
     * Pauses the WebView's processing while the fragment is paused; onResume below restarts it.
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




    /**
     * An inner class, so it writes the fragment's fields directly. It parses in doInBackground,
     * off the main thread, and touches views only in onPostExecute.
     */
    public class VideoListLoadTask extends AsyncTask<String, Void, Void> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            JsonFetcher jsonFetcher = new JsonFetcher();

            // A null result skips parsing and goes to the log line below, leaving videoList as it
            // was.
            String content = jsonFetcher.fetchContent(params[0]);
            if (content != null) {
                try {
                    JSONObject jObject = new JSONObject(content);
                    JSONArray jArray = (JSONArray) jObject.get("online");
                    // The list is replaced rather than cleared; onPostExecute reads the new one
                    // after the task completes.
                    videoList = new ArrayList<VideoItem2>();
                    try {
                        // getString throws on a missing key, which ends the loop but keeps the
                        // earlier entries: if the fourth entry lacks "operator", videoList holds
                        // three items.
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject objectInArray = jArray.getJSONObject(i);
                            VideoItem2 vi = new VideoItem2();
                            String catId = objectInArray.getString("cat_id");
                            String parentCatId = objectInArray.getString("parent_cat_id");
                            String title = objectInArray.getString("video_title");
                            String embedCode = objectInArray.getString("embed_code");
                            String coverPhoto = objectInArray.getString("cover_photo");
                            String operator = objectInArray.getString("operator");
                            String entryTime = objectInArray.getString("entry_time");
                            String updateTime = objectInArray.getString("update_time");
                            vi.setCatId(catId);
                            vi.setParentCatId(parentCatId);
                            vi.setTitle(title);
                            vi.setEmbedCode(embedCode);
                            vi.setCoverPhoto(coverPhoto);
                            vi.setOperator(operator);
                            vi.setEntryTime(entryTime);
                            vi.setUpdateTime(updateTime);
                            videoList.add(vi);

                            publishProgress();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A parsed feed returns here and skips the error log; bad JSON or a missing
                    // "online" key falls through to it.
                    return null;

                } catch (JSONException e) {
                }
            }
            Log.e("tag", "Couldn't get json from server.");
            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // A detached fragment has no context, so nothing below runs.
            if (getContext() == null) return;

            ArrayList<VideoItem2> videoItem2List = new ArrayList<>();



            // More than five entries are needed for the grid and header. Otherwise the spinner is
            // hidden; the layout has no empty message.
            if(videoList.size()>5){

                // Drops the sixth entry, the same position FirstVideoLoadTask plays, then takes
                // the four after it. With ten entries, removal leaves nine, and i from 5 to 8
                // picks the original seventh to tenth. With seven entries, six remain, only i=5
                // succeeds, and i=6 to 8 fall into the catch.
                videoList.remove(5);


                for(int i=5;i<9;i++){
                    try{
                        videoItem2List.add(videoList.get(i));
                    }
                    catch (Exception ex){
                        Log.d("","Not found");
                    }

                }


                // The header fields come from the first entry, which the removal above does not
                // move.
                category = videoList.get(0).getCoverPhoto();
                embedCode = videoList.get(0).getEmbedCode();
                videoTitle = videoList.get(0).getTitle();
                categoryId = videoList.get(0).getParentCatId();


                //creating recyclerview adapter
                adapter = new RelatedVideoAdapter(videoItem2List, getContext());
                //setting adapter to recyclerview
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();

                // On a parse failure the time is left out of the HTML.
                try {
                    publishTime = formatDate(videoList.get(0).getEntryTime());
                } catch (ParseException e) {
                    publishTime = "";
                    e.printStackTrace();
                }
                try {
                    updateTime = formatDate(videoList.get(0).getUpdateTime());
                } catch (ParseException e) {
                    updateTime = "";
                    e.printStackTrace();
                }



                // Strings from the first entry are concatenated as they are.
                htmlContent = "<div class='container'><div class='row'>" +



                        "        <h2 style='font-family:solaimanlipi'>"
                        + videoTitle + "</h2>" +
                        "<strong>প্রকাশ :</strong>"
                        + publishTime + " | <strong>আপডেট :</strong>"
                        + updateTime + "<br/><br/>" +
                        "       <div style='width:100%' "
                        + embedCode +
                        "  </div>" +
                        "<div style='overflow-x:hidden;'><br/><br/>" +
                        "               </div>" +
                        "<style></div></div></div>";

            }

            else {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fetches the same feed separately and keeps only embed codes, in a list of its own that
     * shadows the fragment's videoList.
     */
    public class FirstVideoLoadTask extends AsyncTask<String, Void, Void> {

        ArrayList<VideoItem2> videoList = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the calling thread inside execute, before the fetch starts.
            progressBar.setIndeterminate(true);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(String... params) {
            JsonFetcher jsonFetcher = new JsonFetcher();

            String content = jsonFetcher.fetchContent(params[0]);
            if (content != null) {
                try {
                    JSONObject jObject = new JSONObject(content);
                    JSONArray jArray = (JSONArray) jObject.get("online");
                    // An entry without "embed_code" ends the loop, keeping the codes read before
                    // it.
                    videoList = new ArrayList<VideoItem2>();
                    try {
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject objectInArray = jArray.getJSONObject(i);
                            VideoItem2 vi = new VideoItem2();
                            String embedCode = objectInArray.getString("embed_code");
                            vi.setEmbedCode(embedCode);
                            videoList.add(vi);

                            publishProgress();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return null;

                } catch (JSONException e) {
                }
            }
            Log.e("tag", "Couldn't get json from server.");
            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            String embedCode;
            String youTubeID= "";
            // Reads the sixth entry; with fewer items the player stays empty.
            if (videoList.size() < 6) {
                progressBar.setVisibility(View.GONE);
                return;
            }
            // Index 5 is the sixth entry; the size check above guarantees it exists.
            embedCode = videoList.get(5).getEmbedCode();

            // cut the embed URL out of the sixth entry's iframe markup
            try{
                // Cuts the video id out of the iframe markup. It starts 6 characters after the
                // first "embed", skipping "embed/", and ends at the next quote. For
                // `...embed/ABC123" allowfullscreen>` this gives "ABC123". If either marker is
                // missing, substring throws, and youTubeID stays "".
                youTubeID = "https://www.youtube.com/embed/" + embedCode.substring(embedCode.indexOf("embed") + 6, embedCode.indexOf('"', embedCode.indexOf("embed") + 6));
            }
            catch (Exception ex){
                Log.d("",ex.getMessage());
            }


            // The URL goes into the iframe src through htmlEncode, which escapes quotes and angle
            // brackets so it stays inside the attribute. When extraction failed, src is empty. The
            // font is read from the app's assets.
            String playerHtml = "<html><head><link rel=\"stylesheet\" href=\"https://cdnjs.cloudflare.com/ajax/libs/font-awesome/4.7.0/css/font-awesome.min.css\">" +
                    "<style>" +
                    "@font-face {font-family: 'solaimanlipi';" +
                    "src: url('file:///android_asset/fonts/solaimanlipi.ttf');" +
                    "}" +
                    "body {font-family: 'solaimanlipi';}" +
                    "        img{ max-width:100%; height:auto !important}" +
                    "        iframe{ max-width:100%; display:inline-block; overflow:hidden; }" +
                    "*{ margin:0px; padding:0px} " +
                    "       </style></head>" +
                    "<body style='height:250; width:100%; overflow:hidden;font-family:solaimanlipi' scrolling='0' >" +
                    "        <h2 style='font-family:solaimanlipi'>" +
                    "<iframe width=100%; height=100%; scrolling='0' frameborder='0' src=\""
                    + TextUtils.htmlEncode(youTubeID) +
                    "\" ></iframe>" +
                    "<strong></strong> <br/>" +
                    "</h2>" +
                    "               <style>." +
                    "icon{" +
                    "width:35px;" +
                    " height:30px;" +
                    " border-radius:50%; " +
                    "background:#6A5ACD;" +
                    "}" +
                    ".icon1{" +
                    "width:35px;" +
                    " height:30px;" +
                    " border-radius:50%;" +
                    " background:#262626;" +
                    "}" +
                    ".icon2{" +
                    "width:35px;" +
                    " height:30px;" +
                    " border-radius:50%;" +
                    " background:#262626;" +
                    "}" +
                    ".icon3{" +
                    "width:35px;" +
                    " height:30px;" +
                    " border-radius:50%; " +
                    "background:#F23000;" +
                    "}" +
                    ".social_icon{" +
                    "display:block" +
                    "}" +
                    ".fotter{" +
                    "padding-bottom:15px;" +
                    "text-align:center;" +
                    "}" +
                    "</style>" +
                    "<div class='container'><div class='row'>" +
                    "<div class='col-md-12'style='background:#000;'><div class='eskaton'style='text-align:center; color:#000;'></div></div>" +
                    "</div></div>" +
                    "</body>" +
                    "</html>";

            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            // Loaded as UTF-8 text with a null base URL.
            webView.loadDataWithBaseURL(null, playerHtml, "text/html;charset=utf-8", "utf-8", null);

            // loadDataWithBaseURL returns before the page finishes loading, so the bar can be
            // hidden while the player is still loading.
            progressBar.setVisibility(View.GONE);




        }
    }


}
