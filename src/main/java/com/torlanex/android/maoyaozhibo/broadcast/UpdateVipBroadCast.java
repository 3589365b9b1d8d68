package com.torlanex.android.maoyaozhibo.broadcast;

import android.content.BroadcastReceiver;

/**
 * 会员状态更新（"com.torlanex.maoyao.update_vip"）的接收者；由页面动态注册并实现 onReceive
 */
public abstract class UpdateVipBroadCast extends BroadcastReceiver {
}
