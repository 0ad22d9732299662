/*
 * Shows the photo gallery screen: a tabbed ViewPager, a custom action bar with logo and search
 * views, a footer bar of section buttons and a side drawer filled from a remote JSON menu.
 * onCreate sets the shared AppState screen flags, builds the views, picks the start tab from
 * AppState.sectionTitle and then starts CategoryLoadTask. The task clears categories on the UI
 * thread, fills it on a background thread, and hands it to the drawer's ExpandableListView back on
 * the UI thread. Footer buttons and menu items only recolour the footer and launch other
 * activities.
 */
package norvirio.apps.rtvonline;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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

public class Gallery2Activity extends AppCompatActivity {

    /**
     * Created in onCreate before getPageIndex is first called, since getPageIndex reads its count
     * and titles.
     */
    TabPagerAdapter pagerAdapter;
    SlidingTabLayout tabLayout;
    ImageView headLogo;
    private ImageView searchIcon;
    private ImageView searchCrossButton;
    private Button menuCrossButton;
    private Context context;
    private TextView homeButton;
    private TextView newsButton;
    private TextView videoButton;
    private TextView galleryButton;
    private TextView liveButton;
    private LinearLayout homeLiveLayout;
    private LinearLayout newsLayout;
    private LinearLayout menuCrossLayout;
    private LinearLayout videoLayout;
    private LinearLayout galleryLayout;
    private LinearLayout liveLayout;

    private EditText searchView;
    private ExpandableListView expandableList;
    /**
     * Shared by the three phases of CategoryLoadTask: replaced in onPreExecute, filled in
     * doInBackground, passed to the drawer adapter in onPostExecute.
     */
    ArrayList<NavGroup> categories = new ArrayList<>();
    /**
     * Reassigned for each non-empty child array while parsing, so it only holds the most recent
     * list built for the current parent.
     */
    ArrayList<NavGroup> subCategories = new ArrayList<>();
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;

    /**
     * Scans every tab and keeps the last one whose title occurs inside the given text, so later
     * matches win; with tabs "A" and "AB", the text "AB" matches both and returns 1. Returns 0
     * when nothing matches.
     */
    public int getPageIndex(String title) {
        int index = 0;
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            if (title.contains(pagerAdapter.getPageTitle(i))) {
                index = i;
            }
        }
        return index;

    }

    // Return to the main screen
    @Override
    public void onBackPressed() {
        // The super call finishes this screen; MainActivity is then started with CLEAR_TOP and
        // SINGLE_TOP, so an existing MainActivity in the task is brought forward and the
        // activities above it are dropped instead of a new copy being stacked.
        super.onBackPressed();
        Intent mainPage = new Intent(Gallery2Activity.this, MainActivity.class);
        mainPage.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(mainPage);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // A layout that fails to inflate is rethrown with its cause, so onCreate never goes on to
        // look up views that don't exist.
        try {
            setContentView(R.layout.activity_gallery2);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("Failed to inflate activity_gallery2 layout", e);
        }

        context = this;
        // Marks gallery as the only open screen in the shared static flags.
        AppState.newsScreenOpen = false;
        AppState.galleryScreenOpen = true;
        AppState.videoScreenOpen = false;
        // The custom bar view is inflated with no parent; the logo, search field and search icons
        // are found through rootView, not through the activity layout.
        View rootView = LayoutInflater.from(this).inflate(R.layout.custom_logodetails, null, false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // setDisplayOptions replaces the whole option mask, so the home-as-up flag has to be set
        // after it or it would be cleared.
        getSupportActionBar().setDisplayOptions(16);
        getSupportActionBar().setCustomView(rootView);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0097D7")));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0);
        headLogo = (ImageView) rootView.findViewById(R.id.rtvheadlogo);
        expandableList = (ExpandableListView) findViewById(R.id.expandable_list);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        // The toggle is registered as a drawer listener so its indicator follows the drawer as it
        // slides.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.Open, R.string.Close);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });


        //Footer Bar
        newsButton = (TextView) findViewById(R.id.HomeBtnNews);
        videoButton = (TextView) findViewById(R.id.HomeBtnVideo);
        galleryButton = (TextView) findViewById(R.id.HomeBtnGallery);
        liveButton = (TextView) findViewById(R.id.HomeBtnLive);

        // LinearLayout
        homeLiveLayout = (LinearLayout) findViewById(R.id.HomeBtnLOid);
        newsLayout = (LinearLayout) findViewById(R.id.HomeBtnNewsLOid);
        videoLayout = (LinearLayout) findViewById(R.id.HomeBtnVideoLOid);
        galleryLayout = (LinearLayout) findViewById(R.id.HomeBtnGalleryLOid);
        liveLayout = (LinearLayout) findViewById(R.id.HomeBtnLiveLOid);

        homeButton = (TextView) findViewById(R.id.HomeBtn);

        // Final so the logo click listener below can capture it.
        final ViewPager mPager = (ViewPager) findViewById(R.id.viewpagerGallery2);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(pagerAdapter);
//        Set Drawer Nav to Menu
        drawerToggle.syncState();

        tabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs2);
        // Set before setViewPager, which builds the tab strip.
        tabLayout.setDistributeEvenly(true);
        searchView = (EditText) rootView.findViewById(R.id.searchViewId);

        searchCrossButton = (ImageView) rootView.findViewById(R.id.searchCrossBtnId);
        searchIcon = (ImageView) rootView.findViewById(R.id.searchIconId);

        // Closing search brings the logo and search icon back and hides the field; INVISIBLE keeps
        // their space in the bar.
        searchCrossButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchIcon.setVisibility(View.VISIBLE);
                headLogo.setVisibility(View.VISIBLE);
                searchCrossButton.setVisibility(View.INVISIBLE);
                searchView.setVisibility(View.INVISIBLE);
            }
        });

        // When the flag is set, the start tab is forced to a fixed section title whatever
        // sectionTitle held before.
        if (AppState.openDefaultSection == true) {
            AppState.sectionTitle = "বাংলাদেশ";
        }

        // An unmatched sectionTitle falls back to the first tab.
        mPager.setCurrentItem(getPageIndex(AppState.sectionTitle));
        // Attached after setCurrentItem, so the strip shows the chosen tab from the start; a
        // failure here is logged and the screen carries on without tabs.
        try {
            tabLayout.setViewPager(mPager);
        } catch (Exception e) {
            Log.e("", e.getMessage());
        }

        //Button Background Handle
        galleryLayout
                .setBackgroundColor(Color
                        .parseColor("#ffffff"));
        homeLiveLayout
                .setBackgroundColor(Color
                        .parseColor("#0097D7"));
        newsLayout.setBackgroundColor(Color.parseColor("#0097D7"));
        liveLayout
                .setBackgroundColor(Color
                        .parseColor("#0097D7"));
        videoLayout
                .setBackgroundColor(Color
                        .parseColor("#0097D7"));

        //Footer Bar Button Event Listener
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Home
                newsLayout.setBackgroundColor(Color
                        .parseColor("#0097D7"));
                liveLayout.setBackgroundColor(Color
                        .parseColor("#0097D7"));
                galleryLayout.setBackgroundColor(Color
                        .parseColor("#0097D7"));
                videoLayout.setBackgroundColor(Color
                        .parseColor("#0097D7"));
                homeLiveLayout
                        .setBackgroundColor(Color
                                .parseColor("#0097D7"));
                Intent newIntent = new Intent(context, MainActivity.class);
                v.getContext().startActivity(newIntent);

            }
        });

        // Sets openDefaultSection before launching, so a screen that reads it, as this one does in
        // onCreate, opens on its default section.
        newsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // News
                AppState.openDefaultSection = true;
                newsLayout.setBackgroundColor(Color
                        .parseColor("#0097D7"));
                homeLiveLayout
                        .setBackgroundColor(Color
                                .parseColor("#0097D7"));
                liveLayout.setBackgroundColor(Color
                        .parseColor("#0097D7"));
                galleryLayout.setBackgroundColor(Color
                        .parseColor("#0097D7"));
                videoLayout.setBackgroundColor(Color
                        .parseColor("#0097D7"));
                // The flag is never cleared here; it stays set until some other code resets it.
                Intent newIntent = new Intent(context, NewsActivity.class);
                v.getContext().startActivity(newIntent);

            }
        });

        // Same pattern as news: flag set, all buttons blue, then VideoActivity is started.
        videoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Video
                AppState.openDefaultSection = true;
                newsLayout.setBackgroundColor(Color
                        .parseColor("#0097D7"));
                liveLayout.setBackgroundColor(Color
                        .parseColor("#0097D7"));
                galleryLayout.setBackgroundColor(Color
                        .parseColor("#0097D7"));
                videoLayout.setBackgroundColor(Color
                        .parseColor("#0097D7"));
                homeLiveLayout.setBackgroundColor(Color
                        .parseColor("#0097D7"));
                Intent newIntent = new Intent(context, VideoActivity.class);
                v.getContext().startActivity(newIntent);

            }
        });

        // Starts no activity, since this screen is already the gallery; it only sets the flag and
        // redraws gallery as the white current button.
        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gallery
                AppState.openDefaultSection = true;
                newsLayout.setBackgroundColor(Color
                        .parseColor("#0097D7"));
                liveLayout.setBackgroundColor(Color
                        .parseColor("#0097D7"));
                galleryLayout.setBackgroundColor(Color
                        .parseColor("#ffffff"));
                videoLayout.setBackgroundColor(Color
                        .parseColor("#0097D7"));
                homeLiveLayout
                        .setBackgroundColor(Color
                                .parseColor("#0097D7"));
            }
        });

        // Unlike news, video and gallery, this does not set openDefaultSection before launching
        // LiveActivity.
        liveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Live Video
                newsLayout.setBackgroundColor(Color
                        .parseColor("#0097D7"));
                liveLayout.setBackgroundColor(Color
                        .parseColor("#0097D7"));
                galleryLayout.setBackgroundColor(Color
                        .parseColor("#0097D7"));
                videoLayout.setBackgroundColor(Color
                        .parseColor("#0097D7"));
                homeLiveLayout
                        .setBackgroundColor(Color
                                .parseColor("#0097D7"));
                Intent newIntent = new Intent(context, LiveActivity.class);
                v.getContext().startActivity(newIntent);
            }
        });

        // Tapping the logo scrolls the pager back to the first tab with animation.
        headLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPager.setCurrentItem(0, true);
            }
        });

        // Started last, after the drawer and list views exist, because onPostExecute uses
        // expandableList and drawerLayout.
        new Gallery2Activity.CategoryLoadTask().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {


        // The drawer menu resource also supplies the search and settings items handled below.
        getMenuInflater().inflate(R.menu.activity_main2_drawer, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The drawer toggle gets first pick so a home/up tap opens or closes the drawer and stops
        // here.
        if (drawerToggle.onOptionsItemSelected(item)) {

            return true;
        }
        // Search Button Handle
        if (id == R.id.searchBtnId) {
            Intent newIntent = new Intent(context, SearchActivity.class);
            context.startActivity(newIntent);
        }

        // The contact and help items both open AboutUsActivity.
        if (id == R.id.settingsContactUs) {
            startActivity(new Intent(context, AboutUsActivity.class));
        }

        if (id == R.id.settingsHelp) {
            startActivity(new Intent(context, AboutUsActivity.class));
        }

        // Handled items still fall through to the super call rather than returning true.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Menu icons are forced on by calling MenuBuilder's setOptionalIconsVisible through
     * reflection, matched by simple class name; a missing method is only logged, any other
     * reflective failure is rethrown unchecked. Returns true without calling super, so the panel
     * is always shown.
     */
    @Override
    protected boolean onPrepareOptionsPanel(View view, Menu menu) {
        // Make menu icons visible through MenuBuilder's hidden setter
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
     * Builds the drawer's category tree from the JSON menu; onPreExecute and onPostExecute run on
     * the UI thread, doInBackground on a worker thread.
     */
    private class CategoryLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {

            JsonFetcher jsonFetcher = new JsonFetcher();
            String videoMenuUrl = "https://media-portal.example/json-feed/photo-info/all-menu.json";
            String json = jsonFetcher.fetchContent(videoMenuUrl);
            // A null body means the fetch failed; the toast below is posted through runOnUiThread
            // because a Toast can't be shown from the worker thread.
            if (json != null) {
                try {
                    JSONObject jObj = new JSONObject(json);
                    try {
                        // The top-level object must hold a "parent" array; if it is absent the
                        // inner catch prints the trace and rethrows so the outer catch shows the
                        // error toast.
                        JSONArray jArry = (JSONArray) jObj.get("parent");

                        for (int i = 0; i < jArry.length(); i++) {
                            NavGroup category = new NavGroup();
                            // A parent missing id, cat_name or data-url is skipped.
                            JSONObject jParent = jArry.getJSONObject(i);
                            if (!jParent.has("id") || !jParent.has("cat_name") || !jParent.has("data-url")) continue;
                            // getString turns numeric values into text, so an id given as a number
                            // still compares with parent_id as text.
                            String parentId = jParent.getString("id");
                            String parentData = jParent.getString("cat_name");
                            String parentUrl = jParent.getString("data-url");
                            category.setLabel(parentData);
                            category.setUrl(parentUrl);
                            category.setCode(parentId);

                            // Read again for every parent; if "child" is absent the JSONException
                            // ends parsing with the error toast, leaving the categories added so
                            // far.
                            final JSONObject jChildObject = (JSONObject) jObj.get("child");
                            Iterator<String> keys = jChildObject.keys();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                try {
                                    JSONArray jChild = (JSONArray) jChildObject.get(key);
                                    if (jChild.length() > 0) {
                                        // A fresh list is made for each non-empty key, so when
                                        // several keys hold matches, the last such key's list is
                                        // the one left on the parent: parent id 5 with one match
                                        // under key a and two under key b ends with b's two
                                        // children.
                                        subCategories = new ArrayList<>();
                                        for (int j = 0; j < jChild.length(); j++) {
                                            // Children are matched to this parent by comparing
                                            // parent_id to the parent's id without regard to case.
                                            // Every key under "child" is scanned for each parent,
                                            // so a child under any key can attach to any parent.
                                            // A child missing a field is skipped, and the rest
                                            // of this key is still scanned.
                                            try {
                                            if (parentId.equalsIgnoreCase(jChild.getJSONObject(j).getString("parent_id"))) {
                                                JSONObject jChildObj = jChild.getJSONObject(j);
                                                NavGroup newsPaper = new NavGroup();
                                                newsPaper.setLabel(jChildObj.getString("cat_name"));
                                                newsPaper.setUrl(jChildObj.getString("data-url"));
                                                subCategories.add(newsPaper);
                                            }
                                            } catch (JSONException ce) {
                                                // skip this child only
                                            }
                                            // The same list object is passed on each pass, so
                                            // children added later in this key still appear in the
                                            // parent's list.
                                            if (subCategories.size() > 0) {
                                                category.setChildren(subCategories);
                                            }
                                        }
                                    }
                                } catch (JSONException e) {

                                }
                            }
                            // Every parent that has id, cat_name and data-url is added, whether or
                            // not any child matched it.
                            categories.add(category);
                        }

                        // A label-only group with no URL or code is put at index 0, ahead of every
                        // server category.
                        NavGroup category = new NavGroup();
                        category.setLabel("প্রচ্ছদ");
                        // Only added when parsing gets this far, so a full parse of N usable
                        // parents gives N+1 groups with this one first.
                        categories.add(0, category);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // The catch below shows the message.
                        throw e;
                    }
                }catch (final JSONException e) {
                    // Runs on the UI thread because Toast needs it; e is final so the Runnable can
                    // read its message.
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

                        Toast.makeText(getApplicationContext(), "Couldn't get json from server.", Toast.LENGTH_LONG).show();
                    }
                });

            }
            // The result lives in categories, so nothing is returned.
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Runs whatever the fetch outcome: after a failed fetch the drawer gets an empty list,
            // after a parse error whatever was added before it.
            expandableList.setAdapter(new NavigationMenuAdapter(context, categories, expandableList, drawerLayout));

            // Hides the expand arrow; the group click listener returns true, consuming taps so
            // groups never expand or collapse on a tap.
            expandableList.setGroupIndicator(null);
            expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    return true;
                }
            });
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A new list on each run keeps a second execution from piling its groups onto the
            // first run's.
            categories = new ArrayList<>();
        }
    }

}
