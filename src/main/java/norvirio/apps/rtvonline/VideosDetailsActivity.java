package norvirio.apps.rtvonline;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mcc.RTV.R;

public class VideosDetailsActivity extends AppCompatActivity {

    private Context context;
    FragmentPagerAdapter pagerAdapter;
    SlidingTabLayout tabLayout;

    @Override
    public void onBackPressed() {
        // super finishes this screen, and MainActivity is then started, so back always returns to
        // the main screen.
        super.onBackPressed();
        Intent intent = new Intent(VideosDetailsActivity.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videos_details);
        context = this;
        // Set up the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        View customView2 = LayoutInflater.from(context).inflate(R.layout.custom_logodetails, null, false);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // 16 = show custom view
        getSupportActionBar().setDisplayOptions(16);
        getSupportActionBar().setCustomView(customView2);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0097D7")));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ImageView headLogo = (ImageView) (customView2.findViewById(R.id.rtvheadlogo));
        getSupportActionBar().setElevation(0);
        // Set up the ViewPager with the sections adapter.
        ViewPager pagerVideoFordetailVideo = (ViewPager) findViewById(R.id.VideoSliderviewPagerId);
        pagerAdapter = createPagerAdapter();
        pagerVideoFordetailVideo.setAdapter(pagerAdapter);
        // Opens on the page that the home video slider's tap stored in AppState.pageIndex, and
        // clears it, so the starters that store none (the Live slides, the home boxes) open on the
        // first page. ViewPager clamps an out-of-range index to the first or last page.
        pagerVideoFordetailVideo.setCurrentItem(AppState.pageIndex);
        AppState.pageIndex = 0;
        tabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs_fordetailvideo);
        tabLayout.setDistributeEvenly(true);
    }

    /** The programme set's pages: here the channel-news set; the home page's boxes show others. */
    protected FragmentPagerAdapter createPagerAdapter() {
        return new VideoPagerAdapter(getSupportFragmentManager());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow only finishes this screen. Unlike back, it starts no new MainActivity.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


}
