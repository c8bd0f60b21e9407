/*
 * ListView subclass whose only change is in onMeasure, where the height spec from the parent is
 * replaced and the width spec is passed on unchanged.
 */
package evnelia.com.evnelia.object;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that measures all of its rows and takes their full height, so that it shows every row
 * inside a ScrollView instead of scrolling on its own.
 */
public class NestedListView extends ListView {

    public NestedListView(Context context) {
        super(context);
    }

    public NestedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST spec with the largest size the spec can carry makes ListView add up the
        // heights of all rows and dividers.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
