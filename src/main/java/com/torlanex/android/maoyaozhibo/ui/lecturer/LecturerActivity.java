/*
 * Shows a lecturer's live-room page: a collapsing header with avatar, name, popularity and intro,
 * above a two-tab pager of the lecturer's courses and columns. initViews wires the views, decides
 * whether the viewer is this lecturer, and builds the tabs; initData then requests the room info,
 * and its result fills the header and the follow state. The toolbar buttons are restyled in
 * onCreateOptionsMenu, which invalidateOptionsMenu reruns whenever the collapse state or the tab
 * changes. The follow toggle, share and detail screens read the nickName, intro, avatar and target
 * id fields that fillUserInfo stores.
 */
package com.torlanex.android.maoyaozhibo.ui.lecturer;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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
import com.torlanex.android.devlibs.utils.ToastUtils;
import com.torlanex.android.maoyaozhibo.R;
import com.torlanex.android.maoyaozhibo.base.BaseActivity;
import com.torlanex.android.maoyaozhibo.model.Lecturer.UserLiveRoomResultBean;
import com.torlanex.android.maoyaozhibo.model.Req_UpdateFocusStateModel;
import com.torlanex.android.maoyaozhibo.ui.column.BuildColumnActivity;
import com.torlanex.android.maoyaozhibo.ui.common.ShareActivity;
import com.torlanex.android.maoyaozhibo.ui.course.BuildCourseActivity;
import com.torlanex.android.maoyaozhibo.ui.view.PagerSlidingTabStrip;
import com.torlanex.android.maoyaozhibo.utils.AppBarStateChangeListener;
import com.torlanex.android.maoyaozhibo.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LecturerActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Tab titles, indexed like fragments: 0 is courses, 1 is columns. They are set before the
     * adapter is attached, because getPageTitle reads them.
     */
    private String[] titles;

    /**
     * Serves the fixed fragments list; getItem returns the instances built in initViews, so the
     * tabs show exactly those fragments.
     */
    class LecturerPagerAdapter extends FragmentPagerAdapter {

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        public LecturerPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    private View bgView;
    private ViewPager viewPager;
    private LecturerCourseFragment courseListFragment;
    private ColumnListFragment<LecturerActivity> columnListFragment;
    private List<Fragment> fragments = new ArrayList<>();
    private PagerSlidingTabStrip tabStrip;
    private TextView buildButton;
    private TextView shareButton;
    /**
     * True when the viewer is the lecturer shown; it makes the build button visible and hides the
     * follow control.
     */
    private boolean isSelf = false;
    /**
     * Mirrors the app bar state; onCreateOptionsMenu uses it to pick grey text and icons when
     * collapsed and white ones when expanded.
     */
    private boolean isCollapsed = false;
    private String artistId;
    private String currentUserId;

    @Override
    protected void initViews() {
        showBackButton(R.mipmap.back_white);
        pageTrackingDisabled = true;
        appBarLayout = findViewById(R.id.appbar);
        bgView = findViewById(R.id.bgView);
        buildButton = findViewById(R.id.tv_build);
        shareButton = findViewById(R.id.tv_share);
        vIcon = findViewById(R.id.img_v);
        buildButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        // Any state other than EXPANDED counts as collapsed for the back icon and button colors,
        // but the white toolbar and tab backgrounds and the title appear only once the bar is
        // fully COLLAPSED. invalidateOptionsMenu reruns onCreateOptionsMenu so the buttons
        // recolor.
        appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                if (state == State.EXPANDED){
                    toolbar.setBackgroundResource(R.color.transparent);
                    tabBgLayout.setBackgroundResource(R.color.transparent);
                    isCollapsed = false;
                    invalidateOptionsMenu();
                    showBackButton(R.mipmap.back_white);
                    setTitleLeft("");
                } else {
                    isCollapsed = true;
                    invalidateOptionsMenu();
                    showBackButton(R.mipmap.back_grey);
                    if (state == State.COLLAPSED){
                        toolbar.setBackgroundResource(R.color.white);
                        tabBgLayout.setBackgroundResource(R.color.white);
                        // nickName stays null until fillUserInfo has run, so collapsing before the
                        // room info arrives has no name to show.
                        setTitleLeft(nickName);
                    }
                }

            }
        });

        artistId = getIntent().getStringExtra("artistId");
        currentUserId = DataManager.readTempData("userId");
        //是否是老师自己直播间
        isSelf = getIntent().getBooleanExtra("isSelf", false);
        // TextUtils.equals treats two nulls as equal, so a missing artistId together with a
        // missing stored userId also marks the page as the viewer's own.
        if (TextUtils.equals(artistId, currentUserId)){
            isSelf = true;
            invalidateOptionsMenu();
        }

        titles = new String[]{getString(R.string.course), getString(R.string.handpick_column)};
        viewPager = findViewById(R.id.lecturer_vp);
        // Keeps both tabs alive, so switching between them does not tear down either list.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The build button's label depends on the selected tab, so the button styling is
                // rebuilt on each page change.
                invalidateOptionsMenu();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        courseListFragment = LecturerCourseFragment.newInstance(false);
        courseListFragment.setUserId(artistId);
        // Clearing first keeps the list at exactly the two fragments even if initViews runs again.
        fragments.clear();
        fragments.add(courseListFragment);

        columnListFragment = ColumnListFragment.newInstance(true, "https://api.live.example/column/queryusercolumninfolist");
        columnListFragment.setUseHeader(true);
        // params is the field map declared further down, already initialised with the object; the
        // column list receives userId through it as an extra request parameter.
        params.put("userId", artistId);
        columnListFragment.setExtraParams(params);
        fragments.add(columnListFragment);
        viewPager.setAdapter(new LecturerPagerAdapter(getSupportFragmentManager()));

        tabStrip = findViewById(R.id.lecturer_tab);
        tabStrip.setViewPager(viewPager);
        initTabStrip();

        headBgImage = findViewById(R.id.img_head_bg);
        avatarImage = findViewById(R.id.img_ava);
        focusStateImage = findViewById(R.id.img_focusState);
        userNameView = findViewById(R.id.userName_title);
        attentionView = findViewById(R.id.userMsg);
        descriptionView = findViewById(R.id.userDes);
        checkDetailView = findViewById(R.id.checkDetail);
        gotoStoreView = findViewById(R.id.gotoStore);
        focusOnLayout = findViewById(R.id.focusOn);
        // A lecturer cannot follow their own room, so the follow control is hidden on their own
        // page.
        if (isSelf){
            focusOnLayout.setVisibility(View.GONE);
        }
        tabBgLayout = findViewById(R.id.rl_tabBg);
        focusStateText = findViewById(R.id.tv_focusState);

        focusOnLayout.setOnClickListener(this);
        checkDetailView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_build:
                // The tab index picks what to build: 0 opens course creation, any other index
                // opens column creation.
                int position = viewPager.getCurrentItem();
                openBuildActivity(position);
                break;
            case R.id.focusOn:
                toggleFocus();
                break;
            case R.id.checkDetail:
                openArtistDetail();
                break;
            case R.id.tv_share:
               share();
                break;
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        loadLiveRoomInfo();
    }

    /**
     * Adds no menu items; it only restyles the build and share buttons and runs again after each
     * invalidateOptionsMenu. The build button is shown only on the viewer's own page.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //获取主播页新建按钮
        buildButton.setVisibility(isSelf?View.VISIBLE:View.GONE);
        // Falls back to position 0, the course tab, when viewPager is not yet assigned.
        int position = viewPager!=null?viewPager.getCurrentItem():0;
        buildButton.setText(getResources().getString(position==0?R.string.build_course:R.string.build_column));

        // The label is read back after setText so the color span covers the whole resolved string,
        // from 0 to its length.
        String buildStr = buildButton.getText().toString();
        SpannableString buildLabel = new SpannableString(buildStr);
        buildLabel.setSpan(new ForegroundColorSpan(getResources().getColor(isCollapsed
                ?R.color.text_grey : R.color.white)),0,buildLabel.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        String shareStr = shareButton.getText().toString();
        SpannableString shareLabel = new SpannableString(shareStr);
        shareLabel.setSpan(new ForegroundColorSpan(getResources().getColor(isCollapsed
                ?R.color.text_grey : R.color.white)),0,shareLabel.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);


        Drawable shareIcon = getResources().getDrawable(isCollapsed ?
                R.mipmap.share_grey : R.mipmap.share_white);
        // Both icons become 16dp squares; setCompoundDrawables draws only drawables whose bounds
        // were set, which is why setBounds comes first.
        int imgWidth = CommonUtils.dp2px(16.0F);
        shareIcon.setBounds(0,0,imgWidth,imgWidth);


        Drawable buildIcon = getResources().getDrawable(isCollapsed ?
                R.mipmap.plus_grey : R.mipmap.plus_white);
        buildIcon.setBounds(0,0,imgWidth,imgWidth);

        buildButton.setCompoundDrawables(null, null, buildIcon,null);
        buildButton.setText(buildLabel);

        shareButton.setCompoundDrawables(null, null, shareIcon,null);
        shareButton.setText(shareLabel);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Consumes every menu selection without acting; the build and share actions arrive through
        // onClick instead.
        return true;
    }

    private void openBuildActivity(int position){
        Intent intent = new Intent();
        if (position == 0){
            intent.setClass(this, BuildCourseActivity.class);
        } else {
            intent.setClass(this, BuildColumnActivity.class);
        }
        startActivityForResult(intent, 1021);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any RESULT_OK return, whatever the request code, refreshes only the tab visible now: the
        // course list at index 0, otherwise the column list.
        if (resultCode == RESULT_OK ){
            if (viewPager.getCurrentItem() == 0){
                if (courseListFragment != null){
                    courseListFragment.onRefresh();
                }
            } else {
                if (columnListFragment != null){
                    columnListFragment.onRefresh();
                }
            }
        }
    }
    /**
     * @desc 直播间分享
     */
    private void share() {
        Intent intent = new Intent(this, ShareActivity.class);
        // A missing nickName is replaced with an empty string and stored back into the field
        // before the title and default text are built.
        if (TextUtils.isEmpty(nickName)){
            nickName = "";
        }
        String title = nickName;
        String defaultText = "为您推荐'" + nickName + "'，快来学习吧";
        // The intro is the share text when present; otherwise a default sentence wraps the name in
        // quotes, e.g. nickName "X" yields 为您推荐'X'，快来学习吧.
        String text = TextUtils.isEmpty(intro) ? defaultText : intro;
        // shareImgUrl is set by fillUserInfo, so it is still null if the user shares before the
        // room info has loaded.
        String imgUrl = this.shareImgUrl;
        // Example: artistId 42 and currentUserId 7 give a link ending in ?uid=42&shareUserId=7;
        // both values are concatenated as they are.
        String url = "http://webapp.live.example?uid="+artistId+"&shareUserId="+currentUserId;
        intent.putExtra("title", title);
        intent.putExtra("text", text);
        intent.putExtra("imgUrl", imgUrl);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    // head view
    private ImageView headBgImage;
    private ImageView avatarImage;
    private ImageView focusStateImage;
    private TextView userNameView;
    private TextView attentionView;
    private TextView descriptionView;
    private TextView checkDetailView;
    private TextView gotoStoreView;
    private TextView focusStateText;

    private String nickName;
    private String intro;
    private int attentionState = 0; // 1 关注中 0 没有关注
    private LinearLayout focusOnLayout;
    private String avatarUrl;

    private String shareImgUrl;//用于分享的图片地址

    /**
     * Column-list request parameters holding userId, also returned by getLecturerParams;
     * loadLiveRoomInfo builds its own separate local map.
     */
    private HashMap<String, String> params = new HashMap<>();
    /**
     * @desc 加载老师信息
     */
    private void loadLiveRoomInfo() {
        showProgressDialog();
        HashMap<String, String> params = new HashMap<>();
        // userId is sent only when an artistId came with the intent; otherwise the request goes
        // out without it.
        if (!TextUtils.isEmpty(artistId)){
            params.put("userId", artistId);
        }
        HttpBuilderFactory.getInstance()
                .newGetBuilder()
                .setUrl("https://api.live.example/user/queryuserliveroom")
                .setParams(params)
                .execute(new HttpCallback() {
                    @Override
                    public void onResponse(String response) {
                        dismissProgressDialog();
                        JSONObject jo = JSON.parseObject(response);
                        int code = jo.getInteger("code");
                        // Code 100 means success and carries the room data in result; 101 also
                        // sends the user to login; every non-100 code toasts the server's msg.
                        if (code == 100){
                            String jsonStr = jo.getString("result");
                            fillUserInfo(jsonStr);
                        } else {
                            if (code == 101){
                                gotoLogin();
                            }
                            ToastUtils.showToast(LecturerActivity.this, jo.getString("msg"));
                        }
                    }

                    @Override
                    public void onError(String ex) {
                        dismissProgressDialog();
                    }

                    @Override
                    public void onFailed(int errCode, String resultJson) {
                        dismissProgressDialog();
                    }
                });
    }

    /**
     * @desc 填充老师信息
     */
    private void fillUserInfo(String jsonStr) {
        // A null bean, for example when result is absent, leaves the whole header untouched.
        UserLiveRoomResultBean resultBean = JSON.parseObject(jsonStr, UserLiveRoomResultBean.class);
        if (resultBean == null){
            return;
        }
        Integer status = resultBean.getStatus();
        // Only status 2 shows the V badge; null or any other value hides it.
        if (status != null && status == 2){
            vIcon.setVisibility(View.VISIBLE);
        } else {
            vIcon.setVisibility(View.GONE);
        }
        String avaUrl = resultBean.getAvatarUrl();
        shareImgUrl = avaUrl;
        this.avatarUrl = avaUrl;
        // The same avatar URL feeds two views: a blurred (radius 20), center-cropped copy as the
        // header background and a plain copy with a placeholder as the avatar; dontAnimate skips
        // Glide's fade-in for both.
        com.bumptech.glide.load.MultiTransformation transformation =
                new com.bumptech.glide.load.MultiTransformation<>(
                        new jp.wasabeef.glide.transformations.BlurTransformation(20), new com.bumptech.glide.load.resource.bitmap.CenterCrop());

        requestManager.load(avaUrl).apply(RequestOptions.bitmapTransform(transformation).dontAnimate()).into(headBgImage);
        requestManager.load(avaUrl).apply(new RequestOptions().placeholder(R.mipmap.column_default).dontAnimate()).into(avatarImage);
        String nickName = resultBean.getNickName();
        this.nickName = nickName;
        if (!TextUtils.isEmpty(nickName)){
            userNameView.setText(nickName);
        }
        String attention = resultBean.getAttention();
        // Example: sentiment label S, attention "120" and artistId "42" produce "S 120   ID 42".
        attentionView.setText(getResources().getString(R.string.sentiment)+" "+ attention + "   ID " + artistId);

        String intro = resultBean.getIntro();
        this.intro = intro;
        if (!TextUtils.isEmpty(intro)){
            descriptionView.setText(intro);
        }
        // toggleFocus sends this id, taken from the server result rather than the intent's
        // artistId.
        targetUserId = resultBean.getUserId();
        attentionState = resultBean.getIsAttention();
        updateFocusView(attentionState);
    }

    private String targetUserId = ""; // 关注的老师 id 值
    private boolean isRequesting = false;
    private ImageView vIcon;

    /**
     * @desc 关注、取消关注按钮操作
     */
    private void toggleFocus() {
        // isRequesting drops taps while a toggle is in flight; all three callbacks clear it
        // through resetRequestState.
        if (isRequesting){
            return;
        }
        isRequesting = true;
        showProgressDialog();
        // Sends the wanted state: a current 0 (not following) sends "1", any other state sends
        // "0".
        String option = attentionState == 0?"1":"0";
        Req_UpdateFocusStateModel model = new Req_UpdateFocusStateModel();
        model.setType(option);
        if (!TextUtils.isEmpty(targetUserId)) {
            model.setUserId(targetUserId);
        }
        String jsonParams = JSON.toJSONString(model);
        HttpBuilderFactory.getInstance()
                .newPostBuilder()
                .setParams_json(jsonParams)
                .setUrl("https://api.live.example/user/modifyattentionteacherlist")
                .excuteByJson(new HttpCallback(){

                    @Override
                    public void onResponse(String response) {
                        resetRequestState();
                        JSONObject jo = JSON.parseObject(response);
                        int code = jo.getInteger("code");
                        if (code == 100){
                            // The local state flips only after the server confirms with code 100,
                            // e.g. 0 becomes 1 and the button switches to the cancel label on the
                            // focused background.
                            attentionState = attentionState==0?1:0;
                            updateFocusView(attentionState);
                        }else {
                            if (code == 101){
                                gotoLogin();
                            }
                            ToastUtils.showToast(LecturerActivity.this, jo.getString("msg"));
                        }
                    }

                    @Override
                    public void onError(String ex) {
                        resetRequestState();
                    }

                    @Override
                    public void onFailed(int errCode, String resultJson) {
                        resetRequestState();
                    }
                });

    }

    private void resetRequestState(){
        isRequesting = false;
        dismissProgressDialog();
    }

    /**
     * Only states 0 and 1 change the view; any other value leaves it as it was.
     */
    private void updateFocusView(int state) {
        if (state == 0){ // 没有关注
            focusStateImage.setSelected(false);
            focusOnLayout.setBackgroundResource(R.drawable.lecturer_bg_with_grey_stroke);
            focusStateText.setText(getString(R.string.focusOn));
            focusStateText.setTextColor(getResources().getColor(R.color.lecturer_detail_grey));
        } else if (state ==  1){ // 已经关注
            focusStateImage.setSelected(true);
            focusOnLayout.setBackgroundResource(R.color.focused_bg);
            focusStateText.setText(getString(R.string.cancel_focus));
            focusStateText.setTextColor(getResources().getColor(R.color.white));
        }
    }

    private RelativeLayout tabBgLayout;
    private AppBarLayout appBarLayout;

    /**
     * Passes whatever fillUserInfo stored; before the room info loads these extras are null and
     * the detail screen keeps its own defaults.
     */
    private void openArtistDetail() {
        Intent intent = new Intent(this, ArtistDetailActivity.class);
        intent.putExtra("url", avatarUrl);
        intent.putExtra("nickName", nickName);
        intent.putExtra("des", intro);
        startActivity(intent);
    }

    /**
     * @desc 初始化pagerSlidingTab
     */
     private void initTabStrip() {
         // Tabs share the full width with no divider or underline, a 3dp high and 16dp wide
         // indicator, and selected text in the indicator's color.
         tabStrip.setShouldExpand(true);
         tabStrip.setDividerColor(Color.TRANSPARENT);
         tabStrip.setUnderlineHeight(CommonUtils.dp2px(0.0F));
         tabStrip.setIndicatorHeight(CommonUtils.dp2px(3.0F));
         tabStrip.setIndicatorWidth(CommonUtils.dp2px(16.0F));
         tabStrip.setTextSize(CommonUtils.dp2px(18.0F));
         tabStrip.setIndicatorColor(Color.parseColor("#625D58"));
         tabStrip.setTextColor(Color.parseColor("#B2AA9E"));
         tabStrip.setSelectedTextColor(Color.parseColor("#625D58"));
         tabStrip.setTabBackground(0);
     }

    /**
     * Public accessors for the lecturer id from the intent and for the column request parameter
     * map.
     */
    public String getArtistId(){
        return artistId;
    }
    public HashMap<String, String> getLecturerParams(){
        return params;
    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_lecturer;
    }
}
