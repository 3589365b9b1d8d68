/*
 * Forwards to the Logger library only while the static DEBUG flag is true; DEBUG starts false, so
 * nothing is logged until it is set.
 */
package com.torlanex.android.devlibs.utils;

import com.orhanobut.logger.Logger;

public class LogUtils {
    public static boolean DEBUG;
    public static void debug(String message, Object... args) {
        if (DEBUG) {
            Logger.d(message, args);
        }
    }

    public static void debug(Object o) {
        if (DEBUG) {
            Logger.d(o);
        }
    }

    public static void json(String jsonStr){
        if(DEBUG){
            Logger.json(jsonStr);
        }
    }
}
