/*
 * Turns OkHttp Request and Response objects into the plain values that HttpEventStateUtil records.
 * For a request it takes the URL string, the method and a body length. For a response it takes the
 * status code, a length and the content type, then ends the state and reports an HttpEvent.
 * Lengths come from the body first and from the Content-length header next. An unknown length
 * becomes 0, and a null response is recorded as status 500 with length 0.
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

import java.net.HttpURLConnection;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;

class OkHttp3EventStateUtil extends HttpEventStateUtil {
    private static final AgentLogger LOG = AgentLoggerFactory.getLogger();
    /**
     * OkHttp body contentLength() returns -1 when the length is unknown; this sentinel is the
     * value that the length helpers map to 0.
     */
    private static final long CONTENTLENGTH_UNKNOWN = -1;

    @SuppressWarnings("CatchGeneralException")
    static void inspectAndInstrument(final HttpEventState httpEventState, final Request request) {
        // With no request or URL the state is left as it is; the caller still goes on to run the
        // call.
        if (null == request || null == request.url()) {
            LOG.warn("Missing request or missing request url.");
            return;
        }

        String url = request.url().toString();
        long contentLength = exhaustiveRequestContentLength(request);

        HttpEventStateUtil.inspectAndInstrument(httpEventState, url, request.method(), contentLength);
    }

    @SuppressWarnings("CatchGeneralException")
    static Response inspectAndInstrumentResponse(final HttpEventState httpEventState,
                                                 final Response response) {
        // Kept only when the response is null, so a missing response is recorded as a server
        // error.
        int statusCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
        long contentLength = 0;

        if (null == response) {
            LOG.warn("Missing response");
        } else {
            statusCode = response.code();

            try {
                // Any Throwable from the body or header lookup leaves the length at 0.
                contentLength = exhaustiveResponseContentLength(response);
            } catch (Throwable t) {
                LOG.warn("Failed to get response content length: " + t.getMessage());
            }

            // Because -1 has already become 0, only other negative values, such as a parsed header
            // of "-5", reach this warning.
            if (contentLength < 0) {
                LOG.warn("OkHttp3EventStateUtil: Missing body or content length");
            }
        }

        String contentType = exhaustiveResponseContentType(response);
        // The int cast keeps only the low 32 bits, so a length above Integer.MAX_VALUE is passed
        // as a wrapped value.
        HttpEventStateUtil.inspectAndInstrumentResponse(httpEventState, (int) contentLength, statusCode, contentType);

        return addHttpEventAndErrorData(httpEventState, response);
    }

    /**
     * Returns "" for a null response, a null body or a null media type; otherwise it returns
     * MediaType.toString(), such as "application/json; charset=utf-8".
     */
    private static String exhaustiveResponseContentType(final Response response) {
        String contentType = "";

        if (null != response && null != response.body()) {
            MediaType responseMediaType = response.body().contentType();
            if (responseMediaType == null) {
                return contentType;
            }
            contentType = responseMediaType.toString();

            if (null == contentType || contentType.length() == 0) {
                contentType = "";
            }
        }
        return contentType;
    }

    /**
     * Example: a body reporting -1 with header "Content-length: 120" gives 120; with header "abc"
     * the parse fails, the value stays -1 and becomes 0. OkHttp header lookup ignores case.
     */
    private static long exhaustiveRequestContentLength(final Request request) {
        long contentLength = CONTENTLENGTH_UNKNOWN;

        if (null != request) {
            if (null != request.body()) {
                try {
                    // RequestBody.contentLength() declares IOException, and anything it throws
                    // leaves the sentinel in place.
                    contentLength = request.body().contentLength();
                } catch (Throwable t) {
                    LOG.warn("Failed to get request content length: " + t.getMessage());
                }
            }

            if (contentLength < 0) {
                String contentLengthHeader = request.header("Content-length");
                if (null != contentLengthHeader && contentLengthHeader.length() > 0) {
                    try {
                        contentLength = Long.parseLong(contentLengthHeader);

                    } catch (NumberFormatException nfe) {
                        LOG.warn("Failed to parse content length: " + nfe.getMessage());
                    }
                }
            }
        }

        // Only the exact sentinel is mapped; other negative values are returned as they are.
        if (contentLength == CONTENTLENGTH_UNKNOWN) {
            contentLength = 0;
        }

        return contentLength;
    }

    private static long exhaustiveResponseContentLength(final Response response) {
        long contentLength = CONTENTLENGTH_UNKNOWN;

        if (null != response) {
            if (null != response.body()) {
                // No try here, unlike the request helper: a throw from the body propagates to the
                // catch in inspectAndInstrumentResponse.
                contentLength = response.body().contentLength();
            }

            if (contentLength < 0) {
                String contentLengthHeader = response.header("Content-length");
                if (null != contentLengthHeader && contentLengthHeader.length() > 0) {
                    try {
                        contentLength = Long.parseLong(contentLengthHeader);
                    } catch (NumberFormatException nfe) {
                        LOG.warn("Failed to parse content length: " + nfe.getMessage());
                    }
                }
            }
        }

        if (contentLength == CONTENTLENGTH_UNKNOWN) {
            contentLength = 0;
        }

        return contentLength;
    }

    private static Response addHttpEventAndErrorData(HttpEventState httpEventState,
                                                     Response response) {
        // A null result from end() means no event is reported for this state.
        HttpEventData httpEventData = httpEventState.end();

        if (null != httpEventData) {
            // The error code is attached only when a response exists and the state is flagged as
            // an error or failure; a null response is reported without it.
            if (null != response && httpEventState.isErrorOrFailure()) {
                EventReporter.report(new HttpEvent(httpEventData,
                        ErrorCodeProvider.getErrorCode()));
            } else {
                EventReporter.report(new HttpEvent(httpEventData));
            }
        }

        return response;
    }
}
