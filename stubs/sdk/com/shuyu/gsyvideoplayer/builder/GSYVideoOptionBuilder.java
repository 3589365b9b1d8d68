// Stand-in for GSYVideoPlayer's option builder: the url, title and callback go to the player;
// the other options have no part in the stand-in player, so their setters only return the builder.
package com.shuyu.gsyvideoplayer.builder;

import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class GSYVideoOptionBuilder {
    private String url, title;
    private GSYSampleCallBack callback;

    /**
     * This stub drops the value of every setter except setUrl, setVideoTitle and
     * setVideoAllCallBack, while GSYVideoPlayer's builder keeps each option and applies it to the
     * player in build.
     */
    public GSYVideoOptionBuilder setAutoFullWithSize(boolean value) {
        return this;
    }

    public GSYVideoOptionBuilder setShowFullAnimation(boolean value) {
        return this;
    }

    public GSYVideoOptionBuilder setRotateViewAuto(boolean value) {
        return this;
    }

    public GSYVideoOptionBuilder setLockLand(boolean value) {
        return this;
    }

    public GSYVideoOptionBuilder setIsTouchWiget(boolean value) {
        return this;
    }

    public GSYVideoOptionBuilder setCacheWithPlay(boolean value) {
        return this;
    }

    public GSYVideoOptionBuilder setNeedLockFull(boolean value) {
        return this;
    }

    public GSYVideoOptionBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public GSYVideoOptionBuilder setVideoTitle(String title) {
        this.title = title;
        return this;
    }

    public GSYVideoOptionBuilder setVideoAllCallBack(GSYSampleCallBack callback) {
        this.callback = callback;
        return this;
    }

    public GSYVideoOptionBuilder setLockClickListener(LockClickListener lockListener) {
        return this;
    }

    public void build(StandardGSYVideoPlayer player) {
        player.setUp(url, title, callback);
    }
}
