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
 * Shows the first telefilm entry of the drama feed in a WebView and up to four following entries
 * in a two-column grid.
 */
public class DramaHomeFragment extends Fragment {

    public View rootView;
    ArrayList<VideoItem2> videos = new ArrayList<>();
    /**
     * Held per fragment instance, together with the adapter below; loadDramaList assigns it.
     */
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private WebView webView;
    public String catId, embedCode, htmlContent, videoTitle, coverPhoto;
    private String entryDate, updateDate;
    ProgressBar loadingSpinner;

    public DramaHomeFragment() {
        // Required empty public constructor
    }

    /**
     * Same conversion as in VideoDetailFragment4: 24-hour input, 24-hour "HH" output
     * marker, bn-BD month names, and the default time zone on both sides. Throws ParseException on
     * a mismatch.
     */
    private String formatDate(String time) throws ParseException {
        String inputPattern = "yyyy-MM-dd HH:mm:ss";
        String outputPattern = "dd MMM yyyy HH:mm";
        SimpleDateFormat toDate = new SimpleDateFormat(inputPattern, Locale.US);
        Date date = toDate.parse(time);
        SimpleDateFormat toTime = new SimpleDateFormat(outputPattern, new Locale("bn", "BD"));

        toTime.setTimeZone(TimeZone.getDefault());
        return toTime.format(date);
    }

    /**
     * Fetches the full telefilm feed for the grid. It is started right after DramaEmbedTask
     * without waiting for it; each task fills its own items, and only this one assigns videos.
     */
    public class DramaListTask extends AsyncTask<String, Void, Void> {
        private final ArrayList<VideoItem2> items = new ArrayList<>();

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
                    items.clear();
                    // getString throws on a missing key, which ends the loop here and keeps the
                    // items added so far.
                    try {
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
                            items.add(video);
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
            if (getContext() == null) return;

            videos = items;
            //Create a new array list for related videos
            ArrayList<VideoItem2> relatedVideos = new ArrayList<>();
            // The related grid and fields below need a second entry.
            if (videos.size() < 2) {
                return;
            }
            //Remove video loaded on webview from the list
            videos.remove(0);
            //Add top four related videos on the array list
            for(int i = 0; i<4; i++) {
                // With fewer than four items left, each out-of-range get throws and is logged, so
                // the grid shows fewer cells.
                try{
                    relatedVideos.add(videos.get(i));
                }catch (Exception e){
                    Log.d("", "Not found");

                }

            }

            // After remove(0), index 0 is the feed's second entry, which is also first in
            // relatedVideos.
            catId = videos.get(0).getCatId();
            embedCode = videos.get(0).getEmbedCode();
            videoTitle = videos.get(0).getTitle();
            coverPhoto = videos.get(0).getCoverPhoto();

            adapter = new RelatedVideoAdapter(relatedVideos, getContext());
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            // On a parse failure entryDate is left empty, and updateDate below behaves the same
            // way.
            try {
                entryDate = formatDate(videos.get(0).getEntryTime());
            } catch (ParseException e) {
                entryDate = "";
                e.printStackTrace();
            }
            try {
                updateDate = formatDate(videos.get(0).getUpdateTime());
            } catch (ParseException e) {
                updateDate = "";
                e.printStackTrace();
            }

            htmlContent =  "<div class='container'><div class='row'>" +
                    "        <h2 style='font-family:solaimanlipi'>" + videoTitle + "</h2>" +
                    "<strong>প্রকাশ :</strong>" + entryDate + " | <strong>আপডেট :</strong>" + updateDate +
                    "<br/><br/>" +
                    "       <div style='width:100%' " + embedCode + "  </div>" +
                    "<div style='overflow-x:hidden;'><br/><br/>" +
                    "               </div>" +
                    "<style>" +
                    "</div>" +
                    "</div>" +
                    "</div>";
        }
    }

    /**
     * Uses only the embed code of entry 0 and shows it in the WebView.
     */
    public class DramaEmbedTask extends AsyncTask<String, Void, Void> {
        private final ArrayList<VideoItem2> items = new ArrayList<>();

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
                    items.clear();
                    try {
                        for (int i = 0; i < jAr.length(); i++) {
                            //Get all json objects from arry
                            JSONObject c = jAr.getJSONObject(i);
                            //Get single video item
                            VideoItem2 video = new VideoItem2();
                            String embedCode = c.getString("embed_code");
                            video.setEmbedCode(embedCode);
                            items.add(video);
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

            // Nothing is loaded into the WebView when the feed has no entries.
            if (items.isEmpty()) {
                loadingSpinner.setVisibility(View.GONE);
                return;
            }
            String embed = items.get(0).getEmbedCode();

            String embedSrc ="";
            try {
                // "embed/" is skipped, and the id ends at the next quote. If a marker is missing,
                // embedSrc stays empty.
                embedSrc = "https://www.youtube.com/embed/" + embed.substring(embed.indexOf("embed") + 6, embed.indexOf('"', embed.indexOf("embed") + 6));
            } catch (Exception e) {
                Log.d("", e.getMessage());
            }

            String iframeCont = "<div class='container'><div class='row'><iframe src=\"" + embedSrc + "\"" +
                    " style=\"width:100%; height:200px\">" +
                    " </iframe></div></div>";
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.loadData(iframeCont, "text/html;charset=utf-8", "utf-8");

            loadingSpinner.setVisibility(View.GONE);
        }
    }

    /**
     * Assigns recyclerView synchronously before starting DramaListTask, so it is set by
     * the time that task's onPostExecute runs.
     */
    private void loadDramaList() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView.setNestedScrollingEnabled(false);
        new DramaListTask().execute("https://rtvonline.com/json-feed/video-info/rtvdrama/telefilm.json");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_home_drama_sec_three_fragment_part1, container, false);
        getContext();
        webView = (WebView) rootView.findViewById(R.id.myWebViewForOneFragmnt);
        loadingSpinner = (ProgressBar) rootView.findViewById(R.id.loadingSpinnerId);

        // Same URL as DramaListTask: this task shows entry 0, and the list task skips it.
        new DramaEmbedTask().execute("https://rtvonline.com/json-feed/video-info/rtvdrama/telefilm.json");
        // Runs straight after the embed task starts, so the two fetches overlap.
        loadDramaList();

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
