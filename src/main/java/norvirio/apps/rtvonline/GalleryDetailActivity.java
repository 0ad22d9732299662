/*
 * Builds a detail screen around shared AppState: the title comes from AppState.albumTitle and the
 * grid from AppState.albumPhotos, both set before this screen opens. onCreate sets up the custom
 * logo action bar and the drawer, colors the five bottom tabs so the gallery one is white, and
 * wires each tab to recolor the bar and, except for gallery, open its screen. It then binds the
 * grid and, last, starts DetailMenuTask. That task resets menuItems, fetches and parses the menu
 * feed in the background, and binds the result to the drawer's expandable list, with no progress
 * dialog. The options menu adds search and lets the drawer toggle handle the home button.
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
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mcc.RTV.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one gallery category as a three-column image grid titled with AppState.albumTitle, plus a
 * navigation drawer menu loaded from the same JSON feed.
 */
public class GalleryDetailActivity extends AppCompatActivity {
    /**
     * Each TextView is the tap target, and the LinearLayout with the matching name is the tab
     * whose background marks the selection: white for the selected tab, #0097D7 for the rest.
     */
    private TextView homeButton,newsButton, videoButton, liveButton, galleryButton;
    private LinearLayout newsLayout, videoLayout, galleryLayout, liveLayout ,homeLayout ;
    private ExpandableListView expandableList;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private Context context;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter gridAdapter;
    public TextView categoryTitle;

    ArrayList<NavGroup> menuItems = new ArrayList<NavGroup>();
    /**
     * Scratch list for children, replaced for each child key that has entries.
     */
    ArrayList<NavGroup> subMenuItems = new ArrayList<NavGroup>();

    /**
     * Must run before the adapter is set, because it assigns the recyclerView field.
     * setHasFixedSize tells RecyclerView that adapter changes do not alter its own size. Nested
     * scrolling is off so an enclosing scroll container handles scrolling.
     */
    private void setupRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setNestedScrollingEnabled(false);
    }

    @Override
    public void onBackPressed() {
        // Clears the category title so the next screen that reads AppState.albumTitle does not
        // show this one's. super is not called; the MainActivity below is brought back and the
        // screens above it close, so no second main screen is stacked.
        AppState.albumTitle = "";
        Intent i=new Intent(this, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_detail);
        context = this;

        final View view = LayoutInflater.from(this).inflate(R.layout.custom_logodetails, null, false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(view);
        // The bar uses the same blue as the unselected tabs, and zero elevation removes its
        // shadow.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0097D7")));
        getSupportActionBar().setElevation(0f);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        final ImageView logoImage = (ImageView) view.findViewById(R.id.rtvheadlogo);

        // Found here in the activity layout, before DetailMenuTask starts, so onPostExecute has a
        // list to bind.
        expandableList = (ExpandableListView) findViewById(R.id.expandable_list);
        // ***** Navigation Drawer *****
        drawerLayout = (DrawerLayout)findViewById(R.id.drawerLayout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,R.string.Open, R.string.Close);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.START);
            }
        });

        categoryTitle = findViewById(R.id.GalleryDetailCategoryTitleId);
        // AppState.albumTitle must be set by whoever opens this screen. It is shown as is, and is
        // empty after back was pressed here.
        categoryTitle.setText(AppState.albumTitle);


        newsButton = findViewById(R.id.HomeBtnNews);
        videoButton = findViewById(R.id.HomeBtnVideo);
        galleryButton = findViewById(R.id.HomeBtnGallery);
        liveButton = findViewById(R.id.HomeBtnLive);
        homeLayout = (LinearLayout)findViewById(R.id.HomeBtnLOid);
        newsLayout = (LinearLayout)findViewById(R.id.HomeBtnNewsLOid);
        videoLayout = (LinearLayout)findViewById(R.id.HomeBtnVideoLOid);
        galleryLayout = (LinearLayout)findViewById(R.id.HomeBtnGalleryLOid);
        liveLayout = (LinearLayout)findViewById(R.id.HomeBtnLiveLOid);
        homeButton = findViewById(R.id.HomeBtn);

        // syncState makes the indicator match the drawer; it is called again in onPostCreate after
        // any saved state is restored.
        drawerToggle.syncState();

        // The gallery tab starts selected on this screen.
        galleryLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        homeLayout.setBackgroundColor(Color.parseColor("#0097D7"));
        newsLayout.setBackgroundColor(Color.parseColor("#0097D7"));
        liveLayout.setBackgroundColor(Color.parseColor("#0097D7"));
        videoLayout.setBackgroundColor(Color.parseColor("#0097D7"));


        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newsLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                liveLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                galleryLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                videoLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                homeLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                // Opens MainActivity with a plain intent, unlike back, which adds clear-top flags.
                Intent i=new Intent(context, MainActivity.class);
                view.getContext().startActivity(i);
            }
        });

        newsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // AppState.openDefaultSection is set only before opening the news and video screens; home
                // and live leave it unchanged.
                AppState.openDefaultSection = true;

                newsLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                homeLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                liveLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                galleryLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                videoLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                Intent i=new Intent(context, NewsActivity.class);
                view.getContext().startActivity(i);
            }
        });
        videoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppState.openDefaultSection = true;

                newsLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                liveLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                galleryLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                videoLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                homeLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                Intent i=new Intent(context, VideoActivity.class);
                view.getContext().startActivity(i);
            }
        });
        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only recolors the tabs and sets the flag; no screen is started.
                AppState.openDefaultSection = true;

                newsLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                liveLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                galleryLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                videoLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                homeLayout.setBackgroundColor(Color.parseColor("#0097D7"));
            }
        });

        liveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newsLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                liveLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                galleryLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                videoLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                homeLayout.setBackgroundColor(Color.parseColor("#0097D7"));
                Intent i=new Intent(context, LiveActivity.class);
                view.getContext().startActivity(i);
            }
        });

        setupRecyclerView();
        // Grid content comes from AppState.albumPhotos as it stands when the screen is created.
        gridAdapter = new ImageCardAdapter(AppState.albumPhotos, GalleryDetailActivity.this);
        recyclerView.setAdapter(gridAdapter);
        gridAdapter.notifyDataSetChanged();

        // Started last, so the grid is bound first and does not wait for the menu.
        new DetailMenuTask().execute();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main2_drawer,menu);
        // Returns the base result after adding the items from activity_main2_drawer.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (drawerToggle.onOptionsItemSelected(item)){
            return true;
        }
        else if (id == R.id.searchBtnId) {
            // Search opens SearchActivity, then falls through to super, whose result is returned.
            Intent myIntent = new Intent(GalleryDetailActivity.this, SearchActivity.class);
            GalleryDetailActivity.this.startActivity(myIntent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs again after restoration so the indicator matches a drawer that was restored open.
        drawerToggle.syncState();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    // Makes menu icons visible by calling the hidden MenuBuilder method reflectively
    @Override
    protected boolean onPrepareOptionsPanel(View view, Menu menu) {

        if(menu != null){
            // Matched by simple class name, so only menus of that class are touched. A missing
            // method is logged and the panel still opens; any other reflection failure is rethrown
            // unchecked. Returning true lets the panel show.
            if(menu.getClass().getSimpleName().equals("MenuBuilder")){
                try{
                    Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
                    m.setAccessible(true);
                    m.invoke(menu, true);
                }
                catch(NoSuchMethodException e){
                    Log.e("data", "onMenuOpened", e);
                }
                catch(Exception e){
                    throw new RuntimeException(e);
                }
            }
        }
        return true;
    }

    /**
     * Same parse as the gallery screen's MenuTask, but over https, with a different fixed first
     * entry and no progress dialog. Failures only toast, and onPostExecute still binds menuItems.
     */
    private class DetailMenuTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... arg0) {
            JsonFetcher sh = new JsonFetcher();

            // Making a request to url and getting response
            String url = "https://news-portal.example/json-feed/photo-info/all-menu.json";
            // Null means nothing was fetched and leads to the toast in the else branch.
            String jsonStr = sh.fetchContent(url);


            if (jsonStr != null) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    try {
                        // The parent key must hold a JSON array; a missing key throws
                        // JSONException, which is rethrown to the toast below.
                        JSONArray parentArray = (JSONArray) jsonObject.get("parent");

                        for(int i = 0; i < parentArray.length(); i++) {
                            NavGroup navGroup = new NavGroup();

                            JSONObject menuObject = parentArray.getJSONObject(i);
                            // Example: an entry with id and cat_name but no data-url is passed
                            // over here and adds no group.
                            if (!menuObject.has("id") || !menuObject.has("cat_name") || !menuObject.has("data-url")) continue;
                            String id = menuObject.getString("id");
                            String catName = menuObject.getString("cat_name");
                            String link = menuObject.getString("data-url");
                            navGroup.setName(catName);
                            navGroup.setLink(link);
                            navGroup.setId(id);

                            // A missing child key throws JSONException and ends the whole parse;
                            // groups already added remain, but the fixed entry is not inserted.
                            JSONObject childArray = (JSONObject)jsonObject.get("child");
                            Iterator x = childArray.keys();

                            while (x.hasNext()){
                                String key = (String) x.next();
                                try{
                                    JSONArray childrens = (JSONArray)childArray.get(key);

                                    if (childrens.length() > 0) {
                                        // A new list per key means children come from the last key
                                        // that yields a match. A later key with no matches leaves
                                        // the earlier list set, since its empty list is never
                                        // passed on.
                                        subMenuItems = new ArrayList<NavGroup>();
                                        for(int j = 0; j < childrens.length(); j++) {
                                            // Matching is by parent_id against the group id,
                                            // ignoring case. An entry missing a field is
                                            // skipped, and the rest of this key is still scanned.
                                            try {
                                            if (id.equalsIgnoreCase(childrens.getJSONObject(j).getString("parent_id"))) {
                                                JSONObject subMenuObject = childrens.getJSONObject(j);
                                                NavGroup menuChild = new NavGroup();
                                                menuChild.setName(subMenuObject.getString("cat_name"));
                                                menuChild.setLink(subMenuObject.getString("data-url"));
                                                subMenuItems.add(menuChild);
                                            }
                                            } catch (JSONException ce) {
                                                // skip this child only
                                            }

                                            // Passes the same list object each time, so matches
                                            // found later in this key still appear.
                                            if(subMenuItems.size() > 0) {
                                                navGroup.setChildren(subMenuItems);
                                            }
                                        }
                                    }
                                }catch (JSONException je){

                                }
                            }

                            menuItems.add(navGroup);
                        }

                        // Inserted at position 0. A parent with a missing field is skipped.
                        NavGroup navGroup = new NavGroup();
                        navGroup.setName("প্রচ্ছদ");
                        // After this, menuItems holds the fixed entry followed by the parents in
                        // feed order.
                        menuItems.add(0, navGroup);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // The catch below shows the message.
                        throw e;
                    }

                } catch (final JSONException e) {
                    // Toast needs the UI thread, so the message is posted there from the
                    // background thread.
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
            // The parsed menu is handed over through the menuItems field.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the UI thread after parsing, also after a failed load, and binds whatever
            // menuItems holds.
            expandableList.setAdapter(new NavigationMenuAdapter(context, menuItems, expandableList, drawerLayout));

            // Don't show sliding indicator
            expandableList.setGroupIndicator(null);

            expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    // Consumes group taps, so the list's built-in expand and collapse does not
                    // run.
                    return true;
                }
            });
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Each run starts from a fresh list, replacing the field's initial one.
            menuItems = new ArrayList<NavGroup>();
        }

    }
}
