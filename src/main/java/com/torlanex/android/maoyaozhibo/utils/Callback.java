/*
 * Tells the caller only that an operation ended; it carries no result and no error.
 */
package com.torlanex.android.maoyaozhibo.utils;

/**
 * 异步操作完成的回调
 */
public interface Callback {
    void onComplete();
}
