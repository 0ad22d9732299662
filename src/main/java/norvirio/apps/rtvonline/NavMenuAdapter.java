/*
 * Builds the navigation drawer's two-level menu: each top-level row shows a string from titles,
 * and groups with children expand into a nested FullHeightListView run by a NavGroupAdapter over
 * that group's list in groupItems. getGroupView inflates each header row and, on every call,
 * registers new group and child click listeners on the shared outer ExpandableListView, so the
 * latest registration replaces the earlier one. Group clicks pick an activity by the row's title,
 * pass url, label and a flag in an "arrayValue" extra, and update AppState. Child clicks choose
 * their target from AppState screen flags. The arrow image toggles expansion and rotates itself,
 * and clearCache with deleteRecursive empties the app's cache directory tree.
 */
package norvirio.apps.rtvonline;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.mcc.RTV.R;

import java.io.File;
import java.util.ArrayList;

public class NavMenuAdapter extends BaseExpandableListAdapter {

    private LayoutInflater inflater;
    private Context context;
    String[] titles;
    private ExpandableListView listView;
    /**
     * List of the group last clicked. Both click handlers reassign it from groupItems before
     * reading it, so it never carries over between clicks.
     */
    private ArrayList<NavGroup> currentItems;
    ArrayList<ArrayList<NavGroup>> groupItems;
    private boolean childClicked;
    private RotateAnimation arrowAnimation;
    /**
     * Written by the arrow click and copied into AppState.selectedMenuGroup.
     */
    private int selectedGroup;
    /**
     * Label of the last chosen menu entry. The click handlers copy it into AppState.sectionTitle.
     */
    private String selectedLink;
    /**
     * Set from whichever header row getGroupView bound last. getChildrenCount uses it for group 8,
     * so at least one header must be bound before group 8 is counted.
     */
    private ImageView logoView;
    private DrawerLayout drawerLayout;


    /**
     * titles and groupItems are indexed by the same group position, so groupItems needs an entry
     * for every position that is clicked or expanded.
     */
    public NavMenuAdapter(Context context, String[] titles, ArrayList<ArrayList<NavGroup>> groupItems, ExpandableListView listView, DrawerLayout drawerLayout){
        this.context=context;
        this.inflater=LayoutInflater.from(context);
        this.listView=listView;
        this.drawerLayout=drawerLayout;
        this.titles=titles;
        this.groupItems=groupItems;
    }

    /**
     * Deletes the app cache directory and everything under it. Any exception is caught and
     * dropped, and the boolean from deleteRecursive is not checked.
     */
    public static void clearCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteRecursive(dir);
        } catch (Exception e) {
        }
    }

    /**
     * Depth-first: children are deleted before their directory, because a directory can only be
     * removed once it is empty. For dir/sub/b.txt, b.txt goes first, then sub, then dir. It
     * returns false at the first child that fails and leaves the remaining entries in place. It
     * also returns false for null or for a path that is neither a directory nor a file.
     */
    public static boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
            for (String child : fileOrDirectory.list())
                if (!deleteRecursive(new File(fileOrDirectory, child)))
                    return false;
            return fileOrDirectory.delete();
        }
        if (fileOrDirectory != null && fileOrDirectory.isFile())
            return fileOrDirectory.delete();
        else
            return false;
    }

    /**
     * Groups and children are identified only by position; there are no item objects behind them.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition){
        return childPosition;
    }
    /**
     * Ids equal positions, and hasStableIds reports them as stable.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }
    /**
     * A new nested list is built on every call and convertView is ignored, so nested expansion
     * state is not kept across rebinds. Each group with children has exactly one child, and this
     * view holds the whole submenu.
     */
    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        final FullHeightListView childListView = new FullHeightListView(context);

        // Only positive group positions get an adapter. Group 0 would get an empty nested list,
        // but getChildrenCount gives it no children.
        if(groupPosition>0 || groupPosition==4) {
            NavGroupAdapter adapter = new NavGroupAdapter(context, groupItems.get(groupPosition), childListView, drawerLayout);
            childListView.setAdapter(adapter);
            childListView.setGroupIndicator(null);
            // Accordion behaviour: expanding a nested group collapses the one opened before it.
            // lastExpanded is tracked separately for each nested list and starts at -1, meaning
            // none yet.
            childListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                int lastExpanded = -1;

                @Override
                public void onGroupExpand(int groupPosition) {
                    if (groupPosition != lastExpanded) {
                        childListView.collapseGroup(lastExpanded);
                    }
                    lastExpanded = groupPosition;
                }
            });
        }

        return childListView;
    }
    @Override
    public int getChildrenCount(int groupPosition) {

        // Groups 0, 4, 5, 6, 7 and 8 are leaf entries, and every other group has one child. For
        // example, group 2 returns 1 and group 5 returns 0.
        int children=1;
        if(groupPosition==0 || groupPosition==5 ||groupPosition==6|| groupPosition==7 || groupPosition==4|| groupPosition==8 )children=0;
        // Side effect: each time group 8 is counted, the header logo image is reset.
        if(groupPosition==8)
        {
            logoView.setImageResource(R.drawable.rtvactionbarlogo);
        }
        return children;
    }
    @Override
    public Object getGroup(int groupPosition) {
        return groupPosition;
    }
    @Override
    public int getGroupCount() {
        // titles alone sets the group count, so groupItems may be shorter only for groups that are
        // never clicked or expanded.
        return titles.length;
    }
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }
    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded,
                             View convertView, ViewGroup parent) {

        TextView textView = null;
        ImageView expandImg = null;

        // A recycled row is reused, but its subviews are looked up again and its listeners are
        // replaced on every bind.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.row_first, parent, false);
        textView = (TextView) convertView.findViewById(R.id.rowParentText);
        expandImg = (ImageView) convertView.findViewById(R.id.expand);

          logoView = (ImageView) convertView.findViewById(R.id.rtvLogo);
        expandImg.setImageResource(R.drawable.gorightthin);

        textView.setText(titles[groupPosition]);


        try {
            // The arrow shows only for groups with children. If getChildrenCount throws, for
            // example because logoView is not yet set, the arrow is hidden instead.
            if (getChildrenCount(groupPosition) > 0)
                expandImg.setVisibility(View.VISIBLE);
            else expandImg.setVisibility(View.INVISIBLE);
        }
        catch(Exception e){expandImg.setVisibility(View.INVISIBLE);}

        // This listener is replaced each time any header binds. All instances behave the same
        // because they read only fields and the click's own groupPosition.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View v, int groupPosition, long id) {


                // currentItems is set here and on child clicks, which depend on it. The
                // group position also indexes into the group's own list, so a group needs an entry
                // at its own position for the link branches to run.
                currentItems=groupItems.get(groupPosition);
                childClicked=false;
                // Routing matches the displayed title against the literals below, so any change to
                // titles must keep them in step.
                String selectedGroupLabel=titles[groupPosition];

                  try {

                      // A non-empty group list sends the click to one of three section activities.
                      // An empty list falls to the top-level screens in the else branch.
                      if(currentItems.size()>0) {
                          if(currentItems.get(groupPosition).getUrl()!=null)
                          {
                              if(selectedGroupLabel=="ভিডিও"){
                                  // The extra carries, in order, the item's url, its label and
                                  // "false". Child clicks send "true" in the third slot.
                                  ArrayList<String> myArray = new ArrayList<String>();
                                  selectedLink=currentItems.get(groupPosition).getLabel();
                                  myArray.add(currentItems.get(groupPosition).getUrl());
                                  myArray.add(currentItems.get(groupPosition).getLabel());
                                  myArray.add("false");
                                  // AppState is updated before the activity starts.
                                  AppState.openDefaultSection =false;
                                  AppState.sectionTitle = selectedLink;

                                  String userUrl= currentItems.get(groupPosition).getUrl();
                                  Intent intent = new Intent(context, VideoActivity.class);
                                  intent.putExtra("arrayValue", myArray);
                                  v.getContext().startActivity(intent);
                              }
                              if(selectedGroupLabel=="নিউজ"){
                                  ArrayList<String> myArray = new ArrayList<String>();
                                  selectedLink=currentItems.get(groupPosition).getLabel();
                                  myArray.add(currentItems.get(groupPosition).getUrl());
                                  myArray.add(currentItems.get(groupPosition).getLabel());
                                  myArray.add("false");
                                  AppState.openDefaultSection =false;
                                  AppState.sectionTitle = selectedLink;

                                  String userUrl= currentItems.get(groupPosition).getUrl();
                                  Intent intent = new Intent(context, NewsActivity.class);
                                  intent.putExtra("arrayValue", myArray);
                                  v.getContext().startActivity(intent);
                              }
                              if(selectedGroupLabel=="গ্যালারী"){
                                  ArrayList<String> myArray = new ArrayList<String>();
                                  selectedLink=currentItems.get(groupPosition).getLabel();
                                  myArray.add(currentItems.get(groupPosition).getUrl());
                                  myArray.add(currentItems.get(groupPosition).getLabel());
                                  myArray.add("false");
                                  AppState.openDefaultSection =false;
                                  AppState.sectionTitle = selectedLink;

                                  String userUrl= currentItems.get(groupPosition).getUrl();
                                  Intent intent = new Intent(context, Gallery2Activity.class);
                                  intent.putExtra("arrayValue", myArray);
                                  v.getContext().startActivity(intent);
                              }

                              // A title equal to the empty literal stops here. The drawer stays
                              // open and false is returned, so the list handles the click itself.
                              if(selectedGroupLabel=="")return false;


                              drawerLayout.closeDrawers();
                          }
                      }
                      else{


                          // Only these three titles start an activity. For any other leaf title
                          // the click does nothing and the drawer stays open.
                          if(selectedGroupLabel=="প্রচ্ছদ")

                          {
                              AppState.openDefaultSection =false;
                              Intent intent = new Intent(context, MainActivity.class);
                              v.getContext().startActivity(intent);
                          }
                          if(selectedGroupLabel=="লাইভ")
                          {
                              AppState.openDefaultSection =false;
                              Intent intent = new Intent(context, LiveActivity.class);
                              v.getContext().startActivity(intent);
                          }

                          if(selectedGroupLabel=="পরিচিতি" )
                          {
                              AppState.openDefaultSection =false;
                              Intent intent = new Intent(context, AboutUsActivity.class);
                              v.getContext().startActivity(intent);
                          }

                      }

                  }
                  catch(Exception e){
                      // An exception is logged and the click is still reported as handled.
                      Log.d("",e.getMessage());
                  }

                // Returning true consumes every group click except the empty-title case. The outer
                // list therefore never expands a group by itself, and expansion goes through the
                // arrow's listener.
                return true;
            }
        });


        // The target activity depends on which AppState flag is set, checked in the order videoScreenOpen,
        // galleryScreenOpen, newsScreenOpen.
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View v, int groupPosition, int childPosition, long id) {

                ArrayList<String> myArray = new ArrayList<String>();
                childClicked=true;
                currentItems=groupItems.get(groupPosition);

                // The clicked child is read from the item at index groupPosition of the group's
                // list, then from that item's children at childPosition.
                String userUrl= currentItems.get(groupPosition).getChildren().get(childPosition).getUrl();
                String title=currentItems.get(groupPosition).getChildren().get(childPosition).getLabel();
                myArray.add(userUrl);
                myArray.add(title);
                myArray.add("true");

                selectedLink=currentItems.get(groupPosition).getLabel();
                AppState.sectionTitle = selectedLink;


                // Each flagged branch reopens its screen when the item has a url. When the url is
                // null, it clears the cache and returns to MainActivity with
                // FLAG_ACTIVITY_CLEAR_TOP, which finishes any activities above an existing
                // MainActivity in the task.
                if(AppState.videoScreenOpen){
                    childClicked=false;
                    Intent intent;

                    try {
                      if(currentItems.get(groupPosition).getUrl()!=null)
                    {
                     intent= new Intent(context, VideoActivity.class);
                        v.getContext().startActivity(intent);
                     }
                      else{
                          clearCache(context);
                          intent= new Intent(context, MainActivity.class);
                          intent. setFlags(Intent. FLAG_ACTIVITY_CLEAR_TOP);
                          v.getContext().startActivity(intent);
                      }


                    }
                    catch(Exception e)
                    {
                        Log.d("",e.getMessage());
                    }

                }
                else if(AppState.galleryScreenOpen){
                    childClicked=false;
                    Intent intent;
                    try {
                        if(currentItems.get(groupPosition).getUrl()!=null)
                        {
                            intent= new Intent(context, Gallery2Activity.class);
                            v.getContext().startActivity(intent);
                        }
                        else{
                            clearCache(context);
                            intent= new Intent(context, MainActivity.class);
                            intent. setFlags(Intent. FLAG_ACTIVITY_CLEAR_TOP);
                            v.getContext().startActivity(intent);
                        }


                    }
                    catch(Exception e)
                    {
                        Log.d("",e.getMessage());
                    }

                }
                else if(AppState.newsScreenOpen){
                    childClicked=false;
                    Intent intent;
                    try{
                        if(currentItems.get(groupPosition).getUrl()!=null)
                        {
                            intent= new Intent(context, NewsActivity.class);
                            v.getContext().startActivity(intent);
                        }
                        else{
                            clearCache(context);
                            intent= new Intent(context, MainActivity.class);
                            intent. setFlags(Intent. FLAG_ACTIVITY_CLEAR_TOP);
                            v.getContext().startActivity(intent);
                        }


                    }
                    catch(Exception e)
                    {
                        Log.d("",e.getMessage());
                    }


                }
                else {
                    drawerLayout.closeDrawers();
                    return true;
                }

                drawerLayout.closeDrawers();
                drawerLayout.closeDrawers();
                return  true;
            }
        });


        // isExpanded is the value captured when this row was bound, and it decides whether the tap
        // collapses or expands.
        expandImg.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v){
                selectedGroup=groupPosition;
                AppState.selectedMenuGroup=selectedGroup;

                if (isExpanded) {
                    // The arrow rotates about its own centre (pivot 0.5, 0.5), from 90 to 0
                    // degrees on collapse and from 0 to 90 on expand, over 200 ms. setFillAfter
                    // keeps the final angle after the animation ends.
                    arrowAnimation = new RotateAnimation(90, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    listView.collapseGroup(groupPosition);
                } else {
                    arrowAnimation = new RotateAnimation(0, 90, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    listView.expandGroup(groupPosition, true);
                }
                arrowAnimation.setDuration(200);
                arrowAnimation.setFillAfter(true);
                v.startAnimation(arrowAnimation);

                // Uses the same group-position-as-item-index rule as the group click handler.
                // A menu without an item at that index leaves selectedLink as it was.
                if (groupItems.get(groupPosition).size() > groupPosition)
                    selectedLink=(groupItems.get(groupPosition)).get(groupPosition).getLabel();
            }
        });
        return convertView;
    }
    @Override
    public boolean hasStableIds() {
        // Ids are positions, so they stay stable only while titles and groupItems keep their
        // order.
        return true;
    }
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child is selectable, so child clicks reach the child click listener.
        return true;
    }
}
