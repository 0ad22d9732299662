/*
 * Supplies a four-page pager: getCount reports pageCount, getPageTitle reads tabTitles by
 * position, and getItem makes a new fragment for positions 0 to 3 and returns null for any other.
 */
package norvirio.apps.rtvonline;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class VideoPagerAdapter2 extends androidx.fragment.app.FragmentPagerAdapter {

    private String tabTitles[] = new String[] { "Video1", "Video2", "Video3", "Video4" };
    /**
     * Must match the length of tabTitles and getItem's cases; a larger count would make
     * getPageTitle index past the array.
     */
    private int pageCount = 4;

    public VideoPagerAdapter2(FragmentManager fm) {
        super(fm);
    }



    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Generate title based on item position
        return tabTitles[position];
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new MorningNewsFragment();
            case 1:
                return new NewsFragment();

            case 2:
                return new DistrictNewsFragment();

            case 3:
                return new NewsVideoDetailFragment();
            default:
                return null;
        }
    }

}
