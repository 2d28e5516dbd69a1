package com.huawei.agconnect.apms.instrument.io;

/**
 * Told once when a counted stream ends, normally or with an error.
 */
public interface StreamCompleteListener {
    void streamComplete(StreamCompleteEvent event);

    void streamError(StreamCompleteEvent event);
}
