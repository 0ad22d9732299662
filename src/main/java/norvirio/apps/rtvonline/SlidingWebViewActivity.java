package norvirio.apps.rtvonline;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.mcc.RTV.R;

/**
 * The story reader. Every "read the story" tap starts it with the extras URL (the story's HTML),
 * SURL (its share link), lposition (its position in AppState.selectedNews) and rurl (the feed it
 * came from). It hands them to HomePagerAdapter's pages through the AppState fields that they
 * read, and pages them in a ViewPager that they move through AppState.viewPager.
 */
public class SlidingWebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        AppState.sourceName = intent.getStringExtra("URL");
        AppState.baseUrl = AppState.sourceName;
        AppState.shareUrl = intent.getStringExtra("SURL");
        AppState.storyPosition = intent.getIntExtra("lposition", 0);
        AppState.relatedFeedUrl = intent.getStringExtra("rurl");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sliding_web_view);
        ViewPager pager = findViewById(R.id.SlidingWebViewPagerId);
        AppState.viewPager = pager;
        pager.setAdapter(new HomePagerAdapter(getSupportFragmentManager()));
    }

    /** The pages answer the share item themselves; the pager shows the menu of its current page only. */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        fragment.setHasOptionsMenu(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_sliding_web_view, menu);
        return super.onCreateOptionsMenu(menu);
    }
}
