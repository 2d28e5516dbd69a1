/*
 * Collects the details of one HTTP request while it runs and turns them into a single
 * HttpEventData when end is called. The state moves from READY to SENT on the first setBytesSent,
 * and from there to COMPLETE on end. URL and method can change only while READY. Status, error
 * message and byte counts can change until COMPLETE. The duration runs from construction to the
 * first end, and the snapshot is built once and cached, so repeated end calls return the same
 * object.
 */
package com.huawei.agconnect.apms.instrument;

import com.huawei.agconnect.apms.AgentLogger;
import com.huawei.agconnect.apms.AgentLoggerFactory;
import com.huawei.agconnect.apms.ErrorCodeProvider;

import java.net.HttpURLConnection;

public class HttpEventState {
    // Class variables ---------------------------------------------------------------------------
    private static final AgentLogger LOG = AgentLoggerFactory.getLogger();

    // Private variables -------------------------------------------------------------------------
    private String url;
    private String httpMethod;
    private String contentType;
    private int statusCode = 0;
    private String errorMessage = "";
    private long bytesSent = 0;
    private long bytesReceived = 0;
    /**
     * Set at construction, so the reported duration covers the time from creation of this object
     * to end.
     */
    private long startTime = 0;
    /**
     * Stays 0 until end, and is written only once because end skips it when already complete.
     */
    private long endTime = 0;

    /**
     * Built by the first toHttpEventData that finds a URL, then reused; stays null while no URL is
     * set.
     */
    private HttpEventData httpEventData;

    /**
     * Only moves forward: setBytesSent sets SENT, end sets COMPLETE, and nothing sets READY again.
     */
    private int state = State.READY;

    interface State {
        int READY = 0;
        int SENT = 1;
        int COMPLETE = 2;
    }

    // Constructors ------------------------------------------------------------------------------
    public HttpEventState() {
        this.startTime = System.currentTimeMillis();
    }

    // Properties --------------------------------------------------------------------------------
    public void setUrl(String url) {
        // A null result from sanitizeUrl leaves the current URL unchanged, with no log.
        String sanitizedUrl = ErrorCodeProvider.sanitizeUrl(url);
        if (sanitizedUrl != null) {
            if (!isSent()) {
                this.url = sanitizedUrl;
            } else {
                LOG.debug("setUrl called on HttpEventState in " + this.state + " state");
            }
        }
    }

    public String getUrl() {
        return url;
    }

    void setHttpMethod(String httpMethod) {
        if (!isSent()) {
            this.httpMethod = httpMethod;
        } else {
            LOG.debug("setHttpMethod called on HttpEventState in " + this.state + " state");
        }
    }

    public String getHttpMethod() {
        return httpMethod;
    }

    public int getStatusCode() {
        return statusCode;
    }

    void setStatusCode(int statusCode) {
        if (!isComplete()) {
            this.statusCode = statusCode;
        } else {
            LOG.debug("setStatusCode called on HttpEventState in " + this.state + " state");
        }
    }

    void setErrorMessage(String error) {
        if (!isComplete()) {
            errorMessage = error;
        } else {
            // Once complete, the message goes only to the cached snapshot; this object's own
            // errorMessage, and so isErrorOrFailure, keep the earlier value.
            if (httpEventData != null) {
                httpEventData.setErrorMessage(error);
            }
            LOG.debug("setErrorMessage called on HttpEventState in " + this.state + " state");
        }
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    void setBytesSent(long bytes) {
        // We do allow this to be set multiple times, as long as the event is not complete
        if (!isComplete()) {
            bytesSent = bytes;
            // Recording sent bytes is what marks the request as SENT, which freezes URL and method
            // from then on.
            state = State.SENT;
        } else {
            LOG.debug("setBytesSent called on HttpEventState in " + this.state + " state");
        }
    }

    void setBytesReceived(long bytes) {
        if (!isComplete()) {
            bytesReceived = bytes;
        } else {
            LOG.debug("setBytesReceived called on HttpEventState in " + this.state + " state");
        }
    }

    public long getBytesReceived() {
        return bytesReceived;
    }
    // Public methods ----------------------------------------------------------------------------
    public HttpEventData end() {
        if (!isComplete()) {
            // Checked first so a second end keeps the first endTime: start 1000 and end at 1250
            // give time 250, even if end runs again at 1400.
            state = State.COMPLETE;
            endTime = System.currentTimeMillis();
        }
        return toHttpEventData();
    }
    // Private methods ---------------------------------------------------------------------------
    private HttpEventData toHttpEventData() {
        if (!isComplete()) {
            LOG.warn("toHttpEventData called on incomplete HttpEventState");
        }

        // Without a URL no snapshot is built, so end returns null and callers report nothing.
        if (url == null) {
            LOG.warn("Attempted to convert a HttpEventState instance with no URL into a HttpEventData");
            return null;
        }

        if (httpEventData == null) {
            httpEventData =
                    new HttpEventData(
                            url,
                            httpMethod,
                            contentType,
                            endTime - startTime,
                            statusCode,
                            errorMessage,
                            bytesSent,
                            bytesReceived);
        }

        return httpEventData;
    }

    public String getContentType() {
        return contentType;
    }

    void setContentType(String contentType) {
        // Has no state check, so it can change after completion, but a snapshot already built
        // keeps its earlier value.
        this.contentType = contentType;
    }

    public boolean isErrorOrFailure() {
        return isRequestError() || isRequestFailure();
    }

    private boolean isRequestFailure() {
        return isRequestFailure(errorMessage);
    }

    private boolean isRequestError() {
        return isRequestError(statusCode);
    }

    private static boolean isRequestFailure(String message) {
        return !(message == null || message.equals(""));
    }

    private static boolean isRequestError(int statusCode) {
        // Status 400 and above counts as an error; 0, the default when no response code was read,
        // does not.
        return statusCode >= HttpURLConnection.HTTP_BAD_REQUEST;
    }

    private boolean isSent() {
        return state > State.READY;
    }

    public boolean isComplete() {
        return state >= State.COMPLETE;
    }
}
