// Stand-in for GSYVideoPlayer's orientation helper: turns the screen on request; no sensor
// is followed.
package com.shuyu.gsyvideoplayer.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class OrientationUtils {
    private final Activity activity;

    public OrientationUtils(Activity activity, StandardGSYVideoPlayer player) {
        this.activity = activity;
    }

    /** Whether rotating the device would turn the video; there is no sensor here. */
    public void setEnable(boolean enable) {
    }

    /** To landscape. */
    public void resolveByClick() {
        // This stub always asks for landscape, while GSYVideoPlayer's resolveByClick toggles and
        // turns a landscape screen back to portrait.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /** Back to portrait, when landscape was asked for. */
    public void backToProtVideo() {
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /** Stops listening; nothing is listened to. */
    public void releaseListener() {
    }
}
