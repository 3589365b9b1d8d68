/*
 * Base class for fragments hosted by MainActivity. onAttach casts the context, so attaching to any
 * other activity throws ClassCastException.
 */
package com.torlanex.android.maoyaozhibo.ui.main;

import android.content.Context;

import com.torlanex.android.maoyaozhibo.base.LazyInitFragment;

/**
 * 依附于MainActivity的Fragment基类
 */

public abstract class MainTabFragment extends LazyInitFragment {

    protected MainActivity mainActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mainActivity = (MainActivity) context;
    }

}
