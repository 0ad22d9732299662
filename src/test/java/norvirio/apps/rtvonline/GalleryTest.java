/*
 * Checks the photo gallery screens against the feeds FeedServer serves. Each test calls
 * AppHost.start before it builds any activity, and FeedServer.hide with feed names makes those
 * feeds unreachable until @After serves all of them again. Taps under Robolectric only record
 * intents, so each opened screen is built from the last started intent. Tab pages are looked up by
 * the tag format FragmentPagerAdapter uses, and every check that depends on a feed waits through
 * AppHost.waitFor, because loading runs in the background.
 */
package norvirio.apps.rtvonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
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
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    /**
     * Prefix of the photo URLs in the served album feeds; the slider test expects photo n of the
     * first album at n.png.
     */
    private static final String PHOTO = "https://newsportal.example/images/";
    /**
     * Album title prefixes in tab order: tab n's first album is expected to be ALBUMS[n] + " album
     * 1".
     */
    private static final String[] ALBUMS = {"Bangladesh", "Today's photo", "Entertainment", "Star talk"};

    @After
    public void serveAll() {
        // With no names, hide makes every feed reachable again for the next test.
        FeedServer.hide();
    }

    /** Starts the home screen, with the given feeds unreachable, and taps its bottom bar's Gallery button. */
    private static Gallery2Activity openGallery(String... hidden) throws Exception {
        AppHost.start();
        // Runs after AppHost.start, whose own hide() serves everything, so only the named feeds
        // end up unreachable.
        FeedServer.hide(hidden);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.HomeBtnGallery).performClick();
        // The bottom-bar tap only records an intent; building the activity from it is what starts
        // the gallery screen.
        return Robolectric.buildActivity(Gallery2Activity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** Taps the tab's title and waits until its album feed has been handled; returns the tab's view. */
    private static View showTab(Gallery2Activity gallery, int tab) throws Exception {
        // Child 0 of the tab layout is the strip of titles, whose children are the tabs in page
        // order.
        ViewGroup strip = (ViewGroup) ((ViewGroup) gallery.findViewById(R.id.sliding_tabs2)).getChildAt(0);
        strip.getChildAt(tab).performClick();
        // For tab 2 the tag is "android:switcher:", the pager id, then ":2".
        String tag = "android:switcher:" + R.id.viewpagerGallery2 + ":" + tab;
        AppHost.waitFor(() -> {
            Fragment page = gallery.getSupportFragmentManager().findFragmentByTag(tag);
            // A page counts as handled once its spinner is GONE, whether its feed loaded or
            // failed.
            return page != null && page.getView() != null
                    && page.getView().findViewById(R.id.loadingSpinnerId).getVisibility() == View.GONE;
        });
        return gallery.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    @Test
    public void galleryButtonOpensFirstTabAndEachTabListsItsAlbums() throws Exception {
        Gallery2Activity gallery = openGallery();
        // The Gallery button's screen opens on the first tab.
        assertEquals(0, ((ViewPager) gallery.findViewById(R.id.viewpagerGallery2)).getCurrentItem());
        for (int tab = 0; tab < 4; tab++) {
            View page = showTab(gallery, tab);
            assertEquals(ALBUMS[tab] + " album 1", ((TextView) page.findViewById(R.id.titleText)).getText().toString());
            RecyclerView grid = page.findViewById(R.id.my_recycler_view);
            // Waits until the grid has four rows and both the header and last grid images are set,
            // so the title reads below see finished rows.
            AppHost.waitFor(() -> grid.getChildCount() == 4
                    && ((ImageView) page.findViewById(R.id.topImage)).getDrawable() != null
                    && ((ImageView) grid.getChildAt(3).findViewById(R.id.imageView)).getDrawable() != null);
            for (int i = 0; i < 4; i++) {
                // The header shows album 1, so the grid rows are albums 2 to 5.
                assertEquals(ALBUMS[tab] + " album " + (i + 2),
                        ((TextView) grid.getChildAt(i).findViewById(R.id.textViewName)).getText().toString());
            }
        }
    }

    @Test
    public void photoDrawerEntriesOpenTheirTab() throws Exception {
        Gallery2Activity gallery = openGallery();
        // the drawer: প্রচ্ছদ, then the photo menu's parents, named as the tabs; বাংলাদেশ has a child
        gallery = tapDrawerRow(gallery, 3, false);
        // Drawer row 3 is expected to switch the new screen to tab 2.
        assertEquals(2, ((ViewPager) gallery.findViewById(R.id.viewpagerGallery2)).getCurrentItem());
        gallery = tapDrawerRow(gallery, 1, true);
        // The first child of group 1 is expected to open tab 0.
        assertEquals(0, ((ViewPager) gallery.findViewById(R.id.viewpagerGallery2)).getCurrentItem());
    }

    /** Taps the drawer's group (or that group's first child) and builds the gallery screen it starts last. */
    private static Gallery2Activity tapDrawerRow(Gallery2Activity gallery, int group, boolean child) throws Exception {
        ExpandableListView drawer = gallery.findViewById(R.id.expandable_list);
        AppHost.waitFor(() -> drawer.getExpandableListAdapter() != null);
        // expandGroup returns true only when the group opens now, and then its first child sits in
        // the flat row right after it; for group 1 that is row 2. Otherwise the group row itself
        // is tapped.
        int row = child && drawer.expandGroup(group) ? group + 1 : group;
        // A view from the flat adapter, passed with the row as position and id, makes the click
        // match a tapped row.
        drawer.performItemClick(drawer.getAdapter().getView(row, null, drawer), row, row);
        Intent next = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Gallery2Activity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(Gallery2Activity.class, next).setup().get();
    }

    @Test
    public void anAlbumTapInEveryTabOpensItsTitleAndPhotos() throws Exception {
        Gallery2Activity gallery = openGallery();
        for (int tab = 0; tab < 4; tab++) {
            View page = showTab(gallery, tab);
            // The header image opens album 1.
            page.findViewById(R.id.topImage).performClick();
            GalleryDetailActivity album = Robolectric.buildActivity(GalleryDetailActivity.class,
                    shadowOf(gallery).getNextStartedActivity()).setup().get();
            assertEquals(ALBUMS[tab] + " album 1", album.categoryTitle.getText().toString());
            RecyclerView photos = album.findViewById(R.id.my_recycler_view);
            // The served first album has six photos; the second, checked below, has two.
            assertEquals(6, photos.getAdapter().getItemCount());
            RecyclerView grid = page.findViewById(R.id.my_recycler_view);
            // The grid rows are needed as views before the first one can be tapped.
            AppHost.waitFor(() -> grid.getChildCount() == 4);
            grid.getChildAt(0).performClick();
            album = Robolectric.buildActivity(GalleryDetailActivity.class,
                    shadowOf(gallery).getNextStartedActivity()).setup().get();
            assertEquals(ALBUMS[tab] + " album 2", album.categoryTitle.getText().toString());
            assertEquals(2, ((RecyclerView) album.findViewById(R.id.my_recycler_view)).getAdapter().getItemCount());
        }
    }

    @Test
    public void aPhotoTapOpensTheSliderOnItAndItsArrowsMove() throws Exception {
        Gallery2Activity gallery = openGallery();
        showTab(gallery, 0).findViewById(R.id.topImage).performClick();
        GalleryDetailActivity album = Robolectric.buildActivity(GalleryDetailActivity.class,
                shadowOf(gallery).getNextStartedActivity()).setup().get();
        RecyclerView photos = album.findViewById(R.id.my_recycler_view);
        // All six photo rows must be laid out before one can be tapped.
        AppHost.waitFor(() -> photos.getChildCount() == 6);
        // Row index 2 is the third photo, so the slider is expected to open on 3.png.
        photos.getChildAt(2).performClick();
        SliderLayout slider = ShadowDialog.getLatestDialog().findViewById(R.id.sliderLayout);
        // the pop-up has no arrow views of its own: its arrows are the slider's next and previous moves
        assertEquals(PHOTO + "3.png", slider.getCurrentSlider().getUrl());
        // false turns off the smooth scroll, so the current slide changes at once.
        slider.moveNextPosition(false);
        assertEquals(PHOTO + "4.png", slider.getCurrentSlider().getUrl());
        slider.movePrevPosition(false);
        assertEquals(PHOTO + "3.png", slider.getCurrentSlider().getUrl());
    }

    @Test
    public void theSectionButtonsOpenTheirScreens() throws Exception {
        Gallery2Activity gallery = openGallery();
        int[] buttons = {R.id.HomeBtn, R.id.HomeBtnNews, R.id.HomeBtnVideo, R.id.HomeBtnLive};
        Class<?>[] screens = {MainActivity.class, NewsActivity.class, VideoActivity.class, LiveActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            gallery.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each iteration checks only
            // the intent its own tap started.
            assertEquals(screens[i].getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
        }
        // Gallery is this screen: the tap keeps it
        gallery.findViewById(R.id.HomeBtnGallery).performClick();
        // null means the tap started no activity.
        assertNull(shadowOf(gallery).getNextStartedActivity());
    }

    @Test
    public void theOtherGalleryScreensFirstTabsListTheAlbumsTheirTitlesName() throws Exception {
        AppHost.start();
        // no code starts it; Android does, from the manifest
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        ViewPager pager = gallery.findViewById(R.id.viewpagerGallery);
        String[] albums = {"Entertainment", "Agriculture"};
        for (int tab = 0; tab < 2; tab++) {
            // Titles come from the adapter; the pager is moved in code rather than by a tab tap.
            assertEquals(tab == 0 ? "বিনোদন" : "কৃষি ও কৃষ্টি", pager.getAdapter().getPageTitle(tab));
            pager.setCurrentItem(tab);
            String tag = "android:switcher:" + R.id.viewpagerGallery + ":" + tab;
            // Waits until the page exists and its title has been filled from the feed.
            AppHost.waitFor(() -> gallery.getSupportFragmentManager().findFragmentByTag(tag) != null
                    && ((TextView) gallery.getSupportFragmentManager().findFragmentByTag(tag).getView()
                            .findViewById(R.id.titleText)).length() > 0);
            assertEquals(albums[tab] + " album 1", ((TextView) gallery.getSupportFragmentManager().findFragmentByTag(tag)
                    .getView().findViewById(R.id.titleText)).getText().toString());
        }
    }

    @Test
    public void anAlbumFeedAnswering404LeavesItsTabEmptyAndItsHeaderInert() throws Exception {
        // the first tab's feed included, which the Gallery button's screen loads at once
        Gallery2Activity gallery = openGallery("rtvonline.com/json-feed/photo-info/bangladesh.json",
                "rtvonline.com/json-feed/photo-info/binodon.json");
        // Tabs 0 and 2 are the tabs whose feeds were made unreachable above.
        for (int tab : new int[] {0, 2}) {
            View page = showTab(gallery, tab);
            assertEquals("", ((TextView) page.findViewById(R.id.titleText)).getText().toString());
            // With its feed failed, the grid never gets an adapter.
            assertNull(((RecyclerView) page.findViewById(R.id.my_recycler_view)).getAdapter());
            page.findViewById(R.id.topImage).performClick();
            // A failed feed gives the header no album to open, so the tap starts nothing.
            assertNull(shadowOf(gallery).getNextStartedActivity());
        }
    }
}
