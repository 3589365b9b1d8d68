/*
 * Drives CourseDetailActivity against the test server for courses created through the API. It
 * checks what the start button says and does for a buyer, the VIP offer before buying, the owner's
 * edit and delete actions, video playback, and the status line that follows the live state. Tests
 * begin signed in as the artist who owns the courses and switch to the user where a buyer is
 * needed.
 */
package com.torlanex.android.maoyaozhibo.ui.course;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.torlanex.android.devlibs.utils.DataManager;
import com.torlanex.android.maoyaozhibo.AppDriver;
import com.torlanex.android.maoyaozhibo.R;
import com.torlanex.android.maoyaozhibo.ui.payment.OpenVipActivity;
import com.torlanex.android.maoyaozhibo.ui.payment.PayActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CourseDetailTest {
    @Rule
    public final AppDriver.Server server = new AppDriver.Server();

    @Before
    public void setUp() throws Exception {
        AppDriver.signIn("13800000011", "artist123");
    }

    /** A course of 林墨's, made through the API: live in an hour or (video) recorded. */
    private String course(boolean live, String price, boolean useVip) throws Exception {
        // A live course starts an hour from now, given as epoch seconds in a string. A recorded
        // course is type 2 with the key "v.mp4", which the server later serves under /files/.
        String kind = live ? "\"type\":1,\"startTime\":\"" + (System.currentTimeMillis() / 1000 + 3600) + "\"" : "\"type\":2,\"key\":\"v.mp4\"";
        // useVip is written unquoted as a JSON boolean, while price is sent as a string.
        return AppDriver.call("/course/addcourse", "{\"title\":\"课\"," + kind + ",\"price\":\"" + price + "\",\"useVip\":" + useVip + "}").getJSONObject("result")
                .getString("id");
    }

    static CourseDetailActivity open(String courseId) {
        CourseDetailActivity detail = AppDriver.start(new Intent(AppDriver.app(), CourseDetailActivity.class).putExtra("courseId", courseId));
        // Waiting for a non-empty title means the detail has loaded before a test reads the
        // screen.
        AppDriver.idleUntil(() -> ((TextView) detail.findViewById(R.id.title)).getText().length() > 0);
        return detail;
    }

    private static String button(CourseDetailActivity detail) {
        return ((TextView) detail.findViewById(R.id.tv_start)).getText().toString();
    }

    private static String nextScreen() {
        return AppDriver.nextStarted().getComponent().getClassName();
    }

    /** The seeded user, signed up for a free course. */
    private void userSignedUp(String id) throws Exception {
        AppDriver.signIn("13800000021", "user123");
        // Signing in first means the sign-up is recorded for the user, not for the artist who made
        // the course.
        AppDriver.call("/order/signUpCourse", "{\"referenceId\":\"" + id + "\",\"type\":1}");
    }

    @Test
    public void userSignsUpForFreeCourse() throws Exception {
        String id = course(true, "0", false);
        AppDriver.signIn("13800000021", "user123");
        CourseDetailActivity detail = open(id);
        assertEquals("报名", button(detail));
        detail.findViewById(R.id.tv_start).performClick();
        AppDriver.idleUntil(() -> button(detail).equals("已报名"));
        // Signing up raises the course's heat from 0 to 1.
        assertTrue(AppDriver.texts(detail).contains("热度  1"));
    }

    @Test
    public void userBuysPaidCourseThroughPayScreen() throws Exception {
        String id = course(false, "12", false);
        AppDriver.signIn("13800000021", "user123");
        CourseDetailActivity detail = open(id);
        detail.findViewById(R.id.tv_start).performClick();
        AppDriver.idleUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent pay = AppDriver.nextStarted();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        // A price of "12" reaches the pay screen as "12.00".
        assertEquals("12.00", pay.getStringExtra("price"));
        assertTrue(server.api.markPaid(pay.getStringExtra("orderId")));
        // Only a freshly opened detail is checked, and after markPaid it must show "观看".
        assertEquals("观看", button(open(id)));
    }

    @Test
    public void vipCourseOffersVipBeforeBuying() throws Exception {
        String id = course(false, "12", true);
        AppDriver.signIn("13800000021", "user123");
        CourseDetailActivity detail = open(id);
        detail.findViewById(R.id.tv_start).performClick();
        // For a useVip course the first tap asks before any payment screen, and the positive
        // button leads to OpenVipActivity.
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("成为VIP，畅学所有名师课程", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idleFor(10);
        assertEquals(OpenVipActivity.class.getName(), nextScreen());

        detail.findViewById(R.id.tv_start).performClick();
        ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((android.widget.CheckBox) ask.findViewById(R.id.check)).setChecked(true); // don't ask again
        // The negative button goes on to the order, so PayActivity is started next.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.idleUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        assertEquals(PayActivity.class.getName(), nextScreen());
        assertTrue(DataManager.readBooleanTempData("showVipDialog")); // not asked again
    }

    @Test
    public void ownerDeletesCourse() throws Exception {
        String id = course(true, "0", false);
        CourseDetailActivity detail = open(id);
        detail.findViewById(R.id.rl_del).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idleUntil(detail::isFinishing);
        // After deletion the detail API returns a null result for that id.
        assertNull(AppDriver.call("/course/queryothercourseinfo?courseId=" + id, null).getJSONObject("result"));
    }

    @Test
    public void ownerEditsCourseFromDetail() throws Exception {
        String id = course(true, "5", false);
        String[] was = {"课", "5"};
        for (String[] now : new String[][]{{"改过的课", "8"}, {"又改的课", "9"}}) { // each save keeps the course without intro
            open(id).findViewById(R.id.rl_edit).performClick();
            BuildCourseActivity edit = AppDriver.followNext();
            // Each round checks that the form is filled from the previous save: first the values
            // given at creation, then the first round's values.
            assertEquals(was[0], ((EditText) edit.findViewById(R.id.title)).getText().toString());
            assertEquals(was[1], ((EditText) edit.findViewById(R.id.et_price)).getText().toString());
            ((EditText) edit.findViewById(R.id.title)).setText(now[0]);
            ((EditText) edit.findViewById(R.id.et_price)).setText(now[1]);
            AppDriver.idleFor(1000); // a tap within a second of the last is dropped
            edit.findViewById(R.id.tv_submit).performClick();
            AppDriver.idleUntil(edit::isFinishing);
            List<String> texts = AppDriver.texts(open(id));
            assertTrue(texts.containsAll(Arrays.asList(now[0], "¥" + now[1], "暂无简介")));
            was = now;
        }
    }

    @Test
    public void watchesVideo() throws Exception {
        String id = course(false, "0", false);
        userSignedUp(id);
        open(id).findViewById(R.id.tv_start).performClick();
        WatchVideoActivity watch = AppDriver.followNext();
        // The url extra is the server base plus /files/ plus the key given at creation.
        assertEquals(server.api.base() + "/files/v.mp4", watch.getIntent().getStringExtra("url"));
        assertTrue(AppDriver.texts(watch).contains("示例生活，艺术人生"));
    }

    @Test
    public void signLineFollowsCourseState() throws Exception {
        String video = course(false, "0", false);
        // A startTime of "1000" is long past, so the owner sees the prompt to start the live
        // broadcast.
        String live = AppDriver.call("/course/addcourse", "{\"title\":\"课\",\"type\":1,\"startTime\":\"1000\"}").getJSONObject("result").getString("id");
        assertTrue(AppDriver.texts(open(video)).contains("当前课程为录播课程"));
        assertTrue(AppDriver.texts(open(live)).contains("已到预告时间，请开始直播"));
        AppDriver.signIn("13800000021", "user123");
        assertTrue(AppDriver.texts(open(live)).contains("请等待讲师开始直播"));
        // Each check opens the screen anew, so the line reflects the state the server holds at
        // that moment.
        server.api.setLiveState(live, 2, 1);
        assertTrue(AppDriver.texts(open(live)).contains("请等待讲师再次直播\n或观看课程回放"));
        server.api.setLiveState(live, 1, 1);
        assertTrue(AppDriver.texts(open(live)).contains("直播中"));
    }
}
