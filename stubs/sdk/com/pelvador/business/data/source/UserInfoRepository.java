// Stand-in for the pelvador streaming SDK: user requests; a comment is kept with its playback's comments.
package com.pelvador.business.data.source;

import com.pelvador.business.ChatServer;
import com.pelvador.business.data.RequestCallback;
import com.pelvador.business.data.source.local.UserInfoLocalDataSource;
import com.pelvador.business.data.source.remote.UserInfoRemoteDataSource;

import java.util.ArrayList;

public class UserInfoRepository {
    private static final UserInfoRepository INSTANCE = new UserInfoRepository();

    public static UserInfoRepository getInstance(UserInfoRemoteDataSource remote, UserInfoLocalDataSource local) {
        return INSTANCE;
    }

    public void sendComment(String webinarId, String msg, String userId, RequestCallback callback) {
        ChatServer.ChatInfo info = new ChatServer.ChatInfo();
        info.event = "comment";
        info.user_id = userId;
        info.msg = msg;
        WebinarInfoRepository.comments.computeIfAbsent(webinarId, id -> new ArrayList<>()).add(info);
        callback.onSuccess();
    }
}
