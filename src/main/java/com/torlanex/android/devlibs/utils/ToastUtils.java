/*
 * showToast maps showTime 0 to LENGTH_SHORT and any other value, such as 5, to LENGTH_LONG; the
 * two-argument form passes 0.
 */
package com.torlanex.android.devlibs.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    public static void showToast(Context context,String str,int showTime){
        int time = showTime == 0 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG;
        Toast.makeText(context,str,time).show();
    }

    public static void showToast(Context context,String str){
        showToast(context,str,0);
    }
}
