/*
 * Supplies a two-level navigation drawer list from a list of NavGroup objects, with group rows
 * showing a label and an arrow and child rows showing a name. Each getGroupView call installs
 * fresh group and child click listeners on the shared ExpandableListView, so whichever row was
 * bound last handles every click; the listeners take positions from their own arguments. A click
 * sets AppState fields, starts NewsActivity, VideoActivity, Gallery2Activity or, for entries
 * without a URL, MainActivity after clearing the cache, and closes the drawer. Expanding and
 * collapsing happen only through the arrow, which rotates as it toggles.
 */
package norvirio.apps.rtvonline;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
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
import java.util.List;

/**
 * Group and child ids are plain positions, and the click listeners read groups directly, so this
 * adapter expects the list not to change while the drawer is in use.
 */
public class NavigationMenuAdapter extends BaseExpandableListAdapter {

    private ArrayList<NavGroup> groups;
    private LayoutInflater inflater;
    private RotateAnimation arrowAnimation;
    private ExpandableListView listView;
    private String selectedGroup;
    private boolean childSelected;
    private DrawerLayout drawerLayout;
    private Context context;

    /**
     * The list view and drawer are kept because getGroupView installs click listeners on the list
     * and closes the drawer after each navigation.
     */
    public NavigationMenuAdapter(Context context, ArrayList<NavGroup> groups, ExpandableListView myExpandableList, DrawerLayout drawerLayout) {
        this.groups = groups;
        this.inflater = LayoutInflater.from(context);
        this.listView = myExpandableList;
        this.drawerLayout = drawerLayout;
        this.context = context;

    }

    /**
     * Holds no views; it is set as each row's tag, but every bind looks up its views again with
     * findViewById.
     */
    protected class ViewHolder {

    }

    /**
     * Any exception during deletion is swallowed without logging, so a failed clear never blocks
     * the navigation that follows.
     */
    public static void clearCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteRecursive(dir);

        } catch (Exception e) {
        }
    }

    /**
     * Depth-first: children are deleted before their directory, and the first failed child stops
     * the walk and returns false. A null path, or one that is neither a file nor a directory, also
     * returns false.
     */
    public static boolean deleteRecursive(File fileOrDirectory) {

        if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
            String[] children = fileOrDirectory.list();

            for (int i = 0; i < children.length; i++) {
                boolean success = deleteRecursive(new File(fileOrDirectory, children[i]));

                if (!success) {
                    return false;
                }
            }

            return fileOrDirectory.delete();
        } else {
            if (fileOrDirectory != null && fileOrDirectory.isFile()) {
                return fileOrDirectory.delete();
            } else {
                return false;
            }
        }
    }


    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Children are themselves NavGroup objects, which getChildView relies on when it casts the
        // result.
        return groups.get(groupPosition).getChildren().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {

        // Recycled and fresh rows are handled the same way: the name is written again on each
        // bind, so a reused view never shows a previous child's name.
        NavGroup children = (NavGroup) getChild(groupPosition, childPosition);

        ViewHolder holder = new ViewHolder();
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.list_item_child, parent, false);
            TextView text = (TextView) convertView.findViewById(R.id.list_item_text_child);
            text.setText(children.getName());
            convertView.setTag(holder);
        } else {
            TextView text = (TextView) convertView.findViewById(R.id.list_item_text_child);
            text.setText(children.getName());
            convertView.setTag(holder);
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).getChildren().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns the label string, not the NavGroup; getGroupView casts it to String for the row
        // text.
        return groups.get(groupPosition).getLabel();
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {

        String group = (String) getGroup(groupPosition);
        ViewHolder holder = new ViewHolder();

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.list_item_parent, parent, false);
        }
        TextView text = (TextView) convertView.findViewById(R.id.list_item_text_view);
        text.setText(group);

        ImageView expand = (ImageView) convertView.findViewById(R.id.expand);
        // The arrow image is reset on each bind; any rotation left on it comes from setFillAfter
        // in the arrow's click animation.
        expand.setImageResource(R.drawable.gorightthin);
        try {
            // The arrow is made visible only for groups that have children; otherwise it keeps
            // whatever visibility the layout or a recycled row gave it, and an exception from
            // counting hides it.
            if (getChildrenCount(groupPosition) > 0) {
                expand.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            expand.setVisibility(View.INVISIBLE);
        }
        final ImageView finalExpand = expand;
        // Replaced on every group bind; since the callback gets its own groupPosition, the latest
        // listener serves all groups.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, final int groupPosition, long id) {
                Boolean value = false;
                childSelected = false;
                try {
                    // A group with a URL opens NewsActivity with "arrayValue" holding the URL, the
                    // label and "false"; a group without one clears the cache and returns to
                    // MainActivity, whose CLEAR_TOP flag removes the activities above an existing
                    // MainActivity.
                    if (groups.get(groupPosition).getUrl() != null) {
                        List<String> tabTitles = new ArrayList<String>();
                        selectedGroup = groups.get(groupPosition).getLabel();


                        tabTitles.add(groups.get(groupPosition).getUrl());
                        tabTitles.add(groups.get(groupPosition).getLabel());
                        tabTitles.add(childSelected + "");
                        value = false;
                        AppState.openDefaultSection = value;
                        AppState.sectionTitle = selectedGroup;
                        String myDate = groups.get(groupPosition).getUrl();
                        Intent intent = new Intent(context, NewsActivity.class);
                        intent.putExtra("arrayValue", (ArrayList<String>) tabTitles);
                        v.getContext().startActivity(intent);
                    } else {
                        clearCache(context);
                        Intent intent = new Intent(context, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        v.getContext().startActivity(intent);
                    }
                } catch (Exception e) {
                    Log.d("", e.getMessage());
                }
                drawerLayout.closeDrawers();

                // Assigned again after the try block, so AppState.sectionTitle holds the label
                // even when starting the activity threw.
                selectedGroup = groups.get(groupPosition).getLabel();
                AppState.sectionTitle = selectedGroup;

                // Only the first set flag counts, checked in the order videoScreenOpen, galleryScreenOpen,
                // newsScreenOpen. It can start a second activity, without extras: VideoActivity,
                // Gallery2Activity or NewsActivity.
                if (AppState.videoScreenOpen) {
                    childSelected = false;
                    value = false;
                    AppState.openDefaultSection = value;
                    try {
                        if (groups.get(groupPosition).getUrl() != null) {

                            Intent intent = new Intent(context, VideoActivity.class);
                            v.getContext().startActivity(intent);
                        } else {
                            clearCache(context);
                            Intent intent = new Intent(context, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            v.getContext().startActivity(intent);
                        }
                    } catch (Exception e) {
                        Log.d("", e.getMessage());
                    }
                    drawerLayout.closeDrawers();
                } else if (AppState.galleryScreenOpen) {
                    childSelected = false;
                    value = false;
                    AppState.openDefaultSection = value;
                    try {
                        if (groups.get(groupPosition).getUrl() != null) {

                            Intent intent = new Intent(context, Gallery2Activity.class);
                            v.getContext().startActivity(intent);
                        } else {
                            clearCache(context);
                            Intent intent = new Intent(context, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            v.getContext().startActivity(intent);
                        }
                    } catch (Exception e) {
                        Log.d("", e.getMessage());
                    }
                    drawerLayout.closeDrawers();
                } else if (AppState.newsScreenOpen) {
                    childSelected = false;
                    value = false;
                    AppState.openDefaultSection = value;
                    try {
                        if (groups.get(groupPosition).getUrl() != null) {
                            Intent intent = new Intent(context, NewsActivity.class);
                            v.getContext().startActivity(intent);
                        } else {
                            clearCache(context);
                            Intent intent = new Intent(context, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            v.getContext().startActivity(intent);
                        }
                    } catch (Exception e) {
                        Log.d("", e.getMessage());
                    }
                    drawerLayout.closeDrawers();
                }
                // Returning true marks the click as handled, so tapping a group row does not
                // expand or collapse it; only the arrow does that.
                return true;
            }
        });

        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Boolean value = false;
                List<String> tabTitles = new ArrayList<String>();
                childSelected = true;
                // The child's URL and name are read here; the activity choice below checks the
                // parent group's URL.
                String myDate = groups.get(groupPosition).getChildren().get(childPosition).getUrl();
                String str = groups.get(groupPosition).getChildren().get(childPosition).getName();
                tabTitles.add(myDate);
                tabTitles.add(str);
                tabTitles.add(childSelected + "");

                selectedGroup = groups.get(groupPosition).getLabel();
                AppState.sectionTitle = selectedGroup;


                // When none of the three AppState flags is set, a child click starts no activity
                // and only closes the drawer.
                if (AppState.videoScreenOpen) {
                    childSelected = false;
                    value = false;
                    AppState.openDefaultSection = value;
                    try {
                        if (groups.get(groupPosition).getUrl() != null) {

                            Intent intent = new Intent(context, VideoActivity.class);

                            v.getContext().startActivity(intent);
                        } else {
                            clearCache(context);
                            Intent intent = new Intent(context, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            v.getContext().startActivity(intent);
                        }
                    } catch (Exception e) {
                        Log.d("", e.getMessage());
                    }
                    drawerLayout.closeDrawers();
                } else if (AppState.galleryScreenOpen) {
                    childSelected = false;
                    value = false;
                    AppState.openDefaultSection = value;
                    try {
                        if (groups.get(groupPosition).getUrl() != null) {

                            Intent intent = new Intent(context, Gallery2Activity.class);

                            v.getContext().startActivity(intent);
                        } else {
                            clearCache(context);
                            Intent intent = new Intent(context, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            v.getContext().startActivity(intent);
                        }
                    } catch (Exception e) {
                        Log.d("", e.getMessage());
                    }
                    drawerLayout.closeDrawers();
                } else if (AppState.newsScreenOpen) {
                    childSelected = false;
                    value = false;
                    AppState.openDefaultSection = value;
                    try {
                        if (groups.get(groupPosition).getUrl() != null) {

                            Intent intent = new Intent(context, NewsActivity.class);

                            v.getContext().startActivity(intent);
                        } else {
                            clearCache(context);
                            Intent intent = new Intent(context, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            v.getContext().startActivity(intent);
                        }
                    } catch (Exception e) {
                        Log.d("", e.getMessage());
                    }
                    drawerLayout.closeDrawers();
                }

                drawerLayout.closeDrawers();
                return true;
            }
        });

        // isExpanded is the state captured when this row was bound, and the arrow rotates from 0
        // to 90 degrees on expand and back on collapse.
        expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isExpanded) {
                    arrowAnimation = new RotateAnimation(90f, 0f, Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    listView.collapseGroup(groupPosition);
                } else {
                    arrowAnimation = new RotateAnimation(0f, 90f, Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    listView.expandGroup(groupPosition, true);
                }
                // 200 ms, and setFillAfter keeps the arrow at its end angle after the animation
                // finishes instead of snapping back.
                arrowAnimation.setDuration(200);
                arrowAnimation.setFillAfter(true);
                finalExpand.startAnimation(arrowAnimation);
                selectedGroup = groups.get(groupPosition).getLabel();

            }
        });
        convertView.setTag(holder);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // True because ids equal positions, which does not change while the groups list stays the
        // same.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // The condition compares childPosition with itself, so every child is selectable and the
        // child click listener fires for each one.
        if (childPosition == childPosition) {
            return true;
        }
        return false;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
    }
}
