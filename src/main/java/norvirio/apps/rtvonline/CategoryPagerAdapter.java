/*
 * Supplies a ViewPager with nine fixed news-category pages. Each position gets its tab title from
 * the array and a newly built fragment from the switch, so the count, the title array and the
 * switch cases must stay aligned position by position.
 */
package norvirio.apps.rtvonline;

import androidx.fragment.app.Fragment;

public class CategoryPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter
{
    /**
     * Must equal the length of tabTitles and the number of switch cases. A larger value makes
     * getPageTitle throw an ArrayIndexOutOfBoundsException and makes getItem return null.
     */
    private int pageCount = 9;
    private String tabTitles[] = new String[] { "বাংলাদেশ", "রাজনীতি", "আন্তর্জাতিক", "\u09a6\u09c7\u09b6\u099c\u09c1\u09dc\u09c7","অর্থনীতি", "লাইফস্টাইল", "বিনোদন", "খেলাধুলা", "অপরাধ" };

    public CategoryPagerAdapter(androidx.fragment.app.FragmentManager fm) {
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

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new NewsBangladeshFragment();
            case 1:
                return new NewsPoliticsFragment();
            case 2:
                return new InternationalNewsFragment();
            case 3:
                return new CountryNewsFragment();
            case 4:
                return new EconomyNewsFragment();
            case 5:
                return new NewsDetailFragment6();
            case 6:
                return new NewsEntertainmentFragment();
            case 7:
                return new NewsSportsFragment();
            case 8:
                return new CrimeNewsFragment();
        }

        return null;
    }

}
