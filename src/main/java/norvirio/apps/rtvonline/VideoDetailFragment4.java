/*
 * Fragment that plays the first entry of one video feed and lists the next entries beside it.
 * onCreateView picks the feed URL from GlobalState.selectedFeed and starts EmbedTask, which
 * downloads the feed, pulls a YouTube id out of the first entry's embed code and loads an iframe
 * player into the WebView. When EmbedTask finishes it calls loadVideoList, which fetches the same
 * URL again with VideoListTask and fills the grid. Both tasks write the shared videos field from
 * their background threads. Chaining them this way means the second task never starts before the
 * first has finished writing.
 */
package norvirio.apps.rtvonline;

import android.content.Context;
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

/**
 * Shows one video from the feed chosen by GlobalState.selectedFeed in a WebView, then up to four
 * more entries from the same feed in a two-column grid.
 */
public class VideoDetailFragment4 extends Fragment {

    /**
     * Captured once in onCreateView and handed to RelatedVideoAdapter, so the grid uses the
     * context the view was created with.
     */
    public Context context;
    private WebView webView;
    public View rootView;
    /**
     * Replaced wholesale by each task's background work, not cleared. After EmbedTask it holds
     * embed-only items; after VideoListTask it holds full entries.
     */
    ArrayList<VideoItem2> videos = new ArrayList<VideoItem2>();
    /**
     * Set by loadVideoList, together with the adapter below.
     */
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    /**
     * Filled from the feed's second entry by VideoListTask.onPostExecute, because the first entry
     * is removed before these reads.
     */
    public String catId, embedCode, htmlContent, videoTitle, coverPhoto;
    private String entryDate;
    /**
     * Made visible by EmbedTask.onPreExecute and hidden on both exits of its onPostExecute;
     * VideoListTask never touches it.
     */
    ProgressBar loadingSpinner;
    public VideoDetailFragment4() {
        // Required empty public constructor
    }

    /**
     * Turns a 24-hour feed timestamp into 24-hour "HH" output with bn-BD month
     * names. Both formatters use the default time zone, so the clock value is not shifted. Throws
     * ParseException when the text does not match the input pattern.
     */
    private String formatDate(String time) throws ParseException {
        String inputPattern = "yyyy-MM-dd HH:mm:ss";
        String outputPattern = "dd MMM yyyy HH:mm";
        SimpleDateFormat toDate = new SimpleDateFormat(inputPattern, Locale.US);
        // DateFormat.parse(String) may stop before the end of the text, so trailing characters
        // after the seconds are ignored rather than rejected.
        Date date = toDate.parse(time);
        SimpleDateFormat toTime = new SimpleDateFormat(outputPattern, new Locale("bn", "BD"));

        toTime.setTimeZone(TimeZone.getDefault());
        return toTime.format(date);
    }

    /**
     * Second stage: started from EmbedTask.onPostExecute via loadVideoList, it re-reads the same
     * feed with every field so the grid tiles have titles and cover photos.
     */
    public class VideoListTask extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... arg0) {

            JsonFetcher sh = new JsonFetcher();
            // Making a request to url and getting response
            String jsonStr = sh.fetchContent(arg0[0]);

            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // Getting JSON Array node
                    JSONArray jAr = (JSONArray) jsonObj.get("online");
                    // Assigned on the worker thread; onPostExecute reads it on the main thread
                    // only after this method returns.
                    videos = new ArrayList<>();
                    try {
                        // getString throws when a key is missing, which ends the loop at that
                        // entry. Entries parsed before it stay in videos, so a feed with a bad
                        // fifth entry still yields four items.
                        for (int i = 0; i < jAr.length(); i++) {
                            //Get all json objects from arry
                            JSONObject c = jAr.getJSONObject(i);
                            //Get single video item
                            VideoItem2 video = new VideoItem2();
                            String catId = c.getString("cat_id");
                            String pCatId = c
                                    .getString("parent_cat_id");
                            String title = c.getString("video_title");
                            String embedCode = c.getString("embed_code");
                            String coverPhoto = c
                                    .getString("cover_photo");
                            String operator = c.getString("operator");
                            String entryTime = c.getString("entry_time");
                            String updateTime = c.getString("update_time");
                            video.setCatId(catId);
                            video.setParentCatId(pCatId);
                            video.setTitle(title);
                            video.setEmbedCode(embedCode);
                            video.setCoverPhoto(coverPhoto);
                            video.setOperator(operator);
                            video.setEntryTime(entryTime);
                            video.setUpdateTime(updateTime);
                            videos.add(video);
                            publishProgress();
                        }
                    } catch (final JSONException e) {
                        e.printStackTrace();
                    }
                } catch (final JSONException e) {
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

            // With fewer than two entries the grid stays unset, since index 0 is removed next and
            // index 0 of the rest is read below.
            ArrayList<VideoItem2> relatedVideos = new ArrayList<>();
            if (videos.size() < 2) {
                return;
            }
            //Remove video loaded on webview from the list
            videos.remove(0);
            // Takes list indexes 0 to 3 and lets out-of-range reads fail quietly. With a six-entry
            // feed, five remain after the removal and the grid gets feed entries two to five. With
            // three entries, two remain, so i = 2 throws and is caught, leaving two tiles.
            for(int i = 0; i<4; i++) {
                try{
                    relatedVideos.add(videos.get(i));
                }catch (Exception e){
                    Log.d("", "Not found");

                }

            }

            // Index 0 here is the same item as the first grid tile.
            catId = videos.get(0).getCatId();
            embedCode = videos.get(0).getEmbedCode();
            videoTitle = videos.get(0).getTitle();
            coverPhoto = videos.get(0).getCoverPhoto();

            // Built only after the list is final; the adapter keeps relatedVideos, not videos.
            adapter = new RelatedVideoAdapter(relatedVideos, context);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            // If parsing fails, no date is shown.
            try {
                entryDate = formatDate(videos.get(0).getEntryTime());
            } catch (ParseException e) {
                entryDate = "";
                e.printStackTrace();
            }

            htmlContent = "<html><head>" +
                    "<link rel=\"stylesheet\" href=\"https://cdnjs.cloudflare.com/ajax/libs/font-awesome/4.7.0/css/font-awesome.min.css\">" +
                    "<style>" +
                    "@font-face {" +
                    "font-family: 'solaimanlipi';" +
                    "src: url('file:///android_asset/fonts/solaimanlipi.ttf');" +
                    "}" +
                    "body {" +
                    "font-family: 'solaimanlipi';" +
                    "}" + "        img{ max-width:100%; height:auto !important}" +
                    "        a, span{ max-width:100%; display:inline-block; overflow:hidden}" +
                    "        iframe{ max-width:100%; display:inline-block; overflow:hidden}" +
                    "        </style></head>" +
                    "<body style='height:100%; overflow:hidden;font-family:solaimanlipi'>" +
                    "        <h2 style='font-family:solaimanlipi'>" + videoTitle + "</h2>" +
                    "<strong>প্রকাশ :</strong>" + entryDate +
                    "<br/><br/>" +
                    "       <div style='width:100%' " + embedCode + "  </div>" +
                    "<div style='overflow-x:hidden;'><br/><br/>" +
                    "               </div>" +
                    "<style>" +
                    ".icon{" +
                    "width:35px; height:30px; border-radius:50%; background:#6A5ACD;" +
                    "}" +
                    ".icon1{" +
                    "width:35px; height:30px; border-radius:50%; background:#262626;" +
                    "}" +
                    ".icon2{" +
                    "width:35px; height:30px; border-radius:50%; background:#262626;" +
                    "}" +
                    ".icon3{" +
                    "width:35px; height:30px; border-radius:50%; background:#F23000;" +
                    "}" +
                    ".social_icon{" +
                    "display:block" +
                    "}" +
                    ".fotter{" +
                    "padding-bottom:15px" +
                    ";" +
                    "text-align:center;" +
                    "}" +
                    "</style>" +
                    "</div>" +
                    "</div>" +
                    "</div>" +
                    "</div>" +
                    "</body></html>";
        }
    }

    /**
     * First stage: downloads the selected feed and keeps only each entry's embed code, since only
     * the first one is needed to build the player.
     */
    public class EmbedTask extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingSpinner.setIndeterminate(true);
            loadingSpinner.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(String... arg0) {

            JsonFetcher sh = new JsonFetcher();
            // Making a request to url and getting response
            String jsonStr = sh.fetchContent(arg0[0]);

            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // Getting JSON Array node
                    JSONArray jAr = (JSONArray) jsonObj.get("online");
                    // Overwrites whatever videos held. That is harmless here, because
                    // VideoListTask is started only after this task completes.
                    videos = new ArrayList<>();
                    try {
                        for (int i = 0; i < jAr.length(); i++) {
                            //Get all json objects from arry
                            JSONObject c = jAr.getJSONObject(i);
                            //Get single video item
                            VideoItem2 video = new VideoItem2();
                            String embedCode = c.getString("embed_code");
                            video.setEmbedCode(embedCode);
                            videos.add(video);
                            publishProgress();
                        }
                    } catch (final JSONException e) {
                        e.printStackTrace();
                    }
                } catch (final JSONException e) {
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

            // An empty feed only hides the spinner.
            if (videos.isEmpty()) {
                loadingSpinner.setVisibility(View.GONE);
                return;
            }
            // Only the first entry is played; VideoListTask later drops this same entry from the
            // grid.
            String embed = videos.get(0).getEmbedCode();

            String embedSrc ="";
            try {
                embedSrc = "https://www.youtube.com/embed/" + embed.substring(embed.indexOf("embed") + 6, embed.indexOf('"', embed.indexOf("embed") + 6));
            } catch (Exception e) {
                Log.d("", e.getMessage());
            }

            String iframeCont = "<div class='container'><div class='row'><iframe src=\"" + embedSrc + "\"" +
                    " style=\"width:100%; height:200px\">" +
                    " </iframe></div></div>";
            // Set before loadData so the player page inside the iframe can run its scripts and use
            // DOM storage.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);

            // Removes every occurrence of the text "href" from the markup, including any that came
            // from embedSrc.
            iframeCont = iframeCont.replace("href", "");

            // The charset in the MIME type lets any non-ASCII characters in the markup decode as
            // UTF-8.
            webView.loadData(iframeCont, "text/html;charset=utf-8", "utf-8");
            loadingSpinner.setVisibility(View.GONE);
            // The grid fetch is started only here. An empty feed returns early above and never
            // loads the grid.
            loadVideoList();
        }
    }
    /**
     * Assigns recyclerView before starting VideoListTask, whose onPostExecute uses it.
     * A selectedFeed outside 1 to 6 starts no fetch.
     */
    private void loadVideoList() {
        // recyclerView is assigned on every call, before the task that reads it in onPostExecute
        // is started.
        recyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        // Nested scrolling is on, so the grid scrolls together with an enclosing scrolling parent.
        recyclerView.setNestedScrollingEnabled(true);

        // Maps each selectedFeed value to the same URL as the switch in onCreateView; the two must
        // be changed together or the grid would list a different feed from the one playing.
        switch (GlobalState.selectedFeed) {
            case 1:
                new VideoListTask().execute("https://rtvonline.com/json-feed/video-info/rtv-news/morning-news.json");
                break;
            case 2:
                new VideoListTask().execute("https://rtvonline.com/json-feed/video-info/entertainment/taroka-alap.json");
                break;
            case 3:
                new VideoListTask().execute("https://rtvonline.com/json-feed/video-info/rtvmusic/r-generation.json");
                break;
            case 4:
                new VideoListTask().execute("https://rtvonline.com/json-feed/video-info/rtv-talk-show/kemon-bd-chai.json");
                break;
            case 5:
                new VideoListTask().execute("https://rtvonline.com/json-feed/video-info/rtvdrama/single-drama.json");
                break;
            case 6:
                new VideoListTask().execute("https://rtvonline.com/json-feed/video-info/islamic-show/alokito-quran.json");
                break;

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_video_detail_one, container, false);
        // Stored for RelatedVideoAdapter; it is read later in VideoListTask.onPostExecute.
        context = getContext();
        // Looked up before the switch, so webView is set even on the default branch, where onPause
        // and onResume still use it.
        webView = (WebView) rootView.findViewById(R.id.myWebViewForOneFragmnt);
        loadingSpinner = (ProgressBar) rootView.findViewById(R.id.loadingSpinnerId);

        switch (GlobalState.selectedFeed) {
            case 1:
                new EmbedTask().execute("https://rtvonline.com/json-feed/video-info/rtv-news/morning-news.json");
                break;
            case 2:
                new EmbedTask().execute("https://rtvonline.com/json-feed/video-info/entertainment/taroka-alap.json");
                break;
            case 3:
                new EmbedTask().execute("https://rtvonline.com/json-feed/video-info/rtvmusic/r-generation.json");
                break;
            case 4:
                new EmbedTask().execute("https://rtvonline.com/json-feed/video-info/rtv-talk-show/kemon-bd-chai.json");
                break;
            case 5:
                new EmbedTask().execute("https://rtvonline.com/json-feed/video-info/rtvdrama/single-drama.json");
                break;
            case 6:
                new EmbedTask().execute("https://rtvonline.com/json-feed/video-info/islamic-show/alokito-quran.json");
                break;
            default:
                // For an unknown feed number the fragment returns no view and starts no task.
                return null;
        }
        return rootView;
    }


    @Override
    public void onPause() {
        super.onPause();
        // Passed on to the WebView so it pauses its work while the fragment is paused; onResume
        // below restarts it.
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

}
