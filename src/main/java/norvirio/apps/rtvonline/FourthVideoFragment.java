/*
 * Shows one talk-show video in a WebView and up to four related videos in a two-column grid, both
 * taken from the same JSON feed. onCreateView starts LoadEmbedTask, then setupRecyclerView starts
 * LoadVideosTask. Each task fetches and parses the feed on a background thread and updates views
 * in its onPostExecute. LoadEmbedTask plays the first entry's YouTube embed. LoadVideosTask drops
 * that entry, hands the next ones to RelatedVideoAdapter, and copies the new first entry's fields
 * and formatted times into public fields and an HTML string. The WebView follows the fragment's
 * pause and resume.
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

public class FourthVideoFragment extends Fragment {

    /**
     * coverPhoto, videoTitle, catId and embedCode are public and stay null until
     * LoadVideosTask.onPostExecute fills them from the feed's second entry.
     */
    public String coverPhoto;
    private WebView webView;
    ProgressBar progressBar;
    public View rootView;
    /**
     * Bengali-formatted times of that same entry, or empty strings when parsing fails.
     */
    private String publishTime;
    private String updateTime;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    /**
     * LoadVideosTask refills this on its background thread and reads it on the UI thread in its
     * onPostExecute; LoadEmbedTask shadows it with its own list.
     */
    ArrayList<VideoItem2> videos = new ArrayList<>();
    public String videoTitle;
    public String catId;
    /**
     * Set at the end of LoadVideosTask.onPostExecute; this class only stores it and never loads it
     * into the WebView. The title inside is HTML-encoded, while the embed markup and the times are
     * inserted as they are.
     */
    public String htmlContent;
    public String embedCode;

    public FourthVideoFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_home_talkshow_sec_four_fragment_part1, container, false);
        Context context = getActivity();

        webView = rootView.findViewById(R.id.myWebViewForOneFragmnt);
        progressBar = rootView.findViewById(R.id.loadingSpinnerId);

        String link = "https://rtvonline.com/json-feed/video-info/rtv-talk-show/golltable.json";
        // execute() calls onPreExecute synchronously on this thread, and that method uses
        // progressBar, so both views must be found before this line.
        new LoadEmbedTask().execute(link);

        setupRecyclerView();

        return rootView;
    }

    private void setupRecyclerView() {

        recyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        // A fixed size lets adapter changes skip relayout of the grid itself; with nested
        // scrolling off, the grid scrolls with its parent instead of on its own.
        recyclerView.setHasFixedSize(true);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);

        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);

        String link = "https://rtvonline.com/json-feed/video-info/rtv-talk-show/golltable.json";
        // execute() uses AsyncTask's serial executor, so this second fetch of the same feed starts
        // only after LoadEmbedTask's doInBackground finishes; the grid stays empty until then.
        new LoadVideosTask().execute(link);

    }

    /**
     * Fetches the feed and keeps only each entry's embed markup, then in onPostExecute loads the
     * first entry as a YouTube iframe page into the WebView.
     */
    public class LoadEmbedTask extends AsyncTask<String, Void, Void>{

        // This task's own list, kept apart from the one the grid task refills in the background.
        private ArrayList<VideoItem2> videos = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the background fetch; onPostExecute hides the spinner
            // on both of its paths.
            progressBar.setIndeterminate(true);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(String... params) {
            JsonFetcher fetcher = new JsonFetcher();
            String url = params[0];
            String jsonStr = fetcher.fetchContent(url);
            if(jsonStr != null) {

                try {
                    JSONObject obj = new JSONObject(jsonStr);
                    JSONArray jsonArray = null;

                    // get throws JSONException when the online key is missing, which lands in the
                    // outer catch and the log line below.
                    jsonArray = (JSONArray)obj.get("online");

                    videos = new ArrayList<>();
                    try {
                        VideoItem2 item = null;
                        for (int i=0;i<jsonArray.length();i++){
                            item = new VideoItem2();
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            item.setEmbedCode(jsonObject.getString("embed_code"));

                            videos.add(item);
                            // No onProgressUpdate is overridden, so these calls have no visible
                            // effect.
                            publishProgress();
                        }

                    } catch (JSONException e) {
                        // A bad entry stops the loop but keeps the entries already added, and
                        // returns without the server error log.
                        e.printStackTrace();
                        return null;
                    }
                    return null;

                } catch (JSONException e) {
                    // falls through to the error log below
                }
            }
            // Reached when the fetch gave null or the top-level JSON could not be parsed; the list
            // then stays empty.
            Log.e("tag","Couldn't get json from server.");

            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);

            String embedCodeTem ="";
            // With nothing parsed, the spinner is hidden and the WebView keeps whatever it showed
            // before.
            if (videos.isEmpty()) {
                progressBar.setVisibility(View.GONE);
                return;
            }
            String embedCode = videos.get(0).getEmbedCode();
            try {

                // For markup containing embed/abc123 followed by a quote, aIndex is where embed
                // starts, aIndex + 6 is just past embed/, bIndex is that quote, and the substring
                // is abc123. If no quote follows, bIndex is -1, substring throws, and embedCodeTem
                // stays empty, so the iframe gets an empty src.
                int aIndex = embedCode.indexOf("embed");
                int bIndex = embedCode.indexOf('"', aIndex + 6);

                embedCodeTem = "https://www.youtube.com/embed/" + embedCode.substring(aIndex + 6,
                        bIndex);

            } catch (Exception e) {
                Log.d("",e.getMessage());
            }

            // The font-face refers to a file under android_asset, which resolves through the base
            // URL given to loadDataWithBaseURL. The iframe src is HTML-encoded so that a quote in
            // it cannot end the attribute.
            String customStyle =  "<html><head><link rel=\"stylesheet\" href=\"https://cdnjs.cloudflare.com/ajax/libs/font-awesome/4.7.0/css/font-awesome.min.css\">" +
                    "<style>@font-face {" +
                    "font-family: 'solaimanlipi';" +
                    "src: url('file:///android_asset/fonts/solaimanlipi.ttf');" +
                    "}" +
                    "body {" +
                    "font-family: 'solaimanlipi';" +
                    "}" +
                    "        img{ max-width:100%; height:auto !important}" +
                    "        iframe{ max-width:100%; display:inline-block; overflow:hidden; }" +
                    "*{ " +
                    "margin:0px; padding:0px" +
                    "}" +
                    "        </style></head>" +
                    "<body style='height:250; width:100%; overflow:hidden;font-family:solaimanlipi' scrolling='0' >"+
                    "        <h2 style='font-family:solaimanlipi'>" +
                    "<iframe width=100%; height=100%; scrolling='0' frameborder='0' src=\"" +  TextUtils.htmlEncode(embedCodeTem) + "\" ></iframe>" +
                    "<strong></strong> <br/></h2> " +
                    "              <style>" +
                    ".icon{width:35px; height:30px; border-radius:50%; background:#6A5ACD;}" +
                    ".icon1{width:35px; height:30px; border-radius:50%; background:#262626;}" +
                    ".icon2{width:35px; height:30px; border-radius:50%; background:#262626;}" +
                    ".icon3{width:35px; height:30px; border-radius:50%; background:#F23000;}" +
                    ".social_icon{display:block}" +
                    ".fotter{padding-bottom:15px;text-align:center;}" +
                    "</style>" +
                    "<div class='container'>" +
                    "<div class='row'>" +
                    "<div class='col-md-12'style='background:#000;'>" +
                    "<div class='eskaton'style='text-align:center; color:#000;'></div>" +
                    "</div>" +
                    "</div>" +
                    "</div>" +

                    "</body>" +
                    "</html>";

            // Script and DOM storage are enabled for the pages this WebView loads, including the
            // player frame inside the iframe.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            // Using the asset folder as base URL is what lets the page's file references to the
            // font load.
            webView.loadDataWithBaseURL("file:///android_asset/", customStyle, "text/html", "utf-8", null);
            progressBar.setVisibility(View.GONE);

        }
    }

    /**
     * Fetches the same feed with every field, then fills the related-video grid and the fragment's
     * public fields from it.
     */
    public class LoadVideosTask extends AsyncTask<String, Void, Void>{
        @Override
        protected Void doInBackground(String... params) {
            JsonFetcher fetcher = new JsonFetcher();
            String url = params[0];
            String jsonStr = fetcher.fetchContent(url);
            if(jsonStr != null) {

                try {
                    JSONObject obj = new JSONObject(jsonStr);
                    JSONArray jsonArray = null;

                    jsonArray = (JSONArray)obj.get("online");

                    // This replaces the fragment's shared list, on the background thread.
                    videos = new ArrayList<>();
                    try {
                        VideoItem2 item = null;
                        for (int i=0;i<jsonArray.length();i++){
                            item = new VideoItem2();
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            String catIdTem = jsonObject.getString("cat_id");
                            String parentCatIdTem = jsonObject.getString("parent_cat_id");
                            String videoTitleTem = jsonObject.getString("video_title");
                            String embedCodeTem  = jsonObject.getString("embed_code");
                            String coverPhotoTem = jsonObject.getString("cover_photo");
                            String operatorTem = jsonObject.getString("operator");
                            String entryTimeTem  = jsonObject.getString("entry_time");
                            // getString throws JSONException when any of these eight keys is
                            // missing, which ends parsing at that entry and keeps the earlier
                            // ones.
                            String updateTimeTem = jsonObject.getString("update_time");

                            item.setCatId(catIdTem);
                            item.setParentCatId(parentCatIdTem);
                            item.setTitle(videoTitleTem);
                            item.setEmbedCode(embedCodeTem);
                            item.setCoverPhoto(coverPhotoTem);
                            item.setOperator(operatorTem);
                            item.setEntryTime(entryTimeTem);
                            item.setUpdateTime(updateTimeTem);

                            videos.add(item);
                            publishProgress();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        return null;
                    }
                    return null;

                } catch (JSONException e) {
                    // falls through to the error log below
                }
            }
            Log.e("tag","Couldn't get json from server.");

            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            // Stops when the fragment is no longer attached, since the task may finish after the
            // fragment has left its activity.
            if (getContext() == null) return;
            ArrayList<VideoItem2> vVideos = new ArrayList<>();
            int limit = 4;
            // The first item is the one LoadEmbedTask plays, so the grid starts at the second.
            if (videos.size() < 2) {
                return;
            }
            // Removing the first entry shifts everything down, so index 0 below is the feed's
            // second entry.
            videos.remove(0);
            // at most 4 items go to the list
            for (int q = 0; q < limit; q++) {

                try {

                    // Indexes past the end throw and are logged. With three feed entries, two
                    // remain after the removal: q = 0 and 1 are added, and q = 2 and 3 log Not
                    // found.
                    vVideos.add (videos.get(q));

                } catch (Exception e) {
                    Log.d("","Not found");
                }
            }

            // These fields come from the entry the grid shows first, not from the one playing in
            // the WebView.
            catId = videos.get(0).getParentCatId();
            embedCode= videos.get(0).getEmbedCode();
            videoTitle = videos.get(0).getTitle();
            coverPhoto = videos.get(0).getCoverPhoto();

            // A new adapter is built on each run, and vVideos may hold fewer than four items.
            adapter = new RelatedVideoAdapter(vVideos, getActivity());

            recyclerView.setAdapter(adapter);

            adapter.notifyDataSetChanged();

            try {

                // On a ParseException the time is left out of htmlContent.
                publishTime = formatDisplayDate(videos.get(0).getEntryTime());

            } catch (ParseException e) {
                publishTime = "";
                e.printStackTrace();
            }

            try {

                updateTime = formatDisplayDate(videos.get(0).getUpdateTime());

            } catch (ParseException e) {
                updateTime = "";
                e.printStackTrace();
            }

            //yt player
            htmlContent ="<div class='container'>" +
                    "<div class='row'>" +
                    "        <h2 style='font-family:solaimanlipi'>"+TextUtils.htmlEncode(videoTitle)+"</h2>"+
                    "<strong>প্রকাশ :</strong>"+publishTime+" | <strong>আপডেট :</strong>"+updateTime+"<br/><br/>"+
                    "       <div style='width:100%' "+embedCode+"  </div><div style='overflow-x:hidden;'><br/><br/>" +
                    "               </div><style></div></div></div>";
        }
    }

    /**
     * Rewrites a "yyyy-MM-dd HH:mm:ss" timestamp as day, Bengali month name, year and 24-hour time
     * (13:05 stays 13:05). Both formats use the default time
     * zone, so no shift is applied. Throws ParseException when the text does not start with the
     * input pattern.
     */
    private String formatDisplayDate(String date) throws ParseException {

        String inputPattern = "yyyy-MM-dd HH:mm:ss";

        // Locale.US keeps the parse of ASCII digits and separators independent of the device
        // language.
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern, Locale.US);

        // parse reads from the start and ignores trailing text. The parser is lenient, so an
        // out-of-range field such as month 13 rolls over into the next year instead of failing.
        Date dateObj = inputFormat.parse(date);

        String displayPattern = "dd MMM yyyy HH:mm";
        // MMM takes the month name from the Bengali locale.
        SimpleDateFormat displayFormat = new SimpleDateFormat(displayPattern, new Locale("bn", "BD"));
        TimeZone tz = TimeZone.getDefault();
        displayFormat.setTimeZone(tz);

        return displayFormat.format(dateObj);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passes the pause to the WebView so it stops extra processing such as script while the
        // fragment is not active.
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts what onPause stopped in the WebView.
        webView.onResume();
    }
}
