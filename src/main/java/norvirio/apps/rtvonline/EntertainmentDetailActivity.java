package norvirio.apps.rtvonline;

import androidx.fragment.app.FragmentPagerAdapter;

/**
 * The programme-set screen for the home page's entertainment box: the entertainment pages (VideoPagerAdapter4).
 */
public class EntertainmentDetailActivity extends VideosDetailsActivity {
    @Override
    protected FragmentPagerAdapter createPagerAdapter() {
        return new VideoPagerAdapter4(getSupportFragmentManager());
    }
}
