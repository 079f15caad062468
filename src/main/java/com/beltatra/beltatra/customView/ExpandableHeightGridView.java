/*
 * Swaps the height constraint for a very large AT_MOST bound in onMeasure, so GridView measures
 * every row and the enclosing scroller does all the scrolling.
 */
package com.beltatra.beltatra.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that is as tall as all its rows, so it can sit inside a ScrollView without scrolling
 * on its own.
 */
public class ExpandableHeightGridView extends GridView {

    /**
     * This class has only the constructor used by layout inflation.
     */
    public ExpandableHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The largest height a measure spec can carry, so every row is measured and laid out.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // The width spec is passed on unchanged, so column counts and widths behave as in a plain
        // GridView.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
