/*
 * Small stateless helpers for pixel conversion, the debuggable flag and hiding the keyboard, plus
 * one app-wide double-tap guard whose last accepted tap time is a static shared by every caller.
 */
package com.torlanex.android.maoyaozhibo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.os.SystemClock;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.torlanex.android.devlibs.utils.ToastUtils;

public class CommonUtils {

    /**
     * Zero means no tap has been accepted yet. One value serves all screens, so a tap on one
     * screen can block a tap on another.
     */
    private static long lastClickTime = 0;

    public static int dp2px(float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel for positive values: 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isDebuggable(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * 距上一次有效点击不足 interval 毫秒时返回 true（本次点击作废）；否则记下本次点击，返回 false
     */
    public static boolean isFastClick(long interval) {
        // elapsedRealtime does not jump when the wall clock is changed.
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < interval) {
            return true;
        }
        // A rejected tap leaves the stored time unchanged. With interval 500, taps at 1000, 1300
        // and 1600 give false, true and false, because 1600 - 1000 = 600.
        lastClickTime = now;
        return false;
    }

    /** 同 isFastClick，点击过快时提示 */
    public static boolean isFastClickWithToast(long interval, Context context) {
        boolean fast = isFastClick(interval);
        if (fast) {
            ToastUtils.showToast(context, "操作太频繁，请稍后再试");
        }
        return fast;
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // Without a focused view there is no window token to use, so nothing is done.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
