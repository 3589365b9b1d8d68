/*
 * Drives the change-password screen under Robolectric against the fake server that the
 * AppDriver.Server rule runs, with one account signed in before each test. submit fills the three
 * password fields and taps the submit view, and each test then reads field errors, toasts and
 * whether the screen finished. loginAnswer builds a separate login screen to ask the server which
 * password it now accepts. That check shows the change took effect on the server, not only on the
 * form.
 */
package com.torlanex.android.maoyaozhibo.ui.main;

import android.widget.EditText;

import com.torlanex.android.maoyaozhibo.AppDriver;
import com.torlanex.android.maoyaozhibo.R;
import com.torlanex.android.maoyaozhibo.ui.login.LoginActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class EditPassWordTest {
    @Rule
    public final AppDriver.Server server = new AppDriver.Server();
    private EditPassWordActivity screen;

    @Before
    public void setUp() throws Exception {
        // The activity built on the next line loads with this session, so signing in has to come
        // first.
        AppDriver.signIn("13800000012", "artist123");
        screen = Robolectric.buildActivity(EditPassWordActivity.class).setup().get();
    }

    private EditText field(int id) {
        return screen.findViewById(id);
    }

    private void submit(String old, String pw, String again) {
        field(R.id.et_originPw).setText(old);
        field(R.id.et_newPw).setText(pw);
        field(R.id.second_et_newPw).setText(again);
        screen.findViewById(R.id.tv_submit).performClick();
    }

    private String loginAnswer(String password) {
        // Cleared so that a toast left over from the password change cannot be read as this
        // login's answer.
        ShadowToast.reset();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.login("13800000012", "", "", password, 3, "");
        // Ends on whichever comes first: the login screen finishing means it let the user in, and
        // a toast means it refused.
        AppDriver.idleUntil(() -> login.isFinishing() || AppDriver.lastToast() != null);
        return login.isFinishing() ? "signed in" : AppDriver.lastToast();
    }

    @Test
    public void theNewPasswordLogsInAndTheOldOneNoLonger() {
        submit("artist123", "newpass1", "newpass1");
        AppDriver.idleUntil(screen::isFinishing);
        assertEquals("操作成功", AppDriver.lastToast());
        assertEquals("用户名或密码错误", loginAnswer("artist123"));
        assertEquals("signed in", loginAnswer("newpass1"));
    }

    @Test
    public void mistakesAreShownOnTheFormAndTheWrongOldPasswordByTheServer() {
        // An empty old password is caught on the form as an error on that field.
        submit("", "newpass1", "newpass1");
        assertEquals("原密码不能为空", field(R.id.et_originPw).getError().toString());
        // A five-character new password fails the length check and the error is set on the
        // new-password field.
        submit("artist123", "short", "short");
        assertEquals("新密码长度为6～12个字符", field(R.id.et_newPw).getError().toString());
        // Unlike the checks above, repeats that differ are reported by a toast, and the
        // new-password field is then emptied.
        submit("artist123", "newpass1", "newpass2");
        assertEquals("新密码不一致请重新输入", AppDriver.lastToast());
        assertEquals("", field(R.id.et_newPw).getText().toString());
        // A wrong old password passes every form check and is refused only by the server, so the
        // test waits for that toast. The old-password field is then cleared and the screen stays
        // open.
        submit("wrong123", "newpass1", "newpass1");
        AppDriver.idleUntil(() -> "原密码错误".equals(AppDriver.lastToast()));
        assertEquals("", field(R.id.et_originPw).getText().toString());
        assertFalse(screen.isFinishing());
    }
}
