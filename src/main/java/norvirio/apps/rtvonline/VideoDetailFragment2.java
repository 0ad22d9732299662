/*
 * Shows a video player and a two-column grid of related videos for one of six feeds, picked by
 * GlobalState.selectedFeed. onCreateView inflates the layout, picks the feed URL from selectedFeed
 * and starts DetailEmbedTask. It then calls loadCategoryVideos, which reads selectedFeed again and
 * starts DetailFeedTask with its own URL. The embed task pulls the video id out of the first
 * entry's embed markup and loads it as an iframe into the WebView. The feed task drops the first
 * entry, fills the grid with up to four of the rest, and stores details of the entry that then
 * leads the list.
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

/**
 * Plays one video from a feed chosen by GlobalState.selectedFeed, with a two-column grid of
 * related videos from the same feed below.
 */
public class VideoDetailFragment2 extends Fragment {
    /**
     * Set in onCreateView. The embed task, onPause and onResume all depend on it being set.
     */
    private WebView webView;

    /**
     * Inflated in onCreateView. loadCategoryVideos looks up the grid inside it, so it must be set
     * first.
     */
    private View rootView;
    /**
     * catId, videoTitle, embedCode and coverPhoto come from the entry at index 0 after the feed
     * task has removed the first entry.
     */
    public String catId;
    public String videoTitle;
    public String embedCode;
    public String coverPhoto;
    /**
     * Built by the feed task from an iframe with the raw embedCode as its src, the publish date
     * and the title.
     */
    public String htmlContent;
    /**
     * Holds formatDate output for that entry, or an empty string when its entry time does not
     * parse.
     */
    private String publishDate;


    /**
     * Each instance holds its own adapter and list view.
     */
    private RecyclerView.Adapter adapter;
    private RecyclerView recyclerView;

    /**
     * The embed task shows this spinner before its fetch and hides it on both of its exits.
     */
    ProgressBar progressBar;

    /**
     * The grid task replaces this field with a fresh list before filling it. Its onPostExecute
     * reads whatever list the field holds when it runs.
     */
    ArrayList<VideoItem2> videos = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_video_detail_two, container, false);

        getContext();


        webView = (WebView) rootView.findViewById(R.id.myWebViewForOneFragmnt);
        progressBar = (ProgressBar) rootView.findViewById(R.id.loadingSpinnerId);

        // The feed is chosen by the selected category
        switch (GlobalState.selectedFeed) {
            // Each value from 1 to 6 picks one URL. loadCategoryVideos maps the same values to the
            // same URLs, so the player and the grid read one feed.
            case 1:

                new VideoDetailFragment2.DetailEmbedTask().execute("https://rtvonline.com/json-feed/video-info/rtv-news/noon.json");

                break;
            case 2:

                new VideoDetailFragment2.DetailEmbedTask().execute("https://rtvonline.com/json-feed/video-info/entertainment/ebong-purnima.json");

                break;
            case 3:

                new VideoDetailFragment2.DetailEmbedTask().execute("https://rtvonline.com/json-feed/video-info/rtvmusic/rtv-special-music.json");

                break;
            case 4:

                new VideoDetailFragment2.DetailEmbedTask().execute("https://rtvonline.com/json-feed/video-info/rtv-talk-show/our-democracy.json");

                break;
            case 5:

                new VideoDetailFragment2.DetailEmbedTask().execute("https://rtvonline.com/json-feed/video-info/rtvdrama/drama-serial.json");

                break;
            case 6:

                new VideoDetailFragment2.DetailEmbedTask().execute("https://rtvonline.com/json-feed/video-info/islamic-show/prosno-korun.json");

                break;
            // Any other value returns no view, so neither task starts and the grid is never set
            // up.
            default:
                return null;
        }

        // Reads selectedFeed again, so the grid follows the value current at this point.
        loadCategoryVideos();


        return rootView;
    }


    /**
     * Fetches the feed but keeps only the embed codes, in a list of its own. It then loads the
     * first entry as an iframe into the WebView.
     */
    public class DetailEmbedTask extends AsyncTask<String, Void, Void> {
        /**
         * Private to the task, so it never touches the fragment's videos list that the grid uses.
         */
        private ArrayList<VideoItem2> embedVideos = new ArrayList<>();

        @Override
        protected Void doInBackground(String... params) {
            // A null fetch result is only logged, which leaves embedVideos empty.
            String jsonStr = new JsonFetcher().fetchContent(params[0]);

            if (jsonStr != null) {
                try {
                    JSONObject obj = new JSONObject(jsonStr);
                    JSONArray videosObj = (JSONArray) obj.get("online");
                    embedVideos = new ArrayList<>();
                    // A missing embed_code ends the loop but keeps the entries parsed so far. Only
                    // an empty result leaves nothing to play.
                    try {
                        for (int i = 0; i < videosObj.length(); i++) {
                            JSONObject objVideo = videosObj.getJSONObject(i);
                            VideoItem2 item = new VideoItem2();

                            String embedCode = objVideo.getString("embed_code");

                            item.setEmbedCode(embedCode);

                            embedVideos.add(item);

                            this.publishProgress();

                        }
                    } catch (final JSONException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException jsonException) {
                    Log.e("tag", "Couldn't get json from server.");
                }

            } else {
                Log.e("tag", "Couldn't get json from server.");
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressBar.setIndeterminate(true);
            // The spinner is set on the main thread before the worker thread starts the fetch.
            progressBar.setVisibility(View.VISIBLE);

        }

        @Override
        protected void onPostExecute(Void result) {
            String youtubeLink = "";
            super.onPostExecute(result);


            // Without a parsed entry, nothing is played.
            if (embedVideos.isEmpty()) {
                progressBar.setVisibility(View.GONE);
                return;
            }
            // For markup like src=".../embed/xyz9", pFrom is the index of "embed" and pFrom + 6
            // skips "embed/". pTo is the closing quote, so the id is xyz9.
            String youtubeId = embedVideos.get(0).getEmbedCode();
            try {
                // Cut the video id out of the embed markup
                int pFrom = youtubeId.indexOf("embed");
                // If no quote follows, pTo is -1 and substring throws. youtubeLink then stays
                // empty, and the iframe has an empty src.
                int pTo = youtubeId.indexOf('"', pFrom + 6);

                youtubeLink = youtubeId.substring(pFrom + 6, pTo);
                youtubeLink = "https://www.youtube.com/embed/" + youtubeLink;
            } catch (Exception e) {
                Log.d("", e.getMessage());
            }

            String embedStyle;
            // Builds a bare markup fragment rather than a full page. The encoded link fills the
            // src attribute and the frame is 200 pixels high.
            embedStyle = "<div class='container'>" +
                    "<div class='row'>" +
                    "<iframe src=\"" + TextUtils.htmlEncode(youtubeLink) + "\" style=\"width:100%; height:200px\"> </iframe>" +
                    "</div>" +
                    "</div>";

            // These settings are applied before the data is loaded, so they are in effect for the
            // iframe.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            // Drop every "href" from the markup
            embedStyle = embedStyle.replace("href", "");

            // The charset is given in the MIME type as well, so the markup is read as UTF-8.
            webView.loadData(embedStyle, "text/html;charset=utf-8", "utf-8");
            progressBar.setVisibility(View.GONE);

        }
    }

    /**
     * Fetches every field of each entry into the fragment's videos field, then fills the grid and
     * the detail fields on the main thread.
     */
    public class DetailFeedTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            // A null result is only logged, and videos keeps whatever list it held before.
            String jsonStr = new JsonFetcher().fetchContent(params[0]);

            if (jsonStr != null) {
                try {
                    JSONObject obj = new JSONObject(jsonStr);
                    // A missing "online" key throws before videos is replaced, and the outer
                    // handler logs it.
                    JSONArray videosObj = (JSONArray) obj.get("online");
                    videos = new ArrayList<>();
                    try {
                        // A missing key in any entry ends the loop but keeps the earlier entries.
                        // For example, if the second entry lacks operator, only one item is kept
                        // and onPostExecute returns early.
                        for (int i = 0; i < videosObj.length(); i++) {
                            JSONObject objVideo = videosObj.getJSONObject(i);
                            VideoItem2 item = new VideoItem2();

                            String catId = objVideo.getString("cat_id");
                            String parent_cat_id = objVideo.getString("parent_cat_id");
                            String title = objVideo.getString("video_title");
                            String embedCode = objVideo.getString("embed_code");
                            String coverPic = objVideo.getString("cover_photo");
                            String operator = objVideo.getString("operator");
                            String entry_time = objVideo.getString("entry_time");
                            String update_time = objVideo.getString("update_time");

                            item.setCatId(catId);
                            item.setParentCatId(parent_cat_id);
                            item.setTitle(title);
                            item.setEmbedCode(embedCode);
                            item.setCoverPhoto(coverPic);
                            item.setOperator(operator);
                            item.setEntryTime(entry_time);
                            item.setUpdateTime(update_time);

                            videos.add(item);

                            this.publishProgress();

                        }
                    } catch (final JSONException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException jsonException) {
                    Log.e("tag", "Couldn't get json from server.");
                }

            } else {
                Log.e("tag", "Couldn't get json from server.");
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * Needs at least two parsed entries. With fewer, the grid is left empty.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Stops once the fragment is detached, because RelatedVideoAdapter is given the
            // Context.
            if (getContext() == null) return;

            ArrayList<VideoItem2> videos2 = new ArrayList<>();

            if (videos.size() < 2) {
                return;
            }
            // The first entry is shown in the player, the related list starts after it
            videos.remove(0);

            // Takes indexes 0 to 3 of what remains. With three entries left, index 3 throws and is
            // logged, so videos2 holds three.
            int videoCount = 4;
            for (int i = 0; i < videoCount; i++) {
                try {
                    videos2.add(videos.get(i));
                } catch (Exception e) {
                    Log.d("", "Not found");
                }
            }

            // After the removal, index 0 holds the feed's second entry, so these fields describe
            // that entry.
            catId = videos.get(0).getParentCatId();
            embedCode = videos.get(0).getEmbedCode();
            videoTitle = videos.get(0).getTitle();
            coverPhoto = videos.get(0).getCoverPhoto();
            // The grid is given only videos2, not the whole remaining list.
            adapter = new RelatedVideoAdapter(videos2, getContext());
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();


            try {
                // On a parse failure, no date is shown.
                publishDate = formatDate(videos.get(0).getEntryTime());
            } catch (ParseException e) {
                publishDate = "";
                e.printStackTrace();
            }

            // embedCode goes into the src attribute as it is, without htmlEncode. The label before
            // the date is Bengali text.
            htmlContent = "<div class='container'><div class='row'>" +
                    "<iframe src=\"" + embedCode + "\" style=\"width:100%; height:200px\"> </iframe>" +
                    "<br/><strong>প্রকাশ :</strong>" + publishDate + " " +
                    "<br/>" + videoTitle + "<br/>" + "</div></div>";

        }
    }

    /**
     * Requires rootView to be inflated already. With selectedFeed outside 1 to 6, the grid gets a
     * layout but no adapter.
     */
    private void loadCategoryVideos() {
        // Sets up the two-column grid and starts the feed task for the current selectedFeed. It
        // needs rootView to be inflated already.
        recyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        // The grid's size does not follow its content, so item changes do not force it to be
        // measured again.
        recyclerView.setHasFixedSize(true);

        GridLayoutManager lLayout = new GridLayoutManager(getActivity(), 2);

        recyclerView.setLayoutManager(lLayout);

        // With nested scrolling off, the grid scrolls along with the surrounding layout.
        recyclerView.setNestedScrollingEnabled(false);
        // The feed is chosen by the selected category
        switch (GlobalState.selectedFeed) {
            case 1:

                // Same URL as case 1 in onCreateView. AsyncTask's serial executor runs this after
                // the embed task.
                new DetailFeedTask().execute("https://rtvonline.com/json-feed/video-info/rtv-news/noon.json");

                break;
            case 2:

                new DetailFeedTask().execute("https://rtvonline.com/json-feed/video-info/entertainment/ebong-purnima.json");

                break;
            case 3:

                new DetailFeedTask().execute("https://rtvonline.com/json-feed/video-info/rtvmusic/rtv-special-music.json");

                break;
            case 4:

                new DetailFeedTask().execute("https://rtvonline.com/json-feed/video-info/rtv-talk-show/our-democracy.json");

                break;
            case 5:

                new DetailFeedTask().execute("https://rtvonline.com/json-feed/video-info/rtvdrama/drama-serial.json");

                break;
            case 6:

                new DetailFeedTask().execute("https://rtvonline.com/json-feed/video-info/islamic-show/prosno-korun.json");

                break;
            default:
                break;
        }
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" and reprints it with Bengali month names in the device time
     * zone. The 24-hour "HH" prints hour 14 as 14. Input that does not
     * match throws ParseException.
     */
    private String formatDate(String dateString) throws ParseException {
        // Locale.US keeps the parsing of digits and separators the same on any device language.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);


        // Lenient parsing turns 2020-02-30 into March 1, 2020, and any text after the seconds is
        // ignored.
        Date inputDate = sdf.parse(dateString);
        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy HH:mm", new Locale("bn", "BD"));
        format.setTimeZone(TimeZone.getDefault());
        String output = format.format(inputDate);
        return output;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the WebView with the fragment. This needs webView to have been set in
        // onCreateView.
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the WebView work that onPause stopped.
        webView.onResume();
    }


}
