/*
 * Requests a live-service token for the signed-in user, stores it, then signs in to the live SDK
 * through LoginHelper. The user id comes from stored data, so the app login must have saved it
 * first.
 */
package com.torlanex.android.maoyaozhibo.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torlanex.android.devlibs.okhttp.HttpBuilderFactory;
import com.torlanex.android.devlibs.okhttp.HttpCallback;
import com.torlanex.android.devlibs.utils.DataManager;

/**
 * 直播服务的登录凭证
 */
public class PelvadorLoginUtils {

    /**
     * 为已登录的用户取直播推流用的 access token，存为 "pelvadorToken"（开播时作为 broToken），并用它登录直播 SDK
     */
    public static void fetchAccessToken() {
        HttpBuilderFactory.getInstance().newGetBuilder()
                .setUrl("https://api.example/auth/getpelvadortoken")
                .execute(new HttpCallback() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject object = JSON.parseObject(response);
                        // Any other code, an error or a failure stores nothing and skips the SDK
                        // login, with no retry.
                        if (object.getIntValue("code") == 100) {
                            // Saved before the SDK login, so the token is kept even if that login
                            // fails.
                            DataManager.saveTempData("pelvadorToken", object.getString("result"));
                            LoginHelper.login(DataManager.readTempData("userId"), object.getString("result"));
                        }
                    }

                    @Override
                    public void onError(String e) {
                    }

                    @Override
                    public void onFailed(int code, String result) {
                    }
                });
    }
}
