/*
 * Keeps the signed-in user's membership state in public statics that any screen reads, and
 * refreshes them from the server. The fields change only when the answer's code is 100; otherwise
 * they keep their last values, which start as the non-member type and empty dates.
 */
package com.torlanex.android.maoyaozhibo.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torlanex.android.devlibs.okhttp.HttpBuilderFactory;
import com.torlanex.android.devlibs.okhttp.HttpCallback;

/**
 * 当前用户的会员状态
 */
public class VipUtils {

    /** 会员类型，"003000" 为非会员 */
    public static String VIP_type = "003000";
    /** 到期日期（显示用） */
    public static String VIP_endTime = "";
    /** 到期时间戳（秒或毫秒） */
    public static String VIP_LONG_TIME = "";

    public static void getVipInfo() {
        // Refreshes the state without telling anyone when the request ends.
        getVipInfo(null);
    }

    /** 刷新会员状态，请求结束后回调 */
    public static void getVipInfo(final Callback callback) {
        HttpBuilderFactory.getInstance().newGetBuilder()
                .setUrl("https://api.example/vip/getVipInfo")
                .execute(new HttpCallback() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject object = JSON.parseObject(response);
                        // Fields missing from result are read as null and overwrite the old
                        // values.
                        if (object.getIntValue("code") == 100) {
                            JSONObject result = object.getJSONObject("result");
                            VIP_type = result.getString("vipType");
                            VIP_endTime = result.getString("endTime");
                            VIP_LONG_TIME = result.getString("longTime");
                        }
                        // The callback runs on every outcome, including non-100 codes, errors and
                        // failures, so a caller waiting on it always continues.
                        complete(callback);
                    }

                    @Override
                    public void onError(String e) {
                        complete(callback);
                    }

                    @Override
                    public void onFailed(int code, String result) {
                        complete(callback);
                    }
                });
    }

    private static void complete(Callback callback) {
        if (callback != null) {
            callback.onComplete();
        }
    }
}
