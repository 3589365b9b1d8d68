package com.torlanex.android.maoyaozhibo.ui.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import com.torlanex.android.maoyaozhibo.ui.column.ColumnDetailActivity;
import com.torlanex.android.maoyaozhibo.ui.course.CourseDetailActivity;
import com.torlanex.android.maoyaozhibo.ui.lecturer.LecturerActivity;
import com.torlanex.android.maoyaozhibo.ui.view.PagerSlidingTabStrip;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The search screen (artists, courses, columns) and the single searches of the manager's lists. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private JSONObject call(String path, Object bean, Map<String, String> query) {
        AtomicReference<String> out = new AtomicReference<>();
        HttpCallback cb = new HttpCallback() {
            public void onError(String e) { out.set(e); }
            public void onFailed(int code, String r) { out.set(r); }
            public void onResponse(String r) { out.set(r); }
        };
        if (bean != null) HttpBuilderFactory.getInstance().newPostBuilder().setUrl("http://api.example" + path)
                .setParams_json(JSON.toJSONString(bean)).excuteByJson(cb);
        else HttpBuilderFactory.getInstance().newGetBuilder().setParams(query).setUrl("http://api.example" + path).execute(cb);
        AppDriver.idleUntil(() -> out.get() != null);
        return JSON.parseObject(out.get());
    }

    private JSONObject artist(String name) {
        Map<String, String> q = new HashMap<>();
        q.put("searchInfo", name);
        return call("/user/getTeacherListByCategory", null, q).getJSONObject("result").getJSONArray("value").getJSONObject(0);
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

    /** Types the query and presses Enter, as on the keyboard. */
    private static void search(Activity screen, String query) {
        EditText input = screen.findViewById(R.id.et_search);
        input.setText(query);
        input.requestFocus();
        org.robolectric.Shadows.shadowOf(screen).setCurrentFocus(input); // the shadow keeps its own focus
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    private static void waitFor(Activity screen, String text) {
        AppDriver.idleUntil(() -> find(screen.getWindow().getDecorView(), text) != null);
    }

    private static void tab(Activity screen, int i) {
        ((ViewGroup) ((PagerSlidingTabStrip) screen.findViewById(R.id.tab)).getChildAt(0)).getChildAt(i).performClick();
        AppDriver.idleFor(100);
    }

    @Test
    public void oneQueryFillsTheArtistCourseAndColumnTabs() {
        AppDriver.signIn("13800000011", "artist123");
        Re_BuildCourseModel course = new Re_BuildCourseModel();
        course.setTitle("林墨写意");
        course.setType("2");
        String courseId = call("/course/addcourse", course, null).getJSONObject("result").getString("id");
        Re_BuildColumnModel column = new Re_BuildColumnModel();
        column.setTitle("林墨专栏");
        String columnId = call("/column/createcolumn", column, null).getString("result");

        AppDriver.signIn("13800000021", "user123");
        SearchActivity screen = AppDriver.start(new Intent(AppDriver.app(), SearchActivity.class));
        search(screen, "林墨");
        waitFor(screen, "国画讲师，专注写意花鸟二十年。");
        assertFalse(AppDriver.texts(screen).contains("苏青"));
        tap(screen.findViewById(R.id.viewPager), "林墨");
        assertEquals("10011", AppDriver.nextStarted().getStringExtra("artistId"));

        tab(screen, 1);
        tap(screen.getWindow().getDecorView(), "林墨写意");
        Intent next = AppDriver.nextStarted();
        assertEquals(CourseDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(courseId, next.getStringExtra("courseId"));
        tab(screen, 2);
        tap(screen.getWindow().getDecorView(), "林墨专栏");
        next = AppDriver.nextStarted();
        assertEquals(ColumnDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(columnId, next.getStringExtra("columnId"));
    }

    private SingleSearchActivity single(int type, String query, String shows) {
        SingleSearchActivity screen = AppDriver.start(new Intent(AppDriver.app(), SingleSearchActivity.class)
                .putExtra(SingleSearchActivity.SEARCH_TYPE, type));
        search(screen, query);
        waitFor(screen, shows);
        return screen;
    }

    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void bannerSearchAddsAndRemovesABanner() {
        AppDriver.signIn("13800000001", "root123");
        SingleSearchActivity screen = single(SingleSearchActivity.SEARCH_BANNER, "苏", "苏青");
        tap(screen.getWindow().getDecorView(), "设为轮播");
        waitFor(screen, "删除");
        assertTrue(artist("苏青").getBooleanValue("banner"));

        tap(screen.getWindow().getDecorView(), "删除");
        confirm();
        waitFor(screen, "设为轮播");
        assertFalse(artist("苏青").getBooleanValue("banner"));
    }

    @Test
    public void artistSearchCertifiesAndSetsCategories() {
        AppDriver.signIn("13800000001", "root123");
        SingleSearchActivity screen = single(SingleSearchActivity.SEARCH_ARTIST, "周", "周远");
        tap(screen.getWindow().getDecorView(), "添加认证");
        waitFor(screen, "取消认证");
        assertEquals(2, artist("周远").getIntValue("status"));

        tap(screen.getWindow().getDecorView(), "设置标签");
        AppDriver.idleUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        AppDriver.idleFor(100);
        tap(dialog.getWindow().getDecorView(), "水彩");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idleUntil(() -> "操作成功".equals(AppDriver.lastToast()));
        Map<String, String> q = new HashMap<>();
        q.put("userId", artist("周远").getString("id"));
        assertEquals("[{\"belong\":true,\"categoryId\":\"3\"},{\"belong\":true,\"categoryId\":\"5\"}]",
                JSON.toJSONString(call("/user/getCategoryList", null, q).getJSONArray("result").stream()
                        .map(c -> ((JSONObject) c).fluentRemove("categoryName")).filter(c -> ((JSONObject) c).getBooleanValue("belong"))
                        .toArray()));
    }

    @Test
    public void agentAndAccountSearchesFindByRemarkAndName() {
        AppDriver.signIn("13800000001", "root123");
        SingleSearchActivity agents = single(SingleSearchActivity.SEARCH_AGENT, "华东", "昵称：代理商一号");
        assertTrue(AppDriver.texts(agents).contains("邀请码MY10002"));
        SingleSearchActivity accounts = single(SingleSearchActivity.SEARCH_ACCOUNT, "周", "昵称：周远");
        assertFalse(AppDriver.texts(accounts).contains("昵称：林墨"));
    }
}
