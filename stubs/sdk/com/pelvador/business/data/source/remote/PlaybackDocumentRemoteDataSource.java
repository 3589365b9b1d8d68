// Stand-in for the pelvador streaming SDK: a data source handed to its repository (holds nothing).
package com.pelvador.business.data.source.remote;

public class PlaybackDocumentRemoteDataSource {
    private static final PlaybackDocumentRemoteDataSource INSTANCE = new PlaybackDocumentRemoteDataSource();

    public static PlaybackDocumentRemoteDataSource getInstance() {
        return INSTANCE;
    }
}
