/*
 * Callback that hands a single chosen string back to its caller.
 */
package com.torlanex.android.maoyaozhibo.adapter;

public interface OnStringSelectedListener {

    void onSelected(String msg);
}
