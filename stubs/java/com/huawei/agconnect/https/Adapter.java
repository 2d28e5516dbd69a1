// Stand-in for the core library's body adapters: turn a request body into text, and reply text into
// a value.
package com.huawei.agconnect.https;

import java.io.IOException;

public interface Adapter<F, T> {
    T adapt(F value) throws IOException;

    interface Factory {
        Adapter<Object, String> requestBodyAdapter();

        <T> Adapter<String, T> responseBodyAdapter(Class<T> type);
    }
}
