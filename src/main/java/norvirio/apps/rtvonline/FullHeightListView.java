package norvirio.apps.rtvonline;

import android.content.Context;
import android.widget.ExpandableListView;

// An ExpandableListView that measures itself full height
public class FullHeightListView extends ExpandableListView {

    // Constructor, usual stuff, with super
    public FullHeightListView(Context context) {
        super(context);
    }

    // The base trick, force a 'no limit' MeasureSpec then superclass
    // measures itself to full height, great.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(
                999999, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
