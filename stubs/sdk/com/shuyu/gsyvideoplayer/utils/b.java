// Stand-in for GSYVideoPlayer's debug log (scrambled name kept).
package com.shuyu.gsyvideoplayer.utils;

import android.util.Log;

public class b {

    public static void c(String msg) {
        Log.d("GSYVideoPlayer", msg);
    }
}
