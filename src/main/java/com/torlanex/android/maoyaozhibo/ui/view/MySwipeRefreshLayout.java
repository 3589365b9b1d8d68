/*
 * A SwipeRefreshLayout that lets go of a gesture once it turns mostly horizontal. ACTION_DOWN
 * records the start point. The first move past touch slop with more horizontal than vertical
 * travel sets isHorizontalDrag, and from then on every move returns false until UP or CANCEL
 * resets it.
 */
package com.torlanex.android.maoyaozhibo.ui.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class MySwipeRefreshLayout extends SwipeRefreshLayout {

    /**
     * Read from ViewConfiguration in each constructor; it is the distance in pixels a finger may
     * move before the move counts as a drag.
     */
    private int touchSlop;
    private float downX;
    private float downY;
    private boolean isHorizontalDrag;

    public MySwipeRefreshLayout(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downX = event.getX();
                isHorizontalDrag = false;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                isHorizontalDrag = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (isHorizontalDrag) {
                    return false;
                }
                float moveY = event.getY();
                float moveX = event.getX();
                float dx = Math.abs(moveX - downX);
                float dy = Math.abs(moveY - downY);
                // Example with a slop of 16: dx 20 and dy 10 count as horizontal, while dx 20 and
                // dy 25 go on to the normal refresh check in super.
                if (dx > touchSlop && dx > dy) {
                    //水平方向 do nothing
                    isHorizontalDrag = true;
                    return false;
                }
                break;
        }

        // DOWN, UP and CANCEL always reach super, so its own gesture tracking stays in step.
        return super.onInterceptTouchEvent(event);
    }
}
