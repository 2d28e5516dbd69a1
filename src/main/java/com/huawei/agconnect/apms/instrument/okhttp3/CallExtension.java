/*
 * Wraps an OkHttp Call so that each synchronous or asynchronous run is recorded and reported as an
 * HTTP event. Before the wrapped call runs, an HttpEventState is created if needed and filled from
 * the stored request. execute() then completes the state from the returned Response, or ends and
 * reports it when an IOException is thrown. enqueue() passes the same state to a
 * CallbackExtension, which completes it when OkHttp calls back. The remaining Call methods go
 * straight to the wrapped call.
 */
package com.huawei.agconnect.apms.instrument.okhttp3;

import com.huawei.agconnect.apms.EventReporter;
import com.huawei.agconnect.apms.ErrorCodeProvider;
import com.huawei.agconnect.apms.collect.model.event.network.HttpEvent;
import com.huawei.agconnect.apms.instrument.HttpEventData;
import com.huawei.agconnect.apms.instrument.HttpEventState;
import com.huawei.agconnect.apms.instrument.HttpEventStateUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CallExtension implements Call {
    /**
     * Request whose URL, method and body length are written into the event state on every
     * getHttpEventState() call.
     */
    private Request request;
    private Call okhttp3Impl;
    /**
     * May be null from the constructor and is created on first use; enqueue() shares this same
     * object with the CallbackExtension.
     */
    private HttpEventState httpEventState;

    CallExtension(final OkHttpClient okHttpClient, final Request request,
                         final Call okhttp3Call, final HttpEventState httpEventState) {
        this.request = request;
        this.okhttp3Impl = okhttp3Call;
        this.httpEventState = httpEventState;
    }


    @Override
    public Request request() {
        return okhttp3Impl.request();
    }

    @Override
    public Response execute() throws IOException {
        // Called for its side effect: the state exists and holds the request data before the
        // wrapped call starts.
        getHttpEventState();
        Response response = null;

        try {
            response = okhttp3Impl.execute();
        } catch (IOException e) {
            // The event is ended and reported with an error code before the exception reaches the
            // caller, and the rethrow keeps the Call contract for callers.
            error(e);
            throw e;
        }

        return checkResponse(response);
    }

    @Override
    public void enqueue(final Callback responseCallback) {
        getHttpEventState();
        // The getHttpEventState() call above makes the field non-null here; CallbackExtension
        // reads the state without a null check or lazy creation.
        okhttp3Impl.enqueue(new CallbackExtension(responseCallback, httpEventState));
    }

    @Override
    public void cancel() {
        okhttp3Impl.cancel();
    }

    @Override
    public boolean isExecuted() {
        return okhttp3Impl.isExecuted();
    }

    @Override
    public boolean isCanceled() {
        return okhttp3Impl.isCanceled();
    }

    /**
     * Clone a Call implementation.
     * Note: CallExtension's clone() will NOT make a full copy of itself and HttpEventState will not be
     * transferred to the clone impl
     * @return impl's call object
     */
    @Override
    public Call clone() {
        return okhttp3Impl.clone();
    }

    /**
     * Get call impl object.
     * @return Call's real impl
     */
    public Call getImpl() {
        return okhttp3Impl;
    }

    private Response checkResponse(Response response) {
        // A state that is already complete has been ended, so the response comes back untouched;
        // otherwise its status, length and type are recorded and the event is ended and reported.
        return getHttpEventState().isComplete() ? response : OkHttp3EventStateUtil.inspectAndInstrumentResponse(getHttpEventState(), response);
    }

    protected HttpEventState getHttpEventState() {
        if (httpEventState == null) {
            httpEventState = new HttpEventState();
        }

        // Runs on every access, not only when the state is first created.
        OkHttp3EventStateUtil.inspectAndInstrument(httpEventState, this.request);

        return httpEventState;
    }

    protected void error(final Exception e) {
        HttpEventState httpEventState = getHttpEventState();
        HttpEventStateUtil.setErrorMessageFromException(httpEventState, e);

        // Ending only an incomplete state keeps one call from being reported twice; a null result
        // from end() means no event is sent.
        if (!httpEventState.isComplete()) {
            HttpEventData httpEventData = httpEventState.end();

            if (null != httpEventData) {
                EventReporter.report(new HttpEvent(httpEventData, ErrorCodeProvider.getErrorCode()));
            }
        }
    }
}
