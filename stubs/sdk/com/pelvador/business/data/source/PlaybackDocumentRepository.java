// Stand-in for the pelvador streaming SDK: recorded document events of a playback (the stand-in service records none).
package com.pelvador.business.data.source;

import com.pelvador.business.data.WebinarInfo;
import com.pelvador.business.data.source.local.PlaybackDocumentLocalDataSource;
import com.pelvador.business.data.source.remote.PlaybackDocumentRemoteDataSource;

public class PlaybackDocumentRepository {
    private static final PlaybackDocumentRepository INSTANCE = new PlaybackDocumentRepository();

    public static PlaybackDocumentRepository getInstance(PlaybackDocumentLocalDataSource local,
                                                         PlaybackDocumentRemoteDataSource remote) {
        return INSTANCE;
    }

    public void getDocumentList(WebinarInfo webinarInfo, PlaybackDocumentDataSource.LoadDocumentCallback callback) {
        callback.onDataNotAvailable("没有文档");
    }
}
