/*
 * Start-live screen that lists the speaker's courses and offers three actions: creating a course,
 * starting a broadcast, or opening the speaker's own lecturer page. initViews binds the views and
 * the adapter over the shared courses list. Both initData and onResume call loadCourses, which
 * fetches the course list; showCourses rebuilds courses from the returned JSON array and toggles
 * the empty view. Clicks on the action views pass through a 500 ms fast-click check before being
 * dispatched by id.
 */
package com.torlanex.android.maoyaozhibo.ui.live;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torlanex.android.devlibs.okhttp.HttpBuilderFactory;
import com.torlanex.android.devlibs.okhttp.HttpCallback;
import com.torlanex.android.devlibs.utils.DataManager;
import com.torlanex.android.devlibs.utils.DateUtils;
import com.torlanex.android.devlibs.utils.LogUtils;
import com.torlanex.android.devlibs.utils.Screen;
import com.torlanex.android.devlibs.utils.ToastUtils;
import com.torlanex.android.maoyaozhibo.R;
import com.torlanex.android.maoyaozhibo.adapter.CommonCourseAdapter2;
import com.torlanex.android.maoyaozhibo.adapter.OnItemClickListener;
import com.torlanex.android.maoyaozhibo.base.BaseActivity;
import com.torlanex.android.maoyaozhibo.base.BaseApplication;
import com.torlanex.android.maoyaozhibo.model.CommonCourseListResultBean.CommonCourseListValueBean;
import com.torlanex.android.maoyaozhibo.model.CommonCourseModel;
import com.torlanex.android.maoyaozhibo.ui.course.BuildCourseActivity;
import com.torlanex.android.maoyaozhibo.ui.course.CourseDetailActivity;
import com.torlanex.android.maoyaozhibo.ui.lecturer.LecturerActivity;
import com.torlanex.android.maoyaozhibo.utils.CommonUtils;
import com.pelvador.uilibs.Param;
import com.pelvador.uilibs.broadcast.BroadcastActivity;

import java.util.ArrayList;
import java.util.List;

public class StartLiveActivity extends BaseActivity implements View.OnClickListener {
    private ImageView closeButton;
    private LinearLayout buildCourseLayout;
    private LinearLayout startCourseLayout;
    private TextView moreText;
    private RecyclerView courseList;
    private CommonCourseAdapter2 courseAdapter;
    private TextView emptyView;
    private List<CommonCourseModel> courses = new ArrayList<>();
    /**
     * Taken from BaseApplication.param in initViews and passed to BroadcastActivity as the "param"
     * extra.
     */
    private Param liveParam = null;

    @Override
    protected void initViews() {
        liveParam = BaseApplication.param;
        setStatusBarColor(R.color.common_bg);
        setTitleLeft(getResources().getString(R.string.activity_start_live_title));
        // The toolbar gets a top margin of Screen.barHeight so it sits below the status bar. The
        // cast requires the toolbar's layout params to be AppBarLayout.LayoutParams.
        AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        layoutParams.setMargins(0, Screen.barHeight, 0, 0);
        toolbar.setLayoutParams(layoutParams);
        closeButton = findViewById(R.id.img_close);
        buildCourseLayout = findViewById(R.id.ll_build_course);
        startCourseLayout = findViewById(R.id.ll_start_course);
        emptyView = findViewById(R.id.noData);

        closeButton.setOnClickListener(this);
        startCourseLayout.setOnClickListener(this);
        buildCourseLayout.setOnClickListener(this);

        moreText = findViewById(R.id.tv_more);
        moreText.setOnClickListener(this);

        courseList = findViewById(R.id.rv_course);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        courseList.setLayoutManager(layoutManager);
        courseAdapter = new CommonCourseAdapter2(this, courses, false, false, true, false);
        courseList.setAdapter(courseAdapter);
        courseAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent course = new Intent(StartLiveActivity.this, CourseDetailActivity.class);
                // courses holds one model per course and no header rows, so position maps directly
                // to a course id.
                course.putExtra("courseId", courses.get(position).getId());
                startActivity(course);
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        loadCourses();
    }

    /**
     * Reloading on every resume means a course built on another screen shows up when the user
     * comes back here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadCourses();
    }

    /**
     * The request takes no parameters, and a progress dialog is shown for the duration of each
     * call.
     */
    private void loadCourses() {
        showProgressDialog();
        HttpBuilderFactory.getInstance().newGetBuilder()
                .setUrl("https://api.live.example/course/queryspeakcourseinfolist")
                .execute(new HttpCallback() {
                    @Override
                    public void onResponse(String json) {
                        // The dialog is dismissed on every outcome: success, server error code,
                        // error and failure.
                        LogUtils.debug(json);
                        dismissProgressDialog();
                        JSONObject object = JSON.parseObject(json);
                        int code = object.getInteger("code");
                        // Code 100 passes the result on as a JSON array. Code 101 also sends the
                        // user to log in, and every non-100 code shows the server's msg.
                        if (code == 100) {
                            String value = object.getString("result");
                            showCourses(value);
                        } else {
                            if (code == 101) {
                                gotoLogin();
                            }
                            ToastUtils.showToast(StartLiveActivity.this, object.getString("msg"));
                        }
                    }

                    @Override
                    public void onError(String error) {
                        dismissProgressDialog();
                        ToastUtils.showToast(StartLiveActivity.this, getResources().getString(R.string.network_error_tips));
                    }

                    @Override
                    public void onFailed(int errCode, String error) {
                        dismissProgressDialog();
                        ToastUtils.showToast(StartLiveActivity.this, getResources().getString(R.string.network_error_tips));
                    }
                });
    }

    /**
     * Clears before rebuilding, so each reload replaces the list instead of appending to it. A
     * null or empty array yields an empty list and shows the empty view.
     */
    private void showCourses(String value) {
        List<CommonCourseListValueBean> binds = JSON.parseArray(value, CommonCourseListValueBean.class);
        courses.clear();
        if (binds != null && binds.size() > 0) {
            for (CommonCourseListValueBean bindBean : binds) {
                CommonCourseModel model = new CommonCourseModel();
                model.setUrl(bindBean.getCover());
                model.setTitle(bindBean.getTitle());
                String column = bindBean.getColumn();
                // A missing column, or the literal text "null" from the server, is replaced by a
                // fixed placeholder before being prefixed with the handpick_column label.
                if (TextUtils.isEmpty(column) || column.equals("null")) {
                    column = "暂无";
                }
                model.setSubsTitle(getResources().getString(R.string.handpick_column) + " " + column);
                model.setTime(DateUtils.formatRelativeTime(bindBean.getStartTime()));
                String count = "0";
                // An empty or "null" apply count becomes "0". For example, "12" is shown as "12"
                // followed by the sign_up string.
                if (!TextUtils.isEmpty(bindBean.getApplyCount()) && !"null".equals(bindBean.getApplyCount())) {
                    count = bindBean.getApplyCount();
                }
                model.setDesMsg(count + getResources().getString(R.string.sign_up));
                model.setPrice(bindBean.getPrice());
                model.setId(bindBean.getId());
                courses.add(model);
            }
        }
        emptyView.setVisibility(courses.size() == 0 ? View.VISIBLE : View.GONE);
        courseAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // When CommonUtils.isFastClickWithToast(500L, this) reports a click too soon after the
        // last one, that click is ignored entirely.
        if (CommonUtils.isFastClickWithToast(500L, this)) {
            return;
        }
        int id = v.getId();
        switch (id) {
            case R.id.img_close:
                finish();
                break;
            case R.id.ll_build_course:
                Intent build = new Intent(this, BuildCourseActivity.class);
                startActivity(build);
                break;
            case R.id.ll_start_course:
                // The negative button (live_start) opens BroadcastActivity directly with liveParam
                // and ori 1. The positive button (create_and_live) opens BuildCourseActivity with
                // isLive set to true instead.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setMessage(getResources().getString(R.string.build_msg));
                alertDialog.setNegativeButton(getResources().getString(R.string.live_start), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent start = new Intent(StartLiveActivity.this, BroadcastActivity.class);
                        start.putExtra("param", liveParam);
                        start.putExtra("ori", 1);
                        startActivity(start);
                    }
                });
                alertDialog.setPositiveButton(getResources().getString(R.string.create_and_live), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent build = new Intent(StartLiveActivity.this, BuildCourseActivity.class);
                        build.putExtra("isLive", true);
                        startActivity(build);
                    }
                });
                alertDialog.show();
                break;
            case R.id.tv_more:
                // The user id comes from DataManager's temp data under "userId". It is passed as
                // artistId together with isSelf, so LecturerActivity opens the current user's own
                // page.
                String userId = DataManager.readTempData("userId");
                Intent more = new Intent(this, LecturerActivity.class);
                more.putExtra("isSelf", true);
                more.putExtra("artistId", userId);
                startActivity(more);
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_start_live;
    }
}
