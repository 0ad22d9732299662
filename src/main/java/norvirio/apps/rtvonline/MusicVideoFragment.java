/*
 * Shows a music video and a grid of related videos, both taken from one JSON feed. When the view
 * is created, two background tasks each download that feed on their own. EmbedVideoTask cuts the
 * video path out of the first item's embed code and loads a page holding a YouTube iframe into the
 * WebView. VideoFeedTask parses every item, shows up to four of them in a two-column grid, copies
 * the first item's details into the public fields and builds an HTML summary in html. Both tasks
 * share the progress bar and the empty-data message, and the WebView follows the fragment's pause
 * and resume.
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

public class MusicVideoFragment extends Fragment {

    public View rootView;
    ProgressBar progressBar;
    /**
     * Replaced as a whole by VideoFeedTask on its background thread and read in onPostExecute; the
     * constructor starts it empty so the size check there still works when the download fails.
     */
    ArrayList<VideoItem2> videoItems;
    /**
     * catId, embedCode, title, coverPhoto and html stay null until VideoFeedTask.onPostExecute
     * fills them from the first feed item.
     */
    public String catId;
    public String embedCode;
    public String title;
    public String html;
    private String publishDate;
    private String updateDate;
    public String coverPhoto;

    private WebView webView;

    private TextView emptyMessage;

    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;

    public MusicVideoFragment() {
        videoItems = new ArrayList<>();
    }
    /**
     * Parses the feed's "yyyy-MM-dd HH:mm:ss" form with the US locale and writes it back as "dd
     * MMM yyyy HH:mm" in the bn-BD locale; for example "2021-03-05 14:07:00" becomes day 05, the
     * locale's month abbreviation, 2021, 14:07. Throws ParseException when the text does not
     * match, and both callers catch it.
     */
    private String formatDate(String dateStr) throws ParseException {

        Locale local = new Locale("bn", "BD");
        String pattern = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.US);
        // DateFormat.parse(String) reads from the start of the text and may ignore trailing
        // characters, so a value with extra text after the seconds still parses.
        Date date = simpleDateFormat.parse(dateStr);

        pattern = "dd MMM yyyy HH:mm";
        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat(pattern, local);

        // The parser also uses the default time zone because none is set on it, so the clock time
        // passes through unchanged.
        TimeZone timeZone =  TimeZone.getDefault();
        simpleDateFormat2.setTimeZone(timeZone);

        dateStr = simpleDateFormat2.format(date);
        return dateStr;
    }

    /**
     * Must run after rootView is inflated; it prepares a two-column grid, but the adapter is only
     * attached later, in VideoFeedTask.onPostExecute.
     */
    private void setupRecycler() {
        recyclerView = rootView.findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(),2));
        // Nested scrolling is turned off so the grid does not take nested scroll events itself.
        recyclerView.setNestedScrollingEnabled(false);

        VideoFeedTask videoFeedTask = new VideoFeedTask();
        // Same feed as EmbedVideoTask; because AsyncTask.execute runs tasks one after another on
        // its default serial executor, this download starts only after the embed task's background
        // work ends.
        videoFeedTask.execute("https://rtvonline.com/json-feed/video-info/rtvmusic/music-video" + ".json");


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated first because every lookup below and both tasks read views from rootView.
        rootView = inflater.inflate(R.layout.fragment_home_drama_sec_three_fragment_part2, container, false);

        getContext();

        webView = rootView.findViewById(R.id.myWebViewForOneFragmnt);
        progressBar = rootView.findViewById(R.id.loadingSpinnerId);
        emptyMessage = rootView.findViewById(R.id.noDataMsgId);



        // Started before setupRecycler, so the embed task's onPreExecute shows the spinner before
        // either download begins.
        new EmbedVideoTask().execute(
                        ("https://rtvonline.com/json-feed/video-info/rtvmusic/music-video") + ".json"
                );

        setupRecycler();

        return rootView;
    }

    /**
     * Downloads and parses the feed off the UI thread; onPostExecute then updates the grid and the
     * fields on the UI thread.
     */
    public class VideoFeedTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... strings) {

            JsonFetcher json = new JsonFetcher();
            // store our json result
            String jsonString = json.fetchContent(strings[0]);
            // A null download leaves videoItems as it was (empty from the constructor), so
            // onPostExecute takes the empty branch.
            if (jsonString == null) {
                Log.e("tag", "Couldn't get json from server.");
                return null;
            }
            JSONObject jsonData = null;

            try {
                jsonData = new JSONObject(jsonString);
                // The root object must hold an "online" array; a missing key throws JSONException,
                // which the outer catch logs.
                JSONArray feed = (JSONArray) jsonData.get("online");

                try {
                    // Items are added one by one, so if, say, the fourth item lacks "operator",
                    // the first three stay in the list and are shown.
                    videoItems = new ArrayList<>();
                    int pos = 0;

                    while (pos < feed.length()) {

                        JSONObject jsonObject = feed.getJSONObject(pos);
                        VideoItem2 obj = new VideoItem2();

                        String catIdStr = jsonObject.getString("cat_id");
                        String parentCatIdStr = jsonObject.getString("parent_cat_id");
                        String videoTitleStr = jsonObject.getString("video_title");
                        String embedCode = jsonObject.getString("embed_code");
                        String cPhotoStr = jsonObject.getString("cover_photo");
                        String cOperator = jsonObject.getString("operator");
                        String entryTime = jsonObject.getString("entry_time");
                        String updateTime = jsonObject.getString("update_time");


                        obj.setCatId(catIdStr);
                        obj.setParentCatId(parentCatIdStr);
                        obj.setVideoTitle(videoTitleStr);
                        obj.setEmbedCode(embedCode);
                        obj.setCoverPhoto(cPhotoStr);
                        obj.setOperator(cOperator);
                        obj.setEntryTime(entryTime);
                        obj.setUpdateTime(updateTime);


                        videoItems.add(obj);
                        pos++;

                        publishProgress();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                    return null;
                }

            } catch (JSONException e) {
                Log.e("tag", "Couldn't get json from server.");
                return null;
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Stops when the fragment is no longer attached, because the adapter and views below
            // need a context.
            if (getContext() == null) return;
            if(videoItems.size()>0) {

                ArrayList<VideoItem2> relatedItems = new ArrayList<>();
                int i = 0;
                // Takes indexes 0 to 3; with only two items, indexes 2 and 3 throw, are logged as
                // "Not found", and the grid gets two entries.
                for ( i = 0; i < 4; i++) {
                    try {
                        VideoItem2 item = videoItems.get(i);
                        relatedItems.add(item);

                    } catch (Exception ex) {
                        Log.d("", "Not found");
                    }
                }

                // The first item is known to exist because of the size check above.
                catId = videoItems.get(0).getCatId();
                embedCode = videoItems.get(0).getEmbedCode();
                title = videoItems.get(0).getVideoTitle();
                coverPhoto = videoItems.get(0).getCoverPhoto();

                adapter = new RelatedVideoAdapter(relatedItems, getContext());
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                // A date that fails to parse becomes an empty string, so the HTML below is still
                // built.
                try {
                    publishDate = formatDate(videoItems.get(0).getEntryTime());
                } catch (ParseException e) {
                    publishDate = "";
                    e.printStackTrace();
                }
                try {
                    updateDate = formatDate(videoItems.get(0).getUpdateTime());
                } catch (ParseException e) {
                    updateDate = "";
                    e.printStackTrace();
                }

                // Combines the title, both formatted dates and the raw embed code into markup that
                // is kept only in the html field.
                String htmlString =
                        "<div class='container'>" +
                                "<div class='row'>" +
                                "        <h2 style='font-family:solaimanlipi'>" + title + "</h2>" +
                                "<strong>প্রকাশ :</strong>" + publishDate + " | <strong>আপডেট :</strong>" + updateDate +
                                "<br/><br/>"+
                                "       <div style='width:100%'>"+ embedCode + "  </div>"+
                                "<div style='overflow-x:hidden;'><br/><br/>               </div>"+
                                "</div></div>";

                html = htmlString;

            } else{
                // Only the empty branch hides the spinner here; on success it is hidden by
                // EmbedVideoTask.
                emptyMessage.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Reads only embed_code from each feed item and turns the first one into an iframe page for
     * the WebView.
     */
    public class EmbedVideoTask extends AsyncTask<String, Void, Void> {

        /**
         * Starts empty so the size check in onPostExecute works when doInBackground returns early
         * on a null download.
         */
        private ArrayList<VideoItem2> embedItems = new ArrayList<>();

        @Override
        protected Void doInBackground(String... strings) {

            JsonFetcher json = new JsonFetcher();
            // store our json result
            String jsonString = json.fetchContent(strings[0]);
            if (jsonString == null) {
                Log.e("tag", "Couldn't get json from server.");
                return null;
            }
            JSONObject jsonData = null;

            try {
                jsonData = new JSONObject(jsonString);
                JSONArray feed = (JSONArray) jsonData.get("online");

                try {
                    embedItems = new ArrayList<>();
                    int pos = 0;

                    while (pos < feed.length()) {

                        JSONObject jsonObject = feed.getJSONObject(pos);
                        VideoItem2 obj = new VideoItem2();

                        String embededCode = jsonObject.getString("embed_code");

                        obj.setEmbedCode(embededCode);
                        embedItems.add(obj);
                        pos++;

                        publishProgress();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                    return null;
                }

            } catch (JSONException e) {
                Log.e("tag", "Couldn't get json from server.");
                return null;
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Spinner shown before the download; onPostExecute hides it on every path.
            progressBar.setIndeterminate(true);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            String videoId = "";
            if(embedItems.size()>0) {

                String videoItem = embedItems.get(0).getEmbedCode();

                // Pull the video path out of the embed code and build a YouTube embed URL
                try {
                    int sInd = videoItem.indexOf("embed") + 6;
                    int lInd = videoItem.indexOf('"', sInd);
                    videoItem = videoItem.substring(sInd, lInd);
                    videoId = "https://www.youtube.com/embed/" + videoItem;
                }catch(Exception ex){
                    Log.d("", ex.getMessage());
                    emptyMessage.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    return;
                }

                    // Self-contained page: the iframe points at videoId, a font is loaded from the
                    // app assets, and CSS keeps images and the iframe within the screen width.
                    String htmlString = "<html><head><link rel=\"stylesheet\" "+
                            "href=\"https://cdnjs.cloudflare.com/ajax/libs/font-awesome/4.7.0/css/font-awesome.min.css\">"+
                            "<style>" +
                            "@font-face {" +
                            "font-family: 'solaimanlipi';" +
                            "src: url('file:///android_asset/fonts/solaimanlipi.ttf');" +
                            "}" +
                            "body {" +
                            "font-family: 'solaimanlipi';" +
                            "}"+
                            "        img{ max-width:100%; height:auto !important}"+
                            "        iframe{ max-width:100%; display:inline-block; overflow:hidden; }"+
                            "*{ margin:0px; padding:0px}        "+
                            "</style></head><body style='height:250; width:100%; overflow:hidden;font-family:solaimanlipi' scrolling='0' >"+
                            "        <h2 style='font-family:solaimanlipi'><iframe width=100%; height=100%; scrolling='0' frameborder='0' src="+ videoId +" ></iframe><strong></strong> <br/></h2>               "+
                            "<style>.icon{width:35px; height:30px; border-radius:50%; background:#6A5ACD;}"+
                                    ".icon1{width:35px; height:30px; border-radius:50%; background:#262626;}"+
                                    ".icon2{width:35px; height:30px; border-radius:50%; background:#262626;}"+
                                    ".icon3{width:35px; height:30px; border-radius:50%; background:#F23000;}"+
                                    ".social_icon{display:block}.fotter{padding-bottom:15px;text-align:center;}</style>"+
                                    "<div class='container'><div class='row'>"+
                                    "<div class='col-md-12'"+
                                    "style='background:#000;'><div class='eskaton'"+
                                    "style='text-align:center; color:#000;'>"+
                                    "</div></div></div></div></body></html>";

                    // JavaScript and DOM storage are enabled so scripts inside the embedded page
                    // can run and keep storage.
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.getSettings().setDomStorageEnabled(true);
                    webView.loadDataWithBaseURL(null, htmlString, "text/html;charset=utf-8", "utf-8", null);

            }else{
                emptyMessage.setVisibility(View.VISIBLE);
            }

            // Hidden whether or not any embed item was found.
            progressBar.setVisibility(View.GONE);

          }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pauses the WebView's page while the fragment is not in front; onResume below restarts
        // it.
        webView.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

        webView.onResume();

    }

}
