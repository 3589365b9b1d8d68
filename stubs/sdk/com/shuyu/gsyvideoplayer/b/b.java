// Stand-in for GSYVideoPlayer's play callback (scrambled name kept): a(url, title, player) when prepared,
// b(url, title, player) when fullscreen is left.
package com.shuyu.gsyvideoplayer.b;

public class b {

    public void a(String url, Object... objects) {
    }

    public void b(String url, Object... objects) {
    }
}
