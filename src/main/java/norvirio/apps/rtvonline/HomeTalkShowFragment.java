/*
 * Shows one talk-show feed in two parts: a WebView page built around a YouTube embed, and a
 * two-column grid of related videos. onCreateView finds the views and starts two AsyncTasks on the
 * same feed URL. EmbedTask starts first, and VideoListTask starts through initRecyclerView.
 * AsyncTask.execute runs tasks one at a time by default, so the two fetches happen in that order.
 * Both tasks read the feed's "online" array through JsonFetcher and both write the shared
 * videoItems field: EmbedTask fills it from its background thread, and VideoListTask's
 * onPostExecute later swaps in its own list and removes index 5.
 */
package norvirio.apps.rtvonline;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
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

public class HomeTalkShowFragment extends Fragment {
    /**
     * Set in onCreateView. initRecyclerView looks the grid up through it, so the layout must be
     * inflated before that call.
     */
    public View rootView;

    private  WebView webView;
    /**
     * Made visible in EmbedTask.onPreExecute and hidden at the end of EmbedTask.onPostExecute.
     */
    ProgressBar progressBar;
    ArrayList<VideoItem2> videoItems = new ArrayList<>();
    /**
     * Header fields are taken from item 0 of the list task's feed in VideoListTask.onPostExecute,
     * and htmlContent combines them with the two formatted times.
     */
    public String categoryId;
    public String embedCode;
    public String videoTitle;
    public String coverPhoto;
    public String htmlContent;

    /**
     * Formatted entry and update times of item 0. Each is set to an empty string when the feed's
     * text does not parse.
     */
    private String publishedTime;

    private String updatedTime;


    /**
     * Converts "yyyy-MM-dd HH:mm:ss" to "dd MMM yyyy HH:mm", with month names from the bn-BD
     * locale. Both formats use the device time zone, so the clock time is not shifted. Because HH
     * is 24-hour, "2019-03-05 14:07:00" becomes "05 <month> 2019 14:07".
     * Input in any other shape throws ParseException.
     */
    private String formatDate(String publishedDate) throws ParseException {
        // Locale.US makes the parser read plain ASCII digits whatever the device locale is.
        SimpleDateFormat dtFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date dtParsed = dtFormat.parse(publishedDate);

        SimpleDateFormat dtFormat2 = new SimpleDateFormat("dd MMM yyyy HH:mm", new Locale("bn", "BD"));
        dtFormat2.setTimeZone(TimeZone.getDefault());

        return dtFormat2.format(dtParsed);
    }

    /**
     * These belong to this fragment instance, so each instance keeps its own grid and adapter.
     */
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;

    /**
     * Sets up a two-column grid and starts VideoListTask. The grid has no adapter until that
     * task's onPostExecute attaches one. Must run after rootView is inflated.
     */
    private void initRecyclerView(){
        recyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(),2));
        recyclerView.setNestedScrollingEnabled(false);
       new VideoListTask().execute("https://rtvonline.com/json-feed/video-info/rtv-talk-show/our-democracy.json");

    }


    // AsyncTask loading the related video list
    public class VideoListTask extends AsyncTask<String, Void, Void> {
        /**
         * Filled on the background thread, and handed to videoItems only in onPostExecute, which
         * runs on the main thread.
         */
        private ArrayList<VideoItem2> loadedItems = new ArrayList<>();


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Returns without touching any view once the fragment has no Context, since the
            // adapter below needs one.
            if (getContext() == null) return;
            // From here videoItems and loadedItems name the same list, so the removal below
            // changes both.
            videoItems = loadedItems;

            //initializing the related list
            ArrayList<VideoItem2> videoItems2 = new ArrayList<>();

          // The sixth item (index 5) is dropped first, so the loop below takes the items
          // originally at indices 6 to 9. For example, with 10 items the grid gets original items
          // 6, 7, 8 and 9. With fewer than six items, nothing is dropped.
          if (videoItems.isEmpty()) return;
          if (videoItems.size() > 5) videoItems.remove(5);

            // Each index past the end throws IndexOutOfBoundsException, which is caught and
            // logged, so the grid takes whatever items exist. With 8 items, the removal leaves 7
            // (indices 0 to 6): i = 5 and 6 succeed, 7 and 8 are skipped, and the grid shows
            // original items 6 and 7.
            for(int i=5; i<9; i++){
                try {
                    videoItems2.add(videoItems.get(i));
                } catch (Exception e) {
                    Log.d("", "Not found");
                }
            }
        // The removal at index 5 leaves index 0 in place, and the empty check above guarantees
        // that index 0 exists.
        categoryId = videoItems.get(0).getParentCatId();
            embedCode = videoItems.get(0).getEmbedCode();
            videoTitle = videoItems.get(0).getTitle();
            coverPhoto  = videoItems.get(0).getCoverPhoto();
           // The adapter gets only the grid items, at most four. Calling notifyDataSetChanged
           // after setAdapter asks for a redraw with them.
           adapter = new RelatedVideoAdapter(videoItems2,getContext());
           recyclerView.setAdapter(adapter);
           adapter.notifyDataSetChanged();

            // If parsing fails, the time is left out of htmlContent.
            try {
                publishedTime = formatDate(videoItems.get(0).getEntryTime());
            } catch (ParseException e) {
                publishedTime = "";
                e.printStackTrace();
            }

            try {
                updatedTime = formatDate(videoItems.get(0).getUpdateTime());
            } catch (ParseException e) {
                updatedTime = "";
                e.printStackTrace();
            }

            // The title and the feed's embed code go into the markup unchanged, and the two
            // Bengali labels come before the published and updated times.
            htmlContent =  "<div class='container'>"
                    + "<div class='row'>"
                    + "        <h2 style='font-family:solaimanlipi'>"+videoTitle+"</h2>"
                    + "<strong>প্রকাশ :</strong>"+publishedTime+"" +
                    " | " +
                    "<strong>আপডেট :</strong>"+updatedTime+"" +
                    "<br/>"
                    + "<br/>"
                    + "       <div style='width:100%'>"+embedCode+"  </div>"
                    + "<div style='overflow-x:hidden;'>"
                    + "<br/>"
                    + "<br/>"
                    + "              " +
                    " </div>"
                    + "<style></style>"
                    + "</div></div></div>";



        }

        @Override
        protected Void doInBackground(String... params) {
            // fetchContent returns null on any network failure. Only the error below is logged,
            // and loadedItems stays empty.
            String jsonStr = new JsonFetcher().fetchContent(params[0]);

            if (jsonStr != null) {
                try {
                    // A missing "online" key throws a JSONException, which the outer handler
                    // catches before the error is logged. loadedItems then keeps its initial empty
                    // list, and onPostExecute returns at its empty check.
                    JSONObject jObj = new JSONObject(jsonStr);
                    JSONArray movies = (JSONArray) jObj.get("online");

                    // initializing the videoItems
                    loadedItems = new ArrayList<>();

                    // looping through all movies
                    try {
                        // The list has already been replaced with an empty one. A missing key
                        // in any item therefore stops the loop and keeps only the items before it.
                        for(int i=0;i<movies.length();i++){
                            JSONObject jMovieItem = movies.getJSONObject(i);

                            VideoItem2 videoItem = new VideoItem2();

                            String category = jMovieItem.getString("cat_id");
                            String parentCatId = jMovieItem.getString("parent_cat_id");
                            String video_title = jMovieItem.getString("video_title");
                            String embed_code = jMovieItem.getString("embed_code");
                            String cover_photo =jMovieItem.getString("cover_photo");
                            String operator = jMovieItem.getString("operator");
                            String entryTime = jMovieItem.getString("entry_time");
                            String updateTime = jMovieItem.getString("update_time");



                            videoItem.setCatId(category);
                            videoItem.setParentCatId(parentCatId);
                            videoItem.setTitle(video_title);
                            videoItem.setEmbedCode(embed_code);
                            videoItem.setCoverPhoto(cover_photo);
                            videoItem.setOperator(operator);
                            videoItem.setEntryTime(entryTime);
                            videoItem.setUpdateTime(updateTime);



                            // adding the video item to the list
                            loadedItems.add(videoItem);
                            publishProgress();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Both return paths yield null, so onPostExecute runs either way with whatever
                    // loadedItems holds.
                    return null;

                } catch (JSONException e) {
                    // falls through to the error log
                }
            }
            Log.e("tag", "Couldn't get json from server.");
            return null;
        }
    }
    /**
     * Fetches the feed again, keeping only each item's embed code. It then shows item 5's video in
     * the WebView as a YouTube iframe page, with the spinner visible while it runs.
     */
    public class EmbedTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // execute calls onPreExecute at once on the calling thread, so progressBar must
            // already be found when onCreateView starts this task.
            progressBar.setIndeterminate(true);
            progressBar.setVisibility(View.VISIBLE);

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);



        // This runs outside the try; a feed with fewer than six items gives an empty url.
        String url = videoItems.size() > 5 ? videoItems.get(5).getEmbedCode() : "";
        String yearHtmlElement = "";
        try {
            int startIndex = url.indexOf("embed") + 6;
            int endIndex = url.indexOf('"', startIndex);
            yearHtmlElement = "https://www.youtube.com/embed/" + url.substring(startIndex, endIndex);
        } catch (Exception e) {

            Log.d("", e.getMessage());

        }


        // Local page, separate from the htmlContent field. It loads a Font Awesome stylesheet,
        // declares the solaimanlipi font from the app's assets, and puts a full-width iframe
        // pointing at yearHtmlElement inside a heading. The rest is fixed styling and empty
        // containers.
        String htmlContent = "<html><head><link rel=\"stylesheet\" href=\"https://cdnjs.cloudflare.com/ajax/libs/font-awesome/4.7.0/css/font-awesome.min.css\"><style>@font-face {"
                + "font-family: 'solaimanlipi';"
                + "src: url('file:///android_asset/fonts/solaimanlipi.ttf');"
                + "}"
                + "body {"
                + "font-family: 'solaimanlipi';"
                + "}"


                + "        img{ max-width:100%; height:auto !important}"
                + "        iframe{ max-width:100%; display:inline-block; overflow:hidden; }"
                + "*{ margin:0px; padding:0px}"
                + "        </style></head><body style='height:250; width:100%; overflow:hidden;font-family:solaimanlipi' scrolling='0' >"

                + "        <h2 style='font-family:solaimanlipi'><iframe width=100%; height=100%; scrolling='0' frameborder='0' src="+yearHtmlElement+" ></iframe><strong></strong> <br/></h2>"
                + "               "
                                + "<style>"
                + ".icon{width:35px; height:30px; border-radius:50%; background:#6A5ACD;}"
                + ".icon1{width:35px; height:30px; border-radius:50%; background:#262626;}"
                + ".icon2{width:35px; height:30px; border-radius:50%; background:#262626;}"
                + ".icon3{width:35px; height:30px; border-radius:50%; background:#F23000;}"
                + ".social_icon{display:block}"
                + ".fotter{padding-bottom:15px;text-align:center;}"
                + "</style>"
                + "<div class='container'>"
                + "<div class='row'>"
                + "<div class='col-md-12'"

                + "style='background:#000;'>"
               + "<div class='eskaton'"

                + "style='text-align:center; color:#000;'>"

               + "</div>"
                + "</div>"
                        + "</div>"
               + "</div>"
                + "</body></html>";

            // Settings are changed before loadDataWithBaseURL so that they apply to this page.
            WebSettings mWebSettings = webView.getSettings();
            mWebSettings.setJavaScriptEnabled(true);
            mWebSettings.setDomStorageEnabled(true);
            // With a null base URL, relative URLs would have no base, and this page uses only
            // absolute ones.
            webView.loadDataWithBaseURL(null, htmlContent, "text/html;charset=utf-8", "utf-8", null);

        // hide the progress bar
        progressBar.setVisibility(View.GONE);

        }

        @Override
        protected Void doInBackground(String... params) {
            // Runs the same GET as VideoListTask, but the items it builds hold only embed_code.
            String jsonStr = new JsonFetcher().fetchContent(params[0]);

            if (jsonStr != null) {
                try {
                    JSONObject jObj = new JSONObject(jsonStr);
                    JSONArray movies = (JSONArray) jObj.get("online");

                    // initializing the videoItems
                    videoItems = new ArrayList<>();

                    // looping through all movies
                    try {
                        // videoItems has already been replaced on this background thread. A
                        // missing embed_code throws and ends the loop, keeping the items read so
                        // far.
                        for(int i=0;i<movies.length();i++){
                            JSONObject jMovieItem = movies.getJSONObject(i);

                            VideoItem2 videoItem = new VideoItem2();



                            String embed_code = jMovieItem.getString("embed_code");




                            videoItem.setEmbedCode(embed_code);


                            // adding the video item to the list
                            videoItems.add(videoItem);
                            publishProgress();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return null;

                } catch (JSONException e) {
                    // falls through to the error log
                }
            }
            Log.e("tag", "Couldn't get json from server.");
            return null;
        }
    }
    /**
     * Order matters here. webView and progressBar are looked up before EmbedTask.execute, whose
     * onPreExecute uses progressBar at once, and rootView is set before initRecyclerView reads it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home_talkshow_sec_two_fragment_part2, container, false);
        getContext();

        webView = (WebView) rootView.findViewById(R.id.myWebViewForOneFragmnt);
        progressBar = (ProgressBar) rootView.findViewById(R.id.loadingSpinnerId);


        new EmbedTask().execute("https://rtvonline.com/json-feed/video-info/rtv-talk-show/our-democracy.json");
        initRecyclerView();


        return rootView;
    }




    /**
     * Forwards the fragment's pause and resume to the WebView, which onCreateView has already
     * assigned.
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

}
