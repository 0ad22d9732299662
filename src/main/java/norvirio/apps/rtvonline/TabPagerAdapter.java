/*
 * Supplies four fixed tabs, each pairing a Bengali title from tabTitles with a gallery fragment
 * that getItem creates for that position.
 */
package norvirio.apps.rtvonline;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class TabPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

    /**
     * Must match the length of tabTitles and the cases in getItem. A larger count makes
     * getPageTitle index past the array.
     */
    private int pageCount = 4;
    private String tabTitles[] = new String[]{"বাংলাদেশ","আজকের ফটো","বিনোদন","তারকালাপ"};


    public TabPagerAdapter(FragmentManager fm) {
        super(fm);

    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new GalleryBangladeshFragment();
            case 1:
                return new GalleryTodaysPhotoFragment();
            case 2:
                return new GalleryEntertainmentFragment();
            case 3:
                return new GalleryFragment();
            default:
                return null;

        }
    }

}
