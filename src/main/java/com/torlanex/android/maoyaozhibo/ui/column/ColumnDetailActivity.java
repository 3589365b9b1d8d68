/*
 * Shows the detail screen for one column. The column is loaded by id from the server, and the
 * result fills the collapsing header, price, sign-up count and two tabs: an intro tab and a course
 * list tab. The column's owner gets add, edit, delete and share actions, while other users get
 * share plus a start button that signs up or buys. loadColumnDetail passes the server result to
 * showColumnDetail, which also refreshes editModel for the edit screen. Any RESULT_OK coming back
 * from a screen started for a result runs the load again. Three in-flight flags stop sign-up,
 * delete and buy requests from being sent twice while one is still pending.
 */
package com.torlanex.android.maoyaozhibo.ui.column;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.request.RequestOptions;
import com.torlanex.android.devlibs.okhttp.HttpBuilderFactory;
import com.torlanex.android.devlibs.okhttp.HttpCallback;
import com.torlanex.android.devlibs.utils.DataManager;
import com.torlanex.android.devlibs.utils.LogUtils;
import com.torlanex.android.devlibs.utils.Screen;
import com.torlanex.android.devlibs.utils.ToastUtils;
import com.torlanex.android.maoyaozhibo.R;
import com.torlanex.android.maoyaozhibo.base.BaseActivity;
import com.torlanex.android.maoyaozhibo.model.ColumnDetailResultBean;
import com.torlanex.android.maoyaozhibo.model.CommonCourseModel;
import com.torlanex.android.maoyaozhibo.model.Re_ApplyModel;
import com.torlanex.android.maoyaozhibo.model.Re_CreateOrderModel;
import com.torlanex.android.maoyaozhibo.model.Re_DelColumnModel;
import com.torlanex.android.maoyaozhibo.model.Re_EditColumnModel;
import com.torlanex.android.maoyaozhibo.model.Re_RichTextBean;
import com.torlanex.android.maoyaozhibo.ui.common.ShareActivity;
import com.torlanex.android.maoyaozhibo.ui.course.CourseListFragment;
import com.torlanex.android.maoyaozhibo.ui.course.SelCourseActivity;
import com.torlanex.android.maoyaozhibo.ui.payment.OpenVipActivity;
import com.torlanex.android.maoyaozhibo.ui.payment.PayActivity;
import com.torlanex.android.maoyaozhibo.ui.view.PagerSlidingTabStrip;
import com.torlanex.android.maoyaozhibo.utils.AppBarStateChangeListener;
import com.torlanex.android.maoyaozhibo.utils.CommonUtils;
import com.torlanex.android.maoyaozhibo.utils.OrderUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ColumnDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes for the pay and edit screens. onActivityResult ignores the code and reloads on
     * any RESULT_OK, so both simply lead to a refresh.
     */
    private static final int REQUEST_PAY = 60001;
    private static final int REQUEST_EDIT = 60002;
    /**
     * Pager pages in order. The intro page is index 0 and is added in initViews; the course list
     * is index 1 and is added on the first successful load. The adapter reads its count from this
     * list, and getPageTitle indexes tabTitles by the same position.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private ColumnPagerAdapter pagerAdapter;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private String[] tabTitles;

    private TextView titleView, subsTitleView, attentionView, priceView, startButton;
    private ImageView headBgImage;
    private RelativeLayout shareLayout, shareSelfLayout, addLayout, deleteLayout, editLayout;
    private LinearLayout othersLayout, selfLayout;
    /**
     * columnId comes from the launching intent. columnName and price are copied from the latest
     * load, and buyColumn sends price as the order amount.
     */
    private String columnId, columnName, price;
    private String userId, cover, userName;
    private ColumnIntroFragment introFragment;
    private List<Re_RichTextBean> richTextList = new ArrayList<>();
    /**
     * freeSignUp makes the start button sign up instead of buy. isFirst limits course-tab creation
     * to one load. dialogShow mirrors the stored "showVipDialog" flag, and when it is true the VIP
     * prompt is skipped. isOpenVip comes from the bean's useVip value.
     */
    private boolean freeSignUp = false, isFirst = true, dialogShow = false, isOpenVip = false;
    /**
     * Each flag is set before its request is sent and cleared in every callback path (onResponse,
     * onError, onFailed), so a repeat tap is ignored until the server answers.
     */
    private boolean isSignUping = false, isDeleting = false, isBuying = false;
    private AppBarLayout appBar;
    /**
     * Kept from the last load so buyColumn can build the subtitle and description text shown on
     * the pay screen.
     */
    private Integer applyCount, version;
    /**
     * Created on the first load and updated on each reload. It is then handed whole to the edit
     * screen as the "model" extra.
     */
    private Re_EditColumnModel editModel;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_column_detail;
    }

    @Override
    protected void initViews() {
        setStatusBarColor(R.color.title_trans);
        showBackButton(R.mipmap.back_white);
        CollapsingToolbarLayout.LayoutParams lp = (CollapsingToolbarLayout.LayoutParams) toolbar.getLayoutParams();
        // Adds a top margin of Screen.barHeight to the toolbar inside the collapsing layout,
        // shifting it down by the status bar height.
        lp.setMargins(0, Screen.barHeight, 0, 0);
        toolbar.setLayoutParams(lp);

        pageTrackingDisabled = true;

        columnId = getIntent().getStringExtra("columnId");
        appBar = findViewById(R.id.appbar);
        // Only the fully collapsed state shows the grey back icon and the column name. Every other
        // state, including partly collapsed, restores the white icon and an empty title. Before
        // the first load, columnName is still null.
        appBar.addOnOffsetChangedListener(new AppBarStateChangeListener() {

            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {

                if (state == State.COLLAPSED) {

                    ColumnDetailActivity.this.invalidateOptionsMenu();
                    showBackButton(R.mipmap.back_grey);
                    setTitleText(columnName);
                } else {

                    showBackButton(R.mipmap.back_white);
                    setTitleText("");
                }

            }
        });

        // The title order must match the fragments list: intro first, course list second.
        tabTitles = new String[]{getResources().getString(R.string.column_intro),
                getResources().getString(R.string.course_list)};
        headBgImage = findViewById(R.id.img_head_bg);
        titleView = findViewById(R.id.title);
        subsTitleView = findViewById(R.id.subsTitle);
        attentionView = findViewById(R.id.attention);
        priceView = findViewById(R.id.price);
        viewPager = findViewById(R.id.viewPager);
        // The intro page exists before any data arrives so the pager has a first page. Its content
        // is pushed in later through setIntros.
        introFragment = ColumnIntroFragment.newInstance(false);
        fragments.add(introFragment);
        tabStrip = findViewById(R.id.lecturer_tab);

        shareLayout = findViewById(R.id.rl_share);
        shareLayout.setOnClickListener(this);
        startButton = findViewById(R.id.tv_start);
        startButton.setOnClickListener(this);
        // At this point the adapter has a single page. The second page appears when
        // showColumnDetail calls notifyDataSetChanged.
        pagerAdapter = new ColumnPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        tabStrip.setViewPager(viewPager);

        // Exactly one of these two bars is shown. showColumnDetail picks which by comparing the
        // column owner's id with the logged-in user's id.
        othersLayout = findViewById(R.id.ll_others);
        selfLayout = findViewById(R.id.ll_self);

        shareSelfLayout = findViewById(R.id.rl_shareSelf);
        shareSelfLayout.setOnClickListener(this);

        addLayout = findViewById(R.id.rl_add);
        addLayout.setOnClickListener(this);
        deleteLayout = findViewById(R.id.rl_del);
        deleteLayout.setOnClickListener(this);
        editLayout = findViewById(R.id.rl_edit);
        editLayout.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        loadColumnDetail();
    }

    /**
     * Fetches the column by id with a GET request. Code 100 hands the "result" string to
     * showColumnDetail, code 101 sends the user to login and shows the server message, and any
     * other code just shows the message. The progress dialog is dismissed on every path, but error
     * and failure callbacks show nothing to the user.
     */
    private void loadColumnDetail() {

        showProgressDialog();
        Map<String, String> params = new HashMap<>();
        params.put("columnId", columnId);

        HttpBuilderFactory.getInstance().newGetBuilder()
                .setParams(params).setUrl("https://api.example/column/querypurchasedcolumninfo").execute(new HttpCallback() {
            @Override
            public void onResponse(String result) {
                dismissProgressDialog();

                JSONObject jsonObject = JSONObject.parseObject(result);
                int code = jsonObject.getInteger("code");
                if (code == 100) {

                    String detail = jsonObject.getString("result");
                    showColumnDetail(detail);
                } else if (code == 101) {
                    gotoLogin();
                    ToastUtils.showToast(ColumnDetailActivity.this, jsonObject.getString("msg"));
                } else {
                    ToastUtils.showToast(ColumnDetailActivity.this, jsonObject.getString("msg"));

                }
            }

            @Override
            public void onError(String errMsg) {
                dismissProgressDialog();
            }

            @Override
            public void onFailed(int errType, String exceptionMessage) {
                dismissProgressDialog();
            }
        });
    }

    /**
     * Parses the column JSON and overwrites every header view, the price and the intro content on
     * each call. Everything except tab creation is redone on every reload.
     */
    private void showColumnDetail(String result) {

        ColumnDetailResultBean bean = JSON.parseObject(result, ColumnDetailResultBean.class);
        if (editModel == null)
            editModel = new Re_EditColumnModel();
        isOpenVip = bean.isUseVip();

        editModel.setColumnId(columnId);
        editModel.setUseVip(bean.isUseVip());
        cover = bean.getCover();
        requestManager.load(cover)
                .apply(new RequestOptions().placeholder(R.mipmap.course_default)).into(headBgImage);
        editModel.setPurl(cover);

        columnName = bean.getName();
        titleView.setText(columnName);
        editModel.setTitle(columnName);
        editModel.setProportion(bean.getProportion());

        // Subtitle is label + version + suffix; for example, version 3 gives column_version, then
        // "3", then version.
        String subs = getResources().getString(R.string.column_version) +
                bean.getVersion() + getResources().getString(R.string.version);
        subsTitleView.setText(subs);

        // A null apply count is shown as 0.
        int signCount = 0;
        if (bean.getApplyCount() != null)
            signCount = bean.getApplyCount();
        String signStr = signCount + getResources()
                .getString(R.string.apply_msg);
        attentionView.setText(signStr);

        userId = bean.getUserId();
        userName = bean.getUserName();
        // The logged-in user's id is read from local storage; if it equals the column's userId,
        // the owner bar is shown.
        String id = DataManager.readTempData("userId");
        selfLayout.setVisibility(userId.equals(id) ? View.VISIBLE : View.GONE);
        othersLayout.setVisibility(userId.equals(id) ? View.GONE : View.VISIBLE);

        // Only the first successful load adds the course list page. Reloads after edit, pay or
        // sign-up skip this block, so the pager keeps exactly two pages to match the two tab
        // titles.
        if (isFirst) {

            Map<String, String> params = new HashMap<>();
            params.put("columnId", columnId);
            CourseListFragment fragment = CourseListFragment.newInstance(true,
                    "https://api.example/course/querycourseinfolistbycolumn");
            // Course times are shown only when the viewer owns the column.
            fragment.setShowTime(userId.equals(id));
            fragment.setShowPrice(true);
            fragment.setExtraParams(params);
            fragment.setColumnId(columnId);
            fragments.add(fragment);
            pagerAdapter.notifyDataSetChanged();
            initTabStrip();
            isFirst = false;
        }

        price = bean.getPrice();
        String priceLabel = "";
        // An empty price, "0.00" or "0" is shown as the free label; anything else gets a yuan
        // sign. For example, "9.90" is shown as "¥9.90".
        if (TextUtils.isEmpty(price) || "0.00".equals(price) || "0".equals(price))
            priceLabel = getResources().getString(R.string.free);
        else
            priceLabel = "\u00A5" + bean.getPrice();
        priceView.setText(priceLabel);
        // A free column is stored in editModel with an empty price; otherwise the raw price string
        // is kept.
        if (priceLabel.equals(getResources().getString(R.string.free)))
            editModel.setPrice("");
        else
            editModel.setPrice(price);


        richTextList = bean.getRichTextList();
        introFragment.setIntros(richTextList);
        editModel.setRichTextList(richTextList);

        freeSignUp = bean.isFreeSignUp();
        // For a priced column that allows free sign-up, editModel's useVip is forced to true,
        // overriding the value set from the bean above.
        if (!TextUtils.isEmpty(price) && !price.equals("0.00") && !price.equals("0")) {

            if (freeSignUp)
                editModel.setUseVip(true);
        }
        if (bean.getApplyCount() == null)
            applyCount = 0;
        else
            applyCount = bean.getApplyCount();
        version = bean.getVersion();

        // Status 0 makes the start button a clickable "subscribe now". Status 1 shows "subscribed"
        // on the tab_text background and disables clicks. A null status or any other value leaves
        // the button exactly as it was.
        Integer status = bean.getStatus();
        if (status == null) {

        } else if (status == 0) {

            startButton.setClickable(true);
            startButton.setText(getResources()
                    .getString(R.string.subscribe_now));
        } else if (status == 1) {

            startButton.setText(getResources()
                    .getString(R.string.subscribed));
            startButton.setBackgroundResource(R.color.tab_text);
            startButton.setClickable(false);
        }
    }

    /**
     * Styles the tab strip. Sizes are converted from dp through CommonUtils.dp2px, so a 0
     * underline height hides the underline.
     */
    private void initTabStrip() {

        tabStrip.setShouldExpand(true);
        tabStrip.setDividerColor(Color.TRANSPARENT);
        tabStrip.setUnderlineHeight(CommonUtils.dp2px(0));
        tabStrip.setIndicatorHeight(CommonUtils.dp2px(3));
        tabStrip.setIndicatorWidth(CommonUtils.dp2px(16));
        tabStrip.setTextSize(CommonUtils.dp2px(18));
        tabStrip.setIndicatorColor(Color.parseColor("#625D58"));
        tabStrip.setTextColor(Color.parseColor("#B2AA9E"));
        tabStrip.setSelectedTextColor(Color.parseColor("#625D58"));
        tabStrip.setTabBackground(0);
    }

    @Override
    public void onClick(View v) {

        Intent intent;
        switch (v.getId()) {

            case R.id.rl_add:
                // Opens course selection in edit mode for this column. It is started without a
                // result, so coming back does not reload.
                intent = new Intent(this, SelCourseActivity.class);
                intent.putExtra("isEdit", true);
                intent.putExtra("columnId", columnId);
                startActivity(intent);
                break;
            case R.id.rl_del:

                showDeleteDialog();
                break;
            case R.id.rl_edit:

                // The edit screen gets the current editModel; if it returns RESULT_OK, the column
                // is reloaded.
                intent = new Intent(this, BuildColumnActivity.class);
                intent.putExtra("isEdit", true);
                intent.putExtra("model", editModel);
                intent.putExtra("columnId", columnId);
                startActivityForResult(intent, REQUEST_EDIT);
                break;
            case R.id.rl_share:
                shareColumn();
                break;
            case R.id.rl_shareSelf:
                shareColumn();
                break;
            // The order of checks matters. Free sign-up wins first. Then a VIP-enabled column
            // either buys at once, when the stored flag says to skip the prompt, or shows the
            // prompt. Otherwise the column is bought directly.
            case R.id.tv_start:

                if (freeSignUp) {

                    signUpCourse();
                    return;
                }
                if (isOpenVip) {
                    dialogShow = DataManager.readBooleanTempData("showVipDialog");
                    if (dialogShow) {

                        buyColumn();
                        return;
                    }
                    // In the prompt, the negative button still buys the column and the positive
                    // button opens the VIP screen instead.
                    View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_create_order, null);
                    CheckBox checkBox = (CheckBox) dialogView.findViewById(R.id.check);
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
                    builder1.setMessage("成为VIP，畅学所有名师课程");
                    builder1.setView(dialogView);
                    // The checkbox saves its state as soon as it changes, even if the dialog is
                    // then closed without pressing a button. While it is saved as true, later taps
                    // go straight to buyColumn.
                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            dialogShow = isChecked;
                            DataManager.saveBooleanTempData("showVipDialog", dialogShow);
                        }
                    });

                    builder1.setNegativeButton("任性花钱看", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            buyColumn();
                        }
                    });
                    builder1.setPositiveButton("成为VIP", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(ColumnDetailActivity.this, OpenVipActivity.class));
                        }
                    });
                    builder1.show();
                    return;
                }
                buyColumn();
                break;
        }
    }

    /**
     * Asks for confirmation before deleting. Only the submit button calls deleteColumn; cancel
     * just closes the dialog.
     */
    private void showDeleteDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(ColumnDetailActivity.this);
        builder.setTitle(getResources().getString(R.string.delete));
        builder.setMessage(getResources().getString(R.string.del_msg));
        builder.setPositiveButton(getResources().getString(R.string.submit)
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                        deleteColumn();
                        dialog.dismiss();
                    }
                });

        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });

        builder.show();
    }

    /**
     * Posts a Re_ApplyModel for this column with type 2. Code 100 reloads the detail so the status
     * button reflects the sign-up, and 101 goes to login without a toast. Other codes, errors and
     * failures only clear the flag and close the progress dialog.
     */
    private void signUpCourse() {

        if (isSignUping)
            return;
        isSignUping = true;
        showProgressDialog();
        Re_ApplyModel model = new Re_ApplyModel();
        model.setReferenceId(columnId);
        model.setType(2);
        String params = JSON.toJSONString(model);
        HttpBuilderFactory.getInstance().newPostBuilder().setUrl("https://api.example/order/signUpCourse")
                .setParams_json(params).excuteByJson(new HttpCallback() {
            @Override
            public void onResponse(String result) {
                isSignUping = false;
                dismissProgressDialog();
                JSONObject jsonObject = JSON.parseObject(result);
                int code = jsonObject.getInteger("code");
                if (code == 100) {

                    loadColumnDetail();
                } else if (code == 101) {
                    gotoLogin();
                }
            }

            @Override
            public void onError(String errMsg) {
                isSignUping = false;
                dismissProgressDialog();
            }

            @Override
            public void onFailed(int errType, String exceptionMessage) {
                isSignUping = false;
                dismissProgressDialog();
            }
        });
    }

    /**
     * Sends a delete request whose id list holds only this column. On code 100 it sets RESULT_OK
     * and finishes, so the screen that opened this one can react.
     */
    private void deleteColumn() {

        if (isDeleting)
            return;
        isDeleting = true;
        showProgressDialog();
        Re_DelColumnModel model = new Re_DelColumnModel();
        List<String> idList = new ArrayList<>();
        idList.add(columnId);
        model.setColumnIdList(idList);
        String params = JSON.toJSONString(model);

        HttpBuilderFactory.getInstance().newPostBuilder().setParams_json(params)
                .setUrl("https://api.example/column/deletecolumn").excuteByJson(new HttpCallback() {
            @Override
            public void onResponse(String result) {
                isDeleting = false;
                dismissProgressDialog();
                JSONObject jsonObject = JSON.parseObject(result);
                int code = jsonObject.getInteger("code");
                if (code == 100) {

                    setResult(RESULT_OK);
                    finish();
                } else if (code == 101) {
                    gotoLogin();
                    ToastUtils.showToast(ColumnDetailActivity.this, jsonObject.getString("msg"));
                } else {
                    ToastUtils.showToast(ColumnDetailActivity.this, jsonObject.getString("msg"));


                }
            }

            @Override
            public void onError(String errMsg) {
                isDeleting = false;
                dismissProgressDialog();
            }

            @Override
            public void onFailed(int errType, String exceptionMessage) {
                isDeleting = false;
                dismissProgressDialog();
            }
        });
    }

    /**
     * Builds a one-item order for this column, with the stored price as the amount and
     * OrderUtils.TYPE_COLUMN as the type, then creates it through OrderUtils.createOrder. On code
     * 100 with a non-empty order id it opens PayActivity for a result; a later RESULT_OK triggers
     * a reload.
     */
    private void buyColumn() {

        if (isBuying)
            return;
        isBuying = true;
        showProgressDialog();
        Re_CreateOrderModel orderModel = new Re_CreateOrderModel();
        String body = getResources().getString(R.string.buy_column);
        orderModel.setBody(body);
        final String subject = getResources().getString(R.string.buy) + columnName;
        final String title = columnName;
        final String amount = "\u00A5" + price;
        orderModel.setSubject(subject);
        List<Re_CreateOrderModel.OrderItemInfo> list = new ArrayList<>();
        Re_CreateOrderModel.OrderItemInfo itemInfo = new Re_CreateOrderModel.OrderItemInfo();
        itemInfo.setAmount(price);
        itemInfo.setReferenceId(columnId);
        itemInfo.setType(OrderUtils.TYPE_COLUMN);
        list.add(itemInfo);
        orderModel.setOrderItemInfoList(list);
        String json = JSON.toJSONString(orderModel);
        OrderUtils.createOrder(json, new HttpCallback() {
            @Override
            public void onResponse(String result) {
                isBuying = false;
                dismissProgressDialog();
                LogUtils.debug(result);
                JSONObject jsonObject = JSON.parseObject(result);
                int code = jsonObject.getInteger("code");
                if (code == 100) {
                    JSONObject order = jsonObject.getJSONObject("result");
                    String orderId = order.getString("id");
                    // This local price is the amount returned by the server and goes into the
                    // "price" extra. The model's price uses the activity field through
                    // ColumnDetailActivity.this.price instead.
                    String price = order.getString("amount");
                    if (!TextUtils.isEmpty(orderId)) {

                        Intent intent = new Intent(ColumnDetailActivity.this, PayActivity.class);
                        CommonCourseModel model = new CommonCourseModel();
                        model.setTitle(title);
                        model.setUrl(cover);
                        model.setId(columnId);
                        // Rebuilds the same subtitle and sign-up text as the header, from the
                        // version and applyCount fields saved by the last load.
                        model.setSubsTitle(getResources().getString(R.string.column_version)
                                + String.valueOf(version) + getResources().getString(R.string.version));
                        model.setDesMsg(String.valueOf(applyCount)
                                + getResources().getString(R.string.apply_msg));
                        model.setPrice(ColumnDetailActivity.this.price);
                        intent.putExtra("type", 3);
                        intent.putExtra("model", model);
                        intent.putExtra("price", price);
                        intent.putExtra("orderId", orderId);
                        startActivityForResult(intent, REQUEST_PAY);
                    }
                } else if (code == 101) {
                    gotoLogin();
                    ToastUtils.showToast(ColumnDetailActivity.this, jsonObject.getString("msg"));
                } else {
                    ToastUtils.showToast(ColumnDetailActivity.this, jsonObject.getString("msg"));

                }
            }

            @Override
            public void onError(String errMsg) {
                isBuying = false;
                dismissProgressDialog();
            }

            @Override
            public void onFailed(int errType, String exceptionMessage) {
                isBuying = false;
                dismissProgressDialog();
            }
        });
    }

    /**
     * Reacts only to the result code. Any RESULT_OK reloads the column, and any other result is
     * ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {

            loadColumnDetail();
        }
    }

    /**
     * Serves pages straight from the fragments list, so its count grows from 1 to 2 after the
     * first load. getPageTitle assumes the position is within the two-entry tabTitles array.
     */
    class ColumnPagerAdapter extends FragmentPagerAdapter {

        public ColumnPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        // Fragment shown on the page at the given position
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }


    /**
     * Opens the share screen with the column name, a message built from the owner's name, and the
     * cover image. The link carries the column id, the current user's id as sharer, and the
     * owner's id. A null or empty columnName is replaced with "" first.
     */
    private void shareColumn() {

        Intent intent = new Intent(ColumnDetailActivity.this, ShareActivity.class);
        String shareUId = DataManager.readTempData("userId");
        if (TextUtils.isEmpty(columnName))
            columnName = "";
        String text = userName + "为您推荐一套很棒的精品课程，一次学习、终身收益";
        String picUrl = cover;
        String url = "http://webapp.example/column?columnId=" + columnId + "&shareUserId=" + shareUId
                + "&uid=" + userId;
        intent.putExtra("title", columnName);
        intent.putExtra("text", text);
        intent.putExtra("imgUrl", picUrl);
        intent.putExtra("url", url);
        startActivity(intent);
    }
}
