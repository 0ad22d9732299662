/*
 * Supplies a fragment pager with ten fixed pages. getCount reports pageCount, getPageTitle reads
 * the same position from pageTitles, and getItem builds a new fragment for that position through a
 * switch. The three lookups stay in step only while pageCount, the title array length and the
 * switch cases all cover positions 0 to 9.
 */
package norvirio.apps.rtvonline;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class HomePagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

    /**
     * Positions run from 0 to pageCount - 1, so a count above ten would make getPageTitle index
     * past pageTitles and getItem return null.
     */
    private int pageCount = 10;
    private String pageTitles[] = new String[]
            {"News1", "News2", "News3", "News4", "News5", "News6", "News7", "News8", "News9", "News10"};

    public HomePagerAdapter(FragmentManager fm) {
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
        Fragment f = null;
        // Page order does not follow the class names: position 0 builds DetailFragment3 and
        // position 7 builds NewsDetailFragment. The default case leaves f as null.
        switch (position) {
            case 0:
                f = new DetailFragment3();
                break;
            case 1:
                f = new NewsDetailFragment5();
                break;
            case 2:
                f = new NewsDetailFragment4();
                break;
            case 3:
                f = new DetailFragment();
                break;
            case 4:
                f = new DetailFiveFragment();
                break;
            case 5:
                f = new NewsDetailFragment2();
                break;
            case 6:
                f = new ArticleDetailFragment();
                break;
            case 7:
                f = new NewsDetailFragment();
                break;
            case 8:
                f = new DetailFragment2();
                break;
            case 9:
                f = new NewsDetailFragment3();
                break;
            default:
                break;
        }
        return f;
    }
}
