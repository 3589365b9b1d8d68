// Stand-in for the pelvador streaming SDK: webinar requests; the comments of each playback are kept in memory.
package com.pelvador.business.data.source;

import com.pelvador.business.ChatServer;
import com.pelvador.business.PelvadorSDK;
import com.pelvador.business.data.source.remote.WebinarInfoRemoteDataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebinarInfoRepository {
    private static final WebinarInfoRepository INSTANCE = new WebinarInfoRepository();
    /** The comments sent on each playback, oldest first, by webinar id. */
    static final Map<String, List<ChatServer.ChatInfo>> comments = new HashMap<>();

    public static WebinarInfoRepository getInstance(WebinarInfoRemoteDataSource remote) {
        return INSTANCE;
    }

    /**
     * The comments of the webinar joinId watches, limit of them from offset. Comments carry no ids here, so
     * msgId does not page.
     */
    public void getCommentHistory(String joinId, String msgId, String limit, String offset,
                                  ChatServer.ChatRecordCallback callback) {
        List<ChatServer.ChatInfo> all = comments.getOrDefault(PelvadorSDK.webinarOf(joinId), new ArrayList<ChatServer.ChatInfo>());
        int from = Math.min(Integer.parseInt(offset), all.size());
        callback.onDataLoaded(new ArrayList<>(all.subList(from, Math.min(from + Integer.parseInt(limit), all.size()))));
    }
}
