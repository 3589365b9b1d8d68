/*
 * Checks that a course owner can buy promotion for a course. The detail screen's push button opens
 * PushActivity, which lists three packages. Choosing the middle one and submitting starts
 * PayActivity with a title and a price. Once the test server marks that order paid, the pushed
 * course heads the hot list. The artist account is signed in before each test.
 */
package com.torlanex.android.maoyaozhibo.ui.common;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.torlanex.android.maoyaozhibo.AppDriver;
import com.torlanex.android.maoyaozhibo.R;
import com.torlanex.android.maoyaozhibo.ui.course.CourseDetailActivity;
import com.torlanex.android.maoyaozhibo.ui.payment.PayActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @Rule
    public final AppDriver.Server server = new AppDriver.Server();

    @Before
    public void setUp() throws Exception {
        AppDriver.signIn("13800000011", "artist123");
    }

    @Test
    public void ownerBuysPromotionForCourse() throws Exception {
        AppDriver.call("/course/addcourse", "{\"title\":\"别的课\",\"type\":1}"); // first in the hot list until the other is pushed
        String pushed = AppDriver.call("/course/addcourse", "{\"title\":\"要推的课\",\"type\":1}").getJSONObject("result").getString("id");
        CourseDetailActivity detail = AppDriver.start(new Intent(AppDriver.app(), CourseDetailActivity.class).putExtra("courseId", pushed));
        AppDriver.idleUntil(() -> AppDriver.texts(detail).contains("推送"));
        detail.findViewById(R.id.rl_push).performClick();
        PushActivity push = AppDriver.followNext();
        RecyclerView list = push.findViewById(R.id.rv_list);
        // The package rows appear only after the looper runs, so the test waits for all three
        // before reading their texts.
        AppDriver.idleUntil(() -> list.getChildCount() == 3);
        assertTrue(AppDriver.texts(list).containsAll(Arrays.asList("刷新5次", "¥10", "刷新20次", "¥30", "刷新50次", "¥60")));
        // Index 1 is the second package ("刷新20次", "¥30"), so the pay screen must show "购买20次推广" at
        // "30.00", which is that price with two decimals.
        list.getChildAt(1).findViewById(R.id.rl_item).performClick();
        push.findViewById(R.id.tv_submit).performClick();
        AppDriver.idleUntil(() -> org.robolectric.Shadows.shadowOf(push).peekNextStartedActivity() != null);
        Intent pay = AppDriver.nextStarted();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("购买20次推广", pay.getStringExtra("title"));
        assertEquals("30.00", pay.getStringExtra("price"));

        // Paying through markPaid must succeed. After that the pushed course, although created
        // second, is at index 0 of the hot list, ahead of the course created before it.
        assertTrue(server.api.markPaid(pay.getStringExtra("orderId")));
        assertEquals(pushed, AppDriver.call("/course/queryhotcourseinfolist", null).getJSONObject("result").getJSONArray("value").getJSONObject(0).getString("id"));
    }
}
