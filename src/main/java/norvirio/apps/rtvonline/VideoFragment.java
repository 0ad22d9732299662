/*
 * Shows one drama video with related videos below it. onCreateView inflates the layout and starts
 * two background loads of the same JSON feed, each task keeping its own list. EmbedLoadTask reads
 * only embed codes, takes the video id from the second entry's embed code and loads an iframe into
 * the WebView, hiding the spinner when done. FeedLoadTask parses full entries into the fragment's
 * videos, drops the first, shows up to four in a two-column grid and builds htmlContent from the
 * first remaining entry. onPause and onResume pass the lifecycle on to the WebView.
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

public class VideoFragment extends Fragment {
    public View rootView;
    /**
     * Filled by FeedLoadTask.doInBackground on a worker thread, then read and trimmed in its
     * onPostExecute on the main thread.
     */
    ArrayList<VideoItem2> videos = new ArrayList<>();
    /**
     * Each setupRecycler call sets this instance's view and adapter.
     */
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    /**
     * These four public strings and htmlContent are set only in FeedLoadTask.onPostExecute. They
     * stay null until a feed with at least two entries arrives.
     */
    public String videoTitle;
    public String coverPhoto;
    public String category;
    public String embedCode;
    private WebView webView;
    /**
     * Formatted entry and update times, or "" when the raw value does not parse.
     */
    private String publishedText;
    private String updatedText;
    public String htmlContent;
    /**
     * Visible from the start of EmbedLoadTask until it finishes, whatever the outcome.
     */
    ProgressBar loadingSpinner;


    /**
     * Parses "yyyy-MM-dd HH:mm:ss" and reformats it with the bn-BD locale in 24-hour form. Both
     * formats use the default time zone, so the clock value is not shifted.
     * Input that does not match throws ParseException.
     */
    private String formatDate(String raw) throws ParseException
    {

        // The parser uses Locale.US, so reading the input's digits does not depend on the device
        // locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date d = sdf.parse(raw);
        Locale bn = new Locale("bn", "BD");
        // MMM gives the abbreviated month name in the bn-BD locale.
        sdf = new SimpleDateFormat("dd MMM yyyy HH:mm", bn);
        sdf.setTimeZone(TimeZone.getDefault());

       return sdf.format(d);
    }

    /**
     * Must run after onCreateView sets rootView. It sets up a two-column grid and starts
     * FeedLoadTask, and the grid has no adapter until that task's onPostExecute runs.
     */
    private void setupRecycler() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);

        // The grid's own size does not depend on its contents, which lets RecyclerView skip
        // relayout when items change.
        recyclerView.setHasFixedSize(true);


        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        // Nested scrolling is off, so the grid moves with an enclosing scrolling parent instead of
        // scrolling itself.
        recyclerView.setNestedScrollingEnabled(false);


        FeedLoadTask asyncTask = new FeedLoadTask();
        asyncTask.execute("https://rtvonline.com/json-feed/video-info/rtvdrama/single-drama.json");


    }

    public class FeedLoadTask extends AsyncTask<String, Void, Void> {


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The fragment may have been detached before the load finished. Without a context
            // there is nothing to bind, so the task stops.
            if (getContext() == null) return;
            ArrayList<VideoItem2> filteredVideos = new ArrayList<>();
            // The first feed entry is dropped. The next four fill the grid, and any missing index
            // is logged and skipped. Example: feed A–F gives grid B, C, D, E, and the fields below
            // are read from B. A feed of fewer than two leaves the grid empty.
            if (videos.size() < 2) {
                return;
            }
            videos.remove(0);
            for (int i = 0 ; i < 4 ; ++i) {
                try
                {
                    filteredVideos.add(videos.get(i));

                }
                catch(Exception e){
                    Log.d("","Not found");
                }
            }


            category=videos.get(0).getCoverPhoto();
            embedCode=videos.get(0).getEmbedCode();
            videoTitle=videos.get(0).getTitle();
            coverPhoto=videos.get(0).getParentCatId();


            // Initialize the RecyclerView with a new adapter
            adapter = new RelatedVideoAdapter(filteredVideos, getContext());
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            // If parsing fails, the field is left empty.
            try {
                publishedText=formatDate(videos.get(0).getEntryTime());
            } catch (ParseException e) {
                publishedText = "";
                e.printStackTrace();

            }
             try {
                updatedText=formatDate(videos.get(0).getUpdateTime());
            } catch (ParseException e) {
                updatedText = "";
                e.printStackTrace();

            }

            // insert embed (youtube video) html code inside this html code
            htmlContent = "<div class='container'><div class='row'>        <h2 style='font-family:solaimanlipi'>"+TextUtils.htmlEncode(videoTitle)+"</h2><strong>প্রকাশ :</strong>"+publishedText+" | <strong>আপডেট :</strong>"+updatedText+"<br/><br/>       <div style='width:100%' "+embedCode+"  </div><div style='overflow-x:hidden;'><br/><br/>               </div><style></div></div></div>";



        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(String... strings) {
            JsonFetcher js=new JsonFetcher();
            String json = js.fetchContent(strings[0]);

            if(json!=null) {
                try {
                    JSONObject jsonObject = new JSONObject(json);

                    JSONArray onlineArray = (JSONArray) jsonObject.get("online");
                    videos = new ArrayList<>();
                    try {
                        for (int i = 0; i < onlineArray.length(); i++) {
                            JSONObject objVid = onlineArray.getJSONObject(i);
                            VideoItem2 objSeriesItem = new VideoItem2();
                            String catId = objVid.getString("cat_id");
                            String parent_cat_id = objVid.getString("parent_cat_id");
                            String title = objVid.getString("video_title");
                            String embed_code = objVid.getString("embed_code");
                            String cover_photo = objVid.getString("cover_photo");
                            String operator = objVid.getString("operator");
                            String entry_time = objVid.getString("entry_time");
                            String update_time = objVid.getString("update_time");
                            objSeriesItem.setCatId(catId);
                            objSeriesItem.setParentCatId(parent_cat_id);
                            objSeriesItem.setTitle(title);
                            objSeriesItem.setEmbedCode(embed_code);
                            objSeriesItem.setCoverPhoto(cover_photo);
                            objSeriesItem.setOperator(operator);
                            objSeriesItem.setEntryTime(entry_time);
                            objSeriesItem.setUpdateTime(update_time);
                            videos.add(objSeriesItem);
                            publishProgress();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // This return is reached even when the loop stops early. The error log below
                    // covers only a null fetch, an unparsable top level or a missing "online" key.
                    return null;
                } catch (JSONException e) {
                    // malformed feed falls through to the error log below
                }
            }
            Log.e("tag","Couldn't get json from server.");

            return null;
        }


    }

    public class EmbedLoadTask extends AsyncTask<String, Void, Void> {
        // Its own list: FeedLoadTask fills and trims the fragment's videos.
        private ArrayList<VideoItem2> videos = new ArrayList<>();

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            String urlForEmbed="";

            // The second entry is the one embedded, so with fewer than two entries the task only
            // hides the spinner.
            if (videos.size() < 2) {
                loadingSpinner.setVisibility(View.GONE);
                return;
            }
            // extract the youtube video url from the embed code
           String wholeEmbedCode= videos.get(1).getEmbedCode();
            try {
                urlForEmbed= "https://www.youtube.com/embed/" +wholeEmbedCode.substring(
                        wholeEmbedCode.indexOf("embed")+6,
                        wholeEmbedCode.indexOf('"', wholeEmbedCode.indexOf("embed")+6));
            }
            catch(Exception e){
                Log.d("",e.getMessage());

            }

            // insert embed (youtube video) html code inside this html code
            String embedHtml = "<div class='container'><div class='row'><iframe width=100%; height=100%; scrolling='0' frameborder='0' src='"+TextUtils.htmlEncode(urlForEmbed)+"' ></iframe></div></div></div>";
            // JavaScript and DOM storage are enabled before loadData, so the page loads with both
            // on.
            webView.getSettings().setJavaScriptEnabled(true);

            webView.getSettings().setDomStorageEnabled(true);

            // The charset is given in both the MIME type and the encoding argument, so the page's
            // non-ASCII markup is read as UTF-8.
            webView.loadData(embedHtml, "text/html;charset=utf-8", "utf-8");
            loadingSpinner.setVisibility(View.GONE);

        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the calling thread inside execute(), before the fetch begins, so the spinner
            // must already be found.
            loadingSpinner.setIndeterminate(true);
            loadingSpinner.setVisibility(View.VISIBLE);

        }

        @Override
        protected Void doInBackground(String... strings) {
            JsonFetcher js=new JsonFetcher();
            String json = js.fetchContent(strings[0]);

            if(json!=null) {
                try {
                    JSONObject jsonObject = new JSONObject(json);

                    JSONArray onlineArray = (JSONArray) jsonObject.get("online");
                    videos = new ArrayList<>();
                    try {
                        for (int i = 0; i < onlineArray.length(); i++) {
                            JSONObject objVid = onlineArray.getJSONObject(i);
                            VideoItem2 objSeriesItem = new VideoItem2();

                            String embed_code = objVid.getString("embed_code");


                            objSeriesItem.setEmbedCode(embed_code);

                            videos.add(objSeriesItem);
                            publishProgress();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return null;
                } catch (JSONException e) {
                    // malformed feed falls through to the error log below
                }
            }
            Log.e("tag","Couldn't get json from server.");

            return null;
        }


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The WebView and spinner are looked up before EmbedLoadTask starts, because its
        // onPreExecute uses the spinner at once.
        rootView = inflater.inflate(R.layout.fragment_home_drama_sec_one_fragment_part1, container, false);
        getContext();

        webView = (WebView) rootView.findViewById(R.id.myWebViewForOneFragmnt);
        loadingSpinner = (ProgressBar) rootView.findViewById(R.id.loadingSpinnerId);
        EmbedLoadTask asyncTask2 = new EmbedLoadTask();
        asyncTask2.execute("https://rtvonline.com/json-feed/video-info/rtvdrama/single-drama.json");

        // setupRecycler reads rootView, so it must come after the inflate.
        setupRecycler();


        return rootView;
    }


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
