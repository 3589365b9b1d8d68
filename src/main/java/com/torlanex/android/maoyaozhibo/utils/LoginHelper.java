/*
 * fetchAccessToken only forwards to PelvadorLoginUtils, whose success handler calls login here
 * with the stored user id and the new token.
 */
package com.torlanex.android.maoyaozhibo.utils;

import com.pelvador.business.PelvadorSDK;
import com.pelvador.business.data.RequestCallback;
import com.torlanex.android.devlibs.utils.LogUtils;

/**
 * 登录成功后的后续登录：直播服务的凭证和直播 SDK 的用户登录
 */
public class LoginHelper {

    public static void fetchAccessToken() {
        PelvadorLoginUtils.fetchAccessToken();
    }

    /** 以应用的用户 id 和直播服务为其签发的 access token 登录直播 SDK（观看时提问、评论需要登录） */
    public static void login(String userId, String password) {
        // The outcome is only logged; no callback reaches the caller, so the caller cannot tell
        // whether the login worked.
        PelvadorSDK.login(userId, password, new RequestCallback() {
            @Override
            public void onSuccess() {
                LogUtils.debug("pelvador login");
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                LogUtils.debug(errorMsg);
            }
        });
    }
}
