/*
 * ViewPager that never intercepts or consumes touch events, so swipes do not turn pages. Touches
 * go to its children or parent, and pages change only through setCurrentItem.
 */
package com.torlanex.android.maoyaozhibo.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 不能滑动翻页的 ViewPager，只能通过 setCurrentItem 切换
 */
public class ViewPagerCanNotSlide extends ViewPager {

    public ViewPagerCanNotSlide(Context context) {
        super(context);
    }

    public ViewPagerCanNotSlide(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
