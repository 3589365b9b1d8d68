// Stand-in for the pelvador player SDK: helpers of its player.
package com.pelvador.playersdk.player.util;

import android.content.Context;
import android.os.Build;

public class Util {

    public static String getUserAgent(Context context, String applicationName) {
        return applicationName + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }
}
