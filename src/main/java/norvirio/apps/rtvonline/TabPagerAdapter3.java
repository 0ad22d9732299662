/*
 * Supplies four fixed pages to a ViewPager, each with a title from tabTitles and a fragment that
 * getItem creates for its position.
 */
package norvirio.apps.rtvonline;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class TabPagerAdapter3 extends FragmentPagerAdapter {


    private int tabCount = 4;
    private String[] tabTitles = {"Video1","Video2","Video3", "Video4"};

    public TabPagerAdapter3(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return tabCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions outside 0-3 throw ArrayIndexOutOfBoundsException.
        return tabTitles[position];
    }

    @Override
    public Fragment getItem(int position) {
        // Each call creates a new fragment; getCount limits positions to 0-3, so the null default
        // is not reached through the pager.
        switch (position) {
            case 0:
                return new TalkShowFragment3();
            case 1:
                return new HomeTalkShowFragment();
            case 2:
                return new TalkShowFragment7();
            case 3:
                return new TalkShowFragment2();
            default:
                return null;
        }
    }

}
