/*
 * Hosts one CourseListFragment for the course category named by the intent "type" extra. Each
 * known type selects a list endpoint and a title string. The fragment is then given the type, the
 * VIP-free flag and a hidden header. An unknown or missing type leaves url empty, so only the
 * empty title is set and no fragment is attached.
 */
package com.torlanex.android.maoyaozhibo.ui.course;

import android.os.Bundle;
import android.text.TextUtils;

import com.torlanex.android.maoyaozhibo.R;
import com.torlanex.android.maoyaozhibo.base.BaseActivity;

public class CourseListActivity extends BaseActivity {

    public static final int FREE = 1;// 免费精选
    public static final int HOT = 2;// 热门精选
    public static final int LIVE = 3;// 直播预约列表
    public static final int VIP_FREE = 4; // 会员免费课程

    private String url = "";
    private int courseType = 0;
    private boolean isVipFree = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_course_list;
    }

    @Override
    protected void initViews() {

        showBackButton(R.mipmap.back_grey);
        pageTrackingDisabled = true;
        courseType = getIntent().getIntExtra("type",0);
        String title = "";
        // Each case sets both the endpoint and the title. For example, type 2 (HOT) uses the
        // hot-course list endpoint with the handpick_title_hot string.
        switch (courseType){
            case FREE:
                url = "https://api.example/course/queryfreecourseinfolist";
                title = getResources().getString(R.string.handpick_title_free);
                break;
            case HOT:
                url = "https://api.example/course/queryhotcourseinfolist";
                title = getResources().getString(R.string.handpick_title_hot);
                break;
            case LIVE:
                url = "https://api.example/course/querylivecourseinfolist";
                title = getResources().getString(R.string.live_list);
                break;
            case VIP_FREE:
                url = "https://api.example/course/getVipFreeCourseList";
                title = getResources().getString(R.string.vip_area);
                // VIP_FREE is the only case that sets this flag; every other type keeps it false.
                isVipFree = true;
                break;
            default:
                break;
        }

        setTitleText(title);

        if (!TextUtils.isEmpty(url)){
            // After a recreation the manager has restored the list: it gets its settings again instead of a second list.
            CourseListFragment restored = (CourseListFragment) getSupportFragmentManager().findFragmentById(R.id.fl_content);
            CourseListFragment fragment = restored != null ? restored : CourseListFragment.newInstance(false,url);
            // These setters run for new and restored fragments alike, so after recreation the list
            // again matches the current intent's type.
            fragment.setCourseType(courseType);

            fragment.setVipFree(isVipFree);

            fragment.setShowHeader(false);

            // The fragment is committed only when fl_content is empty, which keeps fl_content to a
            // single list.
            if (restored == null) getSupportFragmentManager().beginTransaction().add(R.id.fl_content,fragment).commit();
        }

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }
}
