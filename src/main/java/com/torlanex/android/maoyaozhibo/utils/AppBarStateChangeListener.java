/*
 * Maps each AppBar offset to EXPANDED at zero, to COLLAPSED once the offset's magnitude reaches
 * the total scroll range, and to IDLE in between, and calls onStateChanged only when the state
 * changes. For a range of 300, offsets 0, -150 and -300 give EXPANDED, IDLE and COLLAPSED.
 */
package com.torlanex.android.maoyaozhibo.utils;

import android.support.design.widget.AppBarLayout;

/**
 * 把 AppBarLayout 的偏移换算成展开、折叠、中间三种状态，状态变化时回调一次
 */
public abstract class AppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {

    public enum State {
        EXPANDED,
        COLLAPSED,
        IDLE
    }

    /**
     * Starting at IDLE means intermediate offsets report nothing until the bar first reaches an
     * end.
     */
    private State currentState = State.IDLE;

    /**
     * Final, so subclasses receive state changes only through onStateChanged.
     */
    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        State state;
        if (offset == 0) {
            state = State.EXPANDED;
        } else if (Math.abs(offset) >= appBarLayout.getTotalScrollRange()) {
            state = State.COLLAPSED;
        } else {
            state = State.IDLE;
        }
        if (state != currentState) {
            currentState = state;
            onStateChanged(appBarLayout, state);
        }
    }

    public abstract void onStateChanged(AppBarLayout appBarLayout, State state);
}
