/*
 * Shows a share panel for content passed as title, text, image URL and link extras. The chosen
 * target is handed to ShareUtils together with one shared result listener. Tapping the cover view
 * closes the panel without sharing. When the vipCard extra is set, the moments and Weibo targets
 * are hidden, and the WeChat and QQ calls pass an extra trailing argument of 1.
 */
package com.torlanex.android.maoyaozhibo.ui.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.torlanex.android.devlibs.utils.ToastUtils;
import com.torlanex.android.maoyaozhibo.R;
import com.torlanex.android.maoyaozhibo.base.BaseActivity;
import com.torlanex.android.maoyaozhibo.utils.ShareUtils;

import java.util.HashMap;

/**
 * 集成屏分享页面
 */
public class ShareActivity extends BaseActivity implements View.OnClickListener {

    private View coverView;
    private LinearLayout momentLayout;
    private LinearLayout weChatLayout, qqLayout, weiboLayout;

    private String text;
    private String url;
    private String imgUrl;
    private String title;
    private boolean vipCard = false;

    /**
     * Every outcome closes the screen. Success and failure also show a toast, and cancel closes
     * silently. ShareSDK answers on its own thread, so the toast is shown on the main thread.
     */
    private PlatformActionListener shareListener = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            showResult("分享成功");
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            showResult("分享失败");
        }

        @Override
        public void onCancel(Platform platform, int i) {
            // finish is called directly on the listener's thread, without being posted to the main
            // thread.
            finish();
        }
    };

    /**
     * Shows msg and finishes in one posted task, so the toast is requested before the activity
     * closes.
     */
    private void showResult(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(ShareActivity.this, msg);
                finish();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_share;
    }

    @Override
    protected void initViews() {
        setStatusBarColor(R.color.title_trans);
        Intent intent = getIntent();
        // Extras are read as given and may be null. They are forwarded unchanged to every
        // ShareUtils call.
        title = intent.getStringExtra("title");
        text = intent.getStringExtra("text");
        imgUrl = intent.getStringExtra("imgUrl");
        url = intent.getStringExtra("url");
        vipCard = intent.getBooleanExtra("vipCard", false);
        coverView = findViewById(R.id.coverView);
        momentLayout = findViewById(R.id.layout_share_moment);
        weChatLayout = findViewById(R.id.layout_share_weChat);
        qqLayout = findViewById(R.id.layout_share_QQ);
        weiboLayout = findViewById(R.id.layout_share_weibo);
        if (vipCard) {
            //如果是VIP会员卡 不分享朋友圈和微博
            momentLayout.setVisibility(View.GONE);
            weiboLayout.setVisibility(View.GONE);
        }
        // This activity handles every tap, dispatching on view ID in onClick. Rows hidden for a
        // VIP card keep their listener but cannot be tapped while gone.
        coverView.setOnClickListener(this);
        momentLayout.setOnClickListener(this);
        weChatLayout.setOnClickListener(this);
        qqLayout.setOnClickListener(this);
        weiboLayout.setOnClickListener(this);
    }

    /**
     * All data comes from the intent in initViews, so nothing is loaded here.
     */
    @Override
    protected void initData(Bundle state) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.coverView:
                // Closing through the cover does not call shareListener.
                finish();
                break;
            case R.id.layout_share_moment:
                //分享到朋友圈
                ShareUtils.shareToWechatMoments(title, url, text, imgUrl, shareListener);
                break;
            case R.id.layout_share_weChat:
                //微信好友分享
                if (vipCard) {
                    ShareUtils.shareToWechat(title, url, text, imgUrl, shareListener, 1);
                } else {
                    ShareUtils.shareToWechat(title, url, text, imgUrl, shareListener);
                }
                break;
            case R.id.layout_share_QQ:
                //qq好友分享
                if (vipCard) {
                    // Same split as WeChat: a VIP card adds the trailing 1 to the QQ call.
                    ShareUtils.shareToQQ(title, url, text, imgUrl, shareListener, 1);
                } else {
                    ShareUtils.shareToQQ(title, url, text, imgUrl, shareListener);
                }
                break;
            case R.id.layout_share_weibo:
                //新浪微博分享
                ShareUtils.shareToWeibo(title, url, text, imgUrl, shareListener);
                break;
        }
    }
}
