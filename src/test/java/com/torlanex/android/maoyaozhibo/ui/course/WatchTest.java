package com.torlanex.android.maoyaozhibo.ui.course;

import com.pelvador.business.ChatServer;
import com.pelvador.business.MessageServer;
import com.pelvador.business.PelvadorSDK;
import com.pelvador.business.Watch;
import com.pelvador.business.data.RequestCallback;
import com.pelvador.business.data.WebinarInfo;
import com.pelvador.business_support.WatchLive;
import com.torlanex.android.maoyaozhibo.AppDriver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The app's own WatchLive and its base Watch_Support: lines, definitions, chat and messages. */
@RunWith(RobolectricTestRunner.class)
public class WatchTest {
    @Rule
    public final AppDriver.Server server = new AppDriver.Server();
    private final List<String> seen = new ArrayList<>();

    private final Watch.WatchEventCallback events = new Watch.WatchEventCallback() {
        public void onError(int code, String msg) { seen.add("error " + code); }
        public void onStateChanged(int state) { seen.add("state " + state); }
        public void onPelvadorPlayerStatue(boolean play, int state) { }
        public void videoInfo(int w, int h) { }
    };

    private static WebinarInfo info(String protocol, String... lines) {
        WebinarInfo info = new WebinarInfo();
        info.webinar_id = "room";
        info.rtmp_video = "rtmp://one/{definition}";
        info.video = "http://vod/room.mp4";
        info.HD.valid = 1;
        info.lines.put(protocol, Arrays.asList(lines));
        return info;
    }

    /** WatchLive with the address each play starts at in played, and its dispatcher at hand as the player's events reach it. */
    private class Live extends WatchLive {
        final List<String> played = new ArrayList<>();

        Live(Builder builder, WebinarInfo info) {
            super(builder.context(AppDriver.app()).callback(events));
            setWebinarInfo(info);
        }

        @Override
        protected void startPlay(String url) {
            played.add(url);
            super.startPlay(url);
        }

        void playerEvent(int event) {
            dispatchSwitch.SetPlayEvent(event, "");
        }
    }

    @Test
    public void liveMovesToNextLineOnErrorOrLongBufferingUntilNoneIsLeft() {
        Live live = new Live(new WatchLive.Builder().bufferDelay(3), info("rtmp_url", "rtmp://a/{definition}", "rtmp://b/{definition}", "rtmp://c/{definition}"));
        live.start();
        AppDriver.idleFor(10);
        live.playerEvent(3); // a fails
        AppDriver.idleFor(10);
        live.playerEvent(4); // b buffers
        AppDriver.idleFor(2900);
        assertEquals(Arrays.asList("rtmp://a/same", "rtmp://b/same"), live.played);
        AppDriver.idleFor(200); // longer than the buffer delay
        assertEquals(Arrays.asList("rtmp://a/same", "rtmp://b/same", "rtmp://c/same"), live.played);
        AppDriver.idleFor(10);
        live.playerEvent(3);
        assertEquals(Arrays.asList("state 20251", "state 20251", "state 20252", "state 20251", "error 20206"), seen);
        live.playerEvent(3); // stopped: no more switching
        assertEquals(3, live.played.size());
    }

    @Test
    public void liveDefinitionRestartsOnlyAtOneTheWebinarOffers() {
        Live live = new Live(new WatchLive.Builder(), info("rtmp_url", "rtmp://a/{definition}", "rtmp://b/{definition}"));
        live.start();
        live.setDefinition(WatchLive.DPI_HD);
        assertEquals(Arrays.asList("rtmp://a/same", "rtmp://a/480p"), live.played);
        assertEquals(WatchLive.DPI_HD, live.getDefinition());
        live.setDefinition(WatchLive.DPI_UHD);
        assertEquals(WatchLive.DPI_HD, live.getDefinition());
        assertEquals("error 20205", seen.get(seen.size() - 1));
        assertEquals(Integer.valueOf(0), live.getDefinitionAvailable().get("UHD"));
        live.setPCSwitchDefinition(); // dispatch was stopped by the refused switch
        assertEquals(2, live.played.size());
    }

    @Test
    public void chatAndMessagesNeedTheWebinarAndCloseWithTheWatch() {
        final List<String> said = new ArrayList<>();
        ChatServer.Callback chat = new ChatServer.Callback() {
            public void onChatServerConnected() { said.add("chat on"); }
            public void onChatMessageReceived(ChatServer.ChatInfo info) { said.add(info.event + " " + info.msg); }
            public void onChatServerClosed() { said.add("chat off"); }
        };
        MessageServer.Callback messages = new MessageServer.Callback() {
            public void onEvent(MessageServer.MsgInfo info) { }
            public void onMsgServerConnected() { said.add("msg on"); }
            public void onMsgServerClosed() { said.add("msg off"); }
        };
        WatchLive live = new WatchLive.Builder().context(AppDriver.app()).callback(events).chatCallback(chat).messageCallback(messages).build();
        live.connectChatServer();
        live.connectMsgServer();
        assertEquals(0, said.size());
        PelvadorSDK.initWatch("room", 1, live, new RequestCallback() {
            public void onSuccess() { }
            public void onError(int code, String msg) { }
        });
        live.connectChatServer();
        live.connectMsgServer();
        live.sendChat("你好", null);
        live.destory();
        assertEquals(Arrays.asList("chat on", "msg on", "msg 你好", "msg off", "chat off"), said);
    }
}
