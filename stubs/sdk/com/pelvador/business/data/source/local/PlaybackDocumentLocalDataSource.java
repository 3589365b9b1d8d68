// Stand-in for the pelvador streaming SDK: a data source handed to its repository (holds nothing).
package com.pelvador.business.data.source.local;

public class PlaybackDocumentLocalDataSource {
    private static final PlaybackDocumentLocalDataSource INSTANCE = new PlaybackDocumentLocalDataSource();

    public static PlaybackDocumentLocalDataSource getInstance() {
        return INSTANCE;
    }
}
