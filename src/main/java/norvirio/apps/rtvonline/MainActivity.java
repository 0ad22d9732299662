/*
 * Builds the home screen of a news reader: an action bar with a logo and a search box, a row of
 * tabs that open other screens, two image sliders with arrow buttons, video tiles, a news list and
 * a navigation drawer. onCreate starts two separate chains of AsyncTasks. In the first,
 * NewsFeedTask parses the latest-news feed and, only if it found stories, starts VideoInfoTask,
 * which puts a NewsAdapter on the main list. In the second, AllMenuTask, VideoMenuTask and
 * PhotoMenuTask run one after another, each filling the shared menuGroups field and appending it
 * to allMenuGroups, and the last one fills the drawer's expandable list. Each task is started from
 * the previous task's onPostExecute, so no two tasks of one chain touch those shared fields at the
 * same time.
 */
package norvirio.apps.rtvonline;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.daimajia.slider.library.SliderLayout;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.google.firebase.messaging.FirebaseMessaging;
import com.mcc.RTV.R;

import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity
{

    private EditText searchField;
    private RecyclerView.Adapter newsAdapter;
    /**
     * Fields for the lead story, filled from the first parsed news item in
     * NewsFeedTask.onPostExecute. They stay null until that step runs, and stay null for good if
     * the feed gave no items.
     */
    public String leadHeadline;
    public String leadDetails;
    public String leadSubtitle;
    public String leadCaption;
    public String leadImageUrl;
    public String leadBody;
    public String leadHtml;
    /**
     * Set from the first item's entry time and converted to Bengali digits. It is empty when that
     * time cannot be parsed, and null before NewsFeedTask finishes.
     */
    private String publishDate;
    /**
     * Set from the first item's update time without digit conversion. It stays null if parsing
     * fails.
     */
    private String updateDate;
    LinearLayout recyclerLayout;
    ProgressBar recyclerProgress;
    ProgressBar sliderProgress;
    ProgressBar BottomLisnerPB;
    ProgressBar BottomLisnerPB2;
    ProgressBar BottomLisnerPB3;
    ProgressBar BottomEntertainMentPB;
    ExpandableListView expandableListView;
    private LinearLayout footerLayout;

    private TextView newsButton ;
    private TextView videoButton ;
    private TextView galleryButton ;
    private TextView liveButton ;

    private LinearLayout homeButtonLayout;
    private LinearLayout newsButtonLayout ;
    private LinearLayout videoButtonLayout ;
    private LinearLayout galleryButtonLayout ;
    private LinearLayout liveButtonLayout ;
    /**
     * Goes from 0 to 1 on the main list's first scroll-state change and stays at 1 after that.
     */
    int scrollCount = 0;
    private TextView homeButton ;
    private Context context;
    private FrameLayout dramaFrame1;
    private FrameLayout dramaFrame2;
    private FrameLayout talkShowFrame;
    private FrameLayout entertainmentFrame;
    private SliderLayout topSlider;
    private SliderLayout bottomSlider;
    private FloatingActionButton topNextButton;
    private FloatingActionButton topPrevButton;
    private FloatingActionButton bottomNextButton;
    private FloatingActionButton bottomPrevButton;

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    ImageView headLogo;
    private ImageView searchIcon;
    private ImageView closeSearchButton;

    private RecyclerView mainRecyclerView;
    private RecyclerView secondRecyclerView;

    private ArrayList<NewsItem> featuredItems;
    /**
     * Receives at most one entry for each VideoInfoTask run. It is passed to every NewsAdapter
     * built with the full constructor, so a failed video fetch leaves it empty in that adapter.
     */
    ArrayList<VideoItem2> videoItems = new ArrayList<VideoItem2>();
    /**
     * Strings taken from the same items as newsList, one per item, in the same order.
     */
    private ArrayList<String> headlines = new ArrayList<String>();
    /**
     * Holds the same items as newsList. It is appended to, never cleared.
     */
    private ArrayList<NewsItem> headlineItems = new ArrayList<NewsItem>();
    /**
     * The first up to ten feed items, rebuilt on each NewsFeedTask completion and also stored in
     * AppState.newsList.
     */
    private ArrayList<NewsItem> topNewsItems = new ArrayList<NewsItem>();
    /**
     * Seven names. allMenuGroups ends up holding seven lists, added in the same order, once the
     * menu task chain completes.
     */
    String[] categoryNames = new String[]{"প্রচ্ছদ", "নিউজ", "ভিডিও", "গ্যালারী", "লাইভ", "পরিচিতি", ""};
    /**
     * Scratch list reused by all three menu tasks. It is reassigned for each child array they
     * read.
     */
    ArrayList<NavGroup> childMenuItems = new ArrayList<>();
    /**
     * Reassigned to a fresh list in each menu task's onPreExecute. Because of that, each list that
     * was already appended to allMenuGroups keeps only its own task's groups.
     */
    ArrayList<NavGroup> menuGroups = new ArrayList<>();
    ArrayList<NavGroup> secondMenuGroups = new ArrayList<>();
    ArrayList<NavGroup> thirdMenuGroups = new ArrayList<>();
    ArrayList<NavGroup> fourthMenuGroups = new ArrayList<>();
    /**
     * Index 0 is the empty list added in onCreate. The menu tasks then append the news groups,
     * video groups and photo groups, and PhotoMenuTask adds three more empty lists.
     */
    ArrayList<ArrayList<NavGroup>>allMenuGroups = new ArrayList<ArrayList<NavGroup>>();

    /**
     * Replaced with a new list each time the feed's top-level JSON parses, so it holds only the
     * latest run's stories.
     */
    ArrayList<NewsItem>newsItems = new ArrayList<NewsItem>();
    /**
     * Accumulates the first up to ten stories across runs. It is never cleared.
     */
    ArrayList<NewsItem>newsList = new ArrayList<NewsItem>();

    /**
     * Turning nested scrolling off keeps this list out of scroll handoff with a scrolling parent.
     * setHasFixedSize lets RecyclerView skip resizing itself when adapter contents change. Uses
     * context, so it must run after context is assigned in onCreate.
     */
    private void setupMainRecycler() {
        mainRecyclerView = findViewById(R.id.my_recycler_view);
        mainRecyclerView.setHasFixedSize(true);
        mainRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mainRecyclerView.setNestedScrollingEnabled(false);
    }

    /**
     * Same setup as setupMainRecycler, applied to the second list.
     */
    private void setupSecondRecycler() {
        secondRecyclerView = findViewById(R.id.my_recycler_view_2nd);
        secondRecyclerView.setHasFixedSize(true);
        secondRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        secondRecyclerView.setNestedScrollingEnabled(false);
    }

    /**
     * Swaps each ASCII digit for its Bengali counterpart, for example "14:07" becomes "১৪:০৭". The
     * order of the replacements does not matter, because the inserted characters are never ASCII
     * digits. Other characters pass through unchanged.
     */
    public String toBengaliDigits(String s) {
        s = s.replace("0", "০");
        s = s.replace("1", "১");
        s = s.replace("2", "২");
        s = s.replace("3", "৩");
        s = s.replace("4", "৪");
        s = s.replace("5", "৫");
        s = s.replace("6", "৬");
        s = s.replace("7", "৭");
        s = s.replace("8", "৮");
        s = s.replace("9", "৯");
        return s;
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" and formats it as day, month name in the bn-BD locale, year and
     * 24-hour time. Both formatters use the default time zone, so the clock time is not shifted.
     * The "HH" pattern keeps 14:07 as 14:07. Text that does not
     * match throws ParseException; text after the seconds is ignored.
     */
    public String formatDateBengali(String postDate) throws ParseException {
        SimpleDateFormat parserSDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        final Date date = parserSDF.parse(postDate);
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH:mm", new Locale("bn", "BD"));
        TimeZone tz = TimeZone.getDefault();
        sdf.setTimeZone(tz);
        String d_date = sdf.format(date);
        return d_date;
    }

    @Override
    public void onBackPressed() {
        // Intercepts the back key and asks for confirmation instead of closing the screen at once.
        // setCancelable(false) means the dialog can only be left through its two buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(" আপনি কি নিশ্চিত?");
        builder.setIcon(R.drawable.rtvactionbarlogo);
        builder.setCancelable(false);
        builder.setPositiveButton("হ্যাঁ?", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // finishAffinity closes this activity and the activities below it in the task that
                // share its affinity, so confirming leaves the app's stack rather than going back
                // one screen.
                finishAffinity();
            }
        });
        // A null listener means "no" only dismisses the dialog, and the user stays on this screen.
        builder.setNegativeButton("না", null);
        builder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        RelativeLayout h1;
        // Wires every view and listener, then starts the news chain and the menu chain. Nothing on
        // this screen is populated until those asynchronous tasks report back.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        h1 = (RelativeLayout) findViewById(R.id.slidingRelativeLayOutId2);
        recyclerLayout = (LinearLayout) findViewById(R.id.recyclerLayoutId);
        recyclerProgress = (ProgressBar) findViewById(R.id.recyclerLayoutLoadingParent);
        sliderProgress = (ProgressBar) findViewById(R.id.sliderLayout2Progressbar);

        // Must be set before setupMainRecycler and before any listener that builds an Intent or
        // adapter from context.
        context = this;
        // Subscribes this installation to the "all" messaging topic, so that messages sent to that
        // topic reach it.
        FirebaseMessaging.getInstance().subscribeToTopic("all");

        LayoutInflater customInflater = LayoutInflater.from(context);
        // The custom action bar view holds the logo and the search widgets, which are looked up
        // from cusView further down rather than from the activity layout.
        View cusView = customInflater.inflate(R.layout.custom_logodetails, null, false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayOptions(16);
        getSupportActionBar().setCustomView(cusView);
        // The action bar blue is the same #0097D7 used for unselected tabs and for the progress
        // spinners below.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0097D7")));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0.0f);

        BottomLisnerPB = findViewById(R.id.frameeLayoutLoadingSpinner2);
        BottomLisnerPB2 =  findViewById(R.id.frameeLayoutLoadingSpinner3);
        BottomLisnerPB3 = findViewById(R.id.frameeLayoutLoadingSpinner4);
        BottomEntertainMentPB = findViewById(R.id.HomeEntertainmentVideoSpinner);

        // MULTIPLY tints each spinner's drawable with the same blue as the action bar.
        BottomLisnerPB.getIndeterminateDrawable().setColorFilter(0xFF0097D7, PorterDuff.Mode.MULTIPLY);
        BottomLisnerPB2.getIndeterminateDrawable().setColorFilter(0xFF0097D7, PorterDuff.Mode.MULTIPLY);
        BottomLisnerPB3.getIndeterminateDrawable().setColorFilter(0xFF0097D7, PorterDuff.Mode.MULTIPLY);
        BottomEntertainMentPB.getIndeterminateDrawable().setColorFilter(0xFF0097D7, PorterDuff.Mode.MULTIPLY);

        dramaFrame1 = findViewById(R.id.DramaVideosFrameLayoutId1stPart);
        // Each of the four tiles only starts its detail activity and passes no extras. The target
        // screen decides what to show.
        dramaFrame1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, DramaDetailsActivity.class);
                view.getContext().startActivity(intent);

            }
        });
        dramaFrame2 = findViewById(R.id.DramaVideosFrameLayoutId1stPart2ndPart);
        dramaFrame2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, DramaDetailsActivityPart2.class);
                view.getContext().startActivity(intent);
            }
        });
        talkShowFrame = findViewById(R.id.TalkShowVideosFrameLayoutId1stPart);
        talkShowFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, TalkshowDetailsActivity.class);
                view.getContext().startActivity(intent);
            }
        });
        entertainmentFrame = findViewById(R.id.HomeEntertainmentVideoFrameLO);
        entertainmentFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context,EntertainmentDetailActivity.class);
                view.getContext().startActivity(intent);
            }
        });

        ImageView dramaImage1 = findViewById(R.id.DramaVideosHomePageImageId1stPart);
        ImageView dramaImage2 = findViewById(R.id.DramaVideosHomePageImageId2ndPart);
        ImageView talkShowImage = findViewById(R.id.TalkShowVideosHomePageImageId1stPart);
        ImageView entertainmentImage = findViewById(R.id.HomeEntertainmentVideoImageView);

        topSlider = findViewById(R.id.sliderLayout);
        bottomSlider = findViewById(R.id.sliderLayout2);
        topSlider.getMeasuredWidth();
        topSlider.getMeasuredHeight();
        // The bottom arrows step bottomSlider and the top arrows step topSlider. Each button is
        // bound only to its own slider.
        bottomNextButton = findViewById(R.id.GoRightArrow2);
        bottomNextButton.setSize(FloatingActionButton.SIZE_MINI);
        bottomNextButton.setIcon(R.drawable.goright);
        bottomPrevButton = findViewById(R.id.GoLeftArrow2);
        bottomPrevButton.setSize(FloatingActionButton.SIZE_MINI);
        bottomPrevButton.setIcon(R.drawable.goleft);
        bottomNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                bottomSlider.moveNextPosition(true);
            }
        });
        bottomPrevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                bottomSlider.movePrevPosition(true);
            }
        });

        topNextButton = findViewById(R.id.GoRightArrow);
        topNextButton.setSize(FloatingActionButton.SIZE_MINI);
        topNextButton.setIcon(R.drawable.goright);
        topPrevButton = findViewById(R.id.GoLeftArrow);
        topPrevButton.setSize(FloatingActionButton.SIZE_MINI);
        topPrevButton.setIcon(R.drawable.goleft);
        topNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                topSlider.moveNextPosition(true);
            }
        });

        topPrevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                topSlider.movePrevPosition(true);
            }
        });
        // These views come from the inflated action bar view, not from the activity layout.
        headLogo = cusView.findViewById(R.id.rtvheadlogo);
        searchField = cusView.findViewById(R.id.searchViewId);
        closeSearchButton = cusView.findViewById(R.id.searchCrossBtnId);
        searchIcon = cusView.findViewById(R.id.searchIconId);
        // Closing search brings back the logo and the search icon and hides the field and this
        // button. INVISIBLE keeps their space in the layout.
        closeSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchIcon.setVisibility(View.VISIBLE);
                headLogo.setVisibility(View.VISIBLE);
                closeSearchButton.setVisibility(View.INVISIBLE);
                searchField.setVisibility(View.INVISIBLE);
            }
        });
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // While the box holds text, the stories of AppState.newsList that hold it are
                // listed in a plain list. An empty box rebuilds the adapter from
                // AppState.newsList, which drops any filter. Both
                // need AppState.newsList, which is first set when the latest-news task finishes.
                if (charSequence.length() > 0) {
                    newsAdapter = new NewsAdapter(AppState.newsList, context);
                    ((NewsAdapter) newsAdapter).getFilter().filter(charSequence);
                } else {
                    newsAdapter = new NewsAdapter(AppState.newsList, context, newsList, headlineItems, videoItems);
                }
                newsAdapter.notifyDataSetChanged();
                mainRecyclerView.setAdapter(newsAdapter);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        SwipeRefreshLayout pullToRefresh = findViewById(R.id.pullToRefresh);
        // Resets the three screen-open flags in AppState each time this activity is created.
        AppState.newsScreenOpen = false;
        AppState.galleryScreenOpen = false;
        AppState.videoScreenOpen = false;

        newsButton = (TextView) findViewById(R.id.HomeBtnNews);
        videoButton = (TextView) findViewById(R.id.HomeBtnVideo);
        galleryButton = (TextView) findViewById(R.id.HomeBtnGallery);
        liveButton = (TextView) findViewById(R.id.HomeBtnLive);

        homeButtonLayout = (LinearLayout) findViewById(R.id.HomeBtnLOid);
        newsButtonLayout = (LinearLayout) findViewById(R.id.HomeBtnNewsLOid);
        videoButtonLayout = (LinearLayout) findViewById(R.id.HomeBtnVideoLOid);
        galleryButtonLayout = (LinearLayout) findViewById(R.id.HomeBtnGalleryLOid);
        liveButtonLayout = (LinearLayout) findViewById(R.id.HomeBtnLiveLOid);

        ExpandableListView expand = (ExpandableListView) findViewById(R.id.expandable_list);
        drawerLayout=findViewById(R.id.drawerLayout);
        // The toggle links the action bar home icon to the drawer. Registering it as a drawer
        // listener keeps its icon in step as the drawer opens and closes.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.Open, R.string.Close);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.openDrawer(Gravity.START);
            }
        });
        // syncState is called again in onPostCreate, after any saved drawer state has been
        // restored.
        drawerToggle.syncState();

        homeButton = (TextView) findViewById(R.id.HomeBtn);
        // The home tab starts out selected
        homeButtonLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        newsButtonLayout.setBackgroundColor(Color.parseColor("#0097D7"));
        liveButtonLayout.setBackgroundColor(Color.parseColor("#0097D7"));
        galleryButtonLayout.setBackgroundColor(Color.parseColor("#0097D7"));
        videoButtonLayout.setBackgroundColor(Color.parseColor("#0097D7"));

        // Home only recolors the tabs, white for itself and blue for the others. It starts no
        // activity.
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newsButtonLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                liveButtonLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                galleryButtonLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                videoButtonLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                homeButtonLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            }
        });
        newsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // News, video and gallery set AppState.openDefaultSection before leaving; live does not.
                // All four paint every tab blue, so no tab shows as selected when the user comes
                // back.
                AppState.openDefaultSection=true;
                newsButtonLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                homeButtonLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                liveButtonLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                galleryButtonLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                videoButtonLayout.setBackgroundColor(Color.parseColor("#0097D7"));


                Intent intent = new Intent(context, NewsActivity.class);
                view.getContext().startActivity(intent);

            }
        });
        // Same pattern as the news tab, but it opens VideoActivity.
        videoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppState.openDefaultSection=true;
                newsButtonLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                liveButtonLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                galleryButtonLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                videoButtonLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                homeButtonLayout.setBackgroundColor(Color.parseColor("#0097D7"));


                Intent intent = new Intent(context, VideoActivity.class);
                view.getContext().startActivity(intent);
            }
        });
        // Same pattern, but it opens Gallery2Activity.
        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppState.openDefaultSection=true;
                newsButtonLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                liveButtonLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                galleryButtonLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                videoButtonLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                homeButtonLayout.setBackgroundColor(Color.parseColor("#0097D7"));

                Intent intent = new Intent(context, Gallery2Activity.class);
                view.getContext().startActivity(intent);
            }
        });
        // Unlike news, video and gallery, this tab leaves AppState.openDefaultSection unchanged
        // before it opens LiveActivity.
        liveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                newsButtonLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                liveButtonLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                galleryButtonLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                videoButtonLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                homeButtonLayout.setBackgroundColor(Color.parseColor("#0097D7"));

                Intent intent = new Intent(context, LiveActivity.class);
                view.getContext().startActivity(intent);
            }
        });
        NestedScrollView scrollView = (NestedScrollView) findViewById(R.id.nestedScrollView);


        // Started before the recycler views are set up. This still works because onPostExecute is
        // posted to the main thread and cannot run until onCreate has returned, and by then
        // mainRecyclerView has been assigned.
        new NewsFeedTask().execute("https://www.newsportal.example/json-feed/latest.json");
  setupMainRecycler();
  setupSecondRecycler();
mainRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (scrollCount == 0) {
                    scrollCount++;
                }
            }

        });

        // Adds the initial empty menuGroups list as entry 0. AllMenuTask then assigns a new list
        // to menuGroups, so this entry stays empty.
        allMenuGroups.add(menuGroups);
        // Starts the menu chain, whose order fixes the order of allMenuGroups. Each task appends
        // its list even when its fetch fails, so the count of lists stays the same.
        new AllMenuTask().execute();



    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the drawer menu resource into the options menu. The search, contact and help
        // entries handled in onOptionsItemSelected come from it.
        getMenuInflater().inflate(R.menu.activity_main2_drawer, menu);
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toggle gets the first chance at the item, so a tap on the home icon opens or closes
        // the drawer and stops here.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;

        }
        // Search opens a separate SearchActivity. The inline search box in the action bar is
        // handled by its TextWatcher instead.
        if (id == R.id.searchBtnId) {
            Intent intent = new Intent(context, SearchActivity.class);
            context.startActivity(intent);
        }
        // The contact and help entries both open AboutUsActivity.
        if (id == R.id.settingsContactUs) {
            startActivity(new Intent(context, AboutUsActivity.class));
        }

        if (id == R.id.settingsHelp) {
            startActivity(new Intent(context, AboutUsActivity.class));
        }

        // The selections above still fall through to the superclass, whose return value is
        // returned.
        return super.onOptionsItemSelected(item);

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after state restore, so the toggle's icon matches whether the drawer was left open
        // or closed.
        drawerToggle.syncState();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        if (requestCode == 0 && results.length == 1) {
            int result = results[0];
        }
    }

    // this is needed to make visible the icon associated with every menu item.
    @Override
    protected boolean onPrepareOptionsPanel(View view, Menu menu) {
        // Calls the non-public setOptionalIconsVisible through reflection, but only when the
        // menu's class is named MenuBuilder. Other menu types are left untouched.
        if (menu != null) {
            if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
                try {
                    Method method = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
                    method.setAccessible(true);
                    method.invoke(menu, (Object) Boolean.TRUE);
                } catch (NoSuchMethodException e) {
                    // A missing method is only logged, and the panel is still shown without icons.
                    Log.e("data", "onMenuOpened", e);

                } catch (Exception e) {
                    // Any other reflection failure, such as an access or invocation error, is
                    // rethrown unchecked.
                    throw new RuntimeException(e);
                }
            }
            return true;
        }
        // Returns true without calling the superclass, whether or not menu is null, so the panel
        // is always allowed to show.
        return true;
    }





    /**
     * Parses the latest-news feed into newsItems in the background. On the main thread it then
     * fills the lead-story fields and starts VideoInfoTask.
     */
    public class NewsFeedTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {

            JsonFetcher jsonFetcher = new JsonFetcher();
            // params[0] is the feed URL. A null result skips parsing and only logs, which leaves
            // newsItems as it was before the run.
            String jsonStr = jsonFetcher.fetchContent(params[0]);

            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // Replaced only after the top-level JSON parses. A fetch or top-level parse
                    // failure keeps the old list, which is empty on the first run.
                    newsItems = new ArrayList<NewsItem>();

                        try {
                            JSONObject obj2;

                            // The feed is read as an object keyed "0", "1" and so on, and the last
                            // key is not read. For example, 11 keys lead to reads of "0" through
                            // "9". If a numbered key is missing, get throws, and parsing stops
                            // with the items read so far.
                            for (int i = 0; i < jsonObj.length()-1; i++)
                            {
                                obj2 = (JSONObject) jsonObj.get("" + (i));
                                NewsItem newsItem = new NewsItem();

                                String headline = obj2.getString("hl1");
                                String subHeadline = obj2.getString("hl2");
                                String imageUrl = obj2.getString("img_url");
                                String details = obj2.getString("dtl");
                                String parentCatId = obj2.getString("parent_cat_id");
                                String updateTime = obj2.getString("update_time");
                                String entryTime = obj2.getString("entry_time");
                                String reporter =obj2.getString("rpt");
                                String detailUrl=obj2.getString("dtl_url");
                                String imageCaption =obj2.getString("img_caption");

                                newsItem.setImageCaption(imageCaption);
                                newsItem.setDetailUrl(detailUrl);
                                // entry_time is stored through setParentCategoryId and update_time
                                // through setEntryTime. onPostExecute reads them back through
                                // those same getters to format the two dates.
                                newsItem.setParentCategoryId(entryTime);
                                newsItem.setEntryTime(updateTime);
                                newsItem.setReporter(reporter);
                                newsItem.setParentCatId(parentCatId);
                                newsItem.setHeadline(headline);
                                newsItem.setSubHeadline(subHeadline);
                                newsItem.setImageUrl(imageUrl);
                                newsItem.setDetails(details);

                                newsItems.add(newsItem);
                                publishProgress();

                            }
                            // A successful parse returns here and never reaches the log line
                            // below.
                            return null;
                        } catch (final JSONException e) {
                            e.printStackTrace();
                            return null;
                        }
                } catch (final JSONException e) {
                }

            }
            // Reached when the fetch returned null or the top-level JSON did not parse.
            Log.e("tag", "Couldn't get json from server.");

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Takes up to ten entries. A failed fetch leaves the list empty: then the home list
            // keeps its spinner and nothing more is loaded.
            if (newsItems.isEmpty()) {
                return;
            }
            // Caps the home list at ten stories. For example, 25 parsed items give 10, and 4 give
            // 4.
            int itemSize = Math.min(10, newsItems.size());
            topNewsItems = new ArrayList<>();
            featuredItems=new ArrayList<>();
            NewsItem newsItem;
            for (int i = 0; i < itemSize; i++) {
                newsItem = newsItems.get(i);
                topNewsItems.add(newsItem);
                newsList.add(newsItem);
                // newsList.get(i) is the item just added only because newsList starts out empty. A
                // second run would append after the earlier entries and index older ones.
                headlines.add(newsList.get(i).getOperator());
                headlineItems.add(newsList.get(i));
            }
            // When the search box is emptied, it rebuilds its adapter from AppState.newsList. So
            // this must hold the same ten items as topNewsItems.
            AppState.newsList=topNewsItems;

            // All lead fields come from newsItems.get(0), which the isEmpty check above guarantees
            // exists.
            leadHeadline = newsItems.get(0).getOperator();
            leadDetails = newsItems.get(0).getCategoryId();
            leadSubtitle = newsItems.get(0).getVideoTitle();
            leadCaption = newsItems.get(0).getEmbedCode();
            leadImageUrl = newsItems.get(0).getSummary();
            leadBody = newsItems.get(0).getCoverPhoto();



            // On ParseException, publishDate is left empty.
            try {
                // The stored entry time is formatted and then has its digits converted. Any text
                // that is not "yyyy-MM-dd HH:mm:ss" makes this part fall back to an empty string.
                publishDate = formatDateBengali(newsItems.get(0).getParentCategoryId());
                publishDate=toBengaliDigits(publishDate);
            } catch (ParseException e) {
                publishDate = "";
                e.printStackTrace();
            }
            try {
                // On failure updateDate keeps its previous value, which is null on the first run.
                updateDate = formatDateBengali(newsItems.get(0).getEntryTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Builds an HTML fragment from the lead fields and publishDate. Null fields are
            // concatenated as the text "null".
            leadHtml = "<div class='container'><div class='row'><h2>" + leadSubtitle
                    + "</h2><strong>প্রকাশ :</strong>" + publishDate + "<br/>"
                    + leadCaption + "<br/><img style='width:100%' src='" + leadHeadline
                    + "'> <div style='overflow-x:hidden;'><br/><br/><center> " + leadImageUrl + "</center> <br/>"
                    + leadDetails + "</div></div></div>";
            // The video fetch runs only after stories were found, so the main list's adapter,
            // which VideoInfoTask sets, is never installed when the feed gave no items.
            new VideoInfoTask().execute("https://newsportal.example/json-feed/video-info/channel-news/morning-news.json");
            // Swaps the loading spinner for the list layout as soon as stories exist, before the
            // video task has finished.
            recyclerProgress.setVisibility(View.GONE);
            recyclerLayout.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Fetches the video feed and keeps only its first entry, then installs the NewsAdapter on the
     * main list whether or not that entry was found.
     */
    public class VideoInfoTask extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            JsonFetcher jsonFetcher = new JsonFetcher();
            String jsonStr = jsonFetcher.fetchContent(params[0]);

            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                        // A missing "online" key makes get throw, which is caught by the outer
                        // handler and leads to the log line.
                        JSONArray obj = (JSONArray) jsonObj.get("online");
                        try {
                            // Only index 0 is read. An empty array makes getJSONObject throw, and
                            // no video item is added.
                            JSONObject obj2 = obj.getJSONObject(0);

                                String cat_id = obj2.getString("cat_id");
                                String parent_cat_id = obj2.getString("parent_cat_id");
                                String video_title = obj2.getString("video_title");
                                String embed_code = obj2.getString("embed_code");
                                String cover_photo = obj2.getString("cover_photo");
                                String operator = obj2.getString("operator");
                                String entry_time = obj2.getString("entry_time");
                                String update_time = obj2.getString("update_time");

                                VideoItem2 videoItem = new VideoItem2();

                                videoItem.setCatId(cat_id);
                                videoItem.setParentCatId(parent_cat_id);
                                videoItem.setVideoTitle(video_title);
                                videoItem.setEmbedCode(embed_code);
                                videoItem.setCoverPhoto(cover_photo);
                                videoItem.setOperator(operator);
                                videoItem.setEntryTime(entry_time);
                                videoItem.setUpdateTime(update_time);
                                videoItems.add(videoItem);

                                publishProgress();
                                // Returns right after the first entry, so each run adds at most
                                // one item to videoItems.
                                return null;


                        } catch (final JSONException e) {
                            e.printStackTrace();
                            return null;
                        }
                } catch (final JSONException e) {
                }

            }
            Log.e("tag", "Couldn't get json from server.");
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            sliderProgress.setVisibility(View.GONE);
            // Combines the ten top stories, the accumulated newsList and headlineItems, and
            // whatever videoItems holds. This is the adapter that the search box rebuilds when it
            // is emptied.
            newsAdapter = new NewsAdapter(topNewsItems,context,newsList,headlineItems,videoItems);
             mainRecyclerView.setAdapter(newsAdapter);
              newsAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Builds the news menu groups and their children from the all-menu feed into a fresh
     * menuGroups, appends that list to allMenuGroups and starts VideoMenuTask.
     */
    private class AllMenuTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, giving this task its own list,
            // separate from the one added to allMenuGroups in onCreate.
            menuGroups = new ArrayList<NavGroup>();

        }

        @Override
        protected Void doInBackground(Void... arg0) {

            JsonFetcher jsonFetcher = new JsonFetcher();
            String jsonStr = jsonFetcher.fetchContent("https://newsportal.example/json-feed/all-menu.json");
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    try {
                        JSONObject obj2;
                        // "online" is an object keyed by numbers, not an array. If it is missing,
                        // the catch below logs and no groups are added.
                        obj2 = (JSONObject) jsonObj.get("online");
                            // Keys are tried from "0" up to the object's length minus one, and
                            // missing ones are skipped. For example, keys "0", "1" and "3" give a
                            // length of 3, so "0" and "1" are read, "2" is skipped, and "3" is
                            // never reached.
                            for (int i = 0; i < obj2.length(); i++) {
                                NavGroup menuGroup = new NavGroup();
                                JSONObject obj3;
                                try {
                                    obj3 = obj2.getJSONObject(""+ (i));
                                } catch (Exception ex) {
                                    continue;
                                }
                                    // A missing id, cat_name or data-url makes these throw. That
                                    // ends the whole loop through the catch below, and the groups
                                    // added earlier are kept.
                                    String id = obj3.getString("id");
                                    String catName = obj3.getString("cat_name");
                                    String dataURL = obj3.getString("data-url");

                                    menuGroup.setCatName(catName);
                                    menuGroup.setDataUrl(dataURL);
                                    menuGroup.setId(id);
                                    JSONObject childObjects = null;
                                    // The "child" object is looked up again for every group. Each
                                    // of its values is expected to be an array of child entries.
                                    childObjects = (JSONObject) jsonObj.get("child");
                                    Iterator<String> childKeys = childObjects.keys();
                                    // Collect the children whose parent_id matches this group
                                    while (childKeys.hasNext()) {
                                        String currentKey = childKeys.next();
                                        try {
                                            JSONArray childArray = (JSONArray) childObjects.get(currentKey);
                                            if (childArray.length() > 0) {
                                                // A fresh list for each child array. The group keeps
                                                // the list from the last array that had at least one
                                                // match, because arrays without matches never reach
                                                // setChildren.
                                                childMenuItems = new ArrayList<NavGroup>();
                                                for (int j = 0; j < childArray.length(); j++) {
                                                    // Matching is by parent_id against the group id,
                                                    // ignoring case. An entry without parent_id throws,
                                                    // and the rest of that array is skipped.
                                                    if (id.equalsIgnoreCase(childArray.getJSONObject(j).getString("parent_id"))) {
                                                        JSONObject currentObject = childArray.getJSONObject(j);
                                                        NavGroup childMenuItem = new NavGroup();
                                                        childMenuItem.setLabel(currentObject.getString("cat_name"));
                                                        childMenuItem.setUrl(currentObject.getString("data-url"));
                                                        childMenuItems.add(childMenuItem);
                                                    }
                                                    // Sits inside the inner loop, so setChildren is
                                                    // called again after each match with the same
                                                    // growing list.
                                                    if (childMenuItems.size() > 0) {

                                                        menuGroup.setChildren(childMenuItems);
                                                    }
                                                }
                                            }
                                        } catch (JSONException jsonEx) {
                                            // A value that is not an array, or a bad entry, skips
                                            // the rest of that array and moves on to the next
                                            // child key.
                                            continue;
                                        }
                                    }
                                    // Groups are added even when they have no children.
                                    menuGroups.add(menuGroup);
                            }
                        } catch (final JSONException e) {
                            // Logged with an empty tag. menuGroups keeps whatever was added before
                            // the failure.
                            Log.d("", e.getMessage());
                        }
                   } catch (final JSONException e) {
                    // Toasts must be shown on the UI thread, and doInBackground runs off it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),
                                    "Json parsing error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });

                }
            } else {
                // A null fetch result still leads to onPostExecute, which appends the empty list
                // so the order of allMenuGroups is kept.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(),
                                "Couldn't get json from server.",
                                Toast.LENGTH_LONG).show();
                    }
                });
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Always appends, even when the list is empty, so the video and photo lists still land
            // at the next two positions.
            allMenuGroups.add(menuGroups);
            // Chaining from here keeps the menu tasks strictly one after another, which is what
            // makes reusing menuGroups and childMenuItems workable.
            new VideoMenuTask().execute();
        }
    }

    /**
     * Builds the video menu groups the same way AllMenuTask does, but reads "parent" as an array.
     * Its result also goes to AppState.videoMenuGroups.
     */
    private class VideoMenuTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A fresh list, so the all-menu list already stored in allMenuGroups is not changed by
            // this task.
            menuGroups = new ArrayList<NavGroup>();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            JsonFetcher jsonFetcher = new JsonFetcher();
            String jsonStr = jsonFetcher.fetchContent("https://newsportal.example/json-feed/video-info/all-menu.json");
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    try {
                        // A missing "parent" key, or a value that is not an array, means no video
                        // groups and only a stack trace.
                        JSONArray menuParent = (JSONArray) jsonObj.get("parent");
                        for (int i = 0; i < menuParent.length(); i++) {
                            NavGroup menuGroup = new NavGroup();
                            JSONObject currentMenu = menuParent.getJSONObject(i);
                            // An entry missing id, cat_name or data-url is skipped on its own,
                            // unlike in AllMenuTask, where a missing field ends the loop.
                            if (!currentMenu.has("id") || !currentMenu.has("cat_name") || !currentMenu.has("data-url")) continue;
                            String id = currentMenu.getString("id");
                            String catName = currentMenu.getString("cat_name");
                            String dataURL = currentMenu.getString("data-url");

                            menuGroup.setCatName(catName);
                            menuGroup.setDataUrl(dataURL);
                            menuGroup.setId(id);
                            JSONObject childObjects = null;
                            // A missing "child" key throws out of the loop to the catch below,
                            // which keeps the groups added so far but drops the rest.
                            childObjects = (JSONObject) jsonObj.get("child");
                            Iterator<String> childKeys = childObjects.keys();
                            while (childKeys.hasNext()) {
                                String currentKey = childKeys.next();
                                try {
                                    JSONArray childArray = (JSONArray) childObjects.get(currentKey);
                                    if (childArray.length() > 0) {
                                        // Same child rules as AllMenuTask: ids match ignoring
                                        // case, and the last array with a match supplies the
                                        // children.
                                        childMenuItems = new ArrayList<NavGroup>();
                                        for (int j = 0; j < childArray.length(); j++) {
                                            if (id.equalsIgnoreCase(childArray.getJSONObject(j).getString("parent_id"))) {
                                                JSONObject currentObject = childArray.getJSONObject(j);
                                                NavGroup childMenuItem = new NavGroup();
                                                childMenuItem.setLabel(currentObject.getString("cat_name"));
                                                childMenuItem.setUrl(currentObject.getString("data-url"));
                                                childMenuItems.add(childMenuItem);
                                            }
                                            if (childMenuItems.size() > 0) {

                                                menuGroup.setChildren(childMenuItems);
                                            }
                                        }
                                    }
                                } catch (JSONException jsonEx) {
                                    continue;
                                }
                            }
                            // Added even when no child matched.
                            menuGroups.add(menuGroup);

                        }
                    } catch (final JSONException e) {
                        e.printStackTrace();
                    }
                } catch (final JSONException e) {
                    // Malformed top-level JSON shows a toast. onPostExecute still appends the
                    // empty list.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),
                                    "Json parsing error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });

                }
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(),
                                "Couldn't get json from server.",
                                Toast.LENGTH_LONG).show();
                    }
                });
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Appended as the third list, after the initial empty one and the news groups.
            allMenuGroups.add(menuGroups);
            // AppState.videoMenuGroups keeps the video menu list. PhotoMenuTask assigns menuGroups a
            // new list, so this reference still holds only the video groups.
            AppState.videoMenuGroups = menuGroups;
            // Fetch Photo Gallery Menu Info from Server
            new PhotoMenuTask().execute();
          }
    }
    /**
     * Builds the photo menu groups the same way VideoMenuTask does, then completes allMenuGroups
     * and attaches the adapter and the footer to the drawer's expandable list.
     */
    private class PhotoMenuTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A fresh list, so the video list stored in AppState and in allMenuGroups is not
            // changed by this task.
            menuGroups = new ArrayList<NavGroup>();
        }

        @Override
        protected Void doInBackground(Void... params) {

            JsonFetcher jsonFetcher = new JsonFetcher();
            String jsonStr = jsonFetcher.fetchContent("https://newsportal.example/json-feed/photo-info/all-menu.json");

            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // Getting JSON Array node
                    try {
                        // Same "parent" and "child" layout as the video menu feed.
                        JSONArray menuParent = (JSONArray) jsonObj.get("parent");
                        for (int i = 0; i < menuParent.length(); i++) {
                            NavGroup menuGroup = new NavGroup();
                            JSONObject currentMenu = menuParent.getJSONObject(i);
                            // Entries missing any of the three fields are skipped one by one.
                            if (!currentMenu.has("id") || !currentMenu.has("cat_name") || !currentMenu.has("data-url")) continue;
                            String id = currentMenu.getString("id");
                            String catName = currentMenu.getString("cat_name");
                            String dataURL = currentMenu.getString("data-url");

                            menuGroup.setCatName(catName);
                            menuGroup.setDataUrl(dataURL);
                            menuGroup.setId(id);

                            JSONObject childObjects = null;
                            childObjects = (JSONObject) jsonObj.get("child");
                            Iterator<String> childKeys = childObjects.keys();

                            while (childKeys.hasNext()) {
                                String currentKey = childKeys.next();
                                try {
                                    JSONArray childArray = (JSONArray) childObjects.get(currentKey);
                                    if (childArray.length() > 0) {
                                        // Same child matching as the other two menu tasks.
                                        childMenuItems = new ArrayList<>();
                                        for (int j = 0; j < childArray.length(); j++) {
                                            if (id.equalsIgnoreCase(childArray.getJSONObject(j).getString("parent_id"))) {
                                                JSONObject currentObject = childArray.getJSONObject(j);
                                                NavGroup childMenuItem = new NavGroup();
                                                childMenuItem.setLabel(currentObject.getString("cat_name"));
                                                childMenuItem.setUrl(currentObject.getString("data-url"));
                                                childMenuItems.add(childMenuItem);
                                            }
                                            if (childMenuItems.size() > 0) {

                                                menuGroup.setChildren(childMenuItems);
                                            }
                                        }
                                    }
                                } catch (JSONException jsone) {
                                    continue;
                                }
                            }
                            menuGroups.add(menuGroup);

                        }
                    } catch (final JSONException e) {
                        e.printStackTrace();
                    }
                } catch (final JSONException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),
                                    "Json parsing error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });

                }
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(),
                                "Couldn't get json from server.", Toast.LENGTH_LONG).show();
                    }
                });
            }

            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The photo groups become the fourth list, and the three empty lists below bring the
            // total to seven, matching the seven entries of categoryNames.
            allMenuGroups.add(menuGroups);

            // Each of the three lists is a new empty list, so those last three positions never
            // carry child items.
            secondMenuGroups = new ArrayList<>();

            allMenuGroups.add(secondMenuGroups);

            thirdMenuGroups = new ArrayList<>();

            allMenuGroups.add(thirdMenuGroups);

            fourthMenuGroups = new ArrayList<>();

            allMenuGroups.add(fourthMenuGroups);

            expandableListView = findViewById(R.id.expandible_listview);


            LayoutInflater f = getLayoutInflater();
            // Inflated with the list as parent only for layout parameters, and not attached yet.
            // Attachment happens through addFooterView.
            View footerView = f.inflate(R.layout.footer_view, expandableListView, false);



            footerLayout = footerView.findViewById(R.id.footer_layout);

            // The adapter gets the drawer so that it has access to it alongside the names and the
            // lists of groups.
            NavMenuAdapter adapter = new NavMenuAdapter(context, categoryNames, allMenuGroups, expandableListView,drawerLayout);

            // The footer is added before setAdapter, an order that ListView required on older
            // platform versions.
            expandableListView.addFooterView(footerLayout);

            expandableListView.setAdapter(adapter);

            // Keep only one group expanded at a time
            expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                // Remembers the last expanded group and starts at -1, before any group has been
                // expanded.
                int lastExpanded = -1;
                @Override
                public void onGroupExpand(int i) {

                    // Expanding a different group collapses the previous one. For example,
                    // expanding 2 and then 4 collapses 2. Expanding the same group again collapses
                    // nothing.
                    if (i != lastExpanded) {
                        expandableListView.collapseGroup(lastExpanded);
                    }
                    lastExpanded = i;
                }
            });
        }
    }




}
