/*
 * Exercises MainActivity, the home screen, with every feed served. @Before runs AppHost.start,
 * builds the activity and waits until the news list has an adapter and a laid-out row, and @After
 * makes every feed reachable again. The tests cover the list's paging and slider, the action-bar
 * search, the drawer menu, the bottom bar and options menu, the search page and the exit dialog.
 * Started screens are only recorded as intents, so a test that needs the next screen builds it
 * from that intent. Row texts are read from laid-out views, so each read follows a wait.
 */
package norvirio.apps.rtvonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.slider.library.SliderLayout;
import com.mcc.RTV.R;

import feedserver.FeedServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private MainActivity home;
    /**
     * The home news list, shared by the tests and their helper.
     */
    private RecyclerView list;

    @Before
    public void startHome() throws Exception {
        AppHost.start();
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = home.findViewById(R.id.my_recycler_view);
        // The list fills only after the background feed results reach the main looper.
        AppHost.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
    }

    @After
    public void serveAll() {
        FeedServer.hide();
    }

    private String rowTitle(int position) {
        // findViewByPosition returns only laid-out rows; an off-screen position gives null, so
        // callers read rows they know are shown.
        return ((TextView) list.getLayoutManager().findViewByPosition(position).findViewById(R.id.textViewName)).getText().toString();
    }

    @Test
    public void latestNewsListHeadlineSliderAndLoadMore() throws Exception {
        assertEquals("Latest headline 2", rowTitle(1));
        // the last row asks for the next page of the lead feed; its stories join the list
        AppHost.waitFor(() -> list.getAdapter().getItemCount() >= 30);
        assertEquals("Lead Page 1 headline 1", rowTitle(10));
        assertEquals("Lead Page 2 headline 1", rowTitle(20));
        SliderLayout headlines = list.getLayoutManager().findViewByPosition(0).findViewById(R.id.sliderLayout);
        // The headline slider in row 0 is expected to be visible.
        assertEquals(View.VISIBLE, ((View) headlines.getParent()).getVisibility());
    }

    @Test
    public void videoSliderFirstScrollLoadsTheChannelNewsChain() throws Exception {
        // videoLoadState, videoItems and pageNumber are package-visible, so the tests read them
        // directly.
        NewsAdapter adapter = (NewsAdapter) list.getAdapter();
        // the slider's first page-scroll event (its first layout already sends one) starts the
        // chain noon, afternoon, district, evening, night, whose first videos join the morning one
        AppHost.waitFor(() -> adapter.videoLoadState == 1);
        StringBuilder titles = new StringBuilder();
        for (VideoItem2 video : adapter.videoItems) {
            titles.append(video.getTitle()).append('|');
        }
        // One title per channel in chain order, each the eighth episode, after the morning one.
        assertEquals("Morning News episode 8|Noon episode 8|Afternoon News episode 8|District News episode 8|"
                + "Evening News episode 8|Night News episode 8|", titles.toString());
    }

    @Test
    public void searchBoxFiltersAsYouTypeAndItsCloseButtonClosesIt() throws Exception {
        // The search field lives in the action bar's custom view rather than in the activity
        // layout.
        EditText searchField = (EditText) home.getSupportActionBar().getCustomView().findViewById(R.id.searchViewId);
        assertEquals(View.VISIBLE, searchField.getVisibility());
        // once the list has stopped paging
        AppHost.waitFor(() -> ((NewsAdapter) list.getAdapter()).pageNumber > 33);
        searchField.setText("Latest headline 3");
        // Exactly one match, laid out so that it can be read and tapped.
        AppHost.waitFor(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        // the matching story is listed and opens on a tap
        assertEquals("Latest headline 3", rowTitle(0));
        list.getChildAt(0).performClick();
        // The URL extra carries the story's HTML, so its heading is looked for in it.
        assertTrue(shadowOf(home).getNextStartedActivity().getStringExtra("URL").contains(">Latest headline 3</h2>"));

        home.getSupportActionBar().getCustomView().findViewById(R.id.searchCrossBtnId).performClick();
        // The close button hides the field as INVISIBLE, not GONE, and shows the search icon
        // again.
        assertEquals(View.INVISIBLE, searchField.getVisibility());
        assertEquals(View.VISIBLE, home.getSupportActionBar().getCustomView().findViewById(R.id.searchIconId).getVisibility());
    }

    @Test
    public void deletingACharacterOfTheSearchTextKeepsTheListFiltered() throws Exception {
        EditText searchField = (EditText) home.getSupportActionBar().getCustomView().findViewById(R.id.searchViewId);
        AppHost.waitFor(() -> ((NewsAdapter) list.getAdapter()).pageNumber > 33);
        searchField.setText("Latest headline 3");
        AppHost.waitFor(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        // a backspace leaves "Latest headline ", which the ten latest stories hold, and no page story
        searchField.getText().delete(searchField.length() - 1, searchField.length());
        // All ten latest stories match again; the page stories do not.
        AppHost.waitFor(() -> list.getAdapter().getItemCount() == 10 && list.getChildCount() > 0);
        assertEquals("Latest headline 1", rowTitle(0));
    }

    @Test
    public void drawerEntryOpensItsSectionOnItsTab() throws Exception {
        ExpandableListView drawerMenu = home.findViewById(R.id.expandible_listview);
        AppHost.waitFor(() -> drawerMenu.getExpandableListAdapter() != null);
        ((DrawerLayout) home.findViewById(R.id.drawerLayout)).openDrawer(Gravity.START);
        // drawer group (news, video, gallery), entry in its menu feed, screen it opens, that entry's tab
        Object[][] cases = {{1, 1, NewsActivity.class, R.id.viewpagerNews, 1}, {2, 2, VideoActivity.class, R.id.viewpagerVideo, 1},
                {3, 2, Gallery2Activity.class, R.id.viewpagerGallery2, 2}};
        for (Object[] c : cases) {
            int group = (Integer) c[0];
            int entry = (Integer) c[1];
            // Waits for layout so that the row for a group is its index minus the first visible
            // position.
            AppHost.waitFor(() -> !drawerMenu.isLayoutRequested()
                    && drawerMenu.getChildAt(group - drawerMenu.getFirstVisiblePosition()).findViewById(R.id.expand) != null);
            // The expand view opens the group; its entries appear as a nested ExpandableListView
            // in the next row.
            drawerMenu.getChildAt(group - drawerMenu.getFirstVisiblePosition()).findViewById(R.id.expand).performClick();
            AppHost.waitFor(() -> drawerMenu.getChildAt(group + 1 - drawerMenu.getFirstVisiblePosition()) instanceof ExpandableListView);
            ExpandableListView entries = (ExpandableListView) drawerMenu.getChildAt(group + 1 - drawerMenu.getFirstVisiblePosition());
            AppHost.waitFor(() -> entries.getChildCount() > entry);
            // entry indexes the nested list's child views, and is also passed as the position and
            // id.
            entries.performItemClick(entries.getChildAt(entry), entry, entry);

            Intent opened = shadowOf(home).getNextStartedActivity();
            assertEquals(((Class<?>) c[2]).getName(), opened.getComponent().getClassName());
            Activity section = Robolectric.buildActivity(((Class<?>) c[2]).asSubclass(Activity.class), opened).setup().get();
            assertEquals(c[4], ((ViewPager) section.findViewById((Integer) c[3])).getCurrentItem());
            // Collapsing keeps the next group's row from being shifted by this group's nested
            // list.
            drawerMenu.collapseGroup(group);
        }
    }

    @Test
    public void bottomBarAndOptionsMenuOpenTheirScreens() throws Exception {
        int[] buttons = {R.id.HomeBtnNews, R.id.HomeBtnVideo, R.id.HomeBtnGallery, R.id.HomeBtnLive};
        Class<?>[] screens = {NewsActivity.class, VideoActivity.class, Gallery2Activity.class, LiveActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        int[] items = {R.id.searchBtnId, R.id.settingsContactUs, R.id.settingsHelp};
        Class<?>[] pages = {SearchActivity.class, AboutUsActivity.class, AboutUsActivity.class};
        for (int i = 0; i < items.length; i++) {
            // clickMenuItem sends the item through the options-menu handling; Contact Us and Help
            // both open AboutUsActivity.
            shadowOf(home).clickMenuItem(items[i]);
            assertEquals(pages[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void searchPageFindsAStoryByAWordAndOpensItAndAboutUsShowsItsPage() throws Exception {
        shadowOf(home).clickMenuItem(R.id.searchBtnId);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView results = search.findViewById(R.id.searchResultRecyclerView);
        ((EditText) search.findViewById(R.id.searchPageFieldId)).setText("Latest Headline 4");
        AppHost.waitFor(() -> results.getAdapter().getItemCount() == 1 && results.getChildCount() == 1);
        assertEquals("Latest headline 4", ((TextView) results.getChildAt(0).findViewById(R.id.textViewName)).getText().toString());
        results.getChildAt(0).performClick();
        Intent reader = shadowOf(search).getNextStartedActivity();
        assertEquals(SlidingWebViewActivity.class.getName(), reader.getComponent().getClassName());
        assertTrue(reader.getStringExtra("URL").contains("Latest headline 4"));
        // the reader is handed that story's own list, feed and place in the list
        assertEquals("https://www.newsportal.example/json-feed/latest.json", reader.getStringExtra("rurl"));
        // lposition is an index into AppState.selectedNews, where the test expects the tapped
        // result.
        assertEquals("Latest headline 4", AppState.selectedNews.get(reader.getIntExtra("lposition", -1)).getVideoTitle());

        // Help is opened from the home screen's menu, not from the search page.
        shadowOf(home).clickMenuItem(R.id.settingsHelp);
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertTrue(((TextView) about.findViewById(R.id.aboutUsText)).getText().length() > 0);
    }

    @Test
    public void backAsksBeforeLeavingAndLeavesOnYes() throws Exception {
        // Back on the home screen shows a confirmation dialog instead of leaving at once.
        home.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(home.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Finishing may not be immediate after the Yes tap, so the test waits for it.
        AppHost.waitFor(() -> home.isFinishing());
    }
}
