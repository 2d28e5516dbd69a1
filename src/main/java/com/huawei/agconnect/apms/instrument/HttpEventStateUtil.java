package com.huawei.agconnect.apms.instrument;

import com.huawei.agconnect.apms.AgentLogger;
import com.huawei.agconnect.apms.AgentLoggerFactory;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Static helpers that copy request and response details from raw values or a connection into an
 * HttpEventState.
 */
public class HttpEventStateUtil {
    // Class variables ---------------------------------------------------------------------------
    private static final AgentLogger LOG = AgentLoggerFactory.getLogger();

    // Class methods -----------------------------------------------------------------------------
    private static void inspectAndInstrument(
            HttpEventState httpEventState, String url, String httpMethod) {
        httpEventState.setUrl(url);
        httpEventState.setHttpMethod(httpMethod);
    }

    /** Populates the given {@code httpEvent} from the given request parameters. */
    public static void inspectAndInstrument(
            HttpEventState httpEventState, String url, String httpMethod, long bytesSent) {
        // setBytesSent comes last because it moves the state to SENT. After that, URL and method
        // changes are ignored.
        httpEventState.setUrl(url);
        httpEventState.setHttpMethod(httpMethod);
        httpEventState.setBytesSent(bytesSent);
    }

    /**
     * Extracts relevant information from the given {@code connection} and populates the given {@code
     * httpEvent} with it.
     */
    static void inspectAndInstrument(HttpEventState httpEvent, HttpURLConnection connection) {
        // A null connection or null URL leaves the state untouched.
        if (connection != null && connection.getURL() != null) {
            inspectAndInstrument(
                    httpEvent, connection.getURL().toString(), connection.getRequestMethod());
        }
    }

    /**
     * Populates the given {@code httpEvent} from the given response parameters.
     */
    public static void inspectAndInstrumentResponse(
            HttpEventState httpEvent, int bytesReceived, int statusCode, String contentType) {
        // A negative length, such as -1 for an unknown Content-Length, is skipped so the earlier
        // value is kept.
        if (bytesReceived >= 0) {
            httpEvent.setBytesReceived(bytesReceived);
        }
        httpEvent.setStatusCode(statusCode);
        httpEvent.setContentType(contentType);
    }

    /**
     * Inspects the given {@code connection} and populates the given {@code httpEvent} with the
     * response's details.
     */
    static void inspectAndInstrumentResponse(HttpEventState httpEvent, HttpURLConnection connection) {
        // connection must be non-null. statusCode stays 0 if the response code cannot be read, and
        // 0 is not counted as an error.
        int bytesReceived = connection.getContentLength();
        int statusCode = 0;
        try {
            statusCode = connection.getResponseCode();
        } catch (IOException e) {
            LOG.error(
                    "Failed to retrieve response code due to an I/O exception: " + e.getMessage());
        } catch (Throwable t) {
            LOG.error("Failed to retrieve response code: " + t.getMessage());
        }
        inspectAndInstrumentResponse(httpEvent, bytesReceived, statusCode, connection.getContentType());
    }

    /**
     * Extracts relevant information from the given {@code exception} and populates the given {@code
     * httpEvent} with it.
     */
    public static void setErrorMessageFromException(HttpEventState httpEvent, Exception exception) {
        // exception must be non-null. toString gives the class name followed by the message, if
        // any.
        String errorMessage = exception.toString();
        LOG.debug("HttpEventStateUtil catches http error: " + errorMessage);
        httpEvent.setErrorMessage(errorMessage);
    }
}
