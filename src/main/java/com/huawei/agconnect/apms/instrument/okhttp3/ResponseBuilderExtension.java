/*
 * Response.Builder subclass that forwards each overridden builder call to a wrapped builder, which
 * holds all the response data. Each override returns the wrapped builder's own result. Because
 * OkHttp builder methods return their own builder, chained calls after the first one run on the
 * wrapped builder directly. build() returns the response that the wrapped builder assembles.
 */
package com.huawei.agconnect.apms.instrument.okhttp3;

import okhttp3.Handshake;
import okhttp3.Headers;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ResponseBuilderExtension extends Response.Builder {
    /**
     * Holds every value set through this extension; the superclass fields are never written by
     * these overrides.
     */
    private Response.Builder okhttp3Impl;

    ResponseBuilderExtension(Response.Builder builder) {
        okhttp3Impl = builder;
    }

    @Override
    public Response.Builder request(Request request) {
        // The return value is the wrapped builder, not this extension.
        return okhttp3Impl.request(request);
    }

    @Override
    public Response.Builder protocol(Protocol protocol) {
        return okhttp3Impl.protocol(protocol);
    }

    @Override
    public Response.Builder code(int code) {
        return okhttp3Impl.code(code);
    }

    @Override
    public Response.Builder message(String message) {
        return okhttp3Impl.message(message);
    }

    @Override
    public Response.Builder header(String name, String value) {
        return okhttp3Impl.header(name, value);
    }

    @Override
    public Response.Builder addHeader(String name, String value) {
        return okhttp3Impl.addHeader(name, value);
    }

    @Override
    public Response.Builder removeHeader(String name) {
        return okhttp3Impl.removeHeader(name);
    }

    @Override
    public Response.Builder headers(Headers headers) {
        return okhttp3Impl.headers(headers);
    }

    @Override
    public Response.Builder body(ResponseBody responseBody) {
        // The body object is forwarded as it is, with no wrapping or measuring of its content
        // here.
        return okhttp3Impl.body(responseBody);
    }

    @Override
    public Response.Builder cacheResponse(Response response) {
        return okhttp3Impl.cacheResponse(response);
    }

    @Override
    public Response build() {
        // Validation and construction happen entirely in the wrapped builder, so any exception for
        // missing request, protocol or code comes from it.
        return okhttp3Impl.build();
    }

    @Override
    public Response.Builder handshake(Handshake handshake) {
        return okhttp3Impl.handshake(handshake);
    }

    @Override
    public Response.Builder networkResponse(Response response) {
        return okhttp3Impl.networkResponse(response);
    }

    @Override
    public Response.Builder priorResponse(Response response) {
        return okhttp3Impl.priorResponse(response);
    }
}
