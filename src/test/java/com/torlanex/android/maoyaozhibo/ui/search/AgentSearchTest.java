/*
 * Tests the manager's single search over agents and own accounts. managerList signs in as the root
 * manager, opens the agent manager with a list type and waits until its refresh spinner stops.
 * search opens the search from the menu, types a keyword, presses Enter and waits for results,
 * while enter only types and presses. The tests cover a remark search that reloads after an edit,
 * a confirmed delete that blocks the account's login, and overlapping searches along with a failed
 * search during paging.
 */
package com.torlanex.android.maoyaozhibo.ui.search;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.EditText;

import com.torlanex.android.maoyaozhibo.AppDriver;
import com.torlanex.android.maoyaozhibo.R;
import com.torlanex.android.maoyaozhibo.ui.login.LoginActivity;
import com.torlanex.android.maoyaozhibo.ui.main.manager.AddAgentActivity;
import com.torlanex.android.maoyaozhibo.ui.main.manager.AgentManagerActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.torlanex.android.maoyaozhibo.AppDriver.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The agent and account searches a manager opens from the agent manager's lists. */
@RunWith(RobolectricTestRunner.class)
public class AgentSearchTest {
    @Rule
    public final AppDriver.Server server = new AppDriver.Server();

    /** The root manager's agent or own-account list, as the manager screen opens it. */
    private static AgentManagerActivity managerList(int type) {
        AppDriver.signIn("13800000001", "root123");
        AgentManagerActivity list = AppDriver.start(new Intent(AppDriver.app(), AgentManagerActivity.class).putExtra("type", type));
        // The first list load must end before the menu is used, so the wait is on the spinner
        // stopping.
        AppDriver.idleUntil(() -> !((SwipeRefreshLayout) list.findViewById(R.id.swipe)).isRefreshing());
        return list;
    }

    /** Opens the list's search, types a keyword in the focused input and presses Enter. */
    private static SingleSearchActivity search(AgentManagerActivity list, String keyword) {
        shadowOf(list).clickMenuItem(R.id.search);
        SingleSearchActivity search = AppDriver.followNext();
        EditText input = search.findViewById(R.id.et_search);
        shadowOf(search).setCurrentFocus(input);
        input.setText(keyword);
        // A full key press is sent here. The enter helper sends only the down event, and the last
        // test shows that this alone starts a search.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        AppDriver.idleUntil(() -> ((RecyclerView) search.findViewById(R.id.Rv_artist)).getAdapter().getItemCount() > 0);
        // The short idle after the first item appears lets the remaining rows bind before rows
        // reads them.
        AppDriver.idleFor(50);
        return search;
    }

    @Test
    public void agentSearchFindsByRemarkAndReloadsAfterEdit() {
        SingleSearchActivity search = search(managerList(AgentManagerActivity.AGENT), "华东");
        RecyclerView found = search.findViewById(R.id.Rv_artist);
        assertEquals(1, found.getAdapter().getItemCount());
        // A row starts with ID, income, username, nickname, remark and invite code. The keyword
        // appears only in the remark, so remarks are searched.
        assertTrue(rows(found).get(0).startsWith("ID：10002 收益：0.00 用户名：13800000002 昵称：代理商一号 备注：华东区 邀请码MY10002"));
        found.getChildAt(0).findViewById(R.id.edit).performClick();
        AddAgentActivity form = AppDriver.followNext();
        assertEquals("编辑代理商信息", AppDriver.texts(form).get(0));
        ((EditText) form.findViewById(R.id.et_mark)).setText("华东区总代");
        form.findViewById(R.id.tv_submit).performClick();
        AppDriver.idleUntil(form::isFinishing);
        // Robolectric does not deliver activity results by itself. The form's result code is
        // handed back as the answer to the request the search started, which triggers the reload
        // checked next.
        shadowOf(search).receiveResult(shadowOf(search).getNextStartedActivityForResult().intent, shadowOf(form).getResultCode(), null);
        AppDriver.idleUntil(() -> rows(found).get(0).contains("备注：华东区总代"));
    }

    @Test
    public void accountSearchDeletesAfterConfirm() {
        SingleSearchActivity search = search(managerList(AgentManagerActivity.PROPRIETARY), "苏");
        RecyclerView found = search.findViewById(R.id.Rv_artist);
        // An account row shows an empty remark, course and column counts, and its edit and delete
        // buttons.
        assertEquals(java.util.Collections.singletonList("ID：10012 用户名：13800000012 昵称：苏青 备注： 课程数0 专栏数0 编辑 删除"), rows(found));
        found.getChildAt(0).findViewById(R.id.delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirmation names the account by its username.
        assertEquals("确定要删除账号\"13800000012\"吗？", AppDriver.texts(dialog.getWindow().getDecorView()).get(0));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idleUntil(() -> found.getAdapter().getItemCount() == 0);
        // Confirming removes the row and shows the success toast. The reset makes sure the next
        // toast that is read comes from the login.
        assertEquals("操作成功", AppDriver.lastToast());
        ShadowToast.reset();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A login as the deleted account is refused with the disabled-account toast, so deleting
        // stops that account from signing in.
        login.login("13800000012", "", "", "artist123", 3, "");
        AppDriver.idleUntil(() -> AppDriver.lastToast() != null);
        assertEquals("账号已停用", AppDriver.lastToast());
    }

    /** Types a keyword in the search input and presses Enter, without waiting for the answer. */
    private static void enter(SingleSearchActivity search, String keyword) {
        EditText input = search.findViewById(R.id.et_search);
        shadowOf(search).setCurrentFocus(input);
        input.setText(keyword);
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void aNewSearchReplacesTheRunningOneAndAFailedSearchKeepsItsPage() {
        AgentManagerActivity list = managerList(AgentManagerActivity.AGENT);
        // Registers 25 agents whose usernames share the prefix searched below, which is more than
        // one result page.
        for (int i = 10; i < 35; i++) AppDriver.call("/auth/registerAgents", "{\"username\":\"139000000" + i + "\",\"password\":\"a\"}");
        shadowOf(list).clickMenuItem(R.id.search);
        SingleSearchActivity search = AppDriver.followNext();
        RecyclerView found = search.findViewById(R.id.Rv_artist);
        enter(search, "华东");
        // The second query is sent before the first has been answered. Ending at exactly 20 rows
        // that all match the prefix shows that the later query replaced the earlier one, and that
        // a page holds 20 rows.
        enter(search, "1390000"); // while 华东 is still on its way
        AppDriver.idleUntil(() -> found.getAdapter().getItemCount() == 20);
        assertTrue(rows(found).get(0).contains("用户名：1390000"));

        // offline keeps the network down while the repeated search runs, until the failure toast
        // appears. The page already loaded has to survive the failure.
        AppDriver.offline(() -> enter(search, "1390000"), () -> "操作失败".equals(AppDriver.lastToast())); // the network is down for this search
        found.scrollToPosition(19);
        // Scrolling to the last loaded row fetches the next page, giving 20 plus the 5 left over.
        // The fixed idle then checks that no further or duplicate page arrives.
        AppDriver.idleUntil(() -> found.getAdapter().getItemCount() >= 25);
        AppDriver.idleFor(300);
        assertEquals(25, found.getAdapter().getItemCount());
    }
}
