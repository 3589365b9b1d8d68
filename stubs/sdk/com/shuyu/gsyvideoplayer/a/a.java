// Stand-in for GSYVideoPlayer's option builder (scrambled name kept): the url, title and callback go to the player;
// the other options have no part in the stand-in player, so their setters only return the builder.
package com.shuyu.gsyvideoplayer.a;

import com.shuyu.gsyvideoplayer.b.b;
import com.shuyu.gsyvideoplayer.b.f;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class a {
    private String url, title;
    private b callback;

    public a a(boolean value) {
        return this;
    }

    public a b(boolean value) {
        return this;
    }

    public a c(boolean value) {
        return this;
    }

    public a d(boolean value) {
        return this;
    }

    public a e(boolean value) {
        return this;
    }

    public a f(boolean value) {
        return this;
    }

    public a g(boolean value) {
        return this;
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
        return this;
    }

    public void a(StandardGSYVideoPlayer player) {
        player.setUp(url, title, callback);
    }
}
