package com.torlanex.android.maoyaozhibo.ui.course;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.torlanex.android.apistub.ApiServer;
import com.torlanex.android.devlibs.okhttp.HttpBuilderFactory;
import com.torlanex.android.devlibs.okhttp.HttpCallback;
import com.torlanex.android.maoyaozhibo.AppDriver;
import com.torlanex.android.maoyaozhibo.R;
import com.torlanex.android.maoyaozhibo.model.Re_BuildCourseModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The course lists: free, hot, live and VIP-free, 20 a page, more on scrolling, pull to refresh. */
@RunWith(RobolectricTestRunner.class)
public class CourseListTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
        AppDriver.signIn("13800000011", "artist123");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String addCourse(String title, String type, String price, boolean vip, long startMillis) {
        Re_BuildCourseModel c = new Re_BuildCourseModel();
        c.setTitle(title);
        c.setType(type);
        c.setPrice(price);
        c.setUseVip(vip);
        if (startMillis > 0) c.setStartTime(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(startMillis)));
        AtomicReference<String> out = new AtomicReference<>();
        HttpBuilderFactory.getInstance().newPostBuilder().setUrl("http://api.example/course/addcourse")
                .setParams_json(JSON.toJSONString(c)).excuteByJson(new HttpCallback() {
            public void onError(String e) { out.set(e); }
            public void onFailed(int code, String r) { out.set(r); }
            public void onResponse(String r) { out.set(r); }
        });
        AppDriver.idleUntil(() -> out.get() != null);
        return JSON.parseObject(out.get()).getJSONObject("result").getString("id");
    }

    private CourseListActivity open(int type) {
        CourseListActivity list = AppDriver.start(new Intent(AppDriver.app(), CourseListActivity.class).putExtra("type", type));
        AppDriver.idleUntil(() -> rows(list).getAdapter().getItemCount() > 0 || list.findViewById(R.id.noData).getVisibility() == View.VISIBLE);
        return list;
    }

    private static RecyclerView rows(CourseListActivity list) {
        return list.findViewById(R.id.Rv_artist);
    }

    @Test
    public void freeListPagesOnScrollAndRefreshesOnPull() {
        for (int i = 1; i <= 21; i++) addCourse("免费课" + i, "2", "0", false, 0);
        addCourse("付费课", "2", "19.9", false, 0);
        CourseListActivity list = open(CourseListActivity.FREE);
        assertTrue(AppDriver.texts(list).contains("免费课程"));
        RecyclerView rv = rows(list);
        assertEquals(20, rv.getAdapter().getItemCount());
        rv.scrollToPosition(19);
        AppDriver.idleUntil(() -> rv.getAdapter().getItemCount() == 21);

        addCourse("新免费课", "2", "0", false, 0);
        Fragment fragment = list.getSupportFragmentManager().findFragmentById(R.id.fl_content);
        ((CourseListFragment) fragment).onRefresh(); // what the pull calls
        AppDriver.idleUntil(() -> rv.getAdapter().getItemCount() == 20);
        rv.scrollToPosition(0);
        AppDriver.idleFor(100);
        assertTrue(AppDriver.texts(list).contains("免费课1"));
        assertFalse(AppDriver.texts(list).contains("付费课"));
    }

    @Test
    public void liveAndVipListsShowTheirCoursesAndOpenTheDetail() {
        String live = addCourse("明日直播", "1", "9.9", false, System.currentTimeMillis() + 86400000L);
        addCourse("往期录播", "2", "9.9", true, 0);
        CourseListActivity lives = open(CourseListActivity.LIVE);
        List<String> texts = AppDriver.texts(lives);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("直播课程", "明日直播", "¥9.9")));
        assertFalse(texts.contains("往期录播"));
        rows(lives).getChildAt(0).findViewById(R.id.rl_item).performClick();
        assertEquals(live, AppDriver.nextStarted().getStringExtra("courseId"));

        CourseListActivity vip = open(CourseListActivity.VIP_FREE);
        texts = AppDriver.texts(vip);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("VIP专区", "往期录播", "VIP免费")));
        assertFalse(texts.contains("明日直播"));
    }
}
