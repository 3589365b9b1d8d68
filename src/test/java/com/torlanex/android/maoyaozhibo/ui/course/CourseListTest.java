/*
 * Drives CourseListActivity against the fake server from AppDriver.Server, signed in as a seeded
 * artist account. The tests check which courses each list type shows, paging by 20,
 * pull-to-refresh, opening a course detail, and the screen surviving recreation. Each test seeds
 * courses through /course/addcourse first. It then opens the screen with a "type" extra and reads
 * the RecyclerView by its visible texts and adapter count.
 */
package com.torlanex.android.maoyaozhibo.ui.course;

import com.torlanex.android.maoyaozhibo.AppDriver;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torlanex.android.maoyaozhibo.R;
import com.torlanex.android.maoyaozhibo.model.Re_BuildCourseModel;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.*;

import static com.torlanex.android.maoyaozhibo.AppDriver.*;
import static org.junit.Assert.*;

/** The course lists: free, hot, live and VIP-free, 20 a page, more on scrolling, pull to refresh. */
@RunWith(RobolectricTestRunner.class)
public class CourseListTest {
    @Rule
    public final AppDriver.Server server = new AppDriver.Server();

    @Before
    public void setUp() throws Exception {
        signIn("13800000011", "artist123");
    }

    /**
     * Builds a course model and posts it. A start of 0 or less leaves startTime unset; otherwise
     * the millisecond time is formatted as local yyyy-MM-dd HH:mm:ss. Returns the new id from
     * result.id so a test can match it against a detail intent.
     */
    private static String addCourse(String title, String type, String price, boolean vip, long start) {
        Re_BuildCourseModel c = new Re_BuildCourseModel();
        c.setTitle(title);
        c.setType(type);
        c.setPrice(price);
        c.setUseVip(vip);
        if (start > 0) c.setStartTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(start)));
        return call("/course/addcourse", c).getJSONObject("result").getString("id");
    }

    /**
     * Waits until the list either has rows or shows the noData view, so an empty list does not
     * hang the wait. It then idles another 100 ms before handing the RecyclerView back.
     */
    private static RecyclerView open(int type) {
        CourseListActivity list = start(new Intent(app(), CourseListActivity.class).putExtra("type", type));
        RecyclerView rows = list.findViewById(R.id.Rv_artist);
        idleUntil(() -> rows.getAdapter().getItemCount() > 0 || list.findViewById(R.id.noData).getVisibility() == View.VISIBLE);
        idleFor(100);
        return rows;
    }

    @Test
    public void freeListPagesOnScrollAndRefreshesOnPull() {
        // 21 free courses and one paid one: the first page holds 20, and the 21st can come only
        // from the second page.
        for (int i = 1; i <= 21; i++) addCourse("免费课" + i, "2", "0", false, 0);
        addCourse("付费课", "2", "19.9", false, 0);
        RecyclerView rows = open(CourseListActivity.FREE);
        assertTrue(texts(rows.getRootView()).containsAll(Arrays.asList("免费课程", "免费课1", "免费")));
        assertEquals(20, rows.getAdapter().getItemCount());
        // Scrolling to the last row of page one asks for the next page, so 20 + 1 = 21 rows are
        // expected, and the paid course must never show.
        rows.scrollToPosition(19);
        idleUntil(() -> rows.getAdapter().getItemCount() == 21);
        assertFalse(texts(rows).contains("付费课"));

        // The refresh is called on the fragment directly instead of a swipe gesture; it must go
        // back to page one, which is 20 rows.
        CourseListActivity screen = (CourseListActivity) rows.getContext();
        ((CourseListFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fl_content)).onRefresh(); // the pull
        idleUntil(() -> rows.getAdapter().getItemCount() == 20);
    }

    @Test
    public void liveAndVipListsShowTheirCoursesAndOpenTheDetail() {
        // A live course starting a day later and a VIP-enabled recorded course, so each list can
        // be checked for showing one and leaving out the other.
        String live = addCourse("明日直播", "1", "9.9", false, System.currentTimeMillis() + 86400000L);
        addCourse("往期录播", "2", "9.9", true, 0);
        RecyclerView rows = open(CourseListActivity.LIVE);
        assertTrue(texts(rows.getRootView()).containsAll(Arrays.asList("直播课程", "明日直播", "¥9.9")));
        assertFalse(texts(rows).contains("往期录播"));
        // Tapping the first row's item must start the detail screen with that course's id as
        // "courseId".
        rows.getChildAt(0).findViewById(R.id.rl_item).performClick();
        assertEquals(live, nextStarted().getStringExtra("courseId"));

        // A second screen is opened on the same server data, this time for the VIP-free list.
        rows = open(CourseListActivity.VIP_FREE);
        assertTrue(texts(rows.getRootView()).containsAll(Arrays.asList("VIP专区", "往期录播", "VIP免费")));
        assertFalse(texts(rows).contains("明日直播"));
    }

    @Test
    public void aRecreatedScreenKeepsOneVipList() {
        addCourse("往期录播", "2", "9.9", true, 0);
        // setup() takes the activity through create, start and resume, so the recreate() that
        // follows goes through a full teardown and rebuild.
        ActivityController<CourseListActivity> screen = Robolectric.buildActivity(CourseListActivity.class,
                new Intent(app(), CourseListActivity.class).putExtra("type", CourseListActivity.VIP_FREE)).setup();
        screen.recreate(); // a rotation
        // Exactly one CourseListFragment must exist after recreation; a restored fragment plus a
        // newly added one would count 2.
        assertEquals(1, screen.get().getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof CourseListFragment).count());
        RecyclerView rows = screen.get().findViewById(R.id.Rv_artist);
        idleUntil(() -> texts(rows).containsAll(Arrays.asList("往期录播", "VIP免费")));
    }
}
