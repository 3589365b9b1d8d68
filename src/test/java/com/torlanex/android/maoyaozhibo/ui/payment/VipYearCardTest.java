/*
 * Tests the VIP year-card manager that is reached from page 3 of the main pager. cardsFromMineTab
 * opens the manager, tab switches its pager and returns that page's view once it shows text, and
 * clipboard reads back copied text. The first test buys cards by count, pays only the last order,
 * and checks the not-activated list and sharing. The second test makes a paid card order through
 * the API, copies the card number, activates it from another account on the VIP screen, and checks
 * that the card has moved to the activated tab.
 */
package com.torlanex.android.maoyaozhibo.ui.payment;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.pingplusplus.android.Pingpp;
import com.torlanex.android.maoyaozhibo.AppDriver;
import com.torlanex.android.maoyaozhibo.R;
import com.torlanex.android.maoyaozhibo.model.Re_CreateOrderModel;
import com.torlanex.android.maoyaozhibo.ui.common.ShareActivity;
import com.torlanex.android.maoyaozhibo.ui.main.MainActivity;
import com.torlanex.android.maoyaozhibo.utils.OrderUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VipYearCardTest {
    @Rule
    public final AppDriver.Server server = new AppDriver.Server();

    private static VIPYearCardManagerActivity cardsFromMineTab() {
        MainActivity main = AppDriver.start(new Intent(AppDriver.app(), MainActivity.class));
        ((ViewPager) main.findViewById(R.id.viewPager_main)).setCurrentItem(3);
        AppDriver.idleFor(100);
        main.findViewById(R.id.Il_vipYearCard).performClick();
        return AppDriver.followNext();
    }

    private static View tab(VIPYearCardManagerActivity cards, int position) {
        ViewPager pager = cards.findViewById(R.id.vp_yearCard);
        pager.setCurrentItem(position);
        AppDriver.idleFor(100);
        // The view comes from the adapter's item at the same position. The wait for any text
        // covers that page's asynchronous load.
        View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView();
        AppDriver.idleUntil(() -> AppDriver.texts(page).size() > 0);
        return page;
    }

    private static String clipboard(Context context) {
        // ClipboardManager.getText returns null when nothing was copied, so callers must press a
        // copy button first.
        return ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
    }

    @Test
    public void boughtCardsArePricedByCountPaidAndListedNotActivated() {
        AppDriver.signIn("13800000021", "user123");
        VIPYearCardManagerActivity cards = cardsFromMineTab();
        EditText count = cards.findViewById(R.id.et_number);
        // An empty count, zero and an eleven-digit count all get the same field error. None of
        // them starts a screen, which the null next-intent check below confirms.
        for (String wrong : new String[]{"", "0", "99999999999"}) {
            count.setText(wrong);
            cards.findViewById(R.id.bt_buy).performClick();
            assertEquals("请输入购买数量", String.valueOf(count.getError()));
        }
        assertNull(AppDriver.nextStarted());
        Intent[] next = new Intent[1];
        PayActivity pay = null;
        // Each pair is a count and its expected total: 2 cards make 730.00 and 3 make 1095.00, so
        // the total is the count times 365.
        for (String[] buy : new String[][]{{"2", "730.00"}, {"3", "1095.00"}}) { // a second buy on the same screen
            // Backing out of the first, unpaid pay screen shows that the same manager can order
            // again. Only the second order, for three cards, gets paid.
            if (pay != null) pay.onBackPressed(); // back from the unpaid pay screen
            count.setText(buy[0]);
            cards.findViewById(R.id.bt_buy).performClick();
            AppDriver.idleUntil(() -> (next[0] = AppDriver.nextStarted()) != null);
            pay = AppDriver.start(next[0]);
            assertTrue(AppDriver.texts(pay).contains(buy[1]));
        }
        // Makes the charge call report success.
        Pingpp.answerPaidForTest(true);
        pay.findViewById(R.id.bt_payNow).performClick();
        // The latest dialog closing marks the charge answer's arrival. next[0] still holds the
        // three-card order's intent, and once that order is marked paid the pay screen finishes.
        AppDriver.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()); // charge answered
        server.api.markPaid(next[0].getStringExtra("orderId"));
        AppDriver.idleUntil(pay::isFinishing);

        // Tab 2 lists the not-activated cards. Three items match the paid three-card order,
        // because the two-card order was never paid.
        View notActivated = tab(cards, 2);
        AppDriver.idleUntil(() -> AppDriver.texts(notActivated).contains("共3张未激活"));
        RecyclerView list = notActivated.findViewById(R.id.rv_activationList);
        assertEquals(3, list.getAdapter().getItemCount());
        list.getChildAt(0).findViewById(R.id.bt_share).performClick();
        ShareActivity share = AppDriver.followNext();
        assertEquals(Arrays.asList("微信好友", "QQ好友"), AppDriver.texts(share));
        share.findViewById(R.id.layout_share_QQ).performClick();
        AppDriver.idleUntil(share::isFinishing);
        // Choosing QQ finishes the share screen with the success toast.
        assertEquals("分享成功", AppDriver.lastToast());
    }

    @Test
    public void cardCodeAwakenedOnOpenVipMovesToActivatedTab() {
        AppDriver.signIn("13800000021", "user123");
        // A single year-card item with reference 6 and amount 365, once marked paid, gives the
        // buyer one card without going through the pay screen.
        Re_CreateOrderModel order = new Re_CreateOrderModel();
        Re_CreateOrderModel.OrderItemInfo item = new Re_CreateOrderModel.OrderItemInfo();
        item.setType(OrderUtils.TYPE_VIP_CARD);
        item.setReferenceId("6");
        item.setAmount("365");
        order.setOrderItemInfoList(Collections.singletonList(item));
        server.api.markPaid(AppDriver.call("/order/createorder", order).getJSONObject("result").getString("id"));
        VIPYearCardManagerActivity cards = cardsFromMineTab();
        tab(cards, 2).findViewById(R.id.bt_copy).performClick();
        assertEquals("复制成功", AppDriver.lastToast());
        String cardId = clipboard(cards);

        AppDriver.signIn("13800000012", "artist123");
        OpenVipActivity open = AppDriver.start(new Intent(AppDriver.app(), OpenVipActivity.class));
        EditText code = open.findViewById(R.id.et_cardId);
        // With the field still empty, pressing activate only sets the field error.
        open.findViewById(R.id.bt_activate).performClick();
        assertEquals("请输入VIP年卡卡号", String.valueOf(code.getError()));
        code.setText(cardId);
        // The same card number is activated twice, and the second attempt fails, so a card can be
        // used only once. Resetting the toasts stops the next wait from matching the previous
        // toast.
        for (String expected : new String[]{"激活成功", "激活失败"}) {
            open.findViewById(R.id.bt_activate).performClick();
            AppDriver.idleUntil(() -> expected.equals(AppDriver.lastToast()));
            org.robolectric.shadows.ShadowToast.reset();
        }

        // Back as the buyer, a newly opened manager lists the card on the activated tab along with
        // the activating account's nickname. The not-activated tab then shows only the empty-state
        // text.
        AppDriver.signIn("13800000021", "user123");
        cards = cardsFromMineTab();
        View activated = tab(cards, 1);
        // The activated page is waited on until it has four texts, so that the first three can be
        // compared.
        AppDriver.idleUntil(() -> AppDriver.texts(activated).size() == 4);
        assertEquals(Arrays.asList("共1张已激活", cardId, "苏青"), AppDriver.texts(activated).subList(0, 3));
        assertEquals(Collections.singletonList("暂无数据"), AppDriver.texts(tab(cards, 2)));
    }
}
