/*
 * Posts new orders as JSON and, after payment, polls the order state on a timer until the server
 * reports the order paid. The single static stateChecker is the one running poll, and both
 * checkOrderState and exitRx dispose it. So at most one order is watched at a time, and a screen
 * that leaves must call exitRx to stop the requests.
 */
package com.torlanex.android.maoyaozhibo.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torlanex.android.devlibs.okhttp.HttpBuilderFactory;
import com.torlanex.android.devlibs.okhttp.HttpCallback;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * 订单：创建订单，支付后轮询订单状态
 */
public class OrderUtils {

    // 订单条目类型（与 PayActivity 的商品类型一致）
    public static final int TYPE_VIP = 1;
    public static final int TYPE_COURSE = 2;
    public static final int TYPE_COLUMN = 3;
    public static final int TYPE_PUSH = 4;
    public static final int TYPE_VIP_CARD = 5;

    /**
     * Null when no poll is running; set by checkOrderState and cleared by exitRx.
     */
    private static Disposable stateChecker;

    /**
     * @param json Re_CreateOrderModel 的 JSON；成功时 result 带订单 id 和 amount
     */
    public static void createOrder(String json, HttpCallback callback) {
        HttpBuilderFactory.getInstance().newPostBuilder()
                .setUrl("https://api.example/order/createorder")
                .setParams_json(json)
                .excuteByJson(callback);
    }

    /**
     * 每两秒查询一次订单，直到订单已支付（result.paid 为 true）时回调；exitRx() 停止查询
     */
    public static void checkOrderState(final String orderId, final Callback callback) {
        // Starting a poll for a new order cancels the poll for any earlier order.
        exitRx();
        // Built once and reused by every tick's request.
        final HashMap<String, String> params = new HashMap<>();
        params.put("orderId", orderId);
        // The first tick fires at once and then every two seconds. Each tick sends a fresh request
        // without waiting for the previous answer, so answers may overlap.
        stateChecker = Observable.interval(0, 2, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long tick) {
                        HttpBuilderFactory.getInstance().newGetBuilder()
                                .setUrl("https://api.example/order/queryorderstate")
                                .setParams(params)
                                .execute(new HttpCallback() {
                                    @Override
                                    public void onResponse(String response) {
                                        JSONObject object = JSON.parseObject(response);
                                        // The null check makes the callback fire once: the first
                                        // paid answer disposes the poll and clears the field, and
                                        // later paid answers already on their way are ignored.
                                        if (object.getIntValue("code") == 100
                                                && object.getJSONObject("result").getBooleanValue("paid")
                                                && stateChecker != null) {
                                            exitRx();
                                            callback.onComplete();
                                        }
                                    }

                                    // Errors and failed answers are ignored, so polling simply
                                    // continues with the next tick.
                                    @Override
                                    public void onError(String e) {
                                    }

                                    @Override
                                    public void onFailed(int code, String result) {
                                    }
                                });
                    }
                });
    }

    public static void exitRx() {
        if (stateChecker != null) {
            stateChecker.dispose();
            stateChecker = null;
        }
    }
}
