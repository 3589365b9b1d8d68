/*
 * A RelativeLayout whose own touch handling takes every gesture made anywhere over it.
 */
package com.torlanex.android.maoyaozhibo.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class InceptClickRelativeLayout extends RelativeLayout {

    public InceptClickRelativeLayout(Context context) {
        super(context);
    }

    public InceptClickRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InceptClickRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 点击事件，拦截之后传递给下面的控件就不能再接受到点击事件
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returns true for ACTION_DOWN as well, so no child takes part in any gesture, not even at
        // its start.
        return true;
    }
}
