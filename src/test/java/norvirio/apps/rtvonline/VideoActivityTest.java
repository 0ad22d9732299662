/*
 * Robolectric tests that start the app on its home screen, open the video screen from the bottom
 * bar and check its tabs, drawer, player, share and scroll behaviour against feeds served by
 * FeedServer from local files. openVideos must run first in each test, because it sets videos,
 * which every helper reads. tab waits for a page's list to fill, click follows the intent a tap
 * started, and play builds the WebViewActivity from that intent and returns the HTML its WebView
 * loaded. The player field keeps the last player, so a later click is followed from it when it
 * started something. Hidden feeds are kept in a JVM-wide system property, so serveAll clears them
 * after each test.
 */
package norvirio.apps.rtvonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.mcc.RTV.R;

import feedserver.FeedServer;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {
    private VideoActivity videos;

    /**
     * hide() with no prefixes clears the property; without this, a feed hidden in one test would
     * still answer 404 in later tests.
     */
    @After
    public void serveAll() {
        FeedServer.hide();
    }

    @Test
    public void videoButtonOpensDramaTabAndEveryTabListsItsProgrammes() throws Exception {
        openVideos();
        ViewPager pager = videos.findViewById(R.id.viewpagerVideo);
        assertEquals(0, pager.getCurrentItem());
        View drama = tab(0, R.id.my_recycler_view3);
        assertEquals("Single Drama episode 8", text(drama, R.id.titleText));
        assertEquals("Drama Serial episode 8", text(drama, R.id.titleText2));
        assertEquals("Telefilm episode 8", text(drama, R.id.titleText3));
        RecyclerView grid = drama.findViewById(R.id.my_recycler_view2);
        assertEquals(4, grid.getAdapter().getItemCount());
        assertEquals("Drama Serial episode 8", text(grid.getChildAt(0), R.id.textViewName));
        ImageView thumbnail = grid.getChildAt(0).findViewById(R.id.imageView);
        // The thumbnail arrives later than the text, so the test waits until the first grid cell's
        // ImageView actually has a drawable.
        AppHost.waitFor(() -> thumbnail.getDrawable() != null);

        // A leftward drag of 70% of the page width passes the pager's page-change threshold, so
        // the pager settles on the next page, tab 1.
        pager.beginFakeDrag();
        pager.fakeDragBy(-pager.getWidth() * 0.7f);
        pager.endFakeDrag();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Special Music episode 8", text(tab(1, R.id.my_recycler_view), R.id.titleText));

        // Names of the first programme of tabs 2 to 8, read as first[t - 2]; for example tab 5
        // gives first[3], "Arabi Kafela", the Kafela tab used below.
        String[] first = {"Online News", "Kemon Bd Chai", "Taroka Alap", "Arabi Kafela", "Alokito Quran",
                "Sustho Thakun", "Movie"};
        for (int t = 2; t < 9; t++) {
            tapTitle(t);
            View shown = tab(t, R.id.my_recycler_view);
            assertEquals(t, pager.getCurrentItem());
            assertEquals(first[t - 2] + " episode 8", text(shown, R.id.titleText));
            assertEquals(4, ((RecyclerView) shown.findViewById(R.id.my_recycler_view)).getAdapter().getItemCount());
        }
    }

    @Test
    public void videoDrawerEntriesOpenTheirTab() throws Exception {
        openVideos();
        ExpandableListView drawer = videos.findViewById(R.id.expandable_list);
        AppHost.waitFor(() -> drawer.getExpandableListAdapter() != null);
        assertEquals(10, drawer.getExpandableListAdapter().getGroupCount());

        // a group, আরটিভি সংবাদ, opens its tab; a programme under মিউজিক opens its group's tab
        tap(drawer, ExpandableListView.getPackedPositionForGroup(3));
        assertEquals(2, openedTab());
        // A child row has a flat position only while its group is expanded, so the group is
        // expanded before tap computes one.
        drawer.expandGroup(2);
        tap(drawer, ExpandableListView.getPackedPositionForChild(2, 1));
        assertEquals(1, openedTab());
    }

    @Test
    public void aTappedVideoPlaysWithItsProgrammesRelatedVideos() throws Exception {
        openVideos();
        tapTitle(1);
        View music = tab(1, R.id.my_recycler_view5);
        assertTrue(play(click(music.findViewById(R.id.topVideo))).contains(src("special-music-1")));
        assertEquals("Folk Station episode 8", text(related().getChildAt(0), R.id.textViewName));
        assertTrue(play(click(music.findViewById(R.id.titleText1))).contains(src("folk-station-1")));

        // In a programme list, row n plays that programme's video n + 1 and shows episode 8 - n;
        // row 1 gives folk-station-2 and "episode 7".
        RecyclerView folk = music.findViewById(R.id.my_recycler_view1);
        String page = play(click(folk.getChildAt(1)));
        assertTrue(page.contains(src("folk-station-2")) && page.contains("Folk Station episode 7"));
        RecyclerView related = related();
        assertEquals(4, related.getAdapter().getItemCount());
        assertEquals("Folk Station episode 8", text(related.getChildAt(0), R.id.textViewName));

        // The related grid keeps the programme feed's order, so its row 2 plays folk-station-3;
        // click follows this intent from the player, which started it.
        assertTrue(play(click(related.getChildAt(2))).contains(src("folk-station-3")));
    }

    @Test
    public void aTabsTopVideoPlaysWithItsOwnEntryTime() throws Exception {
        openVideos();
        tapTitle(5);
        String page = play(click(tab(5, R.id.my_recycler_view).findViewById(R.id.topVideo)));
        // the Kafela tab's top video, episode 8, was entered at 10:00; the next one, episode 7, at 06:53
        assertTrue(page, page.contains(src("arabi-kafela-1")) && page.contains("১০:০০"));
        // Episode 7's time must not appear, so the top video shows its own entry time and not the
        // next item's.
        assertFalse(page, page.contains("০৬:৫৩"));
    }

    @Test
    public void shareSendsTheVideosLink() throws Exception {
        openVideos();
        tapTitle(3);
        RecyclerView kemon = tab(3, R.id.my_recycler_view).findViewById(R.id.my_recycler_view);
        play(click(kemon.getChildAt(1)));
        // The shared text is the bare embed URL, not the iframe markup.
        assertEquals("https://www.youtube.com/embed/kemon-bd-chai-2", shared());

        tapTitle(1);
        // shared() has already taken the player's chooser intent, so click finds nothing pending
        // on the player and reads the intent from videos.
        play(click(tab(1, R.id.my_recycler_view5).findViewById(R.id.topVideo)));
        assertEquals("https://www.youtube.com/embed/special-music-1", shared());
    }

    @Test
    public void aVideoWhoseEmbedCodeHasQuotedAttributesAfterItsSourcePlaysThatVideo() throws Exception {
        openVideos();
        // A hand-built row whose iframe has quoted attributes after src; each of the six adapters
        // below must still pull out the embed URL.
        VideoItem2 row = new VideoItem2();
        row.setTitle("Standard embed");
        row.setEntryTime("2026-12-16 10:00:00");
        row.setEmbedCode("<iframe width=\"560\" height=\"315\" src=\"https://www.youtube.com/embed/abc123\" "
                + "title=\"YouTube video player\" frameborder=\"0\" allowfullscreen></iframe>");
        ArrayList<VideoItem2> rows = new ArrayList<>();
        rows.add(row);
        RecyclerView.Adapter<?>[] adapters = {new VideoCardAdapter(rows, videos), new VideoGridAdapter(rows, videos),
                new VideoListAdapter(rows, videos), new VideoListAdapter2(rows, videos),
                new VideoListAdapter3(rows, videos), new VideoListAdapter4(rows, videos)};
        for (RecyclerView.Adapter adapter : adapters) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(videos), 0);
            adapter.bindViewHolder(holder, 0);
            Intent played = click(holder.itemView);
            String name = adapter.getClass().getSimpleName();
            // "SURL" carries the bare embed URL and "URL" the HTML page that plays it.
            assertEquals(name, "https://www.youtube.com/embed/abc123", played.getStringExtra("SURL"));
            assertTrue(name, played.getStringExtra("URL").contains(src("abc123")));
        }
    }

    /** The link that the player's share item sends. */
    private String shared() {
        // Tapping the menu item with this id starts a chooser that wraps the ACTION_SEND intent in
        // EXTRA_INTENT.
        shadowOf(player).clickMenuItem(R.id.searchBtnId);
        Intent chooser = shadowOf(player).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void scrollToTopButtonScrollsThePageBack() throws Exception {
        openVideos();
        View drama = tab(0, R.id.my_recycler_view3);
        NestedScrollView scroll = drama.findViewById(R.id.nestedScrollView);
        scroll.scrollTo(0, 600);
        assertTrue(scroll.getScrollY() > 0);
        drama.findViewById(R.id.scrollToTop).performClick();
        // the posted scroll runs and its animation time passes; a frame's draw then computes it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // No frame is drawn here, so computeScroll is called directly to move the view to the
        // scroller's position.
        scroll.computeScroll();
        assertEquals(0, scroll.getScrollY());
    }

    @Test
    public void aProgrammeFeedThatFailsLeavesItsSectionEmpty() throws Exception {
        openVideos();
        // The feed is hidden only after openVideos, so home and the tabs already loaded still
        // succeed; only the Kafela programme's later fetch gets a 404.
        FeedServer.hide("media.example/json-feed/video-info/arabi-kafela.json");
        tapTitle(5);
        // Tab 5's list never fills, so waiting on it would never end; the pager also builds
        // neighbouring page 6, and waiting for that gives tab 5's fetch time to finish.
        tab(6, R.id.my_recycler_view2);
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>".
        View kafela = videos.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpagerVideo + ":5").getView();
        // A failed feed leaves the section with no adapter, an empty title and its spinner gone.
        assertNull(((RecyclerView) kafela.findViewById(R.id.my_recycler_view)).getAdapter());
        assertEquals("", text(kafela, R.id.titleText));
        assertEquals(View.GONE, kafela.findViewById(R.id.loadingSpinnerId).getVisibility());
    }

    @Test
    public void aTalkShowSectionWhoseFeedFailsStaysEmptyAndTheSectionsAfterItStillLoad() throws Exception {
        openVideos();
        // Only one talk-show section's feed is hidden; line-up continues, and the section after it
        // still shows its episode.
        FeedServer.hide("tvportal.example/json-feed/video-info/talk-show/our-democracy.json");
        tapTitle(3);
        View talk = tab(3, R.id.my_recycler_view3);
        assertEquals("", text(talk, R.id.titleText2));
        assertNull(((RecyclerView) talk.findViewById(R.id.my_recycler_view2)).getAdapter());
        assertEquals("Business Talk episode 8", text(talk, R.id.titleText3));
    }

    @Test
    public void dramaTitlesPlayWithoutRelatedVideosWhenTheVideoMenuFeedFails() throws Exception {
        // Hidden before home starts, so the video menu feed fails from its first fetch.
        openVideos("newsportal.example/json-feed/video-info/all-menu.json");
        View drama = tab(0, R.id.my_recycler_view3);
        for (int view : new int[] {R.id.titleText, R.id.topVideo2, R.id.titleText2, R.id.topVideo3, R.id.titleText3}) {
            // Each drama title still starts the player, but with no "rurl" extra for related
            // videos.
            assertNull(click(drama.findViewById(view)).getStringExtra("rurl"));
        }
    }

    /**
     * The last WebViewActivity built by play; null until the first play in a test.
     */
    private Activity player;

    /** From the start: home, its feeds loaded (those given unreachable), then the bottom bar's Video button. */
    private void openVideos(String... hidden) throws Exception {
        AppHost.start();
        // Set before home is built, so the hidden feeds already fail on home's first fetches.
        FeedServer.hide(hidden);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ExpandableListView homeDrawer = home.findViewById(R.id.expandible_listview);
        // Home's drawer gets its adapter once home's feeds have loaded; the Video button is tapped
        // only after that.
        AppHost.waitFor(() -> homeDrawer.getExpandableListAdapter() != null);
        home.findViewById(R.id.HomeBtnVideo).performClick();
        videos = Robolectric.buildActivity(VideoActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** Taps the tab strip's title of the given tab. */
    private void tapTitle(int position) {
        ((ViewGroup) ((ViewGroup) videos.findViewById(R.id.sliding_tabs)).getChildAt(0)).getChildAt(position).performClick();
    }

    /** The page of the given tab, once its section listed with id has its videos. */
    private View tab(int position, int listId) throws InterruptedException {
        // FragmentPagerAdapter's tag for the page at position in the video pager.
        String tag = "android:switcher:" + R.id.viewpagerVideo + ":" + position;
        AppHost.waitFor(() -> {
            androidx.fragment.app.Fragment page = videos.getSupportFragmentManager().findFragmentByTag(tag);
            // Before the pager creates a page, the fragment or its view is null; both cases count
            // as not ready.
            RecyclerView list = page == null || page.getView() == null ? null : page.getView().findViewById(listId);
            // A list with children has bound rows from its feed, so its section has loaded.
            return list != null && list.getChildCount() > 0;
        });
        return videos.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** The tab of the VideoActivity that the last click started. */
    private int openedTab() {
        Intent next;
        // Takes started intents in order and skips any that are not for VideoActivity.
        do {
            next = shadowOf(videos).getNextStartedActivity();
        } while (!next.getComponent().getClassName().equals(VideoActivity.class.getName()));
        // A fresh VideoActivity is built from the intent, and the pager's current item is the tab
        // the intent asked for.
        VideoActivity opened = Robolectric.buildActivity(VideoActivity.class, next).setup().get();
        return ((ViewPager) opened.findViewById(R.id.viewpagerVideo)).getCurrentItem();
    }

    /** Taps the drawer's row at the packed position, once the list has laid it out. */
    private static void tap(ExpandableListView list, long packed) throws InterruptedException {
        // Converts the packed group or child position into the list's flat row index.
        int flat = list.getFlatListPosition(packed);
        // getChildAt counts only laid-out, visible rows, so the flat index is made relative to the
        // first visible position; for example, flat 3 with first visible 0 is child 3.
        AppHost.waitFor(() -> list.getChildAt(flat - list.getFirstVisiblePosition()) != null);
        list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, list.getItemIdAtPosition(flat));
    }

    private Intent click(View view) {
        view.performClick();
        // Follows the player when it has a pending started intent, as after a related-video tap;
        // otherwise follows the video screen.
        Activity from = player != null && shadowOf(player).peekNextStartedActivity() != null ? player : videos;
        Intent next = shadowOf(from).getNextStartedActivity();
        // Every video tap must open the player.
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Builds the player from the intent and returns the page its WebView loaded. */
    private String play(Intent intent) {
        // Replaces the previous player, so related() and shared() then act on this one.
        player = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView web = player.findViewById(R.id.myWebView);
        // The page is loaded with loadDataWithBaseURL; the shadow records the last such call and
        // its HTML.
        assertNotNull(shadowOf(web).getLastLoadDataWithBaseURL());
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /** The player's related-videos grid, once it lists its feed. */
    private RecyclerView related() throws InterruptedException {
        RecyclerView related = player.findViewById(R.id.my_recycler_view);
        // More than two children are needed because the tests read related rows up to index 2.
        AppHost.waitFor(() -> related.getAdapter() != null && related.getChildCount() > 2);
        return related;
    }

    /** How a page embeds the video with the given id, its iframe's src attribute whole. */
    private static String src(String id) {
        // The match includes the closing quote and the following style attribute, so
        // "folk-station-1" cannot also match "folk-station-10", and the iframe is checked as the
        // page writes it.
        return "src=\"https://www.youtube.com/embed/" + id + "\" style=";
    }

    private static String text(View root, int id) {
        // Returns the text of the TextView with this id under root.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void dramaTopCardPlaysWithItsTabsRelatedVideosAsItsListRowsDo() throws Exception {
        openVideos();
        View drama = tab(0, R.id.my_recycler_view3);
        // The drama tab's top card passes related videos in "rurl", as the drama list rows do.
        Intent top = click(drama.findViewById(R.id.topVideo));
        assertNotNull(top.getStringExtra("rurl"));
        assertTrue(play(top).contains(src("single-drama-1")));
        assertEquals("Drama Serial episode 8", text(related().getChildAt(0), R.id.textViewName));
        play(click(((RecyclerView) drama.findViewById(R.id.my_recycler_view)).getChildAt(1)));
        // The row's related grid lists the drama tab's four videos.
        assertEquals(4, related().getAdapter().getItemCount());
    }
}
