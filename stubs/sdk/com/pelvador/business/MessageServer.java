// Stand-in for the pelvador streaming SDK: the signalling connection of a room (no server: connects locally).
package com.pelvador.business;

import com.pelvador.business.data.WebinarInfo;
import com.pelvador.vhalllive.playlive.PelvadorPlayLive;

public class MessageServer {
    private Callback callback;

    public interface Callback {
        void onEvent(MsgInfo info);

        void onMsgServerConnected();

        void onMsgServerClosed();
    }

    /** One signalling event: documents (6, 24, 25, 32) and board (19 to 23) among them. */
    public static class MsgInfo {
        public int event;
        public int created_at;
        public String doc;
        public String page;
        public int showType;
        public Step step;

        public static class Step {
            public String pageID;
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** No signal comes that would act on the player. */
    public void setmPlayLive(PelvadorPlayLive playLive) {
    }

    public void setWebinarInfo(WebinarInfo webinarInfo) {
    }

    public void connect() {
        if (callback != null) {
            callback.onMsgServerConnected();
        }
    }

    public void disconnect() {
        if (callback != null) {
            callback.onMsgServerClosed();
        }
    }
}
