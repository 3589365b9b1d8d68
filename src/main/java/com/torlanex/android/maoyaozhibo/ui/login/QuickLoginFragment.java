/*
 * Social-login tab: starts a ShareSDK user-info request for WeChat or QQ. When the platform
 * reports completion, it passes the platform's union id, avatar, nick name and, for QQ, the user
 * id to LoginActivity.login on the main thread. The progress dialog is shown before the platform
 * call and dismissed here on error or cancel; on success, LoginActivity's own request flow
 * dismisses it. The results are kept in fields between the callback and the posted Runnable.
 */
package com.torlanex.android.maoyaozhibo.ui.login;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.torlanex.android.devlibs.utils.LogUtils;
import com.torlanex.android.maoyaozhibo.R;
import com.torlanex.android.maoyaozhibo.base.LazyInitFragment;
import com.torlanex.android.maoyaozhibo.utils.CommonUtils;

import java.util.HashMap;

/**
 * 登录界面Fragment
 */
public class QuickLoginFragment extends LazyInitFragment implements View.OnClickListener {

    private LoginActivity loginActivity;
    /**
     * Written in the platform callback and read in the posted Runnable. userId is set only on QQ
     * completion, and LoginActivity sends it only when the type is 2.
     */
    private String userId, unionId;
    /**
     * Sent as the login type: 2 for QQ, 1 for WeChat.
     */
    private final int qqLoginType = 2, wechatLoginType = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_login_quick;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        loginActivity = (LoginActivity) context;
    }

    public static QuickLoginFragment newInstance(boolean lazyInit) {
        Bundle args = new Bundle();
        args.putBoolean(BOOLEAN_LAZY_INIT, lazyInit);
        QuickLoginFragment fragment = new QuickLoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void lazyLoad(Bundle bundle) {
        super.lazyLoad(bundle);
        View contentView = getContentView();
        contentView.findViewById(R.id.rl_wechatLogin).setOnClickListener(this);
        contentView.findViewById(R.id.rl_qqLogin).setOnClickListener(this);
    }

    private void loginWithPlatform(String name) {
        // Shown on the activity so it stays up while the platform works; it is closed by onError
        // or onCancel below, or by LoginActivity once its server call ends.
        loginActivity.showProgressDialog();
        Platform plat = ShareSDK.getPlatform(name);
        plat.SSOSetting(false);
        plat.showUser(null);
        plat.setPlatformActionListener(platformListener);
    }

    @Override
    public void onClick(View v) {
        // A wider 800 ms window than the password tab, since each tap starts a platform login.
        if (CommonUtils.isFastClickWithToast(800, loginActivity)) {
            return;
        }
        switch (v.getId()) {
            case R.id.rl_wechatLogin:
                loginWithPlatform(Wechat.NAME);
                break;
            case R.id.rl_qqLogin:
                loginWithPlatform(QQ.NAME);
                break;
        }
    }

    private PlatformActionListener platformListener = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
            LogUtils.debug(platform.getName());
            String platformName = platform.getName();
            // Any platform other than QQ is treated as WeChat, so the type is 2 only when the name
            // equals QQ.NAME.
            int loginType = QQ.NAME.equals(platformName) ? qqLoginType : wechatLoginType;
            final String nickName = platform.getDb().getUserName();
            if (loginType == wechatLoginType) {
                // Read from the platform's stored user data for both platforms; it becomes the
                // user name sent to the server.
                unionId = platform.getDb().get("unionid");
            } else {
                userId = platform.getDb().getUserId();
                unionId = platform.getDb().get("unionid");
            }
            final String userIcon = platform.getDb().getUserIcon();
            LogUtils.debug(Thread.currentThread() == Looper.getMainLooper().getThread());
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            // hand the login request over to the main thread
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The union id goes in as the user name, with an empty password and userId as
                    // the QQ open id argument.
                    loginActivity.login(unionId, userIcon, nickName, "", loginType, userId);
                }
            });
        }

        @Override
        public void onError(Platform platform, int action, Throwable throwable) {
            LogUtils.debug(throwable);
            // Only the dialog is dismissed; no message is shown for a platform error, nor for a
            // cancel below.
            loginActivity.dismissProgressDialog();
        }

        @Override
        public void onCancel(Platform platform, int action) {
            LogUtils.debug(action);
            loginActivity.dismissProgressDialog();
        }
    };
}
