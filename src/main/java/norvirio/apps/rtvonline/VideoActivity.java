/*
 * Shows the video section: a tabbed ViewPager of video categories under a custom action bar, a
 * bottom row of section buttons, and a navigation drawer whose expandable menu is built from a
 * fetched JSON feed. onCreate marks the video screen open in AppState, picks the opening tab from
 * AppState.sectionTitle through findCategoryIndex, wires the buttons, then starts LoadMenuTask.
 * That task resets parentMenus on the UI thread, fills it from the feed on a worker thread, and
 * hands it to a NavigationMenuAdapter in onPostExecute. The drawer toggle is synced once wiring is
 * done and again in onPostCreate, so its icon matches the drawer state.
 */
package norvirio.apps.rtvonline;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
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

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.mcc.RTV.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoActivity extends AppCompatActivity {

    /**
     * Returns the index of the last tab whose title occurs inside vCateName, or 0 when none does.
     * For example, with titles "A" at 0 and "AB" at 1, the name "AB clips" contains both, so the
     * loop ends with 1, while a name containing neither gives 0.
     */
    public int findCategoryIndex(String vCateName) {
        int result = 0;
        for (int j = 0; j < pagerAdapter.getCount(); j++) {
            if (vCateName.contains(pagerAdapter.getPageTitle(j))) {
                result = j;
            }
        }
        return result;
    }

    /**
     * Lets the default back handling finish this screen, then brings MainActivity forward:
     * CLEAR_TOP removes activities stacked above an existing MainActivity and SINGLE_TOP reuses
     * that instance instead of creating another.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(VideoActivity.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }


    private DrawerLayout drawerLayout;
    private ExpandableListView expandableMenuList;
    private ActionBarDrawerToggle drawerToggle;
    private Context context;
    /**
     * Pages of video categories; their titles are what findCategoryIndex matches sectionTitle
     * against.
     */
    TabPagerAdapter4 pagerAdapter;
    SlidingTabLayout tabLayout;

    private EditText searchView;
    private ImageView searchIcon;
    private ImageView searchCrossButton;
    private TextView liveButton;
    private LinearLayout homeLayout;
    private LinearLayout newsLayout;
    private LinearLayout videoLayout;
    private LinearLayout galleryLayout;
    private LinearLayout liveLayout;
    private TextView homeButton, newsButton, videoButton, galleryButton;
    /**
     * Top-level drawer entries; LoadMenuTask replaces this list before fetching, fills it on its
     * worker thread, and onPostExecute hands it to the drawer adapter.
     */
    ArrayList<NavGroup> parentMenus = new ArrayList();
    /**
     * Scratch list that LoadMenuTask replaces for each non-empty child key; a parent is given this
     * same list object, so children added later for that key also appear in it.
     */
    ArrayList<NavGroup> childMenus = new ArrayList();

    ImageView headLogo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An inflation failure is printed and rethrown wrapped, so the activity still fails to
        // start, but with a message naming the layout.
        try {
            setContentView(R.layout.activity_video);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("Failed to inflate activity_video layout", e);
        }

        context = this;

        // Only the video flag is raised, so code reading AppState sees this as the open screen.
        AppState.newsScreenOpen = false;
        AppState.galleryScreenOpen = false;
        AppState.videoScreenOpen = true;




        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Action-bar view holding the logo and the search field, icon and cross button; it is
        // inflated without a parent and attached below through setCustomView.
        View customView2 = LayoutInflater.from(context).inflate(R.layout.custom_logodetails, null, false);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // 16 = show custom view
        getSupportActionBar().setDisplayOptions(16);
        getSupportActionBar().setCustomView(customView2);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0097D7")));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        headLogo = (ImageView) (customView2.findViewById(R.id.rtvheadlogo));
        getSupportActionBar().setElevation(0);
        expandableMenuList = (ExpandableListView) findViewById(R.id.expandable_list);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        // Drawer Toggle Object Made
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                R.string.Open, R.string.Close);

        // Drawer Listener set to the Drawer toggle
        drawerLayout.addDrawerListener(drawerToggle);
        // Tapping the toolbar navigation icon opens the drawer from the start edge.
        drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.START);
            }
        });


        newsButton = (TextView) findViewById(R.id.HomeBtnNews);
        videoButton = (TextView) findViewById(R.id.HomeBtnVideo);
        galleryButton = (TextView) findViewById(R.id.HomeBtnGallery);
        liveButton = (TextView) findViewById(R.id.HomeBtnLive);
        homeLayout = (LinearLayout) findViewById(R.id.HomeBtnLOid);
        newsLayout = (LinearLayout) findViewById(R.id.HomeBtnNewsLOid);
        videoLayout = (LinearLayout) findViewById(R.id.HomeBtnVideoLOid);
        galleryLayout = (LinearLayout) findViewById(R.id.HomeBtnGalleryLOid);
        liveLayout = (LinearLayout) findViewById(R.id.HomeBtnLiveLOid);
        homeButton = (TextView) findViewById(R.id.HomeBtn);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpagerVideo);
        // The adapter is attached before setCurrentItem below, because the pager needs its page
        // count to move to a tab.
        pagerAdapter = new TabPagerAdapter4(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        tabLayout.setDistributeEvenly(true);

        searchView = (EditText) (customView2.findViewById(R.id.searchViewId));
        searchCrossButton = (ImageView) (customView2.findViewById(R.id.searchCrossBtnId));
        searchIcon = (ImageView) (customView2.findViewById(R.id.searchIconId));
        // Closing the search shows the logo and search icon again and hides the field and the
        // cross button; the field's text is left as it was.
        searchCrossButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                searchIcon.setVisibility(View.VISIBLE);
                headLogo.setVisibility(View.VISIBLE);
                searchCrossButton.setVisibility(View.INVISIBLE);
                searchView.setVisibility(View.INVISIBLE);


            }
        });


        // openDefaultSection is set by the news, video and gallery buttons. Once set, the fixed category
        // label replaces sectionTitle and decides the opening tab.
        if (AppState.openDefaultSection) {
            AppState.sectionTitle = "নাটক";

        }
        // Falls back to tab 0 when no tab title is contained in sectionTitle.
        viewPager.setCurrentItem(findCategoryIndex(AppState.sectionTitle));


        SlidingTabLayout slidingTabLayout = tabLayout;
        // The tab strip is bound after the current item is set; a failure here is only logged, so
        // onCreate carries on without it.
        try {
            slidingTabLayout.setViewPager(viewPager);
        } catch (Exception ea) {
            Log.e("", ea.getMessage());
        }



        // White marks the video section as the current one; every other section background uses
        // the action bar's blue.
        videoLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        galleryLayout.setBackgroundColor(Color.parseColor("#0097D7"));
        homeLayout.setBackgroundColor(Color.parseColor("#0097D7"));
        newsLayout.setBackgroundColor(Color.parseColor("#0097D7"));
        liveLayout.setBackgroundColor(Color.parseColor("#0097D7"));
        // Resets every section background to blue, then opens MainActivity with no intent flags,
        // unlike onBackPressed.
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newsLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                liveLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                galleryLayout.setBackgroundColor(Color.parseColor("#0097D7"));

                videoLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                homeLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                Intent intent = new Intent(context, MainActivity.class);
                view.getContext().startActivity(intent);
            }
        });
        newsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Raised before leaving, so the next onCreate of this activity replaces
                // sectionTitle with the fixed label and opens on that tab.
                AppState.openDefaultSection = true;
                newsLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                homeLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                liveLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                galleryLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                videoLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                Intent intent = new Intent(context, NewsActivity.class);
                view.getContext().startActivity(intent);
            }
        });
        // Already on the video screen, so this only raises the flag and re-marks the video
        // background white; no activity is started.
        videoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppState.openDefaultSection = true;
                newsLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                liveLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                galleryLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                videoLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                homeLayout.setBackgroundColor(Color.parseColor("#0097D7"));
            }
        });
        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flag as the news and video buttons; the gallery screen is then started from
                // the button's own context.
                AppState.openDefaultSection = true;
                newsLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                liveLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                galleryLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                videoLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                homeLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                Intent intent = new Intent(context, Gallery2Activity.class);
                view.getContext().startActivity(intent);
            }
        });
        // Unlike the news, video and gallery buttons, live leaves openDefaultSection unchanged.
        liveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                newsLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                liveLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                galleryLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                videoLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                homeLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                Intent intent = new Intent(context, LiveActivity.class);
                view.getContext().startActivity(intent);
            }
        });

        // Syncs the drawer indicator once the toggle is wired; onPostCreate syncs it again after
        // any saved state is restored.
        drawerToggle.syncState();

        // Tapping the logo scrolls the pager back to the first tab with animation; viewPager is an
        // effectively final local captured here.
        headLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0, true);
            }
        });

        // Loads the drawer menu asynchronously; the drawer list gets its adapter only when the
        // task's onPostExecute runs.
        new LoadMenuTask().execute();

    }

    /**
     * Fills the options menu from the drawer menu resource; the items are handled in
     * onOptionsItemSelected and their icons forced visible in onPrepareOptionsPanel.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.activity_main2_drawer, menu);


        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets the first chance and consumes the home item to open or close the
        // drawer. Search, contact and help items then start their screens, contact and help both
        // opening AboutUsActivity, and every other case, handled or not, falls through to the
        // superclass result.
        int id = item.getItemId();
        if (drawerToggle.onOptionsItemSelected(item))  return true;
        if (id == R.id.searchBtnId) {
            Intent intent = new Intent(context, SearchActivity.class);
            context.startActivity(intent);
        }



        if (id == R.id.settingsContactUs) {
            startActivity(new Intent(context, AboutUsActivity.class));
        }

        if (id == R.id.settingsHelp) {
            startActivity(new Intent(context, AboutUsActivity.class));
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs after state is restored, so syncing here makes the indicator match whether the drawer
     * was left open.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
    }


    @Override
    protected void onStop() {

        super.onStop();

    }


    // Forces menu icons to show via reflection on the internal MenuBuilder
    @Override
    protected boolean onPrepareOptionsPanel(View v, Menu menu) {
        // The class is matched by simple name, so any menu class called MenuBuilder is tried; a
        // missing setOptionalIconsVisible is only logged, while any other reflection failure is
        // rethrown unchecked. Returning true lets the panel show in every case, a null menu
        // included.
        if (menu != null) {
            if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
                try {
                    Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", boolean.class);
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
     * onPreExecute runs on the UI thread, doInBackground on a worker thread and onPostExecute back
     * on the UI thread, so parentMenus reaches the adapter only after it has been filled.
     */
    private class LoadMenuTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A fresh list for each run, so entries from an earlier fetch are not kept.
            parentMenus = new ArrayList();

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            JsonFetcher sh = new JsonFetcher();

            // Making a request to url and getting response
            String url = "https://tvportal.example/json-feed/video-info/all-menu.json";
            // A null result is treated as no response and reported by the toast in the else
            // branch.
            String jsonStr = sh.fetchContent(url);
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // Getting JSON Array node
                    try {

                        // Expected shape: "parent" is an array of {id, cat_name, data-url}, and
                        // "child" is an object of arrays of {parent_id, cat_name, data-url}. A
                        // parent entry missing a field is skipped, and the remaining parents and
                        // the fixed first entry are still added.
                        JSONArray parentMenuArray = (JSONArray) jsonObj.get("parent");
                        // pId keeps the current parent's id, which the child scan below compares
                        // with each parent_id.
                        String pId = "";
                        String pName = "";
                        for (int i = 0; i < parentMenuArray.length(); i++) {

                            NavGroup parent = new NavGroup();


                            JSONObject c = parentMenuArray.optJSONObject(i);
                            if (c == null || !c.has("id") || !c.has("cat_name") || !c.has("data-url")) {
                                Log.e("data", "Skipping incomplete parent menu entry at " + i);
                                continue;
                            }

                            pId = c.getString("id");

                            pName = c.getString("cat_name");
                            String dataUrl = c.getString("data-url");

                            parent.setLabel(pName);
                            parent.setUrl(dataUrl);
                            parent.setCode(pId);

                            // The child object is looked up again for each parent; if it is
                            // missing, the JSONException ends the whole parse, leaving the parents
                            // added so far in parentMenus without the leading entry.
                            JSONObject childMenu = (JSONObject) jsonObj.get("child");

                            Iterator<String> keys = childMenu.keys();

                            // Every key's array is scanned for each parent, so a child is attached
                            // wherever its parent_id matches the current id.
                            while (keys.hasNext()) {
                                String key = keys.next();

                                try {
                                    JSONArray childKeyArray = (JSONArray) childMenu.get(key);
                                    /*child menu*/

                                    if (childKeyArray.length() > 0) {

                                        // A new list per non-empty key: if two keys both hold
                                        // children of one parent, the later key's list replaces
                                        // the earlier one through setChildren, while a key with no
                                        // match leaves the earlier list in place.
                                        childMenus = new ArrayList();

                                        for (int j = 0; j < childKeyArray.length(); j++) {

                                            // A child missing a field is skipped, and the rest
                                            // of this key is still scanned.
                                            try {
                                            JSONObject childObj = childKeyArray.getJSONObject(j);

                                            String parentID = childObj.getString("parent_id");

                                            // Ids compare as strings ignoring case, so parent id
                                            // "7" matches parent_id "7" but not "07".
                                            if (pId.equalsIgnoreCase(parentID)) {

                                                JSONObject c2 = childKeyArray.getJSONObject(j);
                                                NavGroup child2 = new NavGroup();
                                                child2.setLabel(c2.getString("cat_name"));
                                                child2.setUrl(c2.getString("data-url"));
                                                childMenus.add(child2);
                                            }
                                            } catch (JSONException ce) {
                                                // skip this child only
                                            }

                                            // Runs after each child once the list is non-empty,
                                            // passing the same list object each time.
                                            if (childMenus.size() > 0) {
                                                parent.setChildren(childMenus);

                                            }
                                        }

                                    }
                                } catch (JSONException e) {
                                    // A key whose value is not an array ends only that key's loop.
                                    continue;
                                }
                            }
                            // A parent is added whether or not any children matched it.
                            parentMenus.add(parent);
                        }
                        // Label-only entry with no url or code, inserted at position 0 after the
                        // loop so it appears first; it is added only when parsing gets this far.
                        NavGroup parent1 = new NavGroup();
                        parent1.setLabel("প্রচ্ছদ");
                        parentMenus.add(0,parent1);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // The catch below shows the message.
                        throw e;
                    }

                } catch (final JSONException e) {
                    // Toasts must be shown on the UI thread, so errors found on the worker thread
                    // are posted through runOnUiThread, with e final so the Runnable can capture
                    // it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),
                                    "Json parsing error: " + e.getMessage(),
                                    Toast.LENGTH_LONG)
                                    .show();
                        }
                    });

                }

            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(),
                                "Couldn't get json from server.",
                                Toast.LENGTH_LONG)
                                .show();
                    }
                });

            }

            // The task carries no result; the menu travels through the parentMenus field.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // On a fetch or parse failure the adapter still gets whatever parentMenus holds, which
            // may be empty or partial.
            expandableMenuList.setAdapter(new NavigationMenuAdapter(context, parentMenus, expandableMenuList, drawerLayout));
            expandableMenuList.setGroupIndicator(null);

            // Returning true consumes group clicks, so the list's own expand and collapse on a
            // group tap does not run.
            expandableMenuList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
                    return true;
                }
            });
        }

    }


}
