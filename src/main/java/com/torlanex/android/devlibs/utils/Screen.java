/*
 * Holds screen sizes in static fields for the whole process. initScreen fills the pixel width and
 * height from the display metrics; it never sets the two bar fields, which stay 0 until assigned.
 */
package com.torlanex.android.devlibs.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 *  屏幕尺寸；状态栏高度由启动页写入
 */
public class Screen {
    public static int widthPixels;
    public static int heightPixels;
    public static int barHeight;
    public static int barHeightAndMargin;

    public static void initScreen(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        widthPixels = metrics.widthPixels;
        heightPixels = metrics.heightPixels;
    }
}
