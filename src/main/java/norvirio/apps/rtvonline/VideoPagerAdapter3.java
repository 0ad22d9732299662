/*
 * Backs a three-page fragment pager. getCount reports three pages, getPageTitle reads the title
 * array, and getItem builds a new fragment for positions 0 to 2. Any other position makes getItem
 * return null and getPageTitle throw.
 */
package norvirio.apps.rtvonline;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class VideoPagerAdapter3 extends androidx.fragment.app.FragmentPagerAdapter {

    private int pageCount=3;
    private String[] pageTitles={"Video1","Video2","Video3"};


    public VideoPagerAdapter3(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pageTitles[position];
    }

    @Override
    public Fragment getItem(int position) {

        // FragmentPagerAdapter calls this only when it has no fragment yet for a position.
        switch (position){

            case 0:
                MusicShowFragment musicShowFragment = new MusicShowFragment();
                return musicShowFragment;

            case 1:
                MusicFragment musicFragment = new MusicFragment();
                return musicFragment;
            case 2:
            MusicVideoFragment video = new MusicVideoFragment();
                return video;
            default:
                return null;
        }
    }
}
