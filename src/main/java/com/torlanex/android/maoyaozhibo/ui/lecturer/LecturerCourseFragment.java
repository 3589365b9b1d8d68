/*
 * Shows one lecturer's courses in a pull-to-refresh list, split into an upcoming section and a
 * paged past section. When the fragment lazily loads, loadCourses fetches the upcoming courses
 * (classType 0). parseFirstPage rebuilds the shared courses list from them and then chains
 * loadNextPage for the first page of past courses (classType 1). parseNextPage appends each page,
 * advances page and records totalPage, and the scroll listener asks for later pages. The loading
 * flag spans the whole chain, while requesting covers a single past-page request. A swipe refresh,
 * or a RESULT_OK return from a course opened here, reloads everything from scratch.
 */
package com.torlanex.android.maoyaozhibo.ui.lecturer;

import android.app.Activity;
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
import com.torlanex.android.maoyaozhibo.adapter.CourseGroupAdapter;
import com.torlanex.android.maoyaozhibo.adapter.OnItemClickListener;
import com.torlanex.android.maoyaozhibo.base.LazyInitFragment;
import com.torlanex.android.maoyaozhibo.model.CourseGroupModel;
import com.torlanex.android.maoyaozhibo.model.CreatedCourseResultBean;
import com.torlanex.android.maoyaozhibo.model.CreatedCourseResultBean.CreatedCourseValueBean;
import com.torlanex.android.maoyaozhibo.ui.course.CourseDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LecturerCourseFragment extends LazyInitFragment implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView courseRecycler;
    private CourseGroupAdapter courseAdapter;
    private List<CourseGroupModel> courses = new ArrayList<>();
    /**
     * page is the next past-course page to request; it is reset to 0 on a fresh load. totalPage
     * stays 0 until a past page arrives, so the scroll condition page < totalPage cannot start
     * paging before then.
     */
    private int page, pageSize = 20, totalPage = 0;
    /**
     * Set when loadCourses starts and cleared only by finishLoading, which the success path defers
     * until the past-page request ends. While it is set, further reloads and scroll paging are
     * refused.
     */
    private boolean loading = false;
    /**
     * Stays empty until setUserId is called or loadCourses copies the host activity's artist id
     * into it.
     */
    private String userId = "";
    private TextView noDataView;
    private LecturerActivity lecturerActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is attached to any activity other
        // than LecturerActivity.
        lecturerActivity = (LecturerActivity) context;
    }

    /**
     * Stores the flag in the arguments under BOOLEAN_LAZY_INIT, the key the lazy-init base
     * fragment is built around.
     */
    public static LecturerCourseFragment newInstance(boolean init) {
        Bundle args = new Bundle();
        args.putBoolean(BOOLEAN_LAZY_INIT, init);
        LecturerCourseFragment fragment = new LecturerCourseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only takes effect if called before the first loadCourses; otherwise the user id comes from
     * the host activity.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_lecturer_course;
    }

    @Override
    protected void lazyLoad(Bundle bundle) {
        super.lazyLoad(bundle);
        View v = getContentView();
        // refreshLayout must be bound before loadCourses runs, because loadCourses calls
        // setRefreshing on it without a null check.
        refreshLayout = v.findViewById(R.id.swipe);
        refreshLayout.setOnRefreshListener(this);
        courseRecycler = v.findViewById(R.id.rv_courseGroup);
        LinearLayoutManager layoutManager = new LinearLayoutManager(lecturerActivity, LinearLayoutManager.VERTICAL, false);
        courseRecycler.setLayoutManager(layoutManager);
        courseAdapter = new CourseGroupAdapter(courses, lecturerActivity);
        courseRecycler.setAdapter(courseAdapter);
        loadCourses(true);
        noDataView = v.findViewById(R.id.noData);
        courseRecycler.addOnScrollListener(scrollListener);
        courseAdapter.setOnItemListener(itemClickListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9002 is the request code the item click listener uses when it opens a course detail.
        // Only a RESULT_OK reply triggers the full reload.
        if (requestCode == 9002 && Activity.RESULT_OK == resultCode) {
            loadCourses(true);
        }
    }

    // Loads the upcoming courses (classType 0), then continues with the paged past courses (classType 1).
    private void loadCourses(final boolean freshList) {
        // A call made while a load is in progress is dropped, not queued.
        if (loading) {
            return;
        }
        loading = true;
        refreshLayout.setRefreshing(true);
        Map<String, String> params = new HashMap<String, String>();
        // Falls back to the host activity's artist id when no user id was set.
        if (TextUtils.isEmpty(userId) && lecturerActivity != null) {
            userId = lecturerActivity.getArtistId();
        }
        // With no user id there is nothing to query: the spinner and flag are reset and the list
        // is left as it was.
        if (TextUtils.isEmpty(userId)) {
            finishLoading();
            return;
        }
        params.put("user_id", userId);
        params.put("classType", "0");
        params.put("typeList", "1,2");
        HttpBuilderFactory.getInstance().newGetBuilder()
                .setUrl("https://api.live.example/course/queryusercourseinfolist")
                .setParams(params)
                .execute(new HttpCallback() {
                    @Override
                    public void onResponse(String json) {
                        // The fragment may have been detached while the request ran; getResources
                        // and the views must not be used then, so only the flag is reset.
                        if (!isAdded()) {
                            finishLoading();
                            return;
                        }
                        JSONObject object = JSON.parseObject(json);
                        int code = object.getInteger("code");
                        // Code 100 means success. loading is deliberately not cleared on this
                        // path, because the past-page request that follows still belongs to this
                        // load. Code 101 also sends the user to log in, and every non-100 code
                        // shows the server's msg.
                        if (code == 100) {
                            String value = object.getString("result");
                            parseFirstPage(value, freshList);
                        } else {
                            finishLoading();
                            if (code == 101) {
                                lecturerActivity.gotoLogin();
                            }
                            ToastUtils.showToast(lecturerActivity, object.getString("msg"));
                        }
                    }

                    @Override
                    public void onError(String error) {
                        finishLoading();
                    }

                    @Override
                    public void onFailed(int errCode, String error) {
                        finishLoading();
                    }
                });
    }

    /**
     * Builds the upcoming section as a live_soon header, one COURSE row per course and a MARGIN
     * spacer row. If there are no upcoming courses, the section is omitted entirely. It then hands
     * fresh on as needBeforeHeader, so the past-section header is added only on the first page of
     * a fresh load.
     */
    private void parseFirstPage(String json, boolean fresh) {
        CreatedCourseResultBean courseResultBean = JSON.parseObject(json, CreatedCourseResultBean.class);
        List<CreatedCourseValueBean> value = courseResultBean.getValue();
        // A fresh load restarts past-course paging at the first page, once its upcoming courses
        // have come. Otherwise page keeps its current position.
        if (fresh) {
            courses.clear();
            page = 0;
        }
        if (value != null && value.size() > 0) {
            CourseGroupModel beforeHeader = new CourseGroupModel(CourseGroupAdapter.HEADER);
            beforeHeader.setTitle(getResources().getString(R.string.live_soon));
            courses.add(beforeHeader);
            for (CreatedCourseValueBean valueBean : value) {
                CourseGroupModel content = new CourseGroupModel(CourseGroupAdapter.COURSE);
                content.setBean(valueBean);
                courses.add(content);
            }
            CourseGroupModel footer = new CourseGroupModel(CourseGroupAdapter.MARGIN);
            courses.add(footer);
        }
        // Shows the upcoming section at once, before the past-course request returns.
        courseAdapter.notifyDataSetChanged();
        loadNextPage(fresh);
    }

    /**
     * Guards only the past-page request, so scroll paging and the chain from parseFirstPage can
     * never send two page requests at once.
     */
    private boolean requesting = false;

    /**
     * Sends the current page value. page only advances in parseNextPage, so a failed or rejected
     * request leaves it unchanged and the same page is asked for next time.
     */
    private void loadNextPage(final boolean needBeforeHeader) {
        if (requesting) {
            return;
        }
        requesting = true;
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("classType", "1");
        params.put("page", page + "");
        params.put("size", pageSize + "");
        params.put("typeList", "1,2");
        HttpBuilderFactory.getInstance().newGetBuilder()
                .setParams(params)
                .setUrl("https://api.live.example/course/queryusercourseinfolist")
                .execute(new HttpCallback() {
                    @Override
                    public void onResponse(String json) {
                        // Both flags are cleared on every outcome, including detachment, which
                        // ends the chain that loadCourses began.
                        requesting = false;
                        finishLoading();
                        if (!isAdded()) {
                            return;
                        }
                        JSONObject object = JSON.parseObject(json);
                        int code = object.getInteger("code");
                        if (code == 100) {
                            String value = object.getString("result");
                            parseNextPage(value, needBeforeHeader);
                        } else {
                            if (code == 101) {
                                lecturerActivity.gotoLogin();
                            }
                            ToastUtils.showToast(lecturerActivity, object.getString("msg"));
                        }
                    }

                    @Override
                    public void onError(String error) {
                        requesting = false;
                        finishLoading();
                    }

                    @Override
                    public void onFailed(int errCode, String error) {
                        requesting = false;
                        finishLoading();
                    }
                });
    }

    private void parseNextPage(String json, boolean needBeforeHeader) {
        // Example: a fresh load sets page to 0, the first past request sends page=0, and this
        // increment makes it 1. If totalPage comes back as 3, scrolling requests pages 1 and 2,
        // then stops when page equals 3.
        page++;
        CreatedCourseResultBean courseResultBean = JSON.parseObject(json, CreatedCourseResultBean.class);
        totalPage = courseResultBean.getTotalPageCount();
        List<CreatedCourseValueBean> value = courseResultBean.getValue();
        if (value != null && value.size() > 0) {
            // The live_before header is added only when the page actually has past courses.
            if (needBeforeHeader) {
                CourseGroupModel beforeHeader = new CourseGroupModel(CourseGroupAdapter.HEADER);
                beforeHeader.setTitle(getResources().getString(R.string.live_before));
                courses.add(beforeHeader);
            }
            for (CreatedCourseValueBean valueBean : value) {
                CourseGroupModel content = new CourseGroupModel(CourseGroupAdapter.COURSE);
                content.setBean(valueBean);
                courses.add(content);
            }
        }
        // The empty view depends on the whole list, including the upcoming section, so it appears
        // only when both sections are empty. Only this method updates it.
        if (courses.size() == 0) {
            noDataView.setVisibility(View.VISIBLE);
            courseRecycler.setBackgroundResource(R.color.transparent);
        } else {
            noDataView.setVisibility(View.GONE);
            courseRecycler.setBackgroundResource(R.color.white);
        }
        courseAdapter.notifyDataSetChanged();
    }

    /**
     * Ends the loading state and hides the spinner only if it is currently showing.
     */
    private void finishLoading() {
        loading = false;
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Called by the swipe gesture. It behaves like the initial load, clearing the list and
     * starting again from page 0.
     */
    @Override
    public void onRefresh() {
        loadCourses(true);
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            if (manager instanceof LinearLayoutManager) {
                int size = manager.getItemCount();
                int lastPosition = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
                // The item count includes header and footer rows. Loading needs at least pageSize
                // (20) rows and the last visible position past 10, and stops once page reaches
                // totalPage. This fires on every scroll event; the requesting guard drops repeats
                // while a page is in flight, and none is asked for while a full reload runs.
                if (size >= pageSize && lastPosition > 10 && page < totalPage && !loading) {
                    // false keeps a second past-section header from being added to later pages.
                    loadNextPage(false);
                }
            }
        }
    };

    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            // position indexes straight into courses, which also holds header and margin rows.
            String courseId = courses.get(position).getBean().getId();
            Intent live = new Intent(lecturerActivity, CourseDetailActivity.class);
            live.putExtra("courseId", courseId);
            startActivityForResult(live, 9002);
        }
    };
}
