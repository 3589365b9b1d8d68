// Stand-in for the pelvador streaming SDK: device id for its reports (the Android id, no permission needed).
package com.pelvador.business.utils;

import android.content.Context;
import android.provider.Settings;

public class PhoneUtil {

    public static String getIMEI(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
