/*
 * Supplies the nine tabs of a pager: each position maps to a new video or news fragment, with the
 * Bengali tab title at the same index in titles.
 */
package norvirio.apps.rtvonline;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class TabPagerAdapter4 extends FragmentPagerAdapter {
    /**
     * Must equal the length of titles, since getPageTitle indexes titles directly and throws for
     * any position past its end.
     */
    private int pageCount = 9;
    private String[] titles = {"নাটক", "মিউজিক", "আরটিভি সংবাদ", "আরটিভি টক শো", "বিনোদন", "আরাবী কাফেলা", "ইসলামিক শো", "লাইফ স্টাইল", "মুভি"};

    public TabPagerAdapter4(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new DramaVideoFragment();
            case 1:
                return new VideoMusicFragment();
            case 2:
                return new NewsFragment2();
            case 3:
                return new TalkShowFragment4();
            case 4:
                return new EntertainmentFragment();
            case 5:
                return new KafelaVideoFragment();
            case 6:
                return new IslamicShowFragment();
            case 7:
                  return new LifestyleVideosFragment();

            case 8:
                return new VideoMovieFragment();

        }
        // Positions outside 0 to 8 give null; getCount keeps the pager within that range.
        return null;
    }
}
