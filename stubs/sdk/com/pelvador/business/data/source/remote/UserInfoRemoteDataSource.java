// Stand-in for the pelvador streaming SDK: a data source handed to its repository (holds nothing).
package com.pelvador.business.data.source.remote;

public class UserInfoRemoteDataSource {
    private static final UserInfoRemoteDataSource INSTANCE = new UserInfoRemoteDataSource();

    public static UserInfoRemoteDataSource getInstance() {
        return INSTANCE;
    }
}
