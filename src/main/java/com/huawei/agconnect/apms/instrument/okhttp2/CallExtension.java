/*
 * Wraps an OkHttp 2 Call so that each synchronous or asynchronous run of it records an HTTP event.
 * Request details go into an HttpEventState before the wrapped call runs. A response is then
 * inspected, which ends and reports the event, while an IOException ends and reports it with an
 * error code before being rethrown. enqueue passes the same state to a CallbackExtension, which
 * finishes the event when the wrapped call's callback fires. Cancellation and status queries go
 * straight to the wrapped call.
 */
package com.huawei.agconnect.apms.instrument.okhttp2;

import com.huawei.agconnect.apms.collect.model.event.network.HttpEvent;
import com.huawei.agconnect.apms.instrument.HttpEventData;
import com.huawei.agconnect.apms.instrument.HttpEventState;
import com.huawei.agconnect.apms.instrument.HttpEventStateUtil;
import com.huawei.agconnect.apms.EventReporter;
import com.huawei.agconnect.apms.ErrorCodeProvider;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * The CallExtension is the delegate of call class, used to collect network metric.
 *
 */
public class CallExtension extends Call {
    private Request request;
    /**
     * The call that does the real network work; execute, enqueue, cancel and the status queries
     * are forwarded to it.
     */
    private Call okhttp2Impl;
    /**
     * May arrive null from the constructor; getHttpEventState creates it on first use, and enqueue
     * hands it to the callback wrapper.
     */
    private HttpEventState httpEventState;

    CallExtension(OkHttpClient client, Request request, Call okhttp2Impl, HttpEventState state) {
        super(client, request);
        this.request = request;
        this.okhttp2Impl = okhttp2Impl;
        this.httpEventState = state;
    }

    @Override
    public Response execute() throws IOException {
        Response response;
        // Records URL, method and request length into the state, creating the state if it was
        // null, before the wrapped call starts.
        getHttpEventState();

        try {
            response = this.okhttp2Impl.execute();
        } catch (IOException e) {
            // Ends and reports the event with an error code first, so the failure is recorded even
            // though the exception then reaches the caller.
            this.error(e);
            throw e;
        }

        return this.checkResponse(response);
    }

    @Override
    public void enqueue(Callback callback) {
        getHttpEventState();
        // getHttpEventState runs first so the field is non-null when it is passed on;
        // CallbackExtension does not create a state of its own.
        this.okhttp2Impl.enqueue(new CallbackExtension(callback, this.httpEventState));
    }

    @Override
    public void cancel() {
        this.okhttp2Impl.cancel();
    }

    @Override
    public synchronized boolean isExecuted() {
        return this.okhttp2Impl.isExecuted();
    }

    @Override
    public boolean isCanceled() {
        return this.okhttp2Impl.isCanceled();
    }

    private Response checkResponse(Response response) {
        // Skips inspection when the state already reports completion, for example after error()
        // has ended it.
        if (!getHttpEventState().isComplete()) {
            response = OkHttp2EventStateUtil.inspectAndInstrumentResponse(getHttpEventState(), response);
        }

        return response;
    }

    /**
     * Every call re-runs inspectAndInstrument on the stored request, not only the first one.
     */
    protected HttpEventState getHttpEventState() {
        if (this.httpEventState == null) {
            this.httpEventState = new HttpEventState();
        }

        OkHttp2EventStateUtil.inspectAndInstrument(this.httpEventState, this.request);
        return this.httpEventState;
    }

    protected void error(Exception e) {
        HttpEventState state = this.getHttpEventState();
        HttpEventStateUtil.setErrorMessageFromException(state, e);
        if (!state.isComplete()) {
            HttpEventData data = state.end();
            // end() may return null, in which case nothing is reported.
            if (data != null) {
               EventReporter.report(new HttpEvent(data, ErrorCodeProvider.getErrorCode()));
            }
        }
    }
}
