/*
 * Withdrawal screen that shows the user's withdrawn and still-withdrawable amounts from the server
 * and lets the user copy an account name to the clipboard. initViews sets the status-bar colour,
 * offsets the toolbar and wires the copy action. initData fetches the account info, and a code-100
 * reply goes to showAccountInfo to fill the two counters.
 */
package com.torlanex.android.maoyaozhibo.ui.payment;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torlanex.android.devlibs.okhttp.HttpBuilderFactory;
import com.torlanex.android.devlibs.okhttp.HttpCallback;
import com.torlanex.android.devlibs.utils.Screen;
import com.torlanex.android.devlibs.utils.ToastUtils;
import com.torlanex.android.maoyaozhibo.R;
import com.torlanex.android.maoyaozhibo.base.BaseActivity;

/**
 * 提现界面
 */
public class ReflectActivity extends BaseActivity {
    private TextView canReflectNumView;
    private TextView reflectedNumView;
    private TextView copyWxNameView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reflect;
    }

    @Override
    protected void initViews() {
        setStatusBarColor(R.color.title_trans);
        showBackButton(R.mipmap.back_white);
        setTitleResource(R.string.title_activity_reflect);
        // Moves the toolbar down by Screen.barHeight so it sits below the status bar; the cast
        // requires its layout params to be CoordinatorLayout.LayoutParams.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) toolbar.getLayoutParams();
        layoutParams.setMargins(0, Screen.barHeight, 0, 0);
        toolbar.setLayoutParams(layoutParams);
        canReflectNumView = findViewById(R.id.tv_canReflectNum);
        reflectedNumView = findViewById(R.id.tv_reflectedNum);
        copyWxNameView = findViewById(R.id.copy_wxName);

        copyWxNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies a fixed account string rather than text read from the screen, then
                // confirms with 复制成功.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText("example_account");
                ToastUtils.showToast(ReflectActivity.this, "复制成功");
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        loadAccountInfo();
    }

    /**
     * Code 101 opens login and still shows "msg", and any other non-100 code only shows "msg".
     * Network errors and failure statuses just close the progress dialog and leave the counters
     * unchanged.
     */
    private void loadAccountInfo() {
        showProgressDialog();
        HttpBuilderFactory.getInstance().newGetBuilder()
                .setUrl("https://api.example/user/getUserAccountInfo")
                .execute(new HttpCallback() {
                    @Override
                    public void onResponse(String response) {
                        dismissProgressDialog();
                        JSONObject result = JSON.parseObject(response);
                        int code = result.getInteger("code");
                        if (code == 100) {
                            showAccountInfo(result);
                        } else {
                            if (code == 101) {
                                gotoLogin();
                            }
                            ToastUtils.showToast(ReflectActivity.this, result.getString("msg"));
                        }
                    }

                    @Override
                    public void onError(String exceptionName) {
                        dismissProgressDialog();
                    }

                    @Override
                    public void onFailed(int errorCode, String erroMsg) {
                        dismissProgressDialog();
                    }
                });
    }

    /**
     * Reads hasWithdrawal and notWithdrawal as strings from the "result" object; an empty or
     * missing value leaves that counter's text as it was.
     */
    private void showAccountInfo(JSONObject result) {
        JSONObject jsonObject = result.getJSONObject("result");
        String hasWithdrawal = jsonObject.getString("hasWithdrawal");
        String notWithdrawal = jsonObject.getString("notWithdrawal");
        if (!TextUtils.isEmpty(hasWithdrawal)) {
            reflectedNumView.setText(hasWithdrawal);
        }

        if (!TextUtils.isEmpty(notWithdrawal)) {
            canReflectNumView.setText(notWithdrawal);
        }
    }
}
