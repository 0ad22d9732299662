/*
 * Shows the news screen: a tabbed ViewPager of news categories under a custom action bar, a bottom
 * row of section buttons, and a navigation drawer whose menu comes from a remote JSON feed.
 * onCreate wires up the views and marks the news screen open in the shared AppState flags. It then
 * picks the starting tab from AppState.sectionTitle and, as its last step, starts MenuLoadTask.
 * The task parses the feed on a worker thread into the categories list. Back on the UI thread, it
 * hands that list to NavigationMenuAdapter for the drawer's ExpandableListView. The bottom buttons
 * repaint their backgrounds and either keep the user here or start another activity.
 */
package norvirio.apps.rtvonline;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.mcc.RTV.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsActivity extends AppCompatActivity {
    /**
     * Set to this activity in onCreate so the anonymous listeners and the task can build intents
     * and adapters from it.
     */
    private Context activityContext;
    private LinearLayout homeLayout;
    private LinearLayout videoLayout;
    private LinearLayout newsLayout;
    private LinearLayout galleryLayout;
    private LinearLayout liveLayout;
    private TextView homeButton;
    private TextView videoButton;
    private TextView newsButton;
    private TextView galleryButton;
    private TextView liveButton;
    private ImageView searchIcon;
    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    private ExpandableListView expandableList;
    private ImageView searchCrossButton;
    ImageView logoImage;
    private EditText searchEditText;
    /**
     * Filled by MenuLoadTask on the worker thread, replaced with a new list in onPreExecute, and
     * read in onPostExecute.
     */
    ArrayList<NavGroup> categories = new ArrayList<NavGroup>();
    /**
     * Scratch list, reassigned for each non-empty child array while the menu is parsed.
     */
    ArrayList<NavGroup> childItems = new ArrayList<NavGroup>();
    SlidingTabLayout tabLayout;
    CategoryPagerAdapter pagerAdapter;

    /**
     * Returns the index of the last tab whose title occurs inside name, or 0 when none does,
     * because the loop keeps going after a match. For example, if the titles at 1 and 3 both
     * appear in name, index is set to 1 and then replaced by 3. name is dereferenced for every
     * tab, so it must not be null.
     */
    public int findPageIndex(String name) {
        int index = 0;
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            if (name.contains(pagerAdapter.getPageTitle(i))) {
                index = i;
            }
        }
        return index;

    }


    @Override
    public void onBackPressed() {
        // super finishes this activity first. The CLEAR_TOP and SINGLE_TOP flags then bring an
        // existing MainActivity forward, clear anything above it, and reuse it rather than
        // creating a new copy.
        super.onBackPressed();
        Intent intent = new Intent(NewsActivity.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // A layout that cannot be inflated is rethrown as a RuntimeException and stops onCreate,
        // since every findViewById below depends on it.
        try {
            setContentView(R.layout.activity_news);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException("Failed to inflate activity_news layout", ex);
        }
        activityContext = this;
        // Shared flags record which top-level screen is open; this screen sets its own flag and
        // clears the video and gallery ones.
        AppState.newsScreenOpen = true;
        AppState.galleryScreenOpen = false;
        AppState.videoScreenOpen = false;


        LayoutInflater inflator = LayoutInflater.from(this);
        // Inflated with a null parent because it becomes the action bar's custom view rather than
        // a child of the layout.
        @SuppressLint("InflateParams")
        View customView = inflator.inflate(R.layout.custom_logodetails, null, false);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Passing one flag replaces the whole option set, so only the custom view shows until
        // setDisplayHomeAsUpEnabled below adds the up button back.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(customView);


        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0097D7")));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        logoImage = customView.findViewById(R.id.rtvheadlogo);
        getSupportActionBar().setElevation(0);


        newsButton = findViewById(R.id.HomeBtnNews);
        videoButton = findViewById(R.id.HomeBtnVideo);
        galleryButton = findViewById(R.id.HomeBtnGallery);
        liveButton = findViewById(R.id.HomeBtnLive);
        homeLayout = findViewById(R.id.HomeBtnLOid);
        newsLayout = findViewById(R.id.HomeBtnNewsLOid);
        videoLayout = findViewById(R.id.HomeBtnVideoLOid);
        galleryLayout = findViewById(R.id.HomeBtnGalleryLOid);
        liveLayout = findViewById(R.id.HomeBtnLiveLOid);
        expandableList = findViewById(R.id.expandable_list);
        homeButton = findViewById(R.id.HomeBtn);
        ViewPager pager = findViewById(R.id.viewpagerNews);
        // The adapter's page titles are what findPageIndex matches sectionTitle against.
        pagerAdapter = new CategoryPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        tabLayout = findViewById(R.id.sliding_tabs);

        tabLayout.setDistributeEvenly(true);
        logoImage = customView.findViewById(R.id.rtvheadlogo);
        searchEditText = customView.findViewById(R.id.searchViewId);
        searchCrossButton = customView.findViewById(R.id.searchCrossBtnId);
        searchIcon = customView.findViewById(R.id.searchIconId);
        // Leaves search mode: the logo and search icon reappear, and the text field and the cross
        // are hidden.
        searchCrossButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                searchIcon.setVisibility(View.VISIBLE);
                logoImage.setVisibility(View.VISIBLE);
                searchCrossButton.setVisibility(View.INVISIBLE);
                searchEditText.setVisibility(View.INVISIBLE);
            }
        });

        // The news, video and gallery buttons set openDefaultSection. Once it is set, the start tab is
        // forced to "বাংলাদেশ" whatever sectionTitle held.
        if (AppState.openDefaultSection)
            AppState.sectionTitle = "বাংলাদেশ";
        // A sectionTitle that matches no tab title leaves the first tab selected. The selection is
        // made before the tab strip is attached further down.
        pager.setCurrentItem(findPageIndex(AppState.sectionTitle));
        tabLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Toast.makeText(NewsActivity.this, "Hi.....", Toast.LENGTH_LONG).show();
            }
        });


        // All three callbacks are empty, so page changes do no extra work on this screen.
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });


        // If attaching the strip to the pager throws, the message is only logged and onCreate
        // carries on.
        try {
            tabLayout.setViewPager(pager);
        } catch (Exception ex) {
            String error = ex.getMessage();
            Log.e("", error);
        }


        // Starting highlight: News is white because this is the news screen, and the other four
        // use the bar colour "#0097D7".
        newsLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        galleryLayout.setBackgroundColor(Color.parseColor("#0097D7"));
        homeLayout.setBackgroundColor(Color.parseColor("#0097D7"));
        liveLayout.setBackgroundColor(Color.parseColor("#0097D7"));
        videoLayout.setBackgroundColor(Color.parseColor("#0097D7"));

        // Home paints all five blue, including News, then opens MainActivity. This activity is not
        // finished, so it stays in the back stack.
        homeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                newsLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                liveLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                galleryLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                videoLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                homeLayout.setBackgroundColor(Color.parseColor("#0097D7"));

                Intent i = new Intent(activityContext, MainActivity.class);
                v.getContext().startActivity(i);

            }
        });

        // News keeps the user on this screen and only moves the highlight. Setting
        // openDefaultSection makes the next onCreate of this screen start on the fixed default
        // tab.
        newsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppState.openDefaultSection = true;


                newsLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                homeLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                liveLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                galleryLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                videoLayout.setBackgroundColor(Color.parseColor("#0097D7"));

            }
        });

        // Video, like Gallery, sets openDefaultSection before leaving, so returning to news later
        // opens the default tab. All five buttons are painted blue first.
        videoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppState.openDefaultSection = true;


                newsLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                liveLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                galleryLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                videoLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                homeLayout.setBackgroundColor(Color.parseColor("#0097D7"));

                Intent i = new Intent(activityContext, VideoActivity.class);
                v.getContext().startActivity(i);

            }
        });

        galleryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppState.openDefaultSection = true;


                newsLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                liveLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                galleryLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                videoLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                homeLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                Intent i = new Intent(activityContext, Gallery2Activity.class);
                v.getContext().startActivity(i);

            }
        });

        // Live paints everything blue and opens LiveActivity, but unlike News, Video and Gallery
        // it leaves openDefaultSection unchanged.
        liveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                newsLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                liveLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                galleryLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                videoLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                homeLayout.setBackgroundColor(Color.parseColor("#0097D7"));


                Intent i = new Intent(activityContext, LiveActivity.class);
                v.getContext().startActivity(i);

            }
        });

        // Tapping the logo scrolls smoothly back to the first tab. pager is a local that is never
        // reassigned, which lets the anonymous listener capture it.
        logoImage.setOnClickListener(new View.OnClickListener()


                                     {


                                         @Override
                                         public void onClick(View
                                                                     arg0) {
                                             pager.setCurrentItem(0,
                                                     true);

                                         }

                                     }

        );

        drawerLayout =

                findViewById(R.id.drawerLayout);
        // The Open and Close strings are the toggle's content descriptions for the opened and
        // closed drawer states.
        drawerToggle =

                new ActionBarDrawerToggle(
                        this, drawerLayout, R.string.Open, R.string.Close);
        // As a drawer listener, the toggle updates its icon while the drawer slides open or shut.
        drawerLayout.addDrawerListener(drawerToggle);


        // This navigation click handler opens the drawer from the start edge.
        drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener()

                       {
                           @Override
                           public void onClick(View view) {
                               drawerLayout.openDrawer(GravityCompat.START);
                           }
                       }

        );

        drawerToggle.syncState();

        // Started last, after drawerLayout and expandableList are assigned, because onPostExecute
        // uses both.
        MenuLoadTask task = new MenuLoadTask();
        task.execute();


    }


    /**
     * Loads the drawer menu. doInBackground only fills categories, onPostExecute alone touches
     * views, and toasts raised on the worker thread go through runOnUiThread.
     */
    private class MenuLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A fresh list before each load keeps a rerun from appending to the previous menu.
            categories = new ArrayList<NavGroup>();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Runs even when loading failed, so the drawer then shows an empty or partial menu.
            expandableList.setAdapter(new NavigationMenuAdapter(activityContext, categories, expandableList, drawerLayout));
            expandableList.setGroupIndicator(null);

            // Returning true consumes group clicks, so the list never expands or collapses a group
            // on its own.
            expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    return true;
                }
            });

        }

        @Override
        protected Void doInBackground(Void... voids) {
            JsonFetcher fetcher = new JsonFetcher();
            // A null result means the fetch failed and leads to the "Couldn't get json" toast
            // below.
            String content = fetcher.fetchContent("https://rtvonline.com/json-feed/all-menu.json");
            if (content != null) {
                try {
                    JSONObject object = new JSONObject(content);
                    try {
                        // "online" is an object keyed by index strings. The loop asks for keys "0"
                        // up to its key count minus one, so only consecutive keys starting at "0"
                        // are reached.
                        JSONObject onlineOb = (JSONObject) object.get("online");
                        for(int i=0;i<onlineOb.length();i++){
                            NavGroup nav=new NavGroup();
                            JSONObject obj;
                            try{
                                // i+"" turns the index into a string key. A missing key or a value
                                // that is not an object throws here, and that entry is skipped.
                                obj=onlineOb.getJSONObject(i+"");
                            }
                            catch (Exception e) {
                                // Entries that are not objects are skipped
                                continue;
                            }
                            // These reads sit outside the per-entry try, so one missing field
                            // jumps to the catch below and ends the loop. Categories already added
                            // remain, but the home entry is not inserted.
                            String id=obj.getString("id");
                            String catName=obj.getString("cat_name");
                            String dataUrl=obj.getString("data-url");
                            nav.setTitle(catName);
                            nav.setDataUrl(dataUrl);
                            nav.setId(id);

                            // Get the child object
                            JSONObject childOb = (JSONObject) object.get("child");

                            // Loop through the keys of the child object
                            Iterator<String> iter = childOb.keys();
                            while (iter.hasNext()) {
                                String key = iter.next();
                                try {
                                    JSONArray childArray = (JSONArray) childOb.get(key);
                                    if (childArray.length() > 0) {
                                        // Each non-empty array gets a new list, and setChildren
                                        // runs only when that list holds matches. So a later array
                                        // with matches replaces earlier children, while one
                                        // without matches keeps them. For example, if keys a, b
                                        // and c match 2, 0 and 1 entries in that iteration order,
                                        // the category ends with c's single child.
                                        childItems = new ArrayList<NavGroup>();
                                        for(int j=0;j<childArray.length();j++){
                                            if (id.equalsIgnoreCase(childArray.getJSONObject(j).getString("parent_id"))) {
                                                JSONObject childObj=childArray.getJSONObject(j);
                                                NavGroup menuChild = new NavGroup();
                                                menuChild.setTitle(childObj.getString("cat_name"));
                                                menuChild.setDataUrl(childObj.getString("data-url"));
                                                childItems.add(menuChild);
                                            }
                                            // This check runs after every element rather than once
                                            // per array, but it only sets the same list again.
                                            if(childItems.size()>0) {
                                                nav.setChildren(childItems);
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    continue;
                                }
                            }
                            categories.add(nav);
                        }
                        NavGroup home=new NavGroup();
                        home.setTitle("প্রচ্ছদ");
                        // The home entry is added after parsing, at position 0, with a title but
                        // no id or data URL.
                        categories.add(0,home);
                    }
                    catch (JSONException e) {
                        // Structural errors inside a valid JSON document are only logged; the user
                        // sees no toast.
                        Log.d("",e.getMessage());
                    }
                    return null;
                } catch (JSONException js) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Json parsing error: " + js.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            } else
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Couldn't get json from server.", Toast.LENGTH_LONG).show();
                    }
                });

            // The Void result carries nothing; onPostExecute reads categories directly.
            return null;
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main2_drawer, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // The drawer toggle gets the first chance, so the home button opens or closes the drawer
        // instead of reaching the checks below.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        if (id == R.id.searchBtnId)

        {
            Intent i = new Intent(activityContext, SearchActivity.class);
            activityContext.startActivity(i);
        }
        // Contact us and Help both open AboutUsActivity. Every item, matched or not, still reaches
        // super at the end.
        if (
                id == R.id.settingsContactUs) {
            Intent i = new Intent(activityContext, AboutUsActivity.class);
            startActivity(i);
        }
        if (id == R.id.settingsHelp) {
            Intent i = new Intent(activityContext, AboutUsActivity.class);
            startActivity(i);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Calling syncState again after state restoration matches the toggle icon to a drawer that
        // was reopened from savedInstanceState.
        drawerToggle.syncState();
    }

    /**
     * Uses reflection to call setOptionalIconsVisible on the menu when its class is named
     * MenuBuilder, so overflow items show their icons. A missing method is logged, any other
     * failure is rethrown, and returning true lets the panel always show.
     */
    @SuppressLint("RestrictedApi")
    @Override
    protected boolean onPrepareOptionsPanel(View view, Menu menu) {
        if (menu != null) {
            if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
                try {
                    Method m = menu.getClass().getDeclaredMethod(
                            "setOptionalIconsVisible", Boolean.TYPE);
                    m.setAccessible(true);
                    m.invoke(menu, true);
                } catch (NoSuchMethodException e) {
                    Log.e("data", "onMenuOpened", e);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return true;
    }


    /**
     * Only delegates to super; nothing here resets AppState.newsScreenOpen when the screen stops.
     */
    @Override
    protected void onStop()
    {
        super.onStop();
    }
}
