/*
 * Buy page for VIP year cards. It loads a web info page and checks the typed quantity. It then
 * asks the server for the total price of that many cards, creates an order with that price, and
 * opens PayActivity with the returned id and amount. Two flags keep each stage single: requesting
 * guards the price call, and the inherited dataLoaded guards order creation. Both stages show the
 * host's progress dialog and clear it in every callback, and code 101 from either stage sends the
 * user to login through the host.
 */
package com.torlanex.android.maoyaozhibo.ui.payment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torlanex.android.devlibs.okhttp.HttpBuilderFactory;
import com.torlanex.android.devlibs.okhttp.HttpCallback;
import com.torlanex.android.devlibs.utils.LogUtils;
import com.torlanex.android.maoyaozhibo.R;
import com.torlanex.android.maoyaozhibo.model.Re_CreateOrderModel;
import com.torlanex.android.maoyaozhibo.utils.OrderUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VIPYearCardBuyFragment extends BaseVipCardFragment {
    private EditText numberInput;
    private Button buyButton;
    private boolean requesting=false;
    private WebView webView;
    /**
     * Puts the lazy-init flag in the arguments bundle, so the setting is read from the fragment's
     * arguments rather than from a field.
     */
    public static VIPYearCardBuyFragment newInstance(boolean lazyInit){
        Bundle bundle=new Bundle();
        bundle.putBoolean(BOOLEAN_LAZY_INIT, lazyInit);
        VIPYearCardBuyFragment fragment=new VIPYearCardBuyFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_buy_vip_year_card;
    }

    /**
     * Looks up the views and wires the buy button once the content view exists; the three view
     * fields stay null until this runs.
     */
    @Override
    protected void lazyLoad(Bundle saveInstance) {
        super.lazyLoad(saveInstance);
        View rootView=getContentView();
        numberInput= rootView.findViewById(R.id.et_number);
        buyButton= rootView.findViewById(R.id.bt_buy);
        webView= rootView.findViewById(R.id.wv);
        webView.loadUrl("http://www.shop.example/vipnksm.html");
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String number=numberInput.getText().toString();
                // Empty text stops here with an error on the field and focus returned to it, so no
                // request is sent.
                if(TextUtils.isEmpty(number)){
                    numberInput.setError("请输入购买数量");
                    numberInput.requestFocus();
                    return;
                }
                int buyNumber;
                try {
                    // Text that doesn't fit an int, such as 12345678901 (above Integer.MAX_VALUE
                    // 2147483647), falls back to 0 and is rejected below.
                    buyNumber=Integer.valueOf(number);
                } catch (NumberFormatException e) {
                    buyNumber=0;
                }
                // Zero, or a count too long to be one, is rejected with the same message as empty input.
                if(buyNumber==0){
                    numberInput.setError("请输入购买数量");
                    numberInput.requestFocus();
                    return;
                }
                requestPrice(buyNumber);
            }
        });
    }

    /**
     * 请求价格
     */
    private void requestPrice(final int buyNumber) {
        // Taps are dropped while a price request is open; only finishRequest, called from each of
        // the three callbacks, reopens the gate.
        if(requesting){
            return;
        }
        requesting=true;
        activity.showProgressDialog();
        HashMap<String,String> params=new HashMap<>();
        params.put("count",""+buyNumber);
        HttpBuilderFactory.getInstance().newGetBuilder().setParams(params).setUrl("https://api.shop.example/category/getVipCardPrice").execute(new HttpCallback() {
            @Override
            public void onResponse(String response) {
                // Clearing state first means a parse failure or an unexpected code still leaves
                // the button usable; createOrder then shows the dialog again for the second stage.
                finishRequest();
                JSONObject object=JSONObject.parseObject(response);
                int code=object.getInteger("code");
                // Code 100 carries result.totalAmount, passed on as an unchanged string; 101 means
                // login is needed; any other code ends silently with the dialog already gone.
                if(code==100){
                    JSONObject r=object.getJSONObject("result");
                    String price=r.getString("totalAmount");
                    createOrder(price,buyNumber);
                }else if(code==101){
                    activity.gotoLogin();
                }
            }

            @Override
            public void onError(String message) {
                finishRequest();

            }

            @Override
            public void onFailed(int code, String message) {
                finishRequest();
            }
        });
    }

    /**
     * 创建订单
     */
    private void createOrder(String price, int count){
        // Only a call made while dataLoaded is false creates an order. requesting is already false
        // at this point, so this flag is what stops a second tap from creating a second order while
        // this one runs. Every callback of the order request clears it.
        if(dataLoaded){
            return;
        }
        dataLoaded=true;
        activity.showProgressDialog();
        // The order has one item whose amount is the quoted total for all cards, not a per-card
        // price, and the same text serves as body and subject.
        Re_CreateOrderModel model=new Re_CreateOrderModel();
        String body="购买Vip年卡";
        model.setBody(body);
        model.setSubject(body);
        List<Re_CreateOrderModel.OrderItemInfo> list=new ArrayList<>();
        Re_CreateOrderModel.OrderItemInfo info=new Re_CreateOrderModel.OrderItemInfo();
        info.setAmount(price);
        // The quantity appears only in the title shown on the pay screen; the order item itself
        // carries no count.
        final String title="购买"+count+"张VIP年卡";
        info.setReferenceId("6");
        info.setType(OrderUtils.TYPE_VIP_CARD);
        list.add(info);
        model.setOrderItemInfoList(list);
        OrderUtils.createOrder(JSON.toJSONString(model), new HttpCallback() {
            @Override
            public void onResponse(String response) {
                // Both flags are reset before parsing, so the user can retry whatever the reply
                // holds.
                finishRequest();
                dataLoaded=false;
                LogUtils.debug(response);
                String orderId="",amount="";
                JSONObject object= JSON.parseObject(response);
                int code=object.getInteger("code");
                if(code==100){
                    JSONObject r=object.getJSONObject("result");
                    orderId=r.getString("id");
                    amount=r.getString("amount");
                    // PayActivity starts only on code 100 with a non-empty id, and it gets the
                    // amount from the order reply, not the quoted price.
                    if(!TextUtils.isEmpty(orderId)){
                        Intent intent=new Intent(activity, PayActivity.class);
                        intent.putExtra("title",title);
                        intent.putExtra("price",amount);
                        intent.putExtra("type",5);
                        intent.putExtra("orderId", orderId);
                        startActivity(intent);
                    }

                } else if(code==101){
                    activity.gotoLogin();
                }
            }

            @Override
            public void onError(String message) {
                finishRequest();
                dataLoaded=false;
            }

            @Override
            public void onFailed(int errorCode, String t) {
                finishRequest();
                dataLoaded=false;
            }
        });
    }

    /**
     * Shared end step of the price and order callbacks: re-enables price requests and closes the
     * host's dialog.
     */
    private void finishRequest() {
        requesting=false;
        activity.dismissProgressDialog();
    }
}
