/*
 * Sends an asynchronous GET request. execute adds the stored bearer token and appends params to
 * url as an encoded query. It then builds a fresh OkHttpClient, using the shared static timeouts
 * when they are enabled, and enqueues the call. Both failure and response go to OkHttpBuilder,
 * which delivers the outcome to HttpCallback on the main thread. setUrl must come before execute,
 * and setParams too if a query is wanted.
 */
package com.torlanex.android.devlibs.okhttp;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class GetBuilder extends OkHttpBuilder<GetBuilder> {
    /**
     * Query pairs, sent in the map's own iteration order; null means no query at all.
     */
    private Map<String, String> params;

    public void execute(final HttpCallback callback) {
        final Request.Builder builder = new Request.Builder();
        addAuthHeader(builder);
        String newUrl = buildUrl();
        final Request request = builder.get().url(newUrl).build();

        final OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();

        if (timeoutEnabled)
            applyTimeouts(okHttpClientBuilder);

        OkHttpClient okHttpClient = okHttpClientBuilder.build();
        // OkHttp runs both overrides on its own worker thread, not on the caller's thread.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handleError(e, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                handleResponse(response,callback);
            }
        });
    }

    private String buildUrl(){
        // Null params return url untouched; an empty map also returns an equal string, because the
        // loop appends nothing.
        if(params == null){
            return url;
        }

        StringBuilder stringBuilder = new StringBuilder(url);

        boolean firstPrams = true;

        for (Map.Entry<String, String> entry : params.entrySet()) {
            // The first pair gets '?' and later pairs get '&'. For example, {a=1, b=x y} gives
            // url?a=1&b=x+y, because URLEncoder turns a space into '+'.
            if(firstPrams){
                stringBuilder.append("?");
                firstPrams = false;
            }else {
                stringBuilder.append("&");
            }

            try {
                stringBuilder.append(URLEncoder.encode(entry.getKey(), "utf-8") + "=" + URLEncoder.encode(entry.getValue(), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                // This fallback appends the raw key and value without encoding.
                stringBuilder.append(entry.getKey() + "=" + entry.getValue());
            }
        }
        return stringBuilder.toString();
    }


    public GetBuilder setParams(Map<String, String> params) {
        this.params = params;
        return this;
    }


}
