// Stand-in for GSYVideoPlayer's play callback: onPrepared(url, title, player) when prepared,
// onQuitFullscreen(url, title, player) when fullscreen is left.
package com.shuyu.gsyvideoplayer.listener;

public class GSYSampleCallBack {

    public void onPrepared(String url, Object... objects) {
    }

    public void onQuitFullscreen(String url, Object... objects) {
    }
}
