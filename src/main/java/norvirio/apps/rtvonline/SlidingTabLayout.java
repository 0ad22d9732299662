/*
 * Builds a row of tappable text tabs inside a horizontal scroll view and keeps it in step with a
 * ViewPager. setViewPager rebuilds the row from the adapter's page titles and adds one page-change
 * listener to the pager. That listener restyles and centres the chosen tab, then passes every
 * event to whichever listener setOnPageChangeListener holds when the event arrives.
 * setDistributeEvenly must be called before setViewPager, because tab widths are fixed only while
 * the tabs are built.
 */
package norvirio.apps.rtvonline;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Tab strip over a ViewPager: one title a page, taken from the adapter's page titles. A tap on a
 * title shows its page; a page change marks its title and scrolls it into view, and is handed on
 * to the listener set with setOnPageChangeListener.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    /**
     * The scroll view's only child; it holds one TextView per page in page order, so a child's
     * index equals its page position, which markSelected relies on.
     */
    private final LinearLayout tabStrip;
    private boolean distributeEvenly;
    /**
     * Read on each pager event rather than captured at setup, so a listener set after setViewPager
     * still gets events; while null, events only drive the tab styling.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill-viewport stretches the strip to the view's width when the tabs are narrower, which
        // is what lets evenly spread tabs share the full width.
        setFillViewport(true);
        tabStrip = new LinearLayout(context);
        addView(tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** With true, the titles share the strip's width equally; else each is as wide as its text. */
    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setViewPager(final ViewPager viewPager) {
        // Removes tabs from an earlier call, so the row matches the current adapter's page count.
        tabStrip.removeAllViews();
        // The pager must have its adapter before this call; the loop reads its count and titles.
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            // Padding is in raw pixels, not density-independent units.
            tab.setPadding(24, 16, 24, 16);
            // A final copy per iteration gives each click listener its own page index.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewPager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 splits the strip equally: four tabs on a 1080-pixel strip get
            // 270 pixels each.
            tabStrip.addView(tab, distributeEvenly
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                markSelected(position);
                if (pageChangeListener != null) {
                    pageChangeListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
        // No onPageSelected arrives for the page already showing, so the current page is marked
        // here.
        markSelected(viewPager.getCurrentItem());
    }

    /** The selected title is bold and blue, the others plain grey. */
    private void markSelected(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            TextView tab = (TextView) tabStrip.getChildAt(i);
            tab.setSelected(i == position);
            tab.setTextColor(i == position ? Color.parseColor("#0097D7") : Color.parseColor("#555555"));
            tab.setTypeface(null, i == position ? Typeface.BOLD : Typeface.NORMAL);
        }
        // getChildAt gives null for a position past the last tab; then no scroll is made.
        View selected = tabStrip.getChildAt(position);
        if (selected != null) {
            // Centres the tab: with its left edge at 600, width 200 and view width 1000, the
            // target is 600 - 400 = 200, leaving 400 pixels on each side. Targets below 0 for the
            // first tabs are clamped by the scroll view.
            smoothScrollTo(selected.getLeft() - (getWidth() - selected.getWidth()) / 2, 0);
        }
    }
}
