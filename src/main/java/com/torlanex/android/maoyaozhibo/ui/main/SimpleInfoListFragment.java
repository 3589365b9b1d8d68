/*
 * Shows a paged list of items of one type, loaded only when the fragment lazily initialises.
 * lazyLoad reads the type, wires up the list, pull-to-refresh and a scroll listener, then requests
 * the first page. loadData, its callback and bindData share the loading flag, page, totalPage and
 * items. Because of this, only one request runs at a time and each successful response moves page
 * forward by one. A refresh resets page to 0 and clears items once its response arrives. Tapping
 * an item that has a URL opens it in WebViewActivity.
 */
package com.torlanex.android.maoyaozhibo.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torlanex.android.devlibs.okhttp.HttpBuilderFactory;
import com.torlanex.android.devlibs.okhttp.HttpCallback;
import com.torlanex.android.devlibs.utils.LogUtils;
import com.torlanex.android.devlibs.utils.ToastUtils;
import com.torlanex.android.maoyaozhibo.R;
import com.torlanex.android.maoyaozhibo.adapter.OnItemClickListener;
import com.torlanex.android.maoyaozhibo.adapter.SimpleInfoAdapter;
import com.torlanex.android.maoyaozhibo.base.LazyInitFragment;
import com.torlanex.android.maoyaozhibo.model.SimpleInfoResultBean;
import com.torlanex.android.maoyaozhibo.ui.common.WebViewActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @describe 按类型分页展示的资讯列表
 */
public class SimpleInfoListFragment extends LazyInitFragment implements SwipeRefreshLayout.OnRefreshListener {

    private String type;//不同类型
    private RecyclerView recyclerView;//达人列表展示
    private SimpleInfoAdapter adapter;//列表适配器
    private SwipeRefreshLayout refreshLayout;//刷新控件
    private TextView noDataView;//无数据
    /**
     * Set by loadData and cleared only by onLoadFinished, so scroll events during an in-flight
     * request are ignored.
     */
    private boolean loading = false;//正在加载
    /**
     * Zero-based page to request next; bindData increments it after each successful response and a
     * refresh resets it to 0.
     */
    private int page = 0;//查询页
    private int pageSize = 20;//分页大小
    /**
     * Page count from the last response; the scroll listener stops requesting once page reaches
     * it.
     */
    private int totalPage = 0;//总页数
    private SimpleInfoActivity activity;
    /**
     * Backs the adapter and is changed in place before notifyDataSetChanged, so the adapter must
     * keep this same instance.
     */
    private List<SimpleInfoResultBean.SimpleInfoValueBean> items = new ArrayList<>();
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException under any other activity; the activity is needed for
        // gotoLogin, toasts and starting WebViewActivity.
        activity = (SimpleInfoActivity) context;
    }

    /**
     * The type is stored under "type", which lazyLoad reads back.
     */
    public static SimpleInfoListFragment newInstance(boolean isLazyInit, String type) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(BOOLEAN_LAZY_INIT, isLazyInit);
        bundle.putString("type", type);
        SimpleInfoListFragment fragment = new SimpleInfoListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_artist;
    }

    @Override
    protected void lazyLoad(Bundle savedInstanceState) {
        super.lazyLoad(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getString("type");
        }
        View view = getContentView();
        recyclerView = view.findViewById(R.id.Rv_artist);
        LogUtils.debug(recyclerView == null);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        adapter = new SimpleInfoAdapter(activity, items);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(itemClickListener);
        refreshLayout = view.findViewById(R.id.swipe_artist);
        refreshLayout.setOnRefreshListener(this);
        noDataView = view.findViewById(R.id.noData);
        // Drops any earlier scroll listeners, so only the one added below fires.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    // Example with 20 items loaded: the next page is requested once the last
                    // visible position passes 10. A first page shorter than pageSize never
                    // triggers more loads.
                    int totalItemCount = layoutManager.getItemCount();
                    int lastVisibleItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                    // 距离底部不足 10 项时加载下一页
                    if (totalItemCount >= pageSize && lastVisibleItem > totalItemCount - 10 && page < totalPage) {
                        loadData(false);
                    }
                }
            }
        });
        loadData(true);
    }

    /**
     * @describe 加载数据
     */
    private void loadData(final boolean refresh) {
        if (loading) {
            return;
        }
        loading = true;
        // The spinner is shown here only for code-started refreshes such as the first load,
        // because a swipe has already shown it.
        if (refresh && refreshLayout != null && !refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(true);
        }
        if (refresh) {
            page = 0;
        }
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("page", page + "");
        paramsMap.put("size", pageSize + "");
        paramsMap.put("type", type);
        HttpBuilderFactory.getInstance().newGetBuilder().setParams(paramsMap).setUrl("https://api.streaming.example/art/queryadmissioninfo")
                .execute(new HttpCallback() {
                    @Override
                    public void onResponse(String response) {
                        // loading and the spinner are reset before parsing, so the next load can
                        // start whatever the response holds.
                        onLoadFinished();
                        JSONObject obj = JSON.parseObject(response);
                        int code = obj.getInteger("code");
                        if (code == 100) {
                            String result = obj.getString("result");
                            // Old items are cleared only on a successful refresh, so a failed
                            // refresh keeps them on screen.
                            if (refresh)
                                items.clear();
                            bindData(result);
                        } else {
                            // Code 101 sends the user to login and still toasts the server's msg;
                            // other non-100 codes only toast.
                            if (code == 101) {
                                activity.gotoLogin();
                            }
                            //显示错误信息
                            ToastUtils.showToast(activity, obj.getString("msg"));
                        }
                    }


                    @Override
                    public void onError(String msg) {
                        // Errors end the load silently; page is unchanged, so the same page is
                        // requested next time.
                        onLoadFinished();
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        onLoadFinished();
                    }
                });
    }

    /**
     * @describe 绑定数据
     */
    private void bindData(String result) {
        SimpleInfoResultBean bean = JSON.parseObject(result, SimpleInfoResultBean.class);
        List<SimpleInfoResultBean.SimpleInfoValueBean> list = bean.getValue();
        if (list != null && list.size() > 0) {
            items.addAll(list);
        }
        // The no-data view shows only when the whole list is empty, not when one page comes back
        // empty.
        noDataView.setVisibility(items.size() > 0 ? View.GONE : View.VISIBLE);
        totalPage = bean.getTotalPageCount();//总页数
        // Advanced even when the page was empty, so page counts the pages bound since the last
        // refresh.
        page++;
        adapter.notifyDataSetChanged();
    }

    /**
     * @describe 加载完成
     */
    private void onLoadFinished() {
        loading = false;
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onRefresh() {
        loadData(true);
    }

    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            String url = items.get(position).getTurl();
            int type = items.get(position).getContentType();
            // Taps on items without a URL do nothing; the item's content type is passed on as the
            // "type" extra.
            if (!TextUtils.isEmpty(url)) {
                String title = items.get(position).getTitle();
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("title", title);
                intent.putExtra("type", type);
                startActivity(intent);
            }
        }
    };
}
