/*
 * Wraps the user's Callback for an enqueued call and finishes the shared HttpEventState before
 * each outcome is passed on. onFailure records the exception, ends the state and reports it with
 * an error code, then calls the original onFailure. onResponse records the response through
 * OkHttp3EventStateUtil unless the state is already complete, then hands the same Response on. The
 * state comes from CallExtension.enqueue and is never created here.
 */
package com.huawei.agconnect.apms.instrument.okhttp3;

import com.huawei.agconnect.apms.AgentLogger;
import com.huawei.agconnect.apms.AgentLoggerFactory;
import com.huawei.agconnect.apms.ErrorCodeProvider;
import com.huawei.agconnect.apms.EventReporter;
import com.huawei.agconnect.apms.collect.model.event.network.HttpEvent;
import com.huawei.agconnect.apms.instrument.HttpEventData;
import com.huawei.agconnect.apms.instrument.HttpEventState;
import com.huawei.agconnect.apms.instrument.HttpEventStateUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class CallbackExtension implements Callback {
    private static final AgentLogger LOG = AgentLoggerFactory.getLogger();

    /**
     * Must be non-null: unlike CallExtension, nothing here creates a state when it is missing.
     */
    private HttpEventState httpEventState;
    private Callback callback;

    CallbackExtension(final Callback callback, final HttpEventState httpEventState) {
        this.httpEventState = httpEventState;
        this.callback = callback;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Reporting comes first, so the event is sent even if the user's onFailure throws.
        error(e);

        callback.onFailure(call, e);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The event is ended and reported before user code runs; the Response passed on is the
        // same object that OkHttp delivered.
        Response resp = checkResponse(response);
        callback.onResponse(call, resp);
    }

    private Response checkResponse(Response response) {
        Response res = response;
        if (!getHttpEventState().isComplete()) {
            LOG.info("CallbackExtension.checkResponse: http event not complete, inspecting and instrumenting response.");
            res = OkHttp3EventStateUtil.inspectAndInstrumentResponse(getHttpEventState(), response);
        }

        return res;
    }

    protected void error(final Exception e) {
        HttpEventState httpEventState = getHttpEventState();
        HttpEventStateUtil.setErrorMessageFromException(httpEventState, e);

        // Skipping a state that is already complete keeps the failure from being reported twice.
        if (!httpEventState.isComplete()) {
            HttpEventData httpEventData = httpEventState.end();

            if (null != httpEventData) {
                EventReporter.report(new HttpEvent(httpEventData, ErrorCodeProvider.getErrorCode()));
            }
        }
    }

    public HttpEventState getHttpEventState() {
        return httpEventState;
    }

}
