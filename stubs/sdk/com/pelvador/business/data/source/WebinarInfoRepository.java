// Stand-in for the pelvador streaming SDK: webinar requests (no comment history is kept).
package com.pelvador.business.data.source;

import com.pelvador.business.ChatServer;
import com.pelvador.business.data.source.remote.WebinarInfoRemoteDataSource;

import java.util.ArrayList;

public class WebinarInfoRepository {
    private static final WebinarInfoRepository INSTANCE = new WebinarInfoRepository();

    public static WebinarInfoRepository getInstance(WebinarInfoRemoteDataSource remote) {
        return INSTANCE;
    }

    public void getCommentHistory(String joinId, String msgId, String limit, String offset,
                                  ChatServer.ChatRecordCallback callback) {
        callback.onDataLoaded(new ArrayList<ChatServer.ChatInfo>());
    }
}
