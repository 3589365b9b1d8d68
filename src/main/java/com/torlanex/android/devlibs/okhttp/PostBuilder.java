/*
 * Sends form POST and PUT requests, JSON POST requests and multipart image uploads, each with the
 * bearer header from OkHttpBuilder and its own new OkHttpClient. Form calls send formBody and JSON
 * calls send paramsJson, both to the url set earlier. execute, excuteByJson and postImage report
 * through HttpCallback on the main thread. postImags instead returns an RxJava Observable that
 * uploads on the io scheduler, and it records each upload's path and file name in the shared Const
 * list.
 */
package com.torlanex.android.devlibs.okhttp;

import com.torlanex.android.devlibs.utils.DataManager;
import com.torlanex.android.devlibs.utils.LogUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class PostBuilder extends OkHttpBuilder<PostBuilder> {
    /**
     * Form fields for execute. When null, execute stores an empty form here, and getFormBody then
     * returns that empty form.
     */
    private FormBody formBody;
    /**
     * Raw JSON text for excuteByJson; setParams_json must be called first.
     */
    private String paramsJson;
    public static final MediaType JSON= MediaType.parse("application/json; charset=utf-8");

    public void execute(final HttpCallback callback,boolean isPost) {
        Request.Builder builder = new Request.Builder();
        addAuthHeader(builder);
        // OkHttp requires a request body for POST and PUT, so a missing form becomes an empty one.
        if(formBody == null) formBody = new FormBody.Builder().build();
        // isPost picks the verb: true sends POST and false sends PUT, with the same form body and
        // headers either way.
        final Request request = isPost?builder.post(formBody).url(url).build():builder.put(formBody).url(url).build();

        final OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();

        if (timeoutEnabled)
            applyTimeouts(okHttpClientBuilder);

        OkHttpClient okHttpClient = okHttpClientBuilder.build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handleError(e, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                handleResponse(response, callback);
            }
        });
    }

    /**
     * excutePut and excutePost only fix isPost, so callers choose the verb by method name.
     */
    public void excutePut(HttpCallback callback){
        execute(callback,false);
    }

    public void excutePost(HttpCallback callback){
        execute(callback,true);
    }


    public void excuteByJson(final HttpCallback callback){
        Request.Builder builder = new Request.Builder();
        addAuthHeader(builder);
        // paramsJson is sent as the raw body with the JSON media type, and the verb is always
        // POST.
        final Request request = builder.post(RequestBody.create(JSON,paramsJson)).url(url).build();

        final OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();

        if (timeoutEnabled)
            applyTimeouts(okHttpClientBuilder);

        OkHttpClient okHttpClient = okHttpClientBuilder.build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handleError(e, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                handleResponse(response, callback);
            }
        });
    }

    //上传图片
    public void postImage(String key, String imagePath, final HttpCallback callback){

        // Every upload is labelled image/png, whatever the file's real format.
        final MediaType MEDIA_OBJECT_STREAM = MediaType.parse("image/png");
        final OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        // Uploads use fixed 180-second timeouts instead of the shared static ones, and only when
        // timeoutEnabled is true.
        if (timeoutEnabled)
            okHttpClientBuilder.readTimeout(180, TimeUnit.SECONDS)
                    .writeTimeout(180, TimeUnit.SECONDS)
                    .connectTimeout(180, TimeUnit.SECONDS);
        OkHttpClient okHttpClient = okHttpClientBuilder.build();

        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
        multipartBuilder.setType(MultipartBody.FORM);

        File file = new File(imagePath);
        if (file != null) {
            String token = DataManager.readTempData("token");
            // The form carries the file under key, named by its file name, plus a token field that
            // holds the same stored token addAuthHeader sends as a header.
            multipartBuilder.addFormDataPart(key,file.getName(), RequestBody.create(MEDIA_OBJECT_STREAM,file))
            .addFormDataPart("token", token);
        }

        MultipartBody requestBody = multipartBuilder.build();

        Request.Builder builder = new Request.Builder();
        addAuthHeader(builder);
        Request request = builder.url(url).post(requestBody).build();
        // Results are handled as in the form calls: the status is checked against successCode and
        // delivered on the main thread.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handleError(e, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                handleResponse(response, callback);
            }
        });
    }

    /**
     * Returns the shared static list itself, so changes made through it, or by clearMapList, are
     * seen by every PostBuilder.
     */
    public List<HashMap<String,String>> getHashMapList(){
        return Const.hashMapList;
    }

    public void clearMapList(){
        Const.hashMapList.clear();
    }

    //上传图片
    public Observable<String> postImags(String key, String imagePath){

        final MediaType MEDIA_OBJECT_STREAM = MediaType.parse("image/png");
        final OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        if (timeoutEnabled)
            okHttpClientBuilder.readTimeout(180, TimeUnit.SECONDS)
                    .writeTimeout(180, TimeUnit.SECONDS)
                    .connectTimeout(180, TimeUnit.SECONDS);
        final OkHttpClient okHttpClient = okHttpClientBuilder.build();

        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
        multipartBuilder.setType(MultipartBody.FORM);

        File file = new File(imagePath);
        if (file != null) {
                String token = DataManager.readTempData("token");
                multipartBuilder.addFormDataPart(key,file.getName(), RequestBody.create(MEDIA_OBJECT_STREAM,file))
                        .addFormDataPart("token", token);
        }

        // The entry is recorded when postImags is called, before any subscription, so an upload
        // that never runs or that fails still leaves it. The key is the full path and the value is
        // only the file name.
        HashMap<String, String> map = new HashMap<>();
        map.put(imagePath,file.getName());
        Const.hashMapList.add(map);

        MultipartBody requestBody = multipartBuilder.build();

        Request.Builder builder = new Request.Builder();
        addAuthHeader(builder);
        final Request request = builder.url(url).post(requestBody).build();

        // Nothing is sent until something subscribes, and each subscription makes a new call with
        // the same request.
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override public void subscribe(ObservableEmitter<String> emitter) {
                try {

                    // The call runs synchronously on the io thread chosen by subscribeOn, and the
                    // body is emitted whatever the status code; no successCode check applies here.
                    String rpbody = okHttpClient.newCall(request).execute().body().string();

                    emitter.onNext(rpbody);
                    emitter.onComplete();

                } catch (Exception e) {
                    LogUtils.debug(e.toString());
                    // Any exception reaches the subscriber through onError; observers stay on the
                    // io thread unless they add observeOn.
                    emitter.onError(e);
                    e.printStackTrace();
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    public FormBody getFormBody() {
        return formBody;
    }

    public PostBuilder setFormBody(FormBody formBody) {
        this.formBody = formBody;
        return this;
    }

    public String getParams_json() {
        return paramsJson;
    }

    public PostBuilder setParams_json(String params_json) {
        this.paramsJson = params_json;
        return this;
    }
}
