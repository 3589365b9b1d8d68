/*
 * Tests the lecturer's course tab in LecturerActivity: an upcoming group followed by paged past
 * courses, opening a detail, pull-to-refresh, and a reload that fails or outlives the screen.
 * Courses are created as the artist whose page is 10011, then another user opens that page. The
 * adapter mixes headers, course rows and a footer, so every item count includes those extra rows.
 * Reloads call LecturerCourseFragment.onRefresh directly in place of a swipe.
 */
package com.torlanex.android.maoyaozhibo.ui.lecturer;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.torlanex.android.maoyaozhibo.AppDriver;
import com.torlanex.android.maoyaozhibo.R;
import com.torlanex.android.maoyaozhibo.ui.course.CourseDetailActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LecturerCourseTest {
    @Rule
    public final AppDriver.Server server = new AppDriver.Server();

    @Before
    public void setUp() throws Exception {
        AppDriver.signIn("13800000011", "artist123");
    }

    @Test
    public void showsUpcomingGroupThenPastCoursesPaged() throws Exception {
        // startTime is sent as epoch seconds one day ahead, which puts the course in the upcoming
        // group.
        long later = System.currentTimeMillis() / 1000 + 86400;
        String soon = AppDriver.call("/course/addcourse", "{\"title\":\"明天直播\",\"type\":1,\"startTime\":\"" + later + "\"}").getJSONObject("result").getString("id");
        // 22 recorded courses: the first past page shows 20 and the second shows the remaining 2.
        for (int i = 1; i <= 22; i++) {
            AppDriver.call("/course/addcourse", "{\"title\":\"视频" + i + "\",\"type\":2,\"key\":\"v.mp4\"}");
        }
        AppDriver.signIn("13800000021", "user123");
        LecturerActivity lecturer = AppDriver.start(new Intent(AppDriver.app(), LecturerActivity.class).putExtra("artistId", "10011"));
        RecyclerView list = lecturer.findViewById(R.id.rv_courseGroup);
        AppDriver.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 24);
        // header, 1 upcoming, footer, header, the 20 newest past courses
        assertTrue(AppDriver.texts(list).containsAll(java.util.Arrays.asList("即将开播", "明天直播", "往期课程", "视频22")));

        // Scrolling to the last item asks for page two: 24 + 2 = 26 rows.
        list.scrollToPosition(23);
        AppDriver.idleUntil(() -> list.getAdapter().getItemCount() == 26);
        // A further scroll to the end must add nothing, since all 22 past courses are shown; the
        // 500 ms idle gives any extra request time to land.
        list.scrollToPosition(25);
        AppDriver.idleFor(500);
        assertEquals(26, list.getAdapter().getItemCount());

        list.scrollToPosition(0);
        AppDriver.idleFor(10);
        // Position 1 is the upcoming course, right after its header.
        list.getLayoutManager().findViewByPosition(1).findViewById(R.id.rl_item).performClick();
        Intent detail = AppDriver.nextStarted();
        assertEquals(CourseDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(soon, detail.getStringExtra("courseId"));

        // A reload started from the bottom of the 26-row list must end with the reload's first
        // page alone, not with rows from a page-two load stacked on top.
        list.scrollToPosition(25);
        AppDriver.idleFor(10);
        reload(lecturer);
        list.scrollBy(0, -20); // a scroll while the reload runs
        AppDriver.idleUntil(() -> !((SwipeRefreshLayout) lecturer.findViewById(R.id.swipe)).isRefreshing());
        AppDriver.idleFor(500);
        assertEquals(24, list.getAdapter().getItemCount()); // the reload's groups, one past header
    }

    private static void upcoming(String title) {
        long later = System.currentTimeMillis() / 1000 + 86400;
        AppDriver.call("/course/addcourse", "{\"title\":\"" + title + "\",\"type\":1,\"startTime\":\"" + later + "\"}");
    }

    /** The lecturer page of 10011, once its course list shows rows rows. */
    private static ActivityController<LecturerActivity> open(int rows) {
        // Waits for exactly the given count, so callers must know how many rows their seeded data
        // yields, such as 3 for one upcoming course.
        ActivityController<LecturerActivity> c = Robolectric.buildActivity(LecturerActivity.class,
                new Intent(AppDriver.app(), LecturerActivity.class).putExtra("artistId", "10011")).setup();
        RecyclerView list = c.get().findViewById(R.id.rv_courseGroup);
        AppDriver.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        return c;
    }

    /** Pulls the course list down. */
    private static void reload(LecturerActivity page) {
        for (Fragment f : page.getSupportFragmentManager().getFragments())
            if (f instanceof LecturerCourseFragment) ((LecturerCourseFragment) f).onRefresh();
    }

    @Test
    public void aPageWithoutALecturerEndsItsSpinner() {
        // With no artistId extra there is no lecturer to load, yet the refresh spinner must still
        // stop.
        LecturerActivity page = AppDriver.start(new Intent(AppDriver.app(), LecturerActivity.class));
        AppDriver.idleFor(100);
        assertFalse(((SwipeRefreshLayout) page.findViewById(R.id.swipe)).isRefreshing());
    }

    @Test
    public void aReloadWhosePastPageFailsShowsItsUpcomingCourses() {
        // One upcoming course exists at open and a second is added after, so only a reload whose
        // upcoming request succeeded can show 后天直播.
        upcoming("明天直播");
        LecturerActivity page = open(3).get(); // header, 1 upcoming, footer
        upcoming("后天直播");
        reload(page);
        // the reload's first request is out: the network is down when the past page is asked for
        AppDriver.offline(() -> { }, () -> !((SwipeRefreshLayout) page.findViewById(R.id.swipe)).isRefreshing());
        AppDriver.idleFor(100);
        assertTrue(AppDriver.texts(page.findViewById(R.id.rv_courseGroup)).contains("后天直播"));
    }

    @Test
    public void leavingBeforeTheCoursesArriveEndsQuietly() {
        upcoming("明天直播");
        ActivityController<LecturerActivity> c = open(3);
        reload(c.get());
        // The activity is torn down while the reload is in flight; the test passes as long as the
        // late responses cause no error.
        c.pause().stop().destroy();
        // The wait is measured in wall-clock time, so idleUntil keeps running queued work for half
        // a second.
        long end = System.currentTimeMillis() + 500;
        AppDriver.idleUntil(() -> System.currentTimeMillis() > end);
    }
}
