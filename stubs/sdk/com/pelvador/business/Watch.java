// Stand-in for the pelvador streaming SDK: a watch of a live room or a playback, fed by PelvadorSDK.
package com.pelvador.business;

import com.pelvador.business.data.WebinarInfo;

public abstract class Watch {
    public static final int STATE_PLAYING = 20251;
    public static final int STATE_BUFFERING = 20252;

    public interface WatchEventCallback {
        void onError(int errorCode, String errorMsg);

        void onStateChanged(int stateCode);

        void onPelvadorPlayerStatue(boolean playWhenReady, int playbackState);

        void videoInfo(int width, int height);
    }

    protected abstract void setWebinarInfo(WebinarInfo webinarInfo);

    public abstract void start();

    public abstract void stop();

    public abstract void destory();

    public abstract void initWH(int width, int height);

    public abstract String getDLNAURI();
}
