/*
 * Wraps the caller's adapter in an inner pager adapter that repeats the real pages many times, so
 * swiping never reaches an end. Every virtual position is mapped back to a real one with a modulo
 * before it reaches the page views, page listeners or click listeners. setAdapter must be called
 * before positions can be mapped. Once started, a self-reposting runnable turns one page per
 * interval, and detaching from the window stops it.
 */
package com.torlanex.android.maoyaozhibo.ui.view.loopGallery;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 无限循环、可自动翻页的轮播图。setAdapter 传入实现了 LoopGalleryAdapter 的 PagerAdapter，
 * 页面变化监听和条目点击拿到的都是真实位置
 */
public class LoopGalleryByViewPager extends ViewPager {

    public interface OnBannerItemClickListener {
        void onItemClick(View v, int pos);
    }

    /**
     * Number of copies of the real page list in the virtual range. With 5 pages the pager sees
     * 5000 and starts at 2500, which is real page 0 because 2500 % 5 = 0.
     */
    private static final int LOOP_COUNT = 1000;
    /**
     * Milliseconds between automatic page turns, and also the delay before the first one.
     */
    private static final long AUTO_SCROLL_INTERVAL = 3000;

    private LoopGalleryAdapter galleryAdapter;
    private OnBannerItemClickListener itemClickListener;

    /**
     * Turns to the next virtual page with animation and then reposts itself, so it keeps running
     * until it is removed from the message queue.
     */
    private final Runnable autoScroll = new Runnable() {
        @Override
        public void run() {
            setCurrentItem(getCurrentItem() + 1, true);
            postDelayed(this, AUTO_SCROLL_INTERVAL);
        }
    };

    public LoopGalleryByViewPager(Context context) {
        super(context);
    }

    public LoopGalleryByViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        // The passed adapter must also implement LoopGalleryAdapter, or this cast throws. Only its
        // page count and views are used; the pager itself shows the wrapper.
        galleryAdapter = (LoopGalleryAdapter) adapter;
        super.setAdapter(new LoopPagerAdapter());
        // 从中间开始，两个方向都能滑
        int count = galleryAdapter.getItemCount();
        // count * LOOP_COUNT / 2 is always a multiple of count, so the first page shown is real
        // page 0. A single page, or none, stays at 0 with no looping.
        setCurrentItem(count > 1 ? count * LOOP_COUNT / 2 : 0, false);
    }

    public void setItemClickListener(OnBannerItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void startAutoScroll() {
        // Clearing any pending run first keeps repeated starts from running two chains of page
        // turns at once.
        removeCallbacks(autoScroll);
        postDelayed(autoScroll, AUTO_SCROLL_INTERVAL);
    }

    public void stopAutoScroll() {
        removeCallbacks(autoScroll);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the reposting chain so it does not keep turning pages for a view that is no longer
        // shown.
        stopAutoScroll();
        super.onDetachedFromWindow();
    }

    @Override
    public void addOnPageChangeListener(final OnPageChangeListener listener) {
        // Registers a wrapper instead of the listener itself, so callers receive real positions;
        // the scroll state passes through unchanged.
        super.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                listener.onPageScrolled(realPosition(position), positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                listener.onPageSelected(realPosition(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                listener.onPageScrollStateChanged(state);
            }
        });
    }

    private int realPosition(int position) {
        int count = galleryAdapter == null ? 0 : galleryAdapter.getItemCount();
        // With no adapter or zero pages the position is returned as it is, which also avoids a
        // division by zero.
        return count > 0 ? position % count : position;
    }

    private class LoopPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            int count = galleryAdapter.getItemCount();
            // A single page is not repeated, so it cannot be swiped past; zero pages stay zero.
            return count > 1 ? count * LOOP_COUNT : count;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final int realPosition = realPosition(position);
            View view = galleryAdapter.getItemView(container, realPosition);
            // The click listener captures the real position at creation and replaces any listener
            // the adapter set on the view.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, realPosition);
                    }
                }
            });
            // The view is added here, which is why getItemView must return it unattached.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The view itself is the key object that instantiateItem returns, so identity is the
            // match.
            return view == object;
        }
    }
}
