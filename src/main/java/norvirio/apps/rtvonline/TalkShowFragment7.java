/*
 * Plays one talk-show video from a JSON feed in a WebView and shows some of the feed's other
 * videos in a two-column grid. onCreateView starts EmbedLoadTask, and then setupVideoList starts
 * VideoListLoadTask; both download the same feed and read its "online" array. EmbedLoadTask takes
 * the entry at index 5, builds a YouTube embed URL from its embed code and loads an iframe page.
 * VideoListLoadTask fills the shared videos list, drops index 5, shows up to four of the following
 * entries and builds htmlBody from entry 0.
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TalkShowFragment7 extends Fragment
{
    public View rootView;

    private WebView webView;
    /**
     * Set from entry 0's getCoverPhoto(); headline gets its getTitle().
     */
    public String title;
    public String headline;
    public String htmlBody;
    public String embedCode;
    /**
     * Formatted times of entry 0, each set to an empty string when its timestamp does not parse.
     */
    private String publishedTime;
    private String updatedTime;
    public String category;
    /**
     * Filled only by VideoListLoadTask; EmbedLoadTask has its own field with the same name.
     */
    ArrayList<VideoItem2> videos = new ArrayList<>();
    private RecyclerView videoRecycler;
    private RecyclerView.Adapter videoAdapter;

    ProgressBar loadingSpinner;


    /**
     * Rewrites a yyyy-MM-dd HH:mm:ss timestamp as day, abbreviated month, year, hour and minute in
     * the bn-BD locale. The parser and the formatter share the default time zone, so the time is
     * not shifted. Other input throws ParseException.
     */
    private String formatDate(String originalDateString) throws ParseException
    {
        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(originalDateString);

        SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy HH:mm", new Locale("bn", "BD"));
        outputFormat.setTimeZone(TimeZone.getDefault());

        return outputFormat.format(date);
    }


    /**
     * Prepares the grid before its data arrives; the adapter is attached later, in
     * VideoListLoadTask.onPostExecute.
     */
    private void setupVideoList()
    {
        videoRecycler = (RecyclerView) rootView.findViewById(com.mcc.RTV.R.id.my_recycler_view);
        videoRecycler.setHasFixedSize(true);

        RecyclerView.LayoutManager layoutManager;
        layoutManager = new GridLayoutManager(getActivity(),2);
        videoRecycler.setLayoutManager(layoutManager);
        videoRecycler.setNestedScrollingEnabled(false);


        // execute() queues this task behind EmbedLoadTask on AsyncTask's default serial executor,
        // so the feed is downloaded twice, one fetch after the other.
        new VideoListLoadTask().execute("https://feed.example/json-feed/video-info/talk-show/business-talk.json");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(com.mcc.RTV.R.layout.fragment_home_talkshow_sec_three_fragment_part2, container, false);
        getContext();

        webView = (WebView) rootView.findViewById(com.mcc.RTV.R.id.myWebViewForOneFragmnt);
        loadingSpinner = (ProgressBar) rootView.findViewById(com.mcc.RTV.R.id.loadingSpinnerId);
        // Must come after loadingSpinner is found, because execute() runs
        // EmbedLoadTask.onPreExecute at once on this thread, and that shows the spinner.
        new EmbedLoadTask().execute("https://feed.example/json-feed/video-info/talk-show/business-talk.json");

        setupVideoList();
        return rootView;
    }


    @Override
    public void onPause()
    {
        super.onPause();
        // Lets the WebView pause what it can while the fragment is not in front; onResume undoes
        // this. Both rely on webView having been set in onCreateView.
        webView.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        webView.onResume();
    }


    public class EmbedLoadTask extends AsyncTask<String, Void, Void>
    {
        /**
         * Because this field hides the fragment's videos, this task's list holds only embed codes
         * and VideoListLoadTask never sees it.
         */
        ArrayList<VideoItem2> videos = new ArrayList<>();

        @Override
        protected Void doInBackground(String... params)
        {
            JsonFetcher jsonFetcher = new JsonFetcher();

            String content = jsonFetcher.fetchContent(params[0]);

            if(content!=null)
            {

                try
                {
                    JSONObject jsonObj = new JSONObject(content);

                    JSONArray worldNews = (JSONArray) jsonObj.get("online");
                    videos = new ArrayList<>();


                    try
                    {

                        // One bad entry ends the whole loop here and keeps only the earlier
                        // entries. A missing "online" key is caught by the outer handler.
                        for (int i = 0; i < worldNews.length(); i++)
                        {
                            JSONObject w = worldNews.getJSONObject(i);
                            VideoItem2 video = new VideoItem2();

                            String embed_code = w.getString("embed_code");

                            video.setEmbedCode(embed_code);
                            videos.add(video);
                            publishProgress();
                        }
                    }

                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                }

                catch (JSONException e)
                {
                    Log.e("tag", "Couldn't get json from server.");
                }
            }

            else
            {
                Log.e("tag", "Couldn't get json from server.");

            }
            return null;

        }


        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            // Only the entry at index 5 is played. With five or fewer entries the code is empty.
            String mainEmbedCode = videos.size() > 5 ? videos.get(5).getEmbedCode() : "" ;
            String top = "";

            try
            {
                top = mainEmbedCode.substring(mainEmbedCode.indexOf("embed")+6,mainEmbedCode.indexOf('"', mainEmbedCode.indexOf("embed")+6)) ;
                top = "https://www.youtube.com/embed/"+top;
            }

            catch (Exception e)
            {
                Log.d("", e.getMessage());
            }

            // The page puts an iframe for top inside a heading, with the font from the app's
            // assets and a Font Awesome stylesheet from a CDN.
            String html = "<html>" +
                    "<head>" +
                    "<link rel=\"stylesheet\" href=\"https://cdnjs.cloudflare.com/ajax/libs/font-awesome/4.7.0/css/font-awesome.min.css\">" +
                    "<style>@font-face {font-family: 'solaimanlipi';src: url('file:///android_asset/fonts/solaimanlipi.ttf');}body {font-family: 'solaimanlipi';}" +
                    "        img{ max-width:100%; height:auto !important}" +
                    "        iframe{ max-width:100%; display:inline-block; overflow:hidden; }" +
                    "" +
                    "*{ margin:0px; padding:0px}" +
                    "        </style>" +
                    "</head>" +
                    ""+

                    "<body style='height:250; width:100%; overflow:hidden;font-family:solaimanlipi' scrolling='0' >" +
                    "" +
                    "        <h2 style='font-family:solaimanlipi'>" +
                    "<iframe width=100%; height=100%; scrolling='0' frameborder=\'0\' src="+top+" ></iframe><strong></strong>" +
                    " <br/></h2>" +
                    "" +
                    "               <style>.icon{width:35px; height:30px; border-radius:50%; background:#6A5ACD;}" +
                    ".icon1{width:35px; height:30px; border-radius:50%; background:#262626;}" +
                    ".icon2{width:35px; height:30px; border-radius:50%; background:#262626;}" +
                    ".icon3{width:35px; height:30px; border-radius:50%; background:#F23000;}.social_icon{display:block}" +
                    ""+

                    ".fotter{padding-bottom:15px;text-align:center;}</style>" +
                    "<div class='container'><div class='row'>"+

                    "<div class='col-md-12'style='background:#000;'><div class='eskaton'style='text-align:center; color:#000;'></div></div>"+

                    "</div></div>"+

                    "</body>" +
                    "" +

                    "</html>";

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.loadDataWithBaseURL(null, html, "text/html;charset=utf-8", "utf-8", null);
        // The spinner is hidden as soon as loading starts, not when the page finishes.
        loadingSpinner.setVisibility(View.GONE);
        }


        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            loadingSpinner.setIndeterminate(true);
            loadingSpinner.setVisibility(View.VISIBLE);

        }

    }



    public class VideoListLoadTask extends AsyncTask<String, Void, Void>
    {
        @Override
        protected Void doInBackground(String... params)
        {

            JsonFetcher jsonFetcher = new JsonFetcher();

            String content = jsonFetcher.fetchContent(params[0]);

            if(content!=null)
            {

                try
                {
                    JSONObject jsonObj = new JSONObject(content);

                    JSONArray worldNews = (JSONArray) jsonObj.get("online");
                    videos = new ArrayList<>();


                    for (int i = 0; i < worldNews.length(); i++)
                    {
                        // The per-entry try skips a bad entry and carries on, so positions in
                        // videos can differ from positions in the feed.
                        try
                        {
                            JSONObject w = worldNews.getJSONObject(i);
                            VideoItem2 video = new VideoItem2();

                            String catId = w.getString("cat_id");
                            String parentCategoryId = w.getString("parent_cat_id");
                            String title = w.getString("video_title");
                            String embedCode = w.getString("embed_code");
                            String coverPhoto = w.getString("cover_photo");
                            String operator = w.getString("operator");
                            String entryTime = w.getString("entry_time");
                            String updateTime = w.getString("update_time");

                            video.setCatId(catId);
                            video.setParentCatId(parentCategoryId);
                            video.setTitle(title);
                            video.setEmbedCode(embedCode);
                            video.setCoverPhoto(coverPhoto);
                            video.setOperator(operator);
                            video.setEntryTime(entryTime);
                            video.setUpdateTime(updateTime);
                            videos.add(video);
                            publishProgress();
                        }

                        catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }

                catch (JSONException e)
                {
                    Log.e("tag", "Couldn't get json from server.");
                }
            }
            else
            {
                Log.e("tag", "Couldn't get json from server.");
            }

            return null;

        }


        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            if (getContext() == null) return;

            ArrayList<VideoItem2> finalVideoLists =  new  ArrayList<VideoItem2>() ;
            // drop item 5 and list the four items that follow it
            if (videos.size() > 5) videos.remove(5);
            // Example: with 12 entries, removing index 5 shifts the rest down, so indices 5 to 8
            // hold the original entries 6 to 9. With 7 entries only index 5 remains after removal;
            // get(6) to get(8) each throw and are caught, so the grid gets one item. With five or
            // fewer entries the grid list stays empty.
            for(int i = 5 ; i < 9 ; i++ )
            {
                try
                {
                    finalVideoLists.add(videos.get(i));
                }
                catch (Exception ex)
                {
                    Log.d("", "Not found");
                }
            }



            // An empty list returns here, before any adapter is attached.
            if (videos.isEmpty()) return;
            title = (videos.get( 0 ).getCoverPhoto());
            embedCode = (videos.get( 0 ).getEmbedCode());
            headline = (videos.get( 0 ).getTitle());
            category = (videos.get( 0 ).getParentCategoryId());



            videoAdapter = new RelatedVideoAdapter(finalVideoLists,getContext());
            videoRecycler.setAdapter(videoAdapter);
            videoAdapter.notifyDataSetChanged();


            try
            {
                // Each timestamp is formatted on its own, so one bad value blanks only its own
                // field.
                publishedTime = formatDate(videos.get( 0 ).getEntryTime());
            }
            catch (ParseException e)
            {
                publishedTime = "";
                e.printStackTrace();
            }

            try
            {
                updatedTime = formatDate(videos.get( 0 ).getUpdateTime());
            }
            catch (ParseException e)
            {
                updatedTime = "";
                e.printStackTrace();
            }



            // Combines entry 0's headline, published and updated times and its raw embed code.
            htmlBody ="" +
                    "<div class='container'>" +

                    "<div class='row'>" +
                    "        <h2 style='font-family:solaimanlipi'>"+headline+"</h2><strong>প্রকাশ :</strong>"+publishedTime+
                    " | <strong>আপডেট :</strong>"+updatedTime+

                    "<br/><br/>" +
                    "       <div style='width:100%' "+embedCode+
                    "  </div>" +
                    "<div style='overflow-x:hidden;'><br/><br/>" +
                    "               </div>" +

                    "<style></div></div></div>";

        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }
    }
}
