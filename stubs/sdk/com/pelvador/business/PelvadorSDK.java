// Stand-in for the pelvador streaming SDK: no service behind it; a watch gets webinar info built locally, and a
// signed-in watch's join id names its webinar.
package com.pelvador.business;

import android.content.Context;
import android.text.TextUtils;

import com.pelvador.business.data.RequestCallback;
import com.pelvador.business.data.WebinarInfo;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PelvadorSDK {
    /** The user signed in to the streaming service through {@link #login}. */
    public static UserInfo user;
    private static boolean initialized;
    /** The access tokens the service has issued, each with the user id it was issued for. */
    private static final Map<String, String> issued = new ConcurrentHashMap<>();

    public static class UserInfo {
        public String user_id;
    }

    public static void init(Context context, String appKey, String appSecret) {
        initialized = true;
    }

    /** The service's side: issues a user's access token to the app's backend, which hands it to the signed-in user. */
    public static String issueToken(String userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        issued.put(token, userId);
        return token;
    }

    /** Signs the app's user in to the streaming service with an access token the service issued for that id. */
    public static void login(String userId, String password, RequestCallback callback) {
        if (TextUtils.isEmpty(userId) || password == null || !userId.equals(issued.get(password))) {
            PelvadorCallback.ErrorCallback(callback, 20002, "登录失败");
            return;
        }
        user = new UserInfo();
        user.user_id = userId;
        callback.onSuccess();
    }

    public static boolean isLogin() {
        return user != null;
    }

    /** The webinar of a join id that initWatch gave ("webinar/user"), or null for a watch without one. */
    public static String webinarOf(String joinId) {
        int slash = joinId.lastIndexOf('/');
        return slash < 0 ? null : joinId.substring(0, slash);
    }

    /**
     * Hands the watch the info of room watchId (type 1 live, 2 playback), then answers the callback. The
     * addresses are local names the stand-in players accept; nothing is streamed. The service transcodes a
     * room's stream to every definition (SD, HD, UHD, audio), so all of them are offered.
     */
    public static void initWatch(String watchId, int type, Watch watch, RequestCallback callback) {
        if (!initialized) {
            PelvadorCallback.ErrorCallback(callback, 20000, "SDK未初始化");
            return;
        }
        if (TextUtils.isEmpty(watchId)) {
            PelvadorCallback.ErrorCallback(callback, 20001, "获取视频信息失败！");
            return;
        }
        WebinarInfo info = new WebinarInfo();
        info.webinar_id = watchId;
        info.join_id = isLogin() ? watchId + "/" + user.user_id : "";
        info.session_id = "";
        info.status = type;
        info.SD.valid = info.HD.valid = info.UHD.valid = info.A.valid = 1;
        info.rtmp_video = "pelvador://live/" + watchId + "/{definition}";
        info.video = "pelvador://vod/" + watchId + ".mp4";
        watch.setWebinarInfo(info);
        callback.onSuccess();
    }
}
