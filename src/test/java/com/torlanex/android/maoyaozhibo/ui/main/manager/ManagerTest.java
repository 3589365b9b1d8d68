/*
 * Tests the management screens for the root and agent accounts: the entries of ManagerActivity,
 * the agent and own-account lists in AgentManagerActivity, and the create and edit form
 * AddAgentActivity. open clicks an entry, follows the started list screen and waits for its
 * refresh to end. submit fills the form, submits it and hands the form's result code to the list
 * by hand, because under Robolectric results between activities are delivered only through
 * receiveResult. login builds a separate login screen to show on the server that new or changed
 * accounts can or cannot sign in. The userRole it stores shows which role an account was given.
 */
package com.torlanex.android.maoyaozhibo.ui.main.manager;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.torlanex.android.maoyaozhibo.AppDriver;
import com.torlanex.android.maoyaozhibo.R;
import com.torlanex.android.maoyaozhibo.ui.artist.ArtistListActivity;
import com.torlanex.android.maoyaozhibo.ui.login.LoginActivity;
import com.torlanex.android.maoyaozhibo.ui.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.torlanex.android.maoyaozhibo.AppDriver.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ManagerTest {
    @Rule
    public final AppDriver.Server server = new AppDriver.Server();

    /** The mine tab of the main screen, once the user's info has come. */
    private MainActivity mine(String phone, String password) {
        AppDriver.signIn(phone, password);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.viewPager_main)).setCurrentItem(3);
        // Il_id holding more than one text marks that the user info has loaded.
        AppDriver.idleUntil(() -> main.findViewById(R.id.Il_id) != null && AppDriver.texts(main.findViewById(R.id.Il_id)).size() > 1);
        // Drains the activities the main screen started by itself, so later nextStarted and
        // followNext calls see only what the test clicks.
        while (AppDriver.nextStarted() != null) {
            // drops what the main screen opened on its own
        }
        return main;
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).isShown();
    }

    /** Clicks a view of a screen and waits for the list screen it opens to load. */
    private static <T extends Activity> T open(View clicked) {
        clicked.performClick();
        T list = AppDriver.followNext();
        SwipeRefreshLayout swipe = list.findViewById(R.id.swipe);
        // A list screen without a swipe view counts as loaded at once. The extra 50 ms lets rows
        // bind before they are read.
        AppDriver.idleUntil(() -> swipe == null || !swipe.isRefreshing());
        AppDriver.idleFor(50);
        return list;
    }

    private static RecyclerView listOf(Activity a) {
        return a.findViewById(R.id.recyclerView);
    }

    /** The texts of each row of a list. */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Fills the add or edit screen, submits and hands its result back to the list that opened it. */
    private static void submit(Activity list, AddAgentActivity form, String name, String password, String remark) {
        // A null name leaves the username as it is, either typed earlier or filled in by the edit
        // screen.
        if (name != null) type(form, R.id.et_userName, name);
        type(form, R.id.et_password, password);
        type(form, R.id.et_mark, remark);
        form.findViewById(R.id.tv_submit).performClick();
        AppDriver.idleUntil(form::isFinishing);
        // Takes the intent the list started for a result and replays it with the form's result
        // code, so the list's result handling runs and starts a refresh.
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, shadowOf(form).getResultCode(), null);
        // Waits for that refresh to end so the asserts read the reloaded rows.
        AppDriver.idleUntil(() -> !((SwipeRefreshLayout) list.findViewById(R.id.swipe)).isRefreshing());
        AppDriver.idleFor(50);
    }

    /** Whether the login screen lets this phone and password in, and its toast when it doesn't. */
    private static String login(String phone, String password) {
        // Cleared so that an earlier toast, such as the create or edit toast, is not read as this
        // login's answer.
        org.robolectric.shadows.ShadowToast.reset();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.login(phone, "", "", password, 3, "");
        AppDriver.idleUntil(() -> login.isFinishing() || AppDriver.lastToast() != null);
        return login.isFinishing() ? "ok" : AppDriver.lastToast();
    }

    @Test
    public void managerEntriesOpenTheirLists() {
        AppDriver.signIn("13800000001", "root123");
        ManagerActivity manager = Robolectric.buildActivity(ManagerActivity.class).setup().get();
        // The banner and artist entries open ArtistListActivity, and the agent and own-account
        // entries open AgentManagerActivity. Each screen's first text is its title.
        ArtistListActivity banner = open(manager.findViewById(R.id.manager_banner));
        AppDriver.idleUntil(() -> AppDriver.texts(banner).contains("林墨"));
        assertEquals("轮播管理", AppDriver.texts(banner).get(0));
        ArtistListActivity artists = open(manager.findViewById(R.id.manager_artist));
        AppDriver.idleUntil(() -> AppDriver.texts(artists).contains("周远"));
        assertEquals("达人管理", AppDriver.texts(artists).get(0));
        AgentManagerActivity agents = open(manager.findViewById(R.id.manager_agent));
        assertEquals("代理商管理", AppDriver.texts(agents).get(0));
        // The seeded agent's row, flattened by rows(): ID, earnings, username, nickname, remark,
        // invite code, invited count, then the edit and delete buttons.
        assertEquals("ID:10002 收益：0.00 用户名：13800000002 昵称：代理商一号 备注：华东区 邀请码MY10002 已邀请0位艺术家 编辑 删除",
                rows(listOf(agents)).get(0));
        AgentManagerActivity own = open(manager.findViewById(R.id.manager_proprietary));
        assertEquals("自营账号", AppDriver.texts(own).get(0));
        // The own-account list starts with three seeded accounts, and this row shows course and
        // column counts in place of the invite fields.
        assertEquals(3, listOf(own).getAdapter().getItemCount());
        assertEquals("ID:10011 用户名：13800000011 昵称：林墨 备注： 课程数0 专栏数0 编辑 删除", rows(listOf(own)).get(0));
    }

    private static AgentManagerActivity managerList(int type) {
        AppDriver.signIn("13800000001", "root123");
        ManagerActivity manager = Robolectric.buildActivity(ManagerActivity.class).setup().get();
        // Any type other than AGENT opens the own-account entry.
        return open(manager.findViewById(type == AgentManagerActivity.AGENT ? R.id.manager_agent : R.id.manager_proprietary));
    }

    private static AlertDialog confirm(View delete) {
        delete.performClick();
        // The confirmation dialog is the newest one after the delete click.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void addAgentChecksFieldsThenListsTheAgentWhoCanLogIn() {
        AgentManagerActivity agents = managerList(AgentManagerActivity.AGENT);
        // Runs the add item as if it had been chosen from the options menu.
        shadowOf(agents).clickMenuItem(R.id.add);
        AddAgentActivity form = AppDriver.followNext();
        assertEquals("新建代理商", AppDriver.texts(form).get(0));
        // With the form empty, only the username gets an error. Once a username is typed, the next
        // submit flags the password, so the checks run in order.
        form.findViewById(R.id.tv_submit).performClick();
        assertEquals("请输入用户名", ((EditText) form.findViewById(R.id.et_userName)).getError().toString());
        type(form, R.id.et_userName, "13900000031");
        form.findViewById(R.id.tv_submit).performClick();
        assertEquals("请输入密码", ((EditText) form.findViewById(R.id.et_password)).getError().toString());
        // The name is null because it was typed above.
        submit(agents, form, null, "new123", "西南区");
        assertEquals("创建成功", AppDriver.lastToast());
        assertEquals(2, listOf(agents).getAdapter().getItemCount());
        // The new agent's nickname defaults to its username, and it gets an invite code starting
        // with MY.
        assertTrue(rows(listOf(agents)).get(1).contains("用户名：13900000031 昵称：13900000031 备注：西南区 邀请码MY"));
        assertEquals("ok", login("13900000031", "new123"));
        // The role stored by the login shows the new account is an agent.
        assertEquals("ROLE_AGENTS", com.torlanex.android.devlibs.utils.DataManager.readTempData("userRole"));
    }

    @Test
    public void editAgentKeepsNameAndChangesRemarkAndPassword() {
        AgentManagerActivity agents = managerList(AgentManagerActivity.AGENT);
        listOf(agents).getChildAt(0).findViewById(R.id.edit).performClick();
        AddAgentActivity form = AppDriver.followNext();
        assertEquals(java.util.Arrays.asList("编辑代理商信息", "代理商用户名", "13800000002", "代理商密码", "代理商备注", "华东区", "确定"),
                AppDriver.texts(form));
        // On edit the username field cannot take focus, so only the password and the remark
        // change.
        assertFalse(form.findViewById(R.id.et_userName).isFocusable());
        submit(agents, form, null, "agent456", "华北区");
        assertEquals("操作成功", AppDriver.lastToast());
        assertTrue(rows(listOf(agents)).get(0).contains("备注：华北区"));
        // After the edit, the old password is refused and the new one signs in.
        assertEquals("用户名或密码错误", login("13800000002", "agent123"));
        assertEquals("ok", login("13800000002", "agent456"));
    }

    @Test
    public void deleteAccountAsksFirstThenDisablesIt() {
        AgentManagerActivity own = managerList(AgentManagerActivity.PROPRIETARY);
        // Deletes row 1 of the own-account list. The dialog quotes that account's username.
        AlertDialog dialog = confirm(listOf(own).getChildAt(1).findViewById(R.id.delete));
        assertEquals("确定要删除账号\"13800000012\"吗？", AppDriver.texts(dialog.getWindow().getDecorView()).get(0));
        // Cancelling leaves all three rows.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(3, listOf(own).getAdapter().getItemCount());
        confirm(listOf(own).getChildAt(1).findViewById(R.id.delete)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming removes the row after the server answers, leaving two.
        AppDriver.idleUntil(() -> listOf(own).getAdapter().getItemCount() == 2);
        assertEquals("操作成功", AppDriver.lastToast());
        // The deleted account is disabled rather than erased, so login gives the disabled message
        // instead of wrong-password.
        assertEquals("账号已停用", login("13800000012", "artist123"));
    }

    @Test
    public void agentAddsSubAgentsAndSeesTheArtistsItInvited() {
        // A new user signs in through the other login type and binds the agent's invite code,
        // which gives the agent one invited artist to list.
        LoginActivity quick = Robolectric.buildActivity(LoginActivity.class).setup().get();
        quick.login("wx-openid-1", "", "画画的小李", "", 1, "");
        AppDriver.idleUntil(quick::isFinishing);
        // After that login, the invite-code screen is the next activity started.
        Activity invite = AppDriver.followNext();
        type(invite, R.id.et_inviteCode, "MY10002");
        invite.findViewById(R.id.bt_submit).performClick();
        AppDriver.idleUntil(invite::isFinishing);

        MainActivity mine = mine("13800000002", "agent123");
        AgentManagerActivity invited = open(mine.findViewById(R.id.ll_agent));
        assertEquals("邀请的达人", AppDriver.texts(invited).get(0));
        // The invited list holds exactly that user's row, with the nickname given at login, and it
        // has no add button.
        assertEquals(java.util.Collections.singletonList("ID:" + "20001 收益：0.00 微信登录用户 昵称：画画的小李 课程数0 专栏数0"), rows(listOf(invited)));
        assertFalse(AppDriver.texts(invited).contains("新建"));

        AgentManagerActivity subAgents = open(mine.findViewById(R.id.Il_agentManager));
        // With no sub-agents yet, the no-data view shows, and it must hide once one is created.
        assertTrue(shown(subAgents, R.id.base_noData));
        shadowOf(subAgents).clickMenuItem(R.id.add);
        submit(subAgents, AppDriver.followNext(), "13900000041", "sub123", "");
        assertEquals("创建成功", AppDriver.lastToast());
        assertFalse(shown(subAgents, R.id.base_noData));
        assertTrue(rows(listOf(subAgents)).get(0).contains("用户名：13900000041"));
        assertEquals("ok", login("13900000041", "sub123"));
        assertEquals("ROLE_AGENTS", com.torlanex.android.devlibs.utils.DataManager.readTempData("userRole"));
    }

    @Test
    public void ownAccountFormRegistersAnArtistAndRefusesATakenName() {
        AgentManagerActivity own = managerList(AgentManagerActivity.PROPRIETARY);
        shadowOf(own).clickMenuItem(R.id.add);
        AddAgentActivity form = AppDriver.followNext();
        assertEquals(java.util.Arrays.asList("新建账号", "账号用户名", "账号密码", "账号备注", "确定"), AppDriver.texts(form));
        // A username that is already taken passes the form checks and is refused by the server
        // with a toast, while the form stays open.
        type(form, R.id.et_userName, "13800000011");
        type(form, R.id.et_password, "x");
        form.findViewById(R.id.tv_submit).performClick();
        AppDriver.idleUntil(() -> AppDriver.lastToast() != null);
        assertEquals("用户名已存在", AppDriver.lastToast());
        assertFalse(form.isFinishing());
        // The same form then succeeds with a free name, and the list grows from three rows to
        // four.
        submit(own, form, "13900000051", "art123", "新签");
        assertEquals(4, listOf(own).getAdapter().getItemCount());
        assertEquals("ok", login("13900000051", "art123"));
        // Accounts created from the own-account list get ROLE_ADMIN rather than the agent role.
        assertEquals("ROLE_ADMIN", com.torlanex.android.devlibs.utils.DataManager.readTempData("userRole"));
    }
}
