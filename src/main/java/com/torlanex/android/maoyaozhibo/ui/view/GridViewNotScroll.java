/*
 * A GridView that measures tall enough to show all of its rows and swallows move events, so it
 * never scrolls by dragging.
 */
package com.torlanex.android.maoyaozhibo.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class GridViewNotScroll extends GridView {

    public GridViewNotScroll(Context context) {
        super(context);
    }

    public GridViewNotScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewNotScroll(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can carry next to its two mode
        // bits; with AT_MOST, the grid takes as much height as its items need.
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Consuming each ACTION_MOVE keeps the grid and its items from seeing drags, while down
        // and up still pass, so taps work.
        if (ev.getAction() == MotionEvent.ACTION_MOVE)
            return true;
        return super.dispatchTouchEvent(ev);
    }
}
