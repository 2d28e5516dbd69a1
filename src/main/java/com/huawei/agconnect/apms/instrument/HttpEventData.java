package com.huawei.agconnect.apms.instrument;

/**
 * Snapshot of one finished request. Only the error message can change after construction, and only
 * under errorMessageLock, so a late update from HttpEventState is seen by readers.
 */
public class HttpEventData {
    // Private variables -------------------------------------------------------------------------
    private final Object errorMessageLock = new Object();
    private String errorMessage = "";

    private String url;
    private String httpMethod;
    private String contentType;
    private long time;
    private int statusCode;
    private long bytesSent;
    private long bytesReceived;
    private long timestamp;

    // Constructors ------------------------------------------------------------------------------
    /**
     * Create an HttpEventData with the given data.
     *
     * @param urlString A full URL including query string
     * @param httpMethod The HTTP method (GET, etc.)
     * @param contentType The content type, if any
     * @param time The time it took to complete the request, in milliseconds
     * @param statusCode The HTTP status code
     * @param errorMessage The error message, if any
     * @param bytesSent The number of bytes sent during the request
     * @param bytesReceived The number of bytes received during the request
     */
    public HttpEventData(
            String urlString,
            String httpMethod,
            String contentType,
            long time,
            int statusCode,
            String errorMessage,
            long bytesSent,
            long bytesReceived) {
        // Store *only* the base URL, no query string
        int i = urlString.indexOf('?');
        if (i < 0) {
            i = urlString.indexOf(';');
            if (i < 0) {
                i = urlString.length();
            }
        }

        this.url = urlString.substring(0, i);
        this.httpMethod = httpMethod;
        this.contentType = contentType;
        this.time = time;
        this.statusCode = statusCode;
        this.errorMessage = errorMessage;
        this.bytesSent = bytesSent;
        this.bytesReceived = bytesReceived;
        // Creation time of this snapshot, which is when the request ended, not when it started.
        this.timestamp = System.currentTimeMillis();
    }

    // Properties --------------------------------------------------------------------------------
    public String getUrl() {
        return this.url;
    }

    public String getHttpMethod() {
        return this.httpMethod;
    }

    public int getStatusCode() {
        return this.statusCode;
    }

    public String getErrorMessage() {
        synchronized (this.errorMessageLock) {
            return this.errorMessage;
        }
    }

    public long getBytesSent() {
        return this.bytesSent;
    }

    public long getBytesReceived() {
        return this.bytesReceived;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public long getTime() {
        return this.time;
    }

    /**
     * Package-private so HttpEventState can forward a message that arrives after the snapshot was
     * built.
     */
    void setErrorMessage(String errorMessage) {
        synchronized (this.errorMessageLock) {
            this.errorMessage = errorMessage;
        }
    }

    public String getContentType() {
        return contentType;
    }
}
