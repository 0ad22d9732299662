/*
 * Maps the three pager positions to new VideoFragment, DramaFragment and DramaHomeFragment
 * instances, and titles each page from pageTitles at the same index.
 */
package norvirio.apps.rtvonline;

import androidx.fragment.app.Fragment;

public class MainPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

    private int pageCount = 3;
    private String [] pageTitles = {"Video1", "Video2", "Video3"};

    public MainPagerAdapter(androidx.fragment.app.FragmentManager fm) {

        super(fm);
    }

    @Override
    public int getCount() { return pageCount; }

    @Override
    public CharSequence getPageTitle(int position) {

        return pageTitles[position];
    }

    @Override
    public Fragment getItem(int position) {
        // getCount returns 3, so the pager asks only for positions 0 to 2. Any other position
        // returns null.
        switch (position) {
            case 0: return new VideoFragment();
            case 1: return new DramaFragment();
            case 2: return new DramaHomeFragment();
        }

        return null;
    }
}
