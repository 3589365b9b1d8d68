/*
 * Drives the app's launch under Robolectric with the test server rule and checks where
 * StartActivity routes. Without a stored sign-in it goes to LoginActivity; after signing in it
 * goes to MainActivity with its four tabs. launchWithStorageGranted does the shared start-up and
 * returns the intent StartActivity fired.
 */
package com.torlanex.android.maoyaozhibo.ui.common;

import android.app.Activity;
import android.content.Intent;

import com.torlanex.android.maoyaozhibo.AppDriver;
import com.torlanex.android.maoyaozhibo.ui.login.LoginActivity;
import com.torlanex.android.maoyaozhibo.ui.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Rule
    public final AppDriver.Server server = new AppDriver.Server();

    /**
     * Nothing may be started by 900 ms. By 1100 ms the start screen has finished, and its next
     * started intent is returned so each test can check the target it routed to.
     */
    private Intent launchWithStorageGranted() {
        // Robolectric grants what the manifest asks for
        Activity start = AppDriver.launch();
        assertTrue(start instanceof StartActivity);
        AppDriver.idleFor(900);
        assertNull(AppDriver.nextStarted());
        AppDriver.idleFor(200);
        assertTrue(start.isFinishing());
        return AppDriver.nextStarted();
    }

    @Test
    public void withoutTokenOpensLogin() {
        assertEquals(LoginActivity.class.getName(), launchWithStorageGranted().getComponent().getClassName());
    }

    @Test
    public void withTokenOpensMainWithFourTabs() {
        // Signing in comes first so the stored sign-in is already in place when the start screen
        // routes.
        AppDriver.signIn("13800000021", "user123");
        Activity main = AppDriver.start(launchWithStorageGranted());
        assertTrue(main instanceof MainActivity);
        assertTrue(AppDriver.texts(main).containsAll(java.util.Arrays.asList("首页", "分类", "已购", "我的")));
    }
}
