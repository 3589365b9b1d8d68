// Stand-in for GSYVideoPlayer's manager: keeps which player is in fullscreen.
package com.shuyu.gsyvideoplayer;

import android.content.Context;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class GSYVideoManager {
    private static final GSYVideoManager INSTANCE = new GSYVideoManager();
    private Context fullContext;
    private StandardGSYVideoPlayer fullPlayer;

    public static GSYVideoManager instance() {
        return INSTANCE;
    }

    /**
     * The type is ignored in this stub, while GSYVideoPlayer's manager switches its playback core
     * with it.
     */
    public void setVideoType(Context context, int type) {
    }

    /** The player (null when none) now in fullscreen for the screen context. */
    public void setFullPlayer(Context context, StandardGSYVideoPlayer player) {
        fullContext = player == null ? null : context;
        fullPlayer = player;
    }

    /** Leaves fullscreen if the screen context has a player in it; true when it did. */
    public static boolean backFromWindowFull(Context context) {
        if (INSTANCE.fullPlayer == null || INSTANCE.fullContext != context) {
            return false;
        }
        INSTANCE.fullPlayer.quitFullscreen();
        return true;
    }
}
