package com.huawei.agconnect.apms.instrument.okhttp3;

import okhttp3.Handshake;
import okhttp3.Headers;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Same delegation pattern as RequestBuilderExtension. Each override returns the wrapped builder,
 * so chained calls leave this wrapper after the first step.
 */
public class ResponseBuilderExtension extends Response.Builder {
    private Response.Builder okttp3Impl;

    ResponseBuilderExtension(Response.Builder builder) {
        okttp3Impl = builder;
    }

    @Override
    public Response.Builder request(Request request) {
        return okttp3Impl.request(request);
    }

    @Override
    public Response.Builder protocol(Protocol protocol) {
        return okttp3Impl.protocol(protocol);
    }

    @Override
    public Response.Builder code(int i) {
        return okttp3Impl.code(i);
    }

    @Override
    public Response.Builder message(String s) {
        return okttp3Impl.message(s);
    }

    @Override
    public Response.Builder header(String s, String s1) {
        return okttp3Impl.header(s, s1);
    }

    @Override
    public Response.Builder addHeader(String s, String s1) {
        return okttp3Impl.addHeader(s, s1);
    }

    @Override
    public Response.Builder removeHeader(String s) {
        return okttp3Impl.removeHeader(s);
    }

    @Override
    public Response.Builder headers(Headers headers) {
        return okttp3Impl.headers(headers);
    }

    @Override
    public Response.Builder body(ResponseBody responseBody) {
        // The body is passed through as is, and no wrapping of its stream happens here.
        return okttp3Impl.body(responseBody);
    }

    @Override
    public Response.Builder cacheResponse(Response response) {
        return okttp3Impl.cacheResponse(response);
    }

    @Override
    public Response build() {
        // The Response comes only from the wrapped builder. Values set through inherited,
        // non-overridden methods are not part of it.
        return okttp3Impl.build();
    }

    @Override
    public Response.Builder handshake(Handshake handshake) {
        return okttp3Impl.handshake(handshake);
    }

    @Override
    public Response.Builder networkResponse(Response response) {
        return okttp3Impl.networkResponse(response);
    }

    @Override
    public Response.Builder priorResponse(Response response) {
        return okttp3Impl.priorResponse(response);
    }
}
