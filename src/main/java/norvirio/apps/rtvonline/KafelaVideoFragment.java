/*
 * Downloads a JSON video feed, shows its first video as a large thumbnail and title, and fills a
 * two-column grid with up to four videos from the same feed. onCreateView binds the views, wires
 * scroll-to-top and pull-to-refresh, then calls setupViews, which sets up the grid and click
 * listeners and starts VideoFeedTask. The task parses the feed's "online" array into videos on a
 * background thread. Its onPostExecute, on the main thread, fills the views and stores videoUrl
 * and shareLink. The click listeners pass those two fields to WebViewActivity, so they reflect the
 * latest finished load.
 */
package norvirio.apps.rtvonline;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.mcc.RTV.R;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KafelaVideoFragment extends Fragment {

    public String category;
    private View rootView;
    /**
     * Each VideoFeedTask run replaces this with a new list on its background thread, and
     * onPostExecute reads it. A failed fetch or an unparsable response leaves the previous list in
     * place.
     */
    ArrayList<VideoItem2> videos = new ArrayList<VideoItem2>();
    /**
     * Display strings built in onPostExecute from the first video's timestamps. Only entryTime
     * ends up in the player HTML.
     */
    private String entryTime;
    private String updateTime;
    private NestedScrollView scrollView;
    private Button scrollToTopButton;

    private RecyclerView recyclerView;
    public String imageUrl;
    ProgressBar loadingSpinner;
    /**
     * When true, onPostExecute hides the top thumbnail and title instead of showing them.
     */
    private boolean hideVideo;

    private RecyclerView.Adapter adapter;
    private TextView titleView;
    private ImageView topVideoImage;
    public Context hostContext;
    public String embedCode;
    /**
     * Not a plain URL but an HTML snippet holding the player iframe, the publish time and the
     * title. It is built in onPostExecute and sent as the "URL" extra, and is null until the first
     * load finishes.
     */
    public String videoUrl;
    // Each section's top video link, handed to the player for sharing.
    public String shareLink;
    public String title;

    /**
     * Parses with Locale.US so server timestamps like "2020-03-05 14:07:00" read the same on any
     * device locale. Both formats use the default time zone, so the clock time is not shifted.
     * "HH" gives 24-hour time, so 14:07 comes out as 14:07 with a Bengali month name. Throws
     * ParseException on any other shape.
     */
    private String formatDate(String date) throws ParseException {
        SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date date1 = input.parse(date);
        SimpleDateFormat output = new SimpleDateFormat("dd MMM yyyy HH:mm", new Locale("bn", "BD"));
        output.setTimeZone(TimeZone.getDefault());
        return output.format(date1);
    }

    /**
     * Deletes the app's cache directory, including the directory itself. Any exception is printed
     * and swallowed, so the refresh goes on whether or not the deletion worked.
     */
    public static void clearCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteRecursive(dir);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes depth-first, children before their directory, because File.delete removes only empty
     * directories. It stops at the first child that fails and returns false, leaving the rest in
     * place. It also returns false for null or for a path that is neither a file nor a directory,
     * such as one already gone.
     */
    public static boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
            // File.list returns null when the directory can't be read, and the loop then throws;
            // clearCache catches that.
            for (String child : fileOrDirectory.list()) {
                boolean rv = deleteRecursive(new File(fileOrDirectory, child));
                if (!rv)
                    return false;
            }
            return fileOrDirectory.delete();
        }
        if (fileOrDirectory != null && fileOrDirectory.isFile()) {
            return fileOrDirectory.delete();
        }
        return false;
    }

    /**
     * Sets up the grid, makes the thumbnail and the title open the current top video, and starts
     * the first feed load.
     */
    private void setupViews() {

        Date today = new Date();
        Calendar myCal = Calendar.getInstance();
        myCal.setTime(today);
        myCal.get(Calendar.SECOND);

        // setupViews must run after onCreateView has assigned rootView and the view fields,
        // because the listeners and the task below use them.
        recyclerView = rootView.findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(mLayoutManager);
        // The grid does not scroll on its own, so it moves with the outer NestedScrollView that
        // the scroll-to-top button controls.
        recyclerView.setNestedScrollingEnabled(false);

        // The listener reads videoUrl and shareLink at click time, so a tap opens whatever the
        // most recent finished load stored. The "rurl" extra is the URL of the seventh entry of
        // AppState.videoMenuGroups.
        topVideoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), WebViewActivity.class);
                i.putExtra("URL", videoUrl);
                i.putExtra("rurl", AppState.videoMenuGroups.get(6).getUrl());
                i.putExtra("SURL", shareLink);
                i.putExtra("ttl", "");
                v.getContext().startActivity(i);
            }
        });

        // Sends the same intent as the thumbnail, so tapping either one opens the same player
        // page.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), WebViewActivity.class);
                i.putExtra("URL", videoUrl);
                i.putExtra("rurl", AppState.videoMenuGroups.get(6).getUrl());
                i.putExtra("SURL", shareLink);
                i.putExtra("ttl", "");
                v.getContext().startActivity(i);
            }
        });

        new VideoFeedTask().execute("https://media.example/json-feed/video-info/arabi-kafela.json");
    }

    /**
     * Replaces each ASCII digit with its Bengali digit and leaves every other character alone, so
     * "05 Mar 2020 14:07" becomes "০৫ Mar ২০২০ ১৪:০৭". The order of the replace calls doesn't
     * matter, because no replacement produces an ASCII digit.
     */
    public String toBanglaDigits(String input) {
        return input.replace("0", "০").replace("1", "১")
                .replace("2", "২").replace("3", "৩")
                .replace("4", "৪").replace("5", "৫")
                .replace("6", "৬").replace("7", "৭")
                .replace("8", "৮").replace("9", "৯");
    }

    /**
     * Binds every view field before calling setupViews, which depends on them, and returns the
     * inflated layout to the fragment manager.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view fields hold the views of this instance's layout.
        rootView = inflater.inflate(R.layout.fragment_video_arabikafela, container, false);
        // Stored for the refresh listener, which clears this context's cache.
        hostContext = getContext();

        loadingSpinner = rootView.findViewById(R.id.loadingSpinnerId);
        topVideoImage = (ImageView) rootView.findViewById(R.id.topVideo);
        titleView = (TextView) rootView.findViewById(R.id.titleText);

        TextView textView = (TextView) rootView.findViewById(R.id.textHeader);
        scrollView = (NestedScrollView) rootView.findViewById(R.id.nestedScrollView);
        scrollToTopButton = rootView.findViewById(R.id.scrollToTop);
        scrollToTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posted to the view's message queue, so the scroll runs on a later pass of the
                // main thread.
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fling(0);
                        scrollView.smoothScrollTo(0, 0);
                    }
                });
            }
        });

        final SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.pullToRefresh);
        // Pull-to-refresh clears the cache, keeps the indicator spinning and starts a new load.
        // VideoFeedTask.onPostExecute turns the indicator off again.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                clearCache(hostContext);
                refreshLayout.setRefreshing(true);
                // A new task each time, because an AsyncTask instance can execute only once.
                // Overlapping refreshes each replace videos when they parse.
                new VideoFeedTask().execute("https://media.example/json-feed/video-info/arabi-kafela.json");

            }
        });
        setupViews();
        return rootView;
    }

    /**
     * Fetches and parses on a background thread, then updates the enclosing fragment's views and
     * fields on the main thread.
     */
    public class VideoFeedTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            JsonFetcher jsonFetcher = new JsonFetcher();
            // params[0] is the feed URL. A null result from JsonFetcher skips parsing and goes
            // straight to the error log.
            String jsonStr = jsonFetcher.fetchContent(params[0]);
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // The items sit in the "online" array. A body that is not JSON, or that has no
                    // such key, throws before videos is replaced, so the old list survives.
                    JSONArray videoList = (JSONArray) jsonObj.get("online");
                    videos = new ArrayList<VideoItem2>();
                    try {
                        // Each item must carry all eight string keys. A missing key throws, ending
                        // the loop with the items before it already in videos as a partial list.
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
            // getContext is null once the fragment is detached, and the views are then left
            // untouched.
            if (getContext() == null) {
                return;
            }
            ((SwipeRefreshLayout) rootView.findViewById(R.id.pullToRefresh)).setRefreshing(false);
            // Empty means nothing was parsed. The spinner is hidden, and the header and grid from
            // any earlier load stay as they were.
            if (videos.isEmpty()) {
                loadingSpinner.setVisibility(View.GONE);
                return;
            }
            ArrayList<VideoItem2> recentVideos = new ArrayList<VideoItem2>();
            // Takes the first four items, including the top video. With three items, get(3) throws
            // and is logged, leaving three cells.
            for (int i = 0; i < 4; i++) {
                try {
                    recentVideos.add(videos.get(i));
                } catch (Exception e) {
                    Log.d("", "Not found");
                }
            }
            // Item 0 becomes the top video: its cover, title and embed code fill the header and
            // the player snippet.
            imageUrl = videos.get(0).getCoverPhoto();
            embedCode = videos.get(0).getEmbedCode();
            String videoId = "";
            // the video id sits between "embed/" and the next quote of the embed code
            try {
                // The start offset 6 skips "embed/" (5 letters plus the slash). The end is the
                // first double quote after it. For example,
                // "...src=\"//host/embed/abc123\" title=\"...\"></iframe>" gives "abc123". On an
                // exception videoId stays "".
                int v_index = embedCode.indexOf("embed");
                int x_index = embedCode.indexOf('"', v_index + 6);
                videoId = embedCode.substring(v_index + 6, x_index);
                videoId = "https://www.youtube.com/embed/" + videoId;
            } catch (Exception e) {
                Log.d("", e.getMessage());
            }
            // fit() scales the image to the ImageView's bounds, so Picasso waits until the view
            // has been measured before loading.
            RequestCreator request = Picasso.with(getContext()).load(imageUrl);
            request.fit();
            request.into(topVideoImage);
            title = videos.get(0).getTitle();
            titleView.setText(videos.get(0).getTitle());
            category = videos.get(0).getCategory();
            if (hideVideo) {
                topVideoImage.setVisibility(View.GONE);
                titleView.setVisibility(View.GONE);
            } else {
                topVideoImage.setVisibility(View.VISIBLE);

                titleView.setVisibility(View.VISIBLE);
                topVideoImage.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.VISIBLE);
            }

            // A new adapter on every load replaces the grid's previous contents.
            adapter = new ArticleAdapter2(recentVideos, getContext());
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            try {
                // Only entryTime is converted to Bengali digits; updateTime keeps ASCII digits. On
                // a ParseException, entryTime is empty and updateTime keeps its previous value.
                entryTime = formatDate(videos.get(0).getEntryTime());
                entryTime = toBanglaDigits(entryTime);
            } catch (ParseException e) {
                entryTime = "";
                e.printStackTrace();
            }
            try {
                // Unlike entryTime, updateTime is not used in the HTML below.
                updateTime = formatDate(videos.get(0).getUpdateTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // shareLink and videoUrl are set last, after entryTime is formatted, because the
            // snippet embeds the publish time. If the id could not be cut out, the iframe src is
            // empty.
            shareLink = videoId;
            videoUrl = "<div class='container'><div class='row'><iframe src=\"" + TextUtils.htmlEncode(videoId) + "\" style=\"" + "width:100%; height:200px\"> </iframe>" +
                    "<br/><strong>প্রকাশ :</strong>" + entryTime + " <br/>" + (title == null ? null : TextUtils.htmlEncode(title)) + "<br/>" + "</div></div>";
            loadingSpinner.setVisibility(View.GONE);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown for every run, refreshes included. onPostExecute hides it on both the empty
            // path and the filled path.
            loadingSpinner.setIndeterminate(true);
            loadingSpinner.setVisibility(View.VISIBLE);
        }
    }
}
