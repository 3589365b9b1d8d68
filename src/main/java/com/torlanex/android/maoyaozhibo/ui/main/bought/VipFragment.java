/*
 * Shows one of two panels, a join-VIP panel or a member panel with an end time, chosen from static
 * fields in VipUtils. lazyLoad finds the views, sets isViewReady, draws once and registers a
 * receiver for the update action. onResume and setUserVisibleHint refetch with VipUtils.getVipInfo
 * and redraw in its callback, while the broadcast redraws without fetching. onDestroyView
 * unregisters the receiver and clears isViewReady, so registration and removal pair up for each
 * view.
 */
package com.torlanex.android.maoyaozhibo.ui.main.bought;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlanex.android.maoyaozhibo.R;
import com.torlanex.android.maoyaozhibo.broadcast.UpdateVipBroadCast;
import com.torlanex.android.maoyaozhibo.ui.main.MainTabFragment;
import com.torlanex.android.maoyaozhibo.ui.payment.OpenVipActivity;
import com.torlanex.android.maoyaozhibo.utils.Callback;
import com.torlanex.android.maoyaozhibo.utils.VipUtils;

import java.util.Date;

/**
 * VIP
 */
public class VipFragment extends MainTabFragment implements View.OnClickListener {

    /**
     * True only between lazyLoad and onDestroyView; guards the refetches so they never run before
     * the views are found.
     */
    private boolean isViewReady = false;
    private LinearLayout notVipLayout;
    private RelativeLayout vipLayout;
    private TextView endTimeView;
    private Button continueButton;
    private Button becomeVipButton;

    public static VipFragment newInstance(boolean lazyInit) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(BOOLEAN_LAZY_INIT, lazyInit);
        VipFragment fragment = new VipFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void lazyLoad(Bundle savedInstanceState) {
        super.lazyLoad(savedInstanceState);
        View contentView = getContentView();
        notVipLayout = contentView.findViewById(R.id.Ll_notAVip);
        vipLayout = contentView.findViewById(R.id.Rl_vip);
        endTimeView = contentView.findViewById(R.id.tv_endTime);
        becomeVipButton = contentView.findViewById(R.id.bt_becomeVip);
        continueButton = contentView.findViewById(R.id.bt_continue);
        becomeVipButton.setOnClickListener(this);
        continueButton.setOnClickListener(this);
        // Set before the first refresh so the later lifecycle callbacks are allowed to refetch.
        isViewReady = true;
        refreshVipState();
        // 监听VIP状态更新广播
        IntentFilter filter = new IntentFilter("com.torlanex.maoyao.update_vip");
        // Registered on mainActivity, so it must be unregistered on that same object in
        // onDestroyView.
        mainActivity.registerReceiver(vipUpdateReceiver, filter);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isViewReady) {
            // Starts a fetch of VIP data; the redraw happens only in onComplete, once the fetch
            // reports completion.
            VipUtils.getVipInfo(new Callback() {
                @Override
                public void onComplete() {
                    refreshVipState();
                }
            });
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isVisibleToUser is not checked, so a fetch starts both when the page is shown and when
        // it is hidden.
        if (isViewReady) {
            VipUtils.getVipInfo(new Callback() {
                @Override
                public void onComplete() {
                    refreshVipState();
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the flag stops onResume and setUserVisibleHint from fetching until lazyLoad
        // runs again.
        mainActivity.unregisterReceiver(vipUpdateReceiver);
        isViewReady = false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_vip;
    }

    @Override
    public void onClick(View view) {
        // Both buttons launch OpenVipActivity with request code 50001.
        Intent toOpenVip = new Intent(mainActivity, OpenVipActivity.class);
        switch (view.getId()) {
            case R.id.bt_becomeVip: {
                startActivityForResult(toOpenVip, 50001);
            }
            break;
            case R.id.bt_continue: {
                startActivityForResult(toOpenVip, 50001);
            }
            break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * VIP信息更新布局
     */
    private void refreshVipState() {

        // Lets refreshVipState be called from any of its paths without touching a view that has
        // not been found.
        if (notVipLayout == null
                || vipLayout == null
                || endTimeView == null
                || continueButton == null) {
            return;
        }
        boolean valueFlag = false;
        if (!TextUtils.isEmpty(VipUtils.VIP_LONG_TIME)) {
            long value;
            // Fewer than 13 digits is read as seconds and scaled to milliseconds: "1700000000"
            // gives 1700000000000; a value of 13 or more digits is used as milliseconds.
            // Non-numeric text throws NumberFormatException.
            if (VipUtils.VIP_LONG_TIME.length() < 13) {
                value = Long.valueOf(VipUtils.VIP_LONG_TIME) * 1000L;
            } else {
                value = Long.valueOf(VipUtils.VIP_LONG_TIME);
            }
            Date dateTime = new Date(value);
            Date nowDate = new Date();
            // valueFlag is true when that stored time is already in the past.
            valueFlag = dateTime.before(nowDate);
        }

        if (valueFlag) {
            // The text is set only when valueFlag is true; a later refresh with a future time does
            // not set it back.
            continueButton.setText(getResources().getString(R.string.became_vip));
        }
        // The two layouts get opposite visibility, so exactly one shows: the non-VIP one when
        // VIP_type equals the code compared here, the VIP one otherwise.
        notVipLayout.setVisibility(VipUtils.VIP_type.equals("003000") ? View.VISIBLE : View.GONE);
        vipLayout.setVisibility(VipUtils.VIP_type.equals("003000") ? View.GONE : View.VISIBLE);
        // An empty end time leaves whatever text the view already holds.
        if (!TextUtils.isEmpty(VipUtils.VIP_endTime)) {
            endTimeView.setText(VipUtils.VIP_endTime);
        }
    }

    /**
     * vip状态更新的广播
     */
    private UpdateVipBroadCast vipUpdateReceiver = new UpdateVipBroadCast() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Acts only on the update action; redraws from the current VipUtils values without
            // fetching.
            if (action.equals("com.torlanex.maoyao.update_vip")) {
                refreshVipState();
            }
        }
    };
}
