/*
 * Keeps the playback state of one webinar and switches between its play lines. setWebinarInfo
 * stores the info, builds availableRes and resets the dispatcher. A subclass then calls
 * dispatchSwitch.Start with a definition and protocol, and Start hands the first address to the
 * subclass's startPlay. The subclass passes player events to SetPlayEvent, which moves on through
 * nextLine on an error or a buffer timeout, calling releasePlayer before each new startPlay. The
 * buffer timer runs on a Handler bound to the main looper, so a timeout-driven nextLine runs on
 * the main thread.
 */
package com.pelvador.business_support;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.pelvador.business.Watch;
import com.pelvador.business.data.WebinarInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base of WatchLive and WatchPlayback: holds the webinar info, the chosen definition and scale type, and
 * the dispatcher that picks the play lines of a definition and protocol, starts the first, and moves on
 * to the next when the player fails or buffers longer than bufferTimeSec.
 */
public abstract class Watch_Support extends Watch {
    protected WebinarInfo webinarInfo;
    protected WatchEventCallback watchEventCallback;
    /**
     * Multiplied by 1000 when the timer is posted, so the default 6 gives a 6000 ms buffering
     * limit before the next line is tried.
     */
    protected int bufferTimeSec = 6;
    protected int scaleType = 0;
    protected int definition = 0;
    // Definition label ("same", "360p", "480p", "720p", "a") and protocol dispatched last.
    protected String saveDefintion = "same";
    protected String saveProtocol = "";
    // Labels of the definitions the webinar offers, comma-separated.
    protected String availableRes = "";
    protected final DispatchSwitch dispatchSwitch = new DispatchSwitch();

    protected abstract void startPlay(String url);

    protected abstract void releasePlayer();

    public void setScaleType(int scaleType) {
        this.scaleType = scaleType;
    }

    protected boolean isAvaliable() {
        return webinarInfo != null;
    }

    @Override
    protected void setWebinarInfo(WebinarInfo webinarInfo) {
        // The argument must be non-null, because its SD, HD, UHD and A entries are read right
        // away.
        this.webinarInfo = webinarInfo;
        // Always starts with "same" and adds one label for each definition whose valid flag is 1;
        // with only SD and HD valid the result is "same,360p,480p".
        StringBuilder res = new StringBuilder("same");
        if (webinarInfo.SD.valid == 1) res.append(",360p");
        if (webinarInfo.HD.valid == 1) res.append(",480p");
        if (webinarInfo.UHD.valid == 1) res.append(",720p");
        if (webinarInfo.A.valid == 1) res.append(",a");
        availableRes = res.toString();
        // Drops the old webinar's lines and any pending timeout, so player events are ignored
        // until Start is called again.
        dispatchSwitch.Reset();
    }

    /**
     * Errors are dropped when no callback is set.
     */
    private void reportError(int errorCode, String errorMsg) {
        if (watchEventCallback != null) {
            watchEventCallback.onError(errorCode, errorMsg);
        }
    }

    /**
     * Line dispatcher. Player events: 3 error, 4 buffering, 5 playing. Events that come while it is
     * stopped are ignored.
     */
    protected class DispatchSwitch {
        private final Handler handler = new Handler(Looper.getMainLooper());
        /**
         * Start and Reset replace lines and line together; line is the index of the address now
         * playing.
         */
        private List<String> lines = Collections.emptyList();
        private int line;
        /**
         * Gates SetPlayEvent and PushMsgInfo. It is false before Start, after Stop or Reset, when
         * Start finds no lines, and once every line has failed.
         */
        private boolean running;
        private String lineDefinition, lineProtocol;
        private final Runnable bufferTooLong = new Runnable() {
            @Override
            public void run() {
                nextLine();
            }
        };

        /** Plays the first line of protocol ("rtmp_url", "mp4_domainname", "hls_domainname") at definition. */
        public void Start(String definition, String protocol) {
            // Cancels a timeout left from the previous run, so that timeout can't skip a line of
            // the new list.
            handler.removeCallbacks(bufferTooLong);
            lineDefinition = definition;
            lineProtocol = protocol;
            lines = linesOf(definition, protocol);
            line = 0;
            // With no lines the dispatcher stays stopped and reports 20203 instead of playing.
            running = !lines.isEmpty();
            if (running) {
                startPlay(lines.get(0));
            } else {
                reportError(20203, "没有可用的播放线路");
            }
        }

        public void SetPlayEvent(int event, String msg) {
            if (!running) return;
            switch (event) {
                case 3:
                    nextLine();
                    break;
                case 4:
                    // Each buffering event restarts the timer rather than adding a second one, so
                    // nextLine fires only after bufferTimeSec with no newer buffering or playing
                    // event.
                    handler.removeCallbacks(bufferTooLong);
                    handler.postDelayed(bufferTooLong, bufferTimeSec * 1000L);
                    if (watchEventCallback != null) watchEventCallback.onStateChanged(STATE_BUFFERING);
                    break;
                case 5:
                    // Playback resumed, so the pending timeout is cancelled and this line is kept.
                    handler.removeCallbacks(bufferTooLong);
                    if (watchEventCallback != null) watchEventCallback.onStateChanged(STATE_PLAYING);
                    break;
            }
        }

        /** The presenter changed the streams: plays the same definition and protocol again from the first line. */
        public void PushMsgInfo() {
            if (running) Start(lineDefinition, lineProtocol);
        }

        public void Stop() {
            running = false;
            handler.removeCallbacks(bufferTooLong);
        }

        public void Reset() {
            Stop();
            lines = Collections.emptyList();
            line = 0;
        }

        private void nextLine() {
            handler.removeCallbacks(bufferTooLong);
            if (line + 1 >= lines.size()) {
                running = false;
                reportError(20206, "所有线路都无法播放");
                return;
            }
            line++;
            // The failing player is released before the next address is started.
            releasePlayer();
            startPlay(lines.get(line));
        }

        // The webinar's lines for the protocol, or else its one address (rtmp_video for live, video for
        // playback), with "{definition}" filled in.
        private List<String> linesOf(String definition, String protocol) {
            List<String> found = new ArrayList<>();
            if (webinarInfo == null) return found;
            // lines maps a protocol key to its address list; a missing key gives null and falls
            // through to the single address.
            List<String> given = webinarInfo.lines.get(protocol);
            if (given == null || given.isEmpty()) {
                // The fallback is a one-element list: the RTMP address for "rtmp_url", and the
                // plain video address for any other protocol.
                given = Collections.singletonList("rtmp_url".equals(protocol) ? webinarInfo.rtmp_video : webinarInfo.video);
            }
            for (String address : given) {
                // Null or empty addresses are skipped. For example, "live_{definition}.flv" at
                // "720p" becomes "live_720p.flv".
                if (!TextUtils.isEmpty(address)) found.add(address.replace("{definition}", definition));
            }
            return found;
        }
    }
}
