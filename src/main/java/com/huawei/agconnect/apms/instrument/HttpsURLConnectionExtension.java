/*
 * Wraps an existing HttpsURLConnection and forwards each overridden call to it, while building a
 * single HttpEventState that is handed to EventReporter. The state is created lazily by the first
 * call that touches request or response data. Response getters then fill in response details
 * through checkResponse. The input and output streams are returned inside counting wrappers whose
 * listeners end and report the state when a stream completes or fails. Exceptions from the wrapped
 * connection are recorded and reported with an error code, then rethrown unchanged. Every
 * reporting path checks isComplete first, so a state that is already complete is not ended again
 * by these paths.
 */
package com.huawei.agconnect.apms.instrument;

import com.huawei.agconnect.apms.AgentLogger;
import com.huawei.agconnect.apms.AgentLoggerFactory;
import com.huawei.agconnect.apms.ErrorCodeProvider;
import com.huawei.agconnect.apms.EventReporter;
import com.huawei.agconnect.apms.collect.model.event.network.HttpEvent;
import com.huawei.agconnect.apms.instrument.io.CountingInputStream;
import com.huawei.agconnect.apms.instrument.io.CountingOutputStream;
import com.huawei.agconnect.apms.instrument.io.StreamCompleteEvent;
import com.huawei.agconnect.apms.instrument.io.StreamCompleteListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.net.URL;
import java.security.Permission;
import java.security.Principal;
import java.security.cert.Certificate;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocketFactory;

/**
 * Settings and TLS details such as timeouts, caches, socket factory and hostname verifier pass
 * straight through to the wrapped connection, so they never touch the event state.
 */
public class HttpsURLConnectionExtension extends HttpsURLConnection {
    private static final AgentLogger LOG = AgentLoggerFactory.getLogger();
    /**
     * Stays null until getHttpEventState first runs. The same instance is shared by every method
     * here and by the stream listeners created in getInputStream and getOutputStream.
     */
    private HttpEventState httpEventState;
    /**
     * The real connection; every override here reads from or writes to it.
     */
    private HttpsURLConnection httpsImpl;
    /**
     * Holds the last error-stream wrapper so that repeated getErrorStream calls can return the
     * same counting stream while it still has data.
     */
    private CountingInputStream errorStream = null;

    public HttpsURLConnectionExtension(HttpsURLConnection httpsURLConnection) {
        // The base class only gets the URL here; the state it keeps is not used, because every
        // override reads from the wrapped connection.
        super(httpsURLConnection.getURL());
        httpsImpl = httpsURLConnection;
    }

    @Override
    public String getCipherSuite() {
        return httpsImpl.getCipherSuite();
    }

    @Override
    public Certificate[] getLocalCertificates() {
        return httpsImpl.getLocalCertificates();
    }

    @Override
    public Certificate[] getServerCertificates() throws SSLPeerUnverifiedException {
        Certificate[] certificates;
        try {
            certificates = httpsImpl.getServerCertificates();
        } catch (SSLPeerUnverifiedException e) {
            // A peer verification failure is recorded on the event before being rethrown, so the
            // caller still sees the original exception.
            error(e);
            throw e;
        }
        return certificates;
    }

    @Override
    public void addRequestProperty(String key, String value) {
        httpsImpl.addRequestProperty(key, value);
    }

    @Override
    public void disconnect() {
        // A state that is still open when the caller disconnects is reported now. A state that a
        // stream listener or getContent already completed is skipped, so the event is not ended
        // twice.
        if (httpEventState != null && !httpEventState.isComplete()) {
            addHttpEventAndErrorData(httpEventState);
        }
        httpsImpl.disconnect();
    }

    @Override
    public boolean usingProxy() {
        return httpsImpl.usingProxy();
    }

    @Override
    public void connect() throws IOException {
        // The state is created before connecting, so the request is inspected while the connection
        // is still unopened.
        getHttpEventState();
        try {
            httpsImpl.connect();
        } catch (IOException e) {
            error(e);
            throw e;
        }
    }

    @Override
    public boolean getAllowUserInteraction() {
        return httpsImpl.getAllowUserInteraction();
    }

    @Override
    public int getConnectTimeout() {
        return httpsImpl.getConnectTimeout();
    }

    @Override
    public Object getContent() throws IOException {
        getHttpEventState();
        Object content;
        try {
            content = httpsImpl.getContent();
        } catch (IOException e) {
            error(e);
            throw e;
        }
        // The reported byte count comes from the Content-Length header, not from the object read.
        // For example, 2048 ends the event with 2048 bytes. An unknown length (-1) leaves the
        // event open for a later call or for disconnect.
        int contentLength = httpsImpl.getContentLength();
        if (contentLength >= 0) {
            HttpEventState innerState = getHttpEventState();
            if (!innerState.isComplete()) {
                innerState.setBytesReceived(contentLength);
                addHttpEventAndErrorData(innerState);
            }
        }
        return content;
    }

    @Override
    public Object getContent(Class[] types) throws IOException {
        getHttpEventState();
        Object content;
        try {
            content = httpsImpl.getContent(types);
        } catch (IOException e) {
            error(e);
            throw e;
        }
        // Unlike getContent(), this overload never sets a byte count; it only records the response
        // through checkResponse.
        checkResponse();
        return content;
    }

    @Override
    public String getContentEncoding() {
        // Header getters share one pattern: make sure the state exists, read from the wrapped
        // connection, then let checkResponse capture response data while the event is still open.
        getHttpEventState();
        String contentEncoding = httpsImpl.getContentEncoding();
        checkResponse();
        return contentEncoding;
    }

    @Override
    public int getContentLength() {
        getHttpEventState();
        int length = httpsImpl.getContentLength();
        checkResponse();
        return length;
    }

    @Override
    public String getContentType() {
        getHttpEventState();
        String contentType = httpsImpl.getContentType();
        checkResponse();
        return contentType;
    }

    @Override
    public long getDate() {
        getHttpEventState();
        long date = httpsImpl.getDate();
        checkResponse();
        return date;
    }

    @Override
    public InputStream getErrorStream() {
        getHttpEventState();
        try {
            // A new wrapper is built when none exists or when the cached one reports no bytes
            // available, for example after it has been read to the end. Otherwise the same wrapper
            // is returned again.
            if (errorStream == null || errorStream.available() == 0) {
                if (httpsImpl.getErrorStream() == null) {
                    LOG.info("HttpsURLConnectionExtension: error stream implementation is null");
                    // No error stream exists, so the wrapped connection's result is returned
                    // unwrapped rather than being counted.
                    return httpsImpl.getErrorStream();
                }
                errorStream = new CountingInputStream(httpsImpl.getErrorStream(), true);
            }
        } catch (Throwable e) {
            // Any failure while checking or wrapping falls back to the raw error stream, so
            // counting is skipped instead of breaking the caller.
            LOG.error("HttpsURLConnectionExtension: " + e.toString());
            return httpsImpl.getErrorStream();
        }
        return errorStream;
    }

    @Override
    public long getHeaderFieldDate(String key, long def) {
        getHttpEventState();
        long headerFieldDate = httpsImpl.getHeaderFieldDate(key, def);
        checkResponse();
        return headerFieldDate;
    }

    @Override
    public boolean getInstanceFollowRedirects() {
        return httpsImpl.getInstanceFollowRedirects();
    }

    @Override
    public Permission getPermission() throws IOException {
        return httpsImpl.getPermission();
    }

    @Override
    public String getRequestMethod() {
        return httpsImpl.getRequestMethod();
    }

    @Override
    public int getResponseCode() throws IOException {
        getHttpEventState();
        int responseCode;
        try {
            // A failure to get the status, such as a connect or read error, is reported through
            // error() and then rethrown. On success the response is captured by checkResponse.
            responseCode = httpsImpl.getResponseCode();
        } catch (IOException e) {
            error(e);
            throw e;
        }
        checkResponse();
        return responseCode;
    }

    @Override
    public String getResponseMessage() throws IOException {
        getHttpEventState();
        String responseMessage;
        try {
            responseMessage = httpsImpl.getResponseMessage();
        } catch (IOException e) {
            error(e);
            throw e;
        }
        checkResponse();
        return responseMessage;
    }

    @Override
    public void setChunkedStreamingMode(int chunklen) {
        httpsImpl.setChunkedStreamingMode(chunklen);
    }

    @Override
    public void setFixedLengthStreamingMode(int contentLength) {
        httpsImpl.setFixedLengthStreamingMode(contentLength);
    }

    @Override
    public void setInstanceFollowRedirects(boolean followRedirects) {
        httpsImpl.setInstanceFollowRedirects(followRedirects);
    }

    @Override
    public void setRequestMethod(String method) throws ProtocolException {
        try {
            // An invalid method name is recorded on the event as well as thrown, because
            // getHttpEventState runs inside error().
            httpsImpl.setRequestMethod(method);
        } catch (ProtocolException e) {
            error(e);
            throw e;
        }
    }

    @Override
    public boolean getDefaultUseCaches() {
        return httpsImpl.getDefaultUseCaches();
    }

    @Override
    public boolean getDoInput() {
        return httpsImpl.getDoInput();
    }

    @Override
    public boolean getDoOutput() {
        return httpsImpl.getDoOutput();
    }

    @Override
    public long getExpiration() {
        getHttpEventState();
        long expiration = httpsImpl.getExpiration();
        checkResponse();
        return expiration;
    }

    @Override
    public String getHeaderField(int pos) {
        getHttpEventState();
        String headerField = httpsImpl.getHeaderField(pos);
        checkResponse();
        return headerField;
    }

    @Override
    public String getHeaderField(String key) {
        getHttpEventState();
        String headerField = httpsImpl.getHeaderField(key);
        checkResponse();
        return headerField;
    }

    @Override
    public int getHeaderFieldInt(String field, int def) {
        getHttpEventState();
        int headerFieldInt = httpsImpl.getHeaderFieldInt(field, def);
        checkResponse();
        return headerFieldInt;
    }

    @Override
    public String getHeaderFieldKey(int posn) {
        getHttpEventState();
        String key = httpsImpl.getHeaderFieldKey(posn);
        checkResponse();
        return key;
    }

    @Override
    public Map<String, List<String>> getHeaderFields() {
        getHttpEventState();
        Map<String, List<String>> headerFields = httpsImpl.getHeaderFields();
        checkResponse();
        return headerFields;
    }

    @Override
    public long getIfModifiedSince() {
        getHttpEventState();
        long ifModifiedSince = httpsImpl.getIfModifiedSince();
        checkResponse();
        return ifModifiedSince;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        // The listener closures below capture this local, so they keep updating the same state
        // that the other methods use.
        final HttpEventState httpsEventState = getHttpEventState();
        CountingInputStream countingInputStream;
        try {
            countingInputStream = new CountingInputStream(httpsImpl.getInputStream());
            // The response is inspected only after the input stream opens successfully. If opening
            // fails, error() ends the event instead.
            HttpEventStateUtil.inspectAndInstrumentResponse(httpsEventState, httpsImpl);
        } catch (IOException e) {
            error(e);
            throw e;
        }
        countingInputStream.addStreamCompleteListener(new StreamCompleteListener() {
            @Override
            public void streamError(StreamCompleteEvent event) {
                // Bytes read before the failure are stored only while the event is open. error()
                // then keeps the message even if the event is already complete.
                if (!httpsEventState.isComplete()) {
                    httpsEventState.setBytesReceived(event.getBytes());
                }
                error(event.getException());
            }

            @Override
            public void streamComplete(StreamCompleteEvent event) {
                if (!httpsEventState.isComplete()) {
                    try {
                        // The status is read again at completion. A failure here is only logged,
                        // so the event is still ended with the byte count.
                        httpsEventState.setStatusCode(httpsImpl.getResponseCode());
                    } catch (Throwable e) {
                        LOG.error("HttpsURLConnectionExtension.getInputStream.streamComplete: " + e.getMessage());
                    }
                    long bytesReceived = httpsImpl.getContentLength();
                    long eventBytes = event.getBytes();
                    // The header value wins when it is known. For example, Content-Length 1024
                    // with 900 bytes counted records 1024, while -1 with 900 counted records 900.
                    bytesReceived = (bytesReceived < 0) ? eventBytes : bytesReceived;
                    httpsEventState.setBytesReceived(bytesReceived);
                    addHttpEventAndErrorData(httpsEventState);
                }
            }
        });
        return countingInputStream;
    }

    @Override
    public long getLastModified() {
        getHttpEventState();
        long lastModified = httpsImpl.getLastModified();
        checkResponse();
        return lastModified;
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        // The state must exist before the output stream is opened, so the request is inspected
        // first.
        final HttpEventState httpsEventState = getHttpEventState();
        CountingOutputStream countingOutputStream;
        try {
            countingOutputStream = new CountingOutputStream(httpsImpl.getOutputStream());
            // The wrapped call may turn a GET into a POST, so the method is read again.
            httpsEventState.setHttpMethod(httpsImpl.getRequestMethod());
        } catch (IOException e) {
            error(e);
            throw e;
        }
        String contentType = httpsImpl.getRequestProperty("Content-Type");
        // A request without a Content-Type header is stored as an empty string rather than null.
        contentType = (contentType == null) ? "" : contentType;
        httpsEventState.setContentType(contentType);
        countingOutputStream.addStreamCompleteListener(new StreamCompleteListener() {
            @Override
            public void streamError(StreamCompleteEvent event) {
                if (!httpsEventState.isComplete()) {
                    // The bytes written before the failure are kept as the sent count, as long as
                    // the event is still open.
                    httpsEventState.setBytesSent(event.getBytes());
                }
                error(event.getException());
            }

            @Override
            public void streamComplete(StreamCompleteEvent event) {
                if (!httpsEventState.isComplete()) {
                    try {
                        httpsEventState.setStatusCode(httpsImpl.getResponseCode());
                    } catch (Throwable e) {
                        LOG.error("HttpsURLConnectionExtension.getOutputStream.streamComplete: " + e.getMessage());
                    }
                    // A request Content-length property takes precedence over the counted bytes.
                    // For example, "512" records 512 even if 500 bytes were written. A value that
                    // is not a number, such as "abc", logs a warning and keeps the counted size.
                    String contentLengthAsString = httpsImpl.getRequestProperty("Content-length");
                    long payloadLength = event.getBytes();
                    if (contentLengthAsString != null) {
                        try {
                            payloadLength = Long.parseLong(contentLengthAsString);
                        } catch (NumberFormatException e) {
                            LOG.warn("Failed to get output stream content length: " + e.getMessage());
                        }
                    }
                    httpsEventState.setBytesSent(payloadLength);
                    addHttpEventAndErrorData(httpsEventState);
                }
            }
        });
        return countingOutputStream;
    }

    @Override
    public int getReadTimeout() {
        return httpsImpl.getReadTimeout();
    }

    @Override
    public Map<String, List<String>> getRequestProperties() {
        return httpsImpl.getRequestProperties();
    }

    @Override
    public String getRequestProperty(String field) {
        return httpsImpl.getRequestProperty(field);
    }

    @Override
    public URL getURL() {
        return httpsImpl.getURL();
    }

    @Override
    public boolean getUseCaches() {
        return httpsImpl.getUseCaches();
    }

    @Override
    public void setAllowUserInteraction(boolean newValue) {
        httpsImpl.setAllowUserInteraction(newValue);
    }

    @Override
    public void setConnectTimeout(int timeoutMillis) {
        httpsImpl.setConnectTimeout(timeoutMillis);
    }

    @Override
    public void setDefaultUseCaches(boolean newValue) {
        httpsImpl.setDefaultUseCaches(newValue);
    }

    @Override
    public void setDoInput(boolean newValue) {
        httpsImpl.setDoInput(newValue);
    }

    @Override
    public void setDoOutput(boolean newValue) {
        httpsImpl.setDoOutput(newValue);
    }

    @Override
    public void setIfModifiedSince(long newValue) {
        httpsImpl.setIfModifiedSince(newValue);
    }

    @Override
    public void setReadTimeout(int timeoutMillis) {
        httpsImpl.setReadTimeout(timeoutMillis);
    }

    @Override
    public void setRequestProperty(String field, String value) {
        httpsImpl.setRequestProperty(field, value);
    }

    @Override
    public void setUseCaches(boolean newValue) {
        httpsImpl.setUseCaches(newValue);
    }

    @Override
    public String toString() {
        return httpsImpl.toString();
    }

    @Override
    public Principal getPeerPrincipal() throws SSLPeerUnverifiedException {
        // Unlike getServerCertificates, a failure here is passed on without being recorded on the
        // event.
        return httpsImpl.getPeerPrincipal();
    }

    @Override
    public Principal getLocalPrincipal() {
        return httpsImpl.getLocalPrincipal();
    }

    @Override
    public void setHostnameVerifier(HostnameVerifier hostnameVerifier) {
        httpsImpl.setHostnameVerifier(hostnameVerifier);
    }

    @Override
    public HostnameVerifier getHostnameVerifier() {
        return httpsImpl.getHostnameVerifier();
    }

    @Override
    public void setSSLSocketFactory(SSLSocketFactory sslSocketFactory) {
        httpsImpl.setSSLSocketFactory(sslSocketFactory);
    }

    @Override
    public SSLSocketFactory getSSLSocketFactory() {
        return httpsImpl.getSSLSocketFactory();
    }

    private void checkResponse() {
        // Skips inspection once the event is complete. This lets the many getters call it freely
        // without overwriting a state that has already been reported.
        if (!getHttpEventState().isComplete()) {
            // getHttpEventState is called again here instead of reusing a local. It returns the
            // same field, so both calls see one state.
            HttpEventStateUtil.inspectAndInstrumentResponse(getHttpEventState(), httpsImpl);
        }
    }

    private HttpEventState getHttpEventState() {
        // Lazy creation means only the first caller's moment is when the request gets inspected.
        // Later calls reuse this instance for the life of the connection.
        if (httpEventState == null) {
            httpEventState = new HttpEventState();
            HttpEventStateUtil.inspectAndInstrument(httpEventState, httpsImpl);
        }
        return httpEventState;
    }

    /**
     * Stores the exception message even when the state is already complete, but only an incomplete
     * state is ended and reported, always with an error code.
     */
    private void error(final Exception e) {
        // Getting the state may create it here when the failure comes before any other tracked
        // call, so even an early error has a state to carry its message.
        final HttpEventState httpEventState = getHttpEventState();
        HttpEventStateUtil.setErrorMessageFromException(httpEventState, e);
        if (!httpEventState.isComplete()) {
            // The response is inspected one last time before ending, so whatever status or headers
            // are available go into the failed event.
            HttpEventStateUtil.inspectAndInstrumentResponse(httpEventState, httpsImpl);
            HttpEventData httpEventData = httpEventState.end();
            // A null result from end() means there is nothing to send, so no event is reported.
            if (httpEventData != null) {
                EventReporter.report(new HttpEvent(httpEventData, ErrorCodeProvider.getErrorCode()));
            }
        }
    }

    private void addHttpEventAndErrorData(final HttpEventState httpEventState) {
        // The state is ended here unconditionally; callers check isComplete before calling.
        final HttpEventData httpEventData = httpEventState.end();
        if (httpEventData != null) {
            // The error code is attached only when the state itself classifies the exchange as an
            // error or failure. Successful exchanges are reported without one.
            if (httpEventState.isErrorOrFailure()) {
                EventReporter.report(new HttpEvent(httpEventData, ErrorCodeProvider.getErrorCode()));
            } else {
                EventReporter.report(new HttpEvent(httpEventData));
            }
        }
    }
}
