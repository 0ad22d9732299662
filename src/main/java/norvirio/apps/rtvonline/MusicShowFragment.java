/*
 * Shows a music show feed as a WebView player above a grid of related videos. onCreateView starts
 * EmbedTask, which loads only the feed's embed codes and renders the first as an iframe page in
 * the WebView. It then calls setupRecycler, which starts MusicFeedTask on the same URL. That task
 * parses full items, drops the first one and shows up to four of the rest through
 * RelatedVideoAdapter. It also fills the public fields and contentHtml from the new first item,
 * the feed's second entry. onPause and onResume are forwarded to the WebView so it pauses and
 * resumes with the fragment.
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

public class MusicShowFragment extends Fragment {

    public View rootView;
    /**
     * Shared by both tasks. EmbedTask fills it with embed-only items on its background thread, and
     * MusicFeedTask later swaps in its full list.
     */
    ArrayList<VideoItem2> videos = new ArrayList<VideoItem2>();
    private String entryTime;
    private String updateTime;

    private RecyclerView recyclerView;
    public String imageUrl;
    ProgressBar loadingSpinner;
    private WebView webView;

    private RecyclerView.Adapter adapter;
    public String embedCode;
    /**
     * HTML for the first grid item: the title, the publish and update times, then that item's
     * embed code. It is null until MusicFeedTask finishes.
     */
    public String contentHtml;
    public String title;
    public String category;

    /**
     * A Locale.US parse of "yyyy-MM-dd HH:mm:ss", a bn-BD output with 12-hour "hh" and an AM/PM
     * marker, and the default time zone on both sides.
     */
    private String formatDate(String date) throws ParseException {
        SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date date1 = input.parse(date);
        SimpleDateFormat output = new SimpleDateFormat("dd MMM yyyy hh:mm a", new Locale("bn", "BD"));
        output.setTimeZone(TimeZone.getDefault());
        return output.format(date1);
    }

    /**
     * Reads rootView, so it runs from onCreateView after inflation, and it starts the load that
     * fills the grid.
     */
    private void setupRecycler() {

        recyclerView = rootView.findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(mLayoutManager);
        // The grid does not scroll by itself and moves with its scrolling parent instead.
        recyclerView.setNestedScrollingEnabled(false);
        new MusicFeedTask().execute("https://media.example/json-feed/video-info/music/musical-show.json");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home_drama_sec_two_fragment_part2, container, false);
        getContext();
        webView = (WebView) rootView.findViewById(R.id.myWebViewForOneFragmnt);
        loadingSpinner = rootView.findViewById(R.id.loadingSpinnerId);
        // EmbedTask feeds the WebView player and MusicFeedTask feeds the grid. MusicFeedTask parses
        // into its own list and hands it to videos only on the main thread.
        new EmbedTask().execute("https://media.example/json-feed/video-info/music/musical-show.json");
        // The two tasks fetch the same URL separately. The first result drives the player and the
        // second drives the grid.
        setupRecycler();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // WebView.onPause pauses the page's extra processing, such as script and plugins, while
        // the fragment is paused, and onResume restores it.
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    /**
     * Reads only the embed codes and turns the first one into a player page in the WebView.
     */
    public class EmbedTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            JsonFetcher jsonFetcher = new JsonFetcher();
            String jsonStr = jsonFetcher.fetchContent(params[0]);
            // A null fetch result skips parsing and goes to the error log.
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // Only embed_code is read, so items missing the other keys still count. An
                    // item without embed_code ends the loop, leaving the items parsed so far in
                    // videos.
                    JSONArray videoList = (JSONArray) jsonObj.get("online");
                    videos = new ArrayList<VideoItem2>();
                    try {
                        for (int i = 0; i < videoList.length(); i++) {
                            JSONObject obj = videoList.getJSONObject(i);
                            VideoItem2 video = new VideoItem2();
                            String videoEmbedCode = obj.getString("embed_code");
                            video.setEmbedCode(videoEmbedCode);
                            videos.add(video);
                            publishProgress();
                        }
                        return null;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return null;
                    }
                } catch (JSONException e) {
                    // malformed response is reported below
                }
            }
            Log.e("tag", "Couldn't get json from server.");
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // An empty list hides the spinner and leaves the WebView as it was.
            if (videos.isEmpty()) {
                loadingSpinner.setVisibility(View.GONE);
                return;
            }
            // Item 0 is the one played here, and MusicFeedTask leaves that same item out of the
            // grid.
            String embedCode = videos.get(0).getEmbedCode();
            String videoId = "";
            // the video id sits between "embed/" and the next quote
            try {
                // This expects the id to be followed by a closing quote. For example, in
                // "src=\"//host/embed/abc123\" frameborder=\"0\"" the cut stops at the quote
                // right after "abc123". indexOf takes the first "embed" in the code. On an
                // exception videoId stays "".
                int v_index = embedCode.indexOf("embed");
                int x_index = embedCode.indexOf('"', v_index + 6);
                videoId = embedCode.substring(v_index + 6, x_index);
                videoId = "https://www.youtube.com/embed/" + videoId;
            } catch (Exception e) {
                Log.d("", e.getMessage());
            }

            String myHtmlString = "";
            // Builds a whole page: an icon stylesheet loaded from a CDN, the SolaimanLipi font
            // from the app's assets, and an iframe whose src is the HTML-escaped embed URL. An
            // empty videoId gives an empty src.
            myHtmlString = "<html><head><link rel=\"stylesheet\" href=\"https://cdnjs.cloudflare.com/ajax/libs/font-awesome/4.7.0/css/font-awesome.min.css\">" +
                    "<style>@font-face {" +
                    "font-family: 'solaimanlipi';" +
                    "src: url('file:///android_asset/fonts/solaimanlipi.ttf');" +
                    "}" +
                    "body {" +
                    "font-family: 'solaimanlipi';" +
                    "}" +
                    "        img{ max-width:100%; height:auto !important}" +
                    "        iframe{ max-width:100%; display:inline-block; overflow:hidden; }" +
                    "*{ margin:0px; padding:0px}" +
                    "        </style></head><body style='height:250; width:100%; overflow:hidden;font-family:solaimanlipi' scrolling='0' >" +
                    "        <h2 style='font-family:solaimanlipi'><iframe width=100%; height=100%; scrolling='0' frameborder='0' src=\"" + TextUtils.htmlEncode(videoId) + "\" ></iframe><strong></strong> <br/></h2>" +
                    "               <style>.icon{width:35px; height:30px; border-radius:50%; background:#6A5ACD;}" +
                    ".icon1{width:35px; height:30px; border-radius:50%; background:#262626;}" +
                    ".icon2{width:35px; height:30px; border-radius:50%; background:#262626;}" +
                    ".icon3{width:35px; height:30px; border-radius:50%; background:#F23000;}" +
                    ".social_icon{display:block}" +
                    ".fotter{padding-bottom:15px;text-align:center;}" +
                    "</style>" +
                    "<div class='container'><div class='row'>" +
                    "<div class='col-md-12'style='background:#000;'><div class='eskaton'style='text-align:center; color:#000;'></div></div></div></div></body></html>";
            // The settings are applied before the page is loaded, so it loads with script and DOM
            // storage enabled.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            // The "utf-8" argument tells the WebView how to decode the page, which holds Bengali
            // text. A null base URL gives the page no origin of its own.
            webView.loadDataWithBaseURL(null, myHtmlString, "text/html", "utf-8", null);
            loadingSpinner.setVisibility(View.GONE);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingSpinner.setIndeterminate(true);
            loadingSpinner.setVisibility(View.VISIBLE);
        }
    }

    public class MusicFeedTask extends AsyncTask<String, Void, Void> {

        /**
         * Private to this task, so the background thread never writes the shared videos field. It
         * stays empty if the fetch or the parse fails before any item.
         */
        private ArrayList<VideoItem2> items = new ArrayList<VideoItem2>();

        @Override
        protected Void doInBackground(String... params) {
            JsonFetcher jsonFetcher = new JsonFetcher();
            String jsonStr = jsonFetcher.fetchContent(params[0]);
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    JSONArray videoList = (JSONArray) jsonObj.get("online");
                    // Replaced before the loop. If item 3 lacks a key, items keeps items 0 to 2.
                    items = new ArrayList<VideoItem2>();
                    try {
                        for (int i = 0; i < videoList.length(); i++) {
                            JSONObject obj = videoList.getJSONObject(i);
                            VideoItem2 video = new VideoItem2();
                            String catId = obj.getString("cat_id");
                            String parentCatId = obj.getString("parent_cat_id");
                            String videoTitle = obj.getString("video_title");
                            String videoEmbedCode = obj.getString("embed_code");
                            String videoImage = obj.getString("cover_photo");
                            String operator = obj.getString("operator");
                            String entryTime = obj.getString("entry_time");
                            String updateTime = obj.getString("update_time");
                            video.setCatId(catId);
                            video.setParentCatId(parentCatId);
                            video.setTitle(videoTitle);
                            video.setEmbedCode(videoEmbedCode);
                            video.setCoverPhoto(videoImage);
                            video.setOperator(operator);
                            video.setEntryTime(entryTime);
                            video.setUpdateTime(updateTime);
                            items.add(video);
                            publishProgress();
                        }
                        return null;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return null;
                    }
                } catch (JSONException e) {
                    // malformed response is reported below
                }
            }
            Log.e("tag", "Couldn't get json from server.");
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // getView is null once the fragment's view is destroyed, and nothing is touched then.
            if (getView() == null) {
                return;
            }
            videos = items;
            // At least two items are needed: after the first is removed, one must remain for
            // get(0) below. Otherwise the grid keeps its previous state.
            if (videos.size() < 2) {
                return;
            }
            ArrayList<VideoItem2> recentVideos = new ArrayList<VideoItem2>();
            // Removes the item that EmbedTask plays, and because videos and items are the same
            // list, items loses it too. For feed items A to F, the grid gets B, C, D and E, and B
            // supplies the fields below.
            videos.remove(0);
            // A get past the end throws and is logged, so a shorter list gives fewer cells.
            for (int i = 0; i < 4; i++) {
                try {
                    recentVideos.add(videos.get(i));
                } catch (Exception e) {
                    Log.d("", "Not found");
                }
            }
            imageUrl = videos.get(0).getCoverPhoto();
            embedCode = videos.get(0).getEmbedCode();
            title = videos.get(0).getTitle();
            category = videos.get(0).getCategory();
            // A new adapter on each run replaces whatever the grid showed before.
            adapter = new RelatedVideoAdapter(recentVideos, getContext());
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            try {
                // Unlike the Kafela fragment, both dates keep ASCII digits and both fall back to
                // an empty string when parsing fails.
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
            // title is HTML-escaped, while embedCode is inserted as raw markup. A failed date
            // parse leaves that date out.
            contentHtml = "<div class='container'><div class='row'>        <h2 style='font-family:solaimanlipi'>" + (title == null ? null : TextUtils.htmlEncode(title)) + "</h2>" +
                    "<strong>প্রকাশ :</strong>" + entryTime + " | <strong>আপডেট :</strong>" + updateTime + "<br/><br/>       <div style='width:100%'>" + embedCode + "  </div><div style='overflow-x:hidden;'>" +
                    "<br/><br/>               </div></div></div>";
        }

        @Override
        protected void onPreExecute() {
            // Shows no spinner of its own; only EmbedTask shows and hides the spinner.
            super.onPreExecute();
        }
    }

}
