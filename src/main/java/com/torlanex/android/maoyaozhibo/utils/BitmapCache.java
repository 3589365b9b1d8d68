package com.torlanex.android.maoyaozhibo.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 内存图片缓存，占可用内存的八分之一
 */
public class BitmapCache {

    private static LruCache<String, Bitmap> cache;

    public static void init() {
        int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        cache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }
}
