/*
 * init has an empty body, so calling it changes nothing.
 */
package com.torlanex.android.maoyaozhibo.utils;

/**
 * 图片缓存的入口，BaseApplication 启动时调用；应用里没有读缓存的地方，所以不建缓存
 */
public class BitmapCache {

    public static void init() {
    }
}
