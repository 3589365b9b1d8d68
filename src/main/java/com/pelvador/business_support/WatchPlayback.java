/*
 * Plays back a recorded webinar video and, if a document callback is set, replays the board and
 * document events recorded with it in step with the player. The Builder supplies the context,
 * container and callbacks, and the constructor adds a SurfaceView to the container. start asks
 * dispatchSwitch to begin, startPlay builds a PelvaDorPlayer for the chosen address, and the
 * player listener reports state changes, errors and video sizes back to dispatchSwitch and the
 * watch callback. The inner Document thread shares the player, the flag field and a main-thread
 * Handler with the outer class. It polls the player position and delivers events through the
 * document callback; seekTo moves both the player and the Document cursor.
 */
package com.pelvador.business_support;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import com.pelvador.business.ChatServer;
import com.pelvador.business.MessageServer;
import com.pelvador.business.PelvadorCallback;
import com.pelvador.business.PelvadorSDK;
import com.pelvador.business.Watch;
import com.pelvador.business.data.RequestCallback;
import com.pelvador.business.data.WebinarInfo;
import com.pelvador.business.data.source.PlaybackDocumentDataSource;
import com.pelvador.business.data.source.PlaybackDocumentRepository;
import com.pelvador.business.data.source.UserInfoRepository;
import com.pelvador.business.data.source.WebinarInfoRepository;
import com.pelvador.business.data.source.local.PlaybackDocumentLocalDataSource;
import com.pelvador.business.data.source.local.UserInfoLocalDataSource;
import com.pelvador.business.data.source.remote.PlaybackDocumentRemoteDataSource;
import com.pelvador.business.data.source.remote.UserInfoRemoteDataSource;
import com.pelvador.business.data.source.remote.WebinarInfoRemoteDataSource;
import com.pelvador.business.utils.LogManager;
import com.pelvador.business.utils.PhoneUtil;
import com.pelvador.business.widget.ContainerLayout;
import com.pelvador.playersdk.player.util.Util;
import com.pelvador.playersdk.player.vhallplayer.ExtractorRendererBuilder;
import com.pelvador.playersdk.player.vhallplayer.HlsRendererBuilder;
import com.pelvador.playersdk.player.vhallplayer.SmoothStreamingRendererBuilder;
import com.pelvador.playersdk.player.vhallplayer.SmoothStreamingTestMediaDrmCallback;
import com.pelvador.playersdk.player.vhallplayer.PelvaDorPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WatchPlayback extends Watch_Support{
    private static final String TAG="WatchPlayback";
    private PelvaDorPlayer player;
    private final ContainerLayout frameLayout;
    private SurfaceView surfaceView;
    private final Context context;
    /**
     * Shared with the Document thread: set true once a non-empty event list has loaded, and the
     * thread's loop runs only while it stays true, so setting it false in destory ends that loop
     * after its current pass.
     */
    private boolean flag = false ;
    private DocumentEventCallback docEventCallback;
    Document document;
    /**
     * Position in milliseconds saved by releasePlayer, so the next startPlay can seek back to it;
     * it stays 0 until a player has been released.
     */
    private long mSavePlayerPoint =0 ;
    /**
     * Stops repeated buffering reports: after the first state 2 or 3 report it is true, and only
     * state 4 or a new startPlay clears it.
     */
    private boolean isStartBuffer = false ;
    private boolean enableBackgroundAudio = false ;
    /**
     * Last non-zero video size reported by the player; handleScaleType does nothing while either
     * value is still 0.
     */
    int videoWidth=0;
    int videoHeight=0;
    /**
     * Static, but each constructor replaces it with a new Handler on the main looper; Document
     * uses it to move event delivery from its polling thread onto the main thread.
     */
    private static Handler mDelivery;

    /**
     * The constructor dereferences both frameLayout and context, so both must be set on the
     * Builder before build is called.
     */
    public WatchPlayback(Builder builder) {
        context=builder.context;
        frameLayout=builder.frameLayout;
        refreshLayout();
        surfaceView=new SurfaceView(context);
        frameLayout.addView(surfaceView);
        watchEventCallback = builder.watchEventCallback;
        docEventCallback = builder.docCallback;
        mDelivery = new Handler(Looper.getMainLooper());
    }
    @Override
    public void setScaleType(int scaleType){
        super.setScaleType(scaleType);
        // Stores the new type through the superclass first, then resizes the surface at once with
        // the last known video size.
        handleScaleType();
    }
    /**
     * Receives replayed document events: either one event, or a key (a "doc/page" pair, "board" or
     * "empty") with the list of events to show for it.
     */
    public interface DocumentEventCallback{
        void onEvent(MessageServer.MsgInfo info);
        void onEvent(String page , List<MessageServer.MsgInfo> list);
    }
    public boolean isPlaying(){
        if(player==null)
            return false;
        // Reports the play-when-ready request, not whether frames are actually rendering, so it
        // can be true while the player is still buffering.
        return player.getPlayWhenReady();
    }
    @Override
    protected void setWebinarInfo(WebinarInfo webinarInfo) {
        super.setWebinarInfo(webinarInfo);
        // The Document is only built when a document callback exists; without it, document stays
        // null and seekTo skips it.
        if(docEventCallback!=null){
            document = new Document();
        }
    }
    @Override
    protected void startPlay(String path) {
        // Releasing first saves the old player's position into mSavePlayerPoint, which the seek
        // below then restores on the new player.
        releasePlayer();
        // The renderer is picked from the address text, and the second argument is the JSON report
        // string, which is empty when there is no webinar info.
        player = new PelvaDorPlayer(getRendererBuilder(path),getDataCollectionStr());
        player.addListener(new PelvadorPlayerListener());
        player.setBackgrounded(false);
        player.setSurface(surfaceView.getHolder().getSurface());
        player.setPlayWhenReady(true);
        player.prepare();
        // A saved point of 0 is treated as nothing saved, so a first start plays from the
        // beginning.
        if(mSavePlayerPoint!=0){
            seekTo(mSavePlayerPoint);
        }
        // Cleared so the first buffering state of the new player is reported again.
        isStartBuffer = false ;
    }

    @Override
    protected void releasePlayer(){
        try{
            if(player!=null){
                player.setPlayWhenReady(false);
                // The position is read before release, because a released player is dropped at
                // once and cannot be asked again.
                mSavePlayerPoint =player.getCurrentPosition();
                player.release();
                player=null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void refreshLayout(){
        // Recomputes the surface size whenever the container re-fixes its layout, so the
        // scale-type rules use the container's current width and height.
        frameLayout.setReFix(new ContainerLayout.ReFixListener() {
            @Override
            public void onReFix() {
                handleScaleType();
            }
        });
    }


    @Override
    public void start(){
        // Needs the webinar info first. Once a player exists, this only resumes it. Otherwise
        // playback is started through dispatchSwitch with a protocol chosen by the file extension;
        // without a video address nothing starts.
        if(!isAvaliable()){
            if(watchEventCallback!=null)
                watchEventCallback.onError(20202,"请先初始化视频信息！");
            return;
        }
        if(player!=null) {
            player.setBackgrounded(false);
            player.setPlayWhenReady(true);
        } else if(webinarInfo.video!=null){
            // Here the extension must end the address, while getRendererBuilder later matches
            // "mp4" or "m3u8" anywhere in the URL it receives.
            if(webinarInfo.video.endsWith(".mp4")) {
                if (dispatchSwitch!=null) {
                    dispatchSwitch.Start("same","mp4_domainname");
                    // The chosen protocol is recorded in saveProtocol; with no dispatchSwitch,
                    // neither the start nor this record happens.
                    saveProtocol="mp4_domainname";
                }
            }
            else if(webinarInfo.video.endsWith(".m3u8")){
                if (dispatchSwitch!=null) {
                    dispatchSwitch.Start("same","hls_domainname");
                    saveProtocol="hls_domainname";
                }
            }
        }
    }

    @Override
    public void stop(){
        if(player!=null){
            // Only pauses; the player and its surface stay, so start can resume from the same
            // position.
            player.setPlayWhenReady(false);
        }
    }

    public void onPause(){
        if(player!=null) {
            // Marks the player as backgrounded as well as paused, which onResume and start undo.
            player.setBackgrounded(true);
            player.setPlayWhenReady(false);
        }
    }

    /***
     *
     * @param url
     * @return return play source
     */
    private PelvaDorPlayer.RendererBuilder getRendererBuilder(String url) {
        // The user agent is built by the player library's Util helper from the context and the
        // fixed application name.
        String userAgent = Util.getUserAgent(context, "ExoPlayerDemo");
        final Uri uri = Uri.parse(url);
        // Checked in order by substring: an address containing "m3u8" is HLS even if it also
        // contains "mp4", and anything matching neither falls to smooth streaming with the DRM
        // callback.
        if(url.contains("m3u8")){
            return new HlsRendererBuilder(context, userAgent, uri.toString());
        }else if(url.contains("mp4")){
            return new ExtractorRendererBuilder(context, userAgent, uri);
        }else{
            return new SmoothStreamingRendererBuilder(context, userAgent, uri.toString(),
                    new SmoothStreamingTestMediaDrmCallback());
        }
    }

    public void onResume(boolean restartPlay) {
        if(player!=null){
            // The surface is attached again, since the player's surface can change while the view
            // is hidden.
            player.setSurface(surfaceView.getHolder().getSurface());//设置播放界面
            player.setBackgrounded(false);
            if(restartPlay)
                player.setPlayWhenReady(true);
            else
                player.setPlayWhenReady(false);
        }
    }

    private void onHidden() {
        // Without background audio the player is released, so its position is saved in
        // mSavePlayerPoint for the next startPlay.
        if (!enableBackgroundAudio) {
            releasePlayer();
        } else {
            player.setBackgrounded(true);
        }
    }

    @Override
    public void destory(){
        // The order matters: the player position is saved and the player freed before the dispatch
        // switch is stopped and reset.
        releasePlayer();
        if(dispatchSwitch!=null)
        {
            dispatchSwitch.Stop();
            dispatchSwitch.Reset();
        }
        // Ends the Document polling loop; the thread stops after its current sleep.
        flag = false;
    }

    public long getCurrentPosition(){
        if(player!=null)
            return player.getCurrentPosition();
        // Without a player, both position and duration read as 0.
        return 0;
    }

    public long getDuration(){
        if(player!=null)
            return player.getDuration();
        return 0;
    }

    public void seekTo(long time){
        if(player!=null)
            player.seekTo(time);
        if(document!=null)
            document.seek(time);
    }

    public int getPlayerState() {
        if(player!=null)
        return player.getPlaybackState();
        // -1 means there is no player; every other value comes from the player itself.
        return -1;
    }

    /**
     * Translates player callbacks into dispatchSwitch play events and watch-callback statuses.
     */
    private class PelvadorPlayerListener implements PelvaDorPlayer.Listener{
        @Override
        public void onStateChanged(boolean playWhenReady, int playbackState) {
            // With no watch callback, state changes are ignored entirely, so dispatchSwitch
            // receives none of the play events below either.
            if(watchEventCallback==null){
                return;
            }
            switch(playbackState){
                // State 4 re-arms buffering reporting, so after playback resumes the next state 2
                // or 3 is reported again.
                case 4:
                    isStartBuffer = false ;
                    dispatchSwitch.SetPlayEvent(5, "");
                    watchEventCallback.onPelvadorPlayerStatue(playWhenReady,4);
                    break;
                case 5:
                    watchEventCallback.onPelvadorPlayerStatue(playWhenReady,5);
                    break;
                case 3:
                    // States 3 and 2 share one guard: whichever comes first is reported and sent
                    // to dispatchSwitch as event 4, and the other is dropped until state 4 clears
                    // isStartBuffer.
                    if(isStartBuffer){
                        return ;
                    }
                    isStartBuffer = true ;
                    dispatchSwitch.SetPlayEvent(4, "");
                    watchEventCallback.onPelvadorPlayerStatue(playWhenReady,3);
                    break;
                case 2:
                    if(isStartBuffer){
                        return ;
                    }
                    isStartBuffer = true ;
                    dispatchSwitch.SetPlayEvent(4, "");
                    watchEventCallback.onPelvadorPlayerStatue(playWhenReady,2);
                    break;
                default:
                    break;

            }
        }
        @Override
        public void onError(Exception e) {
            e.printStackTrace();
            // The error reaches dispatchSwitch even when no watch callback is set; the message
            // forwarded is the cause as text, which reads "null" when the exception has no cause.
            dispatchSwitch.SetPlayEvent(3, "");
            if(watchEventCallback!=null){
                watchEventCallback.onError(20299, ""+e.getCause());
            }
        }
        @Override
        public void onVideoSizeChanged(int width, int height,
                                       int unappliedRotationDegrees,
                                       float pixelWidthHeightRatio) {
            // The size is always forwarded, even when zero, but only a non-zero pair is stored and
            // used to resize the surface.
            if(watchEventCallback!=null)
                watchEventCallback.videoInfo(width,height);
            if(width==0||height==0)
                return;
            videoWidth = width;
            videoHeight = height;
            handleScaleType();
        }

    }

    /**
     * Works out the surface buffer size from the video size, the container size and scaleType; it
     * returns early until a non-zero video size is known.
     */
    private void handleScaleType(){
        if(videoWidth==0||videoHeight==0)
            return ;
        int fixWidth = 0 ;
        int fixHeight = 0 ;
        switch (scaleType){
            case 1: //拉伸 不能保持宽高比
                if(videoWidth>0&&videoHeight>0){
                    fixWidth = videoWidth ;
                    fixHeight = videoHeight;
                }
                break ;
            // Fits the video inside the container while keeping its shape. With a 1000x600
            // container and a 1920x1080 video, 1.667 < 1.778, so the width is taken: fixWidth 1000
            // and fixHeight 1000*1080/1920 = 562, with integer division dropping the half.
            case 0:
                    if(frameLayout!=null&&videoWidth>0&&videoHeight>0){
                        int maxWidth = frameLayout.getWidth();
                        int maxHeight = frameLayout.getHeight();
                        if(1.0f*maxWidth/maxHeight<1.0f*videoWidth/videoHeight){
                            fixHeight = maxWidth*videoHeight/videoWidth;
                            fixWidth = maxWidth;
                        }else{
                            fixHeight = maxHeight;
                            fixWidth = maxHeight*videoWidth/videoHeight;
                        }
                    }
                break ;
            // Fills the container width and derives the height from the video shape, so the height
            // may exceed the container; a width of 1000 with 1920x1080 gives 562.
            case 2:
                    if(frameLayout!=null&&videoWidth>0&&videoHeight>0){
                        fixWidth = frameLayout.getWidth();
                        fixHeight = fixWidth*videoHeight/videoWidth;
                    }
                break ;
            // Fills the container height and derives the width; a height of 600 with 1920x1080
            // gives 600*1920/1080 = 1066.
            case 3:
                    if(frameLayout!=null&&videoHeight>0&&videoWidth>0){
                        fixHeight = frameLayout.getHeight();
                        fixWidth = fixHeight*videoWidth/videoHeight;
                    }
                break ;
            // Fills the whole container, ignoring the video shape.
            case 4:
                if(frameLayout!=null){
                    fixWidth = frameLayout.getWidth();
                    fixHeight = frameLayout.getHeight();
                }
                break ;


        }

        // A zero result, from an unknown scaleType or a container not yet measured, leaves the
        // surface as it is; the cast requires the surface's parent layout to give it
        // RelativeLayout parameters.
        if(surfaceView!=null&&fixWidth>0&&fixHeight>0){
            ((RelativeLayout.LayoutParams) surfaceView.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
            surfaceView.getHolder().setFixedSize(fixWidth, fixHeight);
        }
        LogManager.innerLog(TAG,"videowidth:"+videoWidth+"videoheight:"+videoHeight+"fixwidth:"+fixWidth+"fixheight:"+fixHeight+" frameWidth："+frameLayout.getWidth()+" frameHeight:"+frameLayout.getHeight());
    }


    /**
     * Checks run in order: login, webinar info with an id, filter words, then length; the first
     * failure reports its code to the callback and nothing is sent.
     */
    public void sendComment(String msg, final RequestCallback callback) {
        if(!PelvadorSDK.isLogin()){
            PelvadorCallback.ErrorCallback(callback,20003,"请先登录!");
            return;
        }
        if(!isAvaliable()|| TextUtils.isEmpty(webinarInfo.webinar_id)){
            PelvadorCallback.ErrorCallback(callback,20001,"获取视频信息失败！");
            return;
        }
        if(webinarInfo.filters!=null){
            for (int i=0;i<webinarInfo.filters.size();i++){
                // A filter word matches anywhere in the message as a plain substring, so any
                // single listed word blocks the whole message.
                if(msg.contains(webinarInfo.filters.get(i))){
                    PelvadorCallback.ErrorCallback(callback,20020,"消息中含有禁用关键字");

                    return;
                }
            }
        }
        // Accepts only 1 to 200 characters; an empty message or one over 200 is rejected.
        if(TextUtils.isEmpty(msg)||msg.length()>200) {
            PelvadorCallback.ErrorCallback(callback,20003,"聊天内容长度在0-200之间");
        }
        else{
            // The comment is sent under the logged-in user's id through the shared repository
            // instance.
            UserInfoRepository.getInstance(UserInfoRemoteDataSource.getInstance(),UserInfoLocalDataSource.getInstance()).sendComment(webinarInfo.webinar_id,msg, PelvadorSDK.user.user_id, callback);
        }
    }


    /**
     * Loads earlier chat records for this webinar's join id; limit and offset are sent as strings,
     * and results or failures are passed straight to the caller's callback.
     */
    public void requestCommentHistory(String msg_id, final int limit, final int offset, final ChatServer.ChatRecordCallback callback) {
        if(checkCommentParameter(limit,offset,callback)){
        WebinarInfoRepository.getInstance(WebinarInfoRemoteDataSource.getInstance())
                .getCommentHistory(webinarInfo.join_id,msg_id,String.valueOf(limit),String.valueOf(offset), new ChatServer.ChatRecordCallback() {
                    @Override
                    public void onDataLoaded(List<ChatServer.ChatInfo> list) {
                        callback.onDataLoaded(list);
                    }

                    @Override
                    public void onFailed(int errorCode, String errorMsg) {
                        callback.onFailed(errorCode,errorMsg);
                    }
                });
        }
    }
    /**
     * Returns true only when every check passes; a null callback throws, because failures have
     * nowhere else to be reported.
     */
    private boolean checkCommentParameter(int limit, int offset, ChatServer.ChatRecordCallback callback){
        if(callback==null){
            throw new IllegalArgumentException("callback should not be null!");
        }
        if(!isAvaliable()|| TextUtils.isEmpty(webinarInfo.join_id)){
            callback.onFailed(20001,"获取视频信息失败！");
            return  false;
        }
        // A webinar with status 1 is refused here, before limit and offset are checked.
        if(webinarInfo.status==1){
            callback.onFailed(20003,"当前视频正在直播！");
            return false;
        }
        // limit must be at least 1 and offset at least 0.
        if(limit<=0 ||offset<0){
            callback.onFailed(20003,"error param !");
            return false;
        }
        return true;
    }


    /**
     * Replays recorded board and document events in step with the player position.
     */
    class Document extends Thread{

        /**
         * All loaded events in list order; run and seek both walk it by index, comparing each
         * created_at to the player position in whole seconds.
         */
        private List<MessageServer.MsgInfo> documentList ;
        /**
         * Events 19 to 23 in their list order, so a count of board events from the start of
         * documentList is also a prefix length of this list.
         */
        private ArrayList<MessageServer.MsgInfo> boardList = new ArrayList<MessageServer.MsgInfo>();
        /**
         * Keyed by "doc/page": each list starts with the first event 6 for that page, followed by
         * the 24, 25 and 32 events that separateData assigns to it.
         */
        private HashMap<String , ArrayList<MessageServer.MsgInfo> > docMap = new HashMap<String,ArrayList<MessageServer.MsgInfo>>();
        /**
         * Index of the next event for run to deliver; seek repositions it.
         */
        private int currentPosition = 0 ;
        /**
         * Set while seek rebuilds state, so the polling thread skips delivery rather than
         * advancing the cursor at the same time.
         */
        private boolean seeking = false ;

        public Document( ){

            // Loading is asynchronous; the thread is started only from the load callback, so an
            // unavailable or empty list leaves it unstarted.
            if(webinarInfo!=null) {
                PlaybackDocumentRepository.getInstance(PlaybackDocumentLocalDataSource.getInstance(),PlaybackDocumentRemoteDataSource.getInstance()).
                        getDocumentList(webinarInfo, new PlaybackDocumentDataSource.LoadDocumentCallback() {

                            @Override
                            public void onLoaded(WebinarInfo webinarInfo, List<MessageServer.MsgInfo> list) {
                                LogManager.innerLog(TAG,"document has been loaded...");
                                documentList = list;
                                if(documentList!=null &&documentList.size()>0){
                                    // flag must be true before start, or run would exit its loop
                                    // at once.
                                    flag = true ;
                                    separateData();
                                    start();
                                }else{
                                    flag = false ;
                                }
                            }

                            @Override
                            public void onDataNotAvailable(String errorMsg) {

                            }
                        });
            }

        }



        @Override
        public void run() {
            super.run();
            while (flag){
                try{
                    if(player!=null &&player.getPlaybackState()!= 5 &&
                            player.getPlayWhenReady() && player.getPlayWhenReady()){

                        if(currentPosition<documentList.size()) {
                            if(!seeking) {
                                final MessageServer.MsgInfo msgInfo = documentList.get(currentPosition);
                                // Milliseconds are cut to whole seconds and compared strictly: an
                                // event at 12 fires once the position reaches 13000 ms, since
                                // 12999 gives 12.
                                long playerPosition = player.getCurrentPosition() / 1000;
                                int create_at = msgInfo.created_at;

                                if (playerPosition > create_at) {
                                    LogManager.innerLog(TAG,"playerPosition:"+playerPosition+"create_at:"+create_at+"currentPosition:"+currentPosition);
                                    // Delivery runs on the main thread through mDelivery, while
                                    // the cursor is advanced here right away so the same event is
                                    // not posted again on the next pass.
                                    mDelivery.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            LogManager.innerLog(TAG,"currentPosition:"+currentPosition);
                                            dealNewPosition(msgInfo);
                                        }
                                    });
                                    currentPosition++;
                                }
                            }else{
                                LogManager.innerLog(TAG,"seeking------->");
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Rebuilds what should be on screen at the target time: the board events so far, and the
         * current page with its steps up to the last page-related event before the target.
         */
        public void seek(long seektoMills) {
            LogManager.innerLog(TAG,"seek-->position:"+seektoMills);
            if(documentList==null ||documentList.size()<=0){
                return ;
            }
            if(boardList==null||docMap==null){
                return ;
            }
            // Does nothing until events have loaded and the thread is running, so a seek made
            // before loading finishes has no document effect.
            if(!flag){
                return ;
            }
            seeking = true ;
            int boardFlag = 0 ;
            int boardClose = 0 ;
            String key="";
            int endPoint = 0 ;
            // Walks events up to the target time. It leaves currentPosition at the first later
            // event, or past the end when none is later, so run resumes from there.
            for(int i=0;i<documentList.size();i++){
                currentPosition = i;
                MessageServer.MsgInfo msgInfo = documentList.get(i);
                long mills = seektoMills/1000;
                if(msgInfo.created_at>mills){
                    break;
                }
                switch (msgInfo.event){
                    case 19:
                    case 20:
                    case 21:
                    case 22:
                        // boardClose is always set below the count before it increments, so
                        // boardFlag - boardClose is positive exactly when at least one board event
                        // lies at or before the target.
                        boardFlag++;
                        break;
                    case 23:
                        boardClose = boardFlag ;
                        boardFlag++;
                        break ;
                    case 6:
                        // The last event 6 before the target chooses the page, and endPoint marks
                        // the last page-related event, whose time sets how many of the page's
                        // steps to show.
                        key = msgInfo.doc+"/"+msgInfo.page;
                        endPoint = i ;
                        break ;
                    case 24:
                    case 25:
                    case 32:
                        endPoint = i ;
                        break;
                }
                // Set after each event that is not later than the target, so if every event is
                // earlier the cursor ends at the list size and run delivers nothing more.
                currentPosition = i + 1;
            }
            if(boardList!=null&&boardList.size()>0&&(boardFlag-boardClose)>0)
                    docEventCallback.onEvent("board",boardList.subList(0,boardFlag));
            ArrayList<MessageServer.MsgInfo> list = docMap.get(key);
            if(list!=null&&list.size()>0){
                // When the last page-related event is the final event overall, the whole page list
                // is sent without any time filtering.
                if(endPoint>=documentList.size()-1){
                    docEventCallback.onEvent(key,list);
                }
                else{
                    MessageServer.MsgInfo msgInfo = documentList.get(endPoint);
                    int i ;
                    if(list!=null&&list.size()>0){
                        // Stops at the first page entry later than the endPoint event. With
                        // entries at 10, 15 and 30 and an endPoint at 15, i is 2 and the entries
                        // at 10 and 15 are sent.
                        for(i=0;i<list.size();i++){
                            if(list.get(i).created_at>msgInfo.created_at)
                                break;
                        }
                    }else{
                        i = 0 ;
                    }
                    docEventCallback.onEvent(key,list.subList(0,i));
                }

            }else{
                // With no page found for the target, a single blank event 6 is sent under "empty"
                // so the receiver can clear the document view.
                ArrayList<MessageServer.MsgInfo> blankList = new ArrayList<MessageServer.MsgInfo>();
                MessageServer.MsgInfo msgInfo = new MessageServer.MsgInfo();
                msgInfo.event = 6;
                blankList.add(msgInfo);
                docEventCallback.onEvent("empty",blankList);
            }
            seeking = false ;
        }

        /**
         * Runs on the main thread for each event that run finds due; page and board events are
         * expanded into the state to show, and other events pass through one by one.
         */
        private void dealNewPosition(MessageServer.MsgInfo info) {
                if(info.event == 6){
                    String key = info.doc+"/"+info.page;
                    ArrayList<MessageServer.MsgInfo> list = docMap.get(key);

                    if(list!=null&&list.size()>0){
                        int i;
                        int last = 0;
                        // i becomes the first entry later than the event. For entries at 10, 15
                        // and 30 and an event at 20, i is 2, so the entries at 10 and 15 are sent.
                        for( i=0;i<list.size();i++){
                            if(list.get(i).created_at>info.created_at)
                                break;
                            last = i;
                        }
                        // no later entry: the sublist ends after the last earlier one, so it is sent too
                        if(i>=list.size())
                            i = last + 1;
                        // i is 0 only when the page's first entry is already later than this
                        // event; then just the event itself is delivered.
                        if(i==0){
                            docEventCallback.onEvent(info);
                        }else{
                            docEventCallback.onEvent(key,list.subList(0,i));
                        }
                    }
                }else if(info.event == 19 && info.showType == 1){
                    int pos = 0;
                    int i = 0;
                    for( i =0;i<boardList.size();i++){
                        if(boardList.get(i).created_at==info.created_at){
                            pos = i ;
                            break;
                        }
                    }
                    // A match at index 0 and no match at all give the same pos, so both deliver
                    // the single event.
                    if(pos==0){
                        docEventCallback.onEvent(info);
                    }
                    else{
                        docEventCallback.onEvent("board",boardList.subList(0,pos+1));
                    }
                }
                else{
                    docEventCallback.onEvent(info);
                }
        }

        /**
         * Sorts events by type in one pass, and must finish before the thread starts because run,
         * seek and dealNewPosition all read its lists.
         */
        private void separateData() {
            String key="";
            for(int i =0;i<documentList.size();i++){
                MessageServer.MsgInfo msg = documentList.get(i);
                switch (msg.event){
                    case 19:
                    case 20:
                    case 21:
                    case 22:
                    case 23:
                        boardList.add(msg);
                        break ;
                    case 6:
                        key = msg.doc+"/"+msg.page;
                        // Only the first event 6 per page starts its list; later visits to the
                        // same page change the current key but add nothing.
                        if(!docMap.keySet().contains(key)){
                            ArrayList<MessageServer.MsgInfo> docList = new ArrayList<MessageServer.MsgInfo>();
                            docList.add(msg);
                            docMap.put(key,docList);
                        }
                        break ;
                    case 24:
                    case 25:
                    case 32:
                        String pageID = key;
                        // A step's own pageID takes priority over the last page seen; an event
                        // whose page has no list yet is dropped.
                        if(msg.step!=null&&!TextUtils.isEmpty(msg.step.pageID))
                            pageID = msg.step.pageID ;
                        if(!TextUtils.isEmpty(pageID)){
                            ArrayList<MessageServer.MsgInfo> list = docMap.get(pageID);
                            if(list!=null)
                                list.add(msg);
                        }
                        break;

                }
            }
        }
    }

    /**
     * Collects constructor arguments; each setter returns the builder so calls can be chained
     * before build.
     */
    public static class Builder {
        private Context context;
        private ContainerLayout frameLayout;
        private Watch.WatchEventCallback watchEventCallback;
        private DocumentEventCallback docCallback;
        public  Builder context(Context context){
            this.context=context;
            return this;
        }
        public Builder containerLayout(ContainerLayout frameLayout){
            this.frameLayout=frameLayout;
            return this;
        }
        public Builder callback(Watch.WatchEventCallback callback){
            this.watchEventCallback =callback;
            return this;
        }
        public Builder docCallback(DocumentEventCallback callback){
            this.docCallback =callback;
            return this;
        }
        public WatchPlayback build(){
            return new WatchPlayback(this);
        }
    }

    /**
     * The same key the replay passes for board event lists.
     */
    public static final String BOARD_KEY = "board" ;
    /**
     * Builds the JSON report string passed to the player: webinar, session and user ids, fields
     * from data_report, and the device id when a context exists. It returns an empty string when
     * there is no webinar info or the JSON cannot be built, and data_report must be non-null.
     */
    private String getDataCollectionStr() {
        String str = "";
        if(webinarInfo!=null){
            try {
                JSONObject j = new JSONObject();
                j.put("aid", webinarInfo.webinar_id);
                j.put("s", webinarInfo.session_id);
                j.put("bu", 0);
                j.put("uid", webinarInfo.join_id);
                j.put("guid", webinarInfo.data_report.guid);
                j.put("pf",5);
                j.put("topic", webinarInfo.data_report.topic);
                j.put("vfid", webinarInfo.data_report.vfid);
                j.put("vid", webinarInfo.data_report.vid);
                j.put("vtype", webinarInfo.data_report.vtype);
                if (context != null)
                    j.put("ndi", PhoneUtil.getIMEI(context));
                str = j.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return str ;
    }

    @Override
    public String getDLNAURI() {
        // Gives the raw video address from the webinar info, so webinar info must be set before
        // this is called.
        return webinarInfo.video;
    }

    @Override
    public void initWH(int width, int height) {

    }
}
