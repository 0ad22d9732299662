package norvirio.apps.rtvonline;

import androidx.fragment.app.FragmentPagerAdapter;

/**
 * The programme-set screen for the home page's first drama box: the drama pages (MainPagerAdapter).
 */
public class DramaDetailsActivity extends VideosDetailsActivity {
    @Override
    protected FragmentPagerAdapter createPagerAdapter() {
        return new MainPagerAdapter(getSupportFragmentManager());
    }
}
