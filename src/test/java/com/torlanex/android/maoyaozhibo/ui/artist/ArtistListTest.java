package com.torlanex.android.maoyaozhibo.ui.artist;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.torlanex.android.maoyaozhibo.model.Re_RegisterModel;
import com.torlanex.android.maoyaozhibo.model.Re_SetBannerModel;
import com.torlanex.android.maoyaozhibo.model.Req_UpdateFocusStateModel;
import com.torlanex.android.maoyaozhibo.ui.lecturer.LecturerActivity;
import com.torlanex.android.maoyaozhibo.ui.search.SingleSearchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Artist lists: followed, banner manager, banner list, artist manager. */
@RunWith(RobolectricTestRunner.class)
public class ArtistListTest {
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

    /** Taps the button or row of the artist row that shows name. */
    private static void tapIn(ArtistListActivity list, String name, int viewId) {
        View row = find(list.getWindow().getDecorView(), name);
        if (row == null) throw new AssertionError("no " + name + " in " + AppDriver.texts(list));
        while (row.getId() != R.id.rl_artistItem) row = (View) row.getParent();
        row.findViewById(viewId).performClick();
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

    private static String button(ArtistListActivity list, String name, int viewId) {
        View row = find(list.getWindow().getDecorView(), name);
        while (row.getId() != R.id.rl_artistItem) row = (View) row.getParent();
        TextView b = row.findViewById(viewId);
        return b.getVisibility() == View.VISIBLE ? b.getText().toString() : null;
    }

    private ArtistListActivity open(int type, String shows) {
        ArtistListActivity list = AppDriver.start(new Intent(AppDriver.app(), ArtistListActivity.class).putExtra("type", type));
        AppDriver.idleUntil(() -> find(list.getWindow().getDecorView(), shows) != null);
        return list;
    }

    private static void confirm() {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void followedListShowsTheFollowedArtistsAndOpensTheirPage() {
        AppDriver.signIn("13800000021", "user123");
        Req_UpdateFocusStateModel follow = new Req_UpdateFocusStateModel();
        follow.setUserId("10012");
        follow.setType("1");
        call("/user/modifyattentionteacherlist", follow, null);
        ArtistListActivity list = open(ArtistBaseFragment.FOCUS_LIST, "苏青");
        assertTrue(AppDriver.texts(list).contains("我关注的达人"));
        assertNull(find(list.getWindow().getDecorView(), "林墨"));
        tapIn(list, "苏青", R.id.rl_artistItem);
        Intent next = AppDriver.nextStarted();
        assertEquals(LecturerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("10012", next.getStringExtra("artistId"));
    }

    @Test
    public void bannerManagerAddsAndRemovesBanners() {
        AppDriver.signIn("13800000001", "root123");
        ArtistListActivity list = open(ArtistBaseFragment.ALL_LIST, "苏青");
        assertNull(find(list.getWindow().getDecorView(), "学员小王"));
        assertEquals("删除", button(list, "林墨", R.id.bt_bottom));
        tapIn(list, "苏青", R.id.bt_bottom);
        AppDriver.idleUntil(() -> "删除".equals(button(list, "苏青", R.id.bt_bottom)));
        assertTrue(artist("苏青").getBooleanValue("banner"));

        tapIn(list, "林墨", R.id.bt_bottom);
        confirm();
        AppDriver.idleUntil(() -> "设为轮播".equals(button(list, "林墨", R.id.bt_bottom)));
        assertFalse(artist("林墨").getBooleanValue("banner"));

        shadowOf(list).clickMenuItem(R.id.change_to_banner_list);
        Intent next = AppDriver.nextStarted();
        ArtistListActivity banners = AppDriver.start(next);
        AppDriver.idleUntil(() -> find(banners.getWindow().getDecorView(), "苏青") != null);
        assertTrue(AppDriver.texts(banners).contains("轮播列表"));
        tapIn(banners, "苏青", R.id.bt_bottom);
        confirm();
        AppDriver.idleUntil(() -> find(banners.getWindow().getDecorView(), "苏青") == null);
        assertFalse(artist("苏青").getBooleanValue("banner"));
    }

    @Test
    public void bannerManagerRefusesABannerOverTheLimit() {
        AppDriver.signIn("13800000001", "root123");
        List<String> ids = new ArrayList<>();
        for (int i = 1; i <= 4; i++) {
            Re_RegisterModel r = new Re_RegisterModel();
            r.setUsername("1390000000" + i);
            r.setPassword("pw");
            r.setRoleList(Collections.singletonList("ROLE_ADMIN"));
            ids.add(call("/auth/register", r, null).getString("result"));
        }
        Re_SetBannerModel five = new Re_SetBannerModel();
        five.setType("1");
        five.setUserIdList(ids);
        call("/banner/modifybanner", five, null);
        ArtistListActivity list = open(ArtistBaseFragment.ALL_LIST, "苏青");
        tapIn(list, "苏青", R.id.bt_bottom);
        AppDriver.idleUntil(() -> "轮播数量已达上限".equals(AppDriver.lastToast()));
        assertFalse(artist("苏青").getBooleanValue("banner"));
    }

    @Test
    public void artistManagerCertifiesAndSetsCategories() {
        AppDriver.signIn("13800000001", "root123");
        ArtistListActivity list = open(ArtistBaseFragment.ARTIST_MANAGER, "周远");
        assertEquals("添加认证", button(list, "周远", R.id.bt_top));
        tapIn(list, "林墨", R.id.bt_top);
        AppDriver.idleUntil(() -> "添加认证".equals(button(list, "林墨", R.id.bt_top)));
        assertEquals(1, artist("林墨").getIntValue("status"));

        tapIn(list, "苏青", R.id.bt_bottom);
        AppDriver.idleUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        AppDriver.idleFor(100);
        ((View) find(dialog.getWindow().getDecorView(), "油画").getParent()).performClick(); // unticks it
        ((View) find(dialog.getWindow().getDecorView(), "书法").getParent()).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idleUntil(() -> "操作成功".equals(AppDriver.lastToast()));
        Map<String, String> q = new HashMap<>();
        q.put("userId", "10012");
        StringBuilder belong = new StringBuilder();
        for (Object c : call("/user/getCategoryList", null, q).getJSONArray("result"))
            if (((JSONObject) c).getBooleanValue("belong")) belong.append(((JSONObject) c).getString("categoryName"));
        assertEquals("书法", belong.toString());

        shadowOf(list).clickMenuItem(R.id.search);
        assertEquals(SingleSearchActivity.SEARCH_ARTIST, AppDriver.nextStarted().getIntExtra("searchType", 0));
    }
}
