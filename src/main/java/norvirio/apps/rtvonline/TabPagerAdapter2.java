/*
 * Supplies five tabs through a FragmentPagerAdapter. The label at each index in tabTitles matches
 * the fragment getItem builds for that index, so both must stay in the same order. Positions
 * outside 0 to 4 get null from getItem and an exception from getPageTitle.
 */
package norvirio.apps.rtvonline;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class TabPagerAdapter2 extends androidx.fragment.app.FragmentPagerAdapter {
    /**
     * Must equal the length of tabTitles and the number of cases in getItem.
     */
    private int tabCount=5;
    private String[] tabTitles ={ "বিনোদন","কৃষি ও কৃষ্টি","Look@Me","তারকালাপ","বাংলাদেশ"};

    public TabPagerAdapter2(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {

        return tabCount;
    }
    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            // entertainment
            case 0:
                return new GalleryEntertainmentFragment();
            case 1:
                return new AgricultureGalleryFragment();
            case 2:
                return new LookAtMeFragment();
            case 3:
                return new GalleryFragment();
                // bangladesh news
            case 4:
                return   new GalleryBangladeshFragment();
        }
        return null;
    }

}
