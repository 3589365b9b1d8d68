/*
 * Delays building a fragment's real content until the fragment is visible to the user. initData
 * either loads at once or installs an empty full-size FrameLayout. A later
 * setUserVisibleHint(true) then calls lazyLoad, whose setContentView calls are redirected into
 * that container. isDataLoaded limits loading to once per view, and onDestroyView clears it so
 * that a recreated view loads again; passing false under BOOLEAN_LAZY_INIT in the arguments loads
 * immediately instead.
 */
package com.torlanex.android.maoyaozhibo.base;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 懒加载
 */
public abstract class LazyInitFragment extends BaseFragment {

    /**
     * Argument key; when it is absent, lazy loading stays on.
     */
    public static final String BOOLEAN_LAZY_INIT = "boolean_lazyInit";

    private Bundle savedState;
    private FrameLayout contentContainer;

    private boolean isDataLoaded = false;//是否已加载内容
    private boolean lazyInit = true;//是否懒加载
    private int layoutResId = 0;//页面内容布局ID
    private boolean needsLoad = false;

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Kept so that a later setUserVisibleHint can pass the same bundle to lazyLoad.
        this.savedState = savedInstanceState;

        Bundle bundle = getArguments();
        if (bundle != null) {
            lazyInit = bundle.getBoolean(BOOLEAN_LAZY_INIT, lazyInit);
        }
        if (lazyInit) {

            // If the fragment is already visible when initData runs, it loads now, because no
            // later hint change may arrive.
            if (getUserVisibleHint() && !isDataLoaded) {
                lazyLoad(savedInstanceState);
                isDataLoaded = true;
            } else {

                contentContainer = new FrameLayout(appContext);
                // The placeholder fills its parent, so content added to it later takes up the
                // whole page.
                contentContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                if (layoutResId > 0) {
                    View contentView = layoutInflater.inflate(layoutResId, null);
                    contentContainer.addView(contentView);
                }

                setContentView(contentContainer);
            }
        } else {
            lazyLoad(savedInstanceState);
            isDataLoaded = true;
        }


    }

    @Override
    public void setContentView(View view) {
        // Content goes into the container only when lazy loading is on, the container exists and
        // the current content view is attached to a parent; in every other case BaseFragment's own
        // handling applies.
        if (lazyInit && getContentView() != null && getContentView().getParent() != null && contentContainer != null) {
            contentContainer.removeAllViews();
            contentContainer.addView(view);
        } else {

            super.setContentView(view);
        }
    }

    @Override
    public void setContentView(int layoutId) {

        if (lazyInit && getContentView() != null && getContentView().getParent() != null && contentContainer != null) {
            contentContainer.removeAllViews();
            // Inflated with the container as parent but not attached, so its layout params come
            // from the container and addView attaches it only once.
            View contentView = layoutInflater.inflate(layoutId, contentContainer, false);
            contentContainer.addView(contentView);
        } else {

            super.setContentView(layoutId);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The getContentView check skips calls that arrive before a content view exists, for
        // example when a pager sets the hint early; in that case initData does the load if the
        // fragment is visible by then.
        if (isVisibleToUser && !isDataLoaded && getContentView() != null) {
            lazyLoad(savedState);
            isDataLoaded = true;
        }
    }

    /**
     * 加载页面内容布局
     */
    protected void lazyLoad(Bundle savedInstanceState) {

        // The default lazy load only sets the layout from getLayoutId when that id is positive;
        // subclasses can override it to load their own content.
        if (getLayoutId() > 0) {
            setContentView(getLayoutId());
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Reset so that the content is loaded again when the view is recreated.
        isDataLoaded = false;
    }
}
