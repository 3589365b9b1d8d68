/*
 * Tests the bought tab of the main screen, whose inner pager holds the VIP, course and column
 * pages, and the full VIP purchase flow. buyPaid creates an order through the API and marks it
 * paid on the fake server, so purchases exist without going through the payment screens. boughtTab
 * moves the main pager to the bought page, and page() moves the inner pager and returns the view
 * of the fragment at that position. The VIP test runs the real path through OpenVipActivity and
 * PayActivity, with the payment SDK set to answer paid. PayActivity then polls the order until the
 * server reports it paid.
 */
package com.torlanex.android.maoyaozhibo.ui.main.bought;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.pingplusplus.android.Pingpp;
import com.torlanex.android.maoyaozhibo.AppDriver;
import com.torlanex.android.maoyaozhibo.R;
import com.torlanex.android.maoyaozhibo.model.Re_BuildColumnModel;
import com.torlanex.android.maoyaozhibo.model.Re_BuildCourseModel;
import com.torlanex.android.maoyaozhibo.model.Re_CreateOrderModel;
import com.torlanex.android.maoyaozhibo.ui.column.ColumnDetailActivity;
import com.torlanex.android.maoyaozhibo.ui.main.MainActivity;
import com.torlanex.android.maoyaozhibo.ui.payment.OpenVipActivity;
import com.torlanex.android.maoyaozhibo.ui.payment.PayActivity;
import com.torlanex.android.maoyaozhibo.utils.OrderUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BoughtTest {
    @Rule
    public final AppDriver.Server server = new AppDriver.Server();

    private void buyPaid(int type, String referenceId, String amount) {
        Re_CreateOrderModel order = new Re_CreateOrderModel();
        Re_CreateOrderModel.OrderItemInfo item = new Re_CreateOrderModel.OrderItemInfo();
        item.setType(type);
        item.setReferenceId(referenceId);
        item.setAmount(amount);
        order.setOrderItemInfoList(Collections.singletonList(item));
        // Asserting markPaid's answer stops the test here when the server did not mark the order,
        // instead of failing later as a missing row.
        assertTrue(server.api.markPaid(AppDriver.call("/order/createorder", order).getJSONObject("result").getString("id")));
    }

    private static MainActivity boughtTab() {
        MainActivity main = AppDriver.start(new Intent(AppDriver.app(), MainActivity.class));
        ((ViewPager) main.findViewById(R.id.viewPager_main)).setCurrentItem(2);
        AppDriver.idleFor(100);
        return main;
    }

    private static View page(ViewPager pager, int position) {
        pager.setCurrentItem(position);
        AppDriver.idleFor(100);
        // The 100 ms wait after moving the pager lets the page's fragment create its view before
        // getView is read.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    @Test
    public void boughtTabListsPurchasedCoursesAndColumns() {
        AppDriver.signIn("13800000011", "artist123");
        Re_BuildCourseModel course = new Re_BuildCourseModel();
        course.setTitle("水墨入门");
        // Two identical courses are added and only the first is bought, so the course page must
        // list exactly one row.
        course.setType("2");
        course.setPrice("9.9");
        String courseId = AppDriver.call("/course/addcourse", course).getJSONObject("result").getString("id");
        AppDriver.call("/course/addcourse", course); // one not bought
        Re_BuildColumnModel column = new Re_BuildColumnModel();
        column.setTitle("山水专栏");
        column.setPrice("20");
        String columnId = AppDriver.call("/column/createcolumn", column).getString("result");
        AppDriver.signIn("13800000021", "user123");
        buyPaid(OrderUtils.TYPE_COURSE, courseId, "9.9");
        buyPaid(OrderUtils.TYPE_COLUMN, columnId, "20");

        ViewPager bought = boughtTab().findViewById(R.id.vp_bought);
        // Position 1 is the course page and position 2 the column page. Position 0, the VIP page,
        // is used in the next test.
        View courses = page(bought, 1);
        AppDriver.idleUntil(() -> AppDriver.texts(courses).contains("水墨入门"));
        assertEquals(1, ((RecyclerView) courses.findViewById(R.id.Rv_artist)).getAdapter().getItemCount());
        View columns = page(bought, 2);
        AppDriver.idleUntil(() -> AppDriver.texts(columns).contains("山水专栏"));
        RecyclerView list = columns.findViewById(R.id.Rv_artist);
        list.getChildAt(0).findViewById(R.id.rl_item).performClick();
        Intent detail = AppDriver.nextStarted();
        assertEquals(ColumnDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(columnId, detail.getStringExtra("columnId"));
    }

    @Test
    public void vipTabOpensVipAndShowsEndTimeOncePaymentIsPaid() {
        AppDriver.signIn("13800000021", "user123");
        MainActivity main = boughtTab();
        View vipPage = page(main.findViewById(R.id.vp_bought), 0);
        // Before buying, the VIP page shows exactly the not-a-member text and the open button.
        AppDriver.idleUntil(() -> AppDriver.texts(vipPage).equals(Arrays.asList("您还不是VIP会员", "开通VIP")));
        vipPage.findViewById(R.id.bt_becomeVip).performClick();
        OpenVipActivity open = AppDriver.followNext();
        RecyclerView tiles = open.findViewById(R.id.rv_vip);
        // The offer list has five tiles, and tile 1 is the quarterly one at 80.
        AppDriver.idleUntil(() -> tiles.getChildCount() == 5);
        tiles.getChildAt(1).findViewById(R.id.rl_item).performClick(); // 季度 ¥80
        open.findViewById(R.id.bt_open).performClick();
        Intent[] payIntent = new Intent[1];
        // The one-slot array lets the lambda keep the intent it took. The loop waits because the
        // order is created asynchronously before PayActivity is started.
        AppDriver.idleUntil(() -> (payIntent[0] = AppDriver.nextStarted()) != null);
        PayActivity pay = AppDriver.start(payIntent[0]);
        // The amount is shown with two decimals, so 80 appears as 80.00.
        assertTrue(AppDriver.texts(pay).containsAll(Arrays.asList("季度VIP", "80.00")));

        // The SDK reports the charge as paid, but the server's order is still unpaid. The screen
        // must therefore keep polling instead of finishing.
        Pingpp.answerPaidForTest(true);
        pay.findViewById(R.id.bt_payNow).performClick();
        AppDriver.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()); // charge answered
        // A wait of 2.5 s covers at least one poll at the 2 s interval, so the check below
        // reflects a poll that saw the order unpaid.
        long polled = System.currentTimeMillis() + 2500; // the order state is asked every 2 s
        AppDriver.idleUntil(() -> System.currentTimeMillis() > polled);
        assertFalse("the order is not paid on the server yet", pay.isFinishing());
        // Only after the server marks the order paid does a poll finish PayActivity with
        // RESULT_OK.
        server.api.markPaid(payIntent[0].getStringExtra("orderId"));
        AppDriver.idleUntil(pay::isFinishing);
        assertEquals(PayActivity.RESULT_OK, shadowOf(pay).getResultCode());
        // Handing that OK to OpenVipActivity must close it at once.
        shadowOf(open).receiveResult(payIntent[0], PayActivity.RESULT_OK, null);
        assertTrue(open.isFinishing());

        AppDriver.idleUntil(() -> vipPage.findViewById(R.id.Rl_vip).getVisibility() == View.VISIBLE);
        List<String> shown = AppDriver.texts(vipPage);
        // The first text is the VIP end time in the form yyyy-MM-dd HH:mm, and the open button
        // becomes the renewal button.
        assertTrue(shown.get(0).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        assertEquals("续费", ((Button) vipPage.findViewById(R.id.bt_continue)).getText().toString());
    }
}
