package com.torlanex.android.maoyaozhibo.ui.main;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torlanex.android.apistub.ApiServer;
import com.torlanex.android.devlibs.okhttp.HttpBuilderFactory;
import com.torlanex.android.devlibs.okhttp.HttpCallback;
import com.torlanex.android.devlibs.utils.DataManager;
import com.torlanex.android.maoyaozhibo.AppDriver;
import com.torlanex.android.maoyaozhibo.R;
import com.torlanex.android.maoyaozhibo.model.Re_BuildCourseModel;
import com.torlanex.android.maoyaozhibo.ui.artist.ArtistListActivity;
import com.torlanex.android.maoyaozhibo.ui.column.VIPFreeColumnListActivity;
import com.torlanex.android.maoyaozhibo.ui.common.WebViewActivity;
import com.torlanex.android.maoyaozhibo.ui.course.CourseDetailActivity;
import com.torlanex.android.maoyaozhibo.ui.course.CourseListActivity;
import com.torlanex.android.maoyaozhibo.ui.lecturer.LecturerActivity;
import com.torlanex.android.maoyaozhibo.ui.login.LoginActivity;
import com.torlanex.android.maoyaozhibo.ui.view.PagerSlidingTabStrip;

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

/** The home tab (index), the sort tab and the art-test info screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String addCourse(String title) {
        Re_BuildCourseModel c = new Re_BuildCourseModel();
        c.setTitle(title);
        c.setType("2");
        c.setPrice("0");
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

    /** Taps what shows text: the nearest view up from it that takes clicks. */
    private static void tap(View root, String text) {
        View v = find(root, text);
        if (v == null) throw new AssertionError("no " + text + " in " + AppDriver.texts(root));
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    private static Intent opened(Class<?> screen) {
        Intent next = AppDriver.nextStarted();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private MainActivity home() {
        MainActivity main = AppDriver.start(new Intent(AppDriver.app(), MainActivity.class));
        AppDriver.idleUntil(() -> main.findViewById(R.id.rl_free).getVisibility() == View.VISIBLE);
        AppDriver.idleFor(100);
        return main;
    }

    @Test
    public void homeShowsIndexAndOpensItsScreens() {
        AppDriver.signIn("13800000011", "artist123");
        String courseId = addCourse("写意花鸟");
        AppDriver.signIn("13800000021", "user123");
        MainActivity main = home();
        List<String> texts = AppDriver.texts(main);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("写意花鸟", "林墨", "苏青", "人气 0")));
        assertFalse(texts.contains("周远")); // not certified

        ViewPager banner = main.findViewById(R.id.vp_banner);
        assertEquals(1, banner.getAdapter().getCount()); // 林墨 is the one banner
        banner.getChildAt(0).performClick();
        assertEquals("10011", opened(LecturerActivity.class).getStringExtra("artistId"));

        tap(main.findViewById(R.id.Rv_freeList), "写意花鸟");
        assertEquals(courseId, opened(CourseDetailActivity.class).getStringExtra("courseId"));
        tap(main.findViewById(R.id.Rv_hotList), "查看更多");
        assertEquals(CourseListActivity.HOT, opened(CourseListActivity.class).getIntExtra("type", 0));
        tap(main.findViewById(R.id.list_artist), "进入主页");
        assertEquals("10011", opened(LecturerActivity.class).getStringExtra("artistId"));
        tap(main.findViewById(R.id.rl_artist), "查看更多");
        assertEquals(102, opened(ArtistListActivity.class).getIntExtra("type", 0));
        main.findViewById(R.id.ll_artLearn).performClick();
        assertEquals(CourseListActivity.VIP_FREE, opened(CourseListActivity.class).getIntExtra("type", 0));
        main.findViewById(R.id.ll_column).performClick();
        opened(VIPFreeColumnListActivity.class);
        main.findViewById(R.id.ll_search1).performClick();
        opened(com.torlanex.android.maoyaozhibo.ui.search.SearchActivity.class);
        main.findViewById(R.id.rl_service).performClick();
        assertEquals("服务说明", opened(WebViewActivity.class).getStringExtra("title"));
    }

    @Test
    public void homeOnAnExpiredTokenGoesToLoginWithTheMessage() {
        DataManager.saveTempData("token", "expired");
        AppDriver.start(new Intent(AppDriver.app(), MainActivity.class));
        AppDriver.idleUntil(() -> AppDriver.lastToast() != null);
        assertEquals(LoginActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
        assertEquals("请重新登录", AppDriver.lastToast());
    }

    @Test
    public void sortTabOpensTheArtistsOfACategory() {
        AppDriver.signIn("13800000021", "user123");
        MainActivity main = home();
        ((ViewGroup) main.findViewById(R.id.tabLayout_main)).getChildAt(1).performClick();
        AppDriver.idleUntil(() -> find(main.findViewById(R.id.rv_column2), "名家专栏") != null);
        tap(main.findViewById(R.id.rv_column1), "油画");
        ArtistListActivity list = AppDriver.start(opened(ArtistListActivity.class));
        AppDriver.idleUntil(() -> find(list.getWindow().getDecorView(), "苏青") != null);
        assertTrue(AppDriver.texts(list).contains("油画"));
        assertTrue(find(list.getWindow().getDecorView(), "林墨") == null);
    }

    @Test
    public void artTestShowsAdmissionNewsAndTeachers() {
        AppDriver.signIn("13800000021", "user123");
        home().findViewById(R.id.ll_artTest).performClick();
        SimpleInfoActivity info = AppDriver.start(opened(SimpleInfoActivity.class));
        View root = info.getWindow().getDecorView();
        AppDriver.idleUntil(() -> find(root, "校考报名须知") != null);
        tap(root, "校考报名须知");
        assertEquals("http://www.company.example/news/2.html", opened(WebViewActivity.class).getStringExtra("url"));
        ViewGroup tabs = (ViewGroup) ((PagerSlidingTabStrip) info.findViewById(R.id.tab)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        AppDriver.idleUntil(() -> find(root, "林墨") != null); // the teachers of category 14
        assertTrue(find(root, "苏青") == null);
    }
}
