/*
 * Drives the VIP purchase flow under Robolectric against the rule's server. openVip starts the VIP
 * screen and waits until its list has five tiles, tile clicks one tile by its position, and order
 * presses the open button and then starts whichever activity the app queued next. Each test signs
 * in first and then reads the screens' texts, toasts and started intents after idling the main
 * looper.
 */
package com.torlanex.android.maoyaozhibo.ui.payment;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;

import com.torlanex.android.maoyaozhibo.AppDriver;
import com.torlanex.android.maoyaozhibo.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Open VIP: tiers, order, and the pay screen with the payment stand-in's unpaid answer. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * JUnit builds a new test instance for each test, so each test gets its own Server, whose api
     * field later marks orders paid.
     */
    @Rule
    public final AppDriver.Server server = new AppDriver.Server();

    private static OpenVipActivity openVip() {
        OpenVipActivity open = AppDriver.start(new Intent(AppDriver.app(), OpenVipActivity.class));
        // Until five tiles are bound, getChildAt for positions 0 to 4 can return null, so tile
        // must only be called after this wait.
        AppDriver.idleUntil(() -> ((RecyclerView) open.findViewById(R.id.rv_vip)).getChildCount() == 5);
        return open;
    }

    private static void tile(OpenVipActivity open, int position) {
        ((RecyclerView) open.findViewById(R.id.rv_vip)).getChildAt(position).findViewById(R.id.rl_item).performClick();
        // A fixed short idle lets the selection handler run, because there is no condition to wait
        // on.
        AppDriver.idleFor(10);
    }

    private static PayActivity order(OpenVipActivity open) {
        open.findViewById(R.id.bt_open).performClick();
        // A one-element array lets the lambda keep the intent from the poll that succeeded, since
        // a lambda can only capture effectively final locals.
        Intent[] next = new Intent[1];
        AppDriver.idleUntil(() -> (next[0] = AppDriver.nextStarted()) != null);
        // Robolectric records started activities but never launches them, so the pay screen is
        // built here from the queued intent.
        return AppDriver.start(next[0]);
    }

    @Test
    public void orderedVipPaidThroughAlipayEndsUnpaid() {
        AppDriver.signIn("13800000021", "user123");
        OpenVipActivity open = openVip();
        assertEquals(Arrays.asList("开通VIP", "每月", "¥30", "季度", "¥80", "半年", "¥150", "1年", "¥365", "超级VIP",
                "半月", "¥1", "特惠试用", "立即开通", "激活"), AppDriver.texts(open));
        // The texts above show four priced tiers and then the half-month trial at ¥1, so position
        // 4 is the trial and the pay screen must show its name, 1 and 1.00.
        tile(open, 4);
        PayActivity pay = order(open);
        assertTrue(AppDriver.texts(pay).containsAll(Arrays.asList("半月VIP", "1", "1.00")));
        pay.findViewById(R.id.rb_ali).performClick();
        // Choosing Alipay must uncheck WeChat, so the two radios behave as a single choice.
        assertFalse(((RadioButton) pay.findViewById(R.id.rb_wechat)).isChecked());
        pay.findViewById(R.id.bt_payNow).performClick();
        // No paid answer is set for the charge here, so it ends in the failure toast and both
        // screens stay open.
        AppDriver.idleUntil(() -> AppDriver.lastToast() != null);
        assertEquals("支付失败", AppDriver.lastToast());
        assertFalse(pay.isFinishing());
        assertFalse(open.isFinishing());
    }

    @Test
    public void inviteCodeFieldShowsForYearTierOnly() {
        AppDriver.signIn("13800000021", "user123");
        OpenVipActivity open = openVip();
        View invite = open.findViewById(R.id.et_inviteCode);
        assertEquals(View.GONE, invite.getVisibility());
        // Position 3 is the one-year tile. Only that tile shows the invite code field, and
        // choosing position 0 hides it again.
        tile(open, 3);
        assertEquals(View.VISIBLE, invite.getVisibility());
        assertTrue(((RecyclerView) open.findViewById(R.id.rv_vip)).getChildAt(3).findViewById(R.id.rl_item).isSelected());
        tile(open, 0);
        assertEquals(View.GONE, invite.getVisibility());
    }

    @Test
    public void payScreenShowsTheServersRefusal() {
        AppDriver.signIn("13800000021", "user123");
        OpenVipActivity open = openVip();
        PayActivity pay = order(open);
        // The order id reaches the pay screen as an intent extra. Marking that order paid on the
        // server first makes the server refuse the charge, and the screen passes the server's
        // message on as a toast.
        String orderId = pay.getIntent().getStringExtra("orderId");
        server.api.markPaid(orderId);
        pay.findViewById(R.id.bt_payNow).performClick();
        AppDriver.idleUntil(() -> AppDriver.lastToast() != null);
        assertEquals("订单已支付", AppDriver.lastToast());
    }
}
