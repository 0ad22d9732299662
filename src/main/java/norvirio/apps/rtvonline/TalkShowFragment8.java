/*
 * Shows a talk-show video page: a WebView player for the feed's first video above a two-column
 * grid of up to four related videos. onCreateView finds the WebView and spinner, then starts
 * EmbedLoadTask, which fetches the feed, takes the first entry's embed code and loads an iframe
 * page into the WebView. initRecyclerView then starts FeedTask on the same feed; it parses every
 * field, drops the first entry and gives the next four to RelatedVideoAdapter. Both tasks replace
 * the shared videos list in the background and read it back in onPostExecute on the main thread.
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

public class TalkShowFragment8 extends Fragment {


    /**
     * Each onCreateView sets this instance's RecyclerView and adapter.
     */
    private RecyclerView recyclerView;
    /**
     * Set by FeedTask.onPostExecute from the first item left after the feed's first entry is
     * dropped.
     */
    public String coverPhoto, embedCode, title, htmlContent, categoryId;
    public View rootView;
    ProgressBar progressBar;
    /**
     * Shared by both tasks: each doInBackground assigns a new list before filling it, so an
     * onPostExecute reads whichever list was assigned last.
     */
    ArrayList<VideoItem2> videos = new ArrayList<>();
    private RecyclerView.Adapter adapter;
    private String entryTime, updateTime;
    private WebView webView;

    /**
     * Same conversion as the adapter's formatDate, but with no Bengali digit step, so digits stay
     * as the bn-BD formatter prints them.
     */
    private String formatDate(String strDate) throws ParseException {
        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(strDate);

        // "HH" is the 24-hour clock, so 14:05 prints as 14:05.
        SimpleDateFormat srcDateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm", new Locale("bn", "BD"));
        srcDateFormat.setTimeZone(TimeZone.getDefault());
        String formatedSrcDate = srcDateFormat.format(date);

        return formatedSrcDate;

    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        // A fixed size lets RecyclerView skip measuring itself again when the adapter's contents
        // change.
        recyclerView.setHasFixedSize(true);

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);

        // The adapter is attached only when this task finishes, so the grid stays empty until
        // then.
        new FeedTask().execute("https://tvfeed.example/json-feed/video-info/talk-show/our-democracy.json");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(
                R.layout.fragment_home_talkshow_sec_two_fragment_part1, container, false);
        getContext();

        webView = (WebView) rootView.findViewById(R.id.myWebViewForOneFragmnt);
        progressBar = (ProgressBar) rootView.findViewById(R.id.loadingSpinnerId);

        // webView and progressBar must be found first, because execute calls onPreExecute right
        // away on this thread and onPreExecute uses progressBar.
        new TalkShowFragment8.EmbedLoadTask().execute("https://tvfeed.example/json-feed/video-info/talk-show/our-democracy.json");
        // Must come after rootView is set, because initRecyclerView looks up the grid in it.
        initRecyclerView();


        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passes the fragment's pause and resume on to the WebView so it can pause and restart its
        // own work.
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    /**
     * Full parse of the feed for the related grid and the header fields.
     */
    public class FeedTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {

            JsonFetcher jsonFetcher = new JsonFetcher();
            // A null result is logged and videos stays unchanged. Text that isn't a JSON object,
            // or lacks an online entry, is logged in the outer catch, and the task returns before
            // videos is replaced.
            String json = jsonFetcher.fetchContent(params[0]);
            if (json != null) {
                try {
                    JSONObject jsonObj = new JSONObject(json);
                    JSONArray jsonArr = (JSONArray) jsonObj.get("online");
                    videos = new ArrayList<>();
                    try {
                        // getString throws JSONException when an entry lacks any of the eight
                        // keys. The inner catch then ends the loop but keeps the items already
                        // added, so a bad third entry leaves two.
                        for (int i = 0; i < jsonArr.length(); i++) {
                            JSONObject videoItem = jsonArr.getJSONObject(i);
                            VideoItem2 item = new VideoItem2();

                            String cat_id = videoItem.getString("cat_id");
                            String par_cat_id = videoItem.getString("parent_cat_id");
                            String video_title = videoItem.getString("video_title");
                            String embed_code = videoItem.getString("embed_code");
                            String cover_photo = videoItem.getString("cover_photo");
                            String operator = videoItem.getString("operator");
                            String entry_time = videoItem.getString("entry_time");
                            String update_time = videoItem.getString("update_time");

                            item.setCatId(cat_id);
                            item.setParentCatId(par_cat_id);
                            item.setTitle(video_title);
                            item.setEmbedCode(embed_code);
                            item.setCoverPhoto(cover_photo);
                            item.setOperator(operator);
                            item.setEntryTime(entry_time);
                            item.setUpdateTime(update_time);


                            videos.add(item);
                            publishProgress();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    Log.e("tag", "Couldn't get json from server.");
                    return null;
                }
            } else {
                Log.e("tag", "Couldn't get json from server.");
            }


            return null;
        }


        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            // Stops when the fragment is no longer attached, since the adapter needs a Context.
            if (getContext() == null) return;

            ArrayList<VideoItem2> itemsWithoutHome = new ArrayList<>();
            // Drop the first item; up to four of the rest fill the related list
            videos.remove(0);
            // A feed of six entries leaves five after the removal, and indexes 0-3 (feed entries
            // two to five) are added. With fewer than four left, get throws for each missing index
            // and the catch skips it.
            for (int i = 0; i < 4; i++) {
                try {
                    itemsWithoutHome.add(videos.get(i));

                } catch (Exception e) {
                    Log.d("", "Not found");
                }
            }

            // videos.get(0) is now the feed's second entry, which is also the first card in the
            // grid. These lines need at least two feed entries.
            coverPhoto = videos.get(0).getCoverPhoto();
            embedCode = videos.get(0).getEmbedCode();
            title = videos.get(0).getTitle();
            categoryId = videos.get(0).getParentCatId();

            //Creating recyclerview adapter
            adapter = new RelatedVideoAdapter(itemsWithoutHome, getContext());

            //Setting adapter to recyclerview
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            try {

                // On a ParseException, entryTime is left empty.
                entryTime = formatDate(videos.get(0).getEntryTime());
            } catch (ParseException e) {
                entryTime = "";
                e.printStackTrace();
            }
            try {

                updateTime = formatDate(videos.get(0).getUpdateTime());
            } catch (ParseException e) {
                updateTime = "";
                e.printStackTrace();
            }

            // Combines the title, the formatted entry and update times and the raw embed code into
            // markup kept in htmlContent.
            htmlContent = "<div class='container'><div class='row'>        <h2 style='font-family:solaimanlipi'>" + title + "</h2><strong>প্রকাশ :</strong>" + entryTime + " | <strong>আপডেট :</strong>" + updateTime + "<br/><br/>       <div style='width:100%' " + embedCode + "  </div><div style='overflow-x:hidden;'><br/><br/>               </div><style></div></div></div>";


        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }
    }

    /**
     * Fetches the same feed as FeedTask but keeps only each entry's embed code, which drives the
     * player at the top of the page.
     */
    public class EmbedLoadTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {

            JsonFetcher jsonFetcher = new JsonFetcher();
            String json = jsonFetcher.fetchContent(params[0]);

            if (json != null) {
                try {
                    JSONObject jsonObj = new JSONObject(json);
                    JSONArray jsonArr = (JSONArray) jsonObj.get("online");
                    videos = new ArrayList<>();
                    try {
                        for (int i = 0; i < jsonArr.length(); i++) {
                            JSONObject videoItem = jsonArr.getJSONObject(i);
                            VideoItem2 item = new VideoItem2();
                            String embed_code = videoItem.getString("embed_code");
                            item.setEmbedCode(embed_code);
                            videos.add(item);
                            publishProgress();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    Log.e("tag", "Couldn't get json from server.");
                    return null;
                }
            } else {
                Log.e("tag", "Couldn't get json from server.");
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            String url = "";

            // Uses the feed's first entry, the one FeedTask drops from the grid, so at least one
            // entry is required.
            String embedCode = videos.get(0).getEmbedCode();
            // Cut the video id out of the iframe embed code
            try {
                // The id lies between "embed/" and the next quote. For example, in
                // ".../embed/ID" allowfullscreen", +6 skips "embed/", leaving "ID". The first
                // "embed" in the string is the one used. If either marker is missing, substring
                // throws and url stays empty.
                int hpos = embedCode.indexOf("embed");
                int con = hpos + 6;
                int con1 = embedCode.indexOf('"', con);
                String youtubeId = embedCode.substring(con, con1);
                url = "https://www.youtube.com/embed/" + youtubeId;

            } catch (Exception e) {
                Log.d("", e.getMessage());
            }

            // The iframe src is the extracted url, so an empty url leaves it blank. The page loads
            // the solaimanlipi font from app assets and keeps images and iframes within the page
            // width.
            String htmlData = "<html><head><link rel=\"stylesheet\" href=\"https://cdnjs.cloudflare.com/ajax/libs/font-awesome/4.7.0/css/font-awesome.min.css\">" +
                    "<style>@font-face {font-family: 'solaimanlipi';src: url('file:///android_asset/fonts/solaimanlipi.ttf');}body {font-family: 'solaimanlipi';}        img{ max-width:100%; height:auto !important}        iframe{ max-width:100%; display:inline-block; overflow:hidden; }*{ margin:0px; padding:0px}        </style></head><body style='height:250; width:100%; overflow:hidden;font-family:solaimanlipi' scrolling='0' >        <h2 style='font-family:solaimanlipi'><iframe width=100%; height=100%; scrolling='0' frameborder='0' src=" + url + " ></iframe><strong></strong> <br/></h2>               <style>.icon{width:35px; height:30px; border-radius:50%; background:#6A5ACD;}.icon1{width:35px; height:30px; border-radius:50%; background:#262626;}.icon2{width:35px; height:30px; border-radius:50%; background:#262626;}.icon3{width:35px; height:30px; border-radius:50%; background:#F23000;}.social_icon{display:block}.fotter{padding-bottom:15px;text-align:center;}</style><div class='container'><div class='row'><div class='col-md-12'style='background:#000;'><div class='eskaton'style='text-align:center; color:#000;'></div></div></div></div></body></html>";

            // JavaScript is turned on so the YouTube iframe player can run its scripts.
            webView.getSettings().setJavaScriptEnabled(true);
            // Enable Local Storage
            webView.getSettings().setDomStorageEnabled(true);
            // A null base URL makes the WebView use about:blank as the page's base.
            webView.loadDataWithBaseURL(null, htmlData, "text/html;charset=utf-8", "utf-8", null);

            // Hides the spinner shown in onPreExecute whether or not a url was found.
            progressBar.setVisibility(View.GONE);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the main thread inside execute, before doInBackground, so the spinner shows
            // while the feed downloads.
            progressBar.setIndeterminate(true);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

}
