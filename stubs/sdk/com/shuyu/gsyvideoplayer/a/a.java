// Stand-in for GSYVideoPlayer's option builder (scrambled name kept): the url, title and callback go to the player;
// the other options are kept as given.
package com.shuyu.gsyvideoplayer.a;

import com.shuyu.gsyvideoplayer.b.b;
import com.shuyu.gsyvideoplayer.b.f;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class a {
    // Options a to g, in that order.
    private final boolean[] options = new boolean[7];
    private String url, title;
    private b callback;
    private f lockListener;

    private a option(int index, boolean value) {
        options[index] = value;
        return this;
    }

    public a a(boolean value) {
        return option(0, value);
    }

    public a b(boolean value) {
        return option(1, value);
    }

    public a c(boolean value) {
        return option(2, value);
    }

    public a d(boolean value) {
        return option(3, value);
    }

    public a e(boolean value) {
        return option(4, value);
    }

    public a f(boolean value) {
        return option(5, value);
    }

    public a g(boolean value) {
        return option(6, value);
    }

    public a a(String url) {
        this.url = url;
        return this;
    }

    public a b(String title) {
        this.title = title;
        return this;
    }

    public a a(b callback) {
        this.callback = callback;
        return this;
    }

    public a a(f lockListener) {
        this.lockListener = lockListener;
        return this;
    }

    public void a(StandardGSYVideoPlayer player) {
        player.setUp(url, title, callback);
    }
}
