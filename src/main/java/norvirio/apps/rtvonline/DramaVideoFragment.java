/*
 * Shows three stacked sections of drama videos, each filled from its own JSON feed of "online"
 * items: a top cover image with a title, and a two-column grid of up to four entries. onCreateView
 * binds the views and wires scroll-to-top and pull-to-refresh. setupSingleDramaSection then starts
 * a chain in which SingleDramaTask, DramaSerialTask and TelefilmTask run one after another, each
 * started from the previous task's onPostExecute, even when the previous feed was empty. The tasks
 * share the videos list and the current-item fields, so each task must finish reading them before
 * the next one starts. loadGeneration ties the three tasks to one chain so a refresh can cut off
 * an older one, and each section's HTML snippet and link go to WebViewActivity when its top image
 * or title is tapped.
 */
package norvirio.apps.rtvonline;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.mcc.RTV.R;

public class DramaVideoFragment extends Fragment {

    /**
     * Set by each task from its feed's first item, so after a chain in which every feed has items
     * they hold the telefilm values; title is also spliced into each section's HTML.
     */
    public String imageUrl, embedCode, videoId, title;
    /**
     * publishDate is reset to an empty string when parsing fails, while updateDate keeps its
     * previous value in that case.
     */
    private String publishDate, updateDate;
    /**
     * The three *Html fields hold the page passed as the "URL" extra for their section;
     * videoInfoUrl is filled only by the single-drama top image's click, and selectedVideoId only
     * by SingleDramaTask.
     */
    public String singleDramaHtml, serialHtml, telefilmHtml, videoInfoUrl, selectedVideoId;
    // Each section's top video link, handed to the player for sharing.
    public String singleDramaLink, serialLink, telefilmLink;
    /**
     * While false, each task drops the top item from videos after using it and makes the
     * single-drama top image and title visible; when true, those two views are hidden instead.
     */
    private boolean topVideoHidden = false;
    private View rootView;
    public Context appContext;
    ProgressBar loadingSpinner;
    /**
     * Replaced, not cleared, in each task's doInBackground on a worker thread and read in that
     * task's onPostExecute on the main thread; the next task in the chain replaces it again.
     */
    ArrayList<VideoItem2> videos = new ArrayList<>();
    /**
     * Holds whichever adapter was built last; each task makes a new VideoListAdapter4 for its own
     * RecyclerView.
     */
    private RecyclerView.Adapter adapter;
    // Chain number of the newest SingleDramaTask.
    private int loadGeneration;


    /**
     * Top images, titles and grids for the single-drama, serial and telefilm sections, in that
     * order; the images and titles are bound in onCreateView, the grids by their section's setup
     * method.
     */
    private ImageView topVideoView, topVideoView2, topVideoView3;
    private TextView titleView, titleView2, thirdTitleView;
    private RecyclerView recyclerView, recyclerView2, recyclerView3;
    private Button scrollToTopButton;
    private NestedScrollView scrollView;

    /** The video menu's second entry's feed, for the player's related videos; null when the menu has no such entry. */
    private static String dramaMenuUrl() {
        return AppState.videoMenuGroups.size() > 1 ? AppState.videoMenuGroups.get(1).getUrl() : null;
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" and reformats it as "dd MMM yyyy HH:mm", with month names from
     * the bn-BD locale. Both formats use the default time zone, so the clock time is not shifted.
     * Example: "2020-03-05 14:07:00" gives day 05, March's month name, 2020 and 14:07. Throws
     * ParseException when the text does not match the input pattern.
     */
    private String formatDate(String pubDate) throws ParseException {
        // Locale.US keeps parsing of the pattern's digits and separators independent of the device
        // locale; parse reads only a leading match, so "2020-03-05 14:07:00.0" also parses.
        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(pubDate);


        SimpleDateFormat output = new SimpleDateFormat("dd MMM yyyy HH:mm", new Locale("bn", "BD"));
        output.setTimeZone(TimeZone.getDefault());
        String formattedDate = output.format(date);
        return formattedDate;
    }


    /**
     * Deletes the whole app cache directory, including the directory itself once it is empty. Any
     * exception is printed and dropped and deleteRecursive's result is ignored, so a partial
     * delete goes unreported. Pull-to-refresh calls it before refetching.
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
     * Depth-first: children go before their parent, because File.delete only removes an empty
     * directory. Stops at the first child whose recursive call returns false and returns false,
     * leaving the remaining entries in place. A plain file is deleted directly. Returns false for
     * null.
     */
    public static boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
            String[] children = fileOrDirectory.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteRecursive(new File(fileOrDirectory, children[i]));
                if (!success) {
                    return false;
                }
            }
            return fileOrDirectory.delete();
        }
        // Reached for null, a plain file or a path that does not exist; a missing path gives false
        // because isFile is false.
        return fileOrDirectory != null && fileOrDirectory.isFile() && fileOrDirectory.delete();
    }


    /**
     * First task of the chain: loads the single-drama feed, fills the top image, title and first
     * grid, builds singleDramaHtml and singleDramaLink, then starts DramaSerialTask.
     */
    public class SingleDramaTask extends AsyncTask<String, Void, Void> {
        // Each new first task starts a new chain. Tasks of an older chain stop in onPostExecute.
        private final int generation = ++loadGeneration;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only this first task shows the spinner; onPostExecute hides it on both the empty and
            // the filled path, but it stays up when the result is dropped as stale or detached.
            loadingSpinner.setIndeterminate(true);
            loadingSpinner.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(String... params) {
            // The shared list is replaced, not cleared, before the fetch, so items from any
            // earlier feed are dropped, and a failed fetch or parse leaves it empty.
            videos = new ArrayList<VideoItem2>();
            JsonFetcher sh = new JsonFetcher();
            String url = params[0];
            // Blocking fetch on the worker thread; when it returns null, parsing is skipped and
            // the error below is logged with videos left empty.
            String jsonStr = sh.fetch(url);

            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // A missing "online" key or a malformed body throws JSONException into the
                    // outer handler, which is empty, so control falls through to the error log
                    // with videos empty.
                    JSONArray contacts = (JSONArray) jsonObj.get("online");

                    // A JSONException inside the loop, such as an item without "operator", ends
                    // the loop but keeps the items already added: if the third item lacks a key,
                    // videos holds two items and the error goes only to printStackTrace.
                    try {

                        for (int i = 0; i < contacts.length(); i++) {
                            JSONObject c = contacts.getJSONObject(i);

                            VideoItem2 item = new VideoItem2();

                            // getString throws for a missing key and turns non-string values into
                            // text, so a numeric cat_id 7 becomes "7".
                            String cat_id = c.getString("cat_id");
                            String parent_cat_id = c.getString("parent_cat_id");
                            String video_title = c.getString("video_title");
                            String embed_code = c.getString("embed_code");
                            String cover_photo = c.getString("cover_photo");
                            String operator = c.getString("operator");
                            String entry_time = c.getString("entry_time");
                            String update_time = c.getString("update_time");

                            item.setCategoryId(cat_id);
                            item.setParentCategoryId(parent_cat_id);
                            item.setTitle(video_title);
                            item.setEmbedCode(embed_code);
                            item.setCoverPhoto(cover_photo);
                            item.setOperator(operator);
                            item.setEntryTime(entry_time);
                            item.setUpdateTime(update_time);

                            publishProgress();

                            videos.add(item);
                        }


                    } catch (final JSONException e) {
                        e.printStackTrace();
                    }
                    // Returns here after any parse that got as far as the array, even a partial
                    // one, so the log line below only covers a null body or a failure before the
                    // loop.
                    return null;

                } catch (final JSONException e) {
                }
            }
            Log.e("tag", "Couldn't get json from server.");
            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Drops the result when a newer SingleDramaTask was created after this one or the
            // fragment is no longer attached; nothing further in this chain then starts.
            if (generation != loadGeneration || getContext() == null) {
                return;
            }
            ((SwipeRefreshLayout) rootView.findViewById(R.id.pullToRefresh)).setRefreshing(false);
            // An empty feed hides the spinner and leaves this section as it was, but the chain
            // still moves on to the serial feed.
            if (videos.isEmpty()) {
                loadingSpinner.setVisibility(View.GONE);
                new DramaSerialTask().execute("https://tv-news.example/json-feed/video-info/drama/drama-serial.json");
                return;
            }
            ArrayList<VideoItem2> listTmp = new ArrayList<VideoItem2>();

            // Copies at most the first four items; each missing index throws
            // IndexOutOfBoundsException, which is caught, so a 2-item feed gives a 2-item grid and
            // logs "Not found" twice.
            for (int i = 0; i < 4; i++) {
                try {
                    VideoItem2 tmp = videos.get(i);
                    listTmp.add(tmp);
                } catch (Exception ex) {
                    Log.d("", "Not found");
                }
            }

            // The feed produced at least one item here.
            imageUrl = videos.get(0).getCoverPhoto();
            embedCode = videos.get(0).getEmbedCode();
            String embedId = "";
            try {
                // Skips "embed" and the one character after it, then ends at the next double quote
                // in the code. Example: for src=".../embed/abc123" title="..."> the id is
                // "abc123", which is then appended to the fixed embed prefix.
                int sPos = embedCode.indexOf("embed") + 6;
                // When "embed" is absent, indexOf gives -1 and sPos becomes 5; when no quote
                // follows, ePos is -1 and substring throws, leaving embedId empty.
                int ePos = embedCode.indexOf('"', sPos);

                embedId = embedCode.substring(sPos, ePos);
                embedId = "https://www.youtube.com/embed/" + embedId;

            } catch (Exception ex) {
                // On any failure embedId stays empty, so both the iframe src and singleDramaLink
                // become empty strings.
                Log.d("", ex.getMessage());
            }


            // fit() delays the request until topVideoView is laid out and then resizes the image
            // to its bounds; loading is asynchronous, so the image may appear after the rest of
            // the section.
            RequestCreator img = Picasso.with(appContext).load(imageUrl);
            img.fit();

            img.into(topVideoView);

            title = videos.get(0).getTitle();

            titleView.setText(videos.get(0).getTitle());

            // selectedVideoId is set only here, so the top image's click lookup keeps using the
            // single-drama category even after later tasks overwrite videoId.
            videoId = videos.get(0).getCategoryId();
            selectedVideoId = videos.get(0).getCategoryId();

            if (topVideoHidden == false) {


                if (videos.size() > 1) {
                    // Removes the top item only from videos; listTmp was filled before this, so
                    // the grid still includes it, and a one-item feed keeps that item in videos.
                    videos.remove(0);
                }

                topVideoView.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.VISIBLE);
            } else {
                topVideoView.setVisibility(View.GONE);
                titleView.setVisibility(View.GONE);
            }

            // Example: a 6-item feed shows item 0 in the top view and items 0 to 3 in the grid.
            adapter = new VideoListAdapter4(listTmp, getContext());
            RecyclerView rv = recyclerView;

            rv.setAdapter(adapter);

            adapter.notifyDataSetChanged();


            try {
                // Reads listTmp's first item, which is the feed's first item whatever the removal
                // above did.
                publishDate = formatDate(listTmp.get(0).getEntryTime());
                // Only the publish date is converted to Bengali digits. updateDate keeps the
                // digits formatDate produced and is not put into the HTML. On a parse failure,
                // publishDate is empty.
                publishDate = toBanglaDigits(publishDate);

            } catch (ParseException e) {
                publishDate = "";
                e.printStackTrace();
            }

            try {
                // After the removal, this reads the feed's second item when there were two or
                // more, and the first item otherwise.
                updateDate = formatDate(videos.get(0).getUpdateTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // The link is the bare embed URL passed as the "SURL" extra; the HTML below wraps it
            // in a 200-pixel-high iframe with the date and title underneath.
            singleDramaLink = embedId;
            singleDramaHtml = "<div class='container'><div class='row'><iframe src=\"" + embedId + "\" style=\"width:100%; height:200px\"> </iframe>" +
                    "<br/><strong>প্রকাশ :</strong>" + publishDate + " <br/>" + title + "<br/></div></div>";


            loadingSpinner.setVisibility(View.GONE);
            // Started only after this section's fields are set, because DramaSerialTask replaces
            // videos and overwrites the shared item fields.
            new DramaSerialTask().execute("https://tv-news.example/json-feed/video-info/drama/drama-serial.json");


        }

    }


    /**
     * Maps each ASCII digit to the Bengali digit of the same value and leaves every other
     * character alone; for example "05 ... 2020 14:07" becomes "০৫ ... ২০২০ ১৪:০৭".
     */
    public String toBanglaDigits(String str) {

        return str.replace("0", "০").replace("1", "১").replace("2", "২").replace("3", "৩").replace("4", "৪")
                .replace("5", "৫").replace("6", "৬").replace("7", "৭").replace("8", "৮").replace("9", "৯");
    }

    /**
     * Called from onCreateView: prepares the single-drama grid, wires its top image and title to
     * open the player, then starts the three-feed chain.
     */
    private void setupSingleDramaSection() {


        Date currentTime = Calendar.getInstance().getTime();
        Calendar mcurrentTime = Calendar.getInstance();
        mcurrentTime.setTime(currentTime);
        mcurrentTime.get(Calendar.SECOND);

        recyclerView = rootView.findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        // Two columns; with at most four items from listTmp, the grid has at most two rows.
        RecyclerView.LayoutManager mh = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(mh);
        // Nested scrolling is off so the grid moves as part of the outer NestedScrollView instead
        // of scrolling on its own.
        recyclerView.setNestedScrollingEnabled(false);


        // Unlike the title, the top image also resolves a menu title and a related feed by
        // matching selectedVideoId against the menu groups.
        topVideoView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                List<NavGroup> fragments = AppState.videoMenuGroups;
                String cTitle = "";
                // Checks indexes 1 to size - 2 only: with four groups, groups 1 and 2 are compared
                // and the first and last are skipped. The match ignores case; with no match,
                // cTitle stays empty and videoInfoUrl keeps its earlier value, which is null on
                // the first click.
                for (int i = 1; i < fragments.size() - 1; i++) {

                    NavGroup fr = fragments.get(i);
                    if (fr.getId().equalsIgnoreCase(selectedVideoId)) {
                        cTitle = fr.getTitle();
                        videoInfoUrl = fr.getUrl();
                        // Appends "video-info" directly, so a group URL ".../drama/" gives
                        // ".../drama/video-info".
                        videoInfoUrl = videoInfoUrl + "video-info";
                        break;
                    }
                }

                Intent webPage = new Intent(getContext(), WebViewActivity.class);

                String html = singleDramaHtml;
                // The "URL" extra carries the HTML snippet, not a URL; it is null when tapped
                // before a non-empty single-drama load has finished.
                webPage.putExtra("URL", html);
                webPage.putExtra("SURL", singleDramaLink);
                webPage.putExtra("ttl", cTitle);
                webPage.putExtra("rurl", videoInfoUrl);
                v.getContext().startActivity(webPage);

            }
        });

        // Opens the same page as the top image, but passes dramaMenuUrl() as the related feed and
        // an empty title instead of doing the menu lookup.
        titleView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                Intent webPage = new Intent(getContext(), WebViewActivity.class);

                String html = singleDramaHtml;
                webPage.putExtra("URL", html);
                webPage.putExtra("rurl", dramaMenuUrl());
                webPage.putExtra("SURL", singleDramaLink);
                webPage.putExtra("ttl", "");
                v.getContext().startActivity(webPage);

            }
        });


        // Creating this task advances loadGeneration, so a chain still running from an earlier
        // start stops at its next onPostExecute.
        new SingleDramaTask().execute("https://tv-news.example/json-feed/video-info/drama/single-drama.json");

    }

    /**
     * Called from DramaSerialTask.onPostExecute on every non-empty serial load, so each refresh
     * builds a new layout manager and new listeners for this section.
     */
    private void setupSerialSection() {

        Date currentTime = Calendar.getInstance().getTime();
        Calendar mcurrentTime = Calendar.getInstance();
        mcurrentTime.setTime(currentTime);
        mcurrentTime.get(Calendar.SECOND);

        recyclerView2 = rootView.findViewById(R.id.my_recycler_view2);
        recyclerView2.setHasFixedSize(true);
        RecyclerView.LayoutManager mh = new GridLayoutManager(getActivity(), 2);
        recyclerView2.setLayoutManager(mh);
        recyclerView2.setNestedScrollingEnabled(false);


        // Reads serialHtml and serialLink at tap time, so it always opens the latest serial load;
        // both fields are set later in the same onPostExecute that installs this listener.
        topVideoView2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                String html = serialHtml;
                Intent webPage = new Intent(getContext(), WebViewActivity.class);
                webPage.putExtra("URL", html);
                webPage.putExtra("rurl", dramaMenuUrl());
                webPage.putExtra("SURL", serialLink);
                webPage.putExtra("ttl", "");
                v.getContext().startActivity(webPage);

            }
        });

        titleView2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                String html = serialHtml;
                Intent webPage = new Intent(getContext(), WebViewActivity.class);
                webPage.putExtra("URL", html);
                webPage.putExtra("rurl", dramaMenuUrl());
                webPage.putExtra("SURL", serialLink);
                webPage.putExtra("ttl", "");
                v.getContext().startActivity(webPage);

            }
        });

    }

    /**
     * Same as setupSerialSection but for the telefilm grid; TelefilmTask calls it only when that
     * feed has items.
     */
    private void setupTelefilmSection() {

        Date currentTime = Calendar.getInstance().getTime();
        Calendar mcurrentTime = Calendar.getInstance();
        mcurrentTime.setTime(currentTime);
        mcurrentTime.get(Calendar.SECOND);

        recyclerView3 = rootView.findViewById(R.id.my_recycler_view3);
        recyclerView3.setHasFixedSize(true);
        RecyclerView.LayoutManager mh = new GridLayoutManager(getActivity(), 2);
        recyclerView3.setLayoutManager(mh);
        recyclerView3.setNestedScrollingEnabled(false);


        topVideoView3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                String html = telefilmHtml;
                Intent webPage = new Intent(getContext(), WebViewActivity.class);
                webPage.putExtra("URL", html);
                webPage.putExtra("rurl", dramaMenuUrl());
                webPage.putExtra("SURL", telefilmLink);
                webPage.putExtra("ttl", "");
                v.getContext().startActivity(webPage);

            }
        });

        thirdTitleView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                String html = telefilmHtml;
                Intent webPage = new Intent(getContext(), WebViewActivity.class);
                webPage.putExtra("URL", html);
                webPage.putExtra("rurl", dramaMenuUrl());
                webPage.putExtra("SURL", telefilmLink);
                webPage.putExtra("ttl", "");
                v.getContext().startActivity(webPage);

            }
        });

    }


    /**
     * Inflates the layout, binds the views and wires scroll-to-top and pull-to-refresh, then calls
     * setupSingleDramaSection, which needs topVideoView and titleView to be bound already.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        rootView = inflater.inflate(R.layout.fragment_video_drama, container, false);

        // Kept for the Picasso loads and clearCache calls in callbacks that run later.
        appContext = getContext();

        loadingSpinner = (ProgressBar) rootView.findViewById(R.id.loadingSpinnerId);
        topVideoView = (ImageView) rootView.findViewById(R.id.topVideo);
        titleView = (TextView) rootView.findViewById(R.id.titleText);
        TextView textHeader = (TextView) rootView.findViewById(R.id.textHeader);

        topVideoView2 = (ImageView) rootView.findViewById(R.id.topVideo2);
        titleView2 = (TextView) rootView.findViewById(R.id.titleText2);
        TextView textHeader2 = (TextView) rootView.findViewById(R.id.textHeader2);

        topVideoView3 = (ImageView) rootView.findViewById(R.id.topVideo3);
        thirdTitleView = (TextView) rootView.findViewById(R.id.titleText3);
        TextView textHeader3 = (TextView) rootView.findViewById(R.id.textHeader3);

        scrollView = (NestedScrollView) rootView.findViewById(R.id.nestedScrollView);
        scrollToTopButton = (Button) rootView.findViewById(R.id.scrollToTop);
        scrollToTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posted so the scroll runs after any pending layout; fling(0) first replaces a
                // running fling so that fling does not carry the view away from the top.
                scrollView.post(new Runnable() {
                    public void run() {
                        scrollView.fling(0);
                        scrollView.smoothScrollTo(0, 0);
                    }
                });
            }
        });

        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.pullToRefresh);

        swipeRefreshLayout.setOnRefreshListener(

                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Clears the cache before refetching; the new SingleDramaTask advances
                        // loadGeneration, so any older chain stops at its next onPostExecute, and
                        // only this chain's first task turns the refresh indicator off.
                        DramaVideoFragment.clearCache(appContext);
                        swipeRefreshLayout.setRefreshing(true);
                        // Fetching data from server
                        new SingleDramaTask().execute("https://tv-news.example/json-feed/video-info/drama/single-drama.json");
                    }
                }
        );


        setupSingleDramaSection();


        return rootView;
    }


    /**
     * Second task: loads the serial feed into the second section, builds serialHtml and
     * serialLink, then starts TelefilmTask whether or not the feed had items.
     */
    public class DramaSerialTask extends AsyncTask<String, Void, Void> {
        /**
         * Copies the current chain number without advancing it; it is created in
         * SingleDramaTask.onPostExecute right after that task passed its own check, so it joins
         * the same chain.
         */
        private final int generation = loadGeneration;


        @Override
        protected void onPreExecute() {
            // Unlike SingleDramaTask, this task shows no spinner.
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(String... params) {
            // Same parsing as SingleDramaTask; replacing videos here discards the single-drama
            // items, which the previous task has already finished using.
            videos = new ArrayList<VideoItem2>();
            JsonFetcher sh = new JsonFetcher();
            String url = params[0];
            String jsonStr = sh.fetch(url);

            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    JSONArray contacts = (JSONArray) jsonObj.get("online");

                    try {

                        for (int i = 0; i < contacts.length(); i++) {
                            JSONObject c = contacts.getJSONObject(i);

                            VideoItem2 item = new VideoItem2();

                            String cat_id = c.getString("cat_id");
                            String parent_cat_id = c.getString("parent_cat_id");
                            String video_title = c.getString("video_title");
                            String embed_code = c.getString("embed_code");
                            String cover_photo = c.getString("cover_photo");
                            String operator = c.getString("operator");
                            String entry_time = c.getString("entry_time");
                            String update_time = c.getString("update_time");

                            item.setCategoryId(cat_id);
                            item.setParentCategoryId(parent_cat_id);
                            item.setTitle(video_title);
                            item.setEmbedCode(embed_code);
                            item.setCoverPhoto(cover_photo);
                            item.setOperator(operator);
                            item.setEntryTime(entry_time);
                            item.setUpdateTime(update_time);


                            publishProgress();

                            videos.add(item);
                        }


                    } catch (final JSONException e) {
                        e.printStackTrace();
                    }
                    return null;

                } catch (final JSONException e) {
                }
            }
            Log.e("tag", "Couldn't get json from server.");
            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (generation != loadGeneration || getContext() == null) {
                return;
            }
            // An empty serial feed leaves the second section untouched, without even setting up
            // its grid, and moves on to the telefilm feed.
            if (videos.isEmpty()) {
                new TelefilmTask().execute("https://tv-news.example/json-feed/video-info/drama/telefilm.json");
                return;
            }

            // Must run before recyclerView2 is read below, because the setup method is where it
            // gets looked up.
            setupSerialSection();


            ArrayList<VideoItem2> listTmp = new ArrayList<VideoItem2>();

            for (int i = 0; i < 4; i++) {
                try {
                    VideoItem2 tmp = videos.get(i);
                    listTmp.add(tmp);
                } catch (Exception ex) {
                    Log.d("", "Not found");
                }
            }

            imageUrl = videos.get(0).getCoverPhoto();
            embedCode = videos.get(0).getEmbedCode();
            String embedId = "";
            try {
                int sPos = embedCode.indexOf("embed") + 6;
                int ePos = embedCode.indexOf('"', sPos);

                embedId = embedCode.substring(sPos, ePos);
                embedId = "https://www.youtube.com/embed/" + embedId;

            } catch (Exception ex) {
                Log.d("", ex.getMessage());
            }


            RequestCreator img = Picasso.with(appContext).load(imageUrl);
            img.fit();

            img.into(topVideoView2);

            title = videos.get(0).getTitle();

            titleView2.setText(videos.get(0).getTitle());

            // Overwrites videoId but not selectedVideoId, so the single-drama click lookup is
            // unaffected.
            videoId = videos.get(0).getCategoryId();

            if (topVideoHidden == false) {
                // Same removal as in the single-drama task; listTmp is already filled, so the grid
                // keeps the first item.
                if (videos.size() > 1) {
                    videos.remove(0);
                }

                topVideoView.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.VISIBLE);
            } else {
                topVideoView.setVisibility(View.GONE);
                titleView.setVisibility(View.GONE);
            }

            adapter = new VideoListAdapter4(listTmp, getContext());
            RecyclerView rv = recyclerView2;

            rv.setAdapter(adapter);

            adapter.notifyDataSetChanged();


            try {
                // The serial date is not passed through toBanglaDigits, so it keeps the digits
                // formatDate produced.
                publishDate = formatDate(listTmp.get(0).getEntryTime());
            } catch (ParseException e) {
                publishDate = "";
                e.printStackTrace();
            }

            try {
                updateDate = formatDate(videos.get(0).getUpdateTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }


            serialLink = embedId;
            serialHtml = "<div class='container'><div class='row'><iframe src=\"" + embedId + "\" style=\"width:100%; height:200px\"> </iframe>" +
                    "<br/><strong>প্রকাশ :</strong>" + publishDate + " <br/>" + title + "<br/></div></div>";

            // Started only after serialHtml is built, since TelefilmTask replaces videos and
            // rewrites title and the other shared item fields.
            new TelefilmTask().execute("https://tv-news.example/json-feed/video-info/drama/telefilm.json");


        }

    }

    /**
     * Last task of the chain: fills the telefilm section and builds telefilmHtml and telefilmLink;
     * it starts no further task.
     */
    public class TelefilmTask extends AsyncTask<String, Void, Void> {
        /**
         * Takes the chain number that is current when DramaSerialTask's onPostExecute creates it.
         */
        private final int generation = loadGeneration;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            videos = new ArrayList<VideoItem2>();
            JsonFetcher sh = new JsonFetcher();
            String url = params[0];
            String jsonStr = sh.fetch(url);

            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    JSONArray contacts = (JSONArray) jsonObj.get("online");

                    try {

                        for (int i = 0; i < contacts.length(); i++) {
                            JSONObject c = contacts.getJSONObject(i);

                            VideoItem2 item = new VideoItem2();

                            String cat_id = c.getString("cat_id");
                            String parent_cat_id = c.getString("parent_cat_id");
                            String video_title = c.getString("video_title");
                            String embed_code = c.getString("embed_code");
                            String cover_photo = c.getString("cover_photo");
                            String operator = c.getString("operator");
                            String entry_time = c.getString("entry_time");
                            String update_time = c.getString("update_time");

                            item.setCategoryId(cat_id);
                            item.setParentCategoryId(parent_cat_id);
                            item.setTitle(video_title);
                            item.setEmbedCode(embed_code);
                            item.setCoverPhoto(cover_photo);
                            item.setOperator(operator);
                            item.setEntryTime(entry_time);
                            item.setUpdateTime(update_time);


                            publishProgress();

                            videos.add(item);
                        }


                    } catch (final JSONException e) {
                        e.printStackTrace();
                    }
                    return null;

                } catch (final JSONException e) {
                }
            }
            Log.e("tag", "Couldn't get json from server.");
            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Unlike the other tasks, an empty feed is folded into this early return because there
            // is no next task to start; the telefilm section then stays as it was.
            if (generation != loadGeneration || videos.isEmpty() || getContext() == null) {
                return;
            }

            // Must run before recyclerView3 is read below, because that field is looked up there.
            setupTelefilmSection();


            ArrayList<VideoItem2> listTmp = new ArrayList<VideoItem2>();

            for (int i = 0; i < 4; i++) {
                try {
                    VideoItem2 tmp = videos.get(i);
                    listTmp.add(tmp);
                } catch (Exception ex) {
                    Log.d("", "Not found");
                }
            }

            imageUrl = videos.get(0).getCoverPhoto();
            embedCode = videos.get(0).getEmbedCode();
            String embedId = "";
            try {
                int sPos = embedCode.indexOf("embed") + 6;
                int ePos = embedCode.indexOf('"', sPos);

                embedId = embedCode.substring(sPos, ePos);
                embedId = "https://www.youtube.com/embed/" + embedId;

            } catch (Exception ex) {
                Log.d("", ex.getMessage());
            }


            RequestCreator img = Picasso.with(appContext).load(imageUrl);
            img.fit();

            img.into(topVideoView3);

            title = videos.get(0).getTitle();

            thirdTitleView.setText(videos.get(0).getTitle());

            videoId = videos.get(0).getCategoryId();

            if (topVideoHidden == false) {
                if (videos.size() > 1) {
                    videos.remove(0);
                }

                topVideoView.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.VISIBLE);
            } else {
                topVideoView.setVisibility(View.GONE);
                titleView.setVisibility(View.GONE);
            }

            adapter = new VideoListAdapter4(listTmp, getContext());
            RecyclerView rv = recyclerView3;

            rv.setAdapter(adapter);

            adapter.notifyDataSetChanged();


            try {
                // As in the serial section, no Bengali digit conversion is applied to this date.
                publishDate = formatDate(listTmp.get(0).getEntryTime());
            } catch (ParseException e) {
                publishDate = "";
                e.printStackTrace();
            }

            try {
                updateDate = formatDate(videos.get(0).getUpdateTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }


            // After this the chain is done; videos still holds the telefilm items, without the
            // first one when the feed had more than one.
            telefilmLink = embedId;
            telefilmHtml = "<div class='container'><div class='row'><iframe src=\"" + embedId + "\" style=\"width:100%; height:200px\"> </iframe>" +
                    "<br/><strong>প্রকাশ :</strong>" + publishDate + " <br/>" + title + "<br/></div></div>";


        }

    }


}
