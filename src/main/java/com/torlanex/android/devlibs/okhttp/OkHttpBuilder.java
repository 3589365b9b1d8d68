/*
 * Common base for the request builders. It holds the target url, the success code and a
 * main-thread Handler. It supplies the steps that subclasses chain in execute: addAuthHeader on
 * the request, applyTimeouts on the client, then handleResponse or handleError from OkHttp's
 * callback. Bodies are read on the OkHttp thread, and HttpCallback methods run on the main looper.
 * Setters return T, so chained calls keep the subclass type.
 */
package com.torlanex.android.devlibs.okhttp;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.torlanex.android.devlibs.utils.DataManager;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 *  建造者
 */
//这个类只能拿来继承，不允许实例化
public abstract class OkHttpBuilder<T extends OkHttpBuilder>{

    //超时时间
    protected static boolean timeoutEnabled = true;
    /**
     * Timeouts are in seconds and static, so changing one affects every builder in the process;
     * applyTimeouts reads them.
     */
    protected static long connectTimeout = 30L;
    protected static long readTimeout = 30L;
    protected static long writeTimeout = 30L;
    /**
     * These are multiples of 60 * 1000, e.g. THREE_HOUR = 3 * 60 * 60000 = 10800000.
     */
    public static long ONE_MINEUTE = 60 * 1000;
    public static long TWO_MINEUTE = 2 * ONE_MINEUTE;
    public static long ONE_HOUR = 60 * ONE_MINEUTE;
    public static long THREE_HOUR = 3 * ONE_HOUR;
    public static long SIX_HOUR = 6 * ONE_HOUR;
    public static long NINE_HOUR = 9 * ONE_HOUR;
    public static long TWELVE_HOUR = 12 * ONE_HOUR;

    protected String url;

    /**
     * Each builder gets its own Handler bound to the main looper, so the callbacks posted by
     * handleResponseWithForm and handleError run on the UI thread.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Only this exact status goes to onResponse; any other status, including another 2xx such as
     * 201, goes to onFailed.
     */
    protected int successCode = 200;

    protected boolean cacheEnabled = false;

    protected void handleResponseWithForm(FormBody body, final Response response, final HttpCallback callback) {
        try {
            // The body is read here on the OkHttp thread, so only the finished string crosses to
            // the main thread; a read failure is routed to handleError instead.
            final String string = response.body().string();
            buildCacheKey(response.request().url().toString(),body);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    int responseCode = response.code();
                    if (responseCode == successCode) {
                        if (callback != null) callback.onResponse(string);
                    } else {
                        if (callback != null) callback.onFailed(responseCode, string);
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            handleError(e, callback);
        }
    }
    protected void handleResponse(final Response response, final HttpCallback callback) {
        handleResponseWithForm(null,response,callback);
    }

    /**
     * Only e.toString() reaches onError, posted to the main thread; a null callback is ignored.
     */
    protected void handleError(final IOException e, final HttpCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onError(e.toString());
            }
        });
    }

    /**
     * The token is read through DataManager, so DataManager.initContext must have run first. An
     * empty token sends no header, and header() replaces any earlier Authorization value.
     */
    protected Request.Builder addAuthHeader(Request.Builder builder) {
        String auth_token = DataManager.readTempData("token");
        if(!TextUtils.isEmpty(auth_token))
            builder.header("Authorization", "Bearer " + auth_token);

        return builder;
    }

    //超时
    protected OkHttpClient.Builder applyTimeouts(OkHttpClient.Builder builder){
        // The builder is mutated in place and returned, so callers that ignore the return value
        // still get the timeouts; a null argument gets a new builder.
        if(builder == null) builder = new OkHttpClient.Builder();
        builder.readTimeout(readTimeout, TimeUnit.SECONDS)
                .writeTimeout(writeTimeout, TimeUnit.SECONDS)
                .connectTimeout(connectTimeout, TimeUnit.SECONDS);
        return builder;
    }

    private String buildCacheKey(String url,FormBody formBody){
        // Appends _name__value for each encoded field: url U with fields a=1 and b=2 gives
        // U_a__1_b__2. A null form or an empty url returns url unchanged.
        if(formBody == null || TextUtils.isEmpty(url)) return url;
        StringBuilder builder = new StringBuilder(url);
        for(int i=0;i<formBody.size();i++){
            String param = formBody.encodedName(i);
            String value = formBody.encodedValue(i);
            builder.append("_"+param);
            builder.append("__"+value);
        }
        return builder.toString();
    }

    /**
     * Changes which single HTTP status counts as success, e.g. 201.
     */
    public T setSUCCESS_CODE(int SUCCESS_CODE) {
        this.successCode = SUCCESS_CODE;
        return (T) this;
    }

    public T setToCache(boolean cacheEnabled){
        this.cacheEnabled = cacheEnabled;
        return (T) this;
    }

    public T setUrl(String url){
        // Routing happens when the url is set, so api.base must already be set before setUrl for
        // it to apply.
        this.url = route(url);
        return (T)this;
    }

    /**
     * The API host setting, read here only: with -Dapi.base=http://127.0.0.1:PORT (no trailing slash) every API URL
     * keeps its path and query but goes to that base, and route("") gives the base itself. Unset, URLs stay as written.
     */
    public static String route(String url) {
        String base = System.getProperty("api.base");
        return base == null || base.isEmpty() ? url : base + url.replaceFirst("^[a-zA-Z]+://[^/?#]*", "");
    }
}
