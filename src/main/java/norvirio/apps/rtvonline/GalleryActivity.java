/*
 * Runs the gallery screen: a tab pager under a custom logo action bar, a navigation drawer, and
 * four bottom buttons. The news, video and gallery buttons each recolor the bar so the tapped one
 * is grey, then open a pop-up through showMenuPopup. showMenuPopup publishes the inflated pop-up
 * in AppState.currentView, and each handler then looks up the close button and the expandable list
 * inside that view, so showMenuPopup must run first. Only the gallery button then starts MenuTask,
 * which downloads the menu JSON off the UI thread into menuItems and binds it to the pop-up's
 * list. The live button opens LiveActivity, and the logo returns the pager to its first tab.
 */
package norvirio.apps.rtvonline;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.mcc.RTV.R;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryActivity extends AppCompatActivity {
    private LinearLayout menuCrossLayout;
    private ExpandableListView expandableList;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private Button menuCrossButton, headerButton;
    private Context context;
    /**
     * Created in MenuTask.onPreExecute and dismissed in onPostExecute, so it exists only while a
     * menu load runs.
     */
    ProgressDialog progressDialog;
    /**
     * Filled by MenuTask on its background thread and read in onPostExecute; each run replaces it
     * with a new list first.
     */
    ArrayList<NavGroup> menuItems = new ArrayList<NavGroup>();
    /**
     * Reassigned to a fresh list for every child key that has entries, so a group's children list
     * can be replaced by one built for a later key.
     */
    ArrayList<NavGroup> subMenuItems = new ArrayList<NavGroup>();
    ImageView logoImage;
    SlidingTabLayout slidingTabs;
    TabPagerAdapter2 pagerAdapter;
    /**
     * Holds the most recent pop-up; every close button's listener dismisses whatever this field
     * holds at the moment it is tapped.
     */
    PopupWindow popupWindow;
    private Button homeLiveButton,homeNewsButton, homeGalleryButton,homeVideoButton;

    /**
     * Inflates the pop-up layout, stores it in AppState.currentView, gives it a bottom-up entry
     * animation and shows it as a window over the screen. Any exception is printed and swallowed.
     */
    private void showMenuPopup(final View v){
        try{
            getApplicationContext();
            // We need to get the instance of the LayoutInflater, use the context of this activity
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
            // Inflate the view from a predefined XML layout
            final View layout = inflater.inflate(R.layout.popupwindow,
                    (ViewGroup) this.findViewById(R.id.popup_element));
            AppState.currentView=  layout;
            Button c = layout.findViewById(R.id.MainNewsMenuCrossBtn);
            final Animation in = AnimationUtils.loadAnimation(this,R.anim.bottom_up);
            layout.setAnimation(in);

            Display display = getWindowManager().getDefaultDisplay();
            int width = display.getWidth();  // deprecated
            int height = display.getHeight();  // deprecated

            // Sized from the display in pixels minus fixed margins: on a 1080 by 1920 display the
            // pop-up is 980 by 1625. The last argument makes the window focusable.
            popupWindow = new PopupWindow(layout, width-100, height-295, true);
            // Shown in the tapped button's window with top gravity and pushed 265 pixels down from
            // the top.
            popupWindow.showAtLocation(v, Gravity.TOP, 0, 265);

        }catch (Exception e){e.printStackTrace();}
    }

    @Override
    public void onBackPressed() {
        // super finishes this screen first, then MainActivity is brought back to the front; the
        // flags reuse the one below instead of stacking a new one.
        super.onBackPressed();
        Intent i=new Intent(this, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A failure while setting the layout is only printed; the findViewById calls below depend
        // on the layout having been set.
        try {
            setContentView(R.layout.activity_gallery);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Used by MenuTask for its progress dialog and list adapter, and by the live button for
        // its intent.
        context = this;

        final View view = LayoutInflater.from(this).inflate(R.layout.custom_logodetails, null, false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(view);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        logoImage = (ImageView) view.findViewById(R.id.rtvheadlogo);

        homeNewsButton = findViewById(R.id.HomeBtnNews);
        homeVideoButton = findViewById(R.id.HomeBtnVideo);
        homeGalleryButton = findViewById(R.id.HomeBtnGallery);
        homeLiveButton = findViewById(R.id.HomeBtnLive);
        // the header button is never looked up, so it may be null here
        if (headerButton != null) {
            headerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }

        // ***** Navigation Drawer *****
        drawerLayout = (DrawerLayout)findViewById(R.id.drawerLayout);
        // The toggle listens to the drawer so the action bar indicator follows its open state; a
        // tap on the toolbar navigation opens the drawer from the start edge.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,R.string.Open, R.string.Close);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.START);
            }
        });

        // ******* Sliding Tab ********
        final ViewPager pager = (ViewPager) findViewById(R.id.viewpagerGallery);
        // Tab pages come from TabPagerAdapter2 on the support fragment manager, and the sliding
        // tabs are bound to this same pager below.
        pagerAdapter = new TabPagerAdapter2(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        slidingTabs = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        slidingTabs.setDistributeEvenly(true);
        SlidingTabLayout tabs = this.slidingTabs;
        try {
            // An error while binding the tabs is logged and setup continues with the button
            // listeners.
            tabs.setViewPager(pager);
        }catch (Exception e){
            Log.e("",e.getMessage());
        }

        homeNewsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The tapped button turns grey and the other three reset to the bar color; the
                // video and gallery handlers do the same for their own button.
                homeNewsButton.setBackgroundColor(Color.parseColor("#c1c1c1"));
                homeLiveButton.setBackgroundColor(Color.parseColor("#303F9F"));
                homeGalleryButton.setBackgroundColor(Color.parseColor("#303F9F"));
                homeVideoButton.setBackgroundColor(Color.parseColor("#303F9F"));

                // Must run before the lookups below, which search inside the pop-up it stores in
                // AppState.currentView.
                showMenuPopup(v);
                menuCrossLayout = (LinearLayout)AppState.currentView.findViewById(R.id.MainNewsMenuCrossLayout);
                menuCrossButton = (Button)AppState.currentView.findViewById(R.id.MainNewsMenuCrossBtn);
                menuCrossButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Hides the pop-up's content view and dismisses the PopupWindow.
                        AppState.currentView.setVisibility(View.INVISIBLE);
                        popupWindow.dismiss();

                    }
                });
                expandableList = (ExpandableListView) AppState.currentView.findViewById(R.id.expandable_list);
            }
        });
        homeVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                homeNewsButton.setBackgroundColor(Color.parseColor("#303F9F"));
                homeLiveButton.setBackgroundColor(Color.parseColor("#303F9F"));
                homeGalleryButton.setBackgroundColor(Color.parseColor("#303F9F"));
                homeVideoButton.setBackgroundColor(Color.parseColor("#c1c1c1"));

                showMenuPopup(v);
                menuCrossLayout = (LinearLayout)AppState.currentView.findViewById(R.id.MainNewsMenuCrossLayout);
                menuCrossButton = (Button)AppState.currentView.findViewById(R.id.MainNewsMenuCrossBtn);
                menuCrossButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppState.currentView.setVisibility(View.INVISIBLE);
                        popupWindow.dismiss();

                    }
                });
                expandableList = (ExpandableListView) AppState.currentView.findViewById(R.id.expandable_list);
            }
        });
        homeGalleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                homeNewsButton.setBackgroundColor(Color.parseColor("#303F9F"));
                homeLiveButton.setBackgroundColor(Color.parseColor("#303F9F"));
                homeGalleryButton.setBackgroundColor(Color.parseColor("#c1c1c1"));
                homeVideoButton.setBackgroundColor(Color.parseColor("#303F9F"));

                showMenuPopup(v);
                menuCrossLayout = (LinearLayout)AppState.currentView.findViewById(R.id.MainNewsMenuCrossLayout);
                menuCrossButton = (Button)AppState.currentView.findViewById(R.id.MainNewsMenuCrossBtn);
                menuCrossButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppState.currentView.setVisibility(View.INVISIBLE);
                        popupWindow.dismiss();

                    }
                });
                expandableList = (ExpandableListView) AppState.currentView.findViewById(R.id.expandable_list);
                // Only this handler loads menu data; the news and video pop-ups keep their list as
                // inflated. Each tap starts a new task that binds to the list found just above.
                new MenuTask().execute();

            }
        });

        homeLiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens LiveActivity without recoloring the buttons.
                Intent i=new Intent(context, LiveActivity.class);
                v.getContext().startActivity(i);
            }
        });

        logoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Scrolls the pager back to its first page with animation.
                pager.setCurrentItem(0,true);
            }
        });
    }

    /**
     * Runs in three steps: onPreExecute resets menuItems and shows the progress dialog on the UI
     * thread, doInBackground downloads and parses the feed, and onPostExecute binds the result to
     * expandableList and closes the dialog. Network and parse failures only show a toast, so the
     * list is still bound with whatever was collected, possibly nothing.
     */
    private class MenuTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... arg0) {
            JsonFetcher sh = new JsonFetcher();

            // Making a request to url and getting response
            String url = "http://news-portal.example/json-feed/photo-info/all-menu.json";
            // A null result means nothing was fetched and leads to the toast in the else branch.
            String jsonStr = sh.fetchContent(url);


            if (jsonStr != null) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    try {
                        // The parent key must hold a JSON array; a missing key throws
                        // JSONException, which is rethrown to the outer toast.
                        JSONArray parentArray = (JSONArray) jsonObject.get("parent");

                        for(int i = 0; i < parentArray.length(); i++) {
                            NavGroup navGroup = new NavGroup();

                            JSONObject menuObject = parentArray.getJSONObject(i);
                            if (!menuObject.has("id") || !menuObject.has("cat_name") || !menuObject.has("data-url")) continue;
                            String id = menuObject.getString("id");
                            String catName = menuObject.getString("cat_name");
                            String link = menuObject.getString("data-url");
                            navGroup.setName(catName);
                            navGroup.setLink(link);
                            navGroup.setId(id);

                            // Read again for each parent. A missing child key throws JSONException
                            // and ends the whole parse, so the groups already added stay but the
                            // fixed first entry is not inserted.
                            JSONObject childArray = (JSONObject)jsonObject.get("child");

                            Iterator x = childArray.keys();

                            while (x.hasNext()){
                                String key = (String) x.next();
                                // A child entry missing parent_id, cat_name or data-url is
                                // skipped, and the rest of this key is still scanned.
                                try{
                                    JSONArray childrens = (JSONArray)childArray.get(key);
                                    if (childrens.length() > 0) {
                                        // Example: parent id 5, child key k1 holds an entry with
                                        // parent_id 5 and key k2 holds only parent_id 7 entries.
                                        // k1 fills a list and sets it as the children; k2 gets a
                                        // new list that stays empty, so setChildren is not called
                                        // and group 5 keeps k1's entry. If k2 also held a match,
                                        // its list would replace k1's.
                                        subMenuItems = new ArrayList<NavGroup>();
                                        for(int j = 0; j < childrens.length(); j++) {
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
                                            // Runs after every child, but always passes the same
                                            // list object, so items matched later in this key
                                            // still show.
                                            if(subMenuItems.size() > 0) {
                                                navGroup.setChildren(subMenuItems);
                                            }
                                        }
                                    }
                                }catch (JSONException je){

                                }
                            }

                            // Every parent that passed the field check is added, with or without
                            // children.
                            menuItems.add(navGroup);
                        }

                        // The fixed first entry has a name only, with no link or id. It is
                        // inserted at position 0. A parent entry with a missing field is skipped.
                        NavGroup navGroup = new NavGroup();
                        navGroup.setName("হোম");
                        menuItems.add(0, navGroup);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // The catch below shows the message.
                        throw e;
                    }

                } catch (final JSONException e) {
                    // Toasts must be shown on the UI thread, so both failure messages are posted
                    // there from the background thread.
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
            // The parsed menu travels through the menuItems field, not through the return value.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // expandableList is the one found in the latest pop-up, so the menu is bound into that
            // pop-up.
            expandableList.setAdapter(new NavigationMenuAdapter(context, menuItems, expandableList, drawerLayout));

            // Don't show sliding indicator
            expandableList.setGroupIndicator(null);

            expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    // Returning true consumes group clicks, so the list's built-in expand and
                    // collapse on tap does not happen.
                    return true;
                }
            });
            // Dismissed after binding, also when the load failed.
            progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A new list per run, so tapping the gallery button again does not append the menu a
            // second time.
            menuItems = new ArrayList<NavGroup>();

            // Showing progress dialog
            progressDialog = new ProgressDialog(context);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Menu Data is Loading...");
            progressDialog.show();
        }

    }
}
