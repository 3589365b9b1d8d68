/*
 * Wraps Android Base64 with DEFAULT flags, so encoded text is line-wrapped and newline-terminated.
 */
package com.torlanex.android.devlibs.utils;

import android.util.Base64;

public class Base64Utils {
    public static String encode(byte[] rawData){
        return Base64.encodeToString(rawData, Base64.DEFAULT);
    }
    public static byte[] decode(String data){
        return Base64.decode(data,Base64.DEFAULT);
    }
}
