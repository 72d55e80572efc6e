/*
 * Only measuring is changed; scrolling, grouping and row handling stay those of the stock
 * ExpandableListView.
 */
package com.bririlor.android.handset.activities.evidence;

import android.content.Context;
import android.widget.ExpandableListView;

/**
 * Expandable list shown inside a row of another expandable list: it measures itself at the full
 * height of its rows, since the outer list does the scrolling.
 */
public class SecondaryExpandableListView extends ExpandableListView {

    public SecondaryExpandableListView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is too large ever to limit the height and still fits in the bits
        // a MeasureSpec keeps for size after its two mode bits, so AT_MOST lets every row be
        // measured.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
