/*
 * Shows the order being paid for, lets the user pick a payment channel, and runs the payment
 * through the Pingpp SDK. initViews reads the order id, product type, prices, title and course
 * model from the launching Intent. It then builds a header view for the product type and wires the
 * two radio buttons and the pay button. Pressing pay posts the order id and chosen channel to the
 * server, and a returned charge string goes to Pingpp.createPayment, whose outcome comes back
 * through onActivityResult. A "success" outcome has OrderUtils check the order state before the
 * activity sets RESULT_OK and finishes.
 */
package com.torlanex.android.maoyaozhibo.ui.payment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.torlanex.android.devlibs.okhttp.HttpBuilderFactory;
import com.torlanex.android.devlibs.okhttp.HttpCallback;
import com.torlanex.android.devlibs.utils.LogUtils;
import com.torlanex.android.devlibs.utils.ToastUtils;
import com.torlanex.android.maoyaozhibo.R;
import com.torlanex.android.maoyaozhibo.base.BaseActivity;
import com.torlanex.android.maoyaozhibo.model.CommonCourseModel;
import com.torlanex.android.maoyaozhibo.model.Re_PayModel;
import com.torlanex.android.maoyaozhibo.utils.Callback;
import com.torlanex.android.maoyaozhibo.utils.OrderUtils;
import com.torlanex.android.maoyaozhibo.utils.VipUtils;
import com.pingplusplus.android.Pingpp;

/**
 * Registered as the checked-change listener of both payment radio buttons, so one callback keeps
 * the channel and the radio pair in step.
 */
public class PayActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    // 商品类型
    public static final int TYPE_VIP = 1;
    /**
     * Values expected in the Intent's "type" extra. setOrderView draws a course-style header for 2
     * and 3 and the VIP header for 1 and 4; any other value leaves the order container as the
     * layout defines it.
     */
    public static final int TYPE_COURSE = 2;
    public static final int TYPE_COLUMN = 3;
    public static final int TYPE_PUSH = 4;
    public static final int TYPE_VIP_CARD = 5;

    private FrameLayout orderContainer;
    private TextView priceView;
    private Button payButton;
    private RadioButton aliRadio;
    private RadioButton wechatRadio;

    // 支付渠道
    private String payChannel = "wx";
    /**
     * Shown in the bottom price bar, and used by the VIP header only when originPrice is empty.
     */
    private String price;
    private String orderId;
    /**
     * Also decides, in handlePayResult, how the activity finishes after a confirmed payment.
     */
    private int payType = 0;    // 购买商品类别
    private String originPrice;
    private String title;
    private CommonCourseModel courseModel;
    /**
     * Set before the charge request and cleared in each of its callbacks, so taps on the pay
     * button while a request is pending are ignored.
     */
    private boolean paying = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initViews() {
        showBackButton(R.mipmap.back_grey);
        setTitleResource(R.string.title_activity_pay);

        // All extras are read before setOrderView, because the header builders read title, the
        // prices and courseModel from these fields.
        Intent intent = getIntent();
        orderId = intent.getStringExtra("orderId");
        payType = intent.getIntExtra("type", 0);
        originPrice = intent.getStringExtra("originPrice");
        title = intent.getStringExtra("title");
        courseModel = intent.getParcelableExtra("model");
        price = intent.getStringExtra("price");

        orderContainer = findViewById(R.id.rl_orderShow);
        setOrderView(payType);

        priceView = findViewById(R.id.tv_price);
        priceView.setText(price);
        payButton = findViewById(R.id.bt_payNow);
        aliRadio = findViewById(R.id.rb_ali);
        wechatRadio = findViewById(R.id.rb_wechat);

        // Checked before the listeners are attached, so this initial state does not call
        // onCheckedChanged; payChannel already holds "wx" to match.
        wechatRadio.setChecked(true);
        wechatRadio.setOnCheckedChangeListener(this);
        aliRadio.setOnCheckedChangeListener(this);
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPayment();
            }
        });
    }

    /**
     * Picks a header by product type and replaces the container's children with it. A null header,
     * from buildCourseView without a course model or from an unmatched type, keeps whatever the
     * container already holds.
     */
    private void setOrderView(int type) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View headerView = null;
        switch (type) {
            case TYPE_COLUMN:
                headerView = buildCourseView(inflater, TYPE_COLUMN);
                break;
            case TYPE_COURSE:
                headerView = buildCourseView(inflater, TYPE_COURSE);
                break;
            case TYPE_PUSH:
                headerView = buildVipHeader(inflater);
                break;
            case TYPE_VIP:
                headerView = buildVipHeader(inflater);
                break;
        }

        if (headerView != null) {
            orderContainer.removeAllViews();
            orderContainer.addView(headerView);
        }
    }

    /**
     * Asks the server for a charge object for this order and channel. Code 100 carries it in
     * "result". Code 101 sends the user to login and still shows "msg". Any other code only shows
     * "msg". A network failure or an error status shows 操作失败.
     */
    private void submitPayment() {
        if (paying)
            return;

        // The flag and progress dialog are set before the request, and each of the three callbacks
        // below clears the flag and dismisses the dialog.
        paying = true;
        showProgressDialog();
        // The body is the JSON form of a Re_PayModel with the channel and order id set, sent as a
        // JSON post.
        Re_PayModel model = new Re_PayModel();
        model.setChannel(payChannel);
        model.setOrderId(orderId);
        String json = JSON.toJSONString(model);
        HttpBuilderFactory.getInstance().newPostBuilder()
                .setUrl("https://api.example/pay/getcharge")
                .setParams_json(json)
                .excuteByJson(new HttpCallback() {
                    @Override
                    public void onResponse(String response) {
                        paying = false;
                        dismissProgressDialog();
                        JSONObject result = JSON.parseObject(response);
                        int code = result.getInteger("code");
                        if (code == 100) {
                            String data = result.getString("result");
                            LogUtils.json(data);
                            // The "result" string is logged and then passed unchanged to the SDK
                            // as the charge.
                            startPingppPayment(data);
                        } else {
                            if (code == 101) {
                                gotoLogin();
                            }
                            ToastUtils.showToast(PayActivity.this, result.getString("msg"));
                        }
                    }

                    @Override
                    public void onError(String exceptionName) {
                        paying = false;
                        dismissProgressDialog();
                        ToastUtils.showToast(PayActivity.this, getString(R.string.operation_failed));
                    }

                    @Override
                    public void onFailed(int errorCode, String erroMsg) {
                        paying = false;
                        dismissProgressDialog();
                        ToastUtils.showToast(PayActivity.this, getString(R.string.operation_failed));
                    }
                });
    }

    /**
     * Starts the SDK's payment flow from this activity; its outcome arrives later in
     * onActivityResult under Pingpp.REQUEST_CODE_PAYMENT.
     */
    private void startPingppPayment(String charge) {
        Pingpp.createPayment(this, charge);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for the SDK's request code that come back with RESULT_OK are read, and the
        // "pay_result" extra alone is passed on to decide the outcome.
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            if (resultCode == RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                String extraMsg = data.getExtras().getString("extra_msg"); // 额外信息
                handlePayResult(result);
            }
        }
    }

    /**
     * 处理支付结果：成功、取消或失败
     *
     * @param result 支付结果
     */
    private void handlePayResult(String result) {
        // The default branch sits before "cancel", but String switch matching does not depend on
        // case order, so "cancel" still reaches its own case and any other string shows 支付失败.
        switch (result) {
            case "success":
                // On success the activity does not finish at once: OrderUtils.checkOrderState is
                // called for orderId, and the toast, result and finish all run inside its
                // onComplete.
                OrderUtils.checkOrderState(orderId, new Callback() {
                    @Override
                    public void onComplete() {
                        ToastUtils.showToast(PayActivity.this, "支付成功");
                        // exitRx runs here once the order state has been reported, and again in
                        // onDestroy.
                        OrderUtils.exitRx();
                        // VIP purchases refresh VIP info first. Only after that callback do they
                        // broadcast com.torlanex.maoyao.update_vip, set RESULT_OK and finish.
                        if (payType == TYPE_VIP) {
                            // 更新Vip
                            VipUtils.getVipInfo(new Callback() {
                                @Override
                                public void onComplete() {
                                    sendBroadcast(new Intent("com.torlanex.maoyao.update_vip"));
                                    PayActivity.this.setResult(RESULT_OK);
                                    finish();
                                }
                            });
                        }

                        // Other product types set RESULT_OK and finish straight away without the
                        // VIP refresh; with payType 0 neither branch runs and the activity stays
                        // open after the toast.
                        if (payType == TYPE_PUSH || payType == TYPE_COLUMN || payType == TYPE_COURSE || payType == TYPE_VIP_CARD) {
                            PayActivity.this.setResult(RESULT_OK);
                            finish();
                        }
                    }
                });
                break;
            default:
                ToastUtils.showToast(this, "支付失败");
                break;
            case "cancel":
                ToastUtils.showToast(this, "取消");
                break;
        }
    }


    /**
     * Each radio unchecks the other when it becomes checked. Tapping rb_ali sets payChannel to
     * "alipay" and unchecks rb_wechat; that uncheck calls back here with isChecked false, which
     * leaves payChannel alone.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.rb_wechat:
                if (isChecked) {
                    payChannel = "wx";
                    aliRadio.setChecked(false);
                }
                break;
            case R.id.rb_ali:
                if (isChecked) {
                    payChannel = "alipay";
                    wechatRadio.setChecked(false);
                }
                break;
        }
    }

    /**
     * Fills the title and price only when the text is non-empty and the view exists. originPrice
     * wins over price, so with originPrice "199" and price "99" the header shows 199 while the
     * bottom bar shows 99.
     */
    private View buildVipHeader(LayoutInflater inflater) {
        View headerView = inflater.inflate(R.layout.vip_header, null, false);
        TextView titleView = headerView.findViewById(R.id.title);
        TextView priceView = headerView.findViewById(R.id.price);
        if (!TextUtils.isEmpty(title) && titleView != null) {
            titleView.setText(title);
        }

        if (!TextUtils.isEmpty(originPrice) && priceView != null) {
            priceView.setText(originPrice);
        } else if (!TextUtils.isEmpty(price) && priceView != null) {
            priceView.setText(price);
        }
        return headerView;
    }

    /**
     * Inflates the layout before checking courseModel, and returns null when the model is absent,
     * so setOrderView keeps the container unchanged.
     */
    private View buildCourseView(LayoutInflater inflater, int type) {
        View courseView = inflater.inflate(R.layout.content_commom_course, null, false);
        TextView titleView = courseView.findViewById(R.id.title);
        TextView subTitleView = courseView.findViewById(R.id.subsTitle);
        TextView desView = courseView.findViewById(R.id.des);
        TextView timeView = courseView.findViewById(R.id.time);
        TextView priceView = courseView.findViewById(R.id.price);
        ImageView imageView = courseView.findViewById(R.id.img_show);

        if (courseModel == null)
            return null;

        titleView.setText(courseModel.getTitle());
        subTitleView.setText(courseModel.getSubsTitle());
        desView.setText(courseModel.getDesMsg());
        String priceMsg = courseModel.getPrice();
        // Empty, "0" and "0.00" show 免费, and anything else gets a ¥ prefix, so "9.90" shows ¥9.90
        // and "0.0" shows ¥0.0.
        if (TextUtils.isEmpty(priceMsg) || "0".equals(priceMsg) || "0.00".equals(priceMsg)) {
            priceMsg = "免费";
        } else {
            priceMsg = "¥" + priceMsg;
        }
        priceView.setText(priceMsg);
        int defaultRes = 0;
        // Courses show the description and the course time. Columns hide the description view and
        // put the description text in the time view instead, and each type has its own placeholder
        // image.
        if (type == TYPE_COURSE) {
            defaultRes = R.mipmap.course_default;
            desView.setVisibility(View.VISIBLE);
            timeView.setText(courseModel.getTime());
        } else {
            defaultRes = R.mipmap.column_default;
            desView.setVisibility(View.GONE);
            timeView.setText(courseModel.getDesMsg());
        }
        // Glide shows the type's placeholder until the course image from getUrl has loaded.
        Glide.with(this)
                .load(courseModel.getUrl())
                .apply(new RequestOptions().placeholder(defaultRes))
                .into(imageView);
        return courseView;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the exitRx in the success path, and also runs when the activity closes without a
        // confirmed payment.
        OrderUtils.exitRx();
    }
}
