/*
 * Drives the app end to end on Robolectric: it starts an ApiServer through AppDriver, launches the
 * launcher activity, and follows it to the sign-in screen. It then fills and submits the
 * credentials from the phone and password system properties, and prints the texts of the screen it
 * reaches. show prints each screen as its class's simple name followed by its texts. A refused
 * sign-in prints the last toast and ends early, and the finally block stops the server on every
 * path, including that early return.
 */
package com.torlanex.android.maoyaozhibo;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.EditText;

import com.torlanex.android.apistub.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: the app from the manifest's launcher, against the API stand-in, printing
 * what each screen shows. It signs in as -Dphone / -Dpassword (a seeded user by default).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        ApiServer server = AppDriver.startServer();
        try {
            show(AppDriver.launch());
            AppDriver.idleFor(1000);
            Activity login = AppDriver.followNext();
            show(login);

            ((ViewPager) login.findViewById(R.id.viewPager_login)).setCurrentItem(1);
            AppDriver.idleFor(100);
            ((EditText) login.findViewById(R.id.et_userName)).setText(System.getProperty("phone", "13800000021"));
            ((EditText) login.findViewById(R.id.et_password)).setText(System.getProperty("password", "user123"));
            ((Button) login.findViewById(R.id.bt_login)).performClick();
            // The wait covers either outcome: a finishing sign-in screen means the sign-in passed,
            // while a toast with the screen still open means it was refused.
            AppDriver.idleUntil(() -> login.isFinishing() || AppDriver.lastToast() != null);
            if (!login.isFinishing()) {
                System.out.println("login: " + AppDriver.lastToast());
                return;
            }
            Activity next = AppDriver.followNext();
            AppDriver.idleFor(500);
            AppDriver.idleUntil(() -> true);
            show(next);
        } finally {
            server.stop();
        }
    }

    private static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + AppDriver.texts(activity));
    }
}
