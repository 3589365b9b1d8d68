/*
 * A ScrollView that forwards each change of scroll position to one optional ScrollViewListener,
 * passing the new offsets before the old ones, as the framework gives them.
 */
package com.torlanex.android.maoyaozhibo.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView{


    /**
     * Holds at most one listener: setting another replaces it, and null stops the forwarding.
     */
    private ScrollViewListener scrollViewListener;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int offsetX, int offsetY, int oldOffsetX, int oldOffsetY) {
        super.onScrollChanged(offsetX, offsetY, oldOffsetX, oldOffsetY);
        if (scrollViewListener!=null){
            // Example: scrolling down from 120 to 180 with no horizontal offset calls
            // onScrollChanged(0, 180, 0, 120).
            scrollViewListener.onScrollChanged(offsetX, offsetY, oldOffsetX, oldOffsetY);
        }
    }

    public ScrollViewListener getScrollViewListener() {
        return scrollViewListener;
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }
}
