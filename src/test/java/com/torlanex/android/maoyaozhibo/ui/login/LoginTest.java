/*
 * Tests LoginActivity's two tabs, as the tests use them: tab 1 for password login and tab 0 for
 * quick login. Password login stores the user's id, role and nickname and signs in to the
 * streaming SDK. Quick login takes a new user on to the invite-code screen. The tests also check
 * the server's error toasts, the dropping of repeated taps, and invite-code validation.
 */
package com.torlanex.android.maoyaozhibo.ui.login;

import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pelvador.business.PelvadorSDK;
import com.torlanex.android.devlibs.utils.DataManager;
import com.torlanex.android.maoyaozhibo.AppDriver;
import com.torlanex.android.maoyaozhibo.R;
import com.torlanex.android.maoyaozhibo.ui.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Rule
    public final AppDriver.Server server = new AppDriver.Server();

    /**
     * Builds a fresh LoginActivity, clicks the tab at the given index in the tab strip's first
     * child, and idles a second before returning it.
     */
    private LoginActivity openTab(int tab) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ViewGroup tabs = (ViewGroup) ((ViewGroup) login.findViewById(R.id.tab_loginType)).getChildAt(0);
        tabs.getChildAt(tab).performClick();
        AppDriver.idleFor(1000);
        return login;
    }

    @Test
    public void passwordLoginStoresTheUserAndOpensMain() {
        // PelvadorSDK.user is static and shared across tests, so it is cleared here; the later
        // isLogin wait then shows that this login set it.
        PelvadorSDK.user = null;
        LoginActivity login = openTab(1);
        assertEquals(1, ((ViewPager) login.findViewById(R.id.viewPager_login)).getCurrentItem());
        ((EditText) login.findViewById(R.id.et_userName)).setText("13800000011");
        EditText password = login.findViewById(R.id.et_password);
        password.setText("artist123");
        // a tap at the right edge of the unfocused field, where no clear icon shows, keeps the text
        float right = password.getWidth() - password.getPaddingRight() - 1;
        password.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, right, 10, 0));
        password.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, right, 10, 0));
        assertEquals("artist123", password.getText().toString());
        login.findViewById(R.id.bt_login).performClick();
        AppDriver.idleUntil(login::isFinishing);
        assertEquals(MainActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
        // The stored values are those the server holds for this account: id 10011, the admin role
        // and its nickname.
        assertEquals("10011", DataManager.readTempData("userId"));
        assertEquals("ROLE_ADMIN", DataManager.readTempData("userRole"));
        assertEquals("林墨", DataManager.readTempData("nickName"));
        assertFalse(AppDriver.token().isEmpty());
        // the streaming service's token, fetched for the user just signed in (broadcasting needs it)
        AppDriver.idleUntil(() -> DataManager.readTempData("pelvadorToken").length() > 0);
        // which also signs the user in to the streaming service (questions and comments when watching)
        AppDriver.idleUntil(PelvadorSDK::isLogin);
        assertEquals("10011", PelvadorSDK.user.user_id);
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() {
        LoginActivity login = openTab(1);
        ((EditText) login.findViewById(R.id.et_userName)).setText("13800000011");
        ((EditText) login.findViewById(R.id.et_password)).setText("nope");
        login.findViewById(R.id.bt_login).performClick();
        // Waits for any toast, then checks that it is the server's message and that the screen
        // stays open.
        AppDriver.idleUntil(() -> AppDriver.lastToast() != null);
        assertEquals("用户名或密码错误", AppDriver.lastToast());
        assertFalse(login.isFinishing());
        // a second tap within half a second is dropped; a later one asks again
        login.findViewById(R.id.bt_login).performClick();
        assertEquals("操作太频繁，请稍后再试", AppDriver.lastToast());
        // Idling 500 ms gets past the repeat-tap window, so the next tap, with the right password,
        // logs in.
        AppDriver.idleFor(500);
        ((EditText) login.findViewById(R.id.et_password)).setText("artist123");
        login.findViewById(R.id.bt_login).performClick();
        AppDriver.idleUntil(login::isFinishing);
    }

    @Test
    public void quickLoginThroughWechatAndQqSignsInANewUserToTheInviteCodeScreen() {
        // Both quick-login buttons are tried in turn, each on a fresh screen; each must take a new
        // user to InputInviteCodeActivity with the role ROLE_USER.
        for (int id : new int[]{R.id.rl_wechatLogin, R.id.rl_qqLogin}) {
            LoginActivity login = openTab(0);
            login.findViewById(id).performClick();
            AppDriver.idleUntil(login::isFinishing);
            assertEquals(InputInviteCodeActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
            assertEquals("ROLE_USER", DataManager.readTempData("userRole"));
        }
        // The nickname stored last comes from the second login, through the QQ button.
        assertEquals("QQ用户", DataManager.readTempData("nickName"));
    }

    @Test
    public void inviteCodeAfterAFirstQuickLoginBindsTheAgentAndOpensMain() {
        LoginActivity login = openTab(0);
        login.findViewById(R.id.rl_wechatLogin).performClick();
        AppDriver.idleUntil(login::isFinishing);
        InputInviteCodeActivity invite = AppDriver.followNext();
        EditText code = invite.findViewById(R.id.et_inviteCode);
        // An empty code is refused at once with an error on the field.
        invite.findViewById(R.id.bt_submit).performClick();
        assertEquals("请输入邀请码", code.getError().toString());
        code.setText("MY404");
        invite.findViewById(R.id.bt_submit).performClick();
        // An unknown code gets the server's toast; MY10002 is then accepted, shows 绑定成功 and opens
        // the main screen.
        AppDriver.idleUntil(() -> AppDriver.lastToast() != null);
        assertEquals("邀请码无效", AppDriver.lastToast());
        code.setText("MY10002");
        invite.findViewById(R.id.bt_submit).performClick();
        AppDriver.idleUntil(invite::isFinishing);
        assertEquals("绑定成功", AppDriver.lastToast());
        assertEquals(MainActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
    }
}
