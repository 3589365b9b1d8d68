// Stand-in for the pelvador streaming SDK: the chat of a room, kept in memory per webinar (what is sent comes back to
// the sender; an empty message is refused).
package com.pelvador.business;

import android.text.TextUtils;

import com.pelvador.business.data.RequestCallback;
import com.pelvador.business.data.WebinarInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ChatServer {
    private Callback callback;
    private WebinarInfo webinarInfo;
    private boolean connected;
    /** What was sent in each webinar, by webinar id. */
    private static final Map<String, List<ChatInfo>> records = new HashMap<>();

    public interface Callback {
        void onChatServerConnected();

        void onChatMessageReceived(ChatInfo chatInfo);

        void onChatServerClosed();
    }

    public interface ChatRecordCallback {
        void onDataLoaded(List<ChatInfo> list);

        void onFailed(int errorCode, String errorMsg);
    }

    public static class ChatInfo {
        /** "msg", "question" or "custom"; a playback's "comment". */
        public String event;
        public String user_id;
        public String msg;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setWebinarInfo(WebinarInfo webinarInfo) {
        this.webinarInfo = webinarInfo;
    }

    public void connect() {
        connected = true;
        if (callback != null) {
            callback.onChatServerConnected();
        }
    }

    public void disconnect() {
        connected = false;
        if (callback != null) {
            callback.onChatServerClosed();
        }
    }

    public void sendChat(String content, RequestCallback callback) {
        send("msg", webinarInfo == null ? "" : webinarInfo.join_id, content, callback);
    }

    public void sendCustom(JSONObject content, RequestCallback callback) {
        send("custom", webinarInfo == null ? "" : webinarInfo.join_id, content.toString(), callback);
    }

    public void sendQuestion(String userId, String content, RequestCallback callback) {
        send("question", userId, content, callback);
    }

    private void send(String event, String userId, String content, RequestCallback requestCallback) {
        if (!connected) {
            PelvadorCallback.ErrorCallback(requestCallback, 20004, "聊天服务未连接");
            return;
        }
        if (TextUtils.isEmpty(content)) {
            PelvadorCallback.ErrorCallback(requestCallback, 20003, "聊天内容不能为空");
            return;
        }
        ChatInfo info = new ChatInfo();
        info.event = event;
        info.user_id = userId;
        info.msg = content;
        recordsOf().add(info);
        if (requestCallback != null) {
            requestCallback.onSuccess();
        }
        if (callback != null) {
            callback.onChatMessageReceived(info);
        }
    }

    /** The chat (isChat) or question messages sent in this room so far. */
    public void acquireChatRecord(boolean isChat, ChatRecordCallback recordCallback) {
        List<ChatInfo> list = new ArrayList<>();
        for (ChatInfo info : recordsOf()) {
            if (info.event.equals(isChat ? "msg" : "question")) {
                list.add(info);
            }
        }
        recordCallback.onDataLoaded(list);
    }

    private List<ChatInfo> recordsOf() {
        return records.computeIfAbsent(webinarInfo.webinar_id, id -> new ArrayList<>());
    }
}
