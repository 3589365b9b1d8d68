/*
 * Lets the user pick columns from their own paged column list and returns the picked IDs to the
 * caller. IDs passed in as a JSON array extra seed the selection, and matching rows are placed at
 * the top as pages arrive. Loading runs loadColumns, then the HTTP callback, then showColumns,
 * with the loading flag, page and totalPages shared by the initial load, pull-to-refresh and the
 * scroll listener. The confirm button returns the adapter's current selection as "columnIds" with
 * RESULT_OK. In edit mode the page size becomes Integer.MAX_VALUE, so one request fetches
 * everything.
 */
package com.torlanex.android.maoyaozhibo.ui.column;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torlanex.android.devlibs.okhttp.HttpBuilderFactory;
import com.torlanex.android.devlibs.okhttp.HttpCallback;
import com.torlanex.android.devlibs.utils.DataManager;
import com.torlanex.android.devlibs.utils.ToastUtils;
import com.torlanex.android.maoyaozhibo.R;
import com.torlanex.android.maoyaozhibo.adapter.CommonCourseAdapter;
import com.torlanex.android.maoyaozhibo.base.BaseActivity;
import com.torlanex.android.maoyaozhibo.model.CommonColumnResultBean;
import com.torlanex.android.maoyaozhibo.model.CommonCourseModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <p>
 * Desc: 选择专栏
 */
public class SelColumnActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView columnList;
    private List<CommonCourseModel> columns = new ArrayList<>();
    /**
     * 选中的专栏ID列表
     */
    private List<String> selectedIds = new ArrayList<>();
    /**
     * 修改操作： 显示所有专栏
     */
    private boolean isEdit = false;

    /**
     * Fires on every scroll event once the list holds at least a page and the last visible row is
     * among the last 9 rows. Repeated calls are absorbed by the loading check in loadColumns while a
     * request is pending.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                int count = layoutManager.getItemCount();
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                int last = linearLayoutManager.findLastVisibleItemPosition();
                // In edit mode pageSize is Integer.MAX_VALUE, so this never holds and scrolling
                // never loads more pages.
                if (count >= pageSize) {
                    //距末尾不足10项时加载下一页
                    if (last > count - 10 && page < totalPages) {
                        // page already holds the next index to request, because showColumns
                        // increments it after each success. After page 0 loads, page is 1 and this
                        // requests page 1. With totalPages 3, paging stops once page reaches 3.
                        loadColumns(false);
                    }
                }
            }
        }
    };
    private CommonCourseAdapter adapter;
    /**
     * Set by loadColumns and cleared only by hideRefreshing, which every callback outcome calls.
     * It keeps requests from overlapping.
     */
    private boolean loading = false;
    /**
     * Index of the next page to request. showColumns resets it to 0 on a refresh and then
     * increments it.
     */
    private int page = 0;
    /**
     * Sent as the size parameter and used as the scroll threshold. It is raised to
     * Integer.MAX_VALUE in edit mode.
     */
    private int pageSize = 20;
    /**
     * Taken from the last response and 0 before it; pages up to totalPages - 1 exist.
     */
    private int totalPages = 0;
    /**
     * 清空所有专栏
     */
    private AppCompatCheckBox clearCheckBox;
    private TextView confirmButton;


    @Override
    protected void initViews() {
        String idList = getIntent().getStringExtra("idList");
        isEdit = getIntent().getBooleanExtra("isEdit", false);

        // 编辑操作一次性全部显示
        if (isEdit)
            pageSize = Integer.MAX_VALUE;

        // A missing or empty extra leaves the selection empty. Parsed IDs are added to the list
        // rather than replacing it.
        if (!TextUtils.isEmpty(idList)) {
            List<String> ids = JSON.parseArray(idList, String.class);
            if (ids != null && ids.size() > 0)
                selectedIds.addAll(ids);
        }

        showBackButton(R.mipmap.back_grey);
        setTitleResource(R.string.title_activity_sel_column);

        Button button = findViewById(R.id.build_column);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(BuildColumnActivity.class);
            }
        });

        refreshLayout = findViewById(R.id.swipe);
        refreshLayout.setOnRefreshListener(this);

        columnList = findViewById(R.id.rv_columnList);
        columnList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new CommonCourseAdapter(this, columns, true, false, false);
        // The confirm button later reads the selection back from the adapter, not from
        // selectedIds.
        adapter.setSelectedIds(selectedIds);
        columnList.setAdapter(adapter);
        columnList.addOnScrollListener(scrollListener);

        //清除所有选中的专栏
        clearCheckBox = findViewById(R.id.cb_clear);
        clearCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only checking clears the selection. Unchecking does nothing and does not bring
                // the cleared IDs back.
                if (isChecked) {
                    adapter.clearSelected();
                    adapter.notifyDataSetChanged();
                }
            }
        });

        confirmButton = findViewById(R.id.down);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // putStringArrayListExtra needs an ArrayList, so getSelectedIds must return one at
                // runtime or this cast throws.
                intent.putStringArrayListExtra("columnIds", (ArrayList<String>) adapter.getSelectedIds());
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void initData(Bundle state) {
        loadColumns(true);
    }

    private void loadColumns(final boolean refresh) {

        String userId = DataManager.readTempData("userId");

        // A call made while a request is pending is dropped. This includes pull-to-refresh, whose
        // spinner then stays up until the pending request's hideRefreshing turns it off.
        if (loading)
            return;

        loading = true;

        // Shows the spinner for the initial load and scroll loads too. On pull-to-refresh the
        // spinner is already showing.
        if (refreshLayout != null) {
            if (!refreshLayout.isRefreshing())
                refreshLayout.setRefreshing(true);
        }

        // A refresh asks for page 0. The page index and the old rows reset only when its response
        // arrives, so a failed refresh keeps both.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        params.put("page", (refresh ? 0 : page) + "");
        params.put("size", pageSize + "");
        HttpBuilderFactory.getInstance().newGetBuilder()
                .setParams(params)
                .setUrl("https://api.example/column/queryusercolumninfolist")
                .execute(new HttpCallback() {
                    @Override
                    public void onResponse(String response) {
                        // Clears loading and the spinner before the body is parsed, so the next
                        // loadColumns can proceed.
                        hideRefreshing();
                        JSONObject object = JSON.parseObject(response);
                        int code = object.getInteger("code");
                        if (code == 100) {
                            String result = object.getString("result");
                            showColumns(result, refresh);
                        } else {
                            // 未登录
                            if (code == 101)
                                gotoLogin();
                            // The server message is shown for every code other than 100, including
                            // 101 after login has been started.
                            ToastUtils.showToast(SelColumnActivity.this, object.getString("msg"));
                        }
                    }

                    @Override
                    public void onError(String error) {
                        // Errors and failures only stop the spinner. Rows, page and totalPages
                        // stay as they were.
                        hideRefreshing();
                    }

                    @Override
                    public void onFailed(int code, String message) {
                        hideRefreshing();
                    }
                });
    }

    /**
     * Turns one page of result JSON into list rows. A refresh sets page to 0 and then increments
     * it to 1, while an appended page raises it, for example, from 1 to 2.
     */
    private void showColumns(String response, boolean refresh) {
        if (refresh)
            page = 0;
        page++;
        CommonColumnResultBean bean = JSON.parseObject(response, CommonColumnResultBean.class);
        // Each response overwrites totalPages, so the latest server count decides whether
        // scrolling loads more.
        totalPages = bean.getTotalPageCount();
        List<CommonColumnResultBean.CommonColumnValueBean> value = bean.getValue();
        // Old rows are dropped only here, after a refresh response has arrived.
        if (refresh)
            columns.clear();
        if (value != null && value.size() > 0) {
            for (CommonColumnResultBean.CommonColumnValueBean valueBean : value) {
                CommonCourseModel model = new CommonCourseModel();
                model.setTitle(valueBean.getName());
                model.setUrl(valueBean.getCover());
                String id = valueBean.getId();
                model.setId(id);
                model.setSubsTitle(getResources().getString(R.string.column_version)
                        + valueBean.getVersion()+ getResources().getString(R.string.version));
                // A missing apply count is shown as 0.
                model.setDesMsg((valueBean.getApplyCount() != null ? valueBean.getApplyCount() : 0)+ getResources().getString(R.string.apply_msg));
                model.setPrice(valueBean.getPrice());
                // Preselected rows are each inserted at index 0, so they gather at the top in
                // reverse response order. If the response lists A then B, both preselected, B ends
                // up above A. Rows from later pages also go above everything already shown.
                if (selectedIds.contains(id)) {
                    columns.add(0, model);
                } else {
                    columns.add(model);
                }
            }
        }
        // noData(true) is called only when the whole list is empty, so an empty appended page
        // keeps the existing rows.
        if (columns.size() == 0) {
            noData(true);
        } else {
            noData(false);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 隐藏刷新状态
     */
    private void hideRefreshing() {
        // Resetting loading here is what lets the next loadColumns run.
        loading = false;
        if (refreshLayout == null)
            return;
        if (refreshLayout.isRefreshing())
            refreshLayout.setRefreshing(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sel_column;
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh requests page 0 again.
        loadColumns(true);
    }
}
