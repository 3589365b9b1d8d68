/*
 * Exercises the home tab of the main screen and the screens its modules open. Data is created
 * through the fake server's API with an artist account, then viewed with a plain user account.
 * home() starts the main activity and waits until the free section shows, which marks that the
 * index has loaded. Each tap is checked by the intent it starts, read with opened or nextStarted
 * so its extras can be compared. Pull-to-refresh is triggered by reading SwipeRefreshLayout's
 * refresh listener through reflection and calling it. Further tests cover an index with no banners
 * or artists, an empty reply, an expired token, the sort tab and the art-test screen.
 */
package com.torlanex.android.maoyaozhibo.ui.main;

import com.torlanex.android.maoyaozhibo.AppDriver;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.*;

import com.torlanex.android.devlibs.utils.DataManager;
import com.torlanex.android.maoyaozhibo.R;
import com.torlanex.android.maoyaozhibo.model.*;
import com.torlanex.android.maoyaozhibo.ui.artist.ArtistListActivity;
import com.torlanex.android.maoyaozhibo.ui.column.*;
import com.torlanex.android.maoyaozhibo.ui.common.WebViewActivity;
import com.torlanex.android.maoyaozhibo.ui.course.*;
import com.torlanex.android.maoyaozhibo.ui.lecturer.LecturerActivity;
import com.torlanex.android.maoyaozhibo.ui.login.LoginActivity;
import com.torlanex.android.maoyaozhibo.ui.payment.OpenVipActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;

import static com.torlanex.android.maoyaozhibo.AppDriver.*;
import static org.junit.Assert.*;

/** The home tab (index) and the screens of its modules: VIP-free columns, art-test info; the sort tab. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Rule
    public final AppDriver.Server server = new AppDriver.Server();

    private static MainActivity home() {
        MainActivity main = start(new Intent(app(), MainActivity.class));
        // The free section turning visible is the sign that the index reply has been bound. The
        // extra 100 ms lets the other sections lay out before the tests read their texts.
        idleUntil(() -> main.findViewById(R.id.rl_free).getVisibility() == View.VISIBLE);
        idleFor(100);
        return main;
    }

    @Test
    public void homeShowsIndexAndOpensItsScreens() throws Exception {
        // The course is added while signed in as the artist so that it belongs to that artist. The
        // test then switches to the user account to view the home tab.
        signIn("13800000011", "artist123");
        Re_BuildCourseModel c = new Re_BuildCourseModel();
        c.setTitle("写意花鸟");
        String courseId = call("/course/addcourse", c).getJSONObject("result").getString("id");
        signIn("13800000021", "user123");
        MainActivity main = home();
        // The count text reads 0 before anyone follows the artist. After the follow below it must
        // read 1, and that is how the refresh is shown to have reloaded the sections.
        assertTrue(texts(main).containsAll(Arrays.asList("写意花鸟", "林墨", "苏青", "人气 0")));
        assertFalse(texts(main).contains("周远")); // not certified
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
        main.findViewById(R.id.rl_service).performClick();
        assertEquals("服务说明", opened(WebViewActivity.class).getStringExtra("title"));
        // The store entry opens an outside page, so the started intent carries the address as its
        // data rather than as a WebViewActivity extra.
        tap(main.getWindow().getDecorView(), "商城");
        assertEquals("http://www.company.example/store.html", nextStarted().getDataString());

        // Follows the banner artist directly through the API, changing a value the home tab shows,
        // so the refresh below has something visible to pick up.
        Req_UpdateFocusStateModel follow = new Req_UpdateFocusStateModel();
        follow.setUserId("10011");
        follow.setType("1");
        call("/user/modifyattentionteacherlist", follow);
        Field pull = SwipeRefreshLayout.class.getDeclaredField("mListener"); // what a pull calls
        // getDeclaredField finds the field whatever its access, and setAccessible lets the test
        // read it.
        pull.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pull.get(main.findViewById(R.id.swipe_handpick))).onRefresh();
        idleUntil(() -> texts(main).contains("人气 1")); // the sections reloaded
        assertTrue(texts(main).containsAll(Arrays.asList("写意花鸟", "林墨", "苏青")));
    }

    @Test
    public void homeTakesAnIndexWithoutBannersOrArtistsAndAnEmptyBody() throws Exception {
        signIn("13800000021", "user123");
        // Replaces the server's reply for this path with a success code and an empty result. The
        // banner adapter must still exist with zero pages, and the artist section must hide.
        server.api.answers.put("/index/queryindexinfo", "{\"code\":100,\"msg\":\"success\",\"result\":{}}");
        MainActivity main = home();
        assertEquals(0, ((ViewPager) main.findViewById(R.id.vp_banner)).getAdapter().getCount());
        assertEquals(View.GONE, main.findViewById(R.id.rl_artist).getVisibility());
        // An empty body on the next refresh. The screen must still end the refresh and keep the
        // free section visible rather than clearing itself.
        server.api.answers.put("/index/queryindexinfo", "");
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_handpick);
        Field pull = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pull.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pull.get(swipe)).onRefresh();
        idleUntil(() -> !swipe.isRefreshing());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_free).getVisibility());
    }

    @Test
    public void vipFreeColumnsShowUnderTheVipOfferAndOpen() {
        // Two columns priced at 99, and only the first allows VIP. The VIP-free list must show the
        // first and leave out the second.
        signIn("13800000011", "artist123");
        Re_BuildColumnModel c = new Re_BuildColumnModel();
        c.setTitle("花鸟专栏");
        c.setPrice("99");
        c.setUseVip(true);
        // Unlike addcourse, createcolumn returns the new id directly as its result.
        String column = call("/column/createcolumn", c).getString("result");
        c.setTitle("收费专栏");
        c.setUseVip(false);
        call("/column/createcolumn", c);
        signIn("13800000021", "user123");
        home().findViewById(R.id.ll_column).performClick();
        VIPFreeColumnListActivity screen = start(opened(VIPFreeColumnListActivity.class));
        RecyclerView rows = screen.findViewById(R.id.Rv_artist);
        // Two rows for one column: the clicks below show that row 0 is the VIP offer, which opens
        // OpenVipActivity, and row 1 is the column.
        idleUntil(() -> rows.getAdapter().getItemCount() == 2);
        idleFor(100);
        assertTrue(texts(screen).containsAll(Arrays.asList("VIP免费专栏", "开通VIP", "花鸟专栏", "VIP免费", "¥99")));
        assertFalse(texts(screen).contains("收费专栏"));
        rows.getChildAt(0).findViewById(R.id.rl_item).performClick();
        opened(OpenVipActivity.class);
        rows.getChildAt(1).findViewById(R.id.rl_item).performClick();
        assertEquals(column, opened(ColumnDetailActivity.class).getStringExtra("columnId"));
    }

    @Test
    public void homeOnAnExpiredTokenGoesToLoginWithTheMessage() {
        // A token the fake server rejects. Loading the home tab must turn into the re-login toast
        // and a start of LoginActivity.
        DataManager.saveTempData("token", "expired");
        start(new Intent(app(), MainActivity.class));
        idleUntil(() -> lastToast() != null);
        assertEquals("请重新登录", lastToast());
        opened(LoginActivity.class);
    }

    @Test
    public void sortTabOpensTheArtistsOfACategory() {
        signIn("13800000021", "user123");
        MainActivity main = home();
        ((ViewGroup) main.findViewById(R.id.tabLayout_main)).getChildAt(1).performClick();
        // The second list filling up marks that the categories have loaded before a category in
        // the first list is tapped.
        idleUntil(() -> find(main.findViewById(R.id.rv_column2), "名家专栏") != null);
        tap(main.findViewById(R.id.rv_column1), "油画");
        ArtistListActivity list = start(opened(ArtistListActivity.class));
        idleUntil(() -> find(list.getWindow().getDecorView(), "苏青") != null);
        assertTrue(texts(list).contains("油画"));
        // The list for the tapped category shows only that category's artists, so the other artist
        // must be absent.
        assertNull(find(list.getWindow().getDecorView(), "林墨"));
    }

    @Test
    public void artTestShowsAdmissionNewsAndTeachers() {
        signIn("13800000021", "user123");
        home().findViewById(R.id.ll_artTest).performClick();
        SimpleInfoActivity info = start(opened(SimpleInfoActivity.class));
        View root = info.getWindow().getDecorView();
        idleUntil(() -> find(root, "校考报名须知") != null);
        tap(root, "校考报名须知");
        assertEquals("http://www.company.example/news/2.html", opened(WebViewActivity.class).getStringExtra("url"));
        ((ViewGroup) ((ViewGroup) info.findViewById(R.id.tab)).getChildAt(0)).getChildAt(1).performClick();
        idleUntil(() -> find(root, "林墨") != null); // the teachers of category 14
        assertNull(find(root, "苏青"));
    }
}
