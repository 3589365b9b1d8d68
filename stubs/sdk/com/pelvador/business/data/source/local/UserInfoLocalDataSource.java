// Stand-in for the pelvador streaming SDK: a data source handed to its repository (holds nothing).
package com.pelvador.business.data.source.local;

public class UserInfoLocalDataSource {
    private static final UserInfoLocalDataSource INSTANCE = new UserInfoLocalDataSource();

    public static UserInfoLocalDataSource getInstance() {
        return INSTANCE;
    }
}
