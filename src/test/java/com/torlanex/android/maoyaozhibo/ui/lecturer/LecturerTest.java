/*
 * Tests the lecturer page LecturerActivity as seen by another user and by the artist themselves.
 * It covers profile text, follow and unfollow, the course and column tabs, opening course, column
 * and artist details, and the build button. Data is seeded through the fake server's API under one
 * sign-in, then the page is opened under another. Tabs are switched by clicking children of the
 * tab strip, and list contents are read from the view pager or the column RecyclerView.
 */
package com.torlanex.android.maoyaozhibo.ui.lecturer;

import com.torlanex.android.maoyaozhibo.AppDriver;
import android.content.Intent;
import android.view.*;
import android.widget.TextView;

import com.torlanex.android.maoyaozhibo.R;
import com.torlanex.android.maoyaozhibo.model.*;
import com.torlanex.android.maoyaozhibo.ui.column.*;
import com.torlanex.android.maoyaozhibo.ui.course.CourseDetailActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.*;

import static com.torlanex.android.maoyaozhibo.AppDriver.*;
import static org.junit.Assert.*;

/** The lecturer page: profile, follow, course and column tabs, detail; the artist's own page. */
@RunWith(RobolectricTestRunner.class)
public class LecturerTest {
    @Rule
    public final AppDriver.Server server = new AppDriver.Server();

    /**
     * Creates a course with no price; a positive start is formatted as a local date-time string,
     * and the new id comes back in result.id.
     */
    private static String addCourse(String title, String type, long start) {
        Re_BuildCourseModel c = new Re_BuildCourseModel();
        c.setTitle(title);
        c.setType(type);
        if (start > 0) c.setStartTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(start)));
        return call("/course/addcourse", c).getJSONObject("result").getString("id");
    }

    /**
     * Opens a lecturer page and waits until the given text appears inside the view pager, where
     * the tab content loads.
     */
    private static LecturerActivity open(String artistId, String shows) {
        LecturerActivity page = start(new Intent(app(), LecturerActivity.class).putExtra("artistId", artistId));
        idleUntil(() -> find(page.findViewById(R.id.lecturer_vp), shows) != null);
        return page;
    }

    private static void columnTab(LecturerActivity page) {
        ((ViewGroup) ((ViewGroup) page.findViewById(R.id.lecturer_tab)).getChildAt(0)).getChildAt(1).performClick();
        idleFor(100);
    }

    private static String focus(LecturerActivity page) {
        // Reads the follow label, which the tests expect to flip between 关注 and 已关注.
        return ((TextView) page.findViewById(R.id.tv_focusState)).getText().toString();
    }

    @Test
    public void lecturerPageShowsProfileCoursesColumnsAndFollows() {
        signIn("13800000011", "artist123");
        String live = addCourse("工笔直播", "1", System.currentTimeMillis() + 86400000L);
        Re_BuildColumnModel col = new Re_BuildColumnModel();
        col.setTitle("花鸟专栏");
        // The column holds one recorded course created inline, whose id is the list's only entry.
        col.setCourseIdList(Arrays.asList(addCourse("写意花鸟", "2", 0)));
        String column = call("/column/createcolumn", col).getString("result");

        signIn("13800000021", "user123");
        LecturerActivity page = open("10011", "往期课程");
        assertTrue(texts(page).containsAll(Arrays.asList("林墨", "人气 0   ID 10011", "国画讲师，专注写意花鸟二十年。", "关注",
                "即将开播", "工笔直播", "写意花鸟")));
        // The viewer is not the page's owner, so the certified mark is visible and the build
        // button hidden.
        assertEquals(View.VISIBLE, page.findViewById(R.id.img_v).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.tv_build).getVisibility());
        tap(page.findViewById(R.id.lecturer_vp), "工笔直播");
        assertEquals(live, opened(CourseDetailActivity.class).getStringExtra("courseId"));

        // Following is checked on the label and on the server: the follow list must hold lecturer
        // 10011, and after a second tap its totalCount must be 0.
        page.findViewById(R.id.focusOn).performClick();
        idleUntil(() -> focus(page).equals("已关注"));
        assertEquals("10011", call("/user/queryattentionteacherlist", null).getJSONObject("result").getJSONArray("value")
                .getJSONObject(0).getString("id"));
        page.findViewById(R.id.focusOn).performClick();
        idleUntil(() -> focus(page).equals("关注"));
        assertEquals(0, call("/user/queryattentionteacherlist", null).getJSONObject("result").getIntValue("totalCount"));

        columnTab(page);
        idleUntil(() -> find(page.findViewById(R.id.lecturer_vp), "花鸟专栏") != null);
        tap(page.findViewById(R.id.lecturer_vp), "花鸟专栏");
        assertEquals(column, opened(ColumnDetailActivity.class).getStringExtra("columnId"));
        // checkDetail opens the artist detail; start() then runs the captured intent so the
        // detail's texts can be read.
        page.findViewById(R.id.checkDetail).performClick();
        assertTrue(texts(start(opened(ArtistDetailActivity.class))).containsAll(Arrays.asList("林墨", "国画讲师，专注写意花鸟二十年。")));
    }

    @Test
    public void ownPageHidesFollowAndBuildsForTheCurrentTab() {
        // Signed in as the artist 10013, so the page is the user's own: there is no follow button,
        // and the build button names what the current tab creates.
        signIn("13800000013", "artist123");
        LecturerActivity page = start(new Intent(app(), LecturerActivity.class).putExtra("artistId", "10013"));
        idleUntil(() -> texts(page).contains("周远"));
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
        signIn("13800000021", "user123");
        // The server does not know artist 999, and the page shows the server's message as a toast.
        start(new Intent(app(), LecturerActivity.class).putExtra("artistId", "999"));
        idleUntil(() -> "用户不存在".equals(lastToast()));
    }

    @Test
    public void aRecreatedPageWithoutALecturerEndsTheColumnSpinner() {
        signIn("13800000021", "user123");
        // With no artistId, the page is created, recreated and then switched to the column tab;
        // the column list's spinner must not be left running.
        ActivityController<LecturerActivity> c = Robolectric.buildActivity(LecturerActivity.class, new Intent(app(), LecturerActivity.class)).setup();
        idleFor(100);
        LecturerActivity page = c.recreate().get();
        idleFor(100);
        columnTab(page);
        assertFalse(((android.support.v4.widget.SwipeRefreshLayout) page.findViewById(R.id.swipe_artist)).isRefreshing());
    }

    @Test
    public void aFailedColumnPullKeepsThePageTheNextScrollAsksFor() {
        signIn("13800000011", "artist123");
        // 23 columns: the first page shows 20 and the second shows 3.
        for (int i = 0; i < 23; i++) call("/column/createcolumn", "{\"title\":\"专栏" + i + "\"}");
        LecturerActivity page = start(new Intent(app(), LecturerActivity.class).putExtra("artistId", "10011"));
        idleFor(100);
        columnTab(page);
        android.support.v7.widget.RecyclerView rows = page.findViewById(R.id.Rv_artist);
        idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 20);
        offline(() -> { // the network is down for this pull
            for (android.support.v4.app.Fragment f : page.getSupportFragmentManager().getFragments())
                if (f instanceof ColumnListFragment) ((ColumnListFragment) f).onRefresh();
        }, () -> !((android.support.v4.widget.SwipeRefreshLayout) page.findViewById(R.id.swipe_artist)).isRefreshing());
        // After the failed refresh the list keeps its 20 rows and its paging position, so the
        // scroll fetches page two and ends at exactly 23. The extra 300 ms shows that no duplicate
        // page follows.
        rows.scrollToPosition(19);
        idleUntil(() -> rows.getAdapter().getItemCount() >= 23);
        idleFor(300);
        assertEquals(23, rows.getAdapter().getItemCount());
    }
}
