package com.torlanex.android.maoyaozhibo.ui.lecturer;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torlanex.android.apistub.ApiServer;
import com.torlanex.android.devlibs.okhttp.HttpBuilderFactory;
import com.torlanex.android.devlibs.okhttp.HttpCallback;
import com.torlanex.android.maoyaozhibo.AppDriver;
import com.torlanex.android.maoyaozhibo.R;
import com.torlanex.android.maoyaozhibo.model.Re_BuildColumnModel;
import com.torlanex.android.maoyaozhibo.model.Re_BuildCourseModel;
import com.torlanex.android.maoyaozhibo.ui.column.BuildColumnActivity;
import com.torlanex.android.maoyaozhibo.ui.column.ColumnDetailActivity;
import com.torlanex.android.maoyaozhibo.ui.course.CourseDetailActivity;
import com.torlanex.android.maoyaozhibo.ui.view.PagerSlidingTabStrip;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The lecturer page: profile, follow, course and column tabs, detail; the artist's own page. */
@RunWith(RobolectricTestRunner.class)
public class LecturerTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private JSONObject call(String path, Object bean) {
        AtomicReference<String> out = new AtomicReference<>();
        HttpCallback cb = new HttpCallback() {
            public void onError(String e) { out.set(e); }
            public void onFailed(int code, String r) { out.set(r); }
            public void onResponse(String r) { out.set(r); }
        };
        if (bean != null) HttpBuilderFactory.getInstance().newPostBuilder().setUrl("http://api.example" + path)
                .setParams_json(JSON.toJSONString(bean)).excuteByJson(cb);
        else HttpBuilderFactory.getInstance().newGetBuilder().setParams(new HashMap<>()).setUrl("http://api.example" + path).execute(cb);
        AppDriver.idleUntil(() -> out.get() != null);
        return JSON.parseObject(out.get());
    }

    private String addCourse(String title, String type, long startMillis) {
        Re_BuildCourseModel c = new Re_BuildCourseModel();
        c.setTitle(title);
        c.setType(type);
        if (startMillis > 0) c.setStartTime(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(startMillis)));
        return call("/course/addcourse", c).getJSONObject("result").getString("id");
    }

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

    private static LecturerActivity open(String artistId, String shows) {
        LecturerActivity page = AppDriver.start(new Intent(AppDriver.app(), LecturerActivity.class).putExtra("artistId", artistId));
        AppDriver.idleUntil(() -> find(page.getWindow().getDecorView(), shows) != null);
        return page;
    }

    private static void columnTab(LecturerActivity page) {
        ((ViewGroup) ((PagerSlidingTabStrip) page.findViewById(R.id.lecturer_tab)).getChildAt(0)).getChildAt(1).performClick();
        AppDriver.idleFor(100);
    }

    private static Intent opened(Class<?> screen) {
        Intent next = AppDriver.nextStarted();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void lecturerPageShowsProfileCoursesColumnsAndFollows() {
        AppDriver.signIn("13800000011", "artist123");
        String live = addCourse("工笔直播", "1", System.currentTimeMillis() + 86400000L);
        String video = addCourse("写意花鸟", "2", 0);
        Re_BuildColumnModel col = new Re_BuildColumnModel();
        col.setTitle("花鸟专栏");
        col.setCourseIdList(Arrays.asList(video));
        String column = call("/column/createcolumn", col).getString("result");

        AppDriver.signIn("13800000021", "user123");
        LecturerActivity page = open("10011", "往期课程");
        assertTrue(AppDriver.texts(page).toString(), AppDriver.texts(page).containsAll(Arrays.asList("林墨", "人气 0   ID 10011",
                "国画讲师，专注写意花鸟二十年。", "关注", "即将开播", "工笔直播", "写意花鸟")));
        assertEquals(View.VISIBLE, page.findViewById(R.id.img_v).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.tv_build).getVisibility());
        tap(page.findViewById(R.id.lecturer_vp), "工笔直播");
        assertEquals(live, opened(CourseDetailActivity.class).getStringExtra("courseId"));

        page.findViewById(R.id.focusOn).performClick();
        AppDriver.idleUntil(() -> "已关注".contentEquals(((TextView) page.findViewById(R.id.tv_focusState)).getText()));
        assertEquals("10011", call("/user/queryattentionteacherlist", null).getJSONObject("result").getJSONArray("value")
                .getJSONObject(0).getString("id"));
        page.findViewById(R.id.focusOn).performClick();
        AppDriver.idleUntil(() -> "关注".contentEquals(((TextView) page.findViewById(R.id.tv_focusState)).getText()));
        assertEquals(0, call("/user/queryattentionteacherlist", null).getJSONObject("result").getIntValue("totalCount"));

        columnTab(page);
        AppDriver.idleUntil(() -> find(page.getWindow().getDecorView(), "花鸟专栏") != null);
        tap(page.findViewById(R.id.lecturer_vp), "花鸟专栏");
        assertEquals(column, opened(ColumnDetailActivity.class).getStringExtra("columnId"));

        page.findViewById(R.id.checkDetail).performClick();
        ArtistDetailActivity detail = AppDriver.start(opened(ArtistDetailActivity.class));
        assertTrue(AppDriver.texts(detail).containsAll(Arrays.asList("林墨", "国画讲师，专注写意花鸟二十年。")));
    }

    @Test
    public void ownPageHidesFollowAndBuildsForTheCurrentTab() {
        AppDriver.signIn("13800000013", "artist123");
        LecturerActivity page = open("10013", "周远");
        assertEquals(View.GONE, page.findViewById(R.id.focusOn).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.img_v).getVisibility()); // not certified
        TextView build = page.findViewById(R.id.tv_build);
        assertEquals("新建课程", build.getText().toString());
        columnTab(page);
        assertEquals("新建专栏", build.getText().toString());
        build.performClick();
        opened(BuildColumnActivity.class);
    }

    @Test
    public void unknownLecturerShowsTheServersMessage() {
        AppDriver.signIn("13800000021", "user123");
        AppDriver.start(new Intent(AppDriver.app(), LecturerActivity.class).putExtra("artistId", "999"));
        AppDriver.idleUntil(() -> "用户不存在".equals(AppDriver.lastToast()));
    }
}
