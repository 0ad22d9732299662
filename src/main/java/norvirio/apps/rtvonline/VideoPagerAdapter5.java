/*
 * Supplies a four-tab pager of video fragments with fixed titles, creating the fragment class for
 * whichever tab position is requested.
 */
package norvirio.apps.rtvonline;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class VideoPagerAdapter5 extends FragmentPagerAdapter {
    private int pageCount = 4;
    private String[] tabTitles = new String[]{"Video1", "Video2", "Video3","Video4"};

    public VideoPagerAdapter5(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions outside 0 to 3 would throw here, since tabTitles has four entries matching
        // pageCount.
        return tabTitles[position];
    }

    @Override
    public Fragment getItem(int position) {
        // Each call returns a new fragment instance; any position other than 0 to 3 yields null.
        switch (position) {
            case 0:
                return new TalkShowFragment3();
                case 1:
                    return  new TalkShowFragment8();
            case 2:
                return new TalkShowFragment6();

            case 3:
                return new FourthVideoFragment();

            default:
                return null;
        }

    }
}
