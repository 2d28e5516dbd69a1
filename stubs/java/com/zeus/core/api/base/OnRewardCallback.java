// Stand-in for the game platform SDK (com.zeus): the answer of a market visit.
package com.zeus.core.api.base;

public interface OnRewardCallback {
    void onSuccess();

    void onFailed(int code, String msg);
}
