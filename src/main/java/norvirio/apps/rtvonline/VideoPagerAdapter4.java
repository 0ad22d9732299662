/*
 * Serves three fixed tabs titled Video1, Video2 and Video3, creating a new fragment for a position
 * whenever one is requested.
 */
package norvirio.apps.rtvonline;

import androidx.fragment.app.Fragment;

public class VideoPagerAdapter4 extends androidx.fragment.app.FragmentPagerAdapter {
    /**
     * Must match the length of tabTitles and the cases in getItem.
     */
    private int pageCount = 3;
    private String tabTitles[] = new String[] { "Video1", "Video2", "Video3" };

    public VideoPagerAdapter4(androidx.fragment.app.FragmentManager fm) {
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

    /**
     * Positions outside 0–2 fall through to null; getCount keeps the pager within that range.
     */
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0: {
                return new HomeEntertainmentFragment();
            }

            case 1: {
                return new HomeFragment();
            }
            case 2: {
                return new EntertainmentFragment2();
            }

        }
        return null;
    }
}
