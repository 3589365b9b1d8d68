// Stand-in for the pelvador streaming SDK: its internal log.
package com.pelvador.business.utils;

import android.util.Log;

public class LogManager {

    public static void innerLog(String tag, String msg) {
        Log.d(tag, msg);
    }
}
