/*
 * Lets the user pick courses from a paged, pull-to-refresh list of usable courses, optionally
 * narrowed by the "columnId" extra. Pages arrive through GET requests, as a refresh or as the list
 * nears its end. parseCourses maps each page into CommonCourseModel rows shown by
 * CommonCourseAdapter. The done button posts the selected ids to the column endpoint when "isEdit"
 * is set, or else returns them to the caller as a "courseIds" result. One isLoading flag, checked
 * by both loadCourses and submitCourses, keeps a new request from starting while another runs.
 */
package com.torlanex.android.maoyaozhibo.ui.course;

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
import com.torlanex.android.devlibs.utils.DateUtils;
import com.torlanex.android.devlibs.utils.ToastUtils;
import com.torlanex.android.maoyaozhibo.R;
import com.torlanex.android.maoyaozhibo.adapter.CommonCourseAdapter;
import com.torlanex.android.maoyaozhibo.base.BaseActivity;
import com.torlanex.android.maoyaozhibo.model.CommonCourseListResultBean;
import com.torlanex.android.maoyaozhibo.model.CommonCourseModel;
import com.torlanex.android.maoyaozhibo.model.Re_AddCourseModel;
import com.torlanex.android.maoyaozhibo.ui.column.BuildColumnActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelCourseActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout swipeRefresh;

    private RecyclerView recyclerView;

    private CommonCourseAdapter courseAdapter;

    private List<CommonCourseModel> courseList = new ArrayList<>();

    private TextView downButton;

    private AppCompatCheckBox clearCheckBox;

    private TextView selTextView;

    /**
     * When true, the selection is sent to the server; when false, it is handed back to the calling
     * activity through setResult.
     */
    private boolean isEdit = false;

    /**
     * May be null when the extra is absent; it is then left out of the list query but still set on
     * the submit model.
     */
    private String columnId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sel_column;
    }

    @Override
    protected void initViews() {

        isEdit = getIntent().getBooleanExtra("isEdit",false);
        columnId = getIntent().getStringExtra("columnId");

        showBackButton(R.mipmap.back_grey);
        setTitleResource(R.string.title_activity_sel_course);


        Button button = findViewById(R.id.build_column);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openActivity(BuildColumnActivity.class);
            }
        });
        button.setVisibility(View.GONE);

        selTextView = findViewById(R.id.tv_sel);
        selTextView.setText(getResources().getString(R.string.sel_none_course));

        swipeRefresh = findViewById(R.id.swipe);
        swipeRefresh.setOnRefreshListener(this);

        recyclerView = findViewById(R.id.rv_columnList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // 设置适配器
        courseAdapter = new CommonCourseAdapter(this, courseList,true,false,false);
        recyclerView.setAdapter(courseAdapter);

        recyclerView.addOnScrollListener(scrollListener);

        clearCheckBox = findViewById(R.id.cb_clear);
        clearCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Only checking the box acts: it clears the adapter's selection and redraws every
                // row, while unchecking does nothing.
                if (isChecked){
                    courseAdapter.clearSelected();
                    courseAdapter.notifyDataSetChanged();
                }
            }
        });

        downButton = findViewById(R.id.down);
        downButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isEdit){
                    List<String> courseIds = courseAdapter.getSelectedIds();
                    // In edit mode an empty selection closes the screen without sending a request.
                    if (courseIds.size() > 0){
                        submitCourses(courseIds);
                    }else{
                        finish();
                    }
                }else{

                    // 选中的课程列表返回给上一个页面
                    Intent data = new Intent();
                    // putStringArrayListExtra takes an ArrayList, so the adapter's list is cast to
                    // one.
                    data.putStringArrayListExtra("courseIds", (ArrayList<String>) courseAdapter.getSelectedIds());
                    // RESULT_OK is set whatever the number of selected ids.
                    setResult(Activity.RESULT_OK,data);
                    finish();
                }


            }
        });

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The first page is requested once initViews has created the list, adapter and refresh
        // view that the request updates.
        loadCourses(true);
    }

    /**
     * @function 提交选中的课程列表
     */
    private void submitCourses(List<String> courseIds){

        //防重复提交
        if (isLoading){
            return;
        }
        // Set before the request starts and cleared in each of the three callbacks, so a failed
        // call does not block later submits.
        isLoading = true;

        showProgressDialog();

        Re_AddCourseModel model = new Re_AddCourseModel();
        model.setColumnId(columnId);
        model.setCourseIdList(courseIds);
        // fastjson serializes the column id and the id list into the JSON body sent by
        // excuteByJson.
        String json = JSON.toJSONString(model);

        HttpBuilderFactory.getInstance().newPostBuilder()
                .setParams_json(json)
                .setUrl("https://api.example/column/createcoursetocolumn")
                .excuteByJson(new HttpCallback() {
                    @Override
                    public void onResponse(String json) {

                        isLoading = false;
                        dismissProgressDialog();

                        JSONObject jsonObject = JSON.parseObject(json);
                        int code = jsonObject.getInteger("code");
                        // Code 100 means success and closes the screen. Code 101 opens the login
                        // flow and still shows the server's msg. Any other code only shows the
                        // message, and the screen stays open.
                        if (code == 100) {
                            // 关闭界面
                            finish();

                        } else {
                            if (code == 101) {
                                gotoLogin();
                            }

                            ToastUtils.showToast(SelCourseActivity.this, jsonObject.getString("msg"));
                        }
                    }

                    @Override
                    public void onError(String error) {

                        isLoading = false;
                        dismissProgressDialog();
                    }

                    @Override
                    public void onFailed(int code, String error) {
                        isLoading = false;
                        dismissProgressDialog();
                    }
                });

    }

    private void loadCourses(final boolean isRefresh) {
        // 防重复
        if (isLoading) {
            return;
        }
        isLoading = true;

        // The spinner is turned on only when it is not already showing, as on the first load or a
        // scroll load; a pull has already turned it on.
        if (swipeRefresh != null && !swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(true);
        }

        // A refresh starts again at page 0. A load-more keeps currentPage, which parseCourses has
        // already moved to the next page to fetch.
        if (isRefresh) {
            currentPage = 0;
        }

        Map<String, String> params = new HashMap<>();
        // Pages are 0-based, so the first request sends page=0 and size=20.
        params.put("page", currentPage + "");
        params.put("size", pageSize + "");
        if (!TextUtils.isEmpty(columnId)){
            params.put("columnId", columnId);
        }

        HttpBuilderFactory.getInstance().newGetBuilder()
                .setParams(params)
                .setUrl("https://api.example/course/queryusablecourselist")
                .execute(new HttpCallback() {
                    @Override
                    public void onResponse(String json) {

                        // hideRefresh clears isLoading before parsing, for every response code.
                        hideRefresh();

                        JSONObject jsonObject = JSON.parseObject(json);
                        int code = jsonObject.getInteger("code");
                        // Handles codes the same way as submitCourses: 100 parses the list, 101
                        // also opens login, and the others only show msg.
                        if (code == 100) {
                            String value = jsonObject.getString("result");
                            parseCourses(value, isRefresh);
                        } else {
                            if (code == 101) {
                                gotoLogin();
                            }

                            ToastUtils.showToast(SelCourseActivity.this, jsonObject.getString("msg"));
                        }
                    }

                    @Override
                    public void onError(String error) {
                        // Errors and failures only stop the spinner and release isLoading; the
                        // rows on screen stay as they were.
                        hideRefresh();
                    }

                    @Override
                    public void onFailed(int code, String error) {
                        hideRefresh();
                    }
                });

    }

    /**
     * @function 解析可用的课程列表
     */
    private void parseCourses(String json, boolean isRefresh) {
        // 当前加载位置
        currentPage++;

        CommonCourseListResultBean courseListResultBean = JSON.parseObject(json, CommonCourseListResultBean.class);
        // totalPage limits scroll loading. With a totalPageCount of 3, pages 0, 1 and 2 load, and
        // currentPage ends at 3, where currentPage < totalPage no longer holds.
        totalPage = courseListResultBean.getTotalPageCount();
        List<CommonCourseListResultBean.CommonCourseListValueBean> values = courseListResultBean.getValue();
        // The old rows are cleared only once a successful response arrives, so they stay visible
        // while the refresh request runs.
        if (isRefresh) {
            // 清空列表
            courseList.clear();
        }

        if (values != null && values.size() > 0) {
            for (CommonCourseListResultBean.CommonCourseListValueBean courseListValueBean : values) {
                CommonCourseModel courseModel = new CommonCourseModel();

                courseModel.setTitle(courseListValueBean.getTitle());
                String column = courseListValueBean.getColumn();
                // An empty value or the literal text "null" from the server is replaced by a fixed
                // placeholder text.
                if (TextUtils.isEmpty(column) || "null".equals(column)) {
                    column = "暂无";
                }
                courseModel.setSubsTitle(getResources().getString(R.string.handpick_column) + " " + column);
                courseModel.setTime(DateUtils.formatRelativeTime(courseListValueBean.getStartTime()));

                String applyCount = "0";
                // The apply count falls back to "0" by the same rule, so the row shows, for
                // example, "0" followed by the sign_up string.
                if (!TextUtils.isEmpty(courseListValueBean.getApplyCount()) && !"null".equals(courseListValueBean.getApplyCount())) {
                    applyCount = courseListValueBean.getApplyCount();
                }

                courseModel.setDesMsg(applyCount + getResources().getString(R.string.sign_up));
                courseModel.setPrice(courseListValueBean.getPrice());
                courseModel.setId(courseListValueBean.getId());

                courseList.add(courseModel);
            }
        }

        // noData receives true only when the merged list is empty after this page.
        noData(courseList.size() == 0);

        courseAdapter.notifyDataSetChanged();

    }

    /**
     * @function 下拉刷新和加载更多
     */
    private boolean isLoading = false;

    /**
     * Counts the pages loaded so far, which is also the 0-based index of the next page to request.
     */
    private int currentPage = 0;

    private int pageSize = 20;

    /**
     * Stays 0 until the first successful response, so scrolling requests no page before then.
     */
    private int totalPage = 0;

    /**
     * @function 停止刷新
     */
    private void hideRefresh() {
        // Every callback of loadCourses comes through here, so isLoading is released on success,
        // error and failure alike.
        isLoading = false;

        // 停止刷新
        if (swipeRefresh != null) {
            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }
        }

    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Loading more needs a LinearLayoutManager, at least one full page (20 items) in the
            // list, and a last visible position above totalItemCount - 10. For example, with 40
            // rows, position 31 or later requests the next page while currentPage < totalPage.
            // onScrolled fires many times, and the isLoading check in loadCourses drops calls
            // while a request is running.
            super.onScrolled(recyclerView, dx, dy);

            // 获取RecyclerView的LayoutManager
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // 只针对LinearLayoutManager相关适配
            if (layoutManager instanceof LinearLayoutManager) {
                // 获得Item的总数
                int totalItemCount = layoutManager.getItemCount();
                // 获得当前可见最后一个Item的索引,是从0开始计算
                int lastItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                // 判断是否接近最后一个可见的Item时立即加载
                if (totalItemCount >= pageSize) {
                    // Positions are 0-based, so this means one of the last 9 items is
                    // visible.
                    if (lastItemPosition > totalItemCount - 10) {
                        // 加载更多
                        if (currentPage < totalPage) {
                            loadCourses(false);
                        }
                    }
                }
            }

        }
    };

    @Override
    public void onRefresh() {
        // A pull reloads from page 0 through loadCourses, which returns at once while another
        // request holds isLoading.
        loadCourses(true);
    }
}
