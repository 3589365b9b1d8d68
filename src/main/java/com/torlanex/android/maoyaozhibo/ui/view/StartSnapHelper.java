/*
 * Snap helper for horizontal lists that aligns one item with the list's padded start edge when
 * scrolling stops, or with the end edge for Gravity.END. Any other gravity value behaves as start.
 * findSnapView chooses the item and calculateDistanceToFinalSnap returns the horizontal pixels
 * needed to move it into place. Both use one cached OrientationHelper.
 */
package com.torlanex.android.maoyaozhibo.ui.view;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.view.Gravity;
import android.view.View;

/**
 * 横向列表停止时让一项对齐到列表的起始边（Gravity.START）或末尾边（Gravity.END）
 */
public class StartSnapHelper extends LinearSnapHelper {

    private final int gravity;
    /**
     * Cached horizontal helper, rebuilt only when a different layout manager is passed in.
     */
    private OrientationHelper helper;

    public StartSnapHelper(int gravity) {
        this.gravity = gravity;
    }

    /** 列表上次加载挂的 SnapHelper 先解绑，再挂这一个（否则抛 OnFlingListener already set） */
    @Override
    public void attachToRecyclerView(RecyclerView recyclerView) {
        if (recyclerView != null && recyclerView.getOnFlingListener() instanceof SnapHelper) {
            ((SnapHelper) recyclerView.getOnFlingListener()).attachToRecyclerView(null);
        }
        super.attachToRecyclerView(recyclerView);
    }

    private OrientationHelper getHelper(RecyclerView.LayoutManager layoutManager) {
        if (helper == null || helper.getLayoutManager() != layoutManager) {
            helper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return helper;
    }

    @Override
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
        OrientationHelper h = getHelper(layoutManager);
        // Start example: decorated start 120 with start padding 16 gives 104, so the list scrolls
        // 104 px to bring the item to the edge. The vertical distance is always 0.
        int distance = gravity == Gravity.END
                ? h.getDecoratedEnd(targetView) - h.getEndAfterPadding()
                : h.getDecoratedStart(targetView) - h.getStartAfterPadding();
        return new int[]{distance, 0};
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        // Other layout managers fall back to LinearSnapHelper's own choice of view.
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return super.findSnapView(layoutManager);
        }
        LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
        OrientationHelper h = getHelper(layoutManager);
        boolean start = gravity != Gravity.END;
        int position = start ? manager.findFirstVisibleItemPosition() : manager.findLastVisibleItemPosition();
        // With no visible item there is nothing to snap to, and null means no snap.
        if (position == RecyclerView.NO_POSITION) {
            return null;
        }
        // 列表已到头（尾）时不再停靠，否则最后几项无法露出
        boolean atEdge = start
                ? manager.findLastCompletelyVisibleItemPosition() == manager.getItemCount() - 1
                : manager.findFirstCompletelyVisibleItemPosition() == 0;
        if (atEdge) {
            return null;
        }
        View child = manager.findViewByPosition(position);
        // Pixels of the edge item still inside the padded area, measured from the aligned edge.
        int visible = start ? h.getDecoratedEnd(child) - h.getStartAfterPadding()
                : h.getEndAfterPadding() - h.getDecoratedStart(child);
        // 露出超过一半就停在这一项，否则停在下一项
        if (visible >= h.getDecoratedMeasurement(child) / 2) {
            return child;
        }
        // Example: a 200 px item with 80 px showing snaps to the neighbour instead. null is
        // returned if that neighbour is not laid out, which means no snap.
        return manager.findViewByPosition(start ? position + 1 : position - 1);
    }
}
