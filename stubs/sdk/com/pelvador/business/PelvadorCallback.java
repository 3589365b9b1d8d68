// Stand-in for the pelvador streaming SDK: helper that answers a request callback.
package com.pelvador.business;

import com.pelvador.business.data.RequestCallback;

public class PelvadorCallback {

    public static void ErrorCallback(RequestCallback callback, int errorCode, String errorMsg) {
        if (callback != null) {
            callback.onError(errorCode, errorMsg);
        }
    }
}
