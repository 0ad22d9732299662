/*
 * Feeds a list of NavGroup entries to an ExpandableListView in a navigation drawer, with groups as
 * rows and their children as sub-rows. Each time a group row is bound, getGroupView installs fresh
 * group and child click listeners on the whole list. A click either opens NewsActivity,
 * VideoActivity or Gallery2Activity, picked by AppState.selectedMenuGroup and given the group's
 * url and label, or, when the url is null, clears the app cache and returns to MainActivity. After
 * that the drawer closes. An arrow on each row expands or collapses it with a short rotation.
 */
package norvirio.apps.rtvonline;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.mcc.RTV.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NavGroupAdapter extends BaseExpandableListAdapter {
    /**
     * Held by reference from the constructor; positions in this list are used directly as group
     * ids.
     */
    List<NavGroup> groups;
    ExpandableListView listView;
    private int selectedGroup;
    private RotateAnimation arrowAnimation;

    private String selectedTitle;
    private boolean itemClicked;
    /**
     * Used for the inflater service and as the source of every Intent built below.
     */
    private Context context;
    /**
     * Closed after every group or child click, whether or not an activity was started.
     */
    private DrawerLayout drawer;




    /**
     * Stores the four references only; listView gets its click listeners later, from getGroupView.
     */
    public NavGroupAdapter(Context context, List<NavGroup> groups, ExpandableListView listView, DrawerLayout drawer) {
        this.context = context;
        this.groups = groups;
        this.drawer = drawer;
        this.listView = listView;
    }

    /**
     * Deletes the app's cache directory with everything in it. Any exception is swallowed, so a
     * failed or partial delete stays silent.
     */
    public static void clearCache(Context cntxt) {
        try {
            deleteRecursive(cntxt.getCacheDir());
        } catch (Exception e) {
        }
    }

    /**
     * Deletes depth-first: each child, recursing into subdirectories, then the directory itself,
     * because File.delete fails on a non-empty directory. It stops at the first child that can't
     * be removed and returns false, leaving the rest in place. For example, cache/a.txt and
     * cache/img/b.png go as a.txt, b.png, img, then cache. A null or missing path returns false.
     */
    public static boolean deleteRecursive(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteRecursive(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getChildren();
    }

    /**
     * Ids are positions, so they are unique only within one group.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {

        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, and convertView is never reused.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(R.layout.row_third, null);
        TextView txtChild = convertView.findViewById(R.id.rowThirdText);
        // getTitle returns the child's label.
        txtChild.setText(groups.get(groupPosition).getChildren().get(childPosition).getTitle());

        return convertView;


    }

    /**
     * Throws NullPointerException when the group's children were never set; getGroupView catches
     * that case.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).getChildren().size();
    }

    @Override
    public Object getGroup(int groupPosition) {

        return groups.get(groupPosition);

    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    /**
     * The position doubles as the id.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }


    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Layout inflaltion
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);



        // Reuses a recycled row when one is given, so everything below must reset its contents.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_second, parent, false);
        }


        TextView lblListHeader = (TextView) convertView.findViewById(R.id.rowSecondText);
        final ImageView expandImageView = (ImageView) convertView.findViewById(R.id.expandChild);
        // Reset on each bind, because a recycled row may still show another group's icon.
        expandImageView.setImageResource(R.drawable.arrow_up_exp_white);
        lblListHeader.setText(groups.get(groupPosition).getLabel());

        // The arrow shows only for groups that have children. A group with an empty list or no
        // list keeps the arrow's space but hides it.
        try {
            if (getChildrenCount(groupPosition)>0) {
                expandImageView.setVisibility(View.VISIBLE);
            } else {
                expandImageView.setVisibility(View.INVISIBLE);
            }
        }
        catch (Exception ex){
            expandImageView.setVisibility(View.INVISIBLE);
        }

        // Set on the whole list, not on this row, so every bind replaces the previous listener.
        // The listener reads its own groupPosition argument, so replacing it does not change which
        // group a click acts on.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                itemClicked = false;
                try{
                    // A non-null url opens a screen chosen by AppState.selectedMenuGroup: 1
                    // NewsActivity, 2 VideoActivity, 3 Gallery2Activity. Any other tab opens
                    // nothing, but the drawer still closes.
                    if(groups.get(groupPosition).getUrl()!=null){
                     if (AppState.selectedMenuGroup == 1) {

                            // The extra is positional: url, label, then the string "false".
                            // AppState.sectionTitle gets the label before the activity starts.
                            ArrayList<String> list = new ArrayList<String>();
                            selectedTitle = groups.get(groupPosition).getLabel();
                            list.add(groups.get(groupPosition).getUrl());

                            list.add(groups.get(groupPosition).getLabel());
                            list.add("false");
                            AppState.openDefaultSection = false;

                            AppState.sectionTitle = selectedTitle;
                            String selectedCode = groups.get(groupPosition).getUrl();

                            Intent intent = new Intent(context, NewsActivity.class);
                            intent.putExtra("arrayValue", list);
                            v.getContext().startActivity(intent);
                        }
                        // These checks are separate ifs, but selectedMenuGroup holds one value at
                        // a time, so at most one activity starts.
                        if (AppState.selectedMenuGroup == 2) {

                            ArrayList<String> list = new ArrayList<String>();
                            selectedTitle = groups.get(groupPosition).getLabel();
                            list.add(groups.get(groupPosition).getUrl());

                            list.add(groups.get(groupPosition).getLabel());
                            list.add("false");
                            AppState.openDefaultSection = false;

                            AppState.sectionTitle = selectedTitle;
                            String selectedCode = groups.get(groupPosition).getUrl();

                            Intent intent = new Intent(context, VideoActivity.class);
                            intent.putExtra("arrayValue", list);

                            v.getContext().startActivity(intent);
                        }
                        if (AppState.selectedMenuGroup == 3) {


                            ArrayList<String> list = new ArrayList<String>();
                            selectedTitle = groups.get(groupPosition).getLabel();
                            list.add(groups.get(groupPosition).getUrl());

                            list.add(groups.get(groupPosition).getLabel());
                            list.add("false");
                            AppState.openDefaultSection = false;

                            AppState.sectionTitle = selectedTitle;
                            String selectedCode = groups.get(groupPosition).getUrl();
                            Intent intent = new Intent(context, Gallery2Activity.class);
                            intent.putExtra("arrayValue", list);
                            v.getContext().startActivity(intent);
                        }
                    }
                    else{
                        // The cache is cleared first, then MainActivity is started.
                        // FLAG_ACTIVITY_CLEAR_TOP finishes every activity above an existing
                        // MainActivity in the task.
                        clearCache(context);
                        Intent intent = new Intent(context, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        v.getContext().startActivity(intent);
                    }
                }
                catch (Exception e) {
                    // A failure is only logged; control still reaches the drawer close below.
                    Log.d("", e.getMessage());
                }
                drawer.closeDrawers();

                // Returning true marks the click as handled, so the list does not expand or
                // collapse the group on its own; only the arrow does that.
                return true;
            }
        });
        // Routes a child click the same way as a group click, keyed by groupPosition: the same url
        // check, the same AppState writes and the same activity choice.
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, final int childPosition, long id) {
                itemClicked = false;

                try{
                    if(groups.get(groupPosition).getUrl()!=null){
                        if (AppState.selectedMenuGroup == 1) {
                            ArrayList<String> list = new ArrayList<String>();
                            selectedTitle = groups.get(groupPosition).getLabel();
                            list.add(groups.get(groupPosition).getUrl());

                            list.add(groups.get(groupPosition).getLabel());
                            list.add("false");
                            AppState.openDefaultSection = false;

                            AppState.sectionTitle = selectedTitle;
                            String selectedCode = groups.get(groupPosition).getUrl();

                            Intent intent = new Intent(context, NewsActivity.class);
                            intent.putExtra("arrayValue", list);

                            v.getContext().startActivity(intent);
                        }
                        if (AppState.selectedMenuGroup == 2) {


                            ArrayList<String> list = new ArrayList<String>();
                            selectedTitle = groups.get(groupPosition).getLabel();
                            list.add(groups.get(groupPosition).getUrl());

                            list.add(groups.get(groupPosition).getLabel());
                            list.add("false");
                            AppState.openDefaultSection = false;

                            AppState.sectionTitle = selectedTitle;
                            String selectedCode = groups.get(groupPosition).getUrl();

                            Intent intent = new Intent(context, VideoActivity.class);
                            intent.putExtra("arrayValue", list);

                            v.getContext().startActivity(intent);
                        }
                        if (AppState.selectedMenuGroup == 3) {


                            ArrayList<String> list = new ArrayList<String>();
                            selectedTitle = groups.get(groupPosition).getLabel();
                            list.add(groups.get(groupPosition).getUrl());

                            list.add(groups.get(groupPosition).getLabel());
                            list.add("false");
                            AppState.openDefaultSection = false;

                            AppState.sectionTitle = selectedTitle;
                            String selectedCode = groups.get(groupPosition).getUrl();
                            Intent intent = new Intent(context, Gallery2Activity.class);
                            intent.putExtra("arrayValue", list);
                            v.getContext().startActivity(intent);
                        }
                    }
                    else{
                        // Same null-url path as for groups: the cache is cleared and MainActivity
                        // is brought forward.
                        clearCache(context);
                        final Intent intent = new Intent(context, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        v.getContext().startActivity(intent);
                    }
                }
                catch (Exception e) {
                    Log.d("", e.getMessage());
                }
                drawer.closeDrawers();
                // Returning true consumes the child click.
                return true;
            }
        });


        // Rotates the arrow and toggles the group. isExpanded is the state when this row was
        // bound, not when it is tapped.
        expandImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                selectedGroup = groupPosition;
                if (isExpanded) {
                    // Pivots at the image centre (0.5 of its width and height): 90 to 0 degrees on
                    // collapse, 0 to 90 on expand.
                    arrowAnimation = new RotateAnimation(90, 0, RotateAnimation.RELATIVE_TO_SELF, .5f, RotateAnimation.RELATIVE_TO_SELF,
                            .5f);
                    listView.collapseGroup(groupPosition);
                } else {
                    arrowAnimation = new RotateAnimation(0, 90, RotateAnimation.RELATIVE_TO_SELF, .5f, RotateAnimation.RELATIVE_TO_SELF,
                            .5f);
                    listView.expandGroup(groupPosition, true);
                }

                // Runs for 200 ms; setFillAfter keeps the final angle after the animation ends
                // instead of snapping back.
                arrowAnimation.setDuration(200);
                arrowAnimation.setFillAfter(true);

                expandImageView.startAnimation(arrowAnimation);
                selectedTitle = groups.get(groupPosition).getLabel();

            }
        });
        return convertView;
    }

    /**
     * Ids are positions, so they stay stable only while groups is not reordered or changed.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Every child accepts clicks, which lets the child listener fire.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
