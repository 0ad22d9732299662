/*
 * Starts MainActivity with feeds hidden through FeedServer.hide and checks that the drawer,
 * slider, Live button area and loading layout are all still visible. It also checks that the
 * headline list never gets an adapter and that the drawer menu has seven groups. It then opens
 * group 1 by its arrow, which must expand even though that group has no children.
 */
package norvirio.apps.rtvonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListView;

import androidx.recyclerview.widget.RecyclerView;

import com.mcc.RTV.R;

import feedserver.FeedServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @After
    public void serveAll() {
        // After each test, FeedServer.hide is called with no paths.
        FeedServer.hide();
    }

    @Test
    public void startsWithNoFeedReachableAndShowsItsMainViews() throws Exception {
        AppHost.start();
        FeedServer.hide("");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ExpandableListView drawerMenu = activity.findViewById(R.id.expandible_listview);
        // the last of the feed tasks gives the drawer its menu, empty here
        AppHost.waitFor(() -> drawerMenu.getExpandableListAdapter() != null);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.drawerLayout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sliderLayout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.HomeBtnLOid).getVisibility());
        // The loading layout stays visible and the headline list stays without an adapter, since
        // no headline feed answered.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recyclerLayoutLoadingParent).getVisibility());
        assertNull(((RecyclerView) activity.findViewById(R.id.my_recycler_view)).getAdapter());
        assertEquals(7, drawerMenu.getExpandableListAdapter().getGroupCount());

        // the news menu is empty, so it has no item at its group's index: its arrow still opens it
        drawerMenu.getExpandableListAdapter().getGroupView(1, false, null, drawerMenu).findViewById(R.id.expand).performClick();
        assertTrue(drawerMenu.isGroupExpanded(1));
    }
}
