/*
 * Shows a paged, swipe-to-refresh list of courses fetched by GET from the url given in the
 * arguments, and can remove a course from a column after a confirm dialog. The setters must run
 * before lazyLoad, because setupAdapter reads showTime, showPrice and fromType only once, when it
 * builds the adapter. lazyLoad wires the views and a scroll listener, then starts the first load.
 * loadCourses and the scroll listener share the page, totalPages and loading fields, so only one
 * request runs at a time and pages are fetched in order. parseCourses turns each successful
 * response into CommonCourseModel rows and appends them to the shared courses list that the
 * adapter displays.
 */
package com.torlanex.android.maoyaozhibo.ui.course;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.torlanex.android.devlibs.utils.DateUtils;
import com.torlanex.android.devlibs.utils.ToastUtils;
import com.torlanex.android.maoyaozhibo.R;
import com.torlanex.android.maoyaozhibo.adapter.CommonCourseAdapter2;
import com.torlanex.android.maoyaozhibo.adapter.OnItemClickListener;
import com.torlanex.android.maoyaozhibo.base.BaseActivity;
import com.torlanex.android.maoyaozhibo.base.LazyInitFragment;
import com.torlanex.android.maoyaozhibo.model.CommonCourseListResultBean;
import com.torlanex.android.maoyaozhibo.model.CommonCourseModel;
import com.torlanex.android.maoyaozhibo.model.Re_DelColumnCourse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 课程列表
 */
public class CourseListFragment<T extends BaseActivity> extends LazyInitFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Host activity, set in onAttach by an unchecked cast, so the fragment must be attached to a
     * T; it supplies resources, dialogs, the progress indicator and gotoLogin.
     */
    private T activity;

    /**
     * List endpoint, read from the "url" argument in setupAdapter; deleteCourse builds its own
     * local url instead.
     */
    private String url;
    /**
     * Column the listed courses belong to; it is sent with each delete request and stays null
     * unless setColumnId is called.
     */
    private String columnId;
    private RecyclerView recyclerView;
    private CommonCourseAdapter2 adapter;
    private SwipeRefreshLayout refreshLayout;
    private TextView noDataView;
    /**
     * True while a list request is in flight; loadCourses sets it and only hideRefresh clears it,
     * which every callback calls, so a refresh or scroll during a load is ignored.
     */
    private boolean loading = false;

    private List<CommonCourseModel> courses = new ArrayList<>();
    /**
     * Merged last into each list request, so a key clash overrides page, size or sort.
     */
    private Map<String, String> extraParams;

    /**
     * Zero-based index of the next page to request; it is reset to 0 on refresh and incremented
     * after each successful response, so it also counts the pages loaded.
     */
    private int page = 0;
    private int pageSize = 20;
    /**
     * Page count reported by the server in the last response; the scroll listener stops loading
     * once page reaches it.
     */
    private int totalPages = 0;

    private boolean showPrice = false;
    private boolean showTime = false;
    private boolean sortByApplyCount = false;

    /**
     * 判断是哪个界面调用
     */
    private int fromType = 0;

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    private int courseType;
    private boolean showHeader = true;

    public void setCourseType(int courseType) {
        this.courseType = courseType;
    }

    /**
     * VIP免费课程列表即 fromType 4
     */
    public void setVipFree(boolean vipFree) {
        // Only switches fromType to 4; passing false keeps any earlier value, and it must be
        // called before lazyLoad to affect the adapter.
        if (vipFree) fromType = 4;
    }

    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (T) context;
    }

    /**
     * Stores the list url and the lazy-init flag that LazyInitFragment reads; the other setters
     * still have to be called on the returned instance before it loads.
     */
    public static CourseListFragment newInstance(boolean init, String url) {
        Bundle b = new Bundle();
        b.putString("url", url);
        b.putBoolean(BOOLEAN_LAZY_INIT, init);
        CourseListFragment fragment = new CourseListFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    protected void lazyLoad(Bundle savedInstanceState) {
        super.lazyLoad(savedInstanceState);

        // Runs first so the adapter exists before it is set on the RecyclerView below.
        setupAdapter();

        View contentView = getContentView();

        recyclerView = contentView.findViewById(R.id.Rv_artist);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        refreshLayout = contentView.findViewById(R.id.swipe_artist);
        refreshLayout.setOnRefreshListener(this);
        noDataView = contentView.findViewById(R.id.noData);

        // Removes any listener left from an earlier lazyLoad, so one scroll cannot trigger loads
        // twice.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                int lastVisibleItem = 0;
                if (layoutManager instanceof LinearLayoutManager) {
                    int totalItemCount = layoutManager.getItemCount();
                    lastVisibleItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                    // Only a list holding at least one full page can need more; with the default
                    // size of 20, shorter lists never page.
                    if (totalItemCount >= pageSize) {
                        // Prefetches when the last visible row is within ten of the end: with 20
                        // items and row 11 visible, 11 > 10 triggers a load; page < totalPages
                        // stops it after the final page, and loadCourses ignores repeat calls
                        // while loading.
                        if (lastVisibleItem > totalItemCount - 10 && page < totalPages) {
                            loadCourses(false);
                        }
                    }
                }

            }

        });

        // The first load counts as a refresh, so it shows the spinner and starts at page 0.
        loadCourses(true);

    }

    private void setupAdapter() {

        Bundle b = getArguments();
        if (b != null) {
            // The endpoint is read here, so arguments set by newInstance take effect only at lazy
            // load.
            url = b.getString("url");
        }
        // showTime and showPrice are read only now, so setting them after lazyLoad does not change
        // the adapter.
        adapter = new CommonCourseAdapter2(activity, courses,
                false, showTime, true, showPrice);

        if (fromType == 4) adapter.setVipMode(true);

        adapter.setOnItemClickListener(itemClickListener);
        adapter.setOnDeleteClickListener(new CommonCourseAdapter2.OnDeleteClickListener() {
            @Override
            public void onDeleteClick(int position) {
                // The position captured at tap time is the one removed later if the delete
                // succeeds.
                String courseId = courses.get(position).getId();
                showDeleteDialog(courseId, position);
            }
        });
    }

    private void showDeleteDialog(final String courseId, final int position) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle(activity.getResources().getString(R.string.delete));
        alertDialog.setMessage(activity.getResources().getString(R.string.del_msg));
        alertDialog.setPositiveButton(activity.getResources().getString(R.string.submit), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                deleteCourse(courseId, position);
                dialog.dismiss();
            }
        });
        alertDialog.setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    private boolean deleting = false;

    /**
     * 从专栏中删除课程
     */
    private void deleteCourse(String courseId, final int position) {
        // Blocks a second delete while one is pending; each of the three callbacks resets the
        // flag.
        if (deleting) return;
        deleting = true;

        activity.showProgressDialog();
        String url = "https://api.courses.example/column/deleteCourseFromColumn";
        Re_DelColumnCourse model = new Re_DelColumnCourse();
        // The request takes a list of ids, which here always holds exactly one.
        List<String> ids = new ArrayList<>();
        ids.add(courseId);
        model.setCourseIdList(ids);
        model.setColumnId(columnId);

        String json = JSON.toJSONString(model);
        HttpBuilderFactory.getInstance().newPostBuilder()
                .setParams_json(json).setUrl(url)
                .excuteByJson(new HttpCallback() {

                    @Override
                    public void onResponse(String responseAsString) {
                        deleting = false;
                        activity.dismissProgressDialog();

                        JSONObject result = JSON.parseObject(responseAsString);
                        int code = result.getInteger("code");

                        // On code 100, the row at the position captured when the dialog opened is
                        // removed from the shared list and the adapter is redrawn.
                        if (code == 100) {
                            //删除成功
                            courses.remove(position);
                            adapter.notifyDataSetChanged();
                        } else {
                            // Code 101 also sends the user to login; for any code other than 100
                            // the server's msg is shown.
                            if (code == 101) {
                                activity.gotoLogin();
                            }
                            String msg = result.getString("msg");
                            ToastUtils.showToast(activity, msg);
                        }
                    }

                    @Override
                    public void onError(String responseAsString) {
                        deleting = false;
                        activity.dismissProgressDialog();
                    }

                    @Override
                    public void onFailed(int code, String errorMessage) {
                        deleting = false;
                        activity.dismissProgressDialog();
                    }
                });
    }

    protected void loadCourses(final boolean refresh) {
        if (loading) return;
        loading = true;
        // A refresh restarts from page 0; the spinner is switched on here for refreshes started in
        // code, since a swipe has already switched it on.
        if (refresh) {
            if (refreshLayout != null) {
                if (!refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(true);
                }
            }
            page = 0;
        }

        HashMap<String, String> params = new HashMap<>();
        // Sends the current page index, e.g. 0 on refresh and then 1 for the next scroll load.
        params.put("page", page + "");
        params.put("size", pageSize + "");
        if (sortByApplyCount) {
            // Asks the server to order by apply count, highest first.
            params.put("sort", "applyCount,desc");
        }

        if (extraParams != null) {
            params.putAll(extraParams);
        }
        HttpBuilderFactory.getInstance().newGetBuilder()
                .setUrl(url).setParams(params)
                .execute(new HttpCallback() {

                    @Override
                    public void onResponse(String responseAsString) {
                        // Clears loading and the spinner before parsing, so loading is already
                        // cleared even if parsing throws.
                        hideRefresh();
                        //解析数据
                        JSONObject js = JSON.parseObject(responseAsString);
                        int code = js.getInteger("code");
                        if (code == 100) {
                            String result = js.getString("result");
                            // Old rows are cleared only after a refresh succeeds, so a failed
                            // refresh leaves the current list on screen.
                            if (refresh) {
                                courses.clear();
                                // The placeholder row with headerType 1 sits at index 0 and
                                // carries no course fields; because it stays in courses, the
                                // no-data view remains hidden even when no courses come back.
                                if (fromType == 4 && showHeader) {
                                    CommonCourseModel model = new CommonCourseModel();
                                    model.setHeaderType(1);
                                    courses.add(model);
                                }
                            }
                            // page advances before parsing, so this page counts as loaded even if
                            // its result holds no courses.
                            page++;
                            parseCourses(result);
                        } else {
                            if (code == 101) {
                                activity.gotoLogin();
                            }
                            String msg = js.getString("msg");
                            ToastUtils.showToast(activity, msg);
                        }
                    }

                    @Override
                    public void onError(String responseAsString) {
                        hideRefresh();
                    }

                    @Override
                    public void onFailed(int code, String errorMessage) {
                        hideRefresh();
                    }
                });

    }

    private void parseCourses(String jsonString) {
        // totalPages is updated from every response, so a change in the server's count applies
        // from the next scroll.
        CommonCourseListResultBean courseList = JSON.parseObject(jsonString, CommonCourseListResultBean.class);
        totalPages = courseList.getTotalPageCount();

        List<CommonCourseListResultBean.CommonCourseListValueBean> values = courseList.getValue();
        if (values != null && values.size() > 0) {

            for (CommonCourseListResultBean.CommonCourseListValueBean course : values) {
                CommonCourseModel m = new CommonCourseModel();
                m.setTitle(course.getTitle());
                m.setUrl(course.getCover());
                String column = course.getColumn();
                // A missing column, or the literal text "null", is shown as 暂无 after the
                // handpick-column label.
                if (TextUtils.isEmpty(column) || "null".equals(column)) {
                    column = "暂无";
                }
                m.setSubsTitle(activity.getResources().getString(R.string.handpick_column) + " " + column);
                m.setTime(DateUtils.formatRelativeTime(course.getStartTime()));
                // The apply count falls back to "0" under the same empty-or-"null" rule, and the
                // sign-up label is appended, e.g. "12" followed by the label.
                String number = "0";
                if (!TextUtils.isEmpty(course.getApplyCount()) && !("null".equals(course.getApplyCount()))) {
                    number = course.getApplyCount();
                }
                m.setDesMsg(number + activity.getResources().getString(R.string.sign_up));
                m.setPrice(course.getPrice());
                m.setId(course.getId());
                courses.add(m);
            }

        }
        // Checked after appending, so an empty later page keeps the earlier rows and leaves the
        // no-data view hidden.
        if (courses.size() == 0) {
            noDataView.setVisibility(View.VISIBLE);
        } else {
            noDataView.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();

    }

    private void hideRefresh() {
        // Releases the single-request guard; every list callback calls this, whether it succeeded
        // or failed.
        loading = false;
        if (refreshLayout != null) {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
        }
    }

    @Override
    public void onRefresh() {
        loadCourses(true);
    }


    /**
     * Built with the fragment, before setupAdapter hands it to the adapter; a row whose id is null
     * or empty does not open the detail screen.
     */
    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            String id = courses.get(position).getId();
            if (!TextUtils.isEmpty(id)) {
                Intent intent = new Intent(activity, CourseDetailActivity.class);
                intent.putExtra("courseId", id);
                startActivity(intent);
            }

        }
    };

    /**
     * Keeps the reference to the caller's map and reads it on every later request.
     */
    public void setExtraParams(Map<String, String> extraParams) {
        this.extraParams = extraParams;
    }

    public void setColumnId(String columnId) {
        this.columnId = columnId;
    }

    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
    }

    public void setShowPrice(boolean showPrice) {
        this.showPrice = showPrice;
    }

    public void setSortByApplyCount(boolean sortByApplyCount) {
        this.sortByApplyCount = sortByApplyCount;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_artist;
    }
}
