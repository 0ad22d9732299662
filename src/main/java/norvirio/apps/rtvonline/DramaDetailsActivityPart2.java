package norvirio.apps.rtvonline;

import androidx.fragment.app.FragmentPagerAdapter;

/**
 * The programme-set screen for the home page's second drama box: the music pages (VideoPagerAdapter3).
 */
public class DramaDetailsActivityPart2 extends VideosDetailsActivity {
    @Override
    protected FragmentPagerAdapter createPagerAdapter() {
        return new VideoPagerAdapter3(getSupportFragmentManager());
    }
}
