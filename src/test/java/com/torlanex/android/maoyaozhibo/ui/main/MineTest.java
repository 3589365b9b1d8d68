/*
 * Tests the mine tab of the main screen for three roles, and the settings and invite-code screens
 * it leads to. openMine signs in, builds MainActivity, taps the fifth tab and finds the
 * MineFragment's view. It then waits until the name is filled in or some activity has been
 * started, the second case covering an expired token that sends the user to login. openedByItems
 * clicks every shown item and records what each one starts, so a role's whole menu is compared in
 * order. Screens that return a result are followed with followNext, and their result is handed
 * back to main with receiveResult to check that the tab reloads.
 */
package com.torlanex.android.maoyaozhibo.ui.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.torlanex.android.devlibs.utils.DataManager;
import com.torlanex.android.maoyaozhibo.AppDriver;
import com.torlanex.android.maoyaozhibo.R;
import com.torlanex.android.maoyaozhibo.ui.course.BuildCourseTest;
import com.torlanex.android.maoyaozhibo.ui.login.InputInviteCodeActivity;
import com.torlanex.android.maoyaozhibo.ui.login.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MineTest {
    @Rule
    public final AppDriver.Server server = new AppDriver.Server();
    /**
     * The two pages that the contact and about items open in WebViewActivity. openedByItems
     * records the url instead of the class name for that activity, so these appear in the expected
     * lists.
     */
    private static final String CONTACT = "http://www.streaming.example/contactus.html", ABOUT = "http://www.streaming.example/about.html";
    /**
     * Kept in a field so that tests can peek at intents main started for a result and deliver
     * results back to it.
     */
    private MainActivity main;

    /** Signs in (when phone is given), opens the main screen and taps the mine tab. */
    private View openMine(String phone, String password) {
        // A null phone skips sign-in and keeps whatever token is already stored, which the
        // expired-token case needs.
        if (phone != null) {
            AppDriver.signIn(phone, password);
        }
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.tabLayout_main)).getChildAt(4).performClick();
        // findFirst().get() throws when no MineFragment has been added, which fails the test at
        // once.
        View mine = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MineFragment).findFirst().get().getView();
        // Ends on a non-empty name or on a pending started activity, as when a rejected token
        // sends the app to login. Without the second condition, that case would never satisfy the
        // wait.
        AppDriver.idleUntil(() -> mine.findViewById(R.id.tv_name) != null
                && ((TextView) mine.findViewById(R.id.tv_name)).length() > 0 || shadowOf(AppDriver.app()).peekNextStartedActivity() != null);
        return mine;
    }

    /** The screens the visible items of the mine tab open, in layout order. */
    private static List<String> openedByItems(View mine) {
        List<String> opened = new ArrayList<>();
        for (int id : new int[]{R.id.setting, R.id.Il_live, R.id.Il_focus, R.id.Il_pac, R.id.ll_agent, R.id.Il_vipYearCard,
                R.id.Il_manager, R.id.Il_agentManager, R.id.Il_addInviteCode, R.id.Il_editPw, R.id.Il_connectUs, R.id.Il_about}) {
            View item = mine.findViewById(id);
            // An item counts only when it and its parent are both visible, because roles hide
            // whole groups as well as single items.
            if (item.getVisibility() == View.VISIBLE && ((View) item.getParent()).getVisibility() == View.VISIBLE) {
                item.performClick();
                Intent next = AppDriver.nextStarted();
                // Strips everything up to the last dot, so a short name such as
                // .ui.main.SettingActivity becomes SettingActivity.
                String name = next.getComponent().getShortClassName().replaceAll(".*\\.", "");
                opened.add(name.equals("WebViewActivity") ? next.getStringExtra("url") : name);
            }
        }
        return opened;
    }

    @Test
    public void mineTabShowsTheUserAndTheItemsOfTheRole() {
        View main = openMine("13800000011", "artist123");
        // The artist account shows its name, its description and its ID, and the mark img_v is
        // visible.
        assertTrue(AppDriver.texts(main).containsAll(Arrays.asList("林墨", "国画讲师，专注写意花鸟二十年。", "10011")));
        assertEquals(View.VISIBLE, main.findViewById(R.id.img_v).getVisibility());
        assertEquals(Arrays.asList("SettingActivity", "LecturerActivity", "ArtistListActivity", "PackageActivity",
                "VIPYearCardManagerActivity", "InputInviteCodeActivity", "EditPassWordActivity", CONTACT, ABOUT),
                openedByItems(main));

        // The root account has no mark. Its menu adds ManagerActivity and has neither the
        // invite-code item nor the password item.
        main = openMine("13800000001", "root123");
        assertEquals(View.GONE, main.findViewById(R.id.img_v).getVisibility());
        assertEquals(Arrays.asList("SettingActivity", "LecturerActivity", "ArtistListActivity", "PackageActivity",
                "VIPYearCardManagerActivity", "ManagerActivity", CONTACT, ABOUT), openedByItems(main));

        main = openMine("13800000002", "agent123");
        // For the agent, two items open AgentManagerActivity, matching ll_agent and
        // Il_agentManager in id order, and there is no invite-code item.
        assertEquals(Arrays.asList("SettingActivity", "LecturerActivity", "ArtistListActivity", "PackageActivity", "AgentManagerActivity",
                "VIPYearCardManagerActivity", "AgentManagerActivity", "EditPassWordActivity", CONTACT, ABOUT),
                openedByItems(main));
    }

    @Test
    public void quitAndAnExpiredLoginBothLeadToLogin() {
        View main = openMine("13800000021", "user123");
        main.findViewById(R.id.bt_quit).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idleFor(0);
        assertEquals("", AppDriver.token());
        assertEquals(LoginActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());

        // A rejected token with no sign-in relies on the openMine wait ending on the started login
        // screen.
        DataManager.saveTempData("token", "expired");
        openMine(null, null);
        assertEquals(LoginActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
    }

    @Test
    public void inviteCodeFromTheMineTabBindsAndTheItemGoes() {
        View mine = openMine("13800000021", "user123");
        mine.findViewById(R.id.Il_addInviteCode).performClick();
        // The request intent is only peeked, so it stays queued for followNext, and the same
        // intent is later passed to receiveResult.
        Intent asked = shadowOf(main).peekNextStartedActivityForResult().intent;
        InputInviteCodeActivity invite = AppDriver.followNext();
        ((EditText) invite.findViewById(R.id.et_inviteCode)).setText("my10002");
        // The code was typed in lower case, yet the server binds it, and the item disappears once
        // the result reaches main.
        invite.findViewById(R.id.bt_submit).performClick();
        AppDriver.idleUntil(invite::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(invite).getResultCode());
        // Delivers the invite screen's OK to main as a real result would, and that is what makes
        // the mine tab reload and hide the item.
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, null);
        AppDriver.idleUntil(() -> mine.findViewById(R.id.Il_addInviteCode).getVisibility() == View.GONE);
    }

    @Test
    public void settingsUploadTheAvatarAndSaveTheInfoTheMineTabThenShows() throws Exception {
        View mine = openMine("13800000021", "user123");
        mine.findViewById(R.id.setting).performClick();
        Intent asked = shadowOf(main).peekNextStartedActivityForResult().intent;
        SettingActivity setting = AppDriver.followNext();
        assertEquals("学员小王", ((EditText) setting.findViewById(R.id.et_name)).getText().toString());
        setting.findViewById(R.id.img_postPorts).performClick();
        // Answers the image pick started by the avatar tap with a test file.
        BuildCourseTest.pick(setting, BuildCourseTest.file("face.png"));
        ((EditText) setting.findViewById(R.id.et_name)).setText("小王");
        ((EditText) setting.findViewById(R.id.et_des)).setText("学国画");
        // The down view saves the form, and the screen must finish with RESULT_OK.
        setting.findViewById(R.id.down).performClick();
        AppDriver.idleUntil(setting::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());

        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, null);
        AppDriver.idleUntil(() -> AppDriver.texts(mine).containsAll(Arrays.asList("小王", "学国画")));
        mine.findViewById(R.id.setting).performClick();
        // Reopening settings shows the avatar was uploaded: the url extra must point at a server
        // file whose name is digits, an underscore, then the uploaded name.
        assertTrue(AppDriver.nextStarted().getStringExtra("url").matches(".*/files/\\d+_face\\.png"));
    }
}
