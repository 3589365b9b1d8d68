/*
 * A shared activity shell. onCreate builds the common frame, picks a toolbar and then hands over
 * to the subclass hooks. The other methods are helpers that subclasses call for titles, the back
 * button, the status bar, a progress dialog created on first use, navigation and the empty-data
 * notice. The lifecycle callbacks report resume and pause to MobclickAgent, and report page start
 * and end unless pageTrackingDisabled is set. All title helpers share the toolbar field, so they
 * need onCreate to have run.
 */
package com.torlanex.android.maoyaozhibo.base;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.torlanex.android.devlibs.utils.DataManager;
import com.torlanex.android.maoyaozhibo.R;
import com.torlanex.android.maoyaozhibo.ui.login.LoginActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * Activity基类：页面布局 getLayoutId() 放在 activity_base 的标题栏下面，然后依次调用 initViews() 和 initData()
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected Toolbar toolbar;
    protected RequestManager requestManager;
    /** 由 Fragment 统计页面的 Activity 置为 true，自身不再统计页面 */
    protected boolean pageTrackingDisabled = false;

    private TextView titleView;
    private ProgressDialog progressDialog;

    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected abstract void initData(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Glide requests made through this manager follow this activity's lifecycle.
        requestManager = Glide.with(this);
        setContentView(R.layout.activity_base);
        // Inflating with attachToRoot false gives the page layout this frame's layout params
        // without adding it, so the addView below can place it at index 0.
        ViewGroup contentFrame = findViewById(R.id.base_content);
        // 页面布局放在空数据提示的下层
        contentFrame.addView(getLayoutInflater().inflate(getLayoutId(), contentFrame, false), 0);
        // 页面布局自带 toolbar（折叠标题栏等）时用它，否则用基类的标题栏
        toolbar = findViewById(R.id.toolbar);
        if (toolbar == null) {
            toolbar = findViewById(R.id.base_toolbar);
        }
        // Whichever toolbar is chosen must contain R.id.toolbar_title, because setTitleText writes
        // to titleView without a null check.
        titleView = toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        // Hides the action bar's own title, so the centered titleView is used until setTitleLeft
        // turns the built-in title back on.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // initViews runs before initData, and both run after the toolbar is in place.
        initViews();
        initData(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end are paired by the same simple class name in onResume and onPause; the
        // activity-level onResume and onPause are always reported.
        if (!pageTrackingDisabled) {
            MobclickAgent.onPageStart(getClass().getSimpleName());
        }
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!pageTrackingDisabled) {
            MobclickAgent.onPageEnd(getClass().getSimpleName());
        }
        MobclickAgent.onPause(this);
    }

    /** 居中标题 */
    public void setTitleText(String title) {
        showTitleBar();
        titleView.setText(title);
    }

    public void setTitleResource(int resId) {
        setTitleText(getString(resId));
    }

    /** 左侧标题（紧挨返回键） */
    public void setTitleLeft(String title) {
        showTitleBar();
        // Turning the built-in title on doesn't clear titleView, so a centered title set earlier
        // stays visible next to it.
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(title);
    }

    /** 以 iconRes 为图标显示返回键，点击返回 */
    public void showBackButton(int iconRes) {
        showTitleBar();
        toolbar.setNavigationIcon(iconRes);
        // Tapping the navigation icon behaves like the system back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /** 基类的标题栏在页面设置标题或返回键时才显示 */
    private void showTitleBar() {
        toolbar.setVisibility(View.VISIBLE);
    }

    /**
     * 状态栏着色；内容延伸到状态栏下面，页面自己用 Screen.barHeight 留出状态栏的高度
     */
    protected void setStatusBarColor(int colorRes) {
        Window window = getWindow();
        // On API 21 and up, colorRes colors the status bar while the layout flags let content draw
        // under it. On API 19–20 the bar is only made translucent and colorRes is unused. Below 19
        // nothing changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, colorRes));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public void showProgressDialog() {
        // The dialog is created once and reused; touching outside it doesn't close it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        // Repeated calls while the dialog is showing do nothing.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void dismissProgressDialog() {
        // Does nothing if the dialog was never created or is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /** 清除登录信息，回到登录页 */
    public void gotoLogin() {
        DataManager.saveTempData("token", "");
        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK removes every activity already in the task, so pressing back on
        // the login page can't return to earlier pages.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    public void openActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void openInWebBrowser(String url) {
        // startActivity throws ActivityNotFoundException when no app can handle the URL.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** 列表为空时在页面中间显示“暂无数据” */
    protected void noData(boolean show) {
        // Needs base_noData in activity_base, so it works only after onCreate has set the content
        // view.
        findViewById(R.id.base_noData).setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
