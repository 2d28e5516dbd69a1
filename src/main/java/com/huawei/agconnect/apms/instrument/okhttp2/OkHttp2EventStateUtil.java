/*
 * Adapts OkHttp 2 requests and responses to the generic HttpEventStateUtil. inspectAndInstrument
 * is called with the request before the call runs and takes URL, method and body length.
 * inspectAndInstrumentResponse is called once a response, or null, is available and takes status
 * code, body length and content type, then ends the state and reports an HttpEvent. Lengths fall
 * back from the body's own length to the Content-length header and then to zero. For error or
 * failure events the body is read into memory and the response is rebuilt around that copy so the
 * caller can still read it.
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
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.net.HttpURLConnection;

import okio.Buffer;

/**
 * The util class used to inspect network metric.
 *
 */
class OkHttp2EventStateUtil extends HttpEventStateUtil {
    /**
     * Sentinel for an unknown length, matching the -1 that OkHttp bodies return when they do not
     * know their size.
     */
    private static final long CONTENTLENGTH_UNKNOWN = -1L;
    private static final AgentLogger LOG = AgentLoggerFactory.getLogger();

    static void inspectAndInstrument(HttpEventState state, Request request) {
        // A null request leaves the state untouched apart from the warning.
        if (request == null) {
            LOG.warn("Missing request");
        } else {
            HttpEventStateUtil.inspectAndInstrument(state, request.urlString(), request.method(), exhaustiveRequestContentLength(request));
        }

    }

    static Response inspectAndInstrumentResponse(HttpEventState state, Response response) {
        int responseCode;
        if (response == null) {
            // A missing response is recorded as status 500, so the event still ends and is
            // reported.
            responseCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
            LOG.warn("Missing response");
        } else {
            responseCode = response.code();
        }

        // The three helpers accept a null response, giving length 0 and an empty content type.
        HttpEventStateUtil.inspectAndInstrumentResponse(state, (int) exhaustiveResponseContentLength(response), responseCode, exhaustiveResponseContentType(response));
        return addHttpEventAndErrorData(state, response);
    }

    private static Response addHttpEventAndErrorData(HttpEventState state, Response response) {
        // If end() yields null, nothing is reported and the response is returned unchanged.
        HttpEventData data = state.end();
        if (data != null) {
            if (response != null && state.isErrorOrFailure()) {
                try {
                    if (response.body() != null) {
                        ResponseBody body = response.body();
                        // body.bytes() consumes the original body, so the bytes are placed in a
                        // new PrebufferedResponseBody and the response is rebuilt around it to
                        // stay readable for the caller.
                        Buffer buffer = new Buffer().write(body.bytes());
                        PrebufferedResponseBody prebufferedResponseBody = new PrebufferedResponseBody(body, buffer);
                        response = response.newBuilder().body(prebufferedResponseBody).build();
                    }
                } catch (Throwable t) {
                    // Any failure while copying is only logged; the event is still reported and
                    // the response is returned as it was.
                    LOG.warn("Failed to get response content length: " + t.getMessage());
                }

                EventReporter.report(new HttpEvent(data, ErrorCodeProvider.getErrorCode()));
            } else {
                // Events that are not errors or failures are reported without an error code.
                EventReporter.report(new HttpEvent(data));
            }
        }

        return response;
    }

    private static String exhaustiveResponseContentType(Response response) {
        // Never returns null: an absent body, an absent media type or an empty string all give "".
        String contentType = "";
        if (response != null && response.body() != null) {
            MediaType mediaType = response.body().contentType();
            if (mediaType == null) {
                contentType = "";
            } else {
                contentType = mediaType.toString();
                if (contentType == null || contentType.length() == 0) {
                    contentType = "";
                }
            }
        }

        return contentType;
    }

    private static long exhaustiveRequestContentLength(Request request) {
        long length = CONTENTLENGTH_UNKNOWN;
        if (request != null) {
            if (request.body() != null) {
                try {
                    length = request.body().contentLength();
                } catch (Throwable t) {
                    LOG.warn("Failed to get request content length: " + t.getMessage());
                }
            }

            // Falls back to the header when the body is absent, reports a negative length or
            // throws. For example, body -1 with header "512" gives 512, while header "abc" keeps
            // -1 and the method returns 0.
            if (length < 0L) {
                String contentLengthHdr = request.header("Content-length");
                if (contentLengthHdr != null && contentLengthHdr.length() > 0) {
                    try {
                        length = Long.parseLong(contentLengthHdr);
                    } catch (NumberFormatException e) {
                        LOG.warn("Failed to parse content length: " + e.toString());
                    }
                }
            }
        }

        // An unknown length is reported as 0, never as -1.
        return length != CONTENTLENGTH_UNKNOWN ? length : 0L;
    }

    /**
     * Same fallback chain as the request version, applied to the response body and its
     * Content-length header.
     */
    private static long exhaustiveResponseContentLength(Response response) {
        long length = CONTENTLENGTH_UNKNOWN;
        if (response != null) {
            if (response.body() != null) {
                try {
                    length = response.body().contentLength();
                } catch (Throwable t) {
                    LOG.warn("Failed to get response content length: " + t.getMessage());
                }
            }

            if (length < 0L) {
                String contentLengthHdr = response.header("Content-length");
                if (contentLengthHdr != null && contentLengthHdr.length() > 0) {
                    try {
                        length = Long.parseLong(contentLengthHdr);
                    } catch (NumberFormatException e) {
                        LOG.warn("Failed to parse content length: " + e.toString());
                    }
                }
            }
        }

        return length != CONTENTLENGTH_UNKNOWN ? length : 0L;
    }
}
