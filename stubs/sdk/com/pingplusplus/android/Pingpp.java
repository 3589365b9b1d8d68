// Stand-in for the Pingpp payment SDK: no payment channel, so a payment answers "fail" (unpaid) unless a test
// has asked for paid.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

public class Pingpp {
    public static final int REQUEST_CODE_PAYMENT = 2001;

    private static boolean paidForTest;

    /** Tests only: later payments answer "success". */
    public static void answerPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    /**
     * Hands the result back to the activity's onActivityResult with REQUEST_CODE_PAYMENT and RESULT_OK, as a
     * payment screen would, once the caller's current main-thread work is done.
     */
    public static void createPayment(final Activity activity, String charge) {
        // The charge is never read in this stub and no payment screen opens, while the Pingpp SDK
        // starts its own payment activity for the channel that the charge names.
        final Intent data = new Intent();
        data.putExtra("pay_result", paidForTest ? "success" : "fail");
        data.putExtra("error_msg", paidForTest ? "" : "no_payment_channel");
        data.putExtra("extra_msg", "");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    onActivityResult.setAccessible(true);
                    onActivityResult.invoke(activity, REQUEST_CODE_PAYMENT, Activity.RESULT_OK, data);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }
}
