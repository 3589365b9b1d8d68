/*
 * Gives each year-card page a typed handle on its host, cast from the attach context, so the host
 * must be VIPYearCardManagerActivity.
 */
package com.torlanex.android.maoyaozhibo.ui.payment;

import android.content.Context;

import com.torlanex.android.maoyaozhibo.base.LazyInitFragment;

public abstract class BaseVipCardFragment extends LazyInitFragment {
    protected VIPYearCardManagerActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity=(VIPYearCardManagerActivity)context;
    }
}
