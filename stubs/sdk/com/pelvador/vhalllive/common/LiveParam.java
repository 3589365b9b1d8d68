// Stand-in for the pelvador live SDK: parameters of its live player.
package com.pelvador.vhalllive.common;

public class LiveParam {

    public static class WatchParam {
        /** Seconds buffered before play. */
        public int buffer_time = 6;
        /** Milliseconds to wait for the stream. */
        public int watch_timeout = 5000;
    }

    public static WatchParam getWarchParam() {
        return new WatchParam();
    }
}
