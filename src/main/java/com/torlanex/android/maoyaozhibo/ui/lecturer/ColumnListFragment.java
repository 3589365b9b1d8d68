/*
 * Shows a list of columns that refreshes on pull and loads more on scroll. lazyLoad wires the
 * views, adapter and listeners, and starts the first load. loadData builds each request from page,
 * size and the extra parameters. parseData turns a successful result into CommonCourseModel rows
 * in the list the adapter was given. isLoading lets only one request run at a time. page and
 * totalPages decide whether scrolling asks for more. A pull to refresh, or an OK result from the
 * column detail screen, reloads from the first page.
 */
package com.torlanex.android.maoyaozhibo.ui.lecturer;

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
import com.torlanex.android.devlibs.utils.ToastUtils;
import com.torlanex.android.maoyaozhibo.R;
import com.torlanex.android.maoyaozhibo.adapter.CommonCourseAdapter2;
import com.torlanex.android.maoyaozhibo.adapter.OnItemClickListener;
import com.torlanex.android.maoyaozhibo.base.BaseActivity;
import com.torlanex.android.maoyaozhibo.base.LazyInitFragment;
import com.torlanex.android.maoyaozhibo.model.CommonColumnResultBean;
import com.torlanex.android.maoyaozhibo.model.CommonCourseModel;
import com.torlanex.android.maoyaozhibo.ui.column.ColumnDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 专栏列表
 */
public class ColumnListFragment<T extends BaseActivity> extends LazyInitFragment
        implements  SwipeRefreshLayout.OnRefreshListener{

    /**
     * The host activity must be a BaseActivity. The unchecked cast in onAttach checks only that
     * bound.
     */
    private RecyclerView recyclerView;
    /**
     * Starts empty. setExtraParams replaces it. If it is still empty when loadData runs, it is
     * taken from a LecturerActivity host, and once filled it is reused for every later request.
     */
    private HashMap<String, String> extraParams = new HashMap<>();
    private SwipeRefreshLayout refreshLayout;
    /**
     * This instance is handed to the adapter in lazyLoad. parseData clears and appends to it, and
     * item clicks index into it, so it must never be reassigned.
     */
    private List<CommonCourseModel> models = new ArrayList<>();
    private CommonCourseAdapter2 adapter;
    /**
     * Null until onAttach. It serves as the Context for views, intents and toasts.
     */
    private T activity;
    /**
     * Null until lazyLoad reads the arguments.
     */
    private String url;
    private TextView noDataView;
    private int page; // 页码
    private int pageSize = 20; // 每页多少条数据
    private int totalPages = 0; // 总页数
    private boolean isLoading = false; //是否未加载完成
    private boolean useHeader = false;

    public void setUseHeader(boolean useHeader) {
        this.useHeader = useHeader;
    }

    /**
     * The map is stored by reference, so later changes by the caller reach the next request. It is
     * merged after page and size, so its own page or size keys would override those.
     */
    public void setExtraParams(HashMap<String, String> extraParams) {
        this.extraParams = extraParams;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Paged list of columns, 20 per request, fetched from the URL passed to newInstance.
        // Requests are sent as GET with page, size and any extra parameters.
        activity = (T) context;
    }

    /**
     * The URL is read from the arguments only in lazyLoad, so the fragment must be created through
     * this method.
     */
    public static ColumnListFragment newInstance(boolean isLazy, String url){

        // The lazy flag goes under the inherited BOOLEAN_LAZY_INIT key, and the address goes under
        // "url". lazyLoad reads back the url key.
        Bundle bundle = new Bundle();
        bundle.putBoolean(BOOLEAN_LAZY_INIT, isLazy);
        bundle.putString("url", url);
        ColumnListFragment fragment = new ColumnListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void lazyLoad(Bundle savedInstanceState) {
        super.lazyLoad(savedInstanceState);
        // With no arguments, url stays null.
        Bundle bd = getArguments();
        if (bd != null){
            url = bd.getString("url");
        }
        View rootView = getContentView();
        // These ids must exist in the layout returned by getLayoutId.
        refreshLayout = rootView.findViewById(R.id.swipe_artist);
        refreshLayout.setOnRefreshListener(this);
        recyclerView = rootView.findViewById(R.id.Rv_artist);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity,
                LinearLayoutManager.VERTICAL, false));
        // useHeader is read here, so setUseHeader has to be called before the lazy load runs.
        adapter = new CommonCourseAdapter2(activity, models, false, false, false, useHeader);
        recyclerView.setAdapter(adapter);
        // refreshLayout is assigned above, so this first load already shows the refresh spinner.
        loadData(true);
        recyclerView.addOnScrollListener(scrollListener);
        adapter.setOnItemClickListener(itemClickListener);

        noDataView = rootView.findViewById(R.id.noData);
        // The VIP free-column list gets the adapter's VIP mode, and parseData adds a header row to
        // it.
        if (url.equals("https://api.live.example/column/getVipFreeColumnList")){
            adapter.setVipMode(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            // 9001 is the request code used when opening a column. An OK result reloads from the
            // first page.
            case 9001:
                // RESULT_OK is the static Activity constant, here read through the instance.
                if (resultCode == activity.RESULT_OK){
                    loadData(true);
                }
                break;
        }
    }

    // Item点击监听器
    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            // position is used directly as an index into models. In VIP mode, index 0 is the
            // header row that parseData adds.
            String columnId = models.get(position).getId();
            Intent intent = new Intent(activity, ColumnDetailActivity.class);
            intent.putExtra("columnId", columnId);
            startActivityForResult(intent, 9001);

        }
    };

    @Override
    public void onRefresh() {
        // If a load is already running, the guard in loadData drops this call, and the spinner
        // stays until that load ends.
        loadData(true);
    }

    /**
     * @desc 加载数据
     * @param isNewQuery 是否是新的查询
     */
    private void loadData(final boolean isNewQuery){
        // onScrolled fires many times during one scroll. Without this guard, each call would send
        // another request for the same page.
        if (isLoading){
            return;
        }
        isLoading = true;
        // The spinner is shown for load-more requests too, not only for a pull to refresh.
        if (refreshLayout != null && !refreshLayout.isRefreshing()){
            refreshLayout.setRefreshing(true);
        }
        HashMap<String, String> params = new HashMap<>();
        // A new query asks for page 0; page itself restarts only when that query succeeds.
        params.put("page", (isNewQuery ? 0 : page)+"");
        params.put("size", pageSize+"");
        if (extraParams != null && extraParams.size()>0){
            params.putAll(extraParams);
        } else {
            // If no extra parameters were set, they are taken from a LecturerActivity host. No
            // request is sent unless that map holds a non-empty userId; the loading state is then
            // cleared, so a later load tries again.
            if (activity instanceof LecturerActivity){
                extraParams = ((LecturerActivity)activity).getLecturerParams();
                params.putAll(extraParams);
                if (extraParams == null || extraParams.size() == 0){
                    finishLoading();
                    return;
                }
                if (TextUtils.isEmpty(extraParams.get("userId"))){
                    finishLoading();
                    return;
                }
            }
        }

        // All parameters go out as query values of a GET request to url.
        HttpBuilderFactory.getInstance()
                .newGetBuilder()
                .setParams(params)
                .setUrl(url)
                .execute(new HttpCallback(){
                    @Override
                    public void onResponse(String response) {
                        // The flag is cleared before the isAdded check, so a response that arrives
                        // after detaching still lets later loads run.
                        finishLoading();
                        if (!isAdded()){
                            return;
                        }
                        JSONObject jo = JSON.parseObject(response);
                        // 100 means success. Any other code shows msg as a toast, and 101 also
                        // calls gotoLogin first.
                        int code = jo.getInteger("code");
                        if (code == 100){
                            String jsonStr = jo.getString("result");
                            parseData(jsonStr, isNewQuery);

                        } else {
                            if (code == 101){
                                activity.gotoLogin();
                            }
                            ToastUtils.showToast(activity, jo.getString("msg"));
                        }
                    }

                    @Override
                    public void onError(String ex) {
                        // Errors and failures only end the loading state. models, page and the
                        // no-data view stay as they were, and no message is shown.
                        finishLoading();
                    }

                    @Override
                    public void onFailed(int errCode, String resultJson) {
                        finishLoading();
                    }
                });
    }

    private void parseData(String jsonStr, boolean isNewQuery) {
        // page counts the pages received. After the first response it is 1, so the next request
        // asks for page=1.
        if (isNewQuery){page = 0;}
        page++;
        // totalPages is refreshed from every response, so the scroll limit follows the latest
        // count the server reports.
        CommonColumnResultBean bean = JSON.parseObject(jsonStr, CommonColumnResultBean.class);
        totalPages = bean.getTotalPageCount();
        List<CommonColumnResultBean.CommonColumnValueBean> valueList = bean.getValue();
        // A new query replaces the list. For the VIP URL, the header row with headerType 1 always
        // comes first.
        if (isNewQuery){
            models.clear();
            if (url.equals("https://api.live.example/column/getVipFreeColumnList")){
                CommonCourseModel model = new CommonCourseModel();
                model.setHeaderType(1);
                models.add(model);
            }
        }
        if (valueList != null && valueList.size()>0){
            for (CommonColumnResultBean.CommonColumnValueBean resultBean : valueList){
                CommonCourseModel model = new CommonCourseModel();
                model.setTitle(resultBean.getName());
                model.setUrl(resultBean.getCover());
                model.setId(resultBean.getId());
                // The subtitle is the column_version string, then the version value, then the
                // version string, joined with nothing in between.
                model.setSubsTitle(getResources().getString(R.string.column_version) +resultBean.getVersion()+ getResources().getString(R.string.version));
                // A null applyCount is shown as 0.
                int applyCount = resultBean.getApplyCount()!=null? resultBean.getApplyCount() : 0;
                model.setDesMsg(applyCount+ getResources().getString(R.string.apply_msg));
                // The price is passed through as received, with no formatting.
                model.setPrice(resultBean.getPrice());
                models.add(model);
            }
        }
        // The VIP header row counts as an item, so that list never shows the no-data view.
        noDataView.setVisibility(models.size()==0?View.VISIBLE:View.GONE);
        // The whole list is redrawn, even when rows were only appended.
        adapter.notifyDataSetChanged();
    }

    private void finishLoading(){
        // The spinner is only stopped if it is running, so this is harmless to call twice.
        isLoading = false;
        if (refreshLayout != null && refreshLayout.isRefreshing()){
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * @desc 滚动监听器，用于加载更多数据
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        // More rows load only when the list holds at least 20 items and the last visible position
        // is past 10. With totalPages of 3, requests continue while page is 1 to 3 and stop once
        // page reaches 4.
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Other layout managers never trigger load-more.
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                // The count comes from the layout manager, so it includes the VIP header row. A
                // VIP list with 19 columns plus the header therefore reaches the threshold of 20.
                int totalItemCount = layoutManager.getItemCount();
                // 最后一个可见的 ItemPosition
                int lastVisibleItemPosition = ((LinearLayoutManager) layoutManager)
                        .findLastVisibleItemPosition();
                if (totalItemCount >= pageSize) {
                    if (lastVisibleItemPosition > 10) {
                        if (page > totalPages){
                            return;
                        }
                        loadData(false);
                    }
                }
            }
        }
    };

    @Override
    protected int getLayoutId() {
        // This layout supplies the swipe_artist, Rv_artist and noData views that lazyLoad looks
        // up.
        return R.layout.fragment_artist;
    }
}
