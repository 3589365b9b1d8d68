/*
 * Keeps one process-wide Context, replaced on each setContext call.
 */
package com.torlanex.android.devlibs.utils;

import android.content.Context;

public class ContextHolder {
    private static Context context;
    public static void setContext(Context mContext){
        context = mContext;
    }
}
