// Stand-in for the pelvador UI library's watch screen: runs the app's WatchLive (type 1) or WatchPlayback (type 2) for
// the param's watchId, in plain views: the state, the live's chat, messages and definitions, or the playback's
// comment history, and a text field whose send button chats (live) or comments (playback).
package com.pelvador.uilibs.watch;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvador.business.ChatServer;
import com.pelvador.business.MessageServer;
import com.pelvador.business.PelvadorSDK;
import com.pelvador.business.Watch;
import com.pelvador.business.data.RequestCallback;
import com.pelvador.business.widget.ContainerLayout;
import com.pelvador.business_support.WatchLive;
import com.pelvador.business_support.WatchPlayback;
import com.pelvador.uilibs.Param;

import java.util.List;
import java.util.Map;

public class WatchActivity extends AppCompatActivity
        implements Watch.WatchEventCallback, ChatServer.Callback, MessageServer.Callback {
    /** WatchLive's definition keys, in the order of its DPI_SD to DPI_AUDIO; labels by DPI_DEFAULT to DPI_AUDIO. */
    private static final String[] DEFINITIONS = {"SD", "HD", "UHD", "A"};
    private static final String[] LABELS = {"默认", "标清", "高清", "超清", "音频"};
    private Watch watch;
    private WatchLive live;
    private WatchPlayback playback;
    private TextView stateView;
    private TextView definitionView;
    private LinearLayout definitions;
    private LinearLayout lines;
    private EditText input;
    /** Shows each chat or comment of a record. */
    private final ChatServer.ChatRecordCallback records = new ChatServer.ChatRecordCallback() {
        @Override
        public void onDataLoaded(List<ChatServer.ChatInfo> list) {
            for (ChatServer.ChatInfo info : list) {
                addLine(info.msg);
            }
        }

        @Override
        public void onFailed(int errorCode, String errorMsg) {
            addLine(errorMsg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Param param = (Param) getIntent().getSerializableExtra("param");
        int type = getIntent().getIntExtra("type", 1);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ContainerLayout container = new ContainerLayout(this);
        container.setBackgroundColor(Color.BLACK);
        root.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        stateView = new TextView(this);
        stateView.setText(type == 2 ? "回放准备中" : "直播准备中");
        root.addView(stateView);
        definitionView = new TextView(this);
        root.addView(definitionView);
        definitions = new LinearLayout(this);
        root.addView(definitions);
        ScrollView scroll = new ScrollView(this);
        lines = new LinearLayout(this);
        lines.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(lines);
        root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout bar = new LinearLayout(this);
        input = new EditText(this);
        input.setHint(type == 2 ? "写评论" : "说点什么");
        bar.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(this);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        bar.addView(send);
        root.addView(bar);
        setContentView(root);

        if (type == 2) {
            watch = playback = new WatchPlayback.Builder().context(this).containerLayout(container).callback(this).build();
        } else {
            watch = live = new WatchLive.Builder().context(this).containerLayout(container).callback(this)
                    .chatCallback(this).messageCallback(this)
                    .bufferDelay(param == null ? 0 : param.bufferSecond).build();
        }
        PelvadorSDK.initWatch(param == null ? null : param.watchId, type, watch, new RequestCallback() {
            @Override
            public void onSuccess() {
                if (live != null) {
                    live.connectChatServer();
                    live.connectMsgServer();
                    showDefinitions();
                } else {
                    showComments();
                }
                watch.start();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                WatchActivity.this.onError(errorCode, errorMsg);
            }
        });
    }

    /** A button for each definition the stream offers; the one playing is shown above them. */
    private void showDefinitions() {
        definitionView.setText("清晰度：" + LABELS[live.getDefinition()]);
        Map<String, Integer> offered = live.getDefinitionAvailable();
        for (int i = 0; i < DEFINITIONS.length; i++) {
            if (offered.get(DEFINITIONS[i]) != 1) {
                continue;
            }
            final int definition = i + 1;
            Button button = new Button(this);
            button.setText(LABELS[definition]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    live.setDefinition(definition);
                    definitionView.setText("清晰度：" + LABELS[live.getDefinition()]);
                }
            });
            definitions.addView(button);
        }
    }

    private void showComments() {
        lines.removeAllViews();
        playback.requestCommentHistory("", 100, 0, records);
    }

    private void send() {
        RequestCallback answer = new RequestCallback() {
            @Override
            public void onSuccess() {
                input.setText("");
                if (playback != null) {
                    showComments();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Toast.makeText(WatchActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            }
        };
        if (live != null) {
            live.sendChat(input.getText().toString(), answer);
        } else {
            playback.sendComment(input.getText().toString(), answer);
        }
    }

    private void addLine(String text) {
        TextView line = new TextView(this);
        line.setText(text);
        lines.addView(line);
    }

    @Override
    protected void onDestroy() {
        watch.destory();
        super.onDestroy();
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        stateView.setText("出错(" + errorCode + ")：" + errorMsg);
    }

    @Override
    public void onStateChanged(int stateCode) {
        if (stateCode == Watch.STATE_PLAYING) {
            stateView.setText("播放中");
        } else if (stateCode == Watch.STATE_BUFFERING) {
            stateView.setText("缓冲中");
        }
    }

    @Override
    public void onPelvadorPlayerStatue(boolean playWhenReady, int playbackState) {
    }

    @Override
    public void videoInfo(int width, int height) {
        watch.initWH(width, height);
    }

    /** The room's chat so far, then each message as it arrives. */
    @Override
    public void onChatServerConnected() {
        addLine("聊天已连接");
        live.acquireChatRecord(true, records);
    }

    @Override
    public void onChatMessageReceived(ChatServer.ChatInfo chatInfo) {
        addLine(chatInfo.msg);
    }

    @Override
    public void onChatServerClosed() {
        addLine("聊天已断开");
    }

    @Override
    public void onEvent(MessageServer.MsgInfo info) {
        addLine("消息事件 " + info.event);
    }

    @Override
    public void onMsgServerConnected() {
        addLine("消息已连接");
    }

    @Override
    public void onMsgServerClosed() {
        addLine("消息已断开");
    }
}
