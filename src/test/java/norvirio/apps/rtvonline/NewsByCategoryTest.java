/*
 * Runs NewsActivity under Robolectric against FeedServer. openNews starts MainActivity with chosen
 * feeds hidden, taps News, stops the home screen and builds NewsActivity from the recorded intent.
 * shownPage then finds the current tab's fragment by the pager's switcher tag and waits until its
 * spinner is GONE, the sign that the tab's category feed has been handled. Tests change tabs by
 * swiping, by the tab strip or through the home and section drawers, and follow taps into the
 * reader through the intents shadowOf records. Paging tests wait for the adapters' pageNumber to
 * pass 33, after the served page 2 and the 404 pages behind it have all been tried.
 */
package norvirio.apps.rtvonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.mcc.RTV.R;

import feedserver.FeedServer;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** News by category: NewsActivity's tabs, their lists, paging, the story taps and the section drawer. */
@RunWith(RobolectricTestRunner.class)
public class NewsByCategoryTest {
    @After
    public void serveAll() {
        FeedServer.hide();
    }

    /** Starts the app's home screen, with the given feeds answering 404, and taps its News button. */
    private static NewsActivity openNews(String... hidden) throws Exception {
        AppHost.start();
        FeedServer.hide(hidden);
        // The controller is kept, not just the activity, so the home screen can be paused and
        // stopped once News has been started.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        home.get().findViewById(R.id.HomeBtnNews).performClick();
        Intent news = shadowOf(home.get()).getNextStartedActivity();
        // News covers the home, which Android then stops: it lays out and rebinds no more rows
        home.pause().stop();
        return Robolectric.buildActivity(NewsActivity.class, news).setup().get();
    }

    /** The page of the tab the pager shows, once its category feed has been handled. */
    private static View shownPage(NewsActivity news) throws InterruptedException {
        ViewPager pager = news.findViewById(R.id.viewpagerNews);
        // FragmentPagerAdapter tags each page's fragment with android:switcher, the pager id and
        // the position, so the shown tab's fragment follows from the current item.
        String tag = "android:switcher:" + R.id.viewpagerNews + ":" + pager.getCurrentItem();
        // The fragment and its view must both exist before the spinner is read. A GONE spinner
        // means the feed has answered or failed.
        AppHost.waitFor(() -> news.getSupportFragmentManager().findFragmentByTag(tag) != null
                && news.getSupportFragmentManager().findFragmentByTag(tag).getView()
                        .findViewById(R.id.loadingSpinnerId).getVisibility() == View.GONE);
        return news.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    private static String text(View view, int id) {
        // Reads the TextView with the given id under view as a String; a missing id ends in an
        // exception rather than null.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Taps the title of the given tab in the tab strip. */
    private static void tapTab(NewsActivity news, int tab) {
        ((ViewGroup) ((ViewGroup) news.findViewById(R.id.sliding_tabs)).getChildAt(0)).getChildAt(tab).performClick();
    }

    private static void tapRow(ListView list, int position) {
        // A ListView has children only for rows on screen, so the adapter position becomes a child
        // index by subtracting the first visible position. For example, position 4 with first
        // visible 2 is child 2. performItemClick then passes that view, position and id to the
        // item click listener.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
                list.getItemIdAtPosition(position));
    }

    @Test
    public void newsButtonOpensTheFirstTabWithItsHeadStoryOnTop() throws Exception {
        NewsActivity news = openNews();
        View page = shownPage(news);

        // The intent from the home's News button opens tab 0.
        assertEquals(0, ((ViewPager) news.findViewById(R.id.viewpagerNews)).getCurrentItem());
        assertEquals("Bangladesh headline 1", text(page, R.id.titleText));
        RecyclerView list = page.findViewById(R.id.my_recycler_view);
        // the head story is on top only; the list goes on with the second story
        assertEquals("Bangladesh headline 2", text(list.getChildAt(0), R.id.titleText));
        assertTrue(list.getAdapter().getItemCount() >= 10);
    }

    @Test
    public void swipingTappingATitleAndTheHomeDrawerEachShowTheirCategory() throws Exception {
        NewsActivity news = openNews();
        ViewPager pager = news.findViewById(R.id.viewpagerNews);
        shownPage(news);
        // A leftward fake drag over 60 percent of the pager's width makes it settle on the next
        // tab, tab 1, when the drag ends.
        pager.beginFakeDrag();
        pager.fakeDragBy(-pager.getWidth() * 0.6f);
        pager.endFakeDrag();
        assertEquals("Politics headline 1", text(shownPage(news), R.id.titleText));

        // The tab strip's first child holds one view per title, so child 8 is the ninth tab.
        tapTab(news, 8);
        assertEquals("Crime headline 1", text(shownPage(news), R.id.titleText));

        // the home drawer: the news group's economy entry
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ExpandableListView menu = home.findViewById(R.id.expandible_listview);
        // More than two children means the rows are laid out, so the news group's row at index 1
        // exists before its arrow is clicked.
        AppHost.waitFor(() -> menu.getExpandableListAdapter() != null && menu.getChildCount() > 2);
        menu.getChildAt(1).findViewById(R.id.expand).performClick();
        // Once expanded, the news group's children appear at index 2 as their own
        // ExpandableListView. Row 4 is tapped once more than four rows are laid out.
        AppHost.waitFor(() -> menu.getChildAt(2) instanceof ExpandableListView
                && ((ViewGroup) menu.getChildAt(2)).getChildCount() > 4);
        tapRow((ExpandableListView) menu.getChildAt(2), 4);
        Intent open = shadowOf(home).getNextStartedActivity();
        NewsActivity section = Robolectric.buildActivity(NewsActivity.class, open).setup().get();
        // The started NewsActivity opens on tab 4, the entry's position in the news group.
        assertEquals(4, ((ViewPager) section.findViewById(R.id.viewpagerNews)).getCurrentItem());
        assertEquals("Economy headline 1", text(shownPage(section), R.id.titleText));
    }

    @Test
    public void tappingTheHeadStoryOrAListedStoryOpensItInTheReader() throws Exception {
        NewsActivity news = openNews();
        View page = shownPage(news);
        RecyclerView list = page.findViewById(R.id.my_recycler_view);
        // The second story's date is kept so the head story's HTML can be shown not to carry it.
        String secondStoryDate = text(list.getChildAt(0), R.id.textViewVersion);

        page.findViewById(R.id.titleText).performClick();
        Intent head = shadowOf(news).getNextStartedActivity();
        assertEquals(SlidingWebViewActivity.class.getName(), head.getComponent().getClassName());
        String html = head.getStringExtra("URL");
        assertTrue(html.contains("<h2>Bangladesh headline 1</h2>"));
        assertTrue(html.contains("Bangladesh story 1 opens here") && html.contains("Photo: Bangladesh 1"));
        assertFalse(html.contains("null") || html.contains(secondStoryDate));
        // The head story's intent carries the category feed's address as rurl.
        assertEquals("https://www.rtvonline.com/json-feed/bangladesh.json", head.getStringExtra("rurl"));

        // The head story sits above the list, so child 1 is the third story. Its headline is
        // number 3 while lposition is 1.
        list.getChildAt(1).performClick();
        Intent row = shadowOf(news).getNextStartedActivity();
        html = row.getStringExtra("URL");
        assertTrue(html.contains(">Bangladesh headline 3</h2>") && html.contains("<br/>Staff Reporter 3<br/>"));
        assertTrue(html.contains("Bangladesh story 3 opens here"));
        // this story's own date and its featured video in the image's place
        assertTrue(html.contains(text(list.getChildAt(1), R.id.textViewVersion)));
        assertTrue(html.contains("youtube.com/embed/bangladesh-clip"));
        assertEquals("https://www.rtvonline.com/bangladesh/story-3", row.getStringExtra("SURL"));
        assertEquals(1, row.getIntExtra("lposition", -1));
        assertEquals(SlidingWebViewActivity.class.getName(), row.getComponent().getClassName());
    }

    @Test
    public void aLifestyleStoryReadsAsWrittenOnTheReaderPagesPastTheFirst() throws Exception {
        NewsActivity news = openNews();
        // Tab 5 is the lifestyle category used below.
        tapTab(news, 5);
        RecyclerView list = shownPage(news).findViewById(R.id.my_recycler_view);
        // let the loads still running end first
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // THREAD_POOL_EXECUTOR is a ThreadPoolExecutor, so no active task and an empty queue mean
        // the background loads have run. An idle main looper means their results have been
        // delivered.
        AppHost.waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
                && shadowOf(Looper.getMainLooper()).isIdle());
        list.getChildAt(0).performClick();
        SlidingWebViewActivity reader = Robolectric.buildActivity(SlidingWebViewActivity.class,
                shadowOf(news).getNextStartedActivity()).setup().get();
        ((ViewPager) reader.findViewById(R.id.SlidingWebViewPagerId)).setCurrentItem(4);

        // page 4 shows the story four rows further down the list
        FragmentManager pages = reader.getSupportFragmentManager();
        // The reader's page 4 is found by its switcher tag and awaited until its WebView has
        // loaded HTML.
        String tag = "android:switcher:" + R.id.SlidingWebViewPagerId + ":4";
        AppHost.waitFor(() -> pages.findFragmentByTag(tag) != null && shadowOf((WebView) pages.findFragmentByTag(tag)
                .getView().findViewById(R.id.myWebView)).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf((WebView) pages.findFragmentByTag(tag).getView().findViewById(R.id.myWebView))
                .getLastLoadDataWithBaseURL().data;
        // Child 0 is the list's second story, so page 4 holds story 2 + 4 = 6. The HTML is passed
        // as the failure message so a mismatch shows it.
        assertTrue(html, html.contains("Lifestyle story 6 opens here."));
        assertFalse(html, html.contains("Lifestyle1"));
    }

    @Test
    public void theNextPageJoinsTheListOnceAndFailedPagesAddNothing() throws Exception {
        NewsActivity news = openNews();
        RecyclerView list = shownPage(news).findViewById(R.id.my_recycler_view);
        // pageNumber is read directly, since it advances as each next-page load is tried.
        NewsListAdapter adapter = (NewsListAdapter) list.getAdapter();
        // page 2 is served, pages 3 to 33 answer 404
        AppHost.waitFor(() -> adapter.pageNumber > 33);

        // Row 12, the last of 13, holds page 2's third headline. Page 2 was therefore added once,
        // and none of the failed pages appended rows.
        assertEquals(13, adapter.getItemCount());
        assertEquals("News page 2 headline 3", text(list.getChildAt(12), R.id.textViewName));
    }

    @Test
    public void onceThePagesRunOutTheLastStoryTakesTheFootersPlace() throws Exception {
        NewsActivity news = openNews();
        tapTab(news, 3);
        RecyclerView list = shownPage(news).findViewById(R.id.my_recycler_view);
        NewsAdapter8 adapter = (NewsAdapter8) list.getAdapter();
        // page 2 is served, pages 3 to 33 answer 404
        AppHost.waitFor(() -> adapter.pageNumber > 33);

        View last = list.getChildAt(adapter.getItemCount() - 1);
        assertEquals("News page 2 headline 3", text(last, R.id.textViewName));
        assertEquals(View.VISIBLE, last.findViewById(R.id.card_view).getVisibility());
        assertEquals(View.GONE, last.findViewById(R.id.copyRightText).getVisibility());
    }

    @Test
    public void pullToRefreshReloadsAndTheTopButtonScrollsBackUp() throws Exception {
        NewsActivity news = openNews();
        tapTab(news, 1);
        View page = shownPage(news);
        RecyclerView list = page.findViewById(R.id.my_recycler_view);
        // The current adapter is kept so a reload can be recognised by a new adapter instance.
        RecyclerView.Adapter<?> before = list.getAdapter();

        SwipeRefreshLayout pull = page.findViewById(R.id.pullToRefresh);
        NestedScrollView scroll = page.findViewById(R.id.nestedScrollView);
        // All events share one timestamp. The touch starts at y 50 and moves down in 40-pixel
        // steps to 900, far enough for the layout to start refreshing on release.
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 60; y <= 900; y += 40) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 900, 0));
        assertTrue(pull.isRefreshing());
        // the spinner's move into place ends on a drawn frame, which Robolectric does not draw
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        end.invoke(pull.getChildAt(0) == scroll ? pull.getChildAt(1) : pull.getChildAt(0));
        // the feed is read again into a new list
        AppHost.waitFor(() -> list.getAdapter() != before
                && page.findViewById(R.id.loadingSpinnerId).getVisibility() == View.GONE);
        // After the reload, the page again shows tab 1's head story.
        assertEquals("Politics headline 1", text(page, R.id.titleText));

        scroll.scrollTo(0, 600);
        // The scroll must really reach 600, which shows the page is tall enough to need scrolling
        // back.
        assertEquals(600, scroll.getScrollY());
        page.findViewById(R.id.scrollToTop).performClick();
        // each drawn frame moves a smooth scroll on; Robolectric draws none, so do what a frame does
        for (int i = 0; i < 50 && scroll.getScrollY() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            scroll.computeScroll();
        }
        assertEquals(0, scroll.getScrollY());
    }

    @Test
    public void sectionDrawerEntriesOpenTheirTab() throws Exception {
        NewsActivity news = openNews();
        ExpandableListView menu = news.findViewById(R.id.expandable_list);
        // More than four laid-out rows must exist before row 4 is read and tapped.
        AppHost.waitFor(() -> menu.getExpandableListAdapter() != null && menu.getChildCount() > 4);
        assertEquals(10, menu.getExpandableListAdapter().getGroupCount());
        // the entry carries its tab's title
        assertEquals(((ViewPager) news.findViewById(R.id.viewpagerNews)).getAdapter().getPageTitle(3),
                text(menu.getChildAt(4), R.id.list_item_text_view));

        // Row 0 is the home page, so row 4 opens tab 3.
        tapRow(menu, 4);
        Intent open = shadowOf(news).getNextStartedActivity();
        NewsActivity section = Robolectric.buildActivity(NewsActivity.class, open).setup().get();
        assertEquals(3, ((ViewPager) section.findViewById(R.id.viewpagerNews)).getCurrentItem());
        assertEquals("Country headline 1", text(shownPage(section), R.id.titleText));

        // the first entry, the home page, goes back to MainActivity
        tapRow(menu, 0);
        Intent home;
        // Earlier taps may have queued other intents, so recorded ones are popped until
        // MainActivity's appears. If none does, home ends null and the flag check throws.
        do {
            home = shadowOf(news).getNextStartedActivity();
        } while (home != null && !home.getComponent().getClassName().equals(MainActivity.class.getName()));
        // The mask isolates FLAG_ACTIVITY_CLEAR_TOP, so other flags on the intent do not affect
        // the check.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Test
    public void aCategoryFeedAnswering404LeavesItsTabEmptyWithTheSpinnerGone() throws Exception {
        NewsActivity news = openNews("www.news.example/json-feed/crime.json",
                "www.newsportal.example/json-feed/international.json");
        // Each of the two tabs is shown in turn and must end with its spinner gone, an empty head
        // title and no adapter on its list.
        for (int tab : new int[] {8, 2}) {
            tapTab(news, tab);
            View page = shownPage(news);

            assertEquals("", text(page, R.id.titleText));
            assertNull(((RecyclerView) page.findViewById(R.id.my_recycler_view)).getAdapter());
        }
    }
}
