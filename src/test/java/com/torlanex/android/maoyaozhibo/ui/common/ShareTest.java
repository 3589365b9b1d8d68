/*
 * Checks course sharing. The artist creates a course through the API, then the user opens its
 * detail screen and taps share. That yields a ShareActivity intent whose url carries the course
 * id. The same intent is started once per platform button: each screen must list the four
 * platforms, and a tap must finish it with the toast "分享成功".
 */
package com.torlanex.android.maoyaozhibo.ui.common;

import android.content.Intent;

import com.torlanex.android.maoyaozhibo.AppDriver;
import com.torlanex.android.maoyaozhibo.R;
import com.torlanex.android.maoyaozhibo.model.Re_BuildCourseModel;
import com.torlanex.android.maoyaozhibo.ui.course.CourseDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    @Rule
    public final AppDriver.Server server = new AppDriver.Server();

    @Test
    public void courseLinkSharesToEachPlatform() {
        AppDriver.signIn("13800000011", "artist123");
        Re_BuildCourseModel course = new Re_BuildCourseModel();
        course.setTitle("水墨入门");
        course.setType("2");
        String courseId = AppDriver.call("/course/addcourse", course).getJSONObject("result").getString("id");
        AppDriver.signIn("13800000021", "user123");
        CourseDetailActivity detail = AppDriver.start(
                new Intent(AppDriver.app(), CourseDetailActivity.class).putExtra("courseId", courseId));
        AppDriver.idleUntil(() -> AppDriver.texts(detail).contains("水墨入门"));
        detail.findViewById(R.id.rl_share).performClick();
        Intent shareIntent = AppDriver.nextStarted();
        // The trailing "&" means the id must be followed by another parameter, so an id that
        // merely begins with this one cannot match.
        assertTrue(shareIntent.getStringExtra("url").contains("courseId=" + courseId + "&"));

        for (int platform : new int[]{R.id.layout_share_weChat, R.id.layout_share_moment, R.id.layout_share_QQ, R.id.layout_share_weibo}) {
            ShareActivity share = AppDriver.start(shareIntent);
            assertEquals(Arrays.asList("朋友圈", "微信好友", "QQ好友", "新浪微博"), AppDriver.texts(share));
            // Toasts from earlier rounds are cleared so lastToast can only report the one this tap
            // shows.
            ShadowToast.reset();
            share.findViewById(platform).performClick();
            AppDriver.idleUntil(share::isFinishing);
            assertEquals("分享成功", AppDriver.lastToast());
        }
    }
}
