/*
 * Lets the user buy a VIP plan from a horizontal list fetched at startup, or activate a VIP card
 * by its number. initData fills vipCategories, and VipAdapter renders it while tracking
 * selectedPosition, which also decides whether the invite code field is visible. Buying posts an
 * order built from the selected category and, on success, opens PayActivity for a result; a
 * RESULT_OK coming back from it closes this screen with RESULT_OK too. Order creation and card
 * activation share the requesting flag and the progress dialog, so only one of them runs at a
 * time, and every callback clears both through resetRequestState.
 */
package com.torlanex.android.maoyaozhibo.ui.payment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torlanex.android.devlibs.okhttp.HttpBuilderFactory;
import com.torlanex.android.devlibs.okhttp.HttpCallback;
import com.torlanex.android.devlibs.utils.DataManager;
import com.torlanex.android.devlibs.utils.LogUtils;
import com.torlanex.android.devlibs.utils.Screen;
import com.torlanex.android.devlibs.utils.ToastUtils;
import com.torlanex.android.maoyaozhibo.R;
import com.torlanex.android.maoyaozhibo.base.BaseActivity;
import com.torlanex.android.maoyaozhibo.model.AwakeVipCardModel;
import com.torlanex.android.maoyaozhibo.model.Re_CreateOrderModel;
import com.torlanex.android.maoyaozhibo.model.VipListResultBean;
import com.torlanex.android.maoyaozhibo.utils.CommonUtils;
import com.torlanex.android.maoyaozhibo.utils.OrderUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 购买 vip
 *
 */
public class OpenVipActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private VipAdapter vipAdapter;
    private Button actionButton;
    private EditText cardIdInput;
    private EditText inviteCodeInput;

    /**
     * Request code used when opening PayActivity; onActivityResult matches it to close this screen
     * after a successful payment.
     */
    public static final int BUY_VIP = 1001;

    /**
     * Backing list for VipAdapter, cleared and refilled by handleVipCategories and read by index
     * in createOrder.
     */
    private List<VipListResultBean.VipCategory> vipCategories = new ArrayList<>();
    /**
     * Index of the highlighted plan in vipCategories. It starts at the first item and changes only
     * when an item is tapped, so it can be past the end while the list is still empty.
     */
    private int selectedPosition = 0;

    /**
     * Shared by createOrder and awakeVipCard: set before a request and cleared in
     * resetRequestState, so taps made while a request is in flight are ignored.
     */
    private boolean requesting = false;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_open_vip;
    }

    @Override
    protected void initViews() {

        showBackButton(R.mipmap.back_grey);
        setTitleResource(R.string.title_activity_open_vip);

        // 隐藏前往 VIP 按钮
        Button gotoVipButton = findViewById(R.id.bt_gotoVip);
        gotoVipButton.setVisibility(View.GONE);


        // vip 列表
        recyclerView = findViewById(R.id.rv_vip);
        // Horizontal scrolling, with each item's width set in the adapter so four items fit across
        // the screen.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        vipAdapter = new VipAdapter();
        recyclerView.setAdapter(vipAdapter);

        // 购买
        actionButton = findViewById(R.id.bt_open);
        // Both buttons use this activity as their listener, and onClick tells them apart by view
        // id.
        actionButton.setOnClickListener(this);

        // VIP 卡号
        cardIdInput = findViewById(R.id.et_cardId);

        // 激活
        actionButton = findViewById(R.id.bt_activate);
        actionButton.setOnClickListener(this);


        // 邀请码
        inviteCodeInput = findViewById(R.id.et_inviteCode);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The list is fetched once per initData. If the fetch fails, the list stays empty and the
        // buy button does nothing, because createOrder returns when selectedPosition is out of
        // range.
        fetchVipCategories();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are acted on, so a cancelled payment leaves this screen open for
        // another choice.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case BUY_VIP:   // 购买成功，关闭界面
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_open:  // 购买
                createOrder();
                break;

            case R.id.bt_activate:  // 激活

                String cardId = cardIdInput.getText().toString();
                // An empty card number shows an inline error on the field and sends no request.
                if (TextUtils.isEmpty(cardId)) {
                    cardIdInput.setError("请输入VIP年卡卡号");
                    cardIdInput.requestFocus();
                    return;
                }

                awakeVipCard(cardId);
                break;
        }
    }


    /**
     * 激活 vip
     */
    private void awakeVipCard(final String cardId) {
        // Returns silently while another purchase or activation request is running.
        if (requesting) {
            return;
        }

        requesting = true;
        showProgressDialog();
        AwakeVipCardModel model = new AwakeVipCardModel();
        model.setCardId(cardId);
        // The user id is read from DataManager temp data under "userId" and sent with the card id
        // as the JSON body.
        model.setUserId(DataManager.readTempData("userId"));
        String json = JSON.toJSONString(model);


        HttpBuilderFactory.getInstance().newPostBuilder()
                .setParams_json(json)
                .setUrl("https://api.example/vip/awakeVipCard")
                .excuteByJson(new HttpCallback() {
                    @Override
                    public void onResponse(String response) {
                        // State is reset before parsing, so the flag and dialog are cleared
                        // whatever the response contains.
                        resetRequestState();
                        JSONObject jsonObject = JSONObject.parseObject(response);
                        int code = jsonObject.getInteger("code");
                        // Code 100 is treated as success. Code 101 shows the failure toast and
                        // then sends the user to login; any other code shows only the toast.
                        if (code == 100) {
                            ToastUtils.showToast(OpenVipActivity.this, "激活成功");

                        } else {
                            ToastUtils.showToast(OpenVipActivity.this, "激活失败");
                            if (code == 101) {
                                gotoLogin();
                            }
                        }
                    }

                    @Override
                    public void onError(String error) {
                        // Errors and failures both clear state and show the same failure toast as
                        // a rejected response.
                        resetRequestState();
                        ToastUtils.showToast(OpenVipActivity.this, "激活失败");
                    }

                    @Override
                    public void onFailed(int code, String error) {
                        resetRequestState();
                        ToastUtils.showToast(OpenVipActivity.this, "激活失败");
                    }
                });
    }


    /**
     * 创建订单
     */
    private void createOrder() {
        // Same guard as in awakeVipCard, so a purchase cannot start while an activation is
        // running, or the reverse.
        if (requesting) {
            return;
        }

        requesting = true;
        showProgressDialog();
        Re_CreateOrderModel model = new Re_CreateOrderModel();
        model.setBody("购买Vip");
        model.setSubject("购买Vip");


        List<Re_CreateOrderModel.OrderItemInfo> infoList = new ArrayList<>();
        Re_CreateOrderModel.OrderItemInfo info = new Re_CreateOrderModel.OrderItemInfo();
        // 列表尚未加载时不能下单
        if (selectedPosition >= vipCategories.size()) {
            // requesting is already set and the dialog shown at this point, so without this reset
            // the screen would stay blocked after an early return.
            resetRequestState();
            return;
        }
        final VipListResultBean.VipCategory vipCategory = vipCategories.get(selectedPosition);


        // 订单所需参数
        final String originPrice = vipCategory.getPrice();
        String timeType = vipCategory.getTimeType();
        final String priceStr = "¥" + vipCategory.getPrice();
        final String title = formatDuration(timeType, vipCategory.getTimeLength()) + "VIP";



        // 订单信息
        if (vipCategory == null) {
            resetRequestState();
            return;
        }
        info.setAmount(vipCategory.getPrice());
        info.setCategoryId(vipCategory.getCategoryId());
        info.setType(OrderUtils.TYPE_VIP);      // 类型为 VIP
        if (TextUtils.equals(timeType, "1")) {   // 按年计时的才传入邀请码
            // The field's text is sent as referenceId even when it is empty, but only for yearly
            // plans.
            info.setReferenceId(inviteCodeInput.getText().toString());
        }
        infoList.add(info);
        model.setOrderItemInfoList(infoList);       // 设置订单信息
        // The serialized model is handed to OrderUtils.createOrder, which performs the request and
        // reports to this callback.
        String paramJson = JSON.toJSONString(model);




        OrderUtils.createOrder(paramJson, new HttpCallback() {
            @Override
            public void onResponse(String response) {
                resetRequestState();
                LogUtils.debug(response);
                JSONObject jsonObject = JSON.parseObject(response);

                int code = jsonObject.getInteger("code");
                // On success, the returned order id and amount drive the payment screen. The
                // server's amount goes in "price", while the category's own price goes in
                // "originPrice".
                if (code == 100) {
                    JSONObject result = jsonObject.getJSONObject("result");
                    String orderId = result.getString("id");
                    String price = result.getString("amount");
                    // With an empty order id nothing opens and no message is shown.
                    if (!TextUtils.isEmpty(orderId)) {
                        Intent intent = new Intent(OpenVipActivity.this, PayActivity.class);
                        intent.putExtra("title", title);
                        intent.putExtra("originPrice", originPrice);
                        intent.putExtra("price", price);
                        // PayActivity receives a fixed type of 1 together with the order id, and
                        // its result comes back under BUY_VIP.
                        intent.putExtra("type", 1);
                        intent.putExtra("orderId", orderId);
                        startActivityForResult(intent, OpenVipActivity.BUY_VIP);

                    }
                } else {
                    // For code 101 the login screen is opened, and the server's msg is still shown
                    // as a toast.
                    if (code == 101) {
                        gotoLogin();
                    }
                    ToastUtils.showToast(OpenVipActivity.this, jsonObject.getString("msg"));
                }
            }

            @Override
            public void onError(String error) {
                // Network errors and failures only clear the state, with no message to the user.
                resetRequestState();
            }

            @Override
            public void onFailed(int code, String error) {
                resetRequestState();
            }
        });
    }


    /**
     * 重置状态
     */
    private void resetRequestState() {
        // Called at the start of every createOrder and awakeVipCard callback and on createOrder's
        // early returns; this is the only place the requesting flag is cleared.
        requesting = false;
        dismissProgressDialog();
    }


    /**
     * 获取 vip 列表
     */
    private void fetchVipCategories() {
        // A GET with no parameters. The result is handled only when code is 100; errors and other
        // codes leave the current list untouched.
        HttpBuilderFactory.getInstance().newGetBuilder()
                .setUrl("https://api.example/category/queryvipcategorylist")
                .execute(new HttpCallback() {
                    @Override
                    public void onResponse(String response) {
                        LogUtils.debug(response);
                        JSONObject jsonObject = JSON.parseObject(response);
                        int code = jsonObject.getInteger("code");
                        if (code == 100) {
                            String result = jsonObject.getString("result");
                            handleVipCategories(result);
                        }
                    }

                    @Override
                    public void onError(String error) {

                    }

                    @Override
                    public void onFailed(int code, String error) {

                    }
                });
    }


    /**
     * 更新 vip 列表
     */
    private void handleVipCategories(String result) {
        // A null parse result returns early and keeps the previous list.
        VipListResultBean vipListResultBean = JSON.parseObject(result, VipListResultBean.class);
        if (vipListResultBean == null) {
            return;
        }

        // 提示 暂未使用
        vipListResultBean.getIntro();

        // Clearing first makes a repeated fetch replace the list instead of appending to it.
        vipCategories.clear();
        List<VipListResultBean.VipCategory> vipCategories = vipListResultBean.getVipCategoryResponseList();
        if (vipCategories != null && vipCategories.size() > 0) {
            this.vipCategories.addAll(vipCategories);
        }


        // Invite field visibility follows the same rule as an item tap: shown only when the
        // selected plan's timeType is "1". The size check covers a selectedPosition past the end
        // of the new list.
        if (selectedPosition < this.vipCategories.size()
                && this.vipCategories.get(selectedPosition).getTimeType().equals("1")) {
            inviteCodeInput.setVisibility(View.VISIBLE);
        }else {
            inviteCodeInput.setVisibility(View.GONE);
        }
        // A full refresh redraws every item's selected state along with the new data.
        vipAdapter.notifyDataSetChanged();
    }


    /**
     * 将时长简单的表示
     */
    private String formatDuration(String timeType, String timeLength) {
        // Four fixed length and type pairs map to named periods. Any other pair becomes the length
        // followed by a unit taken from timeType; for example ("3", "7") gives "7天".
        if ("1".equals(timeLength) && "2".equals(timeType)) {
            return "每月";
        } else if ("3".equals(timeLength) && "2".equals(timeType)) {
            return "季度";
        } else if ("6".equals(timeLength) && "2".equals(timeType)) {
            return "半年";
        } else if ("15".equals(timeLength) && "3".equals(timeType)) {
            return "半月";
        } else {
            // An empty, null or unlisted timeType leaves the unit empty, so the result is just the
            // length, for example "30".
            String type = "";
            if (!TextUtils.isEmpty(timeType)) {
                switch (timeType) {
                    case "1":
                        type = "年";
                        break;

                    case "2":
                        type = "个月";
                        break;

                    case "3":
                        type = "天";
                        break;

                    case "4":
                        type = "小时";
                        break;

                    case "5":
                        type = "分钟";
                        break;
                }
            }

            return timeLength + type;
        }
    }


    /**
     * vip 适配器
     */
    public class VipAdapter extends RecyclerView.Adapter<VipAdapter.VipViewHolder> {

        @Override
        public VipViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // The view is inflated against the parent without attaching it, so its layout params
            // are RecyclerView.LayoutParams, which adjustItemWidth casts to.
            View itemView = adjustItemWidth(LayoutInflater.from(OpenVipActivity.this).inflate(R.layout.vip_item, parent, false));

            return new VipViewHolder(itemView);
        }

        /**
         * 调整 item 宽度
         * @return 调整后的布局
         */
        private View adjustItemWidth(View itemView) {
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();

            // 每页显示 4 个
            // 两边边距 72dp
            layoutParams.width = (Screen.widthPixels - CommonUtils.dp2px(72.0F))/4;

            itemView.setLayoutParams(layoutParams);
            return itemView;
        }


        @Override
        public void onBindViewHolder(VipViewHolder holder, final int position) {
            final VipListResultBean.VipCategory vipCategory = vipCategories.get(position);
            final String timeType = vipCategory.getTimeType();
            String timeLength = vipCategory.getTimeLength();
            final String time = formatDuration(timeType, timeLength);


            // The selected state is set on every bind so a recycled view does not keep an earlier
            // highlight.
            if (selectedPosition == position) {
                holder.itemLayout.setSelected(true);
            } else {
                holder.itemLayout.setSelected(false);
            }

            // 设置监听
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The timeType and position captured at bind time decide the invite field's
                    // visibility and the new selection; redrawing every item clears the previous
                    // highlight.
                    if (timeType.equals("1")) {
                        inviteCodeInput.setVisibility(View.VISIBLE);
                    }else {
                        inviteCodeInput.setVisibility(View.GONE);
                    }

                    selectedPosition = position;
                    notifyDataSetChanged();
                }
            });


            holder.timeText.setText(time);

            String price = vipCategory.getPrice();
            // An empty, "0" or "0.00" price shows the free label; any other price is prefixed, so
            // "19.9" shows as "¥19.9".
            if (TextUtils.isEmpty(price) || "0".equals(price) || "0.00".equals(price)) {
                price = "免费";
            } else {
                price = "¥" + vipCategory.getPrice();
            }
            holder.priceText.setText(price);

            String vipTypeMsg = getVipTypeLabel(vipCategory.getVipType());
            // The label view is hidden when getVipTypeLabel returns an empty string.
            if (!TextUtils.isEmpty(vipTypeMsg)) {
                holder.msgText.setText(vipTypeMsg);
                holder.msgText.setVisibility(View.VISIBLE);
            } else {
                holder.msgText.setVisibility(View.GONE);
            }
        }


        /**
         * Maps two specific type strings to labels; null, empty and every other value give an
         * empty string.
         */
        private String getVipTypeLabel(String type) {
            if (TextUtils.isEmpty(type)) {
                return "";
            }

            if (type.equals("003002")) {
                return "超级VIP";
            } else if (type.equals("003003")) {
                return "特惠试用";
            }

            return "";
        }


        @Override
        public int getItemCount() {
            // The count follows the backing list, so the adapter shows nothing until the fetch
            // succeeds.
            return vipCategories.size();
        }

        class VipViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout itemLayout;
            TextView timeText;
            TextView priceText;
            TextView msgText;

            public VipViewHolder(View itemView) {
                super(itemView);

                itemLayout = itemView.findViewById(R.id.rl_item);
                timeText = itemView.findViewById(R.id.time);
                priceText = itemView.findViewById(R.id.price);
                msgText = itemView.findViewById(R.id.msg);
            }
        }
    }
}
