// Stand-in for the pelvador streaming SDK: the answer of one request.
package com.pelvador.business.data;

public interface RequestCallback {
    void onSuccess();

    void onError(int errorCode, String errorMsg);
}
