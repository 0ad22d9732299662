/*
 * Drives LiveActivity under Robolectric against FeedServer. Most tests reach it from
 * MainActivity's Live button through openLive, which waits until the latest-video list has an
 * adapter and the slider is visible. They then check the live player page, the six featured
 * slides, the headline and video lists, search filtering and the three link buttons. Other tests
 * hide chosen feeds with FeedServer.hide before the page starts and check which sections still
 * fill; after each test the @After hook calls hide with no paths. Each tap is checked through the
 * intent popped by shadowOf(...).getNextStartedActivity(), which is then passed to buildActivity
 * to start the next screen.
 */
package norvirio.apps.rtvonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.daimajia.slider.library.SliderLayout;
import com.mcc.RTV.R;

import feedserver.FeedServer;

import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LiveActivityTest {
    @After
    public void serveAll() {
        FeedServer.hide();
    }

    /** Home's bottom-bar Live button, then the page built from the intent it starts, with its feeds loaded. */
    private static LiveActivity openLive() throws Exception {
        // AppHost.start comes before any activity is built; every test here calls it first,
        // directly or through openLive.
        AppHost.start();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.HomeBtnLive).performClick();
        // The click only records the intent. Popping it lets the test both check its target and
        // build LiveActivity with whatever extras MainActivity put on it.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), intent.getComponent().getClassName());
        LiveActivity live = Robolectric.buildActivity(LiveActivity.class, intent).setup().get();
        RecyclerView videos = live.findViewById(R.id.my_recycler_view2);
        View slider = live.findViewById(R.id.sliderLayout);
        // The feeds load in background tasks, so the page is returned only once the video list has
        // an adapter and the slider has been made visible. Callers can then read either at once.
        AppHost.waitFor(() -> videos.getAdapter() != null && slider.getVisibility() == View.VISIBLE);
        return live;
    }

    /** The view showing text under root, or null. */
    private static View withText(View root, String text) {
        // contentEquals compares against the CharSequence itself, so styled text matches as well
        // as plain strings.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        // The search is depth-first over children in layout order, so with several matches the
        // first in that order wins. A view that is not a ViewGroup ends the loop at once.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void liveButtonOpensThePageAndItsPlayerLoadsTheLivePage() throws Exception {
        LiveActivity live = openLive();
        WebView player = live.findViewById(R.id.livewebview);
        // The player is filled through loadDataWithBaseURL rather than a URL load. The shadow's
        // last recorded call is checked for the embedded iframe in its data and for the charset in
        // its mime type.
        assertTrue(shadowOf(player).getLastLoadDataWithBaseURL().data.contains("<iframe src=https://ssl.jagobd.com/channel/live.php"));
        assertEquals("text/html;charset=utf-8", shadowOf(player).getLastLoadDataWithBaseURL().mimeType);
    }

    @Test
    public void eachFeaturedSlideOpensItsProgrammeSet() throws Exception {
        LiveActivity live = openLive();
        SliderLayout slider = live.findViewById(R.id.sliderLayout);
        // Titles are listed in slider order, so index i % 6 picks the slide for each pass and i %
        // 6 + 1 is the feed number the tap must set. For example, the third pass (i = 2) expects
        // Music hour, selectedFeed 3 and the embed id featured-3.
        String[] titles = {"Morning news", "Star talk", "Music hour", "Talk show", "Single drama", "Quran recital"};
        // the seventh swipe comes round to the first slide again
        for (int i = 0; i < 7; i++) {
            // The first pass taps the slide shown at start; later passes advance one slide without
            // animation first.
            if (i > 0) {
                slider.moveNextPosition(false);
            }
            // A condition that already holds lets AppHost.waitFor give pending work its turn
            // before the slide's text is looked up.
            AppHost.waitFor(() -> true);
            View slide = withText(slider, titles[i % 6]);
            // The matched text view carries no click listener itself. Climbing its parents finds
            // the slide view that does.
            while (!slide.hasOnClickListeners()) {
                slide = (View) slide.getParent();
            }
            slide.performClick();
            Intent intent = shadowOf(live).getNextStartedActivity();
            assertEquals(VideosDetailsActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(i % 6 + 1, GlobalState.selectedFeed);
            // SURL holds the embed address closed by a double quote, while URL holds it inside
            // single quotes. Both extras are HTML built around the same id.
            assertTrue(intent.getStringExtra("SURL").contains("embed/featured-" + (i % 6 + 1) + "\""));
            assertTrue(intent.getStringExtra("URL").contains("'https://www.youtube.com/embed/featured-" + (i % 6 + 1) + "'"));
            // with the slide's own publish time (01:00 for the first) and title
            assertTrue(intent.getStringExtra("URL").contains("০" + "১২৩৪৫৬".charAt(i % 6) + ":০০ <br/></h2>" + titles[i % 6] + " "));
        }
    }

    @Test
    public void channelNewsPagesWhoseFeedsAreUnreachableHideTheirSpinnerAndListNothing() throws Exception {
        LiveActivity live = openLive();
        View slide = withText(live.findViewById(R.id.sliderLayout), "Morning news");
        while (!slide.hasOnClickListeners()) {
            slide = (View) slide.getParent();
        }
        // The tap records an intent for VideosDetailsActivity. That intent stays queued while the
        // feeds are hidden, so the pages built from it meet 404s from the start.
        slide.performClick();
        // the feeds of every page
        FeedServer.hide("rtvonline.com/json-feed/video-info/rtv-news/morning-news.json",
                "rtvonline.com/json-feed/video-info/rtv-news/noon.json",
                "rtvonline.com/json-feed/video-info/rtv-news/afternoon-news.json",
                "rtvonline.com/json-feed/video-info/rtv-news/evening-news.json",
                "rtvonline.com/json-feed/video-info/rtv-news/district-news.json",
                "rtvonline.com/json-feed/video-info/rtv-news/rtv-news/district-news.json",
                "tv-portal.example/json-feed/video-info/tv-news/tv-news/night-news.json");
        // The details screen is built only after the hide call, so none of its page loads can
        // reach the listed feeds.
        VideosDetailsActivity news = Robolectric.buildActivity(VideosDetailsActivity.class,
                shadowOf(live).getNextStartedActivity()).setup().get();
        ViewPager pager = news.findViewById(R.id.VideoSliderviewPagerId);
        // Each of the six pages is brought up in turn. Its fragment is then found by the tag
        // FragmentPagerAdapter gives it: android:switcher, the pager id, then the position.
        for (int page : new int[] {0, 1, 2, 3, 4, 5}) {
            pager.setCurrentItem(page, false);
            String tag = "android:switcher:" + R.id.VideoSliderviewPagerId + ":" + page;
            // A page counts as done once its spinner is GONE. With its feed unreachable, the list
            // must still have no adapter at that point.
            AppHost.waitFor(() -> news.getSupportFragmentManager().findFragmentByTag(tag) != null
                    && news.getSupportFragmentManager().findFragmentByTag(tag).getView()
                            .findViewById(R.id.loadingSpinnerId).getVisibility() == View.GONE);
            View shown = news.getSupportFragmentManager().findFragmentByTag(tag).getView();
            assertNull(((RecyclerView) shown.findViewById(R.id.my_recycler_view)).getAdapter());
        }
    }

    @Test
    public void fiveLatestHeadlinesOpenInTheReader() throws Exception {
        LiveActivity live = openLive();
        RecyclerView headlines = live.findViewById(R.id.my_recycler_view);
        // All five rows are laid out, so child index equals adapter position and child 4 is the
        // fifth headline.
        assertEquals(5, headlines.getAdapter().getItemCount());
        assertNotNull(withText(headlines.getChildAt(4), "Latest headline 5"));

        // Child 1 is the second headline. The reader gets its HTML in URL, its story link in SURL
        // and the row index 1 as lposition.
        headlines.getChildAt(1).performClick();
        Intent intent = shadowOf(live).getNextStartedActivity();
        assertEquals(SlidingWebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra("URL").contains("Latest headline 2"));
        assertEquals("https://newsportal.example/latest/story-2", intent.getStringExtra("SURL"));
        assertEquals(1, intent.getIntExtra("lposition", -1));
    }

    @Test
    public void sixLatestVideosOpenInThePlayer() throws Exception {
        LiveActivity live = openLive();
        RecyclerView videos = live.findViewById(R.id.my_recycler_view2);
        // Six rows are laid out, so child 5 is the last one.
        assertEquals(6, videos.getAdapter().getItemCount());
        assertNotNull(withText(videos.getChildAt(5), "Latest episode 3"));

        videos.getChildAt(1).performClick();
        Intent intent = shadowOf(live).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        // The player screen is built from the recorded intent, so the HTML its WebView actually
        // loads can be checked, not just the extras.
        WebViewActivity player = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        String page = shadowOf((WebView) player.findViewById(R.id.myWebView)).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("https://www.youtube.com/embed/latest-2"));
        assertTrue(page.contains("Latest episode 7"));
    }

    @Test
    public void searchBoxFiltersTheLatestVideosByTitle() throws Exception {
        LiveActivity live = openLive();
        RecyclerView headlines = live.findViewById(R.id.my_recycler_view);
        RecyclerView videos = live.findViewById(R.id.my_recycler_view2);
        EditText search = live.getSupportActionBar().getCustomView().findViewById(R.id.searchViewId);

        // Typing starts the filter. The adapter's count and the laid-out children are awaited
        // separately, because the rows are laid out again only after the count has changed.
        search.setText("Episode 7");
        AppHost.waitFor(() -> videos.getAdapter().getItemCount() == 1);
        AppHost.waitFor(() -> videos.getChildCount() == 1);
        assertNotNull(withText(videos.getChildAt(0), "Latest episode 7"));
        // Filtering touches only the video list; the headline list must keep its NewsAdapter.
        assertTrue(headlines.getAdapter() instanceof NewsAdapter);
        // clearing the box loads the six again
        search.setText("");
        AppHost.waitFor(() -> videos.getAdapter().getItemCount() == 6);
    }

    /** A task that holds the app's tasks queued behind it until open. */
    private static Runnable holdUntil(CountDownLatch open) {
        // The runnable blocks whichever thread runs it until the latch opens. Put on
        // AsyncTask.SERIAL_EXECUTOR, which runs one task at a time, it holds up every task queued
        // after it. An interrupt ends the wait early and is swallowed.
        return () -> {
            try {
                open.await();
            } catch (InterruptedException e) {
            }
        };
    }

    @Test
    public void aSearchTypedBeforeTheLatestVideosHaveLoadedLeavesThemToLoad() throws Exception {
        AppHost.start();
        // Each latch opens with one countDown. first gates the tasks LiveActivity queues while it
        // is built; second is queued after them, so anything they queue in turn waits behind it.
        CountDownLatch first = new CountDownLatch(1), second = new CountDownLatch(1);
        // the headline task runs between the two holds; the latest-video task it starts waits behind the second
        AsyncTask.SERIAL_EXECUTOR.execute(holdUntil(first));
        // Built directly, without the home screen's intent, while the first hold still blocks the
        // executor.
        LiveActivity live = Robolectric.buildActivity(LiveActivity.class).setup().get();
        AsyncTask.SERIAL_EXECUTOR.execute(holdUntil(second));
        // Opening the first hold lets the headline task run, while the second hold still blocks
        // what that task starts.
        first.countDown();
        // The finally opens the second hold even if the wait or the text lookup throws, so the
        // serial executor is not left blocked for later tests.
        try {
            RecyclerView headlines = live.findViewById(R.id.my_recycler_view);
            AppHost.waitFor(() -> headlines.getAdapter() != null);
            ((EditText) live.getSupportActionBar().getCustomView().findViewById(R.id.searchViewId)).setText("Episode 7");
        } finally {
            second.countDown();
        }
        RecyclerView videos = live.findViewById(R.id.my_recycler_view2);
        AppHost.waitFor(() -> videos.getAdapter() != null);
        // The early search must not filter the videos that load after it: all six appear.
        assertEquals(6, videos.getAdapter().getItemCount());
    }

    @Test
    public void linkButtonsViewTheChannelPages() throws Exception {
        LiveActivity live = openLive();
        // Buttons and expected pages pair by index. Each click must start an ACTION_VIEW intent
        // whose data string is that page's address.
        int[] buttons = {R.id.linkToYoutubeId, R.id.linkToFacebookId, R.id.linkToRtvId};
        String[] pages = {"https://www.youtube.com/newschannel", "https://www.facebook.com/newsportal",
                "https://www.newsportal.example"};
        for (int i = 0; i < 3; i++) {
            live.findViewById(buttons[i]).performClick();
            Intent intent = shadowOf(live).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(pages[i], intent.getDataString());
        }
    }

    @Test
    public void aFeaturedFeedAnswering404LeavesTheSliderHiddenWhileTheOthersFill() throws Exception {
        AppHost.start();
        // Only the featured feed is hidden, before MainActivity starts, so the slider's source
        // fails from the first load.
        FeedServer.hide("www.newsportal.example/json-feed/marge-json.php");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.HomeBtnLive).performClick();
        LiveActivity live = Robolectric.buildActivity(LiveActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView headlines = live.findViewById(R.id.my_recycler_view);
        RecyclerView videos = live.findViewById(R.id.my_recycler_view2);
        // The wait is on the six videos rather than on slider visibility, because the slider is
        // expected to stay GONE.
        AppHost.waitFor(() -> videos.getAdapter() != null && videos.getAdapter().getItemCount() == 6);
        assertEquals(5, headlines.getAdapter().getItemCount());
        assertEquals(View.GONE, live.findViewById(R.id.sliderLayout).getVisibility());
    }

    @Test
    public void headlineLatestAndSocialFeedsAnswering404LeaveTheirListsEmptyWhileTheLivePageAndSliderFill() throws Exception {
        AppHost.start();
        // Three feeds are hidden before the home screen starts, while the live page and featured
        // feeds are still served.
        FeedServer.hide("newsportal.example/json-feed/latest.json", "newsportal.example/json-feed/video-info/latest.json",
                "newsportal.example/json-feed/social-networks.json");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.HomeBtnLive).performClick();
        LiveActivity live = Robolectric.buildActivity(LiveActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView videos = live.findViewById(R.id.my_recycler_view2);
        // Slider visibility is part of the wait, since its feed still answers.
        AppHost.waitFor(() -> videos.getAdapter() != null && live.findViewById(R.id.sliderLayout).getVisibility() == View.VISIBLE);
        assertNull(((RecyclerView) live.findViewById(R.id.my_recycler_view)).getAdapter());
        // The video list gets an adapter with no rows, while the headline list gets no adapter at
        // all.
        assertEquals(0, videos.getAdapter().getItemCount());
        WebView player = live.findViewById(R.id.livewebview);
        assertTrue(shadowOf(player).getLastLoadDataWithBaseURL().data.contains("<iframe src=https://ssl.jagobd.com/channel/live.php"));
        ((EditText) live.getSupportActionBar().getCustomView().findViewById(R.id.searchViewId)).setText("Episode 7");
        // A search over the empty video list must leave it empty. The always-true wait lets the
        // search's work run before the count is read again.
        AppHost.waitFor(() -> true);
        assertEquals(0, videos.getAdapter().getItemCount());
    }
}
