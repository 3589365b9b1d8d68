/*
 * Tests the wallet screen, its income and spending pager, and the withdraw screen. buyPaid creates
 * a one-item order through the API as whoever is signed in and marks it paid on the rule's server,
 * so purchases exist without using the pay screen. The first test seeds a course sale and a VIP
 * purchase for one account, then checks both tabs and the withdraw balance. The second test
 * recreates the wallet and checks that each tab keeps its own list, and that a refresh answered
 * without a result empties the list.
 */
package com.torlanex.android.maoyaozhibo.ui.payment;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.torlanex.android.maoyaozhibo.AppDriver;
import com.torlanex.android.maoyaozhibo.R;
import com.torlanex.android.maoyaozhibo.model.Re_BuildCourseModel;
import com.torlanex.android.maoyaozhibo.model.Re_CreateOrderModel;
import com.torlanex.android.maoyaozhibo.ui.main.MainActivity;
import com.torlanex.android.maoyaozhibo.utils.OrderUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    @Rule
    public final AppDriver.Server server = new AppDriver.Server();

    /**
     * type selects the kind of item. Callers pass a categoryId for a VIP item and a referenceId
     * for a course, leaving the other field null.
     */
    private void buyPaid(int type, String referenceId, String categoryId, String amount) {
        Re_CreateOrderModel order = new Re_CreateOrderModel();
        Re_CreateOrderModel.OrderItemInfo item = new Re_CreateOrderModel.OrderItemInfo();
        item.setType(type);
        item.setReferenceId(referenceId);
        item.setCategoryId(categoryId);
        item.setAmount(amount);
        order.setOrderItemInfoList(Collections.singletonList(item));
        // markPaid takes the id found under result in the create-order answer.
        server.api.markPaid(AppDriver.call("/order/createorder", order).getJSONObject("result").getString("id"));
    }

    @Test
    public void walletListsIncomeAndSpendingAndWithdrawShowsTheBalance() {
        // The artist publishes a 9.9 course and buys a VIP for 30. The user then buys that course,
        // and the artist signs back in. This leaves the artist with one sale as income and one VIP
        // purchase as spending.
        AppDriver.signIn("13800000011", "artist123");
        Re_BuildCourseModel course = new Re_BuildCourseModel();
        course.setTitle("水墨入门");
        course.setType("2");
        course.setPrice("9.9");
        String courseId = AppDriver.call("/course/addcourse", course).getJSONObject("result").getString("id");
        buyPaid(OrderUtils.TYPE_VIP, null, "1", "30");
        AppDriver.signIn("13800000021", "user123");
        buyPaid(OrderUtils.TYPE_COURSE, courseId, null, "9.9");
        AppDriver.signIn("13800000011", "artist123");

        MainActivity main = AppDriver.start(new Intent(AppDriver.app(), MainActivity.class));
        ((ViewPager) main.findViewById(R.id.viewPager_main)).setCurrentItem(3);
        AppDriver.idleFor(100);
        main.findViewById(R.id.Il_pac).performClick();
        PackageActivity wallet = AppDriver.followNext();
        ViewPager pager = wallet.findViewById(R.id.vp_bought);
        View income = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView();
        AppDriver.idleUntil(() -> AppDriver.texts(income).size() > 0);
        // An income row starts with the buyer's nickname, the sale kind and the course title. The
        // amount at index 4 is shown with two decimals, so 9.9 appears as ¥9.90.
        assertEquals(Arrays.asList("学员小王", "出售课程", "水墨入门"), AppDriver.texts(income).subList(0, 3));
        assertEquals("¥9.90", AppDriver.texts(income).get(4));
        pager.setCurrentItem(1);
        AppDriver.idleFor(100);
        View spending = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView();
        AppDriver.idleUntil(() -> AppDriver.texts(spending).contains("购买VIP"));
        // The spending tab shows the VIP purchase, with 30 formatted as ¥30.00.
        assertEquals("¥30.00", AppDriver.texts(spending).get(4));

        wallet.findViewById(R.id.down).performClick();
        ReflectActivity withdraw = AppDriver.followNext();
        AppDriver.idleUntil(() -> AppDriver.texts(withdraw).contains("9.90"));
        // Only the sale income counts as withdrawable, 9.90, with 0.00 already withdrawn. The
        // 30.00 spent on the VIP does not lower it.
        assertEquals(Arrays.asList("可提现金额", "9.90", "已提现金额", "0.00"), AppDriver.texts(withdraw).subList(0, 4));
        // The copy button puts the withdraw account name on the clipboard and shows the copy
        // toast.
        withdraw.findViewById(R.id.copy_wxName).performClick();
        assertEquals("复制成功", AppDriver.lastToast());
        assertEquals("example_account",
                ((ClipboardManager) withdraw.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
    }

    @Test
    public void recreatedWalletKeepsEachTabsListAndARefreshToNoResultShowsNoData() {
        AppDriver.signIn("13800000011", "artist123");
        // This account has a spending record only, so its income tab must end up empty.
        buyPaid(OrderUtils.TYPE_VIP, null, "1", "30"); // spending only
        // setup runs create, start and resume. The idle lets the first loads finish, and recreate
        // then destroys and rebuilds the activity as a configuration change would.
        ActivityController<PackageActivity> controller = Robolectric.buildActivity(PackageActivity.class).setup();
        AppDriver.idleFor(300);
        PackageActivity wallet = controller.recreate().get();
        ViewPager pager = wallet.findViewById(R.id.vp_bought);
        // After recreation the restored fragments are found by the tag that FragmentPagerAdapter
        // gives them, android:switcher:<pager id>:<position>.
        View income = wallet.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_bought + ":0").getView();
        // The income tab shows its empty view and no VIP row, so the two tabs do not share one
        // list.
        AppDriver.idleUntil(() -> income.findViewById(R.id.noData).getVisibility() == View.VISIBLE);
        assertFalse(AppDriver.texts(income).contains("购买VIP"));
        pager.setCurrentItem(1);
        AppDriver.idleFor(100);
        PackageFragment out = (PackageFragment) wallet.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_bought + ":1");
        AppDriver.idleUntil(() -> AppDriver.texts(out.getView()).contains("购买VIP"));
        // The server's answer for that path is replaced with a success code and no result, so a
        // refresh must empty the spending list.
        server.api.answers.put("/user/getIncomeResponse", "{\"code\":100,\"msg\":\"success\"}");
        out.onRefresh();
        AppDriver.idleUntil(() -> out.getView().findViewById(R.id.noData).getVisibility() == View.VISIBLE);
        // The extra idle gives any late list update time to show before the final check.
        AppDriver.idleFor(100);
        assertFalse(AppDriver.texts(out.getView()).contains("购买VIP"));
    }
}
