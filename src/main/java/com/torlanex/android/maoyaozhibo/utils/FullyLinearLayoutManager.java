/*
 * Reports that the list scrolls in neither direction, so scroll gestures go to the enclosing
 * container; all layout is left to LinearLayoutManager.
 */
package com.torlanex.android.maoyaozhibo.utils;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * 嵌在滚动布局里的列表用：量出全部条目的高度，自身不滚动，由外层滚动
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    public FullyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }

    @Override
    public boolean canScrollHorizontally() {
        return false;
    }
}
