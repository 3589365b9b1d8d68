/*
 * A shared fragment shell. onCreateView calls initData first so a subclass can supply its own
 * view, and inflates getLayoutId() only when none was set. It keeps the application context, the
 * inflater and container from the latest onCreateView, and a Glide request manager. It also
 * reports page start and end to MobclickAgent for fragments whose user-visible hint is true.
 */
package com.torlanex.android.maoyaozhibo.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.umeng.analytics.MobclickAgent;

/**
 * Fragment基类：onCreateView 时调用 initData()，其中用 setContentView() 设置内容；
 * 没有设置内容时显示 getLayoutId() 的布局
 */
public abstract class BaseFragment extends Fragment {

    protected Context appContext;
    protected LayoutInflater layoutInflater;
    protected RequestManager requestManager;
    /** 子类自用的数据已加载标志 */
    protected boolean dataLoaded = false;

    private ViewGroup container;
    private View contentView;

    protected abstract int getLayoutId();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The application context outlives the activity, so it stays usable after the fragment
        // detaches.
        appContext = context.getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestManager = Glide.with(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutInflater = inflater;
        this.container = container;
        // Cleared before initData so a view from an earlier onCreateView is never returned again.
        contentView = null;
        initData(savedInstanceState);
        if (contentView == null) {
            setContentView(getLayoutId());
        }
        return contentView;
    }

    protected void initData(Bundle savedInstanceState) {
    }

    public void setContentView(View view) {
        contentView = view;
    }

    public void setContentView(int layoutId) {
        // Usable only from onCreateView on, where layoutInflater and container are set; the view
        // is not attached, so the fragment manager can add it.
        contentView = layoutInflater.inflate(layoutId, container, false);
    }

    public View getContentView() {
        return contentView;
    }

    /** 设置宿主 Activity 的标题：center 为 true 时居中，否则靠左 */
    protected void setActivityTitle(String title, boolean center) {
        // The host must be a BaseActivity, or this cast throws ClassCastException.
        BaseActivity activity = (BaseActivity) getActivity();
        if (center) {
            activity.setTitleText(title);
        } else {
            activity.setTitleLeft(title);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause checks the same hint, so start and end are reported in pairs as long as the hint
        // doesn't change in between.
        if (getUserVisibleHint()) {
            MobclickAgent.onPageStart(getClass().getSimpleName());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getUserVisibleHint()) {
            MobclickAgent.onPageEnd(getClass().getSimpleName());
        }
    }
}
