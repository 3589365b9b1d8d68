// Stand-in for GSYVideoPlayer's orientation helper (scrambled name kept): turns the screen on request; no sensor
// is followed.
package com.shuyu.gsyvideoplayer.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class e {
    private final Activity activity;

    public e(Activity activity, StandardGSYVideoPlayer player) {
        this.activity = activity;
    }

    /** Whether rotating the device would turn the video; there is no sensor here. */
    public void a(boolean enable) {
    }

    /** To landscape. */
    public void a() {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /** Back to portrait, when landscape was asked for. */
    public void b() {
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /** Stops listening; nothing is listened to. */
    public void c() {
    }
}
