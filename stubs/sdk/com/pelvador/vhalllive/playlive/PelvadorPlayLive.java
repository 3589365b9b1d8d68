// Stand-in for the pelvador live SDK: a live player without an engine; it accepts an address and reports playing.
package com.pelvador.vhalllive.playlive;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.pelvador.vhalllive.common.LiveParam;

public class PelvadorPlayLive {
    /** Events to the delegate: 3 error, 4 buffering, 5 playing. */
    public static final int EVENT_PLAYING = 5;

    private PelvadorPlayEventDelegate delegate;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean watching;

    public interface PelvadorPlayEventDelegate {
        void onEvent(int event, String msg);
    }

    public void setPelvadorPlayEventDelegate(PelvadorPlayEventDelegate delegate) {
        this.delegate = delegate;
    }

    /** Nothing is fetched, reported or drawn, so these settings have no effect. */
    public void setWatchParam(LiveParam.WatchParam watchParam) {
    }

    public void setMonitorLogParam(String monitorLogParam) {
    }

    public void setPlayView(GLPlayInterface playView) {
    }

    /** Returns -1 for an empty address, else 0; playing is reported on the main looper. */
    public int startPlay(String url) {
        if (TextUtils.isEmpty(url)) {
            return -1;
        }
        watching = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (watching && delegate != null) {
                    delegate.onEvent(EVENT_PLAYING, "");
                }
            }
        });
        return 0;
    }

    public void stopPlay() {
        watching = false;
    }

    public boolean getIsWatching() {
        return watching;
    }
}
