/*
 * Supplies six fixed video pages to a ViewPager, with each position mapped to its own fragment
 * class and tab title. pageCount, the length of tabTitles and the switch cases in getItem must
 * stay in step, since getPageTitle indexes the array directly.
 */
package norvirio.apps.rtvonline;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class VideoPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
    private int pageCount = 6;
    private String tabTitles[] = new String[] { "Video1", "Video2", "Video3", "Video4", "Video5","Videos6" };

    public VideoPagerAdapter(FragmentManager fm) {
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
     * FragmentPagerAdapter calls this only when a page's fragment is first needed; any position
     * outside 0 to 5 returns null.
     */
    @Override
    public Fragment getItem(int position) {
        switch (position)
        {
            case 0:
                return new VideoDetailFragment4();
            case 1:
                return new VideoDetailFragment2();
            case 2:
                return  new VideoCategoryFragment();
            case 3:
                return  new VideoDetailFragment5();
            case 4:
                return  new VideoDetailFragment3();
            case 5:
                return new VideoDetailFragment();
        }
        return null;

    }

}
