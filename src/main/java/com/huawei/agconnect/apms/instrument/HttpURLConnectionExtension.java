/*
 * Wraps an HttpURLConnection, forwarding each call to it while recording a network event for the
 * connection. The HttpEventState is created on the first call that touches request or response
 * data, and takes URL and method from the wrapped connection. Response getters then refresh
 * status, length and content type through checkResponse while the state is still open. Each
 * reporting path checks first that the state is not complete. So the event is reported by
 * whichever comes first: the end of an input or output stream, a stream error, an IOException from
 * a wrapped call, getContent with a known length, or disconnect. Failures go through error, which
 * attaches an error code; other endings attach one only for status 400 and above or a stored error
 * message.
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
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.security.Permission;
import java.util.List;
import java.util.Map;

public class HttpURLConnectionExtension extends HttpURLConnection {

  // Class variables ---------------------------------------------------------------------------
  private static final AgentLogger LOG = AgentLoggerFactory.getLogger();

  /**
   * The real connection that does all network work; settings and reads go straight to it.
   */
  private HttpURLConnection httpImpl;
  /**
   * Null until getHttpEventState first runs; calls that only forward settings never create it.
   */
  private HttpEventState httpEventState;

  /**
   * Counting wrapper around the wrapped connection's error stream. It is created again on a later
   * call when it is missing or has no bytes available.
   */
  private CountingInputStream errorStream = null;

  // Constructors ------------------------------------------------------------------------------
  public HttpURLConnectionExtension(HttpURLConnection impl) {
    // The superclass constructor needs a URL, though getURL below reads the wrapped connection
    // anyway.
    super(impl.getURL());
    this.httpImpl = impl;
  }

  // Public methods ----------------------------------------------------------------------------
  @Override
  public void addRequestProperty(String key, String value) {
    httpImpl.addRequestProperty(key, value);
  }

  // JVM Connection
  @Override
  public void disconnect() {
    // A connection never used through an instrumented method has no state and reports nothing
    // here.
    if (httpEventState != null && !httpEventState.isComplete()) {
      addHttpEventAndErrorData(httpEventState);
    }
    httpImpl.disconnect();
  }

  @Override
  public boolean usingProxy() {
    return httpImpl.usingProxy();
  }

  @Override
  public void connect() throws IOException {
    // Creating the state before connecting captures URL and method, so a connect failure can still
    // be reported.
    getHttpEventState();
    try {
      httpImpl.connect();
    } catch (IOException e) {
      // Ends and reports the event with an error code before the caller sees the exception.
      this.error(e);
      throw e;
    }
  }

  // URLConnection
  @Override
  public boolean getAllowUserInteraction() {
    return httpImpl.getAllowUserInteraction();
  }

  @Override
  public int getConnectTimeout() {
    return httpImpl.getConnectTimeout();
  }

  @Override
  public Object getContent() throws IOException {
    getHttpEventState();
    Object content;
    try {
      content = httpImpl.getContent();
    } catch (IOException e) {
      this.error(e);
      throw e;
    }
    int contentLength = httpImpl.getContentLength();
    // Only a known length ends the event here; with -1 the event stays open for a later stream,
    // error or disconnect.
    if (contentLength >= 0) {
      HttpEventState httpEventState = getHttpEventState();
      if (!httpEventState.isComplete()) {
        httpEventState.setBytesReceived(contentLength);
        addHttpEventAndErrorData(httpEventState);
      }
    }
    return content;
  }

  @Override
  public Object getContent(Class[] types) throws IOException {
    getHttpEventState();
    Object content;
    try {
      content = httpImpl.getContent(types);
    } catch (IOException e) {
      this.error(e);
      throw e;
    }
    // Unlike getContent(), this overload only refreshes response data and does not end the event.
    checkResponse();
    return content;
  }

  @Override
  public String getContentEncoding() {
    getHttpEventState();
    String contentEncoding = httpImpl.getContentEncoding();
    checkResponse();
    return contentEncoding;
  }

  @Override
  public int getContentLength() {
    getHttpEventState();
    int contentLength = httpImpl.getContentLength();
    checkResponse();
    return contentLength;
  }

  @Override
  public String getContentType() {
    getHttpEventState();
    String contentType = httpImpl.getContentType();
    checkResponse();
    return contentType;
  }

  @Override
  public long getDate() {
    getHttpEventState();
    checkResponse();
    return httpImpl.getDate();
  }

  @Override
  public InputStream getErrorStream() {
    getHttpEventState();
    try {
      // Check for new error stream since it may be missing if other methods have closed it.
      if (errorStream == null || errorStream.available() == 0) {
        errorStream = new CountingInputStream(httpImpl.getErrorStream(), true);
      }
    } catch (Throwable e) {
      LOG.error("HttpURLConnectionExtension: " + e.toString());
      // On any failure the raw error stream is returned, so its bytes are not counted.
      return httpImpl.getErrorStream();
    }
    return errorStream;
  }

  @Override
  public long getHeaderFieldDate(String key, long def) {
    getHttpEventState();
    long headerFieldDate = httpImpl.getHeaderFieldDate(key, def);
    checkResponse();
    return headerFieldDate;
  }

  @Override
  public boolean getInstanceFollowRedirects() {
    return httpImpl.getInstanceFollowRedirects();
  }

  @Override
  public Permission getPermission() throws IOException {
    return httpImpl.getPermission();
  }

  @Override
  public String getRequestMethod() {
    return httpImpl.getRequestMethod();
  }

  @Override
  public int getResponseCode() throws IOException {
    getHttpEventState();
    int responseCode;
    try {
      responseCode = httpImpl.getResponseCode();
    } catch (IOException e) {
      this.error(e);
      throw e;
    }
    // Copies status code, content length and content type into the state while it is still open.
    checkResponse();
    return responseCode;
  }

  @Override
  public String getResponseMessage() throws IOException {
    getHttpEventState();
    String responseMessage;
    try {
      responseMessage = httpImpl.getResponseMessage();
    } catch (IOException e) {
      this.error(e);
      throw e;
    }
    checkResponse();
    return responseMessage;
  }

  @Override
  public void setChunkedStreamingMode(int chunklen) {
    httpImpl.setChunkedStreamingMode(chunklen);
  }

  @Override
  public void setFixedLengthStreamingMode(int contentLength) {
    httpImpl.setFixedLengthStreamingMode(contentLength);
  }

  @Override
  public void setInstanceFollowRedirects(boolean followRedirects) {
    httpImpl.setInstanceFollowRedirects(followRedirects);
  }

  @Override
  public void setRequestMethod(String method) throws ProtocolException {
    try {
      httpImpl.setRequestMethod(method);
    } catch (ProtocolException e) {
      // A rejected method still creates a state and reports a failed event, so later reads on this
      // connection find it complete.
      this.error(e);
      throw e;
    }
  }

  @Override
  public boolean getDefaultUseCaches() {
    return httpImpl.getDefaultUseCaches();
  }

  @Override
  public boolean getDoInput() {
    return httpImpl.getDoInput();
  }

  @Override
  public boolean getDoOutput() {
    return httpImpl.getDoOutput();
  }

  @Override
  public long getExpiration() {
    getHttpEventState();
    long expiration = httpImpl.getExpiration();
    checkResponse();
    return expiration;
  }

  @Override
  public String getHeaderField(int pos) {
    getHttpEventState();
    String headerField = httpImpl.getHeaderField(pos);
    checkResponse();
    return headerField;
  }

  @Override
  public String getHeaderField(String key) {
    getHttpEventState();
    String headerField = httpImpl.getHeaderField(key);
    checkResponse();
    return headerField;
  }

  @Override
  public int getHeaderFieldInt(String field, int def) {
    getHttpEventState();
    int headerFieldInt = httpImpl.getHeaderFieldInt(field, def);
    checkResponse();
    return headerFieldInt;
  }

  @Override
  public String getHeaderFieldKey(int posn) {
    getHttpEventState();
    String headerFieldKey = httpImpl.getHeaderFieldKey(posn);
    checkResponse();
    return headerFieldKey;
  }

  @Override
  public Map<String, List<String>> getHeaderFields() {
    getHttpEventState();
    Map<String, List<String>> headerFields = httpImpl.getHeaderFields();
    checkResponse();
    return headerFields;
  }

  @Override
  public long getIfModifiedSince() {
    getHttpEventState();
    long ifModifiedSince = httpImpl.getIfModifiedSince();
    checkResponse();
    return ifModifiedSince;
  }

  @Override
  public InputStream getInputStream() throws IOException {
    // Kept in a final local so the listeners below update this exact state object.
    final HttpEventState inputHttpEventState = getHttpEventState();
    CountingInputStream countingInputStream;
    try {
      countingInputStream = new CountingInputStream(httpImpl.getInputStream());
      // Reads response code, length and content type as soon as the stream opens, so they are
      // recorded even if the stream is never read to its end.
      HttpEventStateUtil.inspectAndInstrumentResponse(inputHttpEventState, httpImpl);
    } catch (IOException e) {
      this.error(e);
      throw e;
    }
    countingInputStream.addStreamCompleteListener(
        new StreamCompleteListener() {
          @Override
          public void streamError(StreamCompleteEvent streamEvent) {
            // Bytes counted so far are stored before error ends the event, so a partial download
            // is reported with the size actually read.
            if (!inputHttpEventState.isComplete()) {
              inputHttpEventState.setBytesReceived(streamEvent.getBytes());
            }
            error(streamEvent.getException());
          }

          @Override
          public void streamComplete(StreamCompleteEvent streamEvent) {
            if (!inputHttpEventState.isComplete()) {
              try {
                // Read again at stream end; if this throws, the status already stored is kept.
                inputHttpEventState.setStatusCode(httpImpl.getResponseCode());
              } catch (IOException e) {
                LOG.error(
                    "HttpURLConnectionExtension.getInputStream.streamComplete: "
                        + e.getMessage());
              }
              long bytesReceived = httpImpl.getContentLength();
              // The header length takes precedence: a Content-Length of 2048 reports 2048, while
              // -1 for an unknown length falls back to the bytes the stream counted.
              if (bytesReceived < 0L) {
                bytesReceived = streamEvent.getBytes();
              }
              inputHttpEventState.setBytesReceived(bytesReceived);
              addHttpEventAndErrorData(inputHttpEventState);
            }
          }
        });
    return countingInputStream;
  }

  @Override
  public long getLastModified() {
    getHttpEventState();
    long lastModified = httpImpl.getLastModified();
    checkResponse();
    return lastModified;
  }

  @Override
  public OutputStream getOutputStream() throws IOException {
    // Created if needed before the wrapped getOutputStream, so URL and method are captured while
    // the state is still READY.
    final HttpEventState outputHttpEventState = getHttpEventState();
    CountingOutputStream countingOutputStream;
    try {
      countingOutputStream = new CountingOutputStream(httpImpl.getOutputStream());
      // The wrapped call may turn a GET into a POST, so the method is read again.
      outputHttpEventState.setHttpMethod(httpImpl.getRequestMethod());
    } catch (IOException e) {
      this.error(e);
      throw e;
    }
    String contentType = httpImpl.getRequestProperty("Content-Type");
    // An empty string, not null, marks a request with no Content-Type property.
    outputHttpEventState.setContentType(contentType != null ? contentType : "");
    countingOutputStream.addStreamCompleteListener(
        new StreamCompleteListener() {
          @Override
          public void streamError(StreamCompleteEvent streamEvent) {
            if (!outputHttpEventState.isComplete()) {
              // setBytesSent also moves the state to SENT, after which URL and method no longer
              // change.
              outputHttpEventState.setBytesSent(streamEvent.getBytes());
            }
            error(streamEvent.getException());
          }

          @Override
          public void streamComplete(StreamCompleteEvent streamEvent) {
            if (!outputHttpEventState.isComplete()) {
              try {
                outputHttpEventState.setStatusCode(httpImpl.getResponseCode());
              } catch (IOException e) {
                LOG.error(
                    "HttpURLConnectionExtension.getOutputStream.streamComplete: "
                        + e.getMessage());
              }
              // A numeric property takes precedence over the counted bytes: a value of 512 gives
              // 512 even if 300 were counted, while a non-numeric value is logged and the counted
              // number kept.
              String contentLength = httpImpl.getRequestProperty("Content-length");
              long bytesSent = streamEvent.getBytes();
              if (contentLength != null) {
                try {
                  bytesSent = Long.parseLong(contentLength);
                } catch (NumberFormatException e) {
                  LOG.warn(
                      "Failed to get output stream content length: " + e.getMessage());
                }
              }
              outputHttpEventState.setBytesSent(bytesSent);
              addHttpEventAndErrorData(outputHttpEventState);
            }
          }
        });
    return countingOutputStream;
  }

  @Override
  public int getReadTimeout() {
    return httpImpl.getReadTimeout();
  }

  @Override
  public Map<String, List<String>> getRequestProperties() {
    return httpImpl.getRequestProperties();
  }

  @Override
  public String getRequestProperty(String field) {
    return httpImpl.getRequestProperty(field);
  }

  @Override
  public URL getURL() {
    return httpImpl.getURL();
  }

  @Override
  public boolean getUseCaches() {
    return httpImpl.getUseCaches();
  }

  @Override
  public void setAllowUserInteraction(boolean newValue) {
    httpImpl.setAllowUserInteraction(newValue);
  }

  @Override
  public void setConnectTimeout(int timeoutMillis) {
    httpImpl.setConnectTimeout(timeoutMillis);
  }

  @Override
  public void setDefaultUseCaches(boolean newValue) {
    httpImpl.setDefaultUseCaches(newValue);
  }

  @Override
  public void setDoInput(boolean newValue) {
    httpImpl.setDoInput(newValue);
  }

  @Override
  public void setDoOutput(boolean newValue) {
    httpImpl.setDoOutput(newValue);
  }

  @Override
  public void setIfModifiedSince(long newValue) {
    httpImpl.setIfModifiedSince(newValue);
  }

  @Override
  public void setReadTimeout(int timeoutMillis) {
    httpImpl.setReadTimeout(timeoutMillis);
  }

  @Override
  public void setRequestProperty(String field, String value) {
    httpImpl.setRequestProperty(field, value);
  }

  @Override
  public void setUseCaches(boolean newValue) {
    httpImpl.setUseCaches(newValue);
  }

  @Override
  public String toString() {
    return httpImpl.toString();
  }

  // Private methods ---------------------------------------------------------------------------
  private void checkResponse() {
    // Skipped once complete, so reads after the event has ended do not query the response again.
    if (!getHttpEventState().isComplete()) {
      HttpEventStateUtil.inspectAndInstrumentResponse(getHttpEventState(), httpImpl);
    }
  }

  public HttpEventState getHttpEventState() {
    // Because creation is lazy, the start time, and so the reported duration, begins at the first
    // instrumented call rather than when this wrapper is built.
    if (httpEventState == null) {
      httpEventState = new HttpEventState();
      HttpEventStateUtil.inspectAndInstrument(httpEventState, httpImpl);
    }
    return httpEventState;
  }
  // Utility methods -------------------------------------------------------------------------
  /**
   * Collect the given http exception for the http request and create the error object.
   *
   * @param exception an http exception
   */
  public void error(Exception exception) {
    HttpEventState httpEventState = getHttpEventState();
    // Set before ending so the message is part of the snapshot; if the event already ended, it
    // only updates that snapshot and no second report is made.
    HttpEventStateUtil.setErrorMessageFromException(httpEventState, exception);
    if (!httpEventState.isComplete()) {
      // Response details are copied first so a failed event still keeps any status or length the
      // connection has.
      HttpEventStateUtil.inspectAndInstrumentResponse(httpEventState, httpImpl);
      HttpEventData httpEventData = httpEventState.end();
      if (httpEventData != null) {
        // A failure always carries an error code.
        EventReporter.report(new HttpEvent(httpEventData, ErrorCodeProvider.getErrorCode()));
      }
    }
  }

  private void addHttpEventAndErrorData(HttpEventState httpEventState) {
    HttpEventData httpEventData = httpEventState.end();
    if (httpEventData != null) {
      // Without an exception, the error code is attached only for status 400 and above or a
      // non-empty stored error message.
      if (httpEventState.isErrorOrFailure()) {
        EventReporter.report(new HttpEvent(httpEventData, ErrorCodeProvider.getErrorCode()));
      } else {
        EventReporter.report(new HttpEvent(httpEventData));
      }
    }
  }
}
