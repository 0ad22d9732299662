package norvirio.apps.rtvonline;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class TabPagerAdapter2 extends androidx.fragment.app.m {
    private int tabCount=5;
    private String[] tabTitles ={ "বিনোদন","কৃষি ও কৃষ্টি","Look@Me","তারকালাপ","বাংলাদেশ"};

    public TabPagerAdapter2(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int f() {

        return tabCount;
    }
    @Override
    public CharSequence h(int position) {
        return tabTitles[position];
    }

    @Override
    public Fragment v(int position) {
        switch (position) {
            // entertainment
            case 0:
                return new AgricultureGalleryFragment();
            case 1:
                return new GalleryEntertainmentFragment();
            case 2:
                return new LookAtMeFragment();
            case 3:
                return new GalleryFragment();
                // bangladesh news
            case 4:
                return   new GalleryBangladeshFragment();
        }
        return null;
    }

}
