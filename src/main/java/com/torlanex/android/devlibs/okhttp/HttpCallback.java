package com.torlanex.android.devlibs.okhttp;

public interface HttpCallback {

    // 调用失败的时候执行的方法
    void onError(String e);

    // 返回不为200的错误
    void onFailed(int code,String result);
    /**
     * 调用成功的时候执行的方法
     *
     * @param response 响应内容
     */
    void onResponse(String response);

}
