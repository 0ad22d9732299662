/*
 * Shows a scrolling page of seven video sections, each filled from its own JSON feed by a chain of
 * AsyncTasks. onCreateView binds the views and calls setupFirstSection, which starts
 * TopVideoLoadTask. Each task fetches and parses its feed on a background thread, then on the main
 * thread fills its section's header image, title and two-column grid, builds the HTML page that
 * the header's click handlers pass to WebViewActivity, and starts the next task, until
 * SeventhVideoLoadTask ends the chain. All tasks share videoList and the header fields, and each
 * next task is created only inside the previous task's onPostExecute, after that task has finished
 * using them. Pull to refresh empties the cache directory and starts a new chain, and
 * loadGeneration makes tasks of an older chain stop before they touch any view.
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
 * Holds one layout's views plus the data of whichever section loaded last. The seven load tasks
 * are inner classes, so they write these fields directly and call the section setup methods
 * without passing anything along.
 */
public class LifestyleVideosFragment extends Fragment {
    /**
     * Title of the header video of the most recently loaded section. Each task overwrites it and
     * then reads it back through String.valueOf when building its HTML, so a null title would show
     * as the text null.
     */
    public String videoTitle;
    /**
     * Formatted update time of a section's list. Unlike entryTime, it is not reset when formatDate
     * throws, so a parse failure leaves the value that an earlier section wrote.
     */
    private String updateTime;
    /**
     * Formatted entry time of the current header video, inserted into the HTML as it is. Each task
     * sets it to the empty string when the feed value does not parse.
     */
    private String entryTime;
    /**
     * Context taken in onCreateView. The pull-to-refresh listener passes it to clearCache, and
     * that listener can only fire after onCreateView has stored it.
     */
    public Context hostContext;
    /**
     * Operator string of the header video of the last section that loaded.
     */
    public String operator;
    /**
     * Cover photo URL of the current header video. Each task sets it from videoList index 0 just
     * before passing it to Picasso.
     */
    public String imageUrl;
    /**
     * Raw embed markup of the current header video. Each task cuts the video id out of it to build
     * the embed URL.
     */
    public String embedCode;
    /**
     * Chooses between two header layouts. When false, the header image and title are shown, and
     * the header video is taken out of videoList if more items remain. When true, both views are
     * set to GONE and videoList keeps the item. Like any boolean field, it starts as false.
     */
    private boolean hideMedia;

    /**
     * HTML page for section one's header, built by TopVideoLoadTask and sent as the URL extra by
     * that section's click handlers. It is null until that task succeeds.
     */
    public String topVideoHtml;
    /**
     * HTML pages for the headers of sections two to seven. Each is built by the matching task and
     * read by that section's click handlers at the moment of the tap.
     */
    public String secondVideoHtml;
    public String thirdVideoHtml;
    public String fourthVideoHtml;
    public String fifthVideoHtml;
    public String sixthVideoHtml;
    public String seventhVideoHtml;
    // Each section's top video link, handed to the player for sharing.
    public String topVideoLink, secondVideoLink, thirdVideoLink, fourthVideoLink, fifthVideoLink, sixthVideoLink, seventhVideoLink;

    /**
     * Reassigned by each section's task. It holds only the adapter set most recently.
     */
    private RecyclerView.Adapter videoAdapter;
    /**
     * Feed items of the task that is running now. The start of every doInBackground replaces it
     * with a new list, and the same task's onPostExecute then reads and trims it on the main
     * thread.
     */
    ArrayList<VideoItem2> videoList = new ArrayList<>();
    /**
     * Loading spinner. TopVideoLoadTask shows it before fetching and hides it once the first
     * section has loaded or turned out empty, without waiting for the later sections.
     */
    ProgressBar progressBar;
    // Chain number of the newest TopVideoLoadTask.
    private int loadGeneration;

    /**
     * Layout inflated by the latest onCreateView. Every setup method and TopVideoLoadTask look
     * views up from it, so none of them may run before onCreateView.
     */
    private View rootView;

    /**
     * Outer scroll container that holds all seven sections. The grids inside it have nested
     * scrolling turned off, so this view does all the scrolling.
     */
    private NestedScrollView scrollView;
    /**
     * Button that onCreateView wires to animate scrollView back to the top.
     */
    private Button scrollToTopButton;

    /**
     * View references are overwritten by every onCreateView, so setup methods and tasks act
     * on the views of the newest layout.
     */
    private RecyclerView recyclerView1;
    private RecyclerView recyclerView2;
    private RecyclerView recyclerView3;
    private RecyclerView recyclerView4;
    private RecyclerView recyclerView5;
    private RecyclerView recyclerView6;
    private RecyclerView recyclerView7;
    /**
     * Header cover image of each section. onCreateView finds these, the matching task fills them,
     * and the matching setup method attaches their click listeners.
     */
    private ImageView topVideoImage1;
    private ImageView topVideoImage2;
    private ImageView topVideoImage3;
    private ImageView topVideoImage4;
    private ImageView topVideoImage5;
    private ImageView topVideoImage6;
    private ImageView topVideoImage7;
    /**
     * Header title of each section. It shows the header video's title, and tapping it opens the
     * same page as its image.
     */
    private TextView titleView1;
    private TextView titleView2;
    private TextView titleView3;
    private TextView titleView4;
    private TextView titleView5;
    private TextView titleView6;
    private TextView titleView7;

    /**
     * Turns a feed timestamp in "yyyy-MM-dd HH:mm:ss" form into day, short month name, year and
     * 24-hour time in the bn-BD locale. The seconds are dropped, so 14:05:30 becomes 14:05.
     * Throws ParseException when the text does not match the input pattern.
     */
    private String formatDate(String inputDate)throws ParseException{
        // Locale.US keeps the parser's digits and separators in ASCII whatever the device locale
        // is, so feed text such as 14:05:30 parses the same way on every device.
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // DateFormat.parse reads from the start of the text and may stop before its end, so
        // characters after the seconds are ignored. A leading part that does not match throws
        // ParseException. Parsing is lenient by default, so out-of-range fields roll over instead
        // of failing: an hour of 25 becomes 01 of the next day.
        Date thisDate = inputFormat.parse(inputDate);

        // In the output, dd and yyyy pad the day to two digits and the year to four, so a day 7
        // comes out as 07, followed by the short month name and the hours and minutes.
        SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy HH:mm", new Locale("bn", "BD"));
        // Parsing and formatting both use the default time zone, so the clock time is carried over
        // as it is, without any shift between zones.
        outputFormat.setTimeZone(TimeZone.getDefault());

        return  outputFormat.format(thisDate);
    }

    /**
     * Prepares section one and starts the whole load chain. It is called once per onCreateView,
     * before any data exists, so its click listeners are in place while topVideoHtml and
     * topVideoLink are still null.
     */
    private void setupFirstSection() {
        Date currentTime = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(currentTime);
        int sec = cal.get(Calendar.SECOND);

        // Section one's grid is looked up here and not in onCreateView. The first task is started
        // at the end of this method, after this lookup, so the grid exists by the time that task's
        // onPostExecute sets its adapter.
        recyclerView1 = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        // A fixed size lets RecyclerView skip measuring itself again when the adapter's contents
        // change.
        recyclerView1.setHasFixedSize(true);
        // Two columns: the at most four items of displayList fill at most two rows, and three
        // items leave the second row half full.
        recyclerView1.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        // Without this, each grid would take part in nested scrolling inside the NestedScrollView.
        // With it off, the page scrolls as one piece.
        recyclerView1.setNestedScrollingEnabled(false);

        // The listener reads topVideoHtml and topVideoLink when the view is tapped, not when the
        // listener is attached. After a refresh it therefore sends the new values, and a tap
        // before the first task finishes sends null.
        topVideoImage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent webIntent = new Intent(getContext(), WebViewActivity.class);
                webIntent.putExtra("URL", topVideoHtml);
                // Element 8 of AppState.videoMenuGroups is read on every tap, so that list must
                // already hold at least nine entries, or get throws IndexOutOfBoundsException.
                webIntent.putExtra("rurl", AppState.videoMenuGroups.get(8).getUrl());
                // SURL carries the bare embed URL, while URL carries the whole HTML page built
                // around it.
                webIntent.putExtra("SURL", topVideoLink);
                webIntent.putExtra("ttl", "");

                v.getContext().startActivity(webIntent);
            }
        });
        // Tapping the title opens the same page as the image, with the same four extras.
        titleView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent webIntent = new Intent(getContext(), WebViewActivity.class);
                webIntent.putExtra("URL", topVideoHtml);
                webIntent.putExtra("rurl", AppState.videoMenuGroups.get(8).getUrl());
                webIntent.putExtra("SURL", topVideoLink);
                webIntent.putExtra("ttl", "");

                v.getContext().startActivity(webIntent);
            }
        });

        // Creating the task increments loadGeneration, which retires any chain still running.
        // execute queues the task on AsyncTask's default serial executor.
        new TopVideoLoadTask().execute("https://video-feed.example/json-feed/video-info/lifestyle/sustho-thakun.json");
    }
    /**
     * Prepares section two. SecondVideoLoadTask.onPostExecute calls it only when its feed has
     * items, and each later successful load calls it again, which replaces the grid's layout
     * manager and both listeners.
     */
    private void setupSecondSection() {
        Date currentTime = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(currentTime);
        int sec = cal.get(Calendar.SECOND);

        // rootView is the latest inflated layout, so after onCreateView runs again this binds the
        // grid of the new layout.
        recyclerView2 = (RecyclerView) rootView.findViewById(R.id.my_recycler_view2);
        recyclerView2.setHasFixedSize(true);
        recyclerView2.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView2.setNestedScrollingEnabled(false);

        // The listener reads secondVideoHtml when tapped. The task assigns that field near the end
        // of the same main-thread call that runs this method, so a tap can only be handled after
        // it is set.
        topVideoImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent webIntent = new Intent(getContext(), WebViewActivity.class);
                webIntent.putExtra("URL", secondVideoHtml);
                webIntent.putExtra("rurl", AppState.videoMenuGroups.get(8).getUrl());
                webIntent.putExtra("SURL", secondVideoLink);
                webIntent.putExtra("ttl", "");

                v.getContext().startActivity(webIntent);
            }
        });


        // Same four extras as the image listener of this section.
        titleView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent webIntent = new Intent(getContext(), WebViewActivity.class);
                webIntent.putExtra("URL", secondVideoHtml);
                webIntent.putExtra("rurl", AppState.videoMenuGroups.get(8).getUrl());
                webIntent.putExtra("SURL", secondVideoLink);
                webIntent.putExtra("ttl", "");

                v.getContext().startActivity(webIntent);
            }
        });
    }

    /**
     * Prepares section three once ThirdVideoLoadTask has found items. It binds my_recycler_view3,
     * topVideoImage3 and titleView3 to thirdVideoHtml and thirdVideoLink, the same way section two
     * binds its own views.
     */
    private void setupThirdSection() {
        Date currentTime = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(currentTime);
        int sec = cal.get(Calendar.SECOND);

        // Looked up only now, so if the third feed stays empty, this grid never gets a layout
        // manager or an adapter.
        recyclerView3 = (RecyclerView) rootView.findViewById(R.id.my_recycler_view3);
        recyclerView3.setHasFixedSize(true);
        recyclerView3.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView3.setNestedScrollingEnabled(false);

        // Both listeners below read thirdVideoHtml at tap time, so they always open the page from
        // the latest successful third load.
        topVideoImage3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent webIntent = new Intent(getContext(), WebViewActivity.class);
                webIntent.putExtra("URL", thirdVideoHtml);
                webIntent.putExtra("rurl", AppState.videoMenuGroups.get(8).getUrl());
                webIntent.putExtra("SURL", thirdVideoLink);
                webIntent.putExtra("ttl", "");

                v.getContext().startActivity(webIntent);
            }
        });

        titleView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent webIntent = new Intent(getContext(), WebViewActivity.class);
                webIntent.putExtra("URL", thirdVideoHtml);
                webIntent.putExtra("rurl", AppState.videoMenuGroups.get(8).getUrl());
                webIntent.putExtra("SURL", thirdVideoLink);
                webIntent.putExtra("ttl", "");

                v.getContext().startActivity(webIntent);
            }
        });
    }

    /**
     * Prepares section four after FourthVideoLoadTask has data. Its grid is my_recycler_view4, and
     * its header views open fourthVideoHtml with fourthVideoLink as the SURL extra.
     */
    private void setupFourthSection() {
        Date currentTime = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(currentTime);
        int sec = cal.get(Calendar.SECOND);

        recyclerView4 = (RecyclerView) rootView.findViewById(R.id.my_recycler_view4);
        recyclerView4.setHasFixedSize(true);
        recyclerView4.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView4.setNestedScrollingEnabled(false);


        // Attached again on every successful fourth load, with each new listener replacing the one
        // before it on the same view.
        topVideoImage4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent webIntent = new Intent(getContext(), WebViewActivity.class);
                webIntent.putExtra("URL", fourthVideoHtml);
                webIntent.putExtra("rurl", AppState.videoMenuGroups.get(8).getUrl());
                webIntent.putExtra("SURL", fourthVideoLink);
                webIntent.putExtra("ttl", "");

                v.getContext().startActivity(webIntent);
            }
        });

        titleView4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent webIntent = new Intent(getContext(), WebViewActivity.class);
                webIntent.putExtra("URL", fourthVideoHtml);
                webIntent.putExtra("rurl", AppState.videoMenuGroups.get(8).getUrl());
                webIntent.putExtra("SURL", fourthVideoLink);
                webIntent.putExtra("ttl", "");
                v.getContext().startActivity(webIntent);
            }
        });
    }

    /**
     * Prepares section five after FifthVideoLoadTask has data. It binds my_recycler_view5 and the
     * fifth header views to fifthVideoHtml and fifthVideoLink.
     */
    private void setupFifthSection() {
        Date currentTime = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(currentTime);
        int sec = cal.get(Calendar.SECOND);
        recyclerView5 = (RecyclerView) rootView.findViewById(R.id.my_recycler_view5);
        recyclerView5.setHasFixedSize(true);
        recyclerView5.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView5.setNestedScrollingEnabled(false);


        // These handlers pass the same element 8 return URL as every other section, so all seven
        // sections share one rurl value.
        topVideoImage5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent webIntent = new Intent(getContext(), WebViewActivity.class);
                webIntent.putExtra("URL", fifthVideoHtml);
                webIntent.putExtra("rurl", AppState.videoMenuGroups.get(8).getUrl());
                webIntent.putExtra("SURL", fifthVideoLink);
                webIntent.putExtra("ttl", "");

                v.getContext().startActivity(webIntent);
            }
        });

        titleView5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent webIntent = new Intent(getContext(), WebViewActivity.class);
                webIntent.putExtra("URL", fifthVideoHtml);
                webIntent.putExtra("rurl", AppState.videoMenuGroups.get(8).getUrl());
                webIntent.putExtra("SURL", fifthVideoLink);
                webIntent.putExtra("ttl", "");
                v.getContext().startActivity(webIntent);
            }
        });
    }

    /**
     * Prepares section six after SixthVideoLoadTask has data. It binds my_recycler_view6 and the
     * sixth header views to sixthVideoHtml and sixthVideoLink.
     */
    private void setupSixthSection() {
        Date currentTime = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(currentTime);
        int sec = cal.get(Calendar.SECOND);
        recyclerView6 = (RecyclerView) rootView.findViewById(R.id.my_recycler_view6);
        recyclerView6.setHasFixedSize(true);
        recyclerView6.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView6.setNestedScrollingEnabled(false);


        topVideoImage6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent webIntent = new Intent(getContext(), WebViewActivity.class);
                webIntent.putExtra("URL", sixthVideoHtml);
                webIntent.putExtra("rurl", AppState.videoMenuGroups.get(8).getUrl());
                webIntent.putExtra("SURL", sixthVideoLink);
                webIntent.putExtra("ttl", "");

                v.getContext().startActivity(webIntent);
            }
        });

        titleView6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent webIntent = new Intent(getContext(), WebViewActivity.class);
                webIntent.putExtra("URL", sixthVideoHtml);
                webIntent.putExtra("rurl", AppState.videoMenuGroups.get(8).getUrl());
                webIntent.putExtra("SURL", sixthVideoLink);
                webIntent.putExtra("ttl", "");
                v.getContext().startActivity(webIntent);
            }
        });
    }

    /**
     * Prepares the last section after SeventhVideoLoadTask has data. It binds my_recycler_view7
     * and the seventh header views to seventhVideoHtml and seventhVideoLink.
     */
    private void setupSeventhSection() {
        Date currentTime = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(currentTime);
        int sec = cal.get(Calendar.SECOND);
        recyclerView7 = (RecyclerView) rootView.findViewById(R.id.my_recycler_view7);
        recyclerView7.setHasFixedSize(true);
        recyclerView7.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView7.setNestedScrollingEnabled(false);


        topVideoImage7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent webIntent = new Intent(getContext(), WebViewActivity.class);
                webIntent.putExtra("URL", seventhVideoHtml);
                webIntent.putExtra("rurl", AppState.videoMenuGroups.get(8).getUrl());
                webIntent.putExtra("SURL", seventhVideoLink);
                webIntent.putExtra("ttl", "");

                v.getContext().startActivity(webIntent);
            }
        });

        titleView7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent webIntent = new Intent(getContext(), WebViewActivity.class);
                webIntent.putExtra("URL", seventhVideoHtml);
                webIntent.putExtra("rurl", AppState.videoMenuGroups.get(8).getUrl());
                webIntent.putExtra("SURL", seventhVideoLink);
                webIntent.putExtra("ttl", "");
                v.getContext().startActivity(webIntent);
            }
        });
    }

    /**
     * Replaces each ASCII digit 0 to 9 with the Bengali digit of the same value and leaves every
     * other character alone, so in 14:05 only the four digits change and the colon stays. Each
     * replace works on the whole string, and no replacement brings back an ASCII digit, so the
     * order of the ten calls does not matter. A null input throws NullPointerException.
     */
    public String toBanglaDigits(String in){
        String out = in.replace("0", "০");
        out = out.replace("1", "১");
        out = out.replace("2", "২");
        out = out.replace("3", "৩");
        out = out.replace("4", "৪");
        out = out.replace("5", "৫");
        out = out.replace("6", "৬");
        out = out.replace("7", "৭");
        out = out.replace("8", "৮");
        out = out.replace("9", "৯");
        return out;
    }

    /**
     * Inflates a new layout, binds every view field to it and starts loading through
     * setupFirstSection. If it runs again for the same fragment, the new run starts a new chain
     * that takes over from the old one.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        rootView = inflater.inflate(R.layout.fragment_video_lifestyle, container, false);
        // Stored for the refresh listener, which runs later and calls clearCache with it.
        hostContext = getContext();
        // The spinner is found before setupFirstSection starts the first task, because that task's
        // onPreExecute shows it.
        progressBar = (ProgressBar) rootView.findViewById(R.id.loadingSpinnerId);


        // All seven headers are bound here, though the grids of sections two to seven are looked
        // up only when their data arrives.
        topVideoImage1 = (ImageView)rootView.findViewById(R.id.topVideo);
        titleView1 = (TextView) rootView.findViewById(R.id.titleText);
        TextView textView1 = (TextView) rootView.findViewById(R.id.textHeader);

        topVideoImage2 = (ImageView)rootView.findViewById(R.id.topVideo2);
        titleView2 = (TextView) rootView.findViewById(R.id.titleText2);
        TextView textView2 = (TextView) rootView.findViewById(R.id.textHeader2);

        topVideoImage3 = (ImageView)rootView.findViewById(R.id.topVideo3);
        titleView3 = (TextView) rootView.findViewById(R.id.titleText3);
        TextView textView3 = (TextView) rootView.findViewById(R.id.textHeader3);

        topVideoImage4 = (ImageView)rootView.findViewById(R.id.topVideo4);
        titleView4 = (TextView) rootView.findViewById(R.id.titleText4);
        TextView textView4 = (TextView) rootView.findViewById(R.id.textHeader4);

        topVideoImage5 = (ImageView)rootView.findViewById(R.id.topVideo5);
        titleView5 = (TextView) rootView.findViewById(R.id.titleText5);
        TextView textView5 = (TextView) rootView.findViewById(R.id.textHeader5);

        topVideoImage6 = (ImageView)rootView.findViewById(R.id.topVideo6);
        titleView6 = (TextView) rootView.findViewById(R.id.titleText6);
        TextView textView6 = (TextView) rootView.findViewById(R.id.textHeader6);

        topVideoImage7 = (ImageView)rootView.findViewById(R.id.topVideo7);
        titleView7 = (TextView) rootView.findViewById(R.id.titleText7);
        TextView textView7 = (TextView) rootView.findViewById(R.id.textHeader7);


        // The scroll view and the button must both be found before the listener below can use
        // them.
        scrollView = (NestedScrollView) rootView.findViewById(R.id.nestedScrollView);
        scrollToTopButton = (Button) rootView.findViewById(R.id.scrollToTop);

        scrollToTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // post runs the scroll on a later pass of the main thread's message queue, after
                // any layout already pending.
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        // A fling with zero velocity halts a fling still in progress before
                        // smoothScrollTo animates to 0,0.
                        scrollView.fling(0);
                        scrollView.smoothScrollTo(0,0);
                    }
                });

            }
        });

        // The variable is final so the anonymous listener below can refer to it.
        final SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.pullToRefresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Empties the app's cache directory first, so anything cached on disk has to be
                // fetched again. This runs synchronously on the main thread before the new task is
                // created.
                clearCache(hostContext);
                // Keeps the indicator showing. Only TopVideoLoadTask.onPostExecute of the current
                // chain turns it off.
                refreshLayout.setRefreshing(true);
                // A new first task starts a new chain. Tasks of the previous chain see a changed
                // loadGeneration and end without touching the views or starting their successor.
                new TopVideoLoadTask().execute("https://video-feed.example/json-feed/video-info/lifestyle/sustho-thakun.json");
            }
        });

        // This must come after all the lookups above, since the chain it starts uses the header
        // views, the spinner and rootView.
        setupFirstSection();

        return rootView;
    }

    /**
     * Deletes the app's cache directory together with everything inside it. Any exception,
     * including a NullPointerException from a listing that fails, is printed and swallowed, so the
     * refresh still goes on.
     */
    public static void clearCache(Context context) {
        try {
            // getCacheDir is created again on demand when it is next requested, so deleting the
            // directory itself leaves later callers a working cache path.
            File dir = context.getCacheDir();
            deleteRecursive(dir);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes a file, or a directory depth first after all its children, and returns true only if
     * every deletion succeeded. It stops at the first child that cannot be deleted and returns
     * false, leaving that child's later siblings and the directory itself in place. Null, or a
     * path that is neither a file nor a directory, such as one that does not exist, returns false.
     */
    public static boolean deleteRecursive(File dir) {
        if (dir != null && dir.isDirectory()) {
            // File.list returns null when the directory cannot be read, and the loop then throws
            // NullPointerException, which clearCache catches. An empty directory gives a
            // zero-length array and goes straight to delete.
            String[] children = dir.list();
            // Children go first because File.delete fails on a directory that is not empty.
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteRecursive(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            // Reached only when every child was removed.
            return dir.delete();
        }
        if (dir != null && dir.isFile()) {
            return dir.delete();
        }
        return false;
    }


    /**
     * Last link of the chain. It loads the final feed into section seven and starts no further
     * task, so an empty feed simply leaves that section blank.
     */
    public class SeventhVideoLoadTask extends AsyncTask<String, Void, Void> {
        /**
         * Captured at construction, inside SixthVideoLoadTask.onPostExecute after that task passed
         * its own generation check, so it carries the number of the chain that created it.
         */
        private final int generation = loadGeneration;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... urls) {
            // Starting from a new empty list means a failed fetch leaves none of the previous
            // section's items behind.
            videoList = new ArrayList<>();
            JsonFetcher jsonFetcher = new JsonFetcher();
            // Only urls[0] is read. A null result from fetchContent counts as a failed fetch and
            // is logged below.
            String jsonStr = jsonFetcher.fetchContent(urls[0]);

            if (jsonStr != null) {
                try {
                    // A body that is not a JSON object throws JSONException here, which the outer
                    // catch logs.
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // get throws JSONException when the root has no online key. That is caught by
                    // the outer handler, and the list stays empty.
                    JSONArray online = (JSONArray) jsonObj.get("online");

                    try {
                        // Items are appended in feed order, so the first entry of the online array
                        // becomes index 0 and therefore the section's header video.
                        for(int i=0; i<online.length(); i++) {
                            JSONObject c = online.getJSONObject(i);
                            VideoItem2 v = new VideoItem2();
                            // getString throws JSONException when a key is missing. The inner
                            // catch then ends the loop but keeps the items already added, so a
                            // feed whose third entry lacks cat_id yields two items.
                            String catId = c.getString("cat_id");
                            String parentCatId = c.getString("parent_cat_id");
                            String title = c.getString("video_title");
                            String embed = c.getString("embed_code");
                            String coverPhoto = c.getString("cover_photo");
                            String operatorName = c.getString("operator");
                            String entryTime = c.getString("entry_time");
                            String updateTime = c.getString("update_time");

                            v.setCatId(catId);
                            v.setParentCatId(parentCatId);
                            v.setVideoTitle(title);
                            v.setEmbedCode(embed);
                            v.setCoverPhoto(coverPhoto);
                            v.setOperator(operatorName);
                            v.setEntryTime(entryTime);
                            v.setUpdateTime(updateTime);

                            videoList.add(v);
                            publishProgress();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (final JSONException e) {
                    Log.e("tag", "Couldn't get json from server.");

                }
            }
            else {
                Log.e("tag", "Couldn't get json from server.");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Besides a stale chain and a detached fragment, an empty feed also stops here, since
            // no section follows this one.
            if (generation != loadGeneration || videoList.isEmpty() || getContext() == null) {
                return;
            }
            // The grid and the listeners of section seven are set up only now, once there is data
            // for them.
            setupSeventhSection();
            ArrayList<VideoItem2> displayList = new ArrayList<>();
            // Copies at most the first four items. For a shorter list, get throws
            // IndexOutOfBoundsException on the missing indexes, which is caught and logged, so two
            // fetched items give a displayList of two.
            for(int ii = 0; ii < 4; ii++) {
                try {
                    displayList.add(videoList.get(ii));
                } catch (Exception e) {
                    Log.d("","Not found");
                }
            }

            // videoList has at least one item here, so index 0 exists.
            imageUrl = videoList.get(0).getCoverPhoto();
            // The header uses the same first item that also opens displayList, so the header video
            // appears in the grid as well.
            embedCode = videoList.get(0).getEmbedCode();

            // Stays empty if the id cannot be cut out, and the link and the iframe src are then
            // empty too.
            String videoUrl = "";
            try{
                // The video id sits between "embed/" and the closing quote of the iframe src
                String tempUrl = "https://www.youtube.com/embed/";
                // indexOf finds the first occurrence of embed, and adding 6 skips those five
                // letters and the slash after them. If embed is absent, indexOf returns -1 and the
                // search starts at index 5.
                int startIndex = embedCode.indexOf("embed")+6;
                // Looks for the next double quote from startIndex. When there is none, it returns
                // -1, substring throws, and the catch below logs the error and leaves videoUrl
                // empty.
                int endIndex = embedCode.indexOf('"', startIndex);
                // For src="…/embed/abc123" the start lands just after embed/ and the end on the
                // closing quote, so tempCode is abc123 and videoUrl becomes tempUrl followed by
                // abc123.
                String tempCode = embedCode.substring(startIndex, endIndex);
                videoUrl = tempUrl + tempCode;
            } catch (Exception e){
                Log.d("", e.getMessage());
            }

            // Picasso loads the cover asynchronously and binds it to topVideoImage7. A later load
            // into the same view cancels a request still pending for it.
            com.squareup.picasso.RequestCreator imageRequest = com.squareup.picasso.Picasso.with(getContext()).load(imageUrl);
            // fit scales the image to the view's measured size, so Picasso defers decoding until
            // the view has been laid out.
            imageRequest.fit();
            imageRequest.into(topVideoImage7);
            videoTitle = videoList.get(0).getVideoTitle();
            titleView7.setText(videoList.get(0).getVideoTitle());
            operator = videoList.get(0).getOperator();
            // On the shown branch, if at least two items were fetched, the first is removed, so
            // videoList then starts at the second video. displayList was copied earlier and still
            // holds the header video.
            if(!hideMedia) {
                if (videoList.size() > 1) {
                    videoList.remove(0);
                }
                topVideoImage7.setVisibility(View.VISIBLE);
                titleView7.setVisibility(View.VISIBLE);


            } else {
                topVideoImage7.setVisibility(View.GONE);
                titleView7.setVisibility(View.GONE);
            }
            // A new adapter over displayList replaces the previous section's adapter in
            // videoAdapter. Each grid keeps its own adapter, so earlier sections still display.
            videoAdapter = new VideoListAdapter(displayList, getContext());
            recyclerView7.setAdapter(videoAdapter);
            videoAdapter.notifyDataSetChanged();
            try {
                // Reads the header video, which displayList keeps at index 0. On ParseException,
                // it is empty.
                entryTime = formatDate(displayList.get(0).getEntryTime());
            } catch (ParseException e) {
                entryTime = "";
                e.printStackTrace();
            }
            try {
                // Reads videoList index 0 after the possible removal: with three items it formats
                // the second video's update time, and with one item it formats the header's. On
                // ParseException, updateTime keeps its earlier value.
                updateTime = formatDate(videoList.get(0).getUpdateTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Sent as the SURL extra by section seven's header taps.
            seventhVideoLink = videoUrl;
            // The page is an iframe of the embed URL, followed by a fixed bold label, the entry
            // time and the title. TextUtils.htmlEncode turns quotes, ampersands and angle brackets
            // in the URL and the title into HTML entities.
            seventhVideoHtml = "<div class='container'><div class='row'><iframe src=\"" + TextUtils.htmlEncode(videoUrl)
                    + "\" style=\"width:100%; height:200px\"> </iframe><br/><strong>\u09aa\u09cd\u09b0\u0995\u09be\u09b6 :</strong>"
                    + entryTime + " <br/>" + TextUtils.htmlEncode(String.valueOf(videoTitle)) + "<br/></div></div>";
        }
    }

    /**
     * Sixth link of the chain. It fills section six and then hands over to SeventhVideoLoadTask,
     * whether its own feed had items or not.
     */
    public class SixthVideoLoadTask extends AsyncTask<String, Void, Void> {
        /**
         * Copied from loadGeneration at construction. The task that creates this one has just
         * confirmed that value is current.
         */
        private final int generation = loadGeneration;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... urls) {
            // Each task's list replaces the previous one in the shared field. Only this task reads
            // it afterwards, because the next task is created later in onPostExecute.
            videoList = new ArrayList<>();
            JsonFetcher jsonFetcher = new JsonFetcher();
            String jsonStr = jsonFetcher.fetchContent(urls[0]);

            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    JSONArray online = (JSONArray) jsonObj.get("online");

                    try {
                        for(int i=0; i<online.length(); i++) {
                            JSONObject c = online.getJSONObject(i);
                            VideoItem2 v = new VideoItem2();
                            String catId = c.getString("cat_id");
                            String parentCatId = c.getString("parent_cat_id");
                            String title = c.getString("video_title");
                            String embed = c.getString("embed_code");
                            String coverPhoto = c.getString("cover_photo");
                            String operatorName = c.getString("operator");
                            String entryTime = c.getString("entry_time");
                            String updateTime = c.getString("update_time");

                            v.setCatId(catId);
                            v.setParentCatId(parentCatId);
                            v.setVideoTitle(title);
                            v.setEmbedCode(embed);
                            v.setCoverPhoto(coverPhoto);
                            v.setOperator(operatorName);
                            v.setEntryTime(entryTime);
                            v.setUpdateTime(updateTime);

                            videoList.add(v);
                            publishProgress();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (final JSONException e) {
                    Log.e("tag", "Couldn't get json from server.");

                }
            }
            else {
                Log.e("tag", "Couldn't get json from server.");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // A stale chain or a detached fragment ends the whole chain here. An empty feed,
            // checked next, only skips this section.
            if (generation != loadGeneration || getContext() == null) {
                return;
            }
            if (videoList.isEmpty()) {
                // Skips section six: its header keeps whatever it showed before, and its grid is
                // never looked up.
                new SeventhVideoLoadTask().execute("https://video-feed.example/json-feed/video-info/lifestyle/other.json");
                return;
            }
            setupSixthSection();
            ArrayList<VideoItem2> displayList = new ArrayList<>();
            // Up to four items for the grid. An out-of-range index is caught on each pass, so the
            // loop always runs four times.
            for(int ii = 0; ii < 4; ii++) {
                try {
                    displayList.add(videoList.get(ii));
                } catch (Exception e) {
                    Log.d("","Not found");
                }
            }

            // videoList has at least one item here, so index 0 exists.
            imageUrl = videoList.get(0).getCoverPhoto();
            embedCode = videoList.get(0).getEmbedCode();

            String videoUrl = "";
            try{
                // The video id sits between "embed/" and the closing quote of the iframe src
                String tempUrl = "https://www.youtube.com/embed/";
                // The id is taken from after the first embed/ up to the next double quote. On any
                // failure, videoUrl stays empty.
                int startIndex = embedCode.indexOf("embed")+6;
                int endIndex = embedCode.indexOf('"', startIndex);
                String tempCode = embedCode.substring(startIndex, endIndex);
                videoUrl = tempUrl + tempCode;
            } catch (Exception e){
                Log.d("", e.getMessage());
            }

            // The cover of the first fetched item goes into section six's header image.
            com.squareup.picasso.RequestCreator imageRequest = com.squareup.picasso.Picasso.with(getContext()).load(imageUrl);
            imageRequest.fit();
            imageRequest.into(topVideoImage6);
            videoTitle = videoList.get(0).getVideoTitle();
            titleView6.setText(videoList.get(0).getVideoTitle());
            operator = videoList.get(0).getOperator();
            // The visibility of both header views follows hideMedia on every load, so a section
            // can change between shown and hidden on a refresh.
            if(!hideMedia) {
                if (videoList.size() > 1) {
                    videoList.remove(0);
                }
                topVideoImage6.setVisibility(View.VISIBLE);
                titleView6.setVisibility(View.VISIBLE);


            } else {
                topVideoImage6.setVisibility(View.GONE);
                titleView6.setVisibility(View.GONE);
            }
            // The grid shows the same up-to-four items copied before the header removal.
            videoAdapter = new VideoListAdapter(displayList, getContext());
            recyclerView6.setAdapter(videoAdapter);
            videoAdapter.notifyDataSetChanged();
            try {
                // Reads the header video, which displayList keeps at index 0. On ParseException,
                // it is empty.
                entryTime = formatDate(displayList.get(0).getEntryTime());
            } catch (ParseException e) {
                entryTime = "";
                e.printStackTrace();
            }
            try {
                // Because the list may have lost its first item above, this formats the update
                // time of the first grid item after the header.
                updateTime = formatDate(videoList.get(0).getUpdateTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Stored for the SURL extra of section six's taps.
            sixthVideoLink = videoUrl;
            sixthVideoHtml = "<div class='container'><div class='row'><iframe src=\"" + TextUtils.htmlEncode(videoUrl)
                    + "\" style=\"width:100%; height:200px\"> </iframe><br/><strong>\u09aa\u09cd\u09b0\u0995\u09be\u09b6 :</strong>"
                    + entryTime + " <br/>" + TextUtils.htmlEncode(String.valueOf(videoTitle)) + "<br/></div></div>";
            // Starts the last feed only after this section's fields are all written, so the next
            // task's background work cannot overlap their use.
            new SeventhVideoLoadTask().execute("https://video-feed.example/json-feed/video-info/lifestyle/other.json");
        }
    }

    /**
     * Fifth link of the chain. It fills section five, and on success or on an empty feed it starts
     * SixthVideoLoadTask.
     */
    public class FifthVideoLoadTask extends AsyncTask<String, Void, Void> {
        /**
         * Matches loadGeneration at creation. A refresh in the meantime makes the two differ, and
         * onPostExecute then returns at once.
         */
        private final int generation = loadGeneration;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... urls) {
            // A new list, so items of the fourth feed cannot leak into this section.
            videoList = new ArrayList<>();
            JsonFetcher jsonFetcher = new JsonFetcher();
            // urls always has one element here, because every caller passes one feed address.
            String jsonStr = jsonFetcher.fetchContent(urls[0]);

            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // The whole feed lives in the online array. Other top-level keys are ignored.
                    JSONArray online = (JSONArray) jsonObj.get("online");

                    try {
                        // Each entry must carry all eight keys below. Any one missing ends the
                        // loop with the items parsed so far.
                        for(int i=0; i<online.length(); i++) {
                            JSONObject c = online.getJSONObject(i);
                            VideoItem2 v = new VideoItem2();
                            String catId = c.getString("cat_id");
                            String parentCatId = c.getString("parent_cat_id");
                            String title = c.getString("video_title");
                            String embed = c.getString("embed_code");
                            String coverPhoto = c.getString("cover_photo");
                            String operatorName = c.getString("operator");
                            String entryTime = c.getString("entry_time");
                            String updateTime = c.getString("update_time");

                            v.setCatId(catId);
                            v.setParentCatId(parentCatId);
                            v.setVideoTitle(title);
                            v.setEmbedCode(embed);
                            v.setCoverPhoto(coverPhoto);
                            v.setOperator(operatorName);
                            v.setEntryTime(entryTime);
                            v.setUpdateTime(updateTime);

                            // Appended only after every getString for this entry succeeded, so
                            // there are no partly filled items.
                            videoList.add(v);
                            publishProgress();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (final JSONException e) {
                    Log.e("tag", "Couldn't get json from server.");

                }
            }
            else {
                Log.e("tag", "Couldn't get json from server.");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Checked on the main thread, where loadGeneration is changed, so the comparison sees
            // the latest chain number.
            if (generation != loadGeneration || getContext() == null) {
                return;
            }
            // An empty fifth feed does not stop the chain. The sixth section still loads.
            if (videoList.isEmpty()) {
                // Same address as the success path below, so the sixth section loads the same way
                // either way.
                new SixthVideoLoadTask().execute("https://video-feed.example/json-feed/video-info/lifestyle/krishi-o-krishti.json");
                return;
            }
            // Looks up my_recycler_view5 and attaches its listeners, which must happen before the
            // adapter is set below.
            setupFifthSection();
            ArrayList<VideoItem2> displayList = new ArrayList<>();
            // Four is the grid's item limit, and more fetched items are never shown.
            for(int ii = 0; ii < 4; ii++) {
                try {
                    displayList.add(videoList.get(ii));
                } catch (Exception e) {
                    Log.d("","Not found");
                }
            }

            // videoList has at least one item here, so index 0 exists.
            imageUrl = videoList.get(0).getCoverPhoto();
            // The header's embed code, not any grid item's, supplies the id for the link and the
            // page.
            embedCode = videoList.get(0).getEmbedCode();

            // Empty means no usable id was found, and the page's iframe then has an empty src.
            String videoUrl = "";
            try{
                // The video id sits between "embed/" and the closing quote of the iframe src
                String tempUrl = "https://www.youtube.com/embed/";
                // indexOf finds the first occurrence of embed in the markup, so any earlier
                // mention of that word would move the start.
                int startIndex = embedCode.indexOf("embed")+6;
                int endIndex = embedCode.indexOf('"', startIndex);
                String tempCode = embedCode.substring(startIndex, endIndex);
                videoUrl = tempUrl + tempCode;
            } catch (Exception e){
                Log.d("", e.getMessage());
            }

            // The cover is loaded into topVideoImage5, with the request resized to the view's
            // bounds below.
            com.squareup.picasso.RequestCreator imageRequest = com.squareup.picasso.Picasso.with(getContext()).load(imageUrl);
            imageRequest.fit();
            imageRequest.into(topVideoImage5);
            videoTitle = videoList.get(0).getVideoTitle();
            titleView5.setText(videoList.get(0).getVideoTitle());
            operator = videoList.get(0).getOperator();
            // With a single fetched item, nothing is removed, so videoList and displayList both
            // hold exactly that item.
            if(!hideMedia) {
                if (videoList.size() > 1) {
                    videoList.remove(0);
                }
                topVideoImage5.setVisibility(View.VISIBLE);
                titleView5.setVisibility(View.VISIBLE);


            } else {
                topVideoImage5.setVisibility(View.GONE);
                titleView5.setVisibility(View.GONE);
            }
            // videoAdapter now refers to section five's adapter until the next section sets its
            // own.
            videoAdapter = new VideoListAdapter(displayList, getContext());
            recyclerView5.setAdapter(videoAdapter);
            videoAdapter.notifyDataSetChanged();
            try {
                // Reads the header video, which displayList keeps at index 0. On ParseException,
                // it is empty.
                entryTime = formatDate(displayList.get(0).getEntryTime());
            } catch (ParseException e) {
                entryTime = "";
                e.printStackTrace();
            }
            try {
                // On ParseException, updateTime keeps the value from the previous section.
                updateTime = formatDate(videoList.get(0).getUpdateTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The link stays empty when the id extraction failed.
            fifthVideoLink = videoUrl;
            // entryTime here is either the formatted header entry time or empty after a parse
            // failure.
            fifthVideoHtml = "<div class='container'><div class='row'><iframe src=\"" + TextUtils.htmlEncode(videoUrl)
                    + "\" style=\"width:100%; height:200px\"> </iframe><br/><strong>\u09aa\u09cd\u09b0\u0995\u09be\u09b6 :</strong>"
                    + entryTime + " <br/>" + TextUtils.htmlEncode(String.valueOf(videoTitle)) + "<br/></div></div>";
            // Passes control to the sixth feed. Only after this call returns does the main thread
            // handle taps on section five.
            new SixthVideoLoadTask().execute("https://video-feed.example/json-feed/video-info/lifestyle/krishi-o-krishti.json");
        }
    }

    /**
     * Fourth link of the chain. It fills section four and then starts FifthVideoLoadTask, skipping
     * this section when its feed is empty.
     */
    public class FourthVideoLoadTask extends AsyncTask<String, Void, Void> {
        /**
         * Same chain number as the third task that created it.
         */
        private final int generation = loadGeneration;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... urls) {
            // Replaced before the fetch, so a network failure leaves an empty list and the section
            // is skipped.
            videoList = new ArrayList<>();
            JsonFetcher jsonFetcher = new JsonFetcher();
            // The feed text is fetched on the background thread. Null means the fetch failed.
            String jsonStr = jsonFetcher.fetchContent(urls[0]);

            // A null body and a JSON error both end with an empty list or with the items parsed
            // before the error.
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // Missing online key: JSONException, caught below, list stays empty.
                    JSONArray online = (JSONArray) jsonObj.get("online");

                    try {
                        // Walks the array in order, so the first entry becomes the header.
                        for(int i=0; i<online.length(); i++) {
                            JSONObject c = online.getJSONObject(i);
                            VideoItem2 v = new VideoItem2();
                            String catId = c.getString("cat_id");
                            String parentCatId = c.getString("parent_cat_id");
                            String title = c.getString("video_title");
                            String embed = c.getString("embed_code");
                            String coverPhoto = c.getString("cover_photo");
                            String operatorName = c.getString("operator");
                            String entryTime = c.getString("entry_time");
                            String updateTime = c.getString("update_time");

                            v.setCatId(catId);
                            v.setParentCatId(parentCatId);
                            v.setVideoTitle(title);
                            v.setEmbedCode(embed);
                            v.setCoverPhoto(coverPhoto);
                            v.setOperator(operatorName);
                            v.setEntryTime(entryTime);
                            v.setUpdateTime(updateTime);

                            videoList.add(v);
                            publishProgress();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (final JSONException e) {
                    Log.e("tag", "Couldn't get json from server.");

                }
            }
            else {
                Log.e("tag", "Couldn't get json from server.");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Stops without starting the fifth task. A newer chain, if any, loads its own
            // sections.
            if (generation != loadGeneration || getContext() == null) {
                return;
            }
            // Reached only for the current chain with an attached fragment.
            if (videoList.isEmpty()) {
                // Keeps the chain going past an empty fourth feed.
                new FifthVideoLoadTask().execute("https://video-feed.example/json-feed/video-info/lifestyle/shoppers-guide.json");
                return;
            }
            // Binds section four's grid and listeners now that it has items.
            setupFourthSection();
            ArrayList<VideoItem2> displayList = new ArrayList<>();
            // Four grid slots. Missing indexes are caught one by one.
            for(int ii = 0; ii < 4; ii++) {
                try {
                    displayList.add(videoList.get(ii));
                } catch (Exception e) {
                    Log.d("","Not found");
                }
            }

            // videoList has at least one item here, so index 0 exists.
            imageUrl = videoList.get(0).getCoverPhoto();
            // Embed markup of the header video, from which the id is taken below.
            embedCode = videoList.get(0).getEmbedCode();

            String videoUrl = "";
            try{
                // The video id sits between "embed/" and the closing quote of the iframe src
                String tempUrl = "https://www.youtube.com/embed/";
                // Start of the id: six characters past the first embed, that is, after embed and
                // its slash.
                int startIndex = embedCode.indexOf("embed")+6;
                int endIndex = embedCode.indexOf('"', startIndex);
                String tempCode = embedCode.substring(startIndex, endIndex);
                videoUrl = tempUrl + tempCode;
            } catch (Exception e){
                Log.d("", e.getMessage());
            }

            // Header image of section four.
            com.squareup.picasso.RequestCreator imageRequest = com.squareup.picasso.Picasso.with(getContext()).load(imageUrl);
            imageRequest.fit();
            imageRequest.into(topVideoImage4);
            videoTitle = videoList.get(0).getVideoTitle();
            titleView4.setText(videoList.get(0).getVideoTitle());
            operator = videoList.get(0).getOperator();
            // hideMedia false: drop the header from videoList when at least one more item exists.
            if(!hideMedia) {
                if (videoList.size() > 1) {
                    videoList.remove(0);
                }
                topVideoImage4.setVisibility(View.VISIBLE);
                titleView4.setVisibility(View.VISIBLE);


            } else {
                topVideoImage4.setVisibility(View.GONE);
                titleView4.setVisibility(View.GONE);
            }
            // Adapter over the copied display items, set on section four's grid.
            videoAdapter = new VideoListAdapter(displayList, getContext());
            recyclerView4.setAdapter(videoAdapter);
            videoAdapter.notifyDataSetChanged();
            try {
                // Reads the header video, which displayList keeps at index 0. On ParseException,
                // it is empty.
                entryTime = formatDate(displayList.get(0).getEntryTime());
            } catch (ParseException e) {
                entryTime = "";
                e.printStackTrace();
            }
            try {
                // Formats the first item left in videoList. Its value is kept only when parsing
                // succeeds.
                updateTime = formatDate(videoList.get(0).getUpdateTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // SURL extra for section four's header.
            fourthVideoLink = videoUrl;
            fourthVideoHtml = "<div class='container'><div class='row'><iframe src=\"" + TextUtils.htmlEncode(videoUrl)
                    + "\" style=\"width:100%; height:200px\"> </iframe><br/><strong>\u09aa\u09cd\u09b0\u0995\u09be\u09b6 :</strong>"
                    + entryTime + " <br/>" + TextUtils.htmlEncode(String.valueOf(videoTitle)) + "<br/></div></div>";
            // Moves on to the fifth feed.
            new FifthVideoLoadTask().execute("https://video-feed.example/json-feed/video-info/lifestyle/shoppers-guide.json");
        }
    }

    /**
     * Third link of the chain. It fills section three and then starts FourthVideoLoadTask.
     */
    public class ThirdVideoLoadTask extends AsyncTask<String, Void, Void> {
        /**
         * Inherits the chain number that SecondVideoLoadTask verified just before creating this
         * task.
         */
        private final int generation = loadGeneration;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... urls) {
            // Fresh list for the third feed.
            videoList = new ArrayList<>();
            JsonFetcher jsonFetcher = new JsonFetcher();
            // One address in, one body out. Null means nothing was fetched.
            String jsonStr = jsonFetcher.fetchContent(urls[0]);

            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // Same online array layout as every other feed.
                    JSONArray online = (JSONArray) jsonObj.get("online");

                    try {
                        // One item per array entry, in array order.
                        for(int i=0; i<online.length(); i++) {
                            JSONObject c = online.getJSONObject(i);
                            VideoItem2 v = new VideoItem2();
                            String catId = c.getString("cat_id");
                            String parentCatId = c.getString("parent_cat_id");
                            String title = c.getString("video_title");
                            String embed = c.getString("embed_code");
                            String coverPhoto = c.getString("cover_photo");
                            String operatorName = c.getString("operator");
                            String entryTime = c.getString("entry_time");
                            String updateTime = c.getString("update_time");

                            v.setCatId(catId);
                            v.setParentCatId(parentCatId);
                            v.setVideoTitle(title);
                            v.setEmbedCode(embed);
                            v.setCoverPhoto(coverPhoto);
                            v.setOperator(operatorName);
                            v.setEntryTime(entryTime);
                            v.setUpdateTime(updateTime);

                            videoList.add(v);
                            publishProgress();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (final JSONException e) {
                    Log.e("tag", "Couldn't get json from server.");

                }
            }
            else {
                Log.e("tag", "Couldn't get json from server.");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // An outdated or detached task returns here, so the fourth section is not requested by
            // it.
            if (generation != loadGeneration || getContext() == null) {
                return;
            }
            // Nothing to show for section three. The fourth feed is requested at once.
            if (videoList.isEmpty()) {
                // Same next feed as at the end of the success path.
                new FourthVideoLoadTask().execute("https://video-feed.example/json-feed/video-info/lifestyle/keshkahon.json");
                return;
            }
            // Section three's views are prepared only once it has data.
            setupThirdSection();
            ArrayList<VideoItem2> displayList = new ArrayList<>();
            // At most four items go to the grid.
            for(int ii = 0; ii < 4; ii++) {
                try {
                    displayList.add(videoList.get(ii));
                } catch (Exception e) {
                    Log.d("","Not found");
                }
            }

            // videoList has at least one item here, so index 0 exists.
            imageUrl = videoList.get(0).getCoverPhoto();
            // Taken from the header video, before any removal.
            embedCode = videoList.get(0).getEmbedCode();

            String videoUrl = "";
            try{
                // The video id sits between "embed/" and the closing quote of the iframe src
                String tempUrl = "https://www.youtube.com/embed/";
                // The first embed plus six characters marks the start of the id.
                int startIndex = embedCode.indexOf("embed")+6;
                int endIndex = embedCode.indexOf('"', startIndex);
                String tempCode = embedCode.substring(startIndex, endIndex);
                videoUrl = tempUrl + tempCode;
            } catch (Exception e){
                Log.d("", e.getMessage());
            }

            // Cover of the header video into section three's image.
            com.squareup.picasso.RequestCreator imageRequest = com.squareup.picasso.Picasso.with(getContext()).load(imageUrl);
            imageRequest.fit();
            imageRequest.into(topVideoImage3);
            videoTitle = videoList.get(0).getVideoTitle();
            titleView3.setText(videoList.get(0).getVideoTitle());
            operator = videoList.get(0).getOperator();
            // Header visible: the header video leaves videoList if others remain.
            if(!hideMedia) {
                if (videoList.size() > 1) {
                    videoList.remove(0);
                }
                topVideoImage3.setVisibility(View.VISIBLE);
                titleView3.setVisibility(View.VISIBLE);


            } else {
                topVideoImage3.setVisibility(View.GONE);
                titleView3.setVisibility(View.GONE);
            }
            // Section three's grid gets its own adapter, and videoAdapter now points to it.
            videoAdapter = new VideoListAdapter(displayList, getContext());
            recyclerView3.setAdapter(videoAdapter);
            videoAdapter.notifyDataSetChanged();
            try {
                // Reads the header video, which displayList keeps at index 0. On ParseException,
                // it is empty.
                entryTime = formatDate(displayList.get(0).getEntryTime());
            } catch (ParseException e) {
                entryTime = "";
                e.printStackTrace();
            }
            try {
                // The update time comes from videoList after the removal, so it may belong to the
                // second item.
                updateTime = formatDate(videoList.get(0).getUpdateTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // SURL extra for section three.
            thirdVideoLink = videoUrl;
            thirdVideoHtml = "<div class='container'><div class='row'><iframe src=\"" + TextUtils.htmlEncode(videoUrl)
                    + "\" style=\"width:100%; height:200px\"> </iframe><br/><strong>\u09aa\u09cd\u09b0\u0995\u09be\u09b6 :</strong>"
                    + entryTime + " <br/>" + TextUtils.htmlEncode(String.valueOf(videoTitle)) + "<br/></div></div>";
            // Starts the fourth feed after section three is fully written.
            new FourthVideoLoadTask().execute("https://video-feed.example/json-feed/video-info/lifestyle/keshkahon.json");
        }
    }

    /**
     * Second link of the chain. TopVideoLoadTask starts it, and it fills section two before
     * starting ThirdVideoLoadTask.
     */
    public class SecondVideoLoadTask extends AsyncTask<String, Void, Void> {
        /**
         * Same chain number as the first task that created it. A refresh since then makes this
         * task stale.
         */
        private final int generation = loadGeneration;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... urls) {
            // The first task's items are replaced here, while its grid keeps its own copied
            // displayList.
            videoList = new ArrayList<>();
            JsonFetcher jsonFetcher = new JsonFetcher();
            // The feed for section two is fetched on the background thread.
            String jsonStr = jsonFetcher.fetchContent(urls[0]);

            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // The online array holds the items. Anything else at the root is ignored.
                    JSONArray online = (JSONArray) jsonObj.get("online");

                    try {
                        // Feed order is kept, and entry 0 becomes the header video.
                        for(int i=0; i<online.length(); i++) {
                            JSONObject c = online.getJSONObject(i);
                            VideoItem2 v = new VideoItem2();
                            String catId = c.getString("cat_id");
                            String parentCatId = c.getString("parent_cat_id");
                            String title = c.getString("video_title");
                            String embed = c.getString("embed_code");
                            String coverPhoto = c.getString("cover_photo");
                            String operatorName = c.getString("operator");
                            String entryTime = c.getString("entry_time");
                            String updateTime = c.getString("update_time");

                            v.setCatId(catId);
                            v.setParentCatId(parentCatId);
                            v.setVideoTitle(title);
                            v.setEmbedCode(embed);
                            v.setCoverPhoto(coverPhoto);
                            v.setOperator(operatorName);
                            v.setEntryTime(entryTime);
                            v.setUpdateTime(updateTime);

                            videoList.add(v);
                            publishProgress();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (final JSONException e) {
                    Log.e("tag", "Couldn't get json from server.");

                }
            }
            else {
                Log.e("tag", "Couldn't get json from server.");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // A stale task stops the chain here, before the third task is created.
            if (generation != loadGeneration || getContext() == null) {
                return;
            }
            // An empty second feed leaves section two untouched.
            if (videoList.isEmpty()) {
                // Continues with the third feed so the later sections still load.
                new ThirdVideoLoadTask().execute("https://video-feed.example/json-feed/video-info/lifestyle/look-at-me.json");
                return;
            }
            // Section two's grid and listeners are set up on its first successful load, and set up
            // again on every later one.
            setupSecondSection();
            ArrayList<VideoItem2> displayList = new ArrayList<>();
            // Copies up to four items, tolerating shorter lists.
            for(int ii = 0; ii < 4; ii++) {
                try {
                    displayList.add(videoList.get(ii));
                } catch (Exception e) {
                    Log.d("","Not found");
                }
            }

            // videoList has at least one item here, so index 0 exists.
            imageUrl = videoList.get(0).getCoverPhoto();
            // Embed markup of section two's header video.
            embedCode = videoList.get(0).getEmbedCode();

            String videoUrl = "";
            try{
                // The video id sits between "embed/" and the closing quote of the iframe src
                String tempUrl = "https://www.youtube.com/embed/";
                // Same extraction as the top section: the id starts six characters after "embed"
                // and ends at the next double quote.
                int startIndex = embedCode.indexOf("embed")+6;
                // The next double quote after the start ends the id. Without one, substring throws
                // and videoUrl stays empty.
                int endIndex = embedCode.indexOf('"', startIndex);
                String tempCode = embedCode.substring(startIndex, endIndex);
                videoUrl = tempUrl + tempCode;
            } catch (Exception e){
                Log.d("", e.getMessage());
            }

            // Cover for topVideoImage2, loaded asynchronously by Picasso.
            com.squareup.picasso.RequestCreator imageRequest = com.squareup.picasso.Picasso.with(getContext()).load(imageUrl);
            imageRequest.fit();
            imageRequest.into(topVideoImage2);
            videoTitle = videoList.get(0).getVideoTitle();
            titleView2.setText(videoList.get(0).getVideoTitle());
            operator = videoList.get(0).getOperator();
            // Decides header visibility and whether the header video stays in videoList.
            if(!hideMedia) {
                if (videoList.size() > 1) {
                    videoList.remove(0);
                }
                topVideoImage2.setVisibility(View.VISIBLE);
                titleView2.setVisibility(View.VISIBLE);


            } else {
                topVideoImage2.setVisibility(View.GONE);
                titleView2.setVisibility(View.GONE);
            }
            // New adapter for section two's grid.
            videoAdapter = new VideoListAdapter(displayList, getContext());
            recyclerView2.setAdapter(videoAdapter);
            videoAdapter.notifyDataSetChanged();
            try {
                // displayList was built before the removal above, so its index 0 is the header
                // video.
                entryTime = formatDate(displayList.get(0).getEntryTime());
            } catch (ParseException e) {
                entryTime = "";
                e.printStackTrace();
            }
            try {
                // Keeps the previous updateTime if this value does not parse.
                updateTime = formatDate(videoList.get(0).getUpdateTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // SURL extra for section two's header.
            secondVideoLink = videoUrl;
            secondVideoHtml = "<div class='container'><div class='row'><iframe src=\"" + TextUtils.htmlEncode(videoUrl)
                    + "\" style=\"width:100%; height:200px\"> </iframe><br/><strong>\u09aa\u09cd\u09b0\u0995\u09be\u09b6 :</strong>"
                    + entryTime + " <br/>" + TextUtils.htmlEncode(String.valueOf(videoTitle)) + "<br/></div></div>";
            // Hands over to the third feed.
            new ThirdVideoLoadTask().execute("https://video-feed.example/json-feed/video-info/lifestyle/look-at-me.json");
        }
    }

    /**
     * First link of the chain, created by setupFirstSection and by pull to refresh. Only this task
     * increments loadGeneration, shows the spinner and clears the refresh indicator.
     */
    public class TopVideoLoadTask extends AsyncTask<String, Void, Void> {
        // Each new first task starts a new chain. Tasks of an older chain stop in onPostExecute.
        private final int generation = ++loadGeneration;

        /**
         * Runs on the main thread before doInBackground, so the spinner is visible before the
         * fetch begins.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Indeterminate mode because no progress count is reported.
            progressBar.setIndeterminate(true);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(String... urls) {
            // Runs on a background thread. The list it builds is read in onPostExecute on the main
            // thread. Every task replaces the shared list before fetching, so a null fetch,
            // malformed JSON or a missing "online" key leaves it empty and onPostExecute stops
            // there without touching the section.
            videoList = new ArrayList<>();
            // The fetcher is created per task and used only on this background thread.
            JsonFetcher jsonFetcher = new JsonFetcher();
            // Body of the first feed, or null when the fetch failed.
            String jsonStr = jsonFetcher.fetchContent(urls[0]);

            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // A feed without online ends up with an empty list and skips section one.
                    JSONArray online = (JSONArray) jsonObj.get("online");

                    try {
                        // Index 0 of the array becomes section one's header video.
                        for(int i=0; i<online.length(); i++) {
                            JSONObject c = online.getJSONObject(i);
                            VideoItem2 v = new VideoItem2();
                            String catId = c.getString("cat_id");
                            String parentCatId = c.getString("parent_cat_id");
                            String title = c.getString("video_title");
                            String embed = c.getString("embed_code");
                            String coverPhoto = c.getString("cover_photo");
                            String operatorName = c.getString("operator");
                            String entryTime = c.getString("entry_time");
                            String updateTime = c.getString("update_time");

                            v.setCatId(catId);
                            v.setParentCatId(parentCatId);
                            v.setVideoTitle(title);
                            v.setEmbedCode(embed);
                            v.setCoverPhoto(coverPhoto);
                            v.setOperator(operatorName);
                            v.setEntryTime(entryTime);
                            v.setUpdateTime(updateTime);

                            videoList.add(v);
                            publishProgress();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (final JSONException e) {
                    Log.e("tag", "Couldn't get json from server.");

                }
            }
            else {
                Log.e("tag", "Couldn't get json from server.");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // A stale first task returns before clearing the refresh indicator. The newer first
            // task clears it when it finishes.
            if (generation != loadGeneration || getContext() == null) {
                return;
            }
            ((SwipeRefreshLayout) rootView.findViewById(R.id.pullToRefresh)).setRefreshing(false);
            // displayList is built before the emptiness check here. For an empty list, all four
            // gets fail and it stays empty.
            ArrayList<VideoItem2> displayList = new ArrayList<>();
            for(int ii = 0; ii < 4; ii++) {
                try {
                    displayList.add(videoList.get(ii));
                } catch (Exception e) {
                    Log.d("","Not found");
                }
            }

            // With an empty videoList, the spinner is hidden, the rest of this method does not run
            // and the chain goes on with the next section.
            if (videoList.isEmpty()) {
                // The spinner is hidden even though section one stays as it was.
                progressBar.setVisibility(View.GONE);
                // The chain continues with section two despite the empty first feed.
                new SecondVideoLoadTask().execute("https://video-feed.example/json-feed/video-info/lifestyle/sustho-chokh.json");
                return;
            }
            // From here on, videoList holds at least one item.
            imageUrl = videoList.get(0).getCoverPhoto();
            // The embed code supplies the id used for topVideoLink and the iframe.
            embedCode = videoList.get(0).getEmbedCode();

            String videoUrl = "";
            try{
                // The video id sits between "embed/" and the closing quote of the iframe src
                String tempUrl = "https://www.youtube.com/embed/";
                // Start of the id, six characters past the first embed in the markup.
                int startIndex = embedCode.indexOf("embed")+6;
                int endIndex = embedCode.indexOf('"', startIndex);
                String tempCode = embedCode.substring(startIndex, endIndex);
                videoUrl = tempUrl + tempCode;
            } catch (Exception e){
                Log.d("", e.getMessage());
            }

            // The header cover goes into topVideoImage1, replacing any image from an earlier
            // chain.
            com.squareup.picasso.RequestCreator imageRequest = com.squareup.picasso.Picasso.with(getContext()).load(imageUrl);
            imageRequest.fit();
            // into binds the request to the view and starts the asynchronous load.
            imageRequest.into(topVideoImage1);
            videoTitle = videoList.get(0).getVideoTitle();
            titleView1.setText(videoList.get(0).getVideoTitle());
            operator = videoList.get(0).getOperator();
            // hideMedia decides whether the header shows and whether the header video stays in
            // videoList.
            if(!hideMedia) {
                if (videoList.size() > 1) {
                    // Only when there are two or more items, so a single-item feed keeps its only
                    // entry.
                    videoList.remove(0);
                }
                topVideoImage1.setVisibility(View.VISIBLE);
                titleView1.setVisibility(View.VISIBLE);


            } else {
                // When hidden, the header views take no space in the layout.
                topVideoImage1.setVisibility(View.GONE);
                titleView1.setVisibility(View.GONE);
            }
            // Section one's grid, found in setupFirstSection, gets an adapter over the copied
            // items.
            videoAdapter = new VideoListAdapter(displayList, getContext());
            recyclerView1.setAdapter(videoAdapter);
            videoAdapter.notifyDataSetChanged();
            try {
                // displayList was built before the removal above, so its index 0 is the header
                // video. On ParseException, entryTime is empty.
                entryTime = formatDate(displayList.get(0).getEntryTime());
                // Only section one converts its entry time to Bengali digits. The other sections
                // use formatDate's output as it is.
                entryTime = toBanglaDigits(entryTime);
            } catch (ParseException e) {
                // Empty on failure, so the page shows the label with no time after it.
                entryTime = "";
                e.printStackTrace();
            }
            try {
                // Formats the first item left after the removal. On failure, updateTime keeps its
                // earlier value.
                updateTime = formatDate(videoList.get(0).getUpdateTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Sent as the SURL extra by section one's header taps.
            topVideoLink = videoUrl;
            // Section one's page has the same layout as the other sections' pages, with the
            // digit-converted entry time.
            topVideoHtml = "<div class='container'><div class='row'><iframe src=\"" + TextUtils.htmlEncode(videoUrl)
                    + "\" style=\"width:100%; height:200px\"> </iframe><br/><strong>\u09aa\u09cd\u09b0\u0995\u09be\u09b6 :</strong>"
                    + entryTime + " <br/>" + TextUtils.htmlEncode(String.valueOf(videoTitle)) + "<br/></div></div>";
            // Hidden once section one is done. Sections two to seven load without a spinner.
            progressBar.setVisibility(View.GONE);
            // Hands over to the second feed. From here, each task starts the next until
            // SeventhVideoLoadTask.
            new SecondVideoLoadTask().execute("https://video-feed.example/json-feed/video-info/lifestyle/sustho-chokh.json");
        }
    }
}
