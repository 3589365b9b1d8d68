/*
 * Static helpers that persist values in the private SharedPreferences file named config. Ints,
 * booleans, longs and string lists are stored as plain values, while strings written by
 * saveTempData are encrypted by AESUtils and decrypted by readTempData. Every read and write
 * method uses the static context, so initContext must be called first. Writes use commit, which
 * blocks until the change is written.
 */
package com.torlanex.android.devlibs.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 *  数据管理工具类
 */
public class DataManager {
    /**
     * Passed to both AESUtils.encrypt and AESUtils.decrypt, so reads use the same key that writes
     * used.
     */
    public static final String AES_KEY  = "";
    /**
     * Null until initContext runs; every read or write dereferences it, so an earlier call throws
     * NullPointerException.
     */
    private static Context context;

    private DataManager() {
    }

    private static class DataManagerHolder {
        private static final DataManager INSTANCE = new DataManager();
    }

    public static DataManager getInstance() {
        return DataManagerHolder.INSTANCE;
    }

    /**
     * Must run before any read or write; calling it again swaps the Context that all of them use.
     */
    public static void initContext(Context mcontext) {
        context = mcontext;
    }

    public static void saveNumberData(String id, int num) {
        SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(id, num);
        editor.commit();
    }

    public static int readNumberData(String id) {
        SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        // A missing key reads as 0, which is indistinguishable from a stored 0.
        return sp.getInt(id, 0);

    }

    public static void saveBooleanTempData(String key, boolean value) {
        SharedPreferences share = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        edit.putBoolean(key, value);
        edit.commit();
    }

    public static boolean readBooleanTempData(String key) {
        SharedPreferences share = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        return share.getBoolean(key, false);
    }

    public static boolean readBooleanTempDataDefaultTrue(String key) {
        SharedPreferences share = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        // Same as readBooleanTempData, except that a missing key reads as true.
        return share.getBoolean(key, true);
    }

    public static void saveTempData(String key, String value) {
        SharedPreferences share = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        edit.putString(key, AESUtils.encrypt(value, AES_KEY));
        edit.commit();
    }

    public static String readTempData(String key) {
        SharedPreferences share = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        String value = "";
        // An absent or empty stored string returns "" without calling decrypt; anything else is
        // decrypted with AES_KEY.
        if (!TextUtils.isEmpty(share.getString(key, ""))) {
            value = AESUtils.decrypt(share.getString(key, ""), AES_KEY);
        }
        return value;
    }

    public static void saveLongData(String key, long value) {
        SharedPreferences share = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        edit.putLong(key, value);
        edit.commit();
    }

    public static long readLongData(String key) {
        SharedPreferences share = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        return share.getLong(key, 0);
    }


    //JSON存储
    public static void saveArrayData(String key, List<String> lists) {
        SharedPreferences share = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        JSONArray jsonArray = new JSONArray();
        for (String item : lists) {
            // Items keep their order, so [a, b] is stored as ["a","b"] in plain text, not
            // encrypted.
            jsonArray.put(item);
        }
        edit.putString(key, jsonArray.toString()).commit();
    }


    //读取JSON存储的列表，最多maxsize项
    public static List<String> readArrayData(String key, int maxsize) {
        SharedPreferences share = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        List<String> historyData = new ArrayList<>(maxsize);
        JSONArray jsonArray;
        try {
            // A missing key parses "[]" and yields an empty list.
            jsonArray = new JSONArray(share.getString(key, "[]"));
            int max = jsonArray.length();
            // Takes the first min(maxsize, length) items: 5 stored with maxsize 3 gives the first
            // 3, and 2 stored with maxsize 3 gives both.
            if (maxsize <= max) {
                for (int i = 0; i < maxsize; i++) {
                    historyData.add(i, jsonArray.getString(i));
                }
            } else {
                for (int i = 0; i < max; i++) {
                    historyData.add(i, jsonArray.getString(i));
                }
            }
        }  catch (JSONException e) {
            // Malformed JSON is only printed; whatever items were added before the failure are
            // returned.
            e.printStackTrace();
        }
        return historyData;
    }

    //批量存储。
    public static void saveTempData(HashMap<String, String> map) {
        SharedPreferences share = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        // Each value is encrypted as in the single-key saveTempData, but all pairs are written in
        // one commit.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            String value = entry.getValue().toString();

            edit.putString(entry.getKey().toString(), AESUtils.encrypt(value, AES_KEY));
        }
        edit.commit();
    }

    public static void clearData() {
        SharedPreferences share = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        // Removes every key in config, including the token, so addAuthHeader sends no
        // Authorization header afterwards.
        share.edit().clear().commit();
    }
}
