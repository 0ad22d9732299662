/*
 * Fills a scrolling screen with seven video sections, each fed by its own JSON feed: online,
 * newsflash, morning, afternoon, evening, night and district. onCreateView looks up every view,
 * wires scroll-to-top and pull-to-refresh, and starts OnlineNewsTask. Each task parses its feed in
 * the background into the shared newsItems list. Its onPostExecute then fills one section and
 * starts the next task, ending with DistrictNewsTask. A filled section gets a grid of up to four
 * items, a top image and title, and an HTML page with an embedded player, which its click
 * listeners pass to WebViewActivity. loadGeneration ties the tasks of one chain together, so a
 * refresh or a new view stops an older chain at its next onPostExecute.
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

/**
 * The seven sections share one layout, one list of parsed items and several single-value fields.
 * The task classes below are non-static inner classes, so they read and write these fields
 * directly. Every view change they make happens in onPostExecute, which AsyncTask runs on the main
 * thread.
 */
public class NewsFragment2 extends Fragment {

    /**
     * Each onCreateView overwrites these views and the adapter.
     */
    private RecyclerView.Adapter adapter;
    /**
     * One recycler per section, each a two-column grid set up by the matching setup method. The
     * online grid is set up from onCreateView; the others are set up only when their feed returns
     * items.
     */
    private RecyclerView onlineRecycler;
    private RecyclerView newsflashRecycler;
    private RecyclerView morningRecycler;
    private RecyclerView afternoonRecycler;
    private RecyclerView eveningRecycler;
    private RecyclerView nightRecycler;
    private RecyclerView districtRecycler;

    /**
     * Shown by OnlineNewsTask.onPreExecute at the start of each chain. It is hidden by an empty
     * online, newsflash or morning feed, or after the morning section has been filled.
     */
    ProgressBar loadingSpinner;

    /**
     * Top cover image of each section. Picasso loads the first feed item's cover photo into it,
     * and a tap opens that section's player page.
     */
    private ImageView onlineVideoImage;
    private ImageView newsflashVideoImage;
    private ImageView morningVideoImage;
    private ImageView afternoonVideoImage;
    private ImageView eveningVideoImage;
    private ImageView nightVideoImage;
    private ImageView districtVideoImage;

    /**
     * Title under each top image, set to the first feed item's title and clickable like the image.
     */
    private TextView onlineTitleText;
    private TextView newsflashTitleText;
    private TextView morningTitleText;
    private TextView afternoonTitleText;
    private TextView eveningTitleText;
    private TextView nightTitleText;
    private TextView districtTitleText;

    /**
     * coverPhotoUrl, embedCode and videoTitle are overwritten each time a section is filled. After
     * a chain they hold the values of the last section that had items.
     */
    public String coverPhotoUrl;
    public String embedCode;
    public String videoTitle;
    /**
     * Player pages built in onPostExecute, one per section. Each holds an iframe, the publish time
     * and the escaped title. Click listeners read these fields when tapped, so a tap before the
     * task has finished passes the old page, or null on the first load.
     */
    public String onlineNewsHtml;
    public String newsflashHtml;
    public String morningHtml;
    public String afternoonHtml;
    public String eveningHtml;
    public String nightHtml;
    public String districtHtml;
    // Each section's top video link, handed to the player for sharing.
    public String onlineNewsLink, newsflashLink, morningLink, afternoonLink, eveningLink, nightLink, districtLink;
    /**
     * Overwritten by each filled section with the first item's parent category id.
     */
    public String operator;

    /**
     * Publish-time text of the section being filled. Every task reuses it, and it is set to empty
     * when the entry time cannot be parsed.
     */
    private String formattedTime;
    /**
     * When true, each filled section hides its top image and title instead of showing them.
     */
    private boolean hideVideos;
    /**
     * Captured in onCreateView. It is used as Picasso's context and by clearCache on
     * pull-to-refresh.
     */
    public Context context;

    /**
     * The outer scroller that the scroll-to-top button sends back to the top. All the grids scroll
     * with it because their own nested scrolling is turned off.
     */
    private NestedScrollView scrollView;
    private Button scrollToTopButton;

    /**
     * Parsed items of the feed being loaded. Each task's doInBackground replaces it with a fresh
     * list, and the same task's onPostExecute reads it. So only one feed's items are held at a
     * time, and each task must finish reading before the next task starts.
     */
    ArrayList<VideoItem2> newsItems= new ArrayList<>();
    // Chain number of the newest OnlineNewsTask.
    private int loadGeneration;
    /**
     * Root view inflated in onCreateView. The setup methods and tasks find the recyclers and the
     * refresh layout through it, so it must be set before any of them runs.
     */
    private View fragmentView;

    /**
     * Converts a feed time such as "2021-03-05 14:07:00" to "05 <month> 2021 14:07". The month
     * name comes from the bn-BD locale, and HH gives a 24-hour clock. Throws
     * ParseException when the input does not match the input pattern.
     */
    private String formatBanglaDate(final String inputDate) throws ParseException {
        // The input pattern includes seconds, but the output pattern drops them, and MMM takes the
        // month name from the output locale.
        final String inputDateFormat = "yyyy-MM-dd HH:mm:ss";
        final String outputDateFormat = "dd MMM yyyy HH:mm";

        // Parsing uses a US locale, so reading the feed's digits and separators does not depend on
        // the device locale.
        final Date date = new SimpleDateFormat(inputDateFormat, Locale.US).parse(inputDate);
        final SimpleDateFormat sdf = new SimpleDateFormat(outputDateFormat, new Locale("bn", "BD"));
        // The parser also uses the default zone, so the clock time is not shifted between input
        // and output.
        sdf.setTimeZone(TimeZone.getDefault());

        final String outputDate = sdf.format(date);
        return outputDate;
    }

    /**
     * Deletes the app's cache directory and everything in it, before pull-to-refresh refetches the
     * feeds. Any exception is printed and swallowed, so the refresh goes on even when the deletion
     * fails part way.
     */
    public static void clearCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDirectory(dir);
        } catch (Exception e) { e.printStackTrace(); }
    }
    /**
     * Deletes a file, or a directory depth first, and returns true only if everything was removed.
     * Children go first because File.delete removes only empty directories. The first child that
     * cannot be deleted stops the walk with false and leaves the remaining entries in place. A
     * null path, or one that is neither a file nor a directory, returns false.
     */
    public static boolean deleteDirectory(File dir) {

        if (dir!= null && dir.isDirectory()) {
            // Entries are listed by name and rebuilt as child File objects below, so each one is
            // handled by the same recursive call.
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDirectory(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            // Every child has been removed at this point, so the directory itself can go. When
            // called from clearCache, that includes the cache directory itself.
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else return false;
    }

    /**
     * Prepares the online section and starts the feed chain. It runs from onCreateView after every
     * view has been looked up, because it relies on those fields being set.
     */
    private void setupOnlineNewsSection() {

        Date c = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(c);
        int second = cal.get(Calendar.SECOND);

        // Looked up here rather than with the other views in onCreateView. This grid later shows
        // up to four items from OnlineNewsTask.
        onlineRecycler= (RecyclerView)fragmentView.findViewById(R.id.my_recycler_view);
        // Fixed size lets the recycler skip re-measuring itself when adapter contents change.
        onlineRecycler.setHasFixedSize(true);
        // Two columns, so the four items at most that a task hands over fill two rows.
        onlineRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        // Nested scrolling is off so the outer NestedScrollView scrolls all sections as one page.
        onlineRecycler.setNestedScrollingEnabled(false);

        // Set up Online Section
        onlineVideoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The URL extra carries the section's HTML page, not a web address. SURL carries
                // the extracted embed link, and rurl the URL of the fourth menu group in AppState.
                // The fields are read at tap time, so this opens whatever OnlineNewsTask last
                // built.
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("URL", onlineNewsHtml);
                intent.putExtra("rurl", AppState.videoMenuGroups.get(3).getUrl());
                intent.putExtra("SURL", onlineNewsLink);
                intent.putExtra("ttl", "");
                view.getContext().startActivity(intent);
            }
        });

        // Builds the same intent as the image listener, so tapping the title or the image opens
        // the same player page.
        onlineTitleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("URL", onlineNewsHtml);
                intent.putExtra("rurl", AppState.videoMenuGroups.get(3).getUrl());
                intent.putExtra("SURL", onlineNewsLink);
                intent.putExtra("ttl", "");
                view.getContext().startActivity(intent);
            }
        });

        // Load Online News Json file
        OnlineNewsTask onlineNewsTask = new OnlineNewsTask();
        // Starting the chain here makes every other section wait for this feed. Constructing
        // OnlineNewsTask takes a new generation number, which ends any chain started for an
        // earlier view.
        onlineNewsTask.execute("https://media-feed.example/json-feed/video-info/channel-news/channel-news/online-news.json");

    }

    /**
     * Runs from NewsflashTask.onPostExecute only when the newsflash feed has items, so an empty
     * feed leaves this grid without a layout manager or listeners. It runs again on every chain
     * that fills this section and replaces the previous listeners.
     */
    private void setupNewsflashSection() {

        Date c = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(c);
        int second = cal.get(Calendar.SECOND);

        // Same two-column setup as the online grid, repeated on every fill.
        newsflashRecycler= (RecyclerView)fragmentView.findViewById(R.id.my_recycler_view2);
        newsflashRecycler.setHasFixedSize(true);
        newsflashRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        newsflashRecycler.setNestedScrollingEnabled(false);

        newsflashVideoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // newsflashHtml is read when tapped. NewsflashTask assigns it later in the same
                // onPostExecute that called this method, so the page is ready before any tap can
                // arrive.
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("URL", newsflashHtml);
                intent.putExtra("rurl", AppState.videoMenuGroups.get(3).getUrl());
                intent.putExtra("SURL", newsflashLink);
                intent.putExtra("ttl", "");
                view.getContext().startActivity(intent);
            }
        });

        newsflashTitleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("URL", newsflashHtml);
                intent.putExtra("rurl", AppState.videoMenuGroups.get(3).getUrl());
                intent.putExtra("SURL", newsflashLink);
                intent.putExtra("ttl", "");
                view.getContext().startActivity(intent);
            }
        });

    }

    /**
     * Called from MorningNewsTask.onPostExecute once the morning feed has items, before that
     * method builds morningHtml.
     */
    private void setupMorningSection() {

        Date c = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(c);
        int second = cal.get(Calendar.SECOND);

        // Same two-column grid as the other sections; this recycler stays unconfigured when the
        // morning feed is empty.
        morningRecycler= (RecyclerView)fragmentView.findViewById(R.id.my_recycler_view3);
        morningRecycler.setHasFixedSize(true);
        morningRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        morningRecycler.setNestedScrollingEnabled(false);

        morningVideoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("URL", morningHtml);
                intent.putExtra("rurl", AppState.videoMenuGroups.get(3).getUrl());
                intent.putExtra("SURL", morningLink);
                intent.putExtra("ttl", "");
                view.getContext().startActivity(intent);
            }
        });

        morningTitleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("URL", morningHtml);
                intent.putExtra("rurl", AppState.videoMenuGroups.get(3).getUrl());
                intent.putExtra("SURL", morningLink);
                intent.putExtra("ttl", "");
                view.getContext().startActivity(intent);
            }
        });

    }

    /**
     * Called from AfternoonNewsTask.onPostExecute only when the afternoon feed has items. The
     * listeners it sets read afternoonHtml when tapped.
     */
    private void setupAfternoonSection() {

        Date c = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(c);
        int second = cal.get(Calendar.SECOND);

        // Looked up through fragmentView each time, so it always targets the view of the current
        // onCreateView.
        afternoonRecycler= (RecyclerView)fragmentView.findViewById(R.id.my_recycler_view4);
        afternoonRecycler.setHasFixedSize(true);
        afternoonRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        afternoonRecycler.setNestedScrollingEnabled(false);

        afternoonVideoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("URL", afternoonHtml);
                intent.putExtra("rurl", AppState.videoMenuGroups.get(3).getUrl());
                intent.putExtra("SURL", afternoonLink);
                intent.putExtra("ttl", "");
                view.getContext().startActivity(intent);
            }
        });

        afternoonTitleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("URL", afternoonHtml);
                intent.putExtra("rurl", AppState.videoMenuGroups.get(3).getUrl());
                intent.putExtra("SURL", afternoonLink);
                intent.putExtra("ttl", "");
                view.getContext().startActivity(intent);
            }
        });

    }

    /**
     * Called from EveningNewsTask.onPostExecute only when the evening feed has items, before
     * eveningHtml and eveningLink are assigned.
     */
    private void setupEveningSection() {

        Date c = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(c);
        int second = cal.get(Calendar.SECOND);

        eveningRecycler= (RecyclerView)fragmentView.findViewById(R.id.my_recycler_view5);
        eveningRecycler.setHasFixedSize(true);
        eveningRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        eveningRecycler.setNestedScrollingEnabled(false);

        // Both listeners read eveningHtml when tapped, so they open the page from the latest chain
        // that filled this section.
        eveningVideoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("URL", eveningHtml);
                intent.putExtra("rurl", AppState.videoMenuGroups.get(3).getUrl());
                intent.putExtra("SURL", eveningLink);
                intent.putExtra("ttl", "");
                view.getContext().startActivity(intent);
            }
        });

        eveningTitleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("URL", eveningHtml);
                intent.putExtra("rurl", AppState.videoMenuGroups.get(3).getUrl());
                intent.putExtra("SURL", eveningLink);
                intent.putExtra("ttl", "");
                view.getContext().startActivity(intent);
            }
        });

    }

    /**
     * Called from NightNewsTask.onPostExecute only when the night feed has items, before nightHtml
     * is built.
     */
    private void setupNightSection() {

        Date c = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(c);
        int second = cal.get(Calendar.SECOND);

        nightRecycler= (RecyclerView)fragmentView.findViewById(R.id.my_recycler_view6);
        nightRecycler.setHasFixedSize(true);
        nightRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        nightRecycler.setNestedScrollingEnabled(false);

        nightVideoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("URL", nightHtml);
                intent.putExtra("rurl", AppState.videoMenuGroups.get(3).getUrl());
                intent.putExtra("SURL", nightLink);
                intent.putExtra("ttl", "");
                view.getContext().startActivity(intent);
            }
        });

        nightTitleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("URL", nightHtml);
                intent.putExtra("rurl", AppState.videoMenuGroups.get(3).getUrl());
                intent.putExtra("SURL", nightLink);
                intent.putExtra("ttl", "");
                view.getContext().startActivity(intent);
            }
        });

    }

    /**
     * Called from DistrictNewsTask.onPostExecute, the last step of the chain, only when the
     * district feed has items.
     */
    private void setupDistrictSection() {

        Date c = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(c);
        int second = cal.get(Calendar.SECOND);

        districtRecycler= (RecyclerView)fragmentView.findViewById(R.id.my_recycler_view7);
        districtRecycler.setHasFixedSize(true);
        districtRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        districtRecycler.setNestedScrollingEnabled(false);

        districtVideoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("URL", districtHtml);
                intent.putExtra("rurl", AppState.videoMenuGroups.get(3).getUrl());
                intent.putExtra("SURL", districtLink);
                intent.putExtra("ttl", "");
                view.getContext().startActivity(intent);
            }
        });

        districtTitleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("URL", districtHtml);
                intent.putExtra("rurl", AppState.videoMenuGroups.get(3).getUrl());
                intent.putExtra("SURL", districtLink);
                intent.putExtra("ttl", "");
                view.getContext().startActivity(intent);
            }
        });

    }

    /**
     * Replaces each ASCII digit 0 to 9 with the Bengali digit of the same value and leaves every
     * other character as it is. In a time such as 14:07, only the four digits change and the colon
     * stays. OnlineNewsTask applies this to its publish time; the other tasks do not call it.
     */
    public String toBengaliDigits(String input) {
        input = input.replace("0", "০");
        input = input.replace("1", "১");
        input = input.replace("2", "২");
        input = input.replace("3", "৩");
        input = input.replace("4", "৪");
        input = input.replace("5", "৫");
        input = input.replace("6", "৬");
        input = input.replace("7", "৭");
        input = input.replace("8", "৮");
        input = input.replace("9", "৯");
        return input;
    }

    /**
     * First task of the chain. It fetches the online feed, fills the online section and starts
     * NewsflashTask, or starts it at once when the feed is empty. It is created on the main
     * thread, from setupOnlineNewsSection or pull-to-refresh. So the generation increment in its
     * field initializer happens before any older chain reaches its next onPostExecute.
     */
    public class OnlineNewsTask extends AsyncTask<String, Void, Void> {
        // Each new first task starts a new chain. Tasks of an older chain stop in onPostExecute.
        private final int generation = ++loadGeneration;


        /**
         * Runs on the main thread before the fetch. The spinner stays up until a later step of the
         * chain hides it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingSpinner.setIndeterminate(true);
            loadingSpinner.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(String... strings) {
            // The list is replaced here, off the main thread, before the fetch. Its only reader is
            // onPostExecute, which runs after this method returns.
            newsItems = new ArrayList<>();

            // The fetch runs on AsyncTask's background thread. A null result skips parsing, logs
            // the error below and leaves newsItems empty.
            JsonFetcher fetcher = new JsonFetcher();
            String json = fetcher.fetchContent(strings[0]);

            if (json != null) {
                try {
                    // Every feed, this one included, keeps its items under the key "online". If
                    // the JSON is bad or the key is missing, the outer catch is reached with
                    // newsItems still empty, so onPostExecute leaves this section as it was and
                    // starts the next one.
                    JSONObject jsonObj = new JSONObject(json);
                    // Getting JSON Array node
                    JSONArray videoArray = (JSONArray) jsonObj.get("online");
                    // Each item is read field by field. getString throws JSONException when a key
                    // is missing, and the inner catch handles it.
                    VideoItem2 item;
                    // A failure inside this block ends the loop but keeps the items already added.
                    // For example, if the third object lacks cover_photo, newsItems holds the
                    // first two and the section shows those.
                    try {
                        for(int i=0; i<videoArray.length(); i++) {
                            JSONObject video = videoArray.getJSONObject(i);
                            item =new VideoItem2();
                            String video_cat_id = video.getString("cat_id");
                            String parent_cat_id = video.getString("parent_cat_id");
                            String video_title = video.getString("video_title");
                            String video_embed_code = video.getString("embed_code");
                            String video_cover_photo = video.getString("cover_photo");
                            String operator = video.getString("operator");
                            String entry_time = video.getString("entry_time");
                            String update_time = video.getString("update_time");

                            item.setCatId(video_cat_id);
                            item.setParentCatId(parent_cat_id);
                            item.setTitle(video_title);
                            item.setEmbedCode(video_embed_code);
                            item.setCoverPhoto(video_cover_photo);
                            item.setOperator(operator);
                            item.setEntryTime(entry_time);
                            item.setUpdateTime(update_time);

                            newsItems.add(item);
                            publishProgress();
                        }
                        // Returning here skips the error log even for an empty array.
                        // onPostExecute then sees an empty list and moves on.
                        return null;
                    } catch (JSONException e) { e.printStackTrace(); return null; }
                } catch (JSONException e) { }
            }
            // Reached when the fetch returned null, or when the outer catch caught unparsable text
            // or a missing key.
            Log.e("tag", "Couldn't get json from server.");
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The chain stops here if a newer OnlineNewsTask has been created or the fragment is
            // detached, in which case getContext returns null. The generation check also keeps an
            // older chain from reading newsItems, which the newer task's doInBackground may
            // already have replaced.
            if (generation != loadGeneration || getContext() == null) {
                return;
            }
            ((SwipeRefreshLayout) fragmentView.findViewById(R.id.pullToRefresh)).setRefreshing(false);
            // The refresh indicator was just cleared, whether or not the feed had items. An empty
            // feed leaves the online views as they were, hides the spinner and moves on, so one
            // empty feed does not stop the sections after it.
            if (newsItems.isEmpty()) {
                loadingSpinner.setVisibility(View.GONE);
                new NewsflashTask().execute("https://media-feed.example/json-feed/video-info/channel-news/newsflash.json");
                return;
            }

            // Copies at most four items for the grid. A shorter feed makes get throw
            // IndexOutOfBoundsException, which is logged and skipped. With two items, data gets
            // items 0 and 1, and two "Not found" lines are logged.
            ArrayList<VideoItem2> data = new ArrayList<>();
            for (int i = 0; i < 4; i++) {
                try { data.add(newsItems.get(i)); }
                catch (Exception e) { Log.d("", "Not found"); }
            }
            // Fetching the data
            coverPhotoUrl=newsItems.get(0).getCoverPhoto();
            // Item 0 is the top video. Its embed code gives the player link, and its cover photo
            // gives the top image.
            embedCode =newsItems.get(0).getEmbedCode();

            // Stays empty when the extraction below fails, which leaves both the iframe src and
            // onlineNewsLink empty.
            String embedString="";
            try {
                // Video id sits between "embed/" and the next quote of the embed code
                String embedStringTemp ="";
                // The id starts 6 characters after the first "embed" (the word plus one separator)
                // and runs to the next double quote after that. For the text x/embed/ab":
                // indexOf("embed") = 2, posStart = 8, posEnd = 10, and the id is "ab".
                int posStart = embedCode.indexOf("embed") + 6;
                // If the embed code has no "embed", indexOf returns -1 and the quote search starts
                // at index 5. If no quote follows the start, posEnd is -1, substring throws, and
                // embedString stays empty.
                int posEnd = embedCode.indexOf('\"', posStart);
                embedStringTemp=embedCode.substring(posStart, posEnd);
                // Only the extracted id is kept, and the link is rebuilt on the fixed YouTube
                // embed path.
                embedString ="https://www.youtube.com/embed/" + embedStringTemp;
            } catch (Exception exception) {
                Log.d("", exception.getMessage());
            }

            // Picasso loads the cover asynchronously. fit() waits until the image view has been
            // measured, then scales the image to its bounds.
            RequestCreator request = Picasso
                    .with(context)
                    .load(coverPhotoUrl);
            request.fit();
            request.into(onlineVideoImage);

            // Kept in a field because the HTML built below reads it again.
            videoTitle =newsItems.get(0).getTitle();
            onlineTitleText.setText(newsItems.get(0).getTitle());
            operator =newsItems.get(0).getParentCatId();

            ArrayList<VideoItem2> newsContent = newsItems;
            // With hideVideos false, item 0 is removed from newsItems. data was copied out before
            // this, so the grid still starts with the same item as the top image.
            if(hideVideos) {
                onlineVideoImage.setVisibility(View.GONE);
                onlineTitleText.setVisibility(View.GONE);
            } else {
                if(newsItems.size() >1) newsItems.remove(0);
            }

            // Implementing the data
            adapter =new VideoListAdapter2(data, getContext());
            onlineRecycler.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            try {
                // The publish time is that of data's first item, which is also the top video. In
                // this section alone it is then converted to Bengali digits.
                formattedTime = formatBanglaDate(data.get(0).getEntryTime());
                formattedTime = toBengaliDigits(formattedTime);
            } catch (ParseException e) {
                // On a parse failure no time is shown.
                formattedTime = "";
                e.printStackTrace();
            }
            // Assigned together with onlineNewsHtml, both from this fill's embedString.
            onlineNewsLink = embedString;
            // The link and the title are HTML-escaped before they go into the markup.
            // formattedTime and the fixed bold label are inserted as they are.
            onlineNewsHtml = "<div class='container'><div class='row'><iframe src=\"" + TextUtils.htmlEncode(embedString) + "\" style=\"width:100%; height:200px\"> </iframe>" +
                    "<br/><strong>প্রকাশ :</strong>" + formattedTime + " <br/>" + TextUtils.htmlEncode(videoTitle) + "<br/></div></div>";

            // Started only after this section is filled, so NewsflashTask's doInBackground cannot
            // replace newsItems while this method still reads it. The new task copies
            // loadGeneration, the same number this task has just checked.
            NewsflashTask newsflashTask = new NewsflashTask();
            newsflashTask.execute("https://media-feed.example/json-feed/video-info/channel-news/newsflash.json");
        }
    }

    /**
     * Second task. It fetches and parses the newsflash feed exactly as OnlineNewsTask does, then
     * fills the newsflash section and starts MorningNewsTask.
     */
    public class NewsflashTask extends AsyncTask<String, Void, Void> {
        /**
         * Copied rather than incremented, so this task belongs to the chain of the task that
         * created it.
         */
        private final int generation = loadGeneration;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... strings) {
            // Replaced before the fetch, as in OnlineNewsTask. The previous section has already
            // finished reading the old list.
            newsItems = new ArrayList<>();

            JsonFetcher fetcher = new JsonFetcher();
            String json = fetcher.fetchContent(strings[0]);

            if (json != null) {
                try {
                    JSONObject jsonObj = new JSONObject(json);
                    // Read under the same key as the online feed. A missing key or unparsable text
                    // leaves newsItems empty, and the chain moves on.
                    JSONArray videoArray = (JSONArray) jsonObj.get("online");
                    VideoItem2 item;
                    try {
                        for(int i=0; i<videoArray.length(); i++) {
                            JSONObject video = videoArray.getJSONObject(i);
                            item =new VideoItem2();
                            String video_cat_id = video.getString("cat_id");
                            String parent_cat_id = video.getString("parent_cat_id");
                            String video_title = video.getString("video_title");
                            String video_embed_code = video.getString("embed_code");
                            String video_cover_photo = video.getString("cover_photo");
                            String operator = video.getString("operator");
                            String entry_time = video.getString("entry_time");
                            String update_time = video.getString("update_time");

                            item.setCatId(video_cat_id);
                            item.setParentCatId(parent_cat_id);
                            item.setTitle(video_title);
                            item.setEmbedCode(video_embed_code);
                            item.setCoverPhoto(video_cover_photo);
                            item.setOperator(operator);
                            item.setEntryTime(entry_time);
                            item.setUpdateTime(update_time);

                            newsItems.add(item);
                            // Called once per parsed item, as in OnlineNewsTask.
                            publishProgress();
                        }
                        return null;
                    } catch (JSONException e) { e.printStackTrace(); return null; }
                } catch (JSONException e) { }
            }
            Log.e("tag", "Couldn't get json from server.");
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Same stop rule as the online task. Unlike that task, this one does not touch the
            // refresh indicator.
            if (generation != loadGeneration || getContext() == null) {
                return;
            }
            // An empty newsflash feed hides the spinner and skips straight to the morning feed.
            if (newsItems.isEmpty()) {
                loadingSpinner.setVisibility(View.GONE);
                new MorningNewsTask().execute("https://media-feed.example/json-feed/video-info/channel-news/morning-news.json");
                return;
            }
            // The grid and listeners are set up only now that there is data. This has to happen
            // before the adapter is attached below, because the layout manager is assigned in
            // setupNewsflashSection.
            setupNewsflashSection();

            ArrayList<VideoItem2> data = new ArrayList<>();
            // At most four items, copied the same way as in the online section.
            for (int i = 0; i < 4; i++) {
                try { data.add(newsItems.get(i)); }
                catch (Exception e) { Log.d("", "Not found"); }
            }

            coverPhotoUrl=newsItems.get(0).getCoverPhoto();
            embedCode =newsItems.get(0).getEmbedCode();

            String embedString="";
            try {
                String embedStringTemp ="";
                // Same id extraction as the online section. A failure leaves newsflashLink and the
                // iframe src empty.
                int posStart = embedCode.indexOf("embed") + 6;
                int posEnd = embedCode.indexOf('\"', posStart);

                embedStringTemp=embedCode.substring(posStart, posEnd);

                embedString ="https://www.youtube.com/embed/" + embedStringTemp;
            } catch (Exception exception) {
                Log.d("", exception.getMessage());
            }

            RequestCreator request = Picasso
                    .with(context)
                    .load(coverPhotoUrl);
            request.fit();
            request.into(newsflashVideoImage);

            videoTitle =newsItems.get(0).getTitle();
            newsflashTitleText.setText(newsItems.get(0).getTitle());
            operator =newsItems.get(0).getParentCatId();

            ArrayList<VideoItem2> newsContent = newsItems;
            if(hideVideos) {
                newsflashVideoImage.setVisibility(View.GONE);
                newsflashTitleText.setVisibility(View.GONE);
            } else {
                // Removing item 0 here does not change data, which was copied before.
                if(newsItems.size() >1) newsItems.remove(0);
            }

            adapter =new VideoListAdapter2(data, getContext());
            newsflashRecycler.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            try {
                // Unlike the online section, the digits keep whatever form formatBanglaDate gives
                // them.
                formattedTime = formatBanglaDate(data.get(0).getEntryTime());
            } catch (ParseException e) {
                formattedTime = "";
                e.printStackTrace();
            }
            newsflashLink = embedString;
            newsflashHtml = "<div class='container'><div class='row'><iframe src=\"" + TextUtils.htmlEncode(embedString) + "\" style=\"width:100%; height:200px\"> </iframe>" +
                    "<br/><strong>প্রকাশ :</strong>" + formattedTime + " <br/>" + TextUtils.htmlEncode(videoTitle) + "<br/></div></div>";

            // Created after the generation check passed, so it copies this chain's number.
            MorningNewsTask morningNewsTask = new MorningNewsTask();
            morningNewsTask.execute("https://media-feed.example/json-feed/video-info/channel-news/morning-news.json");

        }
    }

    /**
     * Third task. It fills the morning section, hides the spinner once that section is done, and
     * starts AfternoonNewsTask.
     */
    public class MorningNewsTask extends AsyncTask<String, Void, Void> {
        private final int generation = loadGeneration;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... strings) {
            // A fresh list is made for the morning feed; the newsflash section has already read
            // the previous one.
            newsItems = new ArrayList<>();

            JsonFetcher fetcher = new JsonFetcher();
            String json = fetcher.fetchContent(strings[0]);

            if (json != null) {
                try {
                    JSONObject jsonObj = new JSONObject(json);
                    JSONArray videoArray = (JSONArray) jsonObj.get("online");
                    VideoItem2 item;
                    try {
                        for(int i=0; i<videoArray.length(); i++) {
                            JSONObject video = videoArray.getJSONObject(i);
                            item =new VideoItem2();
                            String video_cat_id = video.getString("cat_id");
                            String parent_cat_id = video.getString("parent_cat_id");
                            String video_title = video.getString("video_title");
                            String video_embed_code = video.getString("embed_code");
                            String video_cover_photo = video.getString("cover_photo");
                            String operator = video.getString("operator");
                            String entry_time = video.getString("entry_time");
                            String update_time = video.getString("update_time");

                            item.setCatId(video_cat_id);
                            item.setParentCatId(parent_cat_id);
                            item.setTitle(video_title);
                            item.setEmbedCode(video_embed_code);
                            item.setCoverPhoto(video_cover_photo);
                            item.setOperator(operator);
                            item.setEntryTime(entry_time);
                            item.setUpdateTime(update_time);

                            newsItems.add(item);
                            publishProgress();
                        }
                        return null;
                    } catch (JSONException e) { e.printStackTrace(); return null; }
                } catch (JSONException e) { }
            }
            Log.e("tag", "Couldn't get json from server.");
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // A detached fragment or a newer chain stops this task before it touches any view.
            if (generation != loadGeneration || getContext() == null) {
                return;
            }
            // On an empty morning feed, this is the last place in the chain where the spinner is
            // hidden. The afternoon and later tasks never touch it.
            if (newsItems.isEmpty()) {
                loadingSpinner.setVisibility(View.GONE);
                new AfternoonNewsTask().execute("https://media-feed.example/json-feed/video-info/channel-news/afternoon-news.json");
                return;
            }
            // Sets up the morning grid and its listeners before data is attached.
            setupMorningSection();

            ArrayList<VideoItem2> data = new ArrayList<>();
            for (int i = 0; i < 4; i++) {
                try { data.add(newsItems.get(i)); }
                catch (Exception e) { Log.d("", "Not found"); }
            }
            coverPhotoUrl=newsItems.get(0).getCoverPhoto();
            embedCode =newsItems.get(0).getEmbedCode();

            String embedString="";
            try {
                String embedStringTemp ="";
                // Same extraction as the online section: six characters past the first "embed" up
                // to the next double quote.
                int posStart = embedCode.indexOf("embed") + 6;
                int posEnd = embedCode.indexOf('\"', posStart);
                embedStringTemp=embedCode.substring(posStart, posEnd);
                embedString ="https://www.youtube.com/embed/" + embedStringTemp;
            } catch (Exception exception) {
                Log.d("", exception.getMessage());
            }

            RequestCreator request = Picasso
                    .with(context)
                    .load(coverPhotoUrl);
            request.fit();
            request.into(morningVideoImage);

            videoTitle =newsItems.get(0).getTitle();
            morningTitleText.setText(newsItems.get(0).getTitle());
            operator =newsItems.get(0).getParentCatId();

            ArrayList<VideoItem2> newsContent = newsItems;
            if(hideVideos) {
                morningVideoImage.setVisibility(View.GONE);
                morningTitleText.setVisibility(View.GONE);
            } else {
                if(newsItems.size() >1) newsItems.remove(0);
                // Making both views visible again undoes a hide from an earlier fill done while
                // hideVideos was true.
                morningVideoImage.setVisibility(View.VISIBLE);
                morningTitleText.setVisibility(View.VISIBLE);
            }

            adapter =new VideoListAdapter2(data, getContext());
            morningRecycler.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            try {
                formattedTime = formatBanglaDate(data.get(0).getEntryTime());
            } catch (ParseException e) {
                formattedTime = "";
                e.printStackTrace();
            }
            morningLink = embedString;
            morningHtml = "<div class='container'><div class='row'><iframe src=\"" + TextUtils.htmlEncode(embedString) + "\" style=\"width:100%; height:200px\"> </iframe>" +
                    "<br/><strong>প্রকাশ :</strong>" + formattedTime + " <br/>" + TextUtils.htmlEncode(videoTitle) + "<br/></div></div>";

            // Any chain that reaches this point has hidden the spinner, either here after a full
            // morning fill or earlier on an empty online, newsflash or morning feed.
            loadingSpinner.setVisibility(View.GONE);

            // The spinner is already gone, so the remaining sections load without a visible
            // loading state.
            AfternoonNewsTask afternoonNewsTask = new AfternoonNewsTask();
            afternoonNewsTask.execute("https://media-feed.example/json-feed/video-info/channel-news/afternoon-news.json");

        }
    }

    /**
     * Fourth task. It fills the afternoon section and starts EveningNewsTask, and it neither shows
     * nor hides the spinner.
     */
    public class AfternoonNewsTask extends AsyncTask<String, Void, Void> {
        private final int generation = loadGeneration;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... strings) {
            // Replaced before the fetch; the morning section has already read the old list.
            newsItems = new ArrayList<>();

            JsonFetcher fetcher = new JsonFetcher();
            String json = fetcher.fetchContent(strings[0]);

            if (json != null) {
                try {
                    JSONObject jsonObj = new JSONObject(json);
                    JSONArray videoArray = (JSONArray) jsonObj.get("online");
                    VideoItem2 item;
                    try {
                        for(int i=0; i<videoArray.length(); i++) {
                            JSONObject video = videoArray.getJSONObject(i);
                            item =new VideoItem2();
                            String video_cat_id = video.getString("cat_id");
                            String parent_cat_id = video.getString("parent_cat_id");
                            String video_title = video.getString("video_title");
                            String video_embed_code = video.getString("embed_code");
                            String video_cover_photo = video.getString("cover_photo");
                            String operator = video.getString("operator");
                            String entry_time = video.getString("entry_time");
                            String update_time = video.getString("update_time");

                            item.setCatId(video_cat_id);
                            item.setParentCatId(parent_cat_id);
                            item.setTitle(video_title);
                            item.setEmbedCode(video_embed_code);
                            item.setCoverPhoto(video_cover_photo);
                            item.setOperator(operator);
                            item.setEntryTime(entry_time);
                            item.setUpdateTime(update_time);

                            newsItems.add(item);
                            publishProgress();
                        }
                        return null;
                    } catch (JSONException e) { e.printStackTrace(); return null; }
                } catch (JSONException e) { }
            }
            Log.e("tag", "Couldn't get json from server.");
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Same generation and attachment check as the earlier tasks.
            if (generation != loadGeneration || getContext() == null) {
                return;
            }
            // An empty feed goes straight to the evening feed. The morning step has already hidden
            // the spinner.
            if (newsItems.isEmpty()) {
                new EveningNewsTask().execute("https://media-feed.example/json-feed/video-info/channel-news/channel-news/evening-news.json");
                return;
            }
            // Runs only for a non-empty afternoon feed.
            setupAfternoonSection();

            ArrayList<VideoItem2> data = new ArrayList<>();
            // Copies up to four items. With six items in the feed, data gets items 0 to 3, and
            // items 4 and 5 are not shown.
            for (int i = 0; i < 4; i++) {
                try { data.add(newsItems.get(i)); }
                catch (Exception e) { Log.d("", "Not found"); }
            }
            coverPhotoUrl=newsItems.get(0).getCoverPhoto();
            embedCode =newsItems.get(0).getEmbedCode();

            String embedString="";
            try {
                String embedStringTemp ="";
                int posStart = embedCode.indexOf("embed") + 6;
                int posEnd = embedCode.indexOf('\"', posStart);
                embedStringTemp=embedCode.substring(posStart, posEnd);
                embedString ="https://www.youtube.com/embed/" + embedStringTemp;
            } catch (Exception exception) {
                Log.d("", exception.getMessage());
            }

            RequestCreator request = Picasso
                    .with(context)
                    .load(coverPhotoUrl);
            request.fit();
            request.into(afternoonVideoImage);

            videoTitle =newsItems.get(0).getTitle();
            afternoonTitleText.setText(newsItems.get(0).getTitle());
            operator =newsItems.get(0).getParentCatId();

            ArrayList<VideoItem2> newsContent = newsItems;
            if(hideVideos) {
                afternoonVideoImage.setVisibility(View.GONE);
                afternoonTitleText.setVisibility(View.GONE);
            } else {
                // data keeps item 0 because it was copied earlier; only newsItems loses it.
                if(newsItems.size() >1) newsItems.remove(0);
                afternoonVideoImage.setVisibility(View.VISIBLE);
                afternoonTitleText.setVisibility(View.VISIBLE);
            }

            adapter =new VideoListAdapter2(data, getContext());
            afternoonRecycler.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            try {
                formattedTime = formatBanglaDate(data.get(0).getEntryTime());
            } catch (ParseException e) {
                formattedTime = "";
                e.printStackTrace();
            }
            // Assigned before afternoonHtml, both from the same embedString, so the player and its
            // link always match.
            afternoonLink = embedString;
            afternoonHtml = "<div class='container'><div class='row'><iframe src=\"" + TextUtils.htmlEncode(embedString) + "\" style=\"width:100%; height:200px\"> </iframe>" +
                    "<br/><strong>প্রকাশ :</strong>" + formattedTime + " <br/>" + TextUtils.htmlEncode(videoTitle) + "<br/></div></div>";

            // Created after the generation check passed, so it carries this chain's number.
            EveningNewsTask eveningNewsTask = new EveningNewsTask();
            eveningNewsTask.execute("https://media-feed.example/json-feed/video-info/channel-news/channel-news/evening-news.json");

        }
    }

    /**
     * Fifth task. It fills the evening section and starts NightNewsTask.
     */
    public class EveningNewsTask extends AsyncTask<String, Void, Void> {
        private final int generation = loadGeneration;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... strings) {
            // Fresh list for the evening feed.
            newsItems = new ArrayList<>();

            JsonFetcher fetcher = new JsonFetcher();
            String json = fetcher.fetchContent(strings[0]);

            if (json != null) {
                try {
                    JSONObject jsonObj = new JSONObject(json);
                    JSONArray videoArray = (JSONArray) jsonObj.get("online");
                    VideoItem2 item;
                    try {
                        for(int i=0; i<videoArray.length(); i++) {
                            JSONObject video = videoArray.getJSONObject(i);
                            item =new VideoItem2();
                            String video_cat_id = video.getString("cat_id");
                            String parent_cat_id = video.getString("parent_cat_id");
                            String video_title = video.getString("video_title");
                            String video_embed_code = video.getString("embed_code");
                            String video_cover_photo = video.getString("cover_photo");
                            String operator = video.getString("operator");
                            String entry_time = video.getString("entry_time");
                            String update_time = video.getString("update_time");

                            item.setCatId(video_cat_id);
                            item.setParentCatId(parent_cat_id);
                            item.setTitle(video_title);
                            item.setEmbedCode(video_embed_code);
                            item.setCoverPhoto(video_cover_photo);
                            item.setOperator(operator);
                            item.setEntryTime(entry_time);
                            item.setUpdateTime(update_time);

                            newsItems.add(item);
                            publishProgress();
                        }
                        return null;
                    } catch (JSONException e) { e.printStackTrace(); return null; }
                } catch (JSONException e) { }
            }
            Log.e("tag", "Couldn't get json from server.");
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Stops an older chain or a detached fragment before any view is touched.
            if (generation != loadGeneration || getContext() == null) {
                return;
            }
            // An empty evening feed skips straight to the night feed.
            if (newsItems.isEmpty()) {
                new NightNewsTask().execute("https://media-feed.example/json-feed/video-info/channel-news/channel-news/night-news.json");
                return;
            }
            // Grid and listeners are set up only when the evening feed has items.
            setupEveningSection();

            ArrayList<VideoItem2> data = new ArrayList<>();
            for (int i = 0; i < 4; i++) {
                try { data.add(newsItems.get(i)); }
                catch (Exception e) { Log.d("", "Not found"); }
            }
            coverPhotoUrl=newsItems.get(0).getCoverPhoto();
            embedCode =newsItems.get(0).getEmbedCode();

            String embedString="";
            try {
                String embedStringTemp ="";
                int posStart = embedCode.indexOf("embed") + 6;
                int posEnd = embedCode.indexOf('\"', posStart);
                embedStringTemp=embedCode.substring(posStart, posEnd);
                embedString ="https://www.youtube.com/embed/" + embedStringTemp;
            } catch (Exception exception) {
                Log.d("", exception.getMessage());
            }

            RequestCreator request = Picasso
                    .with(context)
                    .load(coverPhotoUrl);
            request.fit();
            request.into(eveningVideoImage);

            videoTitle =newsItems.get(0).getTitle();
            eveningTitleText.setText(newsItems.get(0).getTitle());
            operator =newsItems.get(0).getParentCatId();

            ArrayList<VideoItem2> newsContent = newsItems;
            if(hideVideos) {
                eveningVideoImage.setVisibility(View.GONE);
                eveningTitleText.setVisibility(View.GONE);
            } else {
                if(newsItems.size() >1) newsItems.remove(0);
                eveningVideoImage.setVisibility(View.VISIBLE);
                eveningTitleText.setVisibility(View.VISIBLE);
            }

            adapter =new VideoListAdapter2(data, getContext());
            eveningRecycler.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            try {
                // Parsed from the first grid item's entry time. A ParseException leaves the time
                // empty in the page.
                formattedTime = formatBanglaDate(data.get(0).getEntryTime());
            } catch (ParseException e) {
                formattedTime = "";
                e.printStackTrace();
            }
            eveningLink = embedString;
            eveningHtml = "<div class='container'><div class='row'><iframe src=\"" + TextUtils.htmlEncode(embedString) + "\" style=\"width:100%; height:200px\"> </iframe>" +
                    "<br/><strong>প্রকাশ :</strong>" + formattedTime + " <br/>" + TextUtils.htmlEncode(videoTitle) + "<br/></div></div>";

            // Hands on to the night feed once the evening section is complete.
            NightNewsTask nightNewsTask = new NightNewsTask();
            nightNewsTask.execute("https://media-feed.example/json-feed/video-info/channel-news/channel-news/night-news.json");

        }
    }

    /**
     * Sixth task. It fills the night section and starts DistrictNewsTask.
     */
    public class NightNewsTask extends AsyncTask<String, Void, Void> {
        private final int generation = loadGeneration;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... strings) {
            // Fresh list for the night feed.
            newsItems = new ArrayList<>();

            JsonFetcher fetcher = new JsonFetcher();
            String json = fetcher.fetchContent(strings[0]);

            if (json != null) {
                try {
                    JSONObject jsonObj = new JSONObject(json);
                    JSONArray videoArray = (JSONArray) jsonObj.get("online");
                    VideoItem2 item;
                    try {
                        for(int i=0; i<videoArray.length(); i++) {
                            JSONObject video = videoArray.getJSONObject(i);
                            item =new VideoItem2();
                            String video_cat_id = video.getString("cat_id");
                            String parent_cat_id = video.getString("parent_cat_id");
                            String video_title = video.getString("video_title");
                            String video_embed_code = video.getString("embed_code");
                            String video_cover_photo = video.getString("cover_photo");
                            String operator = video.getString("operator");
                            String entry_time = video.getString("entry_time");
                            String update_time = video.getString("update_time");

                            item.setCatId(video_cat_id);
                            item.setParentCatId(parent_cat_id);
                            item.setTitle(video_title);
                            item.setEmbedCode(video_embed_code);
                            item.setCoverPhoto(video_cover_photo);
                            item.setOperator(operator);
                            item.setEntryTime(entry_time);
                            item.setUpdateTime(update_time);

                            newsItems.add(item);
                            publishProgress();
                        }
                        return null;
                    } catch (JSONException e) { e.printStackTrace(); return null; }
                } catch (JSONException e) { }
            }
            Log.e("tag", "Couldn't get json from server.");
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Same stop rule as the other tasks in the chain.
            if (generation != loadGeneration || getContext() == null) {
                return;
            }
            // An empty night feed skips straight to the district feed.
            if (newsItems.isEmpty()) {
                new DistrictNewsTask().execute("https://media-feed.example/json-feed/video-info/channel-news/channel-news/district-news.json");
                return;
            }
            // Runs only for a non-empty night feed.
            setupNightSection();

            ArrayList<VideoItem2> data = new ArrayList<>();
            for (int i = 0; i < 4; i++) {
                try { data.add(newsItems.get(i)); }
                catch (Exception e) { Log.d("", "Not found"); }
            }
            coverPhotoUrl=newsItems.get(0).getCoverPhoto();
            embedCode =newsItems.get(0).getEmbedCode();

            String embedString="";
            try {
                String embedStringTemp ="";
                int posStart = embedCode.indexOf("embed") + 6;
                int posEnd = embedCode.indexOf('\"', posStart);
                embedStringTemp=embedCode.substring(posStart, posEnd);
                embedString ="https://www.youtube.com/embed/" + embedStringTemp;
            } catch (Exception exception) {
                Log.d("", exception.getMessage());
            }

            RequestCreator request = Picasso
                    .with(context)
                    .load(coverPhotoUrl);
            request.fit();
            request.into(nightVideoImage);

            videoTitle =newsItems.get(0).getTitle();
            nightTitleText.setText(newsItems.get(0).getTitle());
            operator =newsItems.get(0).getParentCatId();

            ArrayList<VideoItem2> newsContent = newsItems;
            if(hideVideos) {
                nightVideoImage.setVisibility(View.GONE);
                nightTitleText.setVisibility(View.GONE);
            } else {
                if(newsItems.size() >1) newsItems.remove(0);
                nightVideoImage.setVisibility(View.VISIBLE);
                nightTitleText.setVisibility(View.VISIBLE);
            }

            adapter =new VideoListAdapter2(data, getContext());
            nightRecycler.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            try {
                formattedTime = formatBanglaDate(data.get(0).getEntryTime());
            } catch (ParseException e) {
                formattedTime = "";
                e.printStackTrace();
            }
            nightLink = embedString;
            // The link and title are escaped in the same way as in the other sections.
            nightHtml = "<div class='container'><div class='row'><iframe src=\"" + TextUtils.htmlEncode(embedString) + "\" style=\"width:100%; height:200px\"> </iframe>" +
                    "<br/><strong>প্রকাশ :</strong>" + formattedTime + " <br/>" + TextUtils.htmlEncode(videoTitle) + "<br/></div></div>";

            // Created after the check passed, so the district task joins this chain.
            DistrictNewsTask districtNewsTask = new DistrictNewsTask();
            districtNewsTask.execute("https://media-feed.example/json-feed/video-info/channel-news/channel-news/district-news.json");
        }
    }

    /**
     * Last task. It fills the district section and starts nothing after it.
     */
    public class DistrictNewsTask extends AsyncTask<String, Void, Void> {
        private final int generation = loadGeneration;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... strings) {
            // Fresh list for the district feed.
            newsItems = new ArrayList<>();

            JsonFetcher fetcher = new JsonFetcher();
            String json = fetcher.fetchContent(strings[0]);

            if (json != null) {
                try {
                    JSONObject jsonObj = new JSONObject(json);
                    JSONArray videoArray = (JSONArray) jsonObj.get("online");
                    VideoItem2 item;
                    try {
                        for(int i=0; i<videoArray.length(); i++) {
                            JSONObject video = videoArray.getJSONObject(i);
                            item =new VideoItem2();
                            String video_cat_id = video.getString("cat_id");
                            String parent_cat_id = video.getString("parent_cat_id");
                            String video_title = video.getString("video_title");
                            String video_embed_code = video.getString("embed_code");
                            String video_cover_photo = video.getString("cover_photo");
                            String operator = video.getString("operator");
                            String entry_time = video.getString("entry_time");
                            String update_time = video.getString("update_time");

                            item.setCatId(video_cat_id);
                            item.setParentCatId(parent_cat_id);
                            item.setTitle(video_title);
                            item.setEmbedCode(video_embed_code);
                            item.setCoverPhoto(video_cover_photo);
                            item.setOperator(operator);
                            item.setEntryTime(entry_time);
                            item.setUpdateTime(update_time);

                            newsItems.add(item);
                            publishProgress();
                        }
                        return null;
                    } catch (JSONException e) { e.printStackTrace(); return null; }
                } catch (JSONException e) { }
            }
            Log.e("tag", "Couldn't get json from server.");
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // An empty district feed simply ends the chain, so here the empty check is folded into
            // the same early return as the generation and attachment checks.
            if (generation != loadGeneration || newsItems.isEmpty() || getContext() == null) {
                return;
            }
            // Runs only for a non-empty district feed.
            setupDistrictSection();

            ArrayList<VideoItem2> data = new ArrayList<>();
            for (int i = 0; i < 4; i++) {
                try { data.add(newsItems.get(i)); }
                catch (Exception e) { Log.d("", "Not found"); }
            }
            coverPhotoUrl=newsItems.get(0).getCoverPhoto();
            embedCode =newsItems.get(0).getEmbedCode();

            String embedString="";
            try {
                String embedStringTemp ="";
                int posStart = embedCode.indexOf("embed") + 6;
                int posEnd = embedCode.indexOf('\"', posStart);
                embedStringTemp=embedCode.substring(posStart, posEnd);
                embedString ="https://www.youtube.com/embed/" + embedStringTemp;
            } catch (Exception exception) {
                Log.d("", exception.getMessage());
            }

            RequestCreator request = Picasso
                    .with(context)
                    .load(coverPhotoUrl);
            request.fit();
            request.into(districtVideoImage);

            videoTitle =newsItems.get(0).getTitle();
            districtTitleText.setText(newsItems.get(0).getTitle());
            operator =newsItems.get(0).getParentCatId();

            ArrayList<VideoItem2> newsContent = newsItems;
            if(hideVideos) {
                districtVideoImage.setVisibility(View.GONE);
                districtTitleText.setVisibility(View.GONE);
            } else {
                if(newsItems.size() >1) newsItems.remove(0);
                districtVideoImage.setVisibility(View.VISIBLE);
                districtTitleText.setVisibility(View.VISIBLE);
            }

            adapter =new VideoListAdapter2(data, getContext());
            districtRecycler.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            try {
                formattedTime = formatBanglaDate(data.get(0).getEntryTime());
            } catch (ParseException e) {
                formattedTime = "";
                e.printStackTrace();
            }
            districtLink = embedString;
            // Nothing is started after this, so the chain ends here. The next load comes from a
            // refresh or a new view.
            districtHtml = "<div class='container'><div class='row'><iframe src=\"" + TextUtils.htmlEncode(embedString) + "\" style=\"width:100%; height:200px\"> </iframe>" +
                    "<br/><strong>প্রকাশ :</strong>" + formattedTime + " <br/>" + TextUtils.htmlEncode(videoTitle) + "<br/></div></div>";

        }
    }

    /**
     * Inflates the layout, looks up every view the tasks use, wires scroll-to-top and
     * pull-to-refresh, and finally starts the feed chain.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        fragmentView = inflater.inflate(R.layout.fragment_video_news, container, false);
        // The fragment is attached while its view is created, so this context is available to
        // Picasso and clearCache.
        context =getContext();

        // Must be found before the chain starts, since OnlineNewsTask.onPreExecute shows it.
        loadingSpinner = (ProgressBar) fragmentView.findViewById(R.id.loadingSpinnerId);

        // These fields must be set before setupOnlineNewsSection and the tasks use them.
        onlineVideoImage = (ImageView) fragmentView.findViewById(R.id.topVideo);
        onlineTitleText = (TextView) fragmentView.findViewById(R.id.titleText);
        TextView onlineHeader= (TextView) fragmentView.findViewById(R.id.textHeader);

        newsflashVideoImage = (ImageView) fragmentView.findViewById(R.id.topVideo2);
        newsflashTitleText = (TextView) fragmentView.findViewById(R.id.titleText2);
        TextView newsflashHeader= (TextView) fragmentView.findViewById(R.id.textHeader2);

        morningVideoImage = (ImageView) fragmentView.findViewById(R.id.topVideo3);
        morningTitleText = (TextView) fragmentView.findViewById(R.id.titleText3);
        TextView MorningHeader= (TextView) fragmentView.findViewById(R.id.textHeader3);

        afternoonVideoImage = (ImageView) fragmentView.findViewById(R.id.topVideo4);
        afternoonTitleText = (TextView) fragmentView.findViewById(R.id.titleText4);
        TextView afternoonHeader= (TextView) fragmentView.findViewById(R.id.textHeader4);

        eveningVideoImage = (ImageView) fragmentView.findViewById(R.id.topVideo5);
        eveningTitleText = (TextView) fragmentView.findViewById(R.id.titleText5);
        TextView eveningHeader= (TextView) fragmentView.findViewById(R.id.textHeader5);

        nightVideoImage = (ImageView) fragmentView.findViewById(R.id.topVideo6);
        nightTitleText = (TextView) fragmentView.findViewById(R.id.titleText6);
        TextView nightHeader= (TextView) fragmentView.findViewById(R.id.textHeader6);

        districtVideoImage = (ImageView) fragmentView.findViewById(R.id.topVideo7);
        districtTitleText = (TextView) fragmentView.findViewById(R.id.titleText7);
        TextView districtHeader= (TextView) fragmentView.findViewById(R.id.textHeader7);

        scrollView = (NestedScrollView) fragmentView.findViewById(R.id.nestedScrollView);
        scrollToTopButton = (Button) fragmentView.findViewById(R.id.scrollToTop);
        // The scroll is posted to the scroller's message queue, so it runs after work already
        // queued there. A zero-velocity fling comes before the smooth scroll back to the top.
        scrollToTopButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fling(0);
                        scrollView.smoothScrollTo(0, 0);
                    }
                });

            }
        });

        // A refresh clears the cache and starts a new OnlineNewsTask. Constructing that task bumps
        // loadGeneration, so any chain still running stops at its next onPostExecute. The new task
        // shows the spinner again and clears the refresh indicator when it finishes.
        final SwipeRefreshLayout refreshLayout =(SwipeRefreshLayout)fragmentView.findViewById(R.id.pullToRefresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                clearCache(context);
                // Set explicitly, so the indicator stays on until the current
                // OnlineNewsTask.onPostExecute clears it.
                refreshLayout.setRefreshing(true);
                String url="https://media-feed.example/json-feed/video-info/channel-news/channel-news/online-news.json";
                // setupOnlineNewsSection is not called again, so the online grid and listeners
                // from this view's first setup stay in place.
                OnlineNewsTask onlineNewsTask = new OnlineNewsTask();
                onlineNewsTask.execute(url);
            }
        });

        // Starts the first chain for this view. A view created again starts a new chain and stops
        // the old one.
        setupOnlineNewsSection();
        return fragmentView;
    }
}
