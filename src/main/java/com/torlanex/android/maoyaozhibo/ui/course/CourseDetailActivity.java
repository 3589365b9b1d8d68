/*
 * Shows one course's detail screen. Each onResume fetches the course named by the "courseId"
 * extra, and bindCourseDetail turns the result into views and into fields that the click handlers
 * read later. The main button's action is held in buttonState: bindCourseDetail derives it from
 * purchase, live status, replay and video data, and onClick switches on it to sign up, create an
 * order or open a player. Owners see a row with edit, delete, push, broadcast and replay, and
 * other users see lecturer and share controls. Sign-up, ordering and deletion each block repeat
 * taps with a boolean that every callback clears, and a CountDownTimer shows the time left before
 * a scheduled start.
 */
package com.torlanex.android.maoyaozhibo.ui.course;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.torlanex.android.devlibs.utils.DateUtils;
import com.torlanex.android.devlibs.utils.LogUtils;
import com.torlanex.android.devlibs.utils.Screen;
import com.torlanex.android.devlibs.utils.ToastUtils;
import com.torlanex.android.maoyaozhibo.R;
import com.torlanex.android.maoyaozhibo.adapter.IntroAdapter;
import com.torlanex.android.maoyaozhibo.base.BaseActivity;
import com.torlanex.android.maoyaozhibo.base.BaseApplication;
import com.torlanex.android.maoyaozhibo.model.CommonCourseModel;
import com.torlanex.android.maoyaozhibo.model.CourseDetailResultBean;
import com.torlanex.android.maoyaozhibo.model.Re_ApplyModel;
import com.torlanex.android.maoyaozhibo.model.Re_CreateOrderModel;
import com.torlanex.android.maoyaozhibo.model.Re_DelCourseModel;
import com.torlanex.android.maoyaozhibo.model.Re_EditCourseModel;
import com.torlanex.android.maoyaozhibo.model.Re_RichTextBean;
import com.torlanex.android.maoyaozhibo.ui.common.PushActivity;
import com.torlanex.android.maoyaozhibo.ui.common.ShareActivity;
import com.torlanex.android.maoyaozhibo.ui.lecturer.LecturerActivity;
import com.torlanex.android.maoyaozhibo.ui.payment.OpenVipActivity;
import com.torlanex.android.maoyaozhibo.ui.payment.PayActivity;
import com.torlanex.android.maoyaozhibo.utils.CommonUtils;
import com.torlanex.android.maoyaozhibo.utils.FullyLinearLayoutManager;
import com.torlanex.android.maoyaozhibo.utils.OrderUtils;
import com.pelvador.uilibs.Param;
import com.pelvador.uilibs.broadcast.BroadcastActivity;
import com.pelvador.uilibs.watch.WatchActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 课程详情
 */

public class CourseDetailActivity extends BaseActivity implements View.OnClickListener {
    private ImageView coverImage;
    private ImageView headImage;
    private TextView titleText;
    private TextView subTitleText;
    private TextView attentionText;
    private TextView timeText;
    private TextView priceText;
    private TextView nameText;

    private TextView dayText;
    private TextView hourText;
    private TextView minuteText;
    private TextView secondText;

    private RecyclerView introList;
    private TextView noIntroText;

    private ImageView closeButton;
    private TextView checkArtistText;

    private TextView startButton;

    private RelativeLayout shareLayout;
    private RelativeLayout shareSelfLayout;

    private RelativeLayout pushLayout;
    private RelativeLayout deleteLayout;
    private RelativeLayout editLayout;

    private RelativeLayout backLayout;
    private RelativeLayout startLayout;

    private RelativeLayout timeLayout;
    private RelativeLayout signLayout;

    private LinearLayout playLayout;
    private LinearLayout othersLayout;
    private LinearLayout selfLayout;

    private View dividerLine;
    private TextView signText;
    private RelativeLayout timeAndSignLayout;

    private RelativeLayout artistInfoLayout;

    /**
     * Replaced with a fresh copy on every bind; toggleIntroVisibility reads its size to choose
     * between the list and the empty-intro text.
     */
    private List<Re_RichTextBean> richTextList = new ArrayList<>();

    private boolean isFirstLoad = false;

    /**
     * True only when classStatus is 0. shareCourse uses it to pick the type parameter of the
     * shared link.
     */
    private boolean isLiveScheduled = false;

    /**
     * Copied from the result's type. A value of 1 selects the live-course messages when no preview
     * exists, and the value is passed on as editType and playType.
     */
    private int courseType = 0;

    private int buttonState = 0;  // 0：默认无按钮

    // 1：免费 未报名   2：付费 未报名
    // 3：已报名 正在直播   4：已报名 观看回放
    // 5：已报名 观看视频   6：已报名 直播已结束
    // 8：已报名 / 自己的课程 观看视频   9：自己的课程 观看回放

    private int recordStatus;  // 回放状态

    private String liveRoomId;   // 直播ID

    private String recordId;  // 录播课程ID

    /**
     * At most one timer runs at a time: startCountDown cancels any previous one before creating
     * another, and onDestroy cancels the last.
     */
    private CountDownTimer countDownTimer;

    private String courseId;

    private boolean isOwner = false;  // 表示自己的课程

    /**
     * Compared with the stored "userId" to decide ownership, and also sent as the lecturer id and
     * as the uid in share links.
     */
    private String creatorUserId;

    /**
     * May hold the literal text "null"; bindCourseDetail treats any address containing "null" as
     * having no video.
     */
    private String videoAddress;

    /**
     * Blocks a second order request while one is in flight. Every callback of createOrder resets
     * it.
     */
    private boolean isOrdering = false;

    private String title;

    /**
     * Blocks repeat sign-up requests; every callback of signUpCourse resets it.
     */
    private boolean isSigningUp = false;

    /**
     * Rebuilt on every bind from the latest result and passed whole to the edit screen.
     */
    private Re_EditCourseModel editModel;

    /**
     * Never empty: an empty or "null" popularity is stored as "0", so the text sent to the payment
     * screen always starts with a number.
     */
    private String popularityCount;


    private String coverUrl;

    /**
     * Raw price string from the server, not the display label. It becomes the order item amount.
     */
    private String price;

    /**
     * createOrder may overwrite this with "暂无" when it is empty or "null".
     */
    private String columnName;

    private String nickName;

    private boolean useVip;   // 本课程是否支持VIP

    /**
     * Read again from DataManager before each paid sign-up. When true, the VIP dialog is skipped
     * and the order is created directly.
     */
    private boolean showVipDialog;    // 是否不再显示VIP弹窗

    private boolean isDeleting = false;  // 是否正在删除

    private String startTimeText;    // 开始时间

    @Override
    protected int getLayoutId() {
        return R.layout.activity_course_detail;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    /**
     * Only looks up views and wires listeners; no course data is read here because onResume loads
     * it.
     */
    @Override
    protected void initViews() {
        setStatusBarColor(R.color.title_trans);
        showBackButton(R.mipmap.back_white);
        // Moves the toolbar down by the status bar height, so it sits below the translucent status
        // bar instead of under it.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) toolbar.getLayoutParams();
        params.setMargins(0, Screen.barHeight, 0, 0);
        toolbar.setLayoutParams(params);

        // Every request, edit, push and share on this screen uses this id; the screen needs the
        // caller to supply it.
        courseId = getIntent().getStringExtra("courseId");

        coverImage = findViewById(R.id.img_show);
        headImage = findViewById(R.id.img_head);
        titleText = findViewById(R.id.title);
        subTitleText = findViewById(R.id.subsTitle);
        attentionText = findViewById(R.id.attention);
        timeText = findViewById(R.id.time);
        priceText = findViewById(R.id.price);
        nameText = findViewById(R.id.name);

        checkArtistText = findViewById(R.id.check_artist);
        checkArtistText.setOnClickListener(this);

        dayText = findViewById(R.id.day);
        hourText = findViewById(R.id.hour);
        minuteText = findViewById(R.id.minute);
        secondText = findViewById(R.id.second);

        introList = findViewById(R.id.intro);
        // With nested scrolling off, the intro list scrolls together with the outer scrolling
        // parent instead of on its own.
        introList.setNestedScrollingEnabled(false);
        noIntroText = findViewById(R.id.tv_noIntro);

        closeButton = findViewById(R.id.close);
        closeButton.setOnClickListener(this);

        startButton = findViewById(R.id.tv_start);
        startButton.setOnClickListener(this);

        shareLayout = findViewById(R.id.rl_share);
        shareLayout.setOnClickListener(this);

        othersLayout = findViewById(R.id.ll_others);
        selfLayout = findViewById(R.id.ll_self);

        shareSelfLayout = findViewById(R.id.rl_shareSelf);
        shareSelfLayout.setOnClickListener(this);

        deleteLayout = findViewById(R.id.rl_del);
        deleteLayout.setOnClickListener(this);

        pushLayout = findViewById(R.id.rl_push);
        pushLayout.setOnClickListener(this);

        editLayout = findViewById(R.id.rl_edit);
        editLayout.setOnClickListener(this);

        playLayout = findViewById(R.id.ll_play);

        backLayout = findViewById(R.id.rl_back);
        startLayout = findViewById(R.id.rl_start);

        dividerLine = findViewById(R.id.line);
        artistInfoLayout = findViewById(R.id.rl_artistInfo);

        // The replay row, the start-live row and the divider start hidden. bindCourseDetail makes
        // them visible only when the course data supports them.
        backLayout.setVisibility(View.GONE);
        startLayout.setVisibility(View.GONE);
        dividerLine.setVisibility(View.GONE);
        startLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);

        timeLayout = findViewById(R.id.rl_time);
        signLayout = findViewById(R.id.rl_sign);
        signText = findViewById(R.id.tv_sign);
        timeAndSignLayout = findViewById(R.id.rl_timeAndSign);
    }

    /**
     * Reloads on every resume, so the screen shows fresh state after the user returns from
     * payment, editing or the player.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadCourseInfo();
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops later ticks from writing into views of a destroyed activity.
        super.onDestroy();
    if(countDownTimer != null){
        countDownTimer.cancel();
    }
    }

    /**
     * 加载课程详情
     */
    private void loadCourseInfo() {
        // Shows a progress dialog that every callback path dismisses. Only code 100 reaches
        // bindCourseDetail; any other code shows the server's msg as a toast.
        showProgressDialog();

        Map<String,String> map = new HashMap<>();
        map.put("courseId", courseId);

        HttpBuilderFactory.getInstance().newGetBuilder().setParams(map).setUrl("https://api.liveclass.example/course/queryothercourseinfo")
                .execute(new HttpCallback() {
                    @Override
                    public void onResponse(String response) {
                        dismissProgressDialog();
                        JSONObject jsonObject = JSON.parseObject(response);
                        int code = jsonObject.getInteger("code");
                        if (code == 100) {
                            String result = jsonObject.getString("result");
                            bindCourseDetail(result);
                        } else {
                            // A 101 code also sends the user to login, and the message toast is
                            // still shown afterwards.
                            if(code == 101){
                                gotoLogin();
                            }
                            ToastUtils.showToast(CourseDetailActivity.this, jsonObject.getString("msg"));
                        }
                    }

                    @Override
                    public void onError(String s) {
                        dismissProgressDialog();
                        // Network errors and failed responses show the same generic tip and leave
                        // the current views unchanged.
                        ToastUtils.showToast(CourseDetailActivity.this, getResources().getString(R.string.network_error_tips));
                    }

                    @Override
                    public void onFailed(int i, String s) {
                        dismissProgressDialog();
                        ToastUtils.showToast(CourseDetailActivity.this, getResources().getString(R.string.network_error_tips));
                    }
                });
    }

    /**
     * 显示课程数据
     * @param json
     */
    private void bindCourseDetail(String json) {
        // Order matters here: each later buttonState assignment overwrites an earlier one, so the
        // last matching rule decides what the start and replay buttons do. The field is not reset
        // at the start, so a value from an earlier load stays if none of the branches match.
        final CourseDetailResultBean result = JSON.parseObject(json, CourseDetailResultBean.class);
        creatorUserId = result.getUserId();
        // A missing replay status becomes 2. Because that is not 1, none of the replay branches
        // below are taken.
        recordStatus = (result.getRecordStatus() != null ? result.getRecordStatus() : 2);
        String userId = DataManager.readTempData("userId");
        coverUrl = result.getPurl();
        if (!TextUtils.isEmpty(coverUrl)) {
            requestManager.load(coverUrl).apply(new RequestOptions()
                    .placeholder(R.mipmap.course_default)).into(coverImage);
        }

        boolean isFreeSignUp = result.isFreeSignUp();
        int isPurchased = result.getIsPurchased();
        Integer status = result.getStatus();
        // Treats a missing live status as not yet live, which keeps the status == 1 and status ==
        // 2 comparisons below from unboxing null.
        if (status == null) {
            status = 0;  // 表示未直播
        }
        recordId = result.getRecordId();
        liveRoomId = result.getLiveRoomId();
        courseType = result.getType();
        // Unpurchased courses get 1 (free sign-up) or 2 (paid order). The branches that follow
        // only apply when isPurchased is 1 or the user is the owner.
        if (isFreeSignUp == true && isPurchased == 0) {  // 免费   未报名     1
            buttonState = 1;
        }

        if (isFreeSignUp == false && isPurchased == 0) { // 不是免费的   还未报名    报名     2
            buttonState = 2;
        }

        if (isPurchased == 1) {   // 已报名   显示已报名    8
            startButton.setText("已报名");
            buttonState = 8;
        }

        // The start-live row appears whenever a live room id exists. The no-preview branch further
        // down hides it again.
        if(!TextUtils.isEmpty(result.getLiveRoomId())){
            startLayout.setVisibility(View.VISIBLE);
        }

        if (isPurchased == 1 && status == 2) {    // 已报名   直播结束     6
            buttonState = 6;
            startButton.setText("已报名");
            startButton.setBackgroundResource(R.color.tab_text);
        }

        videoAddress = result.getVideoAddress();

        // Ownership compares the creator id with the locally stored user id and controls both the
        // lecturer row and the owner button row.
        isOwner = creatorUserId.equals(userId) ? true : false;   //   自己的课程不显示讲师信息
        artistInfoLayout.setVisibility(isOwner ? View.GONE : View.VISIBLE);
        // For owners, a recorded video (8) beats a replay (9) because it is checked later; both
        // paths reveal the replay row.
        if (isOwner == true && !TextUtils.isEmpty(result.getLiveRoomId()) && recordStatus == 1) {  //  自己的课程  有回放   显示观看回放     9
            buttonState = 9;
            backLayout.setVisibility(View.VISIBLE);
        }

        if (isOwner == true && !TextUtils.isEmpty(videoAddress)&&!videoAddress.contains("null")) {  // 自己的课程  有视频   观看视频      8
            buttonState = 8;
            backLayout.setVisibility(View.VISIBLE);
        }

        // For buyers, precedence runs replay (4), then video (5), then live (3). For example, a
        // purchased course with status 1 and a video address ends at 3 and opens the live room.
        if (isPurchased == 1 && !TextUtils.isEmpty(result.getLiveRoomId()) && recordStatus == 1) {  // 已报名  有回放   观看回放    4
            buttonState = 4;
            startButton.setText("观看");
        }


        if (isPurchased == 1 && !TextUtils.isEmpty(videoAddress)&&!videoAddress.contains("null")) {   //  已报名  有视频  观看视频     5
            buttonState = 5;
            startButton.setText("观看");
        }

        if (isPurchased == 1 && status == 1) {         //   已报名  正在直播   观看直播    3
            buttonState = 3;
            startButton.setText("观看");
        }


        // The divider appears only when both owner buttons are shown, so it always sits between
        // two buttons.
        if (backLayout.getVisibility() == View.VISIBLE  && startLayout.getVisibility() == View.VISIBLE ) {
            dividerLine.setVisibility(View.VISIBLE);
        }

        title = result.getTitle();
        titleText.setText(title);
        columnName = result.getColumnName();
        String subsTitle = "";
        // The server may send the literal string "null", so that value is treated the same as an
        // empty one.
        if (!TextUtils.isEmpty(columnName)&&!"null".equals(columnName)) {
            subsTitle = getResources().getString(R.string.handpick_column) + "  " + columnName;
        } else {
            subsTitle = getResources().getString(R.string.handpick_column) + "  " + getResources().getString(R.string.none);
        }
        subTitleText.setText(subsTitle);
        String popularity = result.getPopularity();

        attentionText.setText(getResources().getString(R.string.attention) + "  " + popularity);
        if(TextUtils.isEmpty(popularity)||"null".equals(popularity)){
            popularityCount="0";
        }else{
            popularityCount=popularity;
        }

        String startTime = result.getStartTime();
        // The formatted start time is kept so createOrder can show the same text on the payment
        // screen.
        String time = DateUtils.formatRelativeTime(startTime);

        timeText.setText(time);
        startTimeText=time;

        String price = result.getPrice();
        // Empty, "0" and "0.00" are all shown as 免费; any other value gets a currency prefix, so
        // "9.9" is shown as "¥9.9".
        String priceLabel = (TextUtils.isEmpty(price) || "0".equals(price)||"0.00".equals(price)) ? "免费" : "¥" + price;

        this.price = result.getPrice();

        priceText.setText(priceLabel);
        String avatar = result.getAvatar();
        if (!TextUtils.isEmpty(avatar)) {
            requestManager.load(avatar)
                    .apply(new RequestOptions().placeholder(R.mipmap.column_default)).into(headImage);
        }
        nickName = result.getNickName();
        nameText.setText(nickName);

        // A new adapter is built on each load, so the intro reflects the latest rich text after
        // returning from editing.
        richTextList = new ArrayList<>(result.getRichTextList());
        introList.setLayoutManager(new FullyLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        IntroAdapter introAdapter = new IntroAdapter(this, richTextList);
        introList.setAdapter(introAdapter);
        toggleIntroVisibility();

        // The owner row and the others row are exclusive: exactly one of them is visible.
        selfLayout.setVisibility(creatorUserId.equals(userId) ? View.VISIBLE : View.GONE);
        othersLayout.setVisibility(creatorUserId.equals(userId) ? View.GONE : View.VISIBLE);

        editModel = new Re_EditCourseModel();
        editModel.setPurl(coverUrl);
        editModel.setTitle(title);
        editModel.setId(courseId);
        if (result.getColumnIdList() != null) {
            editModel.setColumnIdList(result.getColumnIdList());
        }
        // An empty price is sent to the edit screen as "0".
        if (!TextUtils.isEmpty(price) && !price.equals("免费")) {
            editModel.setPrice(result.getPrice());
        }else{
            editModel.setPrice("0");
        }
        editModel.setProportion(result.getProportion());
        editModel.setRichTextList(result.getRichTextList());
        editModel.setStartTime(startTime);
        editModel.setUseVip(result.isUseVip());

        useVip = result.isUseVip();

        Integer classStatus = result.getClassStatus();

        // A classStatus of 0 means the course has a preview. If it is live now, only the 直播中 sign
        // shows; otherwise the countdown either starts or, when the start time has already passed,
        // replaces itself with a status message.
        if (classStatus != null && classStatus == 0) {  // 有预告

            if (status == 1) {
                signLayout.setVisibility(View.VISIBLE);
                signText.setText("直播中");
            } else {
                signLayout.setVisibility(View.GONE);
                startCountDown(result.getStartTime(), status);
            }

            isLiveScheduled = true;

        } else {      //无预告
            // Without a preview, the sign area always shows a fixed message and the start-live row
            // is hidden, even for owners.
            isLiveScheduled = false;
            signLayout.setVisibility(View.VISIBLE);

            if (courseType == 1) {    // 无预告的直播课程

                if (recordStatus == 1) {
                    signText.setText("直播已结束，可以观看回放");
                } else {
                    signText.setText("直播已结束，无可观看视频");
                }

            } else {
                signText.setText("当前课程为录播课程");
            }
            startLayout.setVisibility(View.GONE);

        }

        // Because && binds tighter than ||, the play row is collapsed for every non-owner, and for
        // owners when both buttons are hidden. A height of 1 pixel removes the row's space without
        // leaving it GONE.
        if(!creatorUserId.equals(userId)
                || backLayout.getVisibility() == View.GONE&&startLayout.getVisibility() == View.GONE){
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) playLayout.getLayoutParams();
            layoutParams.height = 1;
            playLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * 开始倒计时
     */
    private void startCountDown(String startTime, int status) {
        // Takes an epoch time as a string. Values shorter than 13 characters are treated as
        // seconds and scaled to milliseconds; for example "90" becomes 90000. A non-numeric string
        // throws NumberFormatException.
        final long start;

        if (startTime.length() < 13) {
            start =  Long.valueOf(startTime)*1000;
        } else {
            start = Long.valueOf(startTime);
        }

        long current = new Date().getTime();

        // A start time that has passed produces no countdown. Instead the sign text reflects live
        // status, ownership and whether a replay exists.
        if (start < current) { // 开课时间已到  说明不是预告
            signLayout.setVisibility(View.VISIBLE);
            if (status == 1) {
                signText.setText("直播中");
            } else {
                if (isOwner == true) {
                    signText.setText("已到预告时间，请开始直播");
                }else if(recordStatus==1){
                    signText.setText("请等待讲师再次直播\n或观看课程回放");
                }else {
                    signText.setText("请等待讲师开始直播");
                }
            }
            return;
        } else {
            long remaining = start - current;
            // Cancels the previous timer first, so repeated loads from onResume never leave two
            // timers updating the same views.
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            // Ticks once a second for the whole remaining time; the finish callback does nothing,
            // so the last displayed digits stay on screen.
            countDownTimer = new CountDownTimer(remaining, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                    // Splits the remaining milliseconds into days, hours, minutes and seconds. For
                    // example, 90061000 gives 1 day, 1 hour, 1 minute and 1 second, shown as "01"
                    // "01" "01" "01".
                    int day = (int) (millisUntilFinished / (24 * 60 * 60 * 1000));
                    int hour = (int) (millisUntilFinished % (24 * 60 * 60 * 1000)) / (60 * 60 * 1000);
                    int min = (int) (millisUntilFinished % (60 * 60 * 1000)) / (60 * 1000);
                    int seconds = (int) (millisUntilFinished % (60 * 1000)) / 1000;


                    String dayText = day + "";
                    String hourText = hour + "";
                    String minText = min + "";
                    String secondText = seconds + "";
                    // Only values under 10 get a leading zero, so a countdown of 100 days or more
                    // shows three day digits.
                    if (day < 10) dayText = "0" + day;
                    if (hour < 10) hourText = "0" + hour;
                    if (min < 10) minText = "0" + min;
                    if (seconds < 10) secondText = "0" + seconds;

                    CourseDetailActivity.this.dayText.setText(dayText);
                    CourseDetailActivity.this.hourText.setText(hourText);
                    CourseDetailActivity.this.minuteText.setText(minText);
                    CourseDetailActivity.this.secondText.setText(secondText);
                }

                @Override
                public void onFinish() {
                }
            };
            countDownTimer.start();
        }
    }

    /**
     * 报名免费课程
     */
    private void signUpCourse(){

        // Posts a sign-up for a free course, typed 1 with the course id as the reference. The
        // isSigningUp flag drops taps while a request is pending.
        if(isSigningUp){
            return;
        }

        isSigningUp = true;

        showProgressDialog();

        Re_ApplyModel model = new Re_ApplyModel();
        model.setReferenceId(courseId);   // 课程ID
        model.setType(1);      // 类型  1 课程
        String json = JSON.toJSONString(model);
        HttpBuilderFactory.getInstance().newPostBuilder().setUrl("https://api.liveclass.example/order/signUpCourse")
                .setParams_json(json).excuteByJson(new HttpCallback() {
            @Override
            public void onResponse(String s) {
                isSigningUp = false;
                dismissProgressDialog();
                JSONObject jsonObject = JSON.parseObject(s);
                int code = jsonObject.getInteger("code");
                // On success the whole course is reloaded, and the rebuilt buttonState then
                // reflects the purchase.
                if (code == 100) {
                    loadCourseInfo();
                } else {
                    if(code == 101){
                        gotoLogin();
                    }
                    ToastUtils.showToast(CourseDetailActivity.this, jsonObject.getString("msg"));
                }
            }

            @Override
            public void onError(String s) {
                // Errors and failures only clear the flag and the dialog; unlike loadCourseInfo,
                // no toast is shown.
                isSigningUp = false;
                dismissProgressDialog();
            }

            @Override
            public void onFailed(int i, String s) {
                isSigningUp = false;
                dismissProgressDialog();
            }
        });

    }


    /**
     * 创建订单
     */
    private void createOrder(){

        // Builds a single-item order for this course using the raw price and posts it through
        // OrderUtils. On success it opens the payment screen for a result.
        if(isOrdering){
            return;
        }

        isOrdering = true;

        showProgressDialog();
        Re_CreateOrderModel model = new Re_CreateOrderModel();
        model.setBody("购买课程");
        model.setSubject("购买"+title);

        List<Re_CreateOrderModel.OrderItemInfo> list = new ArrayList<>();
        Re_CreateOrderModel.OrderItemInfo info = new Re_CreateOrderModel.OrderItemInfo();
        // The amount comes from the price field set by the last bind, so an order placed before
        // any load has a null amount.
        info.setAmount(price);
        info.setReferenceId(courseId);
        info.setType(OrderUtils.TYPE_COURSE);
        list.add(info);
        model.setOrderItemInfoList(list);

        String json = JSON.toJSONString(model);

        OrderUtils.createOrder(json, new HttpCallback() {
            @Override
            public void onResponse(String s) {
                isOrdering = false;
                dismissProgressDialog();
                LogUtils.debug(s);
                JSONObject jsonObject = JSON.parseObject(s);
                int code = jsonObject.getInteger("code");
                // The payment screen opens only when the server returns a non-empty order id. It
                // receives the server's amount, not the locally stored price.
                if(code == 100){
                    JSONObject result = jsonObject.getJSONObject("result");
                    String id = result.getString("id");
                    String amount = result.getString("amount");
                    if(!TextUtils.isEmpty(id)){
                        Intent intent = new Intent(CourseDetailActivity.this, PayActivity.class);
                        CommonCourseModel m = new CommonCourseModel();
                        m.setTitle(title);
                        m.setUrl(coverUrl);
                        // This writes back to the columnName field, so the placeholder stays for
                        // the rest of the activity's life.
                        if(TextUtils.isEmpty(columnName)||"null".equals(columnName)){
                            columnName="暂无";
                        }
                        m.setSubsTitle(getResources().getString(R.string.handpick_column) + " " + columnName);
                        m.setTime(startTimeText);
                        // Combines the popularity count with the sign-up label; popularityCount is
                        // never empty, so the text always starts with a number.
                        m.setDesMsg(popularityCount+getResources().getString(R.string.sign_up));
                        m.setPrice(price);
                        intent.putExtra("price",amount);
                        intent.putExtra("type", 2);
                        intent.putExtra("model", m);
                        intent.putExtra("orderId", id);
                        startActivityForResult(intent,60002);
                    }
                }else{
                    if(code == 101){
                        gotoLogin();
                    }
                    ToastUtils.showToast(CourseDetailActivity.this, jsonObject.getString("msg"));
                }
            }

            @Override
            public void onError(String s) {
                isOrdering = false;
                dismissProgressDialog();
            }

            @Override
            public void onFailed(int i, String s) {
                isOrdering = false;
                dismissProgressDialog();
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Start-button taps act on buttonState; the same states also decide what the replay row
        // does.
        switch (v.getId()) {
            case R.id.check_artist:
                Intent intent = new Intent(CourseDetailActivity.this, LecturerActivity.class);
                intent.putExtra("artistId", creatorUserId);
                startActivity(intent);
                break;
            case R.id.close:
                finish();
                break;
            case R.id.tv_start:

                // States 6, 8 and 9 have no case here, so tapping the start button in those states
                // does nothing.
                switch (buttonState) {
                    case 1:
                        signUpCourse();
                        break;

                    case 2:   // 报名     需要支付

                        // For courses that support VIP, a popup offers VIP before paying, unless
                        // the stored showVipDialog flag is already true.
                        if(useVip){
                            showVipDialog=DataManager.readBooleanTempData("showVipDialog");
                          if(showVipDialog){
                              createOrder();
                          }else{
                              View view= LayoutInflater.from(CourseDetailActivity.this).inflate(R.layout.dialog_create_order,null);
                              final CheckBox checkBox=(CheckBox) view.findViewById(R.id.check);
                              AlertDialog.Builder alertDialog=new AlertDialog.Builder(CourseDetailActivity.this);
                              alertDialog.setMessage("成为VIP，畅学所有名师课程");
                              alertDialog.setView(view);

                              // The checkbox choice is saved as soon as it changes, even if the
                              // dialog is then closed without pressing either button.
                              checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                  @Override
                                  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                     showVipDialog= isChecked;
                                      DataManager.saveBooleanTempData("showVipDialog",showVipDialog);
                                  }
                              });
                              // The negative button still creates the order; only the positive
                              // button goes to the VIP screen, and it creates no order.
                              alertDialog.setNegativeButton("任性花钱看", new DialogInterface.OnClickListener() {
                                  @Override
                                  public void onClick(DialogInterface dialog, int which) {
                                      createOrder();
                                  }
                              });
                              alertDialog.setPositiveButton("成为VIP", new DialogInterface.OnClickListener() {
                                  @Override
                                  public void onClick(DialogInterface dialog, int which) {
                                      startActivity(new Intent(CourseDetailActivity.this,OpenVipActivity.class));
                                  }
                              });
                              alertDialog.show();
                          }
                        }else{
                            createOrder();
                        }

                        break;

                    case 3:    // 正在直播   已报名    观看直播
                        // Writes the room id into the application-wide param object before passing
                        // it on, so the shared instance keeps this course's watchId afterwards.
                        Param param1 = BaseApplication.param;
                        param1.watchId = liveRoomId;
                        Intent intent3=new Intent(CourseDetailActivity.this, WatchActivity.class);
                        intent3.putExtra("param",param1);
                        // The player gets type 1 here for a live stream; the replay cases send
                        // type 2 with the same room id.
                        intent3.putExtra("type",1);
                        startActivity(intent3);
                        break;

                    case 4:   // 已报名   观看回放
                        Param param = BaseApplication.param;
                        param.watchId = liveRoomId;
                        Intent intent1=new Intent(CourseDetailActivity.this, WatchActivity.class);
                        intent1.putExtra("param",param);
                        intent1.putExtra("type",2);
                        startActivity(intent1);
                        break;

                    case 5:   // 观看视频    已报名
                        // Purchased video courses open the video player with the raw address and
                        // the title.
                        Intent intent2 = new Intent(CourseDetailActivity.this, WatchVideoActivity.class);
                        intent2.putExtra("url", videoAddress);
                        intent2.putExtra("title", title);
                        startActivity(intent2);
                        break;
                }

                break;

            case R.id.rl_del:   // 删除该课程

                showDeleteDialog();
                break;
            case R.id.rl_back:

                switch (buttonState) {
                    case 8:  // 观看视频   8
                        LogUtils.debug("video");
                        // When CommonUtils.isFastClick(3000L) returns true, the handler returns
                        // without opening the player.
                        if(CommonUtils.isFastClick(3000L)){
                            LogUtils.debug("fast");
                            return;
                        }
                        Intent intent2 = new Intent(CourseDetailActivity.this, WatchVideoActivity.class);
                        intent2.putExtra("url", videoAddress);
                        intent2.putExtra("title", title);
                        startActivity(intent2);
                        break;

                    case 9:  // 观看回放    9
                        Param param1 = BaseApplication.param;
                        param1.watchId = liveRoomId;
                        Intent intent3 = new Intent(CourseDetailActivity.this, WatchActivity.class);
                        intent3.putExtra("param", param1);
                        intent3.putExtra("type", 2);
                        startActivity(intent3);
                        break;

                    default:
                        break;
                }
                break;
            case R.id.rl_edit:
                // The request code lets the result of the edit screen come back to this activity;
                // onResume reloads the course either way.
                Intent edit = new Intent(CourseDetailActivity.this, BuildCourseActivity.class);
                edit.putExtra("isEdit", true);
                edit.putExtra("model", editModel);
                edit.putExtra("editType", courseType);
                edit.putExtra("courseId", courseId);
                startActivityForResult(edit,60003);
                break;
            case R.id.rl_start:   // 自己点击    开始直播

                // The application-wide param gets this course's room id and the stored broadcast
                // token before the broadcast screen opens, with orientation extra 1.
                Param param = BaseApplication.param;
                param.broId = liveRoomId;
                param.broToken = DataManager.readTempData("pelvadorToken");

                Intent broadcast = new Intent(CourseDetailActivity.this, BroadcastActivity.class);
                broadcast.putExtra("param", param);
                broadcast.putExtra("title", title);
                broadcast.putExtra("ori", 1);
                startActivity(broadcast);
                break;
            case R.id.rl_push:   // 推送
                Intent push = new Intent(CourseDetailActivity.this, PushActivity.class);
                push.putExtra("id", courseId);
                startActivity(push);
                break;
            case R.id.rl_share:
                shareCourse();
                break;
            // The owner share button and the others share button lead to the same share flow.
            case R.id.rl_shareSelf:
                shareCourse();
                break;
        }
    }


    /**
     * 显示删除对话框
     */

    private void showDeleteDialog(){
        // Asks for confirmation first; only the confirm button calls deleteCourse, and both
        // buttons dismiss the dialog.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getResources().getString(R.string.delete));
        dialog.setMessage(getResources().getString(R.string.del_msg));
        dialog.setPositiveButton(getResources().getString(R.string.submit),new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                deleteCourse();
                dialogInterface.dismiss();
            }
        });
        dialog.setNegativeButton(getResources().getString(R.string.cancel),new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 删除课程
     */
    private void deleteCourse(){

        // Sends a removal request whose list holds only this course's id. isDeleting drops repeat
        // confirms while the request is pending.
        if(isDeleting){
            return;
        }

        isDeleting = true;
        showProgressDialog();

        Re_DelCourseModel model = new Re_DelCourseModel();

        List<String> list = new ArrayList<>();
        list.add(courseId);
        model.setCourseIdList(list);

        String json = JSON.toJSONString(model);

        HttpBuilderFactory.getInstance().newPostBuilder().setParams_json(json).setUrl("https://api.liveclass.example/course/removecourse")
                .excuteByJson(new HttpCallback() {
                    @Override
                    public void onResponse(String s) {
                        isDeleting = false;
                        dismissProgressDialog();
                        JSONObject jsonObject = JSON.parseObject(s);
                        int code = jsonObject.getInteger("code");
                        // On success this screen returns RESULT_OK and closes, so the caller can
                        // refresh its list; failures keep the screen open.
                        if(code == 100){
                            setResult(RESULT_OK);
                            finish();
                        }else{
                            if(code == 101){
                                gotoLogin();
                            }
                            ToastUtils.showToast(CourseDetailActivity.this, jsonObject.getString("msg"));
                        }
                    }

                    @Override
                    public void onError(String s) {
                        isDeleting = false;
                        dismissProgressDialog();
                    }

                    @Override
                    public void onFailed(int i, String s) {
                        isDeleting = false;
                        dismissProgressDialog();
                    }
                });
    }

    /**
     * 分享
     */
    private void shareCourse(){
        // Opens the share screen with the title, recommendation text, cover image and a web link
        // built from the current fields. The link's type parameter depends on isLiveScheduled.
        Intent intent = new Intent(CourseDetailActivity.this, ShareActivity.class);

        String userId = DataManager.readTempData("userId");
        // A null title would otherwise be sent as a null extra; it becomes an empty string, and
        // the title field itself is changed.
        if (TextUtils.isEmpty(title)) {
            title = "";
        }
        String text = nickName+ "为您推荐一节人气好课，快来学习吧";
        String imgurl = coverUrl;

        String type = isLiveScheduled ? "jjkk" : "wqkc";

        // The link carries the current user as shareUserId and the creator as uid. If the stored
        // userId is missing, the text "null" goes into the link.
        String link = "http://web.liveclass.example/course?courseId=" + courseId+"&type="+type+"&playType="+courseType+"&shareUserId="+userId+"&uid="+creatorUserId;
        intent.putExtra("title", title);
        intent.putExtra("text", text);
        intent.putExtra("imgUrl", imgurl);
        intent.putExtra("url", link);

        startActivity(intent);
    }

    /**
     * Switches between the intro list and the empty-intro text so that exactly one of them is
     * visible. A list of one entry counts as no intro; any other size, including zero, shows the
     * list.
     */
    private void toggleIntroVisibility() {
        if (introList != null) {  // 若没有描述  说明只有一个空的描述
            introList.setVisibility(richTextList.size() == 1 ? View.GONE : View.VISIBLE);
        }
        if (noIntroText != null) {
            noIntroText.setVisibility((richTextList.size() == 1) ? View.VISIBLE : View.GONE);
        }
    }
}
