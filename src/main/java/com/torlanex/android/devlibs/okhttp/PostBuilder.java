package com.torlanex.android.devlibs.okhttp;

import com.torlanex.android.devlibs.utils.DataManager;
import com.torlanex.android.devlibs.utils.LogUtils;

import io.reactivex.ab;
import io.reactivex.ac;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.z;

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
    private FormBody formBody;
    private String paramsJson;
    public static final MediaType JSON= MediaType.b("application/json; charset=utf-8");

    public void execute(final HttpCallback callback,boolean isPost) {
        Request.Builder builder = new Request.Builder();
        addAuthHeader(builder);
        if(formBody == null) formBody = new FormBody.Builder().a();
        final Request request = isPost?builder.a(formBody).a(url).b():builder.b(formBody).a(url).b();

        final OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();

        if (timeoutEnabled)
            applyTimeouts(okHttpClientBuilder);

        OkHttpClient okHttpClient = okHttpClientBuilder.b();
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

    public void excutePut(HttpCallback callback){
        execute(callback,false);
    }

    public void excutePost(HttpCallback callback){
        execute(callback,true);
    }


    public void excuteByJson(final HttpCallback callback){
        Request.Builder builder = new Request.Builder();
        addAuthHeader(builder);
        final Request request = builder.a(RequestBody.create(JSON,paramsJson)).a(url).b();

        final OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();

        if (timeoutEnabled)
            applyTimeouts(okHttpClientBuilder);

        OkHttpClient okHttpClient = okHttpClientBuilder.b();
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

        final MediaType MEDIA_OBJECT_STREAM = MediaType.b("image/png");
        final OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        if (timeoutEnabled)
            okHttpClientBuilder.b(180, TimeUnit.SECONDS)
                    .c(180, TimeUnit.SECONDS)
                    .a(180, TimeUnit.SECONDS);
        OkHttpClient okHttpClient = okHttpClientBuilder.b();

        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
        multipartBuilder.setType(MultipartBody.FORM);

        File file = new File(imagePath);
        if (file != null) {
            String token = DataManager.readTempData("token");
            multipartBuilder.addFormDataPart(key,file.getName(), RequestBody.create(MEDIA_OBJECT_STREAM,file))
            .addFormDataPart("token", token);
        }

        MultipartBody requestBody = multipartBuilder.a();

        Request.Builder builder = new Request.Builder();
        addAuthHeader(builder);
        Request request = builder.a(url).a(requestBody).b();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handleError(e, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                response.a();
                handleResponse(response, callback);
            }
        });
    }

    public List<HashMap<String,String>> getHashMapList(){
        return Const.hashMapList;
    }

    public void clearMapList(){
        Const.hashMapList.clear();
    }

    //上传图片
    public z<String> postImags(String key, String imagePath){

        final MediaType MEDIA_OBJECT_STREAM = MediaType.b("image/png");
        final OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        if (timeoutEnabled)
            okHttpClientBuilder.b(180, TimeUnit.SECONDS)
                    .c(180, TimeUnit.SECONDS)
                    .a(180, TimeUnit.SECONDS);
        final OkHttpClient okHttpClient = okHttpClientBuilder.b();

        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
        multipartBuilder.setType(MultipartBody.FORM);

        File file = new File(imagePath);
        if (file != null) {
                String token = DataManager.readTempData("token");
                multipartBuilder.addFormDataPart(key,file.getName(), RequestBody.create(MEDIA_OBJECT_STREAM,file))
                        .addFormDataPart("token", token);
        }

        HashMap<String, String> map = new HashMap<>();
        map.put(imagePath,file.getName());
        Const.hashMapList.add(map);

        MultipartBody requestBody = multipartBuilder.a();

        Request.Builder builder = new Request.Builder();
        addAuthHeader(builder);
        final Request request = builder.a(url).a(requestBody).b();

        return z.create(new ac<String>() {
            @Override public void a(ab<String> emitter) {
                try {

                    String rpbody = okHttpClient.newCall(request).b().h().f();

                    emitter.a(rpbody);
                    emitter.a();

                } catch (Exception e) {
                    LogUtils.debug(e.toString());
                    emitter.a(e);
                    e.printStackTrace();
                }
            }
        }).subscribeOn(Schedulers.b());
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
