/*
 * Forwards every Response.Builder method to a wrapped builder, except body(). body() may first
 * drain the body into an okio Buffer and pass on a PrebufferedResponseBody holding those bytes.
 * Setters return the wrapped builder, so calls chained after the first skip this wrapper,
 * including any later body() call. build() returns the wrapped builder's Response, so only bodies
 * set directly on this wrapper are affected.
 */
package com.huawei.agconnect.apms.instrument.okhttp2;

import com.huawei.agconnect.apms.AgentLogger;
import com.huawei.agconnect.apms.AgentLoggerFactory;
import com.squareup.okhttp.Handshake;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

import okio.Buffer;
import okio.BufferedSource;

/**
 * The Response builder extension.
 *
 */
public class ResponseBuilderExtension extends Response.Builder {
    private final static AgentLogger LOG = AgentLoggerFactory.getLogger();
    /**
     * Receives every value set through this wrapper and produces the final Response.
     */
    private Response.Builder okhttp2Impl;

    ResponseBuilderExtension(Response.Builder impl) {
        this.okhttp2Impl = impl;
    }

    @Override
    public Response.Builder request(Request request) {
        return this.okhttp2Impl.request(request);
    }

    @Override
    public Response.Builder protocol(Protocol protocol) {
        return this.okhttp2Impl.protocol(protocol);
    }

    @Override
    public Response.Builder code(int code) {
        return this.okhttp2Impl.code(code);
    }

    @Override
    public Response.Builder message(String message) {
        return this.okhttp2Impl.message(message);
    }

    @Override
    public Response.Builder handshake(Handshake handshake) {
        return this.okhttp2Impl.handshake(handshake);
    }

    @Override
    public Response.Builder header(String name, String value) {
        return this.okhttp2Impl.header(name, value);
    }

    @Override
    public Response.Builder addHeader(String name, String value) {
        return this.okhttp2Impl.addHeader(name, value);
    }

    @Override
    public Response.Builder removeHeader(String name) {
        return this.okhttp2Impl.removeHeader(name);
    }

    @Override
    public Response.Builder headers(Headers headers) {
        return this.okhttp2Impl.headers(headers);
    }

    /**
     * A body from the OkHttp cache is passed through unread. The class name is matched ignoring
     * case, including the nested-class '$'. So is a body of unknown length, such as a stream, which
     * is read as it arrives. Any other body is read fully into memory and wrapped with the
     * buffered bytes, so it can still be read after inspection.
     */
    @Override
    public Response.Builder body(ResponseBody body) {
        try {
            if (body != null) {
                String className = body.getClass().getName();
                // The name comparison is exact apart from case, so cache bodies and any subclass
                // with a different name take different paths.
                if (className.equalsIgnoreCase("com.squareup.okhttp.Cache$CacheResponseBody")) {
                    return this.okhttp2Impl.body(body);
                }

                BufferedSource bufferedSource = body.source();
                // A null source also skips buffering. For example, a body reporting 2048 is read
                // into a 2048-byte buffer and wrapped, while a body reporting -1 is passed on
                // unread.
                if (bufferedSource != null && body.contentLength() != -1) {
                    Buffer buffer = new Buffer();
                    // readAll drains the original source, so from here only the wrapping body can
                    // supply the bytes.
                    bufferedSource.readAll(buffer);
                    return this.okhttp2Impl.body(new PrebufferedResponseBody(body, buffer));
                }
            }
        } catch (IOException ioe) {
            // After the log the original body is passed on, though by then it may have been partly
            // read.
            LOG.error("IOException reading from source: " + ioe.getMessage());
        }

        return this.okhttp2Impl.body(body);
    }

    @Override
    public Response.Builder networkResponse(Response response) {
        return this.okhttp2Impl.networkResponse(response);
    }

    @Override
    public Response.Builder cacheResponse(Response response) {
        return this.okhttp2Impl.cacheResponse(response);
    }

    @Override
    public Response.Builder priorResponse(Response response) {
        return this.okhttp2Impl.priorResponse(response);
    }

    @Override
    public Response build() {
        // Builds from the wrapped builder, so bodies buffered by body() end up in the Response.
        return this.okhttp2Impl.build();
    }
}
