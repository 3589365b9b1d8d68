// Stand-in for the pelvador streaming SDK: user requests (a comment is accepted locally).
package com.pelvador.business.data.source;

import com.pelvador.business.data.RequestCallback;
import com.pelvador.business.data.source.local.UserInfoLocalDataSource;
import com.pelvador.business.data.source.remote.UserInfoRemoteDataSource;

public class UserInfoRepository {
    private static final UserInfoRepository INSTANCE = new UserInfoRepository();

    public static UserInfoRepository getInstance(UserInfoRemoteDataSource remote, UserInfoLocalDataSource local) {
        return INSTANCE;
    }

    public void sendComment(String webinarId, String msg, String userId, RequestCallback callback) {
        callback.onSuccess();
    }
}
