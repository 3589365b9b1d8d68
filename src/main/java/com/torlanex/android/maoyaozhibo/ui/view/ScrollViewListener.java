/*
 * Callback carrying the new and previous scroll positions.
 */
package com.torlanex.android.maoyaozhibo.ui.view;

/**
 * ObservableScrollView 的滚动回调
 */
public interface ScrollViewListener {
    void onScrollChanged(int x, int y, int oldx, int oldy);
}
