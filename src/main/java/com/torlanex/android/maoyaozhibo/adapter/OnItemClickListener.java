/*
 * Callback that receives the adapter position of a tapped list row.
 */
package com.torlanex.android.maoyaozhibo.adapter;

/*
 *      item点击事件监听
 */
public interface OnItemClickListener {

    void onItemClick(int position);
}
