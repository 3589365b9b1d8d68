/*
 * Supplies the looping gallery with its real page count and builds one page view per real
 * position; the gallery adds that view to the container itself.
 */
package com.torlanex.android.maoyaozhibo.ui.view.loopGallery;

import android.view.View;
import android.view.ViewGroup;

/**
 * LoopGalleryByViewPager 的数据：真实的页数和每页的视图
 */
public interface LoopGalleryAdapter {

    int getItemCount();

    /** 返回 position 页的视图，不要加到 container 里 */
    View getItemView(ViewGroup container, int position);
}
