/*
 * Tests the story reader, SlidingWebViewActivity, as it is reached from the home list, the home
 * slider, a category list and the live headlines. Each test starts the app host and MainActivity,
 * taps a row, and builds the reader from the intent that the tap started. The reader is a
 * ViewPager whose pages are found through the pager adapter's fragment tags and are checked by the
 * HTML their WebViews loaded. Its pages follow the list the story came from, so arrows and swipes
 * walk that list, and each page shows the feed's stories as suggestions. FeedServer hides feeds to
 * check how the reader behaves when they fail.
 */
package norvirio.apps.rtvonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.mcc.RTV.R;

import feedserver.FeedServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class StoryReaderTest {
    @After
    public void serveAll() {
        FeedServer.hide();
    }

    /** The home page with its list loaded from the latest feed. */
    private static RecyclerView homeList(MainActivity home) throws Exception {
        RecyclerView list = home.findViewById(R.id.my_recycler_view);
        // More than seven laid-out rows covers positions 0 to 7, which the tests tap without
        // scrolling.
        AppHost.waitFor(() -> list.getChildCount() > 7);
        return list;
    }

    private static MainActivity home() throws Exception {
        AppHost.start();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps the view and builds the reader from the intent that the tap started. */
    private static SlidingWebViewActivity tapToReader(Activity from, View tapped) {
        tapped.performClick();
        // Robolectric only records the start. The reader is built from that recorded intent, so it
        // gets exactly the extras the tap put in.
        Intent open = shadowOf(from).getNextStartedActivity();
        assertEquals(SlidingWebViewActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(SlidingWebViewActivity.class, open).setup().get();
    }

    private static View page(SlidingWebViewActivity reader, int index) {
        // "android:switcher:<pager id>:<index>" is the tag that FragmentPagerAdapter gives each
        // page it creates; a page the pager has not created yet has no fragment and yields null.
        Fragment f = reader.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.SlidingWebViewPagerId + ":" + index);
        return f == null ? null : f.getView();
    }

    /** The page's own arrow (the suggested cards hold arrows of the same id, hidden). */
    private static View arrow(SlidingWebViewActivity reader, int index, int id) {
        ViewGroup root = (ViewGroup) page(reader, index);
        // Only the page's direct children are searched, so the arrows with the same id nested
        // inside the suggested cards are never returned.
        for (int i = 0; ; i++) {
            if (root.getChildAt(i).getId() == id) {
                return root.getChildAt(i);
            }
        }
    }

    /** The HTML that the page loaded into its two WebViews, once it has. */
    private static String shown(SlidingWebViewActivity reader, int index) throws Exception {
        // The first WebView's load is the sign that the page has its story. The second WebView may
        // have loaded nothing, and then it adds nothing to the result.
        AppHost.waitFor(() -> page(reader, index) != null && loaded(page(reader, index).findViewById(R.id.myWebView)) != null);
        View view = page(reader, index);
        String second = loaded(view.findViewById(R.id.myWebView2));
        return loaded(view.findViewById(R.id.myWebView)) + (second == null ? "" : second);
    }

    private static String loaded(WebView webView) {
        ShadowWebView.LoadDataWithBaseURL data = shadowOf(webView).getLastLoadDataWithBaseURL();
        return data == null ? null : data.data;
    }

    /** The suggested stories under a page, once their feed has answered. */
    private static RecyclerView suggestions(SlidingWebViewActivity reader, int index) throws Exception {
        RecyclerView list = page(reader, index).findViewById(R.id.suggested_recycler_view);
        // Waiting for the spinner to go and for no layout to be pending means the adapter's count
        // and its bound views are settled before they are read.
        AppHost.waitFor(() -> page(reader, index).findViewById(R.id.loadingSpinnerId).getVisibility() == View.GONE
                && !list.isLayoutRequested());
        return list;
    }

    @Test
    public void aStoryTappedOnHomeOpensWithItsTitleDateReporterPictureAndBody() throws Exception {
        MainActivity home = home();
        SlidingWebViewActivity reader = tapToReader(home, homeList(home).findViewHolderForAdapterPosition(2).itemView);

        String html = shown(reader, 0);
        assertTrue(html, html.contains(">Latest headline 3</h2>"));
        assertTrue(html, html.contains("১৬ ডিসেম্বর ২০২৬ ০৩:৪৬"));  // entry_time 2026-12-16 03:46 of story 3
        assertTrue(html, html.contains("Staff Reporter 3"));
        assertTrue(html, html.contains("src='https://newsportal.example/images/3.png'"));
        assertTrue(html, html.contains("Latest story 3 opens here.") && html.contains("The rest of latest story 3."));

        // the ninth story's row opens it too
        RecyclerView list = homeList(home);
        // Position 8 lies past the rows first laid out, so the list is scrolled and the test waits
        // for its holder before tapping it.
        list.scrollToPosition(8);
        AppHost.waitFor(() -> list.findViewHolderForAdapterPosition(8) != null);
        assertTrue(shown(tapToReader(home, list.findViewHolderForAdapterPosition(8).itemView), 0).contains(">Latest headline 9</h2>"));
    }

    @Test
    public void aStoryWhoseBodyHasNoParagraphTagsOpensWhole() throws Exception {
        MainActivity home = home();
        homeList(home).findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        // The tap's intent is reused with its "URL" extra replaced by a body without paragraph
        // tags; the reader must show that text unchanged, with nothing added by the second
        // WebView.
        open.putExtra("URL", "<h2>Plain headline</h2>A story body without paragraph tags");
        SlidingWebViewActivity reader = Robolectric.buildActivity(SlidingWebViewActivity.class, open).setup().get();

        assertEquals("<h2>Plain headline</h2>A story body without paragraph tags", shown(reader, 0));
    }

    @Test
    public void theArrowsAndASwipeMoveToTheNeighbouringStoriesOfTheFeed() throws Exception {
        MainActivity home = home();
        View slider = homeList(home).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sliderLayout);
        // a slide opens the story at the slider's position, 0 here, with the home list as its feed
        ViewGroup slides = slider.findViewById(R.id.daimajia_slider_viewpager);
        SlidingWebViewActivity reader = tapToReader(home, slides.getChildAt(0));
        ViewPager pager = reader.findViewById(R.id.SlidingWebViewPagerId);
        assertTrue(shown(reader, 0).contains(">Latest headline 1</h2>"));

        for (int index = 1; index < 10; index++) {
            // Each right arrow is taken from the page shown, index - 1, and moves the pager one
            // page on. Page 0 holds story 1, so page index shows story index + 1: page 4 shows
            // headline 5.
            arrow(reader, index - 1, R.id.GoRightArrow).performClick();
            assertEquals(index, pager.getCurrentItem());
            String html = shown(reader, index);
            assertTrue(index + ": " + html, html.contains("Latest story " + (index + 1) + " opens here.")
                    && html.contains(">Latest headline " + (index + 1) + "</h2>"));
            // each page lists the feed's stories under its own
            assertEquals(10, suggestions(reader, index).getAdapter().getItemCount());
        }
        // From page 9 the left arrow goes back to page 8, and the swipe then goes back to page 7.
        arrow(reader, 9, R.id.GoLeftArrow).performClick();
        assertEquals(8, pager.getCurrentItem());
        swipeRight(pager);
        assertEquals(7, pager.getCurrentItem());
    }

    /** Drags the pager's page to the right, as a finger does to go back. */
    private static void swipeRight(ViewPager pager) throws Exception {
        long t = SystemClock.uptimeMillis();
        int y = pager.getHeight() / 2;
        // The drag goes down at x 20, then makes ten moves of 25 px 10 ms apart, then goes up at x
        // 270 after 110 ms: 250 px to the right, which the test requires to land on the previous
        // page.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 20 + 25 * i, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 270, y, 0));
        AppHost.waitFor(() -> true);
    }

    @Test
    public void theSuggestionsComeFromTheStorysFeedAndATapOpensThatStory() throws Exception {
        MainActivity home = home();
        SlidingWebViewActivity reader = tapToReader(home, homeList(home).findViewHolderForAdapterPosition(1).itemView);

        RecyclerView suggested = suggestions(reader, 0);
        assertEquals(10, suggested.getAdapter().getItemCount());
        // The second suggestion is the feed's second story, so the suggestions list the feed from
        // its start, not from the open story onward.
        View second = suggested.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Latest headline 2", ((TextView) second.findViewById(R.id.textViewName)).getText().toString());

        // A tapped suggestion opens a new reader whose next page is story 3, so the suggestion
        // hands over its feed as well as its story.
        SlidingWebViewActivity next = tapToReader(reader, second);
        String html = shown(next, 0);
        assertTrue(html, html.contains("<h2>Latest headline 2</h2>"));
        assertTrue(html, html.contains("১৬ ডিসেম্বর ২০২৬ ০৬:৫৩"));  // entry_time 2026-12-16 06:53 of story 2
        assertTrue(shown(next, 1).contains("Latest story 3 opens here."));
    }

    @Test
    public void shareSendsTheStorysLinkFromThePageShown() throws Exception {
        MainActivity home = home();
        SlidingWebViewActivity reader = tapToReader(home, homeList(home).findViewHolderForAdapterPosition(2).itemView);
        // Waits until page 1 has loaded too, so both pages exist before the loop shows each one in
        // turn.
        shown(reader, 1);

        for (int index = 0; index < 2; index++) {
            ((ViewPager) reader.findViewById(R.id.SlidingWebViewPagerId)).setCurrentItem(index);
            MenuItem share = shadowOf(reader).getOptionsMenu().findItem(R.id.nav_share);
            // The share item is run through onMenuItemSelected as the options panel would run it,
            // and it must start a chooser that wraps an ACTION_SEND carrying the story's link.
            reader.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, share);
            Intent chooser = shadowOf(reader).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("https://www.newsportal.example/latest/story-3", send.getStringExtra(Intent.EXTRA_TEXT));
            // only the page shown answers the menu
            assertNull(shadowOf(reader).getNextStartedActivity());
        }
    }

    @Test
    public void aStoryFromACategoryListOrTheLiveHeadlinesOpensTheSameWay() throws Exception {
        MainActivity home = home();
        RecyclerView homeList = homeList(home);
        // Robolectric keeps laying out the home left behind: its list's binds (which hand the
        // reader their own list) are let end first
        AppHost.waitFor(() -> ((NewsAdapter) homeList.getAdapter()).pageNumber > 33);
        // Both buttons are clicked before either screen is built, and each getNextStartedActivity
        // takes the intent that its own click started.
        home.findViewById(R.id.HomeBtnNews).performClick();
        Intent toNews = shadowOf(home).getNextStartedActivity();
        home.findViewById(R.id.HomeBtnLive).performClick();
        Intent toLive = shadowOf(home).getNextStartedActivity();
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class, toNews).setup().get();
        RecyclerView list = news.findViewById(R.id.my_recycler_view);
        // More than two rows ensures position 1 is bound before it is tapped.
        AppHost.waitFor(() -> list.getChildCount() > 2);

        SlidingWebViewActivity reader = tapToReader(news, list.findViewHolderForAdapterPosition(1).itemView);
        String html = shown(reader, 0);
        // the list's second row is the feed's third story (the first stands above the list)
        assertTrue(html, html.contains("Bangladesh headline 3") && html.contains("Bangladesh story 3 opens here."));
        assertTrue(html, html.contains("১৬ ডিসেম্বর ২০২৬ ০৩:৪৬"));
        // The next page is the category feed's fourth story, so the reader pages through the
        // category list it came from.
        assertTrue(shown(reader, 1).contains(">Bangladesh headline 4</h2>"));

        LiveActivity live = Robolectric.buildActivity(LiveActivity.class, toLive).setup().get();
        RecyclerView headlines = live.findViewById(R.id.my_recycler_view);
        // The live list shows five headlines. Its second entry opens Latest headline 2, whose next
        // page is story 3, so the live list hands over the latest feed.
        AppHost.waitFor(() -> headlines.getChildCount() == 5);
        reader = tapToReader(live, headlines.getChildAt(1));
        html = shown(reader, 0);
        assertTrue(html, html.contains(">Latest headline 2</h2>") && html.contains("Latest story 2 opens here."));
        assertTrue(html, html.contains("১৬ ডিসেম্বর ২০২৬ ০৬:৫৩"));
        assertTrue(shown(reader, 1).contains("Latest story 3 opens here."));
    }

    @Test
    public void aFeedThatFailsLeavesTheReaderOnItsStoryAndPagesPastTheListSayNoData() throws Exception {
        AppHost.start();
        // no further lead pages, so the home list holds the latest feed's ten stories
        FeedServer.hide("www.newsportal.example/api/");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = homeList(home);
        // Hiding the latest feed once the list is loaded leaves the reader only the list it is
        // handed: its pages still show stories, but the suggestions feed yields nothing.
        FeedServer.hide("www.newsportal.example/api/", "www.newsportal.example/json-feed/latest.json");
        // Position 7 is the eighth story, so pages 0, 1 and 2 hold stories 8, 9 and 10, the end of
        // the ten-story list.
        SlidingWebViewActivity reader = tapToReader(home, list.findViewHolderForAdapterPosition(7).itemView);

        assertTrue(shown(reader, 0).contains(">Latest headline 8</h2>"));
        // The unreachable suggestions feed leaves an adapter with no items rather than no adapter.
        assertEquals(0, suggestions(reader, 0).getAdapter().getItemCount());
        assertTrue(shown(reader, 1).contains(">Latest headline 9</h2>"));

        ((ViewPager) reader.findViewById(R.id.SlidingWebViewPagerId)).setCurrentItem(3);
        // Page 3 would hold an eleventh story that the list does not have, so it shows the no-data
        // message with its scroll view invisible, while page 2 still shows story 10.
        AppHost.waitFor(() -> page(reader, 3).findViewById(R.id.noDataFoundMsg).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, page(reader, 3).findViewById(R.id.nestedScrollView).getVisibility());
        assertTrue(shown(reader, 2).contains(">Latest headline 10</h2>"));
    }
}
