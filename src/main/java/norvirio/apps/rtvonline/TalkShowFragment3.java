/*
 * Builds a talk-show page from one video feed that two separate tasks fetch and parse. EmbedTask
 * turns the first entry's embed code into a player page for the WebView. VideoListTask drops that
 * entry, shows up to four of the rest in a two-column grid through RelatedVideoAdapter, and
 * assembles an HTML summary with Bengali-formatted dates from the new first entry. The spinner
 * belongs to EmbedTask, which shows it before fetching and hides it when done. The WebView is
 * paused and resumed along with the fragment.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mcc.RTV.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TalkShowFragment3 extends Fragment {
    public String html;
    public String firstCatId;
    public String parentCatId;
    public String coverPhoto;
    public String title;
    /**
     * The publish time of the entry after the played one, formatted by toBanglaDate. It is empty
     * when parsing fails; updatedAt below follows the same rule for the update time.
     */
    private String publishedAt;

    private String updatedAt;

    ProgressBar progressBar;
    private WebView webView;
    public View rootView;

    /**
     * VideoListTask replaces this list wholesale during its background parse. EmbedTask keeps its
     * own separate list.
     */
    ArrayList<VideoItem2> items =new ArrayList<>();

    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_home_talkshow_sec_one_fragment_part1, container, false);
        Context context =getContext();

        webView = rootView.findViewById(R.id.myWebViewForOneFragmnt);

        progressBar = rootView.findViewById(R.id.loadingSpinnerId);

        // Both tasks start with the same feed URL, and each downloads and parses it independently.
        EmbedTask loadTask2 = new EmbedTask();
        loadTask2.execute("https://tv-portal.example/json-feed/video-info/talk-show/kemon-bd-chai.json");

        loadVideoList();

        return rootView;
    }

    private void loadVideoList() {
        recyclerView = rootView.findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);

        // Two cards per row. Nested scrolling is turned off so the grid moves with the surrounding
        // layout.
        GridLayoutManager gridLayoutManager=new GridLayoutManager(getActivity(),2);
        recyclerView.setLayoutManager(gridLayoutManager);

        recyclerView.setNestedScrollingEnabled(false);

        VideoListTask loadTask = new VideoListTask();
        loadTask.execute("https://tv-portal.example/json-feed/video-info/talk-show/kemon-bd-chai.json");
    }

    public class VideoListTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... strings) {
            JsonFetcher jsonFetcher = new JsonFetcher();
            String json = jsonFetcher.fetchContent(strings[0]);

            if (json != null) {

                try {
                    JSONObject jObj = new JSONObject(json);

                    // The feed must hold an array under "online". A parse failure or a missing key
                    // falls through to the log line below.
                    JSONArray online = (JSONArray) jObj.get("online");

                    items = new ArrayList<>();

                    try {
                        // All eight string fields are required. The first entry missing one stops
                        // the loop, and the entries parsed before it are kept.
                        for (int j = 0; j < online.length(); j++) {
                            JSONObject temp = online.getJSONObject(j);

                            VideoItem2 info = new VideoItem2();

                            String catId = temp.getString("cat_id");
                            String parentCatId = temp.getString("parent_cat_id");
                            String videoTitle = temp.getString("video_title");
                            String embedCode = temp.getString("embed_code");
                            String coverPhoto = temp.getString("cover_photo");
                            String operator = temp.getString("operator");
                            String entryTime = temp.getString("entry_time");
                            String updateTime = temp.getString("update_time");

                            info.setCatId(catId);
                            info.setParentCatId(parentCatId);
                            info.setTitle(videoTitle);
                            info.setEmbedCode(embedCode);
                            info.setCoverPhoto(coverPhoto);
                            info.setOperator(operator);
                            info.setEntryTime(entryTime);
                            info.setUpdateTime(updateTime);

                            items.add(info);

                            publishProgress();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Returning here after any successful top-level parse skips the failure log,
                    // even when the array was empty.
                    return null;

                } catch (JSONException ex) {
                }

            }

            Log.e("tag", "Couldn't get json from server.");

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (getContext() == null) return;

            ArrayList<VideoItem2> trimmedList = new ArrayList<>();

            // With fewer than two entries there is nothing beyond the played video, so the grid is
            // never filled.
            if (items.size() < 2) {
                return;
            }

            // Entry 0 is the one EmbedTask plays, so it is dropped from the related list, and the
            // old second entry becomes index 0.
            items.remove(0);

            // Takes up to four entries. An index past the end throws, and the exception is only
            // logged. Example: a feed of 4 entries leaves 3 after removal, so three cards are
            // added and i=3 logs "Not found".
            for (int i = 0; i < 4; i++) {
                try {
                    trimmedList.add(items.get(i));
                } catch (Exception ex) {
                    Log.d("", "Not found");
                }
            }

            firstCatId=items.get(0).getCoverPhoto();
            parentCatId = items.get(0).getEmbedCode();
            title=items.get(0).getTitle();
            coverPhoto=items.get(0).getParentCatId();

            adapter = new RelatedVideoAdapter(trimmedList, getContext());
            recyclerView.setAdapter(adapter);

            adapter.notifyDataSetChanged();

            try {
                // Each date is parsed in its own try block, so one bad timestamp does not blank
                // the other.
                publishedAt=toBanglaDate(items.get(0).getEntryTime());
            } catch (ParseException e) {
                publishedAt = "";
                e.printStackTrace();
            }

            try {
                updatedAt=toBanglaDate(items.get(0).getUpdateTime());
            } catch (ParseException e) {
                updatedAt = "";
                e.printStackTrace();
            }

            // Only the title is escaped. The date strings and the parentCatId value go into the
            // markup as is.
            html="<div class='container'><div class='row'>        <h2 style='font-family:solaimanlipi'>"+(title == null ? null : TextUtils.htmlEncode(title))+"</h2><strong>প্রকাশ :</strong>"+publishedAt+" | <strong>আপডেট :</strong>"+updatedAt+"<br/><br/>       <div style='width:100%' "+parentCatId+"  </div><div style='overflow-x:hidden;'><br/><br/>               </div><style></div></div></div>";

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }
    }

    public class EmbedTask extends AsyncTask<String, Void, Void>{

        /**
         * Its own list, which shadows the fragment's items, so this task never touches
         * VideoListTask's data.
         */
        ArrayList<VideoItem2> items = new ArrayList<>();

        @Override
        protected Void doInBackground(String... strings) {
            JsonFetcher jsonFetcher = new JsonFetcher();
            String json = jsonFetcher.fetchContent(strings[0]);

            if (json != null) {

                try {
                    JSONObject jObj = new JSONObject(json);

                    JSONArray online = (JSONArray) jObj.get("online");

                    items = new ArrayList<>();

                    try {
                        for (int j = 0; j < online.length(); j++) {
                            JSONObject temp = online.getJSONObject(j);

                            VideoItem2 info = new VideoItem2();

                            // Only embed_code is read here, and an entry without it ends the loop.
                            String embedCode = temp.getString("embed_code");

                            info.setEmbedCode(embedCode);

                            items.add(info);

                            publishProgress();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    return null;

                } catch (JSONException ex) {
                }

            }

            Log.e("tag", "Couldn't get json from server.");

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // An empty feed hides the spinner and leaves the WebView blank.
            if (items.isEmpty()) {
                progressBar.setVisibility(View.GONE);
                return;
            }

            String embedCode=items.get(0).getEmbedCode();
            String source="";

            try {
                // Pull the video id out of the iframe embed code
                int startInstance=embedCode.indexOf("embed");
                // Starts 6 characters after the first "embed", which skips that word and the slash
                // after it, and ends at the next double quote. Example: src="/embed/abc123" gives
                // abc123.
                int endInstance = embedCode.indexOf('"', startInstance+6);
                source = "https://www.youtube.com/embed/"+embedCode.substring(startInstance+6,endInstance);
            }
            catch (Exception ex){Log.d("",ex.getMessage());}

            // The page loads a font from the app's assets by file URL and limits img and iframe
            // widths to the page width. The player URL is HTML-escaped before it goes into the
            // iframe src.
            String content = "<html>"+
                    "<head>"+
                    "<link rel=\"stylesheet\" href=\"https://cdnjs.cloudflare.com/ajax/libs/font-awesome/4.7.0/css/font-awesome.min.css\">"+
                    "<style>@font-face {font-family: 'solaimanlipi';"+
                    "src: url('file:///android_asset/fonts/solaimanlipi.ttf');}"+
                    "body {"+
                    "font-family: 'solaimanlipi';"+
                    "}  "+
                    "      img{ max-width:100%; height:auto !important}"+
                    "        iframe{ max-width:100%; display:inline-block; overflow:hidden; }"+
                    "*{ margin:0px; padding:0px}"+
                    "        "+
                    "</style>"+
                    "</head><body style='height:250; width:100%; overflow:hidden;font-family:solaimanlipi' scrolling='0' > "+
                    "       <h2 style='font-family:solaimanlipi'><iframe width=100%; height=100%; scrolling='0' frameborder='0' src=\""+TextUtils.htmlEncode(source)+"\" ></iframe><strong></strong> <br/></h2>" +
                    "               <style>.icon{width:35px; height:30px; border-radius:50%; background:#6A5ACD;}.icon1{width:35px; height:30px; border-radius:50%; background:#262626;}.icon2{width:35px; height:30px; border-radius:50%; background:#262626;}.icon3{width:35px; height:30px; border-radius:50%; background:#F23000;}.social_icon{display:block}.fotter{padding-bottom:15px;text-align:center;}</style>"+
                    "<div class='container'>"+
                    "<div class='row'>"+
                    "<div class='col-md-12'style='background:#000;'>"+
                    "<div class='eskaton'style='text-align:center; color:#000;'>"+
                    "</div>"+
                    "</div>"+
                    "</div>"+
                    "</div>"+
                    "</body></html>";

            // JavaScript and DOM storage are switched on right before the player page loads.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);

            // A null base URL makes the WebView treat the page as about:blank.
            webView.loadDataWithBaseURL(null, content, "text/html;charset=utf-8", "utf-8", null);

            progressBar.setVisibility(View.GONE);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setIndeterminate(true);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {

        super.onPause();

        // Asks the WebView to pause whatever processing it can while the fragment is paused.
        // onResume below resumes it.
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    /**
     * Takes a "yyyy-MM-dd HH:mm:ss" input and returns day, Bengali month name, year and 24-hour
     * time in the default zone. Unlike the card dates, no ASCII-to-Bengali digit replacement is
     * applied afterwards.
     */
    private String toBanglaDate(String date) throws ParseException {
        Date temp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date);

        DateFormat formatter = new SimpleDateFormat("dd MMM yyyy HH:mm", new Locale("bn", "BD"));
        formatter.setTimeZone(TimeZone.getDefault());

        return formatter.format(temp);
    }
}
