/*
 * Shows a talk-show page of seven video sections, each filled from its own JSON feed in a fixed
 * order. onCreateView inflates the layout, stores every section's views and calls setupSection1,
 * which starts the first AsyncTask loader. From then on each current loader but the last starts
 * the next one from its onPostExecute, so the seven feeds are fetched one after another. All
 * loaders parse into the single shared videos list, and a loader whose feed yields nothing leaves
 * its section as it was and passes on. Pull-to-refresh empties the cache directory and starts a
 * fresh chain, and the loadGeneration counter makes loaders of the older chain stop at
 * onPostExecute. Tapping a section's top image or title opens WebViewActivity with that section's
 * HTML snippet and video link.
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
 * Fields here are written both by onCreateView and by whichever loader is finishing. The click
 * listeners read the section Html and Link fields only when tapped.
 */
public class TalkShowFragment4 extends Fragment {
    /**
     * Inflated page from onCreateView. The setupSection methods and KemonBdChaiLoader look up
     * views in it, so none of them may run before it is set.
     */
    private View rootView;
    /**
     * Set once in onCreateView from getContext(). clearCache and every Picasso request use this
     * stored value, while each onPostExecute checks the live getContext() instead to see whether
     * the fragment is still attached.
     */
    public Context context;
    /**
     * Each onCreateView or setupSection call replaces these views.
     */
    private RecyclerView section1List, section2List, section3List, section4List, section5List, section6List, section7List;
     /**
      * Shown only by KemonBdChaiLoader.onPreExecute and hidden by that loader's onPostExecute on
      * both its empty and its filled path. The later loaders never touch it.
      */
     ProgressBar loadingSpinner;
    /**
     * One list shared by all seven loaders. Each doInBackground assigns a new list and fills it,
     * and the same loader's onPostExecute reads it. A loader starts its successor only from
     * onPostExecute, so the loaders of one chain use the list one at a time.
     */
    ArrayList<VideoItem2> videos = new ArrayList<>();
    /**
     * Scratch values of the section being filled. Each loader overwrites topImageUrl, embedCode,
     * videoTitle and operator from its feed's first item, so after a chain they hold the values of
     * the last section that had data. The sectionNHtml fields hold the iframe snippets the click
     * listeners pass on.
     */
    public String topImageUrl, section1Html, section2Html, section3Html, section4Html, section5Html, section6Html, section7Html, embedCode, videoTitle, operator;
    // Each section's top video link, handed to the player for sharing.
    public String section1Link, section2Link, section3Link, section4Link, section5Link, section6Link, section7Link;
    /**
     * Formatted entry and update time of the section filled most recently. Only entryTimeText goes
     * into the section HTML, and it is set to an empty string when the entry time fails to parse.
     */
    private String entryTimeText, updateTimeText;
    private NestedScrollView scrollView;
    /**
     * Wired in onCreateView to scroll scrollView back to its top.
     */
    private Button scrollToTopButton;
    /**
     * Read in each onPostExecute. While false, the section's top image and title are made visible
     * and the first item is dropped from videos. While true, both views are hidden.
     */
    private boolean isHidden;
    /**
     * Top image of each section. The matching setupSection method gives it a click listener, so
     * for sections 2 to 7 taps do nothing until that section's feed has returned data once.
     */
    private ImageView section1Image, section2Image, section3Image, section4Image, section5Image, section6Image, section7Image;
    /**
     * Top title of each section. It opens the same page as the image next to it.
     */
    private TextView section1Title, section2Title, section3Title, section4Title, section5Title, section6Title, section7Title;
    /**
     * Holds the adapter created last. Each onPostExecute replaces it with the VideoListAdapter3 of
     * its own section.
     */
    private RecyclerView.Adapter adapter;
    // Chain number of the newest KemonBdChaiLoader.
    private int loadGeneration;

    /**
     * Parses a feed time in "yyyy-MM-dd HH:mm:ss" form and prints it again without seconds. A
     * string that does not match throws ParseException, and every caller catches it. Both formats
     * use the default time zone, so the wall-clock time is kept as given.
     */
    private String formatDate(String inputDate) throws ParseException {
        // parse(String) stops after the seconds field, so text that trails it is ignored rather
        // than rejected.
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date date = inputFormat.parse(inputDate);

        // The pattern has 24-hour HH, so "2020-03-05 14:07:09" prints as "05 <month> 2020 14:07",
        // where <month> is the month abbreviation in the bn locale. The seconds are dropped.
        SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy HH:mm", new Locale("bn", "BD"));
        outputFormat.setTimeZone(TimeZone.getDefault());

        return outputFormat.format(date);
    }

    /**
     * Deletes the app's cache directory with everything in it. Any exception thrown during the
     * walk is caught and printed, so the refresh that calls this goes on either way.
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
     * Deletes a plain file directly, and returns false for null. The first child that returns
     * false stops the walk and leaves the remaining children in place.
     */
    public static boolean deleteRecursive(File fileOrDirectory) {
        // A directory is emptied depth first: each child is deleted before the directory itself,
        // because File.delete removes only empty directories. Example: for cache/a/b.txt the order
        // is b.txt, then a, then cache. Called from clearCache, this removes the cache directory
        // itself as well.
        if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
            String[] children = fileOrDirectory.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteRecursive(new File(fileOrDirectory, children[i]));
                if (!success) {
                    return false;
                }
            }
            return fileOrDirectory.delete();
        } else if (fileOrDirectory != null && fileOrDirectory.isFile()) {
            return fileOrDirectory.delete();
        } else {
            // Reached for null and for any path that is neither a directory nor a file, such as
            // one that no longer exists. Both give false.
            return fileOrDirectory != null && fileOrDirectory.isFile() && fileOrDirectory.delete();
        }
    }

    /**
     * Wires the section 1 views and starts the loader chain. It must run after onCreateView has
     * set rootView and the section views, or the findViewById and setOnClickListener calls
     * fail.
     */
    private void setupSection1() {
        Date now = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(now);
        cal.get(Calendar.SECOND);

        // Looked up again from rootView on each call, so the field always refers to the list in
        // the layout inflated last.
        section1List = rootView.findViewById(R.id.my_recycler_view);
        // Tells RecyclerView that adapter changes do not change the list's own size.
        section1List.setHasFixedSize(true);
        // Two columns, so a section's grid of at most four items lays out as at most two rows.
        section1List.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        // With nested scrolling off, the grid does not scroll by itself inside the
        // NestedScrollView. The whole page scrolls as one.
        section1List.setNestedScrollingEnabled(false);

        // The listener reads section1Html and section1Link when the view is tapped, not when it is
        // attached. It therefore passes whatever KemonBdChaiLoader stored last, and both values
        // are still null before the first load finishes.
        section1Image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                // The extra named URL holds the HTML snippet built in onPostExecute rather than an
                // address.
                intent.putExtra("URL", section1Html);
                // rurl is the URL of entry 4 of AppState.videoMenuGroups. It is the same for all
                // seven sections.
                intent.putExtra("rurl", AppState.videoMenuGroups.get(4).getUrl());
                // SURL is the full embed address derived in onPostExecute. It is empty when the
                // embed code could not be cut.
                intent.putExtra("SURL", section1Link);
                // ttl is sent as an empty string for every section.
                intent.putExtra("ttl", "");
                v.getContext().startActivity(intent);
            }
        });

        // Builds the same intent as the image listener, so the image and the title open the same
        // page.
        section1Title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("URL", section1Html);
                intent.putExtra("rurl", AppState.videoMenuGroups.get(4).getUrl());
                intent.putExtra("SURL", section1Link);
                intent.putExtra("ttl", "");
                v.getContext().startActivity(intent);
            }
        });

        // The first load is tied to view creation here. Constructing KemonBdChaiLoader raises
        // loadGeneration, so any chain still running for an earlier view stops at its next
        // onPostExecute.
        new KemonBdChaiLoader().execute("https://tvportal.example/json-feed/video-info/talk-show/kemon-bd-chai.json");
    }

    /**
     * Prepares section 2 the same way as section 1 but starts no loader. OurDemocracyLoader calls
     * it only after its feed returned at least one item. Until then the grid has no layout manager
     * and the top views have no listeners.
     */
    private void setupSection2() {
        Date now = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(now);
        cal.get(Calendar.SECOND);

        // Runs again on each chain that reaches section 2 with data. The layout manager and
        // listeners are replaced each time, not stacked.
        section2List = rootView.findViewById(R.id.my_recycler_view2);
        section2List.setHasFixedSize(true);
        section2List.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        section2List.setNestedScrollingEnabled(false);

        // Reads section2Html and section2Link at tap time, so the values come from the latest
        // OurDemocracyLoader that had data.
        section2Image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("URL", section2Html);
                intent.putExtra("rurl", AppState.videoMenuGroups.get(4).getUrl());
                intent.putExtra("SURL", section2Link);
                intent.putExtra("ttl", "");
                v.getContext().startActivity(intent);
            }
        });

        section2Title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("URL", section2Html);
                intent.putExtra("rurl", AppState.videoMenuGroups.get(4).getUrl());
                intent.putExtra("SURL", section2Link);
                intent.putExtra("ttl", "");
                v.getContext().startActivity(intent);
            }
        });
    }

    /**
     * Prepares section 3. BusinessTalkLoader calls it only when its feed has items.
     */
    private void setupSection3() {
        Date now = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(now);
        cal.get(Calendar.SECOND);

        section3List = rootView.findViewById(R.id.my_recycler_view3);
        section3List.setHasFixedSize(true);
        section3List.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        section3List.setNestedScrollingEnabled(false);

        // Passes the section 3 snippet and link that are current at tap time.
        section3Image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("URL", section3Html);
                intent.putExtra("rurl", AppState.videoMenuGroups.get(4).getUrl());
                intent.putExtra("SURL", section3Link);
                intent.putExtra("ttl", "");
                v.getContext().startActivity(intent);
            }
        });

        section3Title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("URL", section3Html);
                intent.putExtra("rurl", AppState.videoMenuGroups.get(4).getUrl());
                intent.putExtra("SURL", section3Link);
                intent.putExtra("ttl", "");
                v.getContext().startActivity(intent);
            }
        });
    }

    /**
     * Prepares section 4. GolltableLoader calls it only when its feed is not empty.
     */
    private void setupSection4() {
        Date now = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(now);
        cal.get(Calendar.SECOND);

        section4List = rootView.findViewById(R.id.my_recycler_view4);
        section4List.setHasFixedSize(true);
        section4List.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        section4List.setNestedScrollingEnabled(false);

        // Tapping sends section4Html and section4Link as they stand at that moment.
        section4Image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("URL", section4Html);
                intent.putExtra("rurl", AppState.videoMenuGroups.get(4).getUrl());
                intent.putExtra("SURL", section4Link);
                intent.putExtra("ttl", "");
                v.getContext().startActivity(intent);
            }
        });

        section4Title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("URL", section4Html);
                intent.putExtra("rurl", AppState.videoMenuGroups.get(4).getUrl());
                intent.putExtra("SURL", section4Link);
                intent.putExtra("ttl", "");
                v.getContext().startActivity(intent);
            }
        });
    }

    /**
     * Prepares section 5. RoadToElectionLoader calls it once its feed has returned items.
     */
    private void setupSection5() {
        Date now = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(now);
        cal.get(Calendar.SECOND);

        section5List = rootView.findViewById(R.id.my_recycler_view5);
        section5List.setHasFixedSize(true);
        section5List.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        section5List.setNestedScrollingEnabled(false);

        // Uses the section 5 values current when the view is tapped.
        section5Image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("URL", section5Html);
                intent.putExtra("rurl", AppState.videoMenuGroups.get(4).getUrl());
                intent.putExtra("SURL", section5Link);
                intent.putExtra("ttl", "");
                v.getContext().startActivity(intent);
            }
        });

        section5Title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("URL", section5Html);
                intent.putExtra("rurl", AppState.videoMenuGroups.get(4).getUrl());
                intent.putExtra("SURL", section5Link);
                intent.putExtra("ttl", "");
                v.getContext().startActivity(intent);
            }
        });
    }

    /**
     * Prepares section 6. VoiceOfAmericaLoader calls it when its feed is not empty.
     */
    private void setupSection6() {
        Date now = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(now);
        cal.get(Calendar.SECOND);

        section6List = rootView.findViewById(R.id.my_recycler_view6);
        section6List.setHasFixedSize(true);
        section6List.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        section6List.setNestedScrollingEnabled(false);

        // Sends the section 6 snippet and link as stored at tap time.
        section6Image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("URL", section6Html);
                intent.putExtra("rurl", AppState.videoMenuGroups.get(4).getUrl());
                intent.putExtra("SURL", section6Link);
                intent.putExtra("ttl", "");
                v.getContext().startActivity(intent);
            }
        });

        section6Title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("URL", section6Html);
                intent.putExtra("rurl", AppState.videoMenuGroups.get(4).getUrl());
                intent.putExtra("SURL", section6Link);
                intent.putExtra("ttl", "");
                v.getContext().startActivity(intent);
            }
        });
    }

    /**
     * Prepares section 7, the last in the chain. OthersLoader calls it only when its feed has
     * items.
     */
    private void setupSection7() {
        Date now = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(now);
        cal.get(Calendar.SECOND);

        section7List = rootView.findViewById(R.id.my_recycler_view7);
        section7List.setHasFixedSize(true);
        section7List.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        section7List.setNestedScrollingEnabled(false);

        // Passes section7Html and section7Link as they stand when the view is tapped.
        section7Image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("URL", section7Html);
                intent.putExtra("rurl", AppState.videoMenuGroups.get(4).getUrl());
                intent.putExtra("SURL", section7Link);
                intent.putExtra("ttl", "");
                v.getContext().startActivity(intent);
            }
        });

        section7Title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("URL", section7Html);
                intent.putExtra("rurl", AppState.videoMenuGroups.get(4).getUrl());
                intent.putExtra("SURL", section7Link);
                intent.putExtra("ttl", "");
                v.getContext().startActivity(intent);
            }
        });
    }

    /**
     * Replaces each ASCII digit 0 to 9 with the matching Bengali digit and leaves every other
     * character as it is, so spaces, colons and month text survive. Bengali digits are not ASCII
     * digits, so no pass undoes an earlier one and the order of the ten passes does not matter.
     * Only KemonBdChaiLoader runs its entry time through this method; the other loaders use
     * formatDate's output unchanged.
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
     * Inflates the page, stores every section's views in fields, wires scroll-to-top and
     * pull-to-refresh, then starts the loader chain through setupSection1. Each call replaces the
     * stored views. Because setupSection1 creates a new KemonBdChaiLoader, loaders still running
     * for an older view stop at their onPostExecute.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_video_talkshow, container, false);
        // Kept for later use: clearCache and Picasso use this value even when a loader finishes
        // much later.
        context = getContext();
        loadingSpinner = rootView.findViewById(R.id.loadingSpinnerId);

        // Every section view must be assigned before setupSection1 below, because that
        // method attaches listeners to section1Image and section1Title.
        section1Image = rootView.findViewById(R.id.topVideo);
        section1Title = rootView.findViewById(R.id.titleText);
        TextView textHeader1 = rootView.findViewById(R.id.textHeader);

        section2Image = rootView.findViewById(R.id.topVideo2);
        section2Title = rootView.findViewById(R.id.titleText2);
        TextView textHeader2 = rootView.findViewById(R.id.textHeader2);

        section3Image = rootView.findViewById(R.id.topVideo3);
        section3Title = rootView.findViewById(R.id.titleText3);
        TextView textHeader3 = rootView.findViewById(R.id.textHeader3);

        section4Image = rootView.findViewById(R.id.topVideo4);
        section4Title = rootView.findViewById(R.id.titleText4);
        TextView textHeader4 = rootView.findViewById(R.id.textHeader4);

        section5Image = rootView.findViewById(R.id.topVideo5);
        section5Title = rootView.findViewById(R.id.titleText5);
        TextView textHeader5 = rootView.findViewById(R.id.textHeader5);

        section6Image = rootView.findViewById(R.id.topVideo6);
        section6Title = rootView.findViewById(R.id.titleText6);
        TextView textHeader6 = rootView.findViewById(R.id.textHeader6);

        section7Image = rootView.findViewById(R.id.topVideo7);
        section7Title = rootView.findViewById(R.id.titleText7);
        TextView textHeader7 = rootView.findViewById(R.id.textHeader7);

        scrollView = rootView.findViewById(R.id.nestedScrollView);
        scrollToTopButton = rootView.findViewById(R.id.scrollToTop);

        scrollToTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scroll runs from the view's message queue, after the click handling has
                // returned. fling(0) is called before smoothScrollTo(0, 0) moves the view to its
                // top edge.
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fling(0);
                        scrollView.smoothScrollTo(0, 0);
                    }
                });
            }
        });

        // Its indicator is turned off only by the onPostExecute of the current chain's
        // KemonBdChaiLoader.
        final SwipeRefreshLayout refreshLayout = rootView.findViewById(R.id.pullToRefresh);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Runs on the main thread, so the whole cache walk finishes before the new loader
                // is created.
                clearCache(context);
                // Stays on until KemonBdChaiLoader.onPostExecute of this new chain clears it. A
                // stale or detached loader does not clear it.
                refreshLayout.setRefreshing(true);
                // Constructing this loader raises loadGeneration, so every loader of the previous
                // chain returns early from onPostExecute and starts no successor. Example: if
                // BusinessTalkLoader of chain 1 is still fetching, the new loader takes number 2,
                // and chain 1 ends when that fetch returns.
                new KemonBdChaiLoader().execute("https://tvportal.example/json-feed/video-info/talk-show/kemon-bd-chai.json");
            }
        });

        // Must come last, because it uses rootView, section1Image and section1Title, all assigned
        // above.
        setupSection1();

        return rootView;
    }

    /**
     * First loader of a chain. Only this loader shows the loading spinner, turns off the refresh
     * indicator and fills section 1, whose views setupSection1 has already prepared. Its
     * generation is raised when it is constructed, which happens on the main thread in
     * setupSection1 or onRefresh. Unless it is stale or the fragment is detached, it starts
     * OurDemocracyLoader.
     */
    public class KemonBdChaiLoader extends AsyncTask<String, Void, Void> {
        // Each new first loader starts a new chain. Loaders of an older chain stop in onPostExecute.
        private final int generation = ++loadGeneration;

        /**
         * Runs off the main thread. It fetches the feed with JsonFetcher, reads the array under
         * "online" and turns each object into a VideoItem2 holding eight string fields. It touches
         * no views; all display work waits for onPostExecute.
         */
        @Override
        protected Void doInBackground(String... params) {
            // Replaced at the start of every run, so when the fetch returns null or the outer parse
            // fails, videos is empty and onPostExecute leaves the sections as they were.
            videos = new ArrayList<>();
            // Only the first argument is read. Every execute call here passes exactly one URL.
            String url = params[0];

            JsonFetcher jsonFetcher = new JsonFetcher();
            // A null result is treated as a failed download and is only logged.
            String json = jsonFetcher.fetchContent(url);
            if (json != null) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // The feed must be an object whose "online" key holds an array. Malformed text
                    // or a missing key throws JSONException, which the outer handler logs while
                    // videos is still empty.
                    JSONArray allContent = (JSONArray) jsonObject.get("online");

                    try {
                        // A JSONException inside the loop stops it at the failing object but keeps
                        // the items already added. Example: five objects where the third lacks
                        // "operator" leave videos with the first two.
                        for (int i = 0; i < allContent.length(); i++) {
                            jsonObject = allContent.getJSONObject(i);
                            VideoItem2 _singleVideoContent = new VideoItem2();
                            String catId = jsonObject.getString("cat_id");
                            String parentCatId = jsonObject.getString("parent_cat_id");
                            String video_title = jsonObject.getString("video_title");
                            String embed_code = jsonObject.getString("embed_code");
                            String cover_photo = jsonObject.getString("cover_photo");
                            // This local shadows the fragment's operator field, so parsing never
                            // writes the field.
                            String operator = jsonObject.getString("operator");
                            String entry_time = jsonObject.getString("entry_time");
                            String update_time = jsonObject.getString("update_time");
                            _singleVideoContent.setCatId(catId);
                            _singleVideoContent.setParentCatId(parentCatId);
                            _singleVideoContent.setTitle(video_title);
                            _singleVideoContent.setEmbedCode(embed_code);
                            _singleVideoContent.setCoverPhoto(cover_photo);
                            _singleVideoContent.setOperator(operator);
                            _singleVideoContent.setEntryTime(entry_time);
                            _singleVideoContent.setUpdateTime(update_time);
                            videos.add(_singleVideoContent);
                            publishProgress();
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                } catch (JSONException e) {
                    Log.e("tag", "Couldn't get json from server.");
                }
            } else {
                Log.e("tag", "Couldn't get json from server.");
            }
            // The result reaches onPostExecute through the shared videos field, not through this
            // return value.
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the main thread before doInBackground, so the spinner is on
            // before the fetch begins.
            loadingSpinner.setIndeterminate(true);
            loadingSpinner.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // A loader from an older chain, or one finishing after the fragment has lost its
            // context, returns here before touching any view. It leaves the spinner and the
            // refresh indicator as they are and starts no successor.
            if (generation != loadGeneration || getContext() == null) {
                return;
            }
            ((SwipeRefreshLayout) rootView.findViewById(R.id.pullToRefresh)).setRefreshing(false);
            // An empty feed keeps section 1's image, title and grid from any earlier load, but
            // still hides the spinner and moves on to section 2.
            if (videos.isEmpty()) {
                loadingSpinner.setVisibility(View.GONE);
                new OurDemocracyLoader().execute("https://tvportal.example/json-feed/video-info/talk-show/our-democracy.json");
                return;
            }

            // Collects the first four items for the grid before item 0 is removed below, so the
            // top video is also the first grid cell. videos.get throws past the end and the catch
            // skips that index. Example: with two items gl gets both, and "Not found" is logged
            // twice.
            ArrayList<VideoItem2> gl = new ArrayList<>();
            for (int k = 0; k < 4; k++) {
                try {
                    gl.add(videos.get(k));
                } catch (Exception e) {
                    Log.d("", "Not found");
                }
            }

            // Item 0 supplies the top image, embed code, title and operator field.
            topImageUrl = videos.get(0).getCoverPhoto();
            String embedCs;
            embedCode = videos.get(0).getEmbedCode();

            // Take the video id between "embed/" and the next quote of the iframe code
            try {
                int startIndex = embedCode.indexOf("embed") + 6;
                int endIndex = embedCode.indexOf('"', startIndex);
                embedCs = embedCode.substring(startIndex, endIndex);
                embedCs = "https://www.youtube.com/embed/" + embedCs;
            } catch (Exception rx) {
                embedCs = "";
                Log.d("", rx.getMessage());
            }

            // fit() waits until section1Image is measured and scales the picture to its size.
            RequestCreator imageRequest = Picasso.with(context).load(topImageUrl);
            imageRequest.fit();
            imageRequest.into(section1Image);

            videoTitle = videos.get(0).getTitle();
            section1Title.setText(videos.get(0).getTitle());

            // operator is set from the parent category id, not from the item's operator value.
            operator = videos.get(0).getParentCatId();

            // With isHidden false, the first item is dropped from videos once there are two or
            // more, so the update time below is read from the second item. A single item stays in
            // place.
            if (!isHidden) {
                if (videos.size() > 1) {
                    videos.remove(0);
                }
                section1Image.setVisibility(View.VISIBLE);
                section1Title.setVisibility(View.VISIBLE);
            } else {
                section1Image.setVisibility(View.GONE);
                section1Title.setVisibility(View.GONE);
            }

            // A new adapter over gl replaces the grid's previous one on every load.
            section1List.setAdapter(adapter = new VideoListAdapter3(gl, getContext()));
            adapter.notifyDataSetChanged();

            try {
                // The entry time comes from gl's first item, which is the same video as the top
                // image. Its digits are then converted, so section 1 shows Bengali digits.
                entryTimeText = formatDate(gl.get(0).getEntryTime());
                entryTimeText = toBengaliDigits(entryTimeText);
            } catch (ParseException e) {
                // An unparsable entry time becomes an empty string, so the HTML below still
                // builds.
                entryTimeText = "";
                e.printStackTrace();
            }

            try {
                // If this parse fails, updateTimeText keeps its previous value, since the catch
                // only prints.
                updateTimeText = formatDate(videos.get(0).getUpdateTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Stored for the click listeners, which read it at tap time.
            section1Link = embedCs;
            // Builds the HTML snippet passed as the URL extra: an iframe of embedCs at full width
            // and 200 px high, then a fixed Bengali label with the entry time, then the title.
            // With an empty embedCs the iframe src is empty.
            section1Html = "<div class='container'>" +
                    "<div class='row'>" +
                    "<iframe src=\"" + embedCs + "\" style=\"width:100%; height:200px\"> </iframe><br/>" +
                    "<strong>প্রকাশ :</strong>" + entryTimeText + " <br/>" + videoTitle +
                    "<br/>" +
                    "</div></div>";
            // Hidden just before the next loader starts, since no later loader shows or hides it.
            loadingSpinner.setVisibility(View.GONE);
            // Constructing OurDemocracyLoader here copies the current loadGeneration, so it
            // belongs to this loader's chain.
            new OurDemocracyLoader().execute("https://tvportal.example/json-feed/video-info/talk-show/our-democracy.json");
        }
    }

    /**
     * Second loader. It fills section 2 from its feed, calling setupSection2 only when items
     * arrived, and then starts BusinessTalkLoader. It leaves the spinner and refresh indicator
     * alone.
     */
    public class OurDemocracyLoader extends AsyncTask<String, Void, Void> {
        /**
         * Copied, not raised, when the previous loader constructs this one. It matches
         * loadGeneration only while no newer KemonBdChaiLoader has been created.
         */
        private final int generation = loadGeneration;

        @Override
        protected Void doInBackground(String... params) {
            // Fresh list on every run, so a failed fetch leaves it empty and onPostExecute takes
            // the skip path.
            videos = new ArrayList<>();
            String url = params[0];

            JsonFetcher jsonFetcher = new JsonFetcher();
            String json = jsonFetcher.fetchContent(url);
            if (json != null) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // Same rules as the first loader: an "online" array whose objects must carry
                    // all eight keys.
                    JSONArray allContent = (JSONArray) jsonObject.get("online");

                    try {
                        // Parsing stops at the first object that is missing a key, and the objects
                        // before it are kept.
                        for (int i = 0; i < allContent.length(); i++) {
                            jsonObject = allContent.getJSONObject(i);
                            VideoItem2 _singleVideoContent = new VideoItem2();
                            String catId = jsonObject.getString("cat_id");
                            String parentCatId = jsonObject.getString("parent_cat_id");
                            String video_title = jsonObject.getString("video_title");
                            String embed_code = jsonObject.getString("embed_code");
                            String cover_photo = jsonObject.getString("cover_photo");
                            // Shadows the field of the same name; only onPostExecute writes the
                            // field.
                            String operator = jsonObject.getString("operator");
                            String entry_time = jsonObject.getString("entry_time");
                            String update_time = jsonObject.getString("update_time");
                            _singleVideoContent.setCatId(catId);
                            _singleVideoContent.setParentCatId(parentCatId);
                            _singleVideoContent.setTitle(video_title);
                            _singleVideoContent.setEmbedCode(embed_code);
                            _singleVideoContent.setCoverPhoto(cover_photo);
                            _singleVideoContent.setOperator(operator);
                            _singleVideoContent.setEntryTime(entry_time);
                            _singleVideoContent.setUpdateTime(update_time);
                            videos.add(_singleVideoContent);
                            publishProgress();
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                } catch (JSONException e) {
                    Log.e("tag", "Couldn't get json from server.");
                }
            } else {
                Log.e("tag", "Couldn't get json from server.");
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            // No spinner work here; only the first loader controls it.
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // A stale or detached loader ends the chain here, and no later section is loaded.
            if (generation != loadGeneration || getContext() == null) {
                return;
            }
            // An empty feed leaves section 2 as an earlier chain left it and moves on to section
            // 3.
            if (videos.isEmpty()) {
                new BusinessTalkLoader().execute("https://tvportal.example/json-feed/video-info/talk-show/business-talk.json");
                return;
            }

            // Section 2 is prepared only now that data has arrived, so its top views get listeners
            // on the first successful load.
            setupSection2();

            // Up to four items, item 0 included; indexes past the end are skipped by the catch.
            ArrayList<VideoItem2> gl = new ArrayList<>();
            for (int k = 0; k < 4; k++) {
                try {
                    gl.add(videos.get(k));
                } catch (Exception e) {
                    Log.d("", "Not found");
                }
            }

            topImageUrl = videos.get(0).getCoverPhoto();
            String embedCs;
            embedCode = videos.get(0).getEmbedCode();

            // Take the video id between "embed/" and the next quote of the iframe code
            try {
                // Same cut as in KemonBdChaiLoader: the text after "embed/" up to the next double
                // quote, added to the fixed embed address. Any failure gives an empty link.
                int startIndex = embedCode.indexOf("embed") + 6;
                int endIndex = embedCode.indexOf('"', startIndex);
                embedCs = embedCode.substring(startIndex, endIndex);
                embedCs = "https://www.youtube.com/embed/" + embedCs;
            } catch (Exception rx) {
                embedCs = "";
                Log.d("", rx.getMessage());
            }

            // Loads the first item's cover photo into section 2's top image, sized to fit.
            RequestCreator imageRequest = Picasso.with(context).load(topImageUrl);
            imageRequest.fit();
            imageRequest.into(section2Image);

            videoTitle = videos.get(0).getTitle();
            section2Title.setText(videos.get(0).getTitle());

            // Also taken from the parent category id.
            operator = videos.get(0).getParentCatId();

            // Drops item 0 only when at least two items exist, so later reads of videos.get(0) see
            // the second item.
            if (!isHidden) {
                if (videos.size() > 1) {
                    videos.remove(0);
                }
                section2Image.setVisibility(View.VISIBLE);
                section2Title.setVisibility(View.VISIBLE);
            } else {
                section2Image.setVisibility(View.GONE);
                section2Title.setVisibility(View.GONE);
            }

            // The grid shows gl, which was built before the removal above.
            section2List.setAdapter(adapter = new VideoListAdapter3(gl, getContext()));
            adapter.notifyDataSetChanged();

            // Unlike section 1, the entry time keeps formatDate's output; no toBengaliDigits pass
            // is made.
            try {
                entryTimeText = formatDate(gl.get(0).getEntryTime());
            } catch (ParseException e) {
                entryTimeText = "";
                e.printStackTrace();
            }

            try {
                // Reads the item left first after the removal; a parse failure keeps the old text.
                updateTimeText = formatDate(videos.get(0).getUpdateTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Read by the section 2 listeners when tapped.
            section2Link = embedCs;
            // Same snippet layout as section 1, with the section 2 link, entry time and title.
            section2Html = "<div class='container'>" +
                    "<div class='row'>" +
                    "<iframe src=\"" + embedCs + "\" style=\"width:100%; height:200px\"> </iframe><br/>" +
                    "<strong>প্রকাশ :</strong>" + entryTimeText + " <br/>" + videoTitle +
                    "<br/>" +
                    "</div></div>";

            // Started only after section 2 is filled, so the feeds load strictly one after
            // another.
            new BusinessTalkLoader().execute("https://tvportal.example/json-feed/video-info/talk-show/business-talk.json");
        }
    }

    /**
     * Third loader. It fills section 3 through setupSection3 when its feed has items, then starts
     * GolltableLoader.
     */
    public class BusinessTalkLoader extends AsyncTask<String, Void, Void> {
        /**
         * Copied from loadGeneration, so a refresh during this fetch makes onPostExecute return.
         */
        private final int generation = loadGeneration;

        @Override
        protected Void doInBackground(String... params) {
            // Replaced per run; left empty when the fetch or the outer parse fails.
            videos = new ArrayList<>();
            String url = params[0];

            JsonFetcher jsonFetcher = new JsonFetcher();
            String json = jsonFetcher.fetchContent(url);
            if (json != null) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // Throws JSONException when the key is missing; the outer catch logs it.
                    JSONArray allContent = (JSONArray) jsonObject.get("online");

                    try {
                        // A missing key in any object ends the loop there and keeps the items
                        // before it.
                        for (int i = 0; i < allContent.length(); i++) {
                            jsonObject = allContent.getJSONObject(i);
                            VideoItem2 _singleVideoContent = new VideoItem2();
                            String catId = jsonObject.getString("cat_id");
                            String parentCatId = jsonObject.getString("parent_cat_id");
                            String video_title = jsonObject.getString("video_title");
                            String embed_code = jsonObject.getString("embed_code");
                            String cover_photo = jsonObject.getString("cover_photo");
                            String operator = jsonObject.getString("operator");
                            String entry_time = jsonObject.getString("entry_time");
                            String update_time = jsonObject.getString("update_time");
                            _singleVideoContent.setCatId(catId);
                            _singleVideoContent.setParentCatId(parentCatId);
                            _singleVideoContent.setTitle(video_title);
                            _singleVideoContent.setEmbedCode(embed_code);
                            _singleVideoContent.setCoverPhoto(cover_photo);
                            _singleVideoContent.setOperator(operator);
                            _singleVideoContent.setEntryTime(entry_time);
                            _singleVideoContent.setUpdateTime(update_time);
                            videos.add(_singleVideoContent);
                            publishProgress();
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                } catch (JSONException e) {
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

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (generation != loadGeneration || getContext() == null) {
                return;
            }
            // Empty feed: section 3 stays as it was, and the chain moves on to section 4.
            if (videos.isEmpty()) {
                new GolltableLoader().execute("https://tvportal.example/json-feed/video-info/talk-show/golltable.json");
                return;
            }

            // Prepared only once data is present; repeated on every chain that reaches here with
            // items.
            setupSection3();

            // At most four items go to the grid, item 0 included.
            ArrayList<VideoItem2> gl = new ArrayList<>();
            for (int k = 0; k < 4; k++) {
                try {
                    gl.add(videos.get(k));
                } catch (Exception e) {
                    Log.d("", "Not found");
                }
            }

            topImageUrl = videos.get(0).getCoverPhoto();
            String embedCs;
            embedCode = videos.get(0).getEmbedCode();

            // Take the video id between "embed/" and the next quote of the iframe code
            try {
                // Cuts the id after "embed/" up to the next double quote and prefixes the embed
                // address; a failure leaves an empty link.
                int startIndex = embedCode.indexOf("embed") + 6;
                int endIndex = embedCode.indexOf('"', startIndex);
                embedCs = embedCode.substring(startIndex, endIndex);
                embedCs = "https://www.youtube.com/embed/" + embedCs;
            } catch (Exception rx) {
                embedCs = "";
                Log.d("", rx.getMessage());
            }

            RequestCreator imageRequest = Picasso.with(context).load(topImageUrl);
            imageRequest.fit();
            // Fitted into section 3's top image once it is measured.
            imageRequest.into(section3Image);

            videoTitle = videos.get(0).getTitle();
            section3Title.setText(videos.get(0).getTitle());

            operator = videos.get(0).getParentCatId();

            // Removes item 0 from videos when there are at least two items, which changes what the
            // update time reads.
            if (!isHidden) {
                if (videos.size() > 1) {
                    videos.remove(0);
                }
                section3Image.setVisibility(View.VISIBLE);
                section3Title.setVisibility(View.VISIBLE);
            } else {
                section3Image.setVisibility(View.GONE);
                section3Title.setVisibility(View.GONE);
            }

            section3List.setAdapter(adapter = new VideoListAdapter3(gl, getContext()));
            adapter.notifyDataSetChanged();

            // Section 3's entry time comes from gl's first item and keeps formatDate's digits.
            try {
                entryTimeText = formatDate(gl.get(0).getEntryTime());
            } catch (ParseException e) {
                entryTimeText = "";
                e.printStackTrace();
            }

            try {
                updateTimeText = formatDate(videos.get(0).getUpdateTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Stored for section 3's listeners.
            section3Link = embedCs;
            // Iframe of the section 3 link, followed by the entry time and the title.
            section3Html = "<div class='container'>" +
                    "<div class='row'>" +
                    "<iframe src=\"" + embedCs + "\" style=\"width:100%; height:200px\"> </iframe><br/>" +
                    "<strong>প্রকাশ :</strong>" + entryTimeText + " <br/>" + videoTitle +
                    "<br/>" +
                    "</div></div>";

            // Hands on to section 4 after section 3 is done.
            new GolltableLoader().execute("https://tvportal.example/json-feed/video-info/talk-show/golltable.json");
        }
    }

    /**
     * Fourth loader. It fills section 4 through setupSection4 when items arrived, then starts
     * RoadToElectionLoader.
     */
    public class GolltableLoader extends AsyncTask<String, Void, Void> {
        /**
         * Same chain number as the loader that constructed it.
         */
        private final int generation = loadGeneration;

        @Override
        protected Void doInBackground(String... params) {
            // A fresh empty list each run; an empty list sends onPostExecute straight to the next
            // loader.
            videos = new ArrayList<>();
            String url = params[0];

            JsonFetcher jsonFetcher = new JsonFetcher();
            String json = jsonFetcher.fetchContent(url);
            if (json != null) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // A missing or malformed feed leaves videos empty through the outer catch.
                    JSONArray allContent = (JSONArray) jsonObject.get("online");

                    try {
                        // Stops at the first object that is missing one of the eight keys.
                        for (int i = 0; i < allContent.length(); i++) {
                            jsonObject = allContent.getJSONObject(i);
                            VideoItem2 _singleVideoContent = new VideoItem2();
                            String catId = jsonObject.getString("cat_id");
                            String parentCatId = jsonObject.getString("parent_cat_id");
                            String video_title = jsonObject.getString("video_title");
                            String embed_code = jsonObject.getString("embed_code");
                            String cover_photo = jsonObject.getString("cover_photo");
                            String operator = jsonObject.getString("operator");
                            String entry_time = jsonObject.getString("entry_time");
                            String update_time = jsonObject.getString("update_time");
                            _singleVideoContent.setCatId(catId);
                            _singleVideoContent.setParentCatId(parentCatId);
                            _singleVideoContent.setTitle(video_title);
                            _singleVideoContent.setEmbedCode(embed_code);
                            _singleVideoContent.setCoverPhoto(cover_photo);
                            _singleVideoContent.setOperator(operator);
                            _singleVideoContent.setEntryTime(entry_time);
                            _singleVideoContent.setUpdateTime(update_time);
                            videos.add(_singleVideoContent);
                            publishProgress();
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                } catch (JSONException e) {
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

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Leaves the chain when it is stale or the fragment has no context.
            if (generation != loadGeneration || getContext() == null) {
                return;
            }
            // Nothing to show: section 4 keeps its earlier content, and section 5 is loaded next.
            if (videos.isEmpty()) {
                new RoadToElectionLoader().execute("https://tvportal.example/json-feed/video-info/talk-show/road-to-election.json");
                return;
            }

            // Views are prepared only on this successful path.
            setupSection4();

            // Grid items: the first four, or fewer when the feed is shorter.
            ArrayList<VideoItem2> gl = new ArrayList<>();
            for (int k = 0; k < 4; k++) {
                try {
                    gl.add(videos.get(k));
                } catch (Exception e) {
                    Log.d("", "Not found");
                }
            }

            topImageUrl = videos.get(0).getCoverPhoto();
            String embedCs;
            embedCode = videos.get(0).getEmbedCode();

            // Take the video id between "embed/" and the next quote of the iframe code
            try {
                // The link is empty whenever the cut after "embed/" fails.
                int startIndex = embedCode.indexOf("embed") + 6;
                int endIndex = embedCode.indexOf('"', startIndex);
                embedCs = embedCode.substring(startIndex, endIndex);
                embedCs = "https://www.youtube.com/embed/" + embedCs;
            } catch (Exception rx) {
                embedCs = "";
                Log.d("", rx.getMessage());
            }

            RequestCreator imageRequest = Picasso.with(context).load(topImageUrl);
            imageRequest.fit();
            // The cover photo is scaled into section 4's top image.
            imageRequest.into(section4Image);

            videoTitle = videos.get(0).getTitle();
            section4Title.setText(videos.get(0).getTitle());

            operator = videos.get(0).getParentCatId();

            // The first item leaves videos only when others remain.
            if (!isHidden) {
                if (videos.size() > 1) {
                    videos.remove(0);
                }
                section4Image.setVisibility(View.VISIBLE);
                section4Title.setVisibility(View.VISIBLE);
            } else {
                section4Image.setVisibility(View.GONE);
                section4Title.setVisibility(View.GONE);
            }

            section4List.setAdapter(adapter = new VideoListAdapter3(gl, getContext()));
            adapter.notifyDataSetChanged();

            // The entry time is taken from the grid's first item and left with formatDate's
            // digits.
            try {
                entryTimeText = formatDate(gl.get(0).getEntryTime());
            } catch (ParseException e) {
                entryTimeText = "";
                e.printStackTrace();
            }

            try {
                updateTimeText = formatDate(videos.get(0).getUpdateTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Read by section 4's listeners at tap time.
            section4Link = embedCs;
            // Same iframe snippet layout, here for section 4.
            section4Html = "<div class='container'>" +
                    "<div class='row'>" +
                    "<iframe src=\"" + embedCs + "\" style=\"width:100%; height:200px\"> </iframe><br/>" +
                    "<strong>প্রকাশ :</strong>" + entryTimeText + " <br/>" + videoTitle +
                    "<br/>" +
                    "</div></div>";

            // Section 5's loader carries the same generation forward.
            new RoadToElectionLoader().execute("https://tvportal.example/json-feed/video-info/talk-show/road-to-election.json");
        }
    }

    /**
     * Fifth loader. It fills section 5 through setupSection5 when its feed has items, then starts
     * VoiceOfAmericaLoader.
     */
    public class RoadToElectionLoader extends AsyncTask<String, Void, Void> {
        /**
         * Captured at construction from the shared counter.
         */
        private final int generation = loadGeneration;

        @Override
        protected Void doInBackground(String... params) {
            // Reset per run; stays empty if the fetch or the outer parse fails.
            videos = new ArrayList<>();
            String url = params[0];

            JsonFetcher jsonFetcher = new JsonFetcher();
            String json = jsonFetcher.fetchContent(url);
            if (json != null) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // The feed's items must sit under "online".
                    JSONArray allContent = (JSONArray) jsonObject.get("online");

                    try {
                        // Items before a failing object stay in videos.
                        for (int i = 0; i < allContent.length(); i++) {
                            jsonObject = allContent.getJSONObject(i);
                            VideoItem2 _singleVideoContent = new VideoItem2();
                            String catId = jsonObject.getString("cat_id");
                            String parentCatId = jsonObject.getString("parent_cat_id");
                            String video_title = jsonObject.getString("video_title");
                            String embed_code = jsonObject.getString("embed_code");
                            String cover_photo = jsonObject.getString("cover_photo");
                            String operator = jsonObject.getString("operator");
                            String entry_time = jsonObject.getString("entry_time");
                            String update_time = jsonObject.getString("update_time");
                            _singleVideoContent.setCatId(catId);
                            _singleVideoContent.setParentCatId(parentCatId);
                            _singleVideoContent.setTitle(video_title);
                            _singleVideoContent.setEmbedCode(embed_code);
                            _singleVideoContent.setCoverPhoto(cover_photo);
                            _singleVideoContent.setOperator(operator);
                            _singleVideoContent.setEntryTime(entry_time);
                            _singleVideoContent.setUpdateTime(update_time);
                            videos.add(_singleVideoContent);
                            publishProgress();
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                } catch (JSONException e) {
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

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Returns for an outdated chain or a detached fragment.
            if (generation != loadGeneration || getContext() == null) {
                return;
            }
            // Empty: section 5 is skipped, and section 6 is loaded next.
            if (videos.isEmpty()) {
                new VoiceOfAmericaLoader().execute("https://www.tvportal.example/json-feed/video-info/talk-show/voice-of-america.json");
                return;
            }

            // Section 5's grid and listeners are set up only now.
            setupSection5();

            // At most four items for the grid.
            ArrayList<VideoItem2> gl = new ArrayList<>();
            for (int k = 0; k < 4; k++) {
                try {
                    gl.add(videos.get(k));
                } catch (Exception e) {
                    Log.d("", "Not found");
                }
            }

            topImageUrl = videos.get(0).getCoverPhoto();
            String embedCs;
            embedCode = videos.get(0).getEmbedCode();

            // Take the video id between "embed/" and the next quote of the iframe code
            try {
                // The part after "embed/" up to the next quote becomes the video id; an empty link
                // on failure.
                int startIndex = embedCode.indexOf("embed") + 6;
                int endIndex = embedCode.indexOf('"', startIndex);
                embedCs = embedCode.substring(startIndex, endIndex);
                embedCs = "https://www.youtube.com/embed/" + embedCs;
            } catch (Exception rx) {
                embedCs = "";
                Log.d("", rx.getMessage());
            }

            RequestCreator imageRequest = Picasso.with(context).load(topImageUrl);
            imageRequest.fit();
            // Picture fitted into section 5's top image.
            imageRequest.into(section5Image);

            videoTitle = videos.get(0).getTitle();
            section5Title.setText(videos.get(0).getTitle());

            operator = videos.get(0).getParentCatId();

            // Item 0 is removed only while more than one item exists.
            if (!isHidden) {
                if (videos.size() > 1) {
                    videos.remove(0);
                }
                section5Image.setVisibility(View.VISIBLE);
                section5Title.setVisibility(View.VISIBLE);
            } else {
                section5Image.setVisibility(View.GONE);
                section5Title.setVisibility(View.GONE);
            }

            section5List.setAdapter(adapter = new VideoListAdapter3(gl, getContext()));
            adapter.notifyDataSetChanged();

            // Keeps formatDate's digits, as in every section but the first.
            try {
                entryTimeText = formatDate(gl.get(0).getEntryTime());
            } catch (ParseException e) {
                entryTimeText = "";
                e.printStackTrace();
            }

            try {
                updateTimeText = formatDate(videos.get(0).getUpdateTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Stored for section 5's listeners.
            section5Link = embedCs;
            // Iframe plus entry time and title for section 5.
            section5Html = "<div class='container'>" +
                    "<div class='row'>" +
                    "<iframe src=\"" + embedCs + "\" style=\"width:100%; height:200px\"> </iframe><br/>" +
                    "<strong>প্রকাশ :</strong>" + entryTimeText + " <br/>" + videoTitle +
                    "<br/>" +
                    "</div></div>";

            // Continues the chain with section 6.
            new VoiceOfAmericaLoader().execute("https://www.tvportal.example/json-feed/video-info/talk-show/voice-of-america.json");
        }
    }

    /**
     * Sixth loader. It fills section 6 through setupSection6 when items arrived, then starts
     * OthersLoader.
     */
    public class VoiceOfAmericaLoader extends AsyncTask<String, Void, Void> {
        /**
         * Same generation as its predecessor.
         */
        private final int generation = loadGeneration;

        @Override
        protected Void doInBackground(String... params) {
            // A new list for this run.
            videos = new ArrayList<>();
            String url = params[0];

            JsonFetcher jsonFetcher = new JsonFetcher();
            String json = jsonFetcher.fetchContent(url);
            if (json != null) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // Malformed text or a missing key is logged by the outer catch, with videos
                    // left empty.
                    JSONArray allContent = (JSONArray) jsonObject.get("online");

                    try {
                        // A missing key in one object ends parsing at that object.
                        for (int i = 0; i < allContent.length(); i++) {
                            jsonObject = allContent.getJSONObject(i);
                            VideoItem2 _singleVideoContent = new VideoItem2();
                            String catId = jsonObject.getString("cat_id");
                            String parentCatId = jsonObject.getString("parent_cat_id");
                            String video_title = jsonObject.getString("video_title");
                            String embed_code = jsonObject.getString("embed_code");
                            String cover_photo = jsonObject.getString("cover_photo");
                            String operator = jsonObject.getString("operator");
                            String entry_time = jsonObject.getString("entry_time");
                            String update_time = jsonObject.getString("update_time");
                            _singleVideoContent.setCatId(catId);
                            _singleVideoContent.setParentCatId(parentCatId);
                            _singleVideoContent.setTitle(video_title);
                            _singleVideoContent.setEmbedCode(embed_code);
                            _singleVideoContent.setCoverPhoto(cover_photo);
                            _singleVideoContent.setOperator(operator);
                            _singleVideoContent.setEntryTime(entry_time);
                            _singleVideoContent.setUpdateTime(update_time);
                            videos.add(_singleVideoContent);
                            publishProgress();
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                } catch (JSONException e) {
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

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // A stale or detached loader stops the chain here.
            if (generation != loadGeneration || getContext() == null) {
                return;
            }
            // Empty: section 6 keeps its old content, and the last section is loaded next.
            if (videos.isEmpty()) {
                new OthersLoader().execute("https://tvportal.example/json-feed/video-info/talk-show/others.json");
                return;
            }

            // Prepared only after items are present.
            setupSection6();

            // Up to four grid items.
            ArrayList<VideoItem2> gl = new ArrayList<>();
            for (int k = 0; k < 4; k++) {
                try {
                    gl.add(videos.get(k));
                } catch (Exception e) {
                    Log.d("", "Not found");
                }
            }

            topImageUrl = videos.get(0).getCoverPhoto();
            String embedCs;
            embedCode = videos.get(0).getEmbedCode();

            // Take the video id between "embed/" and the next quote of the iframe code
            try {
                // Same extraction of the id after "embed/".
                int startIndex = embedCode.indexOf("embed") + 6;
                int endIndex = embedCode.indexOf('"', startIndex);
                embedCs = embedCode.substring(startIndex, endIndex);
                embedCs = "https://www.youtube.com/embed/" + embedCs;
            } catch (Exception rx) {
                embedCs = "";
                Log.d("", rx.getMessage());
            }

            RequestCreator imageRequest = Picasso.with(context).load(topImageUrl);
            imageRequest.fit();
            // Into section 6's top image, fitted to its size.
            imageRequest.into(section6Image);

            videoTitle = videos.get(0).getTitle();
            section6Title.setText(videos.get(0).getTitle());

            operator = videos.get(0).getParentCatId();

            // With two or more items, the first is dropped from videos.
            if (!isHidden) {
                if (videos.size() > 1) {
                    videos.remove(0);
                }
                section6Image.setVisibility(View.VISIBLE);
                section6Title.setVisibility(View.VISIBLE);
            } else {
                section6Image.setVisibility(View.GONE);
                section6Title.setVisibility(View.GONE);
            }

            section6List.setAdapter(adapter = new VideoListAdapter3(gl, getContext()));
            adapter.notifyDataSetChanged();

            // Taken from gl's first item, so it matches the top video.
            try {
                entryTimeText = formatDate(gl.get(0).getEntryTime());
            } catch (ParseException e) {
                entryTimeText = "";
                e.printStackTrace();
            }

            try {
                updateTimeText = formatDate(videos.get(0).getUpdateTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Stored for section 6's listeners.
            section6Link = embedCs;
            // Snippet for section 6 in the shared layout.
            section6Html = "<div class='container'>" +
                    "<div class='row'>" +
                    "<iframe src=\"" + embedCs + "\" style=\"width:100%; height:200px\"> </iframe><br/>" +
                    "<strong>প্রকাশ :</strong>" + entryTimeText + " <br/>" + videoTitle +
                    "<br/>" +
                    "</div></div>";

            // Starts the final loader of the chain.
            new OthersLoader().execute("https://tvportal.example/json-feed/video-info/talk-show/others.json");
        }
    }

    /**
     * Last loader. It fills section 7 through setupSection7 when its feed has items and starts
     * nothing afterwards, so the chain ends here.
     */
    public class OthersLoader extends AsyncTask<String, Void, Void> {
        /**
         * Taken from the counter when VoiceOfAmericaLoader constructs it.
         */
        private final int generation = loadGeneration;

        @Override
        protected Void doInBackground(String... params) {
            // Fresh list for the final feed.
            videos = new ArrayList<>();
            String url = params[0];

            JsonFetcher jsonFetcher = new JsonFetcher();
            String json = jsonFetcher.fetchContent(url);
            if (json != null) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // A missing array or malformed text leaves the list empty.
                    JSONArray allContent = (JSONArray) jsonObject.get("online");

                    try {
                        // Parsing ends at the first object that is missing a key.
                        for (int i = 0; i < allContent.length(); i++) {
                            jsonObject = allContent.getJSONObject(i);
                            VideoItem2 _singleVideoContent = new VideoItem2();
                            String catId = jsonObject.getString("cat_id");
                            String parentCatId = jsonObject.getString("parent_cat_id");
                            String video_title = jsonObject.getString("video_title");
                            String embed_code = jsonObject.getString("embed_code");
                            String cover_photo = jsonObject.getString("cover_photo");
                            String operator = jsonObject.getString("operator");
                            String entry_time = jsonObject.getString("entry_time");
                            String update_time = jsonObject.getString("update_time");
                            _singleVideoContent.setCatId(catId);
                            _singleVideoContent.setParentCatId(parentCatId);
                            _singleVideoContent.setTitle(video_title);
                            _singleVideoContent.setEmbedCode(embed_code);
                            _singleVideoContent.setCoverPhoto(cover_photo);
                            _singleVideoContent.setOperator(operator);
                            _singleVideoContent.setEntryTime(entry_time);
                            _singleVideoContent.setUpdateTime(update_time);
                            videos.add(_singleVideoContent);
                            publishProgress();
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                } catch (JSONException e) {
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

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // There is no successor to start, so a stale, empty or detached run simply returns,
            // and section 7 keeps its earlier content.
            if (generation != loadGeneration || videos.isEmpty() || getContext() == null) {
                return;
            }

            // Section 7's views are prepared on this path only.
            setupSection7();

            // First four items, or fewer, for the grid.
            ArrayList<VideoItem2> gl = new ArrayList<>();
            for (int k = 0; k < 4; k++) {
                try {
                    gl.add(videos.get(k));
                } catch (Exception e) {
                    Log.d("", "Not found");
                }
            }

            topImageUrl = videos.get(0).getCoverPhoto();
            String embedCs;
            embedCode = videos.get(0).getEmbedCode();

            // Take the video id between "embed/" and the next quote of the iframe code
            try {
                // The link is the id after "embed/" added to the embed address, or empty when the
                // cut fails.
                int startIndex = embedCode.indexOf("embed") + 6;
                int endIndex = embedCode.indexOf('"', startIndex);
                embedCs = embedCode.substring(startIndex, endIndex);
                embedCs = "https://www.youtube.com/embed/" + embedCs;
            } catch (Exception rx) {
                embedCs = "";
                Log.d("", rx.getMessage());
            }

            RequestCreator imageRequest = Picasso.with(context).load(topImageUrl);
            imageRequest.fit();
            // Fitted into section 7's top image.
            imageRequest.into(section7Image);

            videoTitle = videos.get(0).getTitle();
            section7Title.setText(videos.get(0).getTitle());

            operator = videos.get(0).getParentCatId();

            // Removes the first item when others remain.
            if (!isHidden) {
                if (videos.size() > 1) {
                    videos.remove(0);
                }
                section7Image.setVisibility(View.VISIBLE);
                section7Title.setVisibility(View.VISIBLE);
            } else {
                section7Image.setVisibility(View.GONE);
                section7Title.setVisibility(View.GONE);
            }

            section7List.setAdapter(adapter = new VideoListAdapter3(gl, getContext()));
            adapter.notifyDataSetChanged();

            // Section 7's entry time, with formatDate's digits.
            try {
                entryTimeText = formatDate(gl.get(0).getEntryTime());
            } catch (ParseException e) {
                entryTimeText = "";
                e.printStackTrace();
            }

            try {
                updateTimeText = formatDate(videos.get(0).getUpdateTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Read by section 7's listeners at tap time.
            section7Link = embedCs;
            // Last snippet of the chain. Nothing loads after it until a refresh or a new view
            // starts another chain.
            section7Html = "<div class='container'>" +
                    "<div class='row'>" +
                    "<iframe src=\"" + embedCs + "\" style=\"width:100%; height:200px\"> </iframe><br/>" +
                    "<strong>প্রকাশ :</strong>" + entryTimeText + " <br/>" + videoTitle +
                    "<br/>" +
                    "</div></div>";
        }
    }
}
