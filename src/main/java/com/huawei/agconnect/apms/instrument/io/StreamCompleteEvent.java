package com.huawei.agconnect.apms.instrument.io;

import java.util.EventObject;

/**
 * The end of a counted stream: how many bytes passed, and the error that ended it, if any.
 */
public class StreamCompleteEvent extends EventObject {
    private final long bytes;
    private final Exception exception;

    public StreamCompleteEvent(Object source, long bytes, Exception exception) {
        super(source);
        this.bytes = bytes;
        this.exception = exception;
    }

    public long getBytes() {
        return bytes;
    }

    public Exception getException() {
        return exception;
    }
}
