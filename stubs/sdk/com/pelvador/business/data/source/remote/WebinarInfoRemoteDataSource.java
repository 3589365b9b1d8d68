// Stand-in for the pelvador streaming SDK: a data source handed to its repository (holds nothing).
package com.pelvador.business.data.source.remote;

public class WebinarInfoRemoteDataSource {
    private static final WebinarInfoRemoteDataSource INSTANCE = new WebinarInfoRemoteDataSource();

    public static WebinarInfoRemoteDataSource getInstance() {
        return INSTANCE;
    }
}
