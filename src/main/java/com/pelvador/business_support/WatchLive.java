/*
 * Drives live-stream watching by tying a PelvadorPlayLive player to an on-screen GL play view, a
 * signalling MessageServer and a ChatServer, all set up from one Builder. Player events go
 * straight to the inherited dispatchSwitch, and definition changes and starts go back through it
 * with a stream label. The usual order is: build, receive webinar info (which sets VR mode and
 * feeds both servers), report video size through initWH so a view exists, then start. Definition,
 * VR and scale settings are kept in fields so that a play view created later picks them up, and
 * destory tears down player, view, dispatch and both connections.
 */
package com.pelvador.business_support;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RelativeLayout;

import com.pelvador.business.ChatServer;
import com.pelvador.business.MessageServer;
import com.pelvador.business.PelvadorSDK;
import com.pelvador.business.Watch;
import com.pelvador.business.data.RequestCallback;
import com.pelvador.business.data.WebinarInfo;
import com.pelvador.business.utils.PhoneUtil;
import com.pelvador.business.widget.ContainerLayout;
import com.pelvador.vhalllive.common.LiveParam;
import com.pelvador.vhalllive.playlive.GLPlayInterface;
import com.pelvador.vhalllive.playlive.GLPlayView;
import com.pelvador.vhalllive.playlive.GLVRPlayView;
import com.pelvador.vhalllive.playlive.PelvadorPlayLive;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WatchLive extends Watch_Support {
    private static final String TAG = "WatchLive";
    /**
     * Definition codes used by setDefinition and isAvailableRes; each maps to a stream label
     * there, and any other value is treated as unavailable.
     */
    public static final int DPI_DEFAULT = 0;// 默认
    public static final int DPI_SD = 1;     //标清
    public static final int DPI_HD = 2;     //高清
    public static final int DPI_UHD = 3;    //超清
    public static final int DPI_AUDIO = 4;    //音频

    private PelvadorPlayLive mPelvadorPlayLive = null;
    private final Context context;
    private GLPlayInterface mPlayView;
    private final ContainerLayout frameLayout;
    private boolean VR = false;
    /**
     * Stored even while no VR view exists, so initWH can apply it when it builds a GLVRPlayView.
     */
    private int VRDrawMode = 0;//VR模式下默认为0
    private boolean VRHeadTracker = false;//是否开启头部跟踪
    private LiveParam.WatchParam liveParam;
    /**
     * Size of the most recently built play view; initWH compares against these to decide whether
     * to rebuild, and both start at 0 so the first valid size always builds.
     */
    int videoWidth = 0;
    int videoHeight = 0;
    private MessageServer messageServer;
    private ChatServer chatServer;

    /**
     * Only positive buffer and timeout values are applied, so zero leaves the player's defaults in
     * place. The settings are written into the lazily created WatchParam, which start later hands
     * to the player.
     */
    public WatchLive(Builder builder) {
        context = builder.context;
        frameLayout = builder.frameLayout;
        if (builder.bufferDelay > 0) {//设置缓冲秒数
            bufferTimeSec = builder.bufferDelay;
            getLiveParam().buffer_time = builder.bufferDelay;
        }
        if (builder.connectTimeout > 0) {//设置超时时间
            getLiveParam().watch_timeout = builder.connectTimeout;
        }
        if (builder.playView != null) {//自定义播放view
            mPlayView = builder.playView;
        }
        watchEventCallback = builder.watchEventCallback;
        mPelvadorPlayLive = new PelvadorPlayLive();
        // Every playback event goes to dispatchSwitch, so anything that reacts to player state
        // depends on this delegate.
        mPelvadorPlayLive.setPelvadorPlayEventDelegate(new PelvadorPlayLive.PelvadorPlayEventDelegate() {
            @Override
            public void onEvent(int event, String msg) {
                dispatchSwitch.SetPlayEvent(event, msg);
            }
        });
        messageServer = new MessageServer();
        messageServer.setCallback(builder.messageCallback);
        // The signalling server is given the player instance so that it can act on playback
        // directly.
        messageServer.setmPlayLive(mPelvadorPlayLive);
        chatServer = new ChatServer();
        chatServer.setCallback(builder.chatCallback);
        if (frameLayout != null) {
            // Whenever the container re-lays itself out, the play view is resized to fill it.
            frameLayout.setReFix(new ContainerLayout.ReFixListener() {
                @Override
                public void onReFix() {
                    handleScaleType();
                }
            });
        }
    }

    public boolean isVR() {
        return VR;
    }

    public boolean isVRHeadTracker() {
        return VRHeadTracker;
    }

    public void setVRHeadTracker(boolean VRHeadTracker) {
        this.VRHeadTracker = VRHeadTracker;
        // The flag is saved before it is applied, so a view built later by initWH still receives
        // it.
        if (mPlayView != null) mPlayView.setIsHeadTracker(VRHeadTracker);
    }

    public int getDefinition() {
        return definition;
    }

    public void setPCSwitchDefinition() {
        dispatchSwitch.PushMsgInfo();
    }

    public void setDefinition(int definition) {
        // Dispatch is stopped before the availability check, so an unavailable definition leaves
        // it stopped until start or another setDefinition call. Example: DPI_HD with "480p" in
        // availableRes saves "480p", restarts dispatch and records 2 as the definition. Without
        // "480p", error 20205 is reported and the old definition is kept.
        dispatchSwitch.Stop();
        if (isAvailableRes(definition)) {
            switch (definition) {
                case DPI_DEFAULT:
                    saveDefintion = "same";
                    break;
                case DPI_SD:
                    saveDefintion = "360p";
                    break;
                case DPI_HD:
                    saveDefintion = "480p";
                    break;
                case DPI_UHD:
                    saveDefintion = "720p";
                    break;
                case DPI_AUDIO:
                    saveDefintion = "a";
                    break;
            }
            dispatchSwitch.Start(saveDefintion, "rtmp_url");
            this.definition = definition;
        } else {
            watchEventCallback.onError(20205, "当前分辨率不可用");
        }
    }

    @Override
    public void setScaleType(int type) {
        super.setScaleType(type);
        // Applies to whatever view is current, VR included, which can overwrite a VR draw mode set
        // earlier.
        if (mPlayView != null) mPlayView.setDrawMode(type);
    }

    public void setVRDrawMode(int drawMode) {
        VRDrawMode = drawMode;
        // Only a VR view takes the VR draw mode; for a flat view the value is just stored.
        if (mPlayView != null && mPlayView instanceof GLVRPlayView) {
            mPlayView.setDrawMode(VRDrawMode);
        }
    }

    private LiveParam.WatchParam getLiveParam() {
        // Created on first use, so the constructor and start work on the same parameter object.
        if (liveParam == null)
            liveParam = LiveParam.getWarchParam();
        return liveParam;
    }

    @Override
    protected void setWebinarInfo(WebinarInfo webinarInfo) {
        super.setWebinarInfo(webinarInfo);
        // VR mode depends only on is_publish_vr being exactly 1. It takes effect on the next view
        // that initWH builds.
        VR = webinarInfo.is_publish_vr == 1;
        messageServer.setWebinarInfo(webinarInfo);
        chatServer.setWebinarInfo(webinarInfo);
    }

    @Override
    protected void startPlay(String url) {

        int ret = mPelvadorPlayLive.startPlay(url);
        // A negative result from the player counts as a bad watch address and is reported as error
        // 20204.
        if (ret < 0) {
            watchEventCallback.onError(20204, "观看地址有误!");
        }
    }

    @Override
    protected void releasePlayer() {
        mPelvadorPlayLive.stopPlay();
    }

    /**
     * 获取分辨率数据
     */
    public HashMap<String, Integer> getDefinitionAvailable() {
        // Returns null until webinar info has arrived. Otherwise each value is the valid flag of
        // that definition, keyed by SD, HD, UHD and A.
        if (webinarInfo == null) return null;
        HashMap<String, Integer> dpi = new HashMap<>();
        dpi.put("SD", webinarInfo.SD.valid);
        dpi.put("HD", webinarInfo.HD.valid);
        dpi.put("UHD", webinarInfo.UHD.valid);
        dpi.put("A", webinarInfo.A.valid);
        return dpi;
    }

    /**
     * The labels here must match those written into saveDefintion by setDefinition; matching is by
     * substring, not exact token, so audio looks for ",a", as "same" holds the letter too.
     */
    public boolean isAvailableRes(int definition) {
        // An empty or null availableRes makes every definition unavailable, and so does any code
        // outside DPI_DEFAULT through DPI_AUDIO.
        if (!TextUtils.isEmpty(availableRes)) {
            switch (definition) {
                case DPI_DEFAULT:
                    return availableRes.contains("same");
                case DPI_SD:
                    return availableRes.contains("360p");
                case DPI_HD:
                    return availableRes.contains("480p");
                case DPI_UHD:
                    return availableRes.contains("720p");
                case DPI_AUDIO:
                    return availableRes.contains(",a");
            }
        }
        return false;
    }

    @Override
    public void start() {
        // A second start while the player reports it is watching does nothing, so dispatch is not
        // restarted twice.
        if (isPlaying())
            return;

        if (!isAvaliable()) {
            watchEventCallback.onError(20202, "未初始化视频信息!");
            return;
        }
        // Watch and monitoring parameters must reach the player before dispatch starts, because
        // starting dispatch can lead to startPlay.
        mPelvadorPlayLive.setWatchParam(getLiveParam());
        mPelvadorPlayLive.setMonitorLogParam(getDataCollectionStr());
        if (dispatchSwitch != null) {
            dispatchSwitch.Start(saveDefintion, "rtmp_url");
        }
    }

    /**
     * Builds the monitoring JSON from webinar info. The result is an empty string when data_report
     * is missing or a put fails, and the device field ndi is added only when a context was given.
     */
    private String getDataCollectionStr() {
        String dc = "";
        if (webinarInfo == null || webinarInfo.data_report == null)
            return dc;
        try {
            JSONObject obj = new JSONObject();
            obj.put("s", webinarInfo.session_id);
            obj.put("topic", webinarInfo.data_report.topic);
            obj.put("bu", 0);
            obj.put("vfid", webinarInfo.data_report.vfid);
            obj.put("vid", webinarInfo.data_report.vid);
            obj.put("vtype", webinarInfo.data_report.vtype);
            obj.put("aid", webinarInfo.webinar_id);
            obj.put("uid",webinarInfo.join_id);
            obj.put("guid", webinarInfo.data_report.guid);
            obj.put("pf", 5);
            if (context != null)
                obj.put("ndi", PhoneUtil.getIMEI(context));
            dc = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dc;
    }

    public boolean isPlaying() {
        return mPelvadorPlayLive.getIsWatching();
    }

    @Override
    public void stop() {
        // Stops in the same order as destory, player first and then dispatch, then reports state
        // 20256 to the caller.
        mPelvadorPlayLive.stopPlay();
        dispatchSwitch.Stop();
        watchEventCallback.onStateChanged(20256);
    }


    public void sendChat(String content, RequestCallback callback) {
        chatServer.sendChat(content, callback);
    }

    public void sendCustom(JSONObject content, RequestCallback callback) {
        chatServer.sendCustom(content, callback);
    }

    public void sendQuestion(String content, RequestCallback callback) {
        // If no user is logged in, the question is dropped and the callback is never called.
        if (!PelvadorSDK.isLogin()) {
            return;
        }
        chatServer.sendQuestion(PelvadorSDK.user.user_id, content, callback);
    }

    @Override
    public void destory() {
        // Teardown order: stop playback, detach and release the view, stop and reset dispatch,
        // then close both server connections.
        mPelvadorPlayLive.stopPlay();
        destoryPlayview();
        if (dispatchSwitch != null) {
            dispatchSwitch.Stop();
            dispatchSwitch.Reset();
        }
        messageServer.disconnect();
        chatServer.disconnect();
    }

    @Override
    public void initWH(int width, int height) {
        // Sizes of zero or less are ignored entirely, so the player is not rebound either.
        if ((width <= 0 || height <= 0))
            return;
        // A new view is built only when a container exists and the size differs from the last one.
        // Example: 1280x720 after 0x0 rebuilds the view, and a second 1280x720 only rebinds it.
        // The new view replaces any custom view given to the Builder.
        if (frameLayout != null && (videoWidth != width || videoHeight != height)) {
            videoWidth = width;
            videoHeight = height;
            destoryPlayview();
            if (VR) {
                mPlayView = new GLVRPlayView(context);
                mPlayView.setDrawMode(VRDrawMode);
                mPlayView.setIsHeadTracker(VRHeadTracker);
            } else {
                mPlayView = new GLPlayView(context);
                mPlayView.setDrawMode(scaleType);
            }
            mPlayView.init(videoWidth, videoHeight);
            frameLayout.addView(mPlayView);
        }
        // Rebinds on every valid call, passing the custom or previous view even when nothing was
        // rebuilt.
        mPelvadorPlayLive.setPlayView(mPlayView);
    }

    private void destoryPlayview() {
        if (mPlayView != null) {
            if (frameLayout != null)
                frameLayout.removeView(mPlayView);
            mPlayView.release();
            mPlayView = null;
        }
    }

    private void handleScaleType() {
        if (frameLayout == null) return;
        // Only flat GLPlayView instances are resized; VR and custom views keep their own layout.
        if (null == mPlayView || !(mPlayView instanceof GLPlayView)) return;


        int frameWidth = frameLayout.getWidth();
        int frameHeight = frameLayout.getHeight();
        Log.e(TAG, "frameWidth:" + frameWidth + " frameHeight:" + frameHeight);
        GLSurfaceView glPlayView = (GLSurfaceView) mPlayView;
        // The view is given the container's full current width and height, whatever the video's
        // aspect.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(frameWidth, frameHeight);
        glPlayView.setLayoutParams(layoutParams);
    }

    /**
     * 连接服务器
     */
    public void connectChatServer() {
        if (chatServer == null) return;
        // Connecting and disconnecting are silently skipped until isAvaliable reports true.
        if (!isAvaliable()) {
            return;
        }
        chatServer.connect();
    }

    /**
     * 断开连接
     */
    public void disconnectChatServer() {
        if (chatServer == null) return;
        if (!isAvaliable()) {
            return;
        }
        chatServer.disconnect();
    }

    /**
     * 连接信令服务器
     */
    public void connectMsgServer() {
        if (messageServer == null) return;
        if (!isAvaliable()) {
            return;
        }
        messageServer.connect();
    }

    /**
     * 断开信令服务器连接
     */
    public void disconnectMsgServer() {
        if (messageServer == null) return;
        if (!isAvaliable()) {
            return;
        }
        messageServer.disconnect();
    }

    /**
     * 获取历史聊天和提问信息
     *
     * @param isChat   是否聊天消息(false是提问信息)
     * @param callback 获取结果回调
     */
    public void acquireChatRecord(boolean isChat, ChatServer.ChatRecordCallback callback) {
        chatServer.acquireChatRecord(isChat, callback);
    }

    @Override
    public String getDLNAURI() {
        // HD HLS wins over SD whenever both are valid; null means neither is valid. webinarInfo
        // must already be set.
        if (webinarInfo.HLS_HD.valid == 1)
            return changeHLSURL(webinarInfo.HLS_HD.value);
        if (webinarInfo.HLS_SD.valid == 1)
            return changeHLSURL(webinarInfo.HLS_SD.value);
        return null;
    }

    /**
     * The argument is a value put in place of the "{definition}" placeholder in each HLS stream
     * source. Each pass overwrites playurl, so only the last stream's URL is returned. With no
     * streams, the result is rtmp_video wrapped as a one-element JSON array string.
     */
    private String changeHLSURL(String definition) {
        String playurl = null;
        JSONArray jsonUrl = new JSONArray();
        if (null != webinarInfo.hlsStreams && webinarInfo.hlsStreams.size() > 0) {
            String src;
            for (int i = 0; i < webinarInfo.hlsStreams.size(); i++) {
                src = webinarInfo.hlsStreams.get(i).src.replace("{definition}", definition);
                playurl = src;
            }
        } else {
            jsonUrl.put(webinarInfo.rtmp_video);
            playurl = jsonUrl.toString();
        }
        return playurl;
    }

    public static class Builder {
        private Context context;
        private ContainerLayout frameLayout;
        private Watch.WatchEventCallback watchEventCallback;
        private MessageServer.Callback messageCallback;
        private ChatServer.Callback chatCallback;
        private int bufferDelay;
        private int connectTimeout;
        private GLPlayInterface playView;

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder containerLayout(ContainerLayout frameLayout) {
            this.frameLayout = frameLayout;
            return this;
        }

        public Builder callback(Watch.WatchEventCallback callback) {
            this.watchEventCallback = callback;
            return this;
        }

        public Builder messageCallback(MessageServer.Callback callback) {
            this.messageCallback = callback;
            return this;
        }

        public Builder chatCallback(ChatServer.Callback callback) {
            this.chatCallback = callback;
            return this;
        }

        /**
         * Non-positive values are ignored, so the previous value (0 by default) stays and the
         * constructor skips the setting.
         */
        public Builder bufferDelay(int delay) {
            if (delay > 0)
                this.bufferDelay = delay;
            return this;
        }

        public Builder connectTimeoutMils(int timeout) {
            if (timeout > 0)
                this.connectTimeout = timeout;
            return this;
        }

        /**
         * 自定义播放view，具体参考GLPlayInterface注释。
         */
        public Builder playView(GLPlayInterface playView) {
            this.playView = playView;
            return this;
        }

        public WatchLive build() {
            // Returns null only when neither a context nor a custom play view was given, so either
            // one alone is enough to build.
            if (context == null && playView == null)
                return null;
            return new WatchLive(this);
        }
    }
}
