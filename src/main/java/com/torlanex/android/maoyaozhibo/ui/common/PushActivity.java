/*
 * Lets the user buy promotion for the item whose ID arrives as the "id" extra. It loads the
 * promotion packages, shows them as a single-choice list, creates an order for the chosen package
 * and opens payment. pushInfos and selectedIndex are shared by the inner adapter, which renders
 * and changes the choice, and by submitOrder, which reads it. When PayActivity returns RESULT_OK
 * for request 7001, this screen closes too. An explanatory page loads into a web view that does
 * not scroll on drags.
 */
package com.torlanex.android.maoyaozhibo.ui.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torlanex.android.devlibs.okhttp.HttpBuilderFactory;
import com.torlanex.android.devlibs.okhttp.HttpCallback;
import com.torlanex.android.devlibs.utils.LogUtils;
import com.torlanex.android.devlibs.utils.ToastUtils;
import com.torlanex.android.maoyaozhibo.R;
import com.torlanex.android.maoyaozhibo.base.BaseActivity;
import com.torlanex.android.maoyaozhibo.model.PushInfoModel;
import com.torlanex.android.maoyaozhibo.model.Re_CreateOrderModel;
import com.torlanex.android.maoyaozhibo.ui.payment.PayActivity;
import com.torlanex.android.maoyaozhibo.ui.view.NoScrollWebView;
import com.torlanex.android.maoyaozhibo.utils.OrderUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Desc: 购买推广
 */
public class PushActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView list;
    private PushInfoAdapter adapter;
    private List<PushInfoModel> pushInfos = new ArrayList<>();
    /**
     * Position in pushInfos of the chosen package. It starts at the first package and is not reset
     * when the list reloads.
     */
    private int selectedIndex = 0;
    private TextView submitButton;
    /**
     * Blocks a second order while one is pending. Every createOrder callback clears it.
     */
    private boolean submitting = false;
    /**
     * Sent as the order item's reference ID, tying the order to the promoted item.
     */
    private String productId;
    private NoScrollWebView introWebView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_push_new;
    }

    @Override
    protected void initViews() {
        showBackButton(R.mipmap.back_grey);
        setTitleText("购买推广");
        
        productId = getIntent().getStringExtra("id");
        list = findViewById(R.id.rv_list);
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new PushInfoAdapter();
        list.setAdapter(adapter);

        submitButton = findViewById(R.id.tv_submit);
        submitButton.setOnClickListener(this);

        introWebView = findViewById(R.id.wv_pushIntro);
        introWebView.setVerticalScrollBarEnabled(false);

        introWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                // Returning true for ACTION_MOVE consumes drags, so the web view cannot be
                // scrolled by touch. Other actions such as taps still reach it.
                return motionEvent.getAction() == MotionEvent.ACTION_MOVE;
            }
        });

        String url = "http://www.example/tgsm.html";
        introWebView.loadUrl(url);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 7001 is the request code used when opening PayActivity. Other request codes and
                // non-OK results are ignored.
                case 7001:
                    finish();
                    break;
            }
        }
    }

    @Override
    protected void initData(Bundle state) {
        loadPushInfos();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_submit:
                submitOrder();
                break;
        }
    }

    /**
     * 提交推广订单
     */
    private void submitOrder() {
        // Nothing is sent before packages have loaded or while an order is pending.
        if (submitting || pushInfos.isEmpty())
            return;

        submitting = true;

        showProgressDialog();

        Re_CreateOrderModel orderModel = new Re_CreateOrderModel();
        orderModel.setBody("购买推广");
        // Subject and title are built the same way. A package count of 5 gives "购买5次推广".
        orderModel.setSubject("购买" + pushInfos.get(selectedIndex).getCount() + "次推广");
        final String title = "购买" + pushInfos.get(selectedIndex).getCount() + "次推广";
        final String price = "¥" + pushInfos.get(selectedIndex).getAmount();

        List<Re_CreateOrderModel.OrderItemInfo> orderItemInfos = new ArrayList<Re_CreateOrderModel.OrderItemInfo>();
        Re_CreateOrderModel.OrderItemInfo itemInfo = new Re_CreateOrderModel.OrderItemInfo();
        // The item carries the chosen package's amount and ID, and OrderUtils.TYPE_PUSH as its
        // type.
        itemInfo.setAmount(pushInfos.get(selectedIndex).getAmount());
        itemInfo.setReferenceId(productId);
        itemInfo.setCategoryId(pushInfos.get(selectedIndex).getId());
        itemInfo.setType(OrderUtils.TYPE_PUSH);

        orderItemInfos.add(itemInfo);
        orderModel.setOrderItemInfoList(orderItemInfos);

        OrderUtils.createOrder(JSON.toJSONString(orderModel), new HttpCallback() {
            @Override
            public void onResponse(String response) {
                // The flag and the dialog are reset on every outcome, before the response is
                // parsed.
                submitting = false;
                dismissProgressDialog();
                LogUtils.debug(response);
                JSONObject object = JSON.parseObject(response);
                int code = object.getInteger("code");
                if (code == 100) {
                    JSONObject result = object.getJSONObject("result");
                    String orderId = result.getString("id");
                    String orderPrice = result.getString("amount");
                    // Payment opens only when the server returned an order ID. It shows the
                    // server's order amount, not the package price.
                    if (!TextUtils.isEmpty(orderId)) {
                        Intent intent = new Intent(PushActivity.this, PayActivity.class);
                        intent.putExtra("price", orderPrice);
                        intent.putExtra("title", title);
                        intent.putExtra("type", 4);
                        intent.putExtra("orderId", orderId);
                        startActivityForResult(intent, 7001);
                    }
                } else {
                    // 未登录
                    if (code == 101)
                        gotoLogin();
                    ToastUtils.showToast(PushActivity.this, object.getString("msg"));
                }
            }

            @Override
            public void onError(String error) {
                submitting = false;
                dismissProgressDialog();
            }

            @Override
            public void onFailed(int code, String message) {
                submitting = false;
                dismissProgressDialog();
            }
        });
    }

    private void loadPushInfos() {
        HttpBuilderFactory.getInstance().newGetBuilder()
                .setUrl("https://api.example/category/querypromotion")
                .execute(new HttpCallback() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject object = JSON.parseObject(response);
                        int code = object.getInteger("code");
                        if (code == 100) {
                            handlePushInfos(object);
                        } else {
                            // 未登录
                            if (code == 101)
                                gotoLogin();
                            ToastUtils.showToast(PushActivity.this, object.getString("msg"));
                        }
                    }

                    // Network errors and failures leave pushInfos as it was. While it is empty,
                    // submitOrder returns early.
                    @Override
                    public void onError(String error) {

                    }

                    @Override
                    public void onFailed(int code, String message) {

                    }
                });
    }

    /**
     * Reads result.categoryInfoResponseList. A missing result stops here, and an empty or absent
     * list keeps the previous packages.
     */
    private void handlePushInfos(JSONObject object) {
        JSONObject result = object.getJSONObject("result");
        if (result == null)
            return;
        List<PushInfoModel> temps = JSONArray.parseArray(result.getString("categoryInfoResponseList"),
                PushInfoModel.class);

        if (temps != null && temps.size() > 0) {
            pushInfos.clear();
            pushInfos.addAll(temps);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Reads pushInfos and selectedIndex straight from the activity, so the list and the choice are
     * not copied.
     */
    public class PushInfoAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(PushActivity.this).inflate(R.layout.push_check_list, parent, false);
            return new PushInfoViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final PushInfoViewHolder viewHolder = (PushInfoViewHolder) holder;
            final PushInfoModel pushInfo = pushInfos.get(position);

            // The radio state is set on every bind because row views are recycled and may carry a
            // previous row's check.
            if (position == selectedIndex)
                viewHolder.radioButton.setChecked(true);
            else
                viewHolder.radioButton.setChecked(false);

            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Checking the tapped button gives immediate feedback. The full refresh that
                    // follows rebinds every row, which unchecks the previously chosen one.
                    viewHolder.radioButton.setChecked(true);
                    selectedIndex = position;
                    PushInfoAdapter.this.notifyDataSetChanged();
                }
            });

            String countStr = "刷新" + pushInfo.getCount() + "次";
            viewHolder.countText.setText(countStr);

            String price = pushInfo.getAmount();
            // An empty amount, "0" or "0.00" shows as free. Any other text, including "0.0", gets
            // a ¥ prefix.
            if (TextUtils.isEmpty(price) || "0".equals(price) || "0.00".equals(price))
                price = "免费";
            else
                price = "¥" + pushInfo.getAmount();

            viewHolder.priceText.setText(price);
        }

        @Override
        public int getItemCount() {
            return pushInfos.size();
        }

        class PushInfoViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout itemLayout;
            TextView countText;
            TextView priceText;
            RadioButton radioButton;

            public PushInfoViewHolder(View itemView) {
                super(itemView);

                itemLayout = itemView.findViewById(R.id.rl_item);
                countText = itemView.findViewById(R.id.tv_count);
                priceText = itemView.findViewById(R.id.tv_price);
                radioButton = itemView.findViewById(R.id.rb_push);
            }
        }
    }
}
