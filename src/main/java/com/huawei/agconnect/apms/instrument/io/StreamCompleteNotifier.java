package com.huawei.agconnect.apms.instrument.io;

import java.util.ArrayList;
import java.util.List;

/**
 * The listeners of one counted stream, told at most once.
 */
class StreamCompleteNotifier {
    private final List<StreamCompleteListener> listeners = new ArrayList<>();
    private boolean done;

    synchronized void add(StreamCompleteListener listener) {
        listeners.add(listener);
    }

    void complete(Object source, long bytes) {
        for (StreamCompleteListener listener : finish()) {
            listener.streamComplete(new StreamCompleteEvent(source, bytes, null));
        }
    }

    void error(Object source, long bytes, Exception exception) {
        for (StreamCompleteListener listener : finish()) {
            listener.streamError(new StreamCompleteEvent(source, bytes, exception));
        }
    }

    private synchronized List<StreamCompleteListener> finish() {
        List<StreamCompleteListener> toTell = done ? new ArrayList<StreamCompleteListener>() : new ArrayList<>(listeners);
        done = true;
        return toTell;
    }
}
