package norvirio.apps.rtvonline;

import androidx.fragment.app.FragmentPagerAdapter;

/**
 * The programme-set screen for the home page's talk-show box: the talk-show pages (VideoPagerAdapter5).
 */
public class TalkshowDetailsActivity extends VideosDetailsActivity {
    @Override
    protected FragmentPagerAdapter createPagerAdapter() {
        return new VideoPagerAdapter5(getSupportFragmentManager());
    }
}
