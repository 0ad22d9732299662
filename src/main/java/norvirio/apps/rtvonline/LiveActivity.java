/*
 * Runs the live screen: a web view plays the live channel, a vertical list shows up to five
 * headlines, a two-column grid shows up to six latest videos that the action-bar search box
 * filters, and a slider shows six featured videos. onCreate starts two chains of background tasks.
 * The social-links task loads the live page and then starts the online-videos task that builds the
 * slider, while setupNewsFeed starts the headlines task, whose onPostExecute starts the
 * latest-videos task. Each task fetches JSON off the UI thread into an activity field and builds
 * views in onPostExecute on the UI thread. The adapter field is shared: the headlines set a
 * NewsAdapter, then the latest videos replace it with the VideoListAdapter the search box waits
 * for.
 */
package norvirio.apps.rtvonline;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.mcc.RTV.R;

import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveActivity extends AppCompatActivity {

    /**
     * Headline list, bound once in setupNewsFeed; recyclerView2 below is the video grid, which
     * stays null until setupGridRecycler first runs.
     */
    private RecyclerView recyclerView;
    private RecyclerView recyclerView2;
    /**
     * Shared detail fields filled from the first headline and then overwritten from the first
     * latest video; detailHtml holds the page text built from them.
     */
    public String detailHtml;
    public String coverImageUrl;
    public String caption;
    public String title;
    public String embedCode;
    public String description;
    public String summary;
    public String parentCatId;
    private String publishTime;
    private String updateTime;
    private Context context;
    /**
     * Shared between the headline list and the video grid: a NewsAdapter after the headlines load,
     * a VideoListAdapter once the latest videos load. The search watcher only acts on the second
     * kind.
     */
    private RecyclerView.Adapter adapter;
    /**
     * Feed lists replaced wholesale by their tasks' doInBackground and read in onPostExecute on
     * the UI thread: newsItems from the headlines, videoItems from the latest videos, onlineVideos
     * from the featured feed.
     */
    ArrayList<NewsItem> newsItems = new ArrayList<NewsItem>();
    ArrayList<VideoItem2> videoItems = new ArrayList<VideoItem2>();
    ArrayList<VideoItem2> onlineVideos = new ArrayList<VideoItem2>();
    private ArrayList<String> categoryNames = new ArrayList<>();
    private ArrayList<VideoItem2> topVideos = new ArrayList<VideoItem2>();
    /**
     * Appended to by LoadOnlineVideosTask and never cleared; the slider only reads indices 0 to 5.
     */
    ArrayList<VideoItem2> featuredVideos = new ArrayList<VideoItem2>();
    int selectedIndex = 0;
    private TextView newsTab, videoTab, galleryTab, liveTab;
    private LinearLayout homeLayout, galleryLayout, videoLayout, newsLayout, liveLayout;
    private TextView homeButtonText;
    private Button youtubeButton, facebookButton, rtvButton;
    private ImageView searchIcon, searchCrossButton;
    ImageView headLogo;
    private EditText searchEditText;
    public String coverPhoto1;
    public String coverPhoto2;
    public String coverPhoto3;
    public String coverPhoto4;
    public String coverPhoto5;
    public String coverPhoto6;
    private SliderLayout sliderLayout;
    /**
     * Title-to-list map for the slider; every key maps to the same featuredVideos list.
     */
    private HashMap<String, List<VideoItem2>> HashMapForURL;
    /**
     * Static, so the featured titles are shared by every instance of this activity; they are set
     * only by LoadOnlineVideosTask.
     */
    private static String categoryKey1;
    private static String categoryKey2;
    private static String categoryKey3;
    private static String categoryKey4;
    private static String categoryKey5;
    private static String categoryKey6;
    private WebView liveWebView;
    /**
     * Index of the visible slide: written by the slider's page listener and read by the slide tap
     * handler.
     */
    private int currentSlide;
    ProgressBar webProgressBar;
    /**
     * Counts slides while the slider is built; reset to 0 before each build.
     */
    private int sliderIndex = 0;

    /**
     * Parses a "yyyy-MM-dd HH:mm:ss" timestamp as device-local time and prints it again as day,
     * abbreviated month, year, hour and minute in the Bengali (Bangladesh) locale, dropping the
     * seconds. Both formats use the default time zone, so the clock time is not shifted between
     * them. A string that does not match the input pattern throws ParseException, which every
     * caller catches.
     */
    private String formatDate(String timestamp) throws ParseException {
        SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date mDate = inputDateFormat.parse(timestamp);
        SimpleDateFormat outputDateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm", new Locale("bn", "BD"));
        TimeZone timeZone = TimeZone.getDefault();
        outputDateFormat.setTimeZone(timeZone);
        return outputDateFormat.format(mDate);
    }

    /**
     * Binds the headline RecyclerView to a vertical list with nested scrolling off, then starts
     * the headlines chain; LoadHeadlinesTask.onPostExecute later sets the adapter and starts the
     * latest-videos task.
     */
    private void setupNewsFeed() {
        // 2. get a reference to recyclerView
        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);

        // 4. set LayoutManager
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);

        recyclerView.setNestedScrollingEnabled(false);
        LoadHeadlinesTask newsTask = new LoadHeadlinesTask();
        newsTask.execute("https://newsportal.example/json-feed/latest.json");
    }

    /**
     * Binds recyclerView2 to a two-column grid. The headlines, latest-videos and social tasks all
     * call this in onPostExecute, so the view is looked up again and gets a fresh layout manager
     * each time; recyclerView2 is null until the first call.
     */
    private void setupGridRecycler() {

        Date d = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        int sec = calendar.get(Calendar.SECOND);

        // 2. get a reference to recyclerView
        recyclerView2 = (RecyclerView) findViewById(R.id.my_recycler_view2);

        // 4. set LayoutManager
        recyclerView2.setHasFixedSize(true);
        GridLayoutManager linearLayoutManager = new GridLayoutManager(context, 2);
        recyclerView2.setLayoutManager(linearLayoutManager);

        recyclerView2.setNestedScrollingEnabled(false);
    }

    /**
     * Package-level accessor for the third featured video's title; it stays null until
     * LoadOnlineVideosTask has run with at least six items.
     */
    static String getCategoryKey3() {

        return categoryKey3;
    }

    /**
     * Swaps each ASCII digit 0 to 9 for its Bengali digit and leaves every other character as it
     * is, so "12:05" becomes "১২:০৫". The slide tap handler applies it to the output of
     * formatDate.
     */
    public String toBengaliDigits(String hello) {
        hello = hello.replace("0", "০");
        hello = hello.replace("1", "১");
        hello = hello.replace("2", "২");
        hello = hello.replace("3", "৩");
        hello = hello.replace("4", "৪");
        hello = hello.replace("5", "৫");
        hello = hello.replace("6", "৬");
        hello = hello.replace("7", "৭");
        hello = hello.replace("8", "৮");
        hello = hello.replace("9", "৯");
        return hello;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super finishes this screen; the intent then returns to MainActivity, and CLEAR_TOP with
        // SINGLE_TOP reuse a MainActivity already on the task's stack and remove the activities
        // above it, instead of stacking a new copy.
        startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the tasks and listeners, which build intents and adapters from it.
        context = this;
        setContentView(R.layout.activity_live);
        liveWebView = (WebView) findViewById(R.id.livewebview);

        ExpandableListView listView = findViewById(R.id.expandable_list);
        webProgressBar = (ProgressBar) findViewById(R.id.progressbarWebId);
        sliderLayout = (SliderLayout) findViewById(R.id.sliderLayout);
        // Clears the shared AppState flags for the video, news and gallery screens.
        AppState.videoScreenOpen = false;
        AppState.newsScreenOpen = false;
        AppState.galleryScreenOpen = false;

        LayoutInflater mInflater = LayoutInflater.from(context);
        final View view = mInflater.inflate(R.layout.custom_logodetails, null, false);

        // Replaces the action-bar title with the inflated logo-and-search view. Its children are
        // looked up below through that view, not the activity layout, because the view is not part
        // of activity_live.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(view);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0097D7")));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0f);

        headLogo = view.findViewById(R.id.rtvheadlogo);
        searchEditText = view.findViewById(R.id.searchViewId);
        searchCrossButton = view.findViewById(R.id.searchCrossBtnId);
        searchIcon = view.findViewById(R.id.searchIconId);

        int widthSliderLayout = sliderLayout.getMeasuredWidth();
        int heightSliderLayout = sliderLayout.getMeasuredHeight();

        // Closing the search restores the logo and search icon and hides the field; the text is
        // not cleared, so the grid keeps its current filter.
        searchCrossButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchIcon.setVisibility(View.VISIBLE);
                headLogo.setVisibility(View.VISIBLE);
                searchCrossButton.setVisibility(View.INVISIBLE);
                searchEditText.setVisibility(View.INVISIBLE);

            }
        });


        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Until the latest videos have loaded, the adapter is null or the headlines' one.
                if (!(adapter instanceof VideoListAdapter)) {
                    return;
                }
                // A non-empty query filters the current VideoListAdapter in place and rebinds it.
                // recyclerView2 is set by then, because the adapter only becomes a
                // VideoListAdapter after LoadLatestVideosTask has called setupGridRecycler.
                if (s.length() > 0) {
                    ((VideoListAdapter) adapter).getFilter().filter(s);
                    adapter.notifyDataSetChanged();
                    recyclerView2.setAdapter(adapter);
                } else {
                    // empty query: reload the full latest video list
                    LoadLatestVideosTask videoTask2 = new LoadLatestVideosTask();
                    videoTask2.execute("https://newsportal.example/json-feed/video-info/latest.json");
                }

            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });

        ProgressBar sliderprogress = (ProgressBar) findViewById(R.id.sliderProgressbarLiveId);

        newsTab = (TextView) findViewById(R.id.HomeBtnNews);
        videoTab = (TextView) findViewById(R.id.HomeBtnVideo);
        galleryTab = (TextView) findViewById(R.id.HomeBtnGallery);
        liveTab = (TextView) findViewById(R.id.HomeBtnLive);

        homeButtonText = (TextView) findViewById(R.id.HomeBtn);

        homeLayout = (LinearLayout) findViewById(R.id.HomeBtnLOid);
        newsLayout = (LinearLayout) findViewById(R.id.HomeBtnNewsLOid);
        videoLayout = (LinearLayout) findViewById(R.id.HomeBtnVideoLOid);
        galleryLayout = (LinearLayout) findViewById(R.id.HomeBtnGalleryLOid);
        liveLayout = (LinearLayout) findViewById(R.id.HomeBtnLiveLOid);

        youtubeButton = (Button) findViewById(R.id.linkToYoutubeId);

        youtubeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri webpage = Uri.parse("https://www.youtube.com/newschannel");
                Intent web = new Intent(Intent.ACTION_VIEW, webpage);
                startActivity(web);
            }
        });

        rtvButton = (Button) findViewById(R.id.linkToRtvId);

        rtvButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri webpage = Uri.parse("https://www.newsportal.example");
                Intent web = new Intent(Intent.ACTION_VIEW, webpage);
                startActivity(web);
            }
        });

        facebookButton = (Button) findViewById(R.id.linkToFacebookId);

        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri webpage = Uri.parse("https://www.facebook.com/newsportal");
                Intent web = new Intent(Intent.ACTION_VIEW, webpage);
                startActivity(web);
            }
        });

        // Starting colours mark the Live tab as current: its strip is white and the other four use
        // the bar blue.
        galleryLayout.setBackgroundColor(Color.parseColor("#0097D7"));
        homeLayout.setBackgroundColor(Color.parseColor("#0097D7"));
        newsLayout.setBackgroundColor(Color.parseColor("#0097D7"));
        videoLayout.setBackgroundColor(Color.parseColor("#0097D7"));
        liveLayout.setBackgroundColor(Color.parseColor("#ffffff"));

        // The home button resets the strips to blue and opens MainActivity without finishing this
        // screen.
        homeButtonText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newsLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                liveLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                galleryLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                videoLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                homeLayout.setBackgroundColor(Color.parseColor("#0097D7"));

                Intent web = new Intent(context, MainActivity.class);
                view.getContext().startActivity(web);
            }
        });


        newsTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before opening the news screen; the video and gallery tabs set the same
                // AppState flag before opening theirs.
                AppState.openDefaultSection = true;
                newsLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                homeLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                liveLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                galleryLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                videoLayout.setBackgroundColor(Color.parseColor("#0097D7"));

                Intent web = new Intent(context, NewsActivity.class);
                view.getContext().startActivity(web);
            }
        });


        videoTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppState.openDefaultSection = true;
                newsLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                liveLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                galleryLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                videoLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                homeLayout.setBackgroundColor(Color.parseColor("#0097D7"));


                Intent web = new Intent(context, VideoActivity.class);
                view.getContext().startActivity(web);
            }
        });
        galleryTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppState.openDefaultSection = true;
                newsLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                liveLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                galleryLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                videoLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                homeLayout.setBackgroundColor(Color.parseColor("#0097D7"));

                Intent web = new Intent(context, Gallery2Activity.class);
                view.getContext().startActivity(web);
            }
        });
        // Live is this screen, so the tab only repaints and opens nothing.
        liveTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newsLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                liveLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                galleryLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                videoLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                homeButtonText.setBackgroundColor(Color.parseColor("#0097D7"));
            }
        });

        HorizontalScrollView buttonsLayout = (HorizontalScrollView) findViewById(R.id.buttonLayout);

        // The social-links chain and the headlines chain started by setupNewsFeed run side by
        // side, and neither waits on the other.
        LoadSocialTask socialTask = new LoadSocialTask();
        socialTask.execute("https://newsportal.example/json-feed/social-networks.json");


        setupNewsFeed();
    }

    /**
     * Keeps navigation inside liveWebView and ties the web progress bar to page loads: it spins
     * from page start and is hidden when the page finishes, which is also when the web view is
     * made visible.
     */
    private class PageWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true after loading the URL here keeps the link in this WebView rather than
            // handing it to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            webProgressBar.setIndeterminate(true);
            webProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            webProgressBar.setVisibility(View.GONE);
            liveWebView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main2_drawer, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Search opens SearchActivity and then falls through to the super call; the up button
        // finishes this screen and returns at once. Contact and Help both open AboutUsActivity.
        final int itemId = item.getItemId();

        if (itemId == R.id.searchBtnId) {
            Intent intent = new Intent(context, SearchActivity.class);
            context.startActivity(intent);
        } else if (itemId == android.R.id.home) {
            finish();
            return true;
        }

        if (itemId == R.id.settingsContactUs) {
            startActivity(new Intent(context, AboutUsActivity.class));
        }


        if (itemId == R.id.settingsHelp) {
            startActivity(new Intent(context, AboutUsActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    // Forces icons to show in the overflow menu via the hidden MenuBuilder API
    @Override
    protected boolean onPrepareOptionsPanel(View view, Menu menu) {
        if (menu != null) {
            // Matching on the simple class name limits the reflective call to MenuBuilder menus;
            // any other menu passes through untouched.
            if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
                try {
                    Method m = menu.getClass().getDeclaredMethod(
                            "setOptionalIconsVisible",
                            Boolean.TYPE);
                    m.setAccessible(true);
                    m.invoke(menu, true);
                } catch (NoSuchMethodException e) {
                    // A missing method is only logged; any other reflection failure is rethrown
                    // unchecked.
                    Log.e("data", "onMenuOpened", e);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
        // Always true, so the panel is shown whether or not the icons were enabled.
        return true;
    }

    /**
     * Loads the headline feed. doInBackground fills newsItems off the UI thread; onPostExecute
     * fills the headline list with up to five items, sets the shared title, cover and detail
     * fields from the first item, builds detailHtml and starts LoadLatestVideosTask. Both the
     * empty path and the filled path start that task, so the video grid loads even when the
     * headlines fail.
     */
    public class LoadHeadlinesTask extends AsyncTask<String,Void,Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... urls) {

            // this is not on UI thread
            // Url should always be provided as the 0th element of urls
            String url = urls[0];
            // Create API client
            JsonFetcher client = new JsonFetcher();
            // Get the server response
            String jsonStr = client.fetchContent(url);
            // A null response from JsonFetcher leaves newsItems as it was and only logs.
            if(jsonStr!=null){

                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // A fresh list for each fetch, created only after the response parsed as a
                    // JSON object, so a second run does not append to the first.
                    newsItems = new ArrayList<NewsItem>();

                    try {
                        // items are keyed "0", "1", ...; the last key is not a news item
                        for (int i = 0; i < jsonObj.length()-1; i++)
                        {

                            // Each key is the item's index as a string; with 11 keys the loop
                            // reads "0" to "9". A missing key or a field absent from any item
                            // throws JSONException, which ends the loop but keeps the items
                            // already added.
                            JSONObject c = (JSONObject) jsonObj.get(i + "");
                            NewsItem newsItem = new NewsItem();

                            String hl1 = c.getString("hl1");
                            String hl2 = c.getString("hl2");
                            String imgUrl = c.getString("img_url");

                            String dtl = c.getString("dtl");
                            String parentcatid = c.getString("parent_cat_id");
                            String updatetime = c.getString("update_time");
                            String entry_time = c.getString("entry_time");
                            String reporter = c.getString("rpt");
                            String dtl_url = c.getString("dtl_url");
                            String cap = c.getString("img_caption");
                            newsItem.setImgCaption(cap);
                            newsItem.setDetailUrl(dtl_url);
                            newsItem.setParentCategoryId(entry_time);
                            newsItem.setEntryTime(updatetime);
                            newsItem.setReporter(reporter);
                            newsItem.setParentCatId(parentcatid);
                            newsItem.setHeadline1(hl1);
                            newsItem.setHeadline2(hl2);
                            newsItem.setImgUrl(imgUrl);
                            newsItem.setDetail(dtl);

                            newsItems.add(newsItem);
                            // to update using background thread
                            publishProgress();

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } catch (JSONException e) {
                    // Reached when the response is not a JSON object; newsItems then keeps its
                    // earlier contents.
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
            setupGridRecycler();
            // A feed that failed leaves the headlines empty; the latest videos still load.
            if (newsItems.isEmpty()) {
                new LoadLatestVideosTask().execute("https://newsportal.example/json-feed/video-info/latest.json");
                return;
            }

            // Get the first 5 news items
            ArrayList<NewsItem> fiveNewsItems = new ArrayList<NewsItem>();
            // Copies items 0 to 4 one at a time. An index past the end throws and is only logged,
            // so a feed of 3 items gives a three-row list and one of 20 gives five rows.
            for (int i = 0; i < 5; i++) {
                // Since only 5 elements required in the array, dont change the last size value
                try {
                    fiveNewsItems.add(newsItems.get(i));
                } catch (Exception e) {
                    Log.d("", "Not found");
                }
            }
            // The first headline fills the shared detail fields; LoadLatestVideosTask later
            // overwrites coverImageUrl, title and parentCatId with the first video's values.
            coverImageUrl = newsItems.get(0).getImgUrl();
            description = newsItems.get(0).getDetail();
            title = newsItems.get(0).getHeadline2();
            caption = newsItems.get(0).getReporter();
            summary = newsItems.get(0).getImgCaption();
            parentCatId = newsItems.get(0).getParentCatId();
            // adapter now holds a NewsAdapter, so the search watcher ignores typing until the
            // latest videos replace it.
            adapter = new NewsAdapter(fiveNewsItems, LiveActivity.this.context);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            // A timestamp that fails to parse leaves the publish time empty in the page rather
            // than stopping the build; a failed update time keeps updateTime's earlier value.
            try {
                publishTime = formatDate(newsItems.get(0).getPublishTime());
            } catch (ParseException e) {
                publishTime = "";
                e.printStackTrace();
            }

            try {
                updateTime = formatDate(newsItems.get(0).getUpdatedDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Builds the first headline's detail page. The replaceAll renames every style
            // attribute in the detail body so the feed's inline styles stop applying: <p
            // style="color:red"> becomes <p style1="color:red">, which the browser ignores. The
            // closing img rule then sets every image to full width.
            detailHtml = "<div class='container'>"
                    +"<div class='row'>"
                    +"<h2>"+title+"</h2>"
                    +"<strong>প্রকাশ :</strong>"+publishTime+"<br/>"
                    +"" +caption+"<br/>"
                    +"<img style='width:100%' src='"+coverImageUrl+"'>" +
                    "<div style='overflow-x:hidden;'>"
                    +"<br/><br/><center> "+summary+"</center> "
                    +""+description.replaceAll("\\bstyle(?=\\s*=)", "style1")+""
                    + "</div>"
                    +"</div>"
                    +"</div>" +
                    "" +
                   "<style>img{width:100%} </style>";

            // Starts the second step of the chain only after the headlines are bound.
            LoadLatestVideosTask videoTask = new LoadLatestVideosTask();
            videoTask.execute("https://newsportal.example/json-feed/video-info/latest.json");
        }
    }

    /**
     * Loads the latest-videos feed. doInBackground reads the "latest" array into videoItems, and
     * onPostExecute binds up to six of them to the grid through a new VideoListAdapter, which the
     * search box filters. The search watcher starts this task again whenever the query becomes
     * empty, replacing the adapter with an unfiltered one.
     */
    public class LoadLatestVideosTask extends AsyncTask<String,Void,Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... urls) {

            // this is not on UI thread
            // Url should always be provided as the 0th element of urls
            String url = urls[0];
            // Create API client
            JsonFetcher client = new JsonFetcher();
            // Get the server response
            String jsonStr = client.fetchContent(url);
            if(jsonStr!=null){

                try {
                    // The response must be an object holding a "latest" array; otherwise the
                    // JSONException is logged and videoItems keeps its earlier list.
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // Getting JSON Array node
                    JSONArray eventArray = (JSONArray) jsonObj.get("latest");

                    // Replaced only after the array is found, so a failed refetch from the search
                    // box rebuilds the grid from the previous videos.
                    videoItems = new ArrayList<VideoItem2>();

                    try {
                        // Every item needs all eight fields; the first missing one throws
                        // JSONException, which ends the loop with the items read so far.
                        for (int i = 0; i < eventArray.length(); i++)
                        {
                            JSONObject c = eventArray.getJSONObject(i);
                            VideoItem2 videoItem = new VideoItem2();

                            String catid = c.getString("cat_id");
                            String parentcatid = c.getString("parent_cat_id");
                            String videoTitle = c.getString("video_title");
                            String embed = c.getString("embed_code");
                            String covephoto = c.getString("cover_photo");
                            String operator = c.getString("operator");
                            String entry_time = c.getString("entry_time");
                            String updatetime = c.getString("update_time");


                            videoItem.setCatId(catid);
                            videoItem.setParentCatId(parentcatid);
                            videoItem.setVideoTitle(videoTitle);
                            videoItem.setEmbedCode(embed);
                            videoItem.setCoverPhoto(covephoto);
                            videoItem.setOperator(operator);
                            videoItem.setEntryTime(entry_time);
                            videoItem.setUpdateTime(updatetime);

                            videoItems.add(videoItem);
                            // to update using background thread
                            publishProgress();

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } catch (JSONException e) {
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
            setupGridRecycler();

            ArrayList<VideoItem2> sixVideoItems = new ArrayList<VideoItem2>();

            // Same clamping as the headlines: indices past the end throw and are logged, so at
            // most six videos reach the grid.
            for (int i = 0; i < 6; i++) {
                try {
                    sixVideoItems.add(videoItems.get(i));
                }
                catch(Exception e)
                {
                    Log.d("", "Not found");
                }
            }
            // A feed that failed gives an empty list, which the search box can still filter.
            if (videoItems.isEmpty()) {
                // The adapter is set even for an empty list, so the search watcher sees a
                // VideoListAdapter and stops returning early.
                adapter = new VideoListAdapter(sixVideoItems, LiveActivity.this.context);
                recyclerView2.setAdapter(adapter);
                return;
            }
            // The first video overwrites the shared cover, title and category fields and sets
            // embedCode, which only this task writes.
            coverImageUrl = videoItems.get(0).getCoverPhoto();
            embedCode = videoItems.get(0).getEmbedCode();
            title = videoItems.get(0).getVideoTitle();
            parentCatId = videoItems.get(0).getParentCatId();
            adapter = new VideoListAdapter(sixVideoItems, LiveActivity.this.context);

            recyclerView2.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            try {
                publishTime = formatDate(videoItems.get(0).getEntryTime());
            } catch (ParseException e) {
                publishTime = "";
                e.printStackTrace();
            }

            // Unlike the headlines task, a failed update time is reset to empty here.
            try {
                updateTime = formatDate(videoItems.get(0).getUpdateTime());
            } catch (ParseException e) {
                updateTime = "";
                e.printStackTrace();
            }

            // Builds the first video's detail page with the publish and update times and the first
            // video's embed code placed inside the div tag.
            detailHtml = "<div class='container'>"
                    +"<div class='row'>"
                    +"        <h2 style='font-family:solaimanlipi'>"+title+"</h2>"
                    +"<strong>প্রকাশ :</strong>"+publishTime+" | <strong>আপডেট :</strong>"+updateTime+"<br/><br/>" +
                    "       <div style='width:100%' "+embedCode+"  </div>"
                    + "<div style='overflow-x:hidden;'>"
                    +"<br/><br/>               </div>"
                    +"<style></div></div></div>";
        }
    }

    /**
     * Fetches the social-links feed, keeps its "livetv" entry, loads the live channel page into
     * liveWebView and then starts LoadOnlineVideosTask, so the featured slider is built only after
     * the live page has been requested.
     */
    public class LoadSocialTask extends AsyncTask<String,Void,Void> {
        // Its own list: the latest videos task fills the activity's videoItems.
        private ArrayList<VideoItem2> videoItems = new ArrayList<VideoItem2>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... urls) {

            // this is not on UI thread
            // Url should always be provided as the 0th element of urls
            String url = urls[0];
            // Create API client
            JsonFetcher client = new JsonFetcher();
            // Get the server response
            String jsonStr = client.fetchContent(url);
            if(jsonStr!=null){

                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // Reset only when the response parses as a JSON object.
                    videoItems = new ArrayList<VideoItem2>();

                    try {
                        for (int i = 0; i < jsonObj.length(); i++)
                        {
                            // Every pass reads the same "social" object, so the list gets one copy
                            // of the live-TV link for each top-level key of the response, and only
                            // the first copy is read. A response with no "social" key throws on
                            // the first pass and leaves the list empty.
                            JSONObject c = (JSONObject) jsonObj.get("social");
                            VideoItem2 videoItem = new VideoItem2();

                            String liveTvUrl = c.getString("livetv");

                            // The link is kept in the item's duration field, and onPostExecute
                            // reads it back with getDuration.
                            videoItem.setDuration(liveTvUrl);

                            videoItems.add(videoItem);
                            // to update using background thread
                            publishProgress();

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } catch (JSONException e) {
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
            setupGridRecycler();

            // A feed that failed or lacks "social" gives no link; the live page loads all the same.
            String videoUrl = videoItems.isEmpty() ? "" : videoItems.get(0).getDuration();

            // the video id follows the first '=' of the link
            String lastName = videoUrl.substring(videoUrl.indexOf("=") + 1);
            // For "watch?v=abc" the substring above yields "abc"; with no '=' at all, indexOf
            // gives -1, the start becomes 0 and the whole link is kept.
            String youtubeUrl = "https://www.youtube.com/embed/"+lastName;

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // JavaScript and DOM storage are turned on for the embedded player page, and the
            // client is set before loading so the progress bar reacts to this load.
            liveWebView.getSettings().setJavaScriptEnabled(true);
            liveWebView.getSettings().setDomStorageEnabled(true);
            liveWebView.setWebViewClient(new PageWebViewClient());
            // Loads an inline page whose iframe shows the live channel, with the font referenced
            // from the app's asset folder. With a null base URL, WebView uses about:blank as the
            // page's base.
            liveWebView.loadDataWithBaseURL(null, "<html><head><link rel=\"stylesheet\" href=\"https://cdnjs.cloudflare.com/ajax/libs/font-awesome/4.7.0/css/font-awesome.min.css\"><style>@font-face {font-family: 'solaimanlipi';src: url('file:///android_asset/fonts/solaimanlipi.ttf');}body {font-family: 'solaimanlipi';}        img{ max-width:100%; height:auto !important}        iframe{ max-width:100%; display:inline-block; overflow:hidden; }*{ margin:0px; padding:0px}        </style></head><body style='height:250; width:100%; overflow:hidden;font-family:solaimanlipi' scrolling='0' frameborder='0'>        <h2 style='font-family:solaimanlipi'></h2><iframe src=https://ssl.jagobd.com/channel/live.php?u=live&amp;vw=100%&amp;vh=260 name=ifram2 width=100% height=230 frameborder=0 scrolling=no allowfullscreen=allowfullscreen></iframe>               <style>.icon{width:35px; height:30px; border-radius:50%; background:#6A5ACD;}.icon1{width:35px; height:30px; border-radius:50%; background:#262626;}.icon2{width:35px; height:30px; border-radius:50%; background:#262626;}.icon3{width:35px; height:30px; border-radius:50%; background:#F23000;}.social_icon{display:block}.fotter{padding-bottom:15px;text-align:center;}</style><div class='container'><div class='row'><div class='col-md-12'style='background:#fff;'><div class='eskaton'style='text-align:center; color:#000;'></div></div></div></div></body></html>",
                    "text/html;charset=utf-8", "utf-8", null);

            // Starts the slider step only now, after the live page has been requested.
            LoadOnlineVideosTask onlinetask = new LoadOnlineVideosTask();
            onlinetask.execute("https://www.newsportal.example/json-feed/marge-json.php?file=video-info/news/morning-news.json,video-info/entertainment/taroka-alap.json,video-info/music/r-generation.json,video-info/talk-show/kemon-bd-chai.json,video-info/drama/single-drama.json,video-info/islamic-show/alokito-quran.json&limit=1");
        }
    }

    /**
     * Loads the "online" feed into onlineVideos and, when it has at least six items, turns the
     * first six into the featured slider. The slide tap handler and the page listener created here
     * share currentSlide: the listener records the page shown, and the tap reads it to choose the
     * video and GlobalState.selectedFeed.
     */
    public class LoadOnlineVideosTask extends AsyncTask<String,Void,Void> {

        @Override
        protected Void doInBackground(String... urls) {

            // this is not on UI thread
            // Url should always be provided as the 0th element of urls
            String url = urls[0];
            // Create API client
            JsonFetcher client = new JsonFetcher();
            // Get the server response
            String jsonStr = client.fetchContent(url);
            if(jsonStr!=null){

                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // Getting JSON Array node
                    JSONArray eventArray = (JSONArray) jsonObj.get("online");

                    // Replaced only after the "online" array is found; a failed fetch keeps the
                    // earlier list.
                    onlineVideos = new ArrayList<VideoItem2>();

                    try {
                        for (int i = 0; i < eventArray.length(); i++)
                        {
                            JSONObject c = eventArray.getJSONObject(i);
                            VideoItem2 videoItem = new VideoItem2();

                            String catid = c.getString("cat_id");
                            String parentcatid = c.getString("parent_cat_id");
                            String videoTitle = c.getString("video_title");
                            String embed = c.getString("embed_code");
                            String covephoto = c.getString("cover_photo");
                            String operator = c.getString("operator");
                            String entry_time = c.getString("entry_time");
                            String updatetime = c.getString("update_time");


                            videoItem.setCatId(catid);
                            videoItem.setParentCatId(parentcatid);
                            videoItem.setVideoTitle(videoTitle);
                            videoItem.setEmbedCode(embed);
                            videoItem.setCoverPhoto(covephoto);
                            videoItem.setOperator(operator);
                            videoItem.setEntryTime(entry_time);
                            videoItem.setUpdateTime(updatetime);

                            onlineVideos.add(videoItem);
                            // to update using background thread
                            publishProgress();

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } catch (JSONException e) {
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
            // A feed that failed or has fewer than the six slides leaves the featured slider hidden.
            if (onlineVideos.size() < 6) {
                return;
            }
            sliderLayout.setVisibility(View.VISIBLE);

            HashMapForURL = new HashMap<String, List<VideoItem2>>();

            // featuredVideos is never cleared, so every run appends six more; the code below reads
            // only indices 0 to 5.
            for (int i = 0; i < 6; i++) {
                VideoItem2 thisVideoItem = onlineVideos.get(i);
                featuredVideos.add(thisVideoItem);
            }


            // categoryNames gets the six cover-photo URLs and topVideos the same six items; the
            // tap handler indexes topVideos by currentSlide.
            categoryNames = new ArrayList<>();
            topVideos = new ArrayList<VideoItem2>();


            for (int i = 0; i < 6; i++) {
                categoryNames.add(featuredVideos.get(i).getCoverPhoto());
                topVideos.add(featuredVideos.get(i));
            }

            // Titles go to the static keys and cover URLs to the coverPhoto fields, pairwise for
            // the six featured videos.
            categoryKey1 = topVideos.get(0).getVideoTitle();
            coverPhoto1 = featuredVideos.get(0).getCoverPhoto();

            categoryKey2 = topVideos.get(1).getVideoTitle();
            coverPhoto2 = featuredVideos.get(1).getCoverPhoto();

            categoryKey3 = topVideos.get(2).getVideoTitle();
            coverPhoto3 = featuredVideos.get(2).getCoverPhoto();

            categoryKey4 = topVideos.get(3).getVideoTitle();
            coverPhoto4 = featuredVideos.get(3).getCoverPhoto();

            categoryKey5 = topVideos.get(4).getVideoTitle();
            coverPhoto5 = featuredVideos.get(4).getCoverPhoto();

            categoryKey6 = topVideos.get(5).getVideoTitle();
            coverPhoto6 = featuredVideos.get(5).getCoverPhoto();


            // All six keys map to the same featuredVideos list, so the value holds nothing per
            // key. Equal titles collapse to one key and give one slide fewer: six videos with two
            // sharing a title give five slides.
            HashMapForURL.put(categoryKey1, featuredVideos);
            HashMapForURL.put(categoryKey2, featuredVideos);
            HashMapForURL.put(getCategoryKey3(), featuredVideos);
            HashMapForURL.put(categoryKey4, featuredVideos);
            HashMapForURL.put(categoryKey5, featuredVideos);
            HashMapForURL.put(categoryKey6, featuredVideos);

            sliderIndex = 0;
            // Slides are added in the map's key order, which HashMap does not tie to insertion
            // order. The video shown comes from sliderIndex, so slide n always shows
            // featuredVideos item n, whichever key is visited.
            for (Object name : HashMapForURL.keySet()) {

                VideoItem2 someVideo = HashMapForURL.get(name).get(sliderIndex);

                String bannerImage = someVideo.getCoverPhoto();

                String bannerHead = someVideo.getVideoTitle();

                // Each slide gets the video title as its caption and the cover URL as its image.
                BaseSliderView textSliderView = new com.daimajia.slider.library.SliderTypes.TextSliderView(context);
                try {
                    textSliderView.description(bannerHead);
                    textSliderView.image(bannerImage);
                    // The tap handler ignores the slider argument and uses currentSlide instead,
                    // so it opens whichever page the listener last reported; the handlers on all
                    // slides behave the same.
                    textSliderView.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                                @Override
                                public void onSliderClick(BaseSliderView slider) {
                                    String youtubeUrlDetails = "";
                                    // topVideos and the slides share indices 0 to 5, so
                                    // currentSlide picks the video the visible slide shows.
                                    String youTubeRaw = topVideos.get(currentSlide).getEmbedCode();
                                    String catName = topVideos.get(currentSlide).getVideoTitle();
                                    String imagePath = topVideos.get(currentSlide).getCoverPhoto();
                                    try {
                                        // the video id sits between "embed/" and the next quote of the embed code
                                        int startIndex = youTubeRaw.indexOf("embed")+6;
                                        // For an embed code containing ...embed/abc123"...,
                                        // startIndex lands just after "embed/" and endIndex on the
                                        // quote, giving the id "abc123". If no quote follows,
                                        // endIndex is -1, substring throws, the catch logs, and
                                        // youtubeUrlDetails stays empty.
                                        int endIndex = youTubeRaw.indexOf('"', startIndex);
                                        String YouTubeCode = youTubeRaw.substring(startIndex, endIndex);
                                        youtubeUrlDetails = "https://www.youtube.com/embed/"+YouTubeCode;
                                    } catch(Exception e){
                                        Log.d("", e.getMessage());
                                    }

                                    // The entry time is formatted and then given Bengali digits;
                                    // any failure leaves the time empty in the page.
                                    String displayTime = "";
                                    try {
                                        displayTime = formatDate(topVideos.get(currentSlide).getEntryTime());
                                        displayTime = toBengaliDigits(displayTime);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }


                                    String videoUrl = topVideos.get(currentSlide).getEmbedCode();

                                    // The detail page holds an iframe playing the extracted URL,
                                    // then the publish time and the title, with the URL and the
                                    // title HTML-escaped.
                                    String detailHtml = "<html><head><link rel=\"stylesheet\" href=\"https://cdnjs.cloudflare.com/ajax/libs/font-awesome/4.7.0/css/font-awesome.min.css\"><style>@font-face {font-family: 'solaimanlipi';src: url('file:///android_asset/fonts/solaimanlipi.ttf');}body {font-family: 'solaimanlipi';}        img{ max-width:100%; height:auto !important}        iframe{ max-width:100%; display:inline-block; overflow:hidden; }*{ margin:0px; padding:0px}        </style></head><body style='height:250; width:100%; overflow:hidden;font-family:solaimanlipi' scrolling='0' >        <h2 style='font-family:solaimanlipi'><iframe width=100%; height=100%; scrolling='0' frameborder='0' src='"+TextUtils.htmlEncode(youtubeUrlDetails)+"' ></iframe><strong>প্রকাশ :</strong>"+displayTime+" <br/></h2>"+TextUtils.htmlEncode(String.valueOf(catName))+"               <style>.icon{width:35px; height:30px; border-radius:50%; background:#6A5ACD;}.icon1{width:35px; height:30px; border-radius:50%; background:#262626;}.icon2{width:35px; height:30px; border-radius:50%; background:#262626;}.icon3{width:35px; height:30px; border-radius:50%; background:#F23000;}.social_icon{display:block}.fotter{padding-bottom:15px;text-align:center;}</style><div class='container'><div class='row'><div class='col-md-12'style='background:#fff;'><div class='eskaton'style='text-align:center; color:#000;'></div></div></div></div></body></html>";
                                    // The six branches differ only in the feed number, which is
                                    // currentSlide + 1: slide index 2 sets
                                    // GlobalState.selectedFeed to 3. The detail screen gets the
                                    // built page as "URL" and the embed code as "SURL". A
                                    // currentSlide outside 0 to 5 opens nothing.
                                    if(currentSlide==0) {
                                        GlobalState.selectedFeed=1;
                                        Intent intent = new Intent(context, VideosDetailsActivity.class);
                                        intent.putExtra("URL", detailHtml);
                                        intent.putExtra("SURL", videoUrl);
                                        startActivity(intent);
                                    }
                                    if(currentSlide==1) {
                                        GlobalState.selectedFeed=2;
                                        Intent intent = new Intent(context, VideosDetailsActivity.class);
                                        intent.putExtra("URL", detailHtml);
                                        intent.putExtra("SURL", videoUrl);
                                        startActivity(intent);
                                    }

                                    if(currentSlide==2) {
                                        GlobalState.selectedFeed=3;
                                        Intent intent = new Intent(context, VideosDetailsActivity.class);
                                        intent.putExtra("URL", detailHtml);
                                        intent.putExtra("SURL", videoUrl);
                                        startActivity(intent);
                                    }

                                    if(currentSlide==3) {
                                        GlobalState.selectedFeed=4;
                                        Intent intent = new Intent(context, VideosDetailsActivity.class);
                                        intent.putExtra("URL", detailHtml);
                                        intent.putExtra("SURL", videoUrl);
                                        startActivity(intent);
                                    }

                                    if(currentSlide==4) {
                                        GlobalState.selectedFeed=5;
                                        Intent intent = new Intent(context, VideosDetailsActivity.class);
                                        intent.putExtra("URL", detailHtml);
                                        intent.putExtra("SURL", videoUrl);
                                        startActivity(intent);
                                    }
                                    if(currentSlide==5) {
                                        GlobalState.selectedFeed=6;
                                        Intent intent = new Intent(context, VideosDetailsActivity.class);
                                        intent.putExtra("URL", detailHtml);
                                        intent.putExtra("SURL", videoUrl);
                                        startActivity(intent);
                                    }


                                }
                            });
                    // An exception while setting up the slide is only logged, and the slide is
                    // still added below.
                    textSliderView.setScaleType(BaseSliderView.ScaleType.Fit);
                } catch (Exception e) {
                    Log.d("", "onPostExecute: ");
                }
                textSliderView.bundle(new Bundle());
                // Tags the slide with the map key being visited.
                textSliderView.getBundle().putString("extra", name.toString());

                sliderLayout.addSlider(textSliderView);
                // Advances once per key, so it ends equal to the number of distinct titles.
                sliderIndex++;
            }


            // Slides change only by swiping: the depth transformer animates the change, and
            // auto-cycling is stopped.
            sliderLayout.setPresetTransformer(SliderLayout.Transformer.DepthPage);
            sliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Center_Top);
            sliderLayout.stopAutoCycle();
            sliderLayout.getPagerIndicator().redraw();
            // Moving to position 1 and back by one lands on the first slide. The page listener is
            // added after these moves, so currentSlide keeps its default 0, which matches that
            // first slide.
            sliderLayout.setCurrentPosition(1);
            sliderLayout.movePrevPosition();


            sliderLayout.addOnPageChangeListener(new ViewPagerEx.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int index) {

                }

                @Override
                public void onPageSelected(int index) {
                    // The only writer of currentSlide; the tap handler relies on it being the
                    // visible page.
                    currentSlide = index;
                }
            });


            try {
                // selectedIndex is 0, so this formats the first featured video's update time into
                // updateTime.
                updateTime = formatDate(featuredVideos.get(selectedIndex).getUpdateTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            String buttonTag = "<img style='height:14px;width:62px' src=\"%s\" />";
            buttonTag = String.format(buttonTag, "https://www.newspaper.example/templates/site-v2/images/logo.png");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
