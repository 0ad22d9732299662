package norvirio.apps.rtvonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.daimajia.slider.library.SliderLayout;
import com.mcc.RTV.R;

import feedserver.FeedServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The home page's video boxes and video slider, the programme-set screens they open, and their players. */
@RunWith(RobolectricTestRunner.class)
public class ProgrammeSetsTest {
    /**
     * The home news feed, hidden where the home list is not needed: each of its rows holds two
     * sliders, and each slider starts a timer thread that lives on in the test JVM.
     */
    private static final String NEWS = "www.newsportal.example/json-feed/latest.json";

    @After
    public void serveAll() {
        FeedServer.hide();
    }

    @Test
    public void eachHomeBoxOpensItsSetWhosePagesListTheirProgrammes() throws Exception {
        MainActivity home = startHome(NEWS);
        Object[][] boxes = {
                {R.id.DramaVideosFrameLayoutId1stPart, DramaDetailsActivity.class,
                        new String[] {"Single Drama", "Drama Serial", "Telefilm"}},
                {R.id.DramaVideosFrameLayoutId1stPart2ndPart, DramaDetailsActivityPart2.class,
                        new String[] {"Musical Show", "R Generation", "Music Video"}},
                {R.id.TalkShowVideosFrameLayoutId1stPart, TalkshowDetailsActivity.class,
                        new String[] {"Kemon Bd Chai", "Our Democracy", "Business Talk", "Golltable"}},
                {R.id.HomeEntertainmentVideoFrameLO, EntertainmentDetailActivity.class,
                        new String[] {"Ebong Purnima", "Taroka Alap", "How Cow Show"}}};
        for (Object[] box : boxes) {
            FragmentActivity set = openBox(home, (int) box[0]);
            assertEquals(box[1], set.getClass());
            String[] programmes = (String[]) box[2];
            assertEquals(programmes.length, pager(set).getAdapter().getCount());
            for (int page = 0; page < programmes.length; page++) {
                RecyclerView list = listedPage(set, page);
                assertEquals(4, list.getAdapter().getItemCount());
                assertTrue(set + " page " + page, title(list, 0).startsWith(programmes[page]));
            }
        }
    }

    @Test
    public void homeVideoSliderTapOpensChannelNewsOnTheTappedPeriodOnce() throws Exception {
        // the news pages past the first ten rows stay unreachable: they would only add rows
        MainActivity home = startHome("www.newsportal.example/api/");
        RecyclerView list = home.findViewById(R.id.my_recycler_view);
        // The list asks for its next pages, rebinding its rows after each, and the video row fetches
        // the other five periods once its slider first scrolls; wait until both are done.
        AppHost.waitFor(() -> list.getAdapter() != null && ((NewsAdapter) list.getAdapter()).pageNumber > 33
                && list.findViewHolderForAdapterPosition(6) != null
                && ((SliderLayout) list.findViewHolderForAdapterPosition(6).itemView
                        .findViewById(R.id.sliderLayout2)).getPagerIndicator().getChildCount() == 6);
        View row = list.findViewHolderForAdapterPosition(6).itemView;
        row.findViewById(R.id.GoRightArrow2).performClick();
        row.findViewById(R.id.GoRightArrow2).performClick();
        // the current slide's own view (the scroll to it is not drawn here)
        ((SliderLayout) row.findViewById(R.id.sliderLayout2)).getCurrentSlider().getView().performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(VideosDetailsActivity.class.getName(), intent.getComponent().getClassName());
        VideosDetailsActivity news = Robolectric.buildActivity(VideosDetailsActivity.class, intent).setup().get();
        // the third slide, the afternoon news, opens the channel-news set on its third page
        assertEquals(2, pager(news).getCurrentItem());
        assertTrue(title(listedPage(news, 2), 0).startsWith("Afternoon News"));
        assertTrue(title(listedPage(news, 0), 0).startsWith("Morning News"));
        // the tapped page is used once: a set opened next without one starts on its first page
        assertEquals(0, pager(openBox(home, R.id.TalkShowVideosFrameLayoutId1stPart)).getCurrentItem());
    }

    @Test
    public void tapOnAVideoOpensThePlayerOnIt() throws Exception {
        MainActivity home = startHome(NEWS);
        ExpandableListView drawerMenu = home.findViewById(R.id.expandible_listview);
        // the drawer's last menu task ends after the video menu that the tap looks its category up in
        AppHost.waitFor(() -> drawerMenu.getExpandableListAdapter() != null);
        FragmentActivity set = openBox(home, R.id.TalkShowVideosFrameLayoutId1stPart);
        RecyclerView list = listedPage(set, 0);
        // the page's own player shows the feed's first video
        WebView own = pageView(set, 0).findViewById(R.id.myWebViewForOneFragmnt);
        AppHost.waitFor(() -> shadowOf(own).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(own).getLastLoadDataWithBaseURL().data.contains("src=\"https://www.youtube.com/embed/kemon-bd-chai-1\""));
        list.getChildAt(0).performClick();
        Intent intent = shadowOf(set).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        WebViewActivity player = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        String shown = shadowOf((WebView) player.findViewById(R.id.myWebView)).getLastLoadDataWithBaseURL().data;
        assertTrue(shown, shown.contains("https://www.youtube.com/embed/kemon-bd-chai-2\""));
        assertTrue(shown.contains(title(list, 0)));
    }

    @Test
    public void pagesWhoseFeedIsUnreachableStayEmpty() throws Exception {
        MainActivity home = startHome(NEWS, "rtvonline.com/json-feed/video-info/rtvmusic/music-video.json",
                "tvportal.example/json-feed/video-info/music/r-generation.json",
                "rtvonline.com/json-feed/video-info/rtvdrama/single-drama.json");
        FragmentActivity set = openBox(home, R.id.DramaVideosFrameLayoutId1stPart2ndPart);
        pager(set).setCurrentItem(2, false);
        AppHost.waitFor(() -> pageView(set, 2) != null
                && pageView(set, 2).findViewById(R.id.noDataMsgId).getVisibility() == View.VISIBLE
                && pageView(set, 2).findViewById(R.id.loadingSpinnerId).getVisibility() == View.GONE
                && pageView(set, 1).findViewById(R.id.loadingSpinnerId).getVisibility() == View.GONE);
        for (int page = 1; page < 3; page++) {
            assertNull(((RecyclerView) pageView(set, page).findViewById(R.id.my_recycler_view)).getAdapter());
        }
        assertTrue(title(listedPage(set, 0), 0).startsWith("Musical Show"));

        // the drama set's first page, whose player and grid both read the hidden feed
        FragmentActivity drama = openBox(home, R.id.DramaVideosFrameLayoutId1stPart);
        AppHost.waitFor(() -> AppHost.idle() && pageView(drama, 0) != null && pageView(drama, 0).findViewById(R.id.loadingSpinnerId).getVisibility() == View.GONE);
        assertNull(((RecyclerView) pageView(drama, 0).findViewById(R.id.my_recycler_view)).getAdapter());
    }

    @Test
    public void talkShowPagesWhoseFeedIsUnreachableStayEmpty() throws Exception {
        MainActivity home = startHome(NEWS, "tv-portal.example/json-feed/video-info/talk-show/kemon-bd-chai.json",
                "rtvonline.com/json-feed/video-info/rtv-talk-show/business-talk.json");
        FragmentActivity set = openBox(home, R.id.TalkShowVideosFrameLayoutId1stPart);
        // the pages on either side of the one shown load too
        assertTrue(title(listedPage(set, 1), 0).startsWith("Our Democracy"));
        AppHost.waitFor(() -> pageView(set, 0).findViewById(R.id.loadingSpinnerId).getVisibility() == View.GONE
                && pageView(set, 2).findViewById(R.id.loadingSpinnerId).getVisibility() == View.GONE);
        assertNull(((RecyclerView) pageView(set, 0).findViewById(R.id.my_recycler_view)).getAdapter());
        assertNull(((RecyclerView) pageView(set, 2).findViewById(R.id.my_recycler_view)).getAdapter());
    }

    /** Starts the home page with the given feeds unreachable. */
    private static MainActivity startHome(String... hidden) throws Exception {
        AppHost.start();
        FeedServer.hide(hidden);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Clicks the home box, which the home screen shows, and builds the screen from the intent it starts. */
    private static FragmentActivity openBox(MainActivity home, int box) throws Exception {
        assertTrue(home.findViewById(box).isShown());
        home.findViewById(box).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(FragmentActivity.class), intent).setup().get();
    }

    private static ViewPager pager(FragmentActivity set) {
        return set.findViewById(R.id.VideoSliderviewPagerId);
    }

    private static View pageView(FragmentActivity set, int page) {
        Fragment fragment = set.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.VideoSliderviewPagerId + ":" + page);
        return fragment == null ? null : fragment.getView();
    }

    /** Shows the page and waits until its grid lists videos from its feed. */
    private static RecyclerView listedPage(FragmentActivity set, int page) throws InterruptedException {
        pager(set).setCurrentItem(page, false);
        AppHost.waitFor(() -> pageView(set, page) != null
                && ((RecyclerView) pageView(set, page).findViewById(R.id.my_recycler_view)).getChildCount() > 0);
        return pageView(set, page).findViewById(R.id.my_recycler_view);
    }

    private static String title(RecyclerView list, int card) {
        return ((TextView) list.getChildAt(card).findViewById(R.id.textViewName)).getText().toString();
    }
}
