package norvirio.apps.rtvonline;

import androidx.fragment.app.Fragment;

public class CategoryPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter
{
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
                return new BangladeshFragment();
            case 1:
                return new PoliticsFragment();
            case 2:
                return new InternationalFragment();
            case 3:
                return new CountrywideFragment();
            case 4:
                return new EconomyFragment();
            case 5:
                return new LifestyleFragment();
            case 6:
                return new EntertainmentFragment();
            case 7:
                return new SportsFragment();
            case 8:
                return new CrimeFragment();
        }

        return null;
    }

}
