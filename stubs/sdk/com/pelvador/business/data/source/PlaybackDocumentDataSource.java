// Stand-in for the pelvador streaming SDK: where the recorded document events of a playback come from.
package com.pelvador.business.data.source;

import com.pelvador.business.MessageServer;
import com.pelvador.business.data.WebinarInfo;

import java.util.List;

public interface PlaybackDocumentDataSource {

    interface LoadDocumentCallback {
        void onLoaded(WebinarInfo webinarInfo, List<MessageServer.MsgInfo> list);

        void onDataNotAvailable(String errorMsg);
    }
}
