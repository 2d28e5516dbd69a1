// Stand-in for the game platform SDK (com.zeus): the answer of a request.
package com.zeus.core.callback;

public interface RequestCallback {
    void onSuccess(String result);

    void onFailed(int errorCode, String msg);
}
