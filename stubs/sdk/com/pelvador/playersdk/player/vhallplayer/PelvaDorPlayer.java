// Stand-in for the pelvador player SDK: a player without an engine; it goes through its states and plays nothing.
package com.pelvador.playersdk.player.vhallplayer;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.util.ArrayList;
import java.util.List;

public class PelvaDorPlayer {
    public static final int STATE_IDLE = 1;
    public static final int STATE_PREPARING = 2;
    public static final int STATE_READY = 4;

    private final List<Listener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean playWhenReady;
    private int state = STATE_IDLE;
    private long position;

    /** Builds the renderers of one source. */
    public interface RendererBuilder {
    }

    public interface Listener {
        void onStateChanged(boolean playWhenReady, int playbackState);

        void onError(Exception e);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    public PelvaDorPlayer(RendererBuilder rendererBuilder, String monitorLogParam) {
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    /** Nothing is drawn or heard, in the background or not. */
    public void setBackgrounded(boolean backgrounded) {
    }

    public void setSurface(Surface surface) {
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            report(state);
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    /** Reports preparing now and ready on the main looper, as a source that opens at once. */
    public void prepare() {
        report(STATE_PREPARING);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (state == STATE_PREPARING) {
                    report(STATE_READY);
                }
            }
        });
    }

    private void report(int newState) {
        state = newState;
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onStateChanged(playWhenReady, state);
        }
    }

    public int getPlaybackState() {
        return state;
    }

    public long getCurrentPosition() {
        return position;
    }

    public long getDuration() {
        return 0;
    }

    public void seekTo(long position) {
        this.position = position;
    }

    public void release() {
        listeners.clear();
        state = STATE_IDLE;
    }
}
