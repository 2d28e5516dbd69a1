/*
 * Wraps a user's OkHttp 2 Callback so that the HttpEventState started by CallExtension.enqueue is
 * finished when the asynchronous call ends. On failure it sets the error message, ends the event
 * and reports it with an error code, then forwards the failure to the user callback. On success it
 * inspects the response, which may replace it, and passes the result on.
 */
package com.huawei.agconnect.apms.instrument.okhttp2;

import com.huawei.agconnect.apms.collect.model.event.network.HttpEvent;
import com.huawei.agconnect.apms.instrument.HttpEventData;
import com.huawei.agconnect.apms.instrument.HttpEventState;
import com.huawei.agconnect.apms.instrument.HttpEventStateUtil;
import com.huawei.agconnect.apms.EventReporter;
import com.huawei.agconnect.apms.ErrorCodeProvider;
import com.huawei.agconnect.apms.AgentLogger;
import com.huawei.agconnect.apms.AgentLoggerFactory;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * The CallbackExtension is the delegate of Callback class.
 *
 */
public class CallbackExtension implements Callback {
    private final static AgentLogger LOG = AgentLoggerFactory.getLogger();
    private Callback impl;
    /**
     * State shared with the CallExtension that built this wrapper; it is never created here, so it
     * must be non-null.
     */
    private HttpEventState httpEventState;

    CallbackExtension(Callback okhttp2Impl, HttpEventState state) {
        this.impl = okhttp2Impl;
        this.httpEventState = state;
    }

    @Override
    public void onFailure(Request request, IOException e) {
        // Recording comes before forwarding, so the event is reported even if the user callback
        // throws.
        this.error(e);
        this.impl.onFailure(request, e);
    }

    @Override
    public void onResponse(Response response) throws IOException {
        // The user callback receives the possibly rebuilt response, which carries an in-memory
        // body when the event counts as an error.
        response = this.checkResponse(response);
        this.impl.onResponse(response);
    }

    private Response checkResponse(Response response) {
        if (!this.getHttpEventState().isComplete()) {
            LOG.info("CallbackExtension.checkResponse: http event not complete, inspecting and instrumenting response.");
            response = OkHttp2EventStateUtil.inspectAndInstrumentResponse(this.getHttpEventState(), response);
        }

        return response;
    }

    protected HttpEventState getHttpEventState() {
        // Unlike CallExtension, this neither creates a state nor inspects the request, because the
        // request was recorded before enqueue.
        return this.httpEventState;
    }

    protected void error(Exception e) {
        HttpEventState state = this.getHttpEventState();
        HttpEventStateUtil.setErrorMessageFromException(state, e);
        if (!state.isComplete()) {
            HttpEventData data = state.end();
            if (data != null) {
                EventReporter.report(new HttpEvent(data, ErrorCodeProvider.getErrorCode()));
            }
        }
    }
}
