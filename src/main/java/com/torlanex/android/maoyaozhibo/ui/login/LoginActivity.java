/*
 * Hosts the sign-in screen: a non-swipeable pager with a quick-login tab and a password tab, and
 * both fragments call back into login() here. login() builds a token request from whichever fields
 * are non-empty, posts it as JSON and, on code 100, stores the token, user id, role and nick name
 * through DataManager before moving on. The result's "status" flag chooses between the invite code
 * screen and MainActivity. An in-flight flag together with the progress dialog keeps one request
 * running at a time, and every callback path clears both through onLoginFinished.
 */
package com.torlanex.android.maoyaozhibo.ui.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.request.RequestOptions;
import com.torlanex.android.devlibs.okhttp.HttpCallback;
import com.torlanex.android.devlibs.okhttp.HttpBuilderFactory;
import com.torlanex.android.devlibs.utils.DataManager;
import com.torlanex.android.devlibs.utils.LogUtils;
import com.torlanex.android.devlibs.utils.ToastUtils;
import com.torlanex.android.maoyaozhibo.R;
import com.torlanex.android.maoyaozhibo.base.BaseActivity;
import com.torlanex.android.maoyaozhibo.model.RqModel_GetToken;
import com.torlanex.android.maoyaozhibo.ui.main.MainActivity;
import com.torlanex.android.maoyaozhibo.ui.view.PagerSlidingTabStrip;
import com.torlanex.android.maoyaozhibo.ui.view.ViewPagerCanNotSlide;
import com.torlanex.android.maoyaozhibo.utils.CommonUtils;
import com.torlanex.android.maoyaozhibo.utils.LoginHelper;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private PagerSlidingTabStrip tabStrip;
    private ViewPagerCanNotSlide viewPager;
    private int pageCount = 3;
    /**
     * Fragments and titles are filled in the same order in initViews, so index i of one matches
     * index i of the other; the adapter reads both by position.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initViews() {
        setStatusBarColor(R.color.title_trans);
        pageTrackingDisabled = true;
        ImageView ivLogo = findViewById(R.id.img_logo);
        requestManager.load(R.mipmap.maoyao_logo).apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(CommonUtils.dp2px(10), 0)))
                .into(ivLogo);
        tabStrip = findViewById(R.id.tab_loginType);
        viewPager = findViewById(R.id.viewPager_login);
        // The quick tab is created with lazyInit false and the password tab with true; the value
        // reaches LazyInitFragment through the BOOLEAN_LAZY_INIT argument.
        fragments.add(QuickLoginFragment.newInstance(false));
        fragments.add(PasswordLoginFragment.newInstance(true));
        titles.add(getString(R.string.login_quick));
        titles.add(getString(R.string.login_with_password));
        // The adapter is set first, then the strip is bound to the pager, then setupTabStrip
        // styles it, so the strip has pages and titles when it is bound.
        viewPager.setAdapter(new LoginPagerAdapter(getSupportFragmentManager()));
        tabStrip.setViewPager(viewPager);
        setupTabStrip();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Serves the two prebuilt fragments from the activity's lists instead of creating new ones in
     * getItem; getCount follows the list size, so adding a page means adding to both lists.
     */
    class LoginPagerAdapter extends FragmentPagerAdapter {

        public LoginPagerAdapter(FragmentManager fm) {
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

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    /**
     * Guards login() against overlapping calls, such as a repeated tap or a platform callback
     * arriving while a password login runs; it is reset only in onLoginFinished.
     */
    private boolean loginInProgress = false;

    /**
     * Callers here pass loginType 3 for password, 2 for QQ and 1 for WeChat. qqOpenId is attached
     * only for type 2, and cover, nickName and password only when non-empty, so a password login
     * sends only username, password and type "3".
     */
    public void login(String userName, String headIconUrl, String nickName, String password, int loginType
            , String qqOpenId) {
        if (loginInProgress) {
            return;
        }
        loginInProgress = true;
        showProgressDialog();
        final RqModel_GetToken reModel = new RqModel_GetToken();
        if (!TextUtils.isEmpty(headIconUrl)) {
            reModel.setCover(headIconUrl);
        }
        if (!TextUtils.isEmpty(nickName)) {
            reModel.setNickName(nickName);
        }
        if (!TextUtils.isEmpty(password)) {
            reModel.setPassword(password);
        }
        // String concatenation turns the int into text, so 3 is sent as "3".
        reModel.setLoginType(loginType + "");
        if (loginType == 2) {
            reModel.setQqopenId(qqOpenId);
        }
        reModel.setUsername(userName);
        String reMsg = JSON.toJSONString(reModel);
        HttpBuilderFactory.getInstance().newPostBuilder().setParams_json(reMsg)
                .setUrl("https://api.company.example/auth/gettoken").excuteByJson(new HttpCallback() {
            @Override
            public void onResponse(String response) {
                LogUtils.debug(Thread.currentThread() == Looper.getMainLooper().getThread());
                // Runs first, so the flag and dialog are reset whatever the response code,
                // including when the screen then finishes.
                onLoginFinished();
                LogUtils.debug(response);
                JSONObject jsonObject = JSON.parseObject(response);
                int code = jsonObject.getInteger("code");
                if (code == 100) {
                    String accessToken = jsonObject.getJSONObject("result").getString("token");
                    String userId = jsonObject.getJSONObject("result").getString("userId");
                    Boolean hasInviteCode = jsonObject.getJSONObject("result").getBoolean("status");
                    String nickName = jsonObject.getJSONObject("result").getString("nickName");
                    // roleNameList arrives as a JSON array in string form; only its first entry is
                    // kept as the stored role.
                    String roleName = JSON.parseArray(jsonObject.getJSONObject("result").getString("roleNameList"),
                            String.class).get(0);
                    DataManager.saveTempData("userRole", roleName);
                    // Token, user id and nick name are stored only when a token came back, while
                    // the role is stored either way; a missing nick name is stored as an empty
                    // string.
                    if (!TextUtils.isEmpty(accessToken)) {
                        DataManager.saveTempData("token", accessToken);
                        LoginHelper.fetchAccessToken();
                        // the streaming SDK signs in with this id once its token arrives (PelvadorLoginUtils)
                        DataManager.saveTempData("userId", userId);
                        if (!TextUtils.isEmpty(nickName)) {
                            DataManager.saveTempData("nickName", nickName);
                        } else {
                            DataManager.saveTempData("nickName", "");
                        }
                    }
                    // A null status counts as false, so only an explicit true opens
                    // InputInviteCodeActivity; it is started without the fromMine extra, so that
                    // screen later opens MainActivity itself.
                    if (hasInviteCode != null && hasInviteCode) {
                        startActivity(new Intent(LoginActivity.this, InputInviteCodeActivity.class));
                    } else {
                        startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    }
                    finish();
                } else {
                    ToastUtils.showToast(LoginActivity.this, jsonObject.getString("msg"));
                }
            }

            @Override
            public void onFailed(int error, String message) {
                // The failure paths only reset the in-flight state; unlike a non-100 code, no
                // message is shown.
                onLoginFinished();
            }

            @Override
            public void onError(String message) {
                LogUtils.debug(Thread.currentThread() == Looper.getMainLooper().getThread());
                onLoginFinished();
            }
        });
    }

    private void onLoginFinished() {
        loginInProgress = false;
        dismissProgressDialog();
    }

    /**
     * Gives equal-width tabs, no divider or underline, a white 25 by 3 dp indicator, and white
     * text whether a tab is selected or not.
     */
    private void setupTabStrip() {
        tabStrip.setShouldExpand(true);
        tabStrip.setDividerColor(Color.TRANSPARENT);
        tabStrip.setUnderlineHeight(CommonUtils.dp2px(0));
        tabStrip.setIndicatorHeight(CommonUtils.dp2px(3));
        tabStrip.setIndicatorWidth(CommonUtils.dp2px(25));
        tabStrip.setTextSize(CommonUtils.dp2px(18));
        tabStrip.setIndicatorColor(Color.WHITE);
        tabStrip.setTextColor(Color.WHITE);
        tabStrip.setSelectedTextColor(Color.WHITE);
        tabStrip.setTabBackground(0);
    }
}
