package com.torlanex.android.maoyaozhibo.ui.lecturer;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.torlanex.android.maoyaozhibo.AppDriver;
import com.torlanex.android.maoyaozhibo.R;
import com.torlanex.android.maoyaozhibo.ui.course.CourseDetailActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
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
        long later = System.currentTimeMillis() / 1000 + 86400;
        String soon = AppDriver.call("/course/addcourse", "{\"title\":\"明天直播\",\"type\":1,\"startTime\":\"" + later + "\"}").getJSONObject("result").getString("id");
        for (int i = 1; i <= 22; i++) {
            AppDriver.call("/course/addcourse", "{\"title\":\"视频" + i + "\",\"type\":2,\"key\":\"v.mp4\"}");
        }
        AppDriver.signIn("13800000021", "user123");
        LecturerActivity lecturer = AppDriver.start(new Intent(AppDriver.app(), LecturerActivity.class).putExtra("artistId", "10011"));
        RecyclerView list = lecturer.findViewById(R.id.rv_courseGroup);
        AppDriver.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 24);
        // header, 1 upcoming, footer, header, the 20 newest past courses
        assertTrue(AppDriver.texts(list).containsAll(java.util.Arrays.asList("即将开播", "明天直播", "往期课程", "视频22")));

        list.scrollToPosition(23);
        AppDriver.idleUntil(() -> list.getAdapter().getItemCount() == 26);
        list.scrollToPosition(25);
        AppDriver.idleFor(500);
        assertEquals(26, list.getAdapter().getItemCount());

        list.scrollToPosition(0);
        AppDriver.idleFor(10);
        list.getLayoutManager().findViewByPosition(1).findViewById(R.id.rl_item).performClick();
        Intent detail = AppDriver.nextStarted();
        assertEquals(CourseDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(soon, detail.getStringExtra("courseId"));
    }
}
