/*
 * Forwards every Request.Builder method to a wrapped builder, so a request built through it is
 * exactly what the wrapped builder produces. Each setter returns the wrapped builder's result
 * rather than this wrapper. Because OkHttp builders return themselves, every call chained after
 * the first runs directly on the wrapped builder and skips this class.
 */
package com.huawei.agconnect.apms.instrument.okhttp2;

import com.squareup.okhttp.CacheControl;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.net.URL;

/**
 * The request builder extension that delegates to the okhttp2 request builder.
 *
 */
public class RequestBuilderExtension extends Request.Builder {
    /**
     * Holds all the builder state that build() uses; the superclass no-arg constructor still runs,
     * but these overrides never write through it.
     */
    private Request.Builder okhttp2Impl;

    RequestBuilderExtension(Request.Builder impl) {
        this.okhttp2Impl = impl;
    }

    @Override
    public Request.Builder url(HttpUrl httpUrl) {
        return this.okhttp2Impl.url(httpUrl);
    }

    @Override
    public Request.Builder url(String url) {
        // URL parsing and validation happen in the wrapped builder, so its exceptions for a
        // malformed string reach the caller unchanged.
        return this.okhttp2Impl.url(url);
    }

    @Override
    public Request.Builder url(URL url) {
        return this.okhttp2Impl.url(url);
    }

    @Override
    public Request.Builder header(String name, String value) {
        // Replaces any existing values for the name, while addHeader below appends another value
        // under OkHttp's usual semantics.
        return this.okhttp2Impl.header(name, value);
    }

    @Override
    public Request.Builder addHeader(String name, String value) {
        return this.okhttp2Impl.addHeader(name, value);
    }

    @Override
    public Request.Builder removeHeader(String name) {
        return this.okhttp2Impl.removeHeader(name);
    }

    @Override
    public Request.Builder headers(Headers headers) {
        return this.okhttp2Impl.headers(headers);
    }

    @Override
    public Request.Builder cacheControl(CacheControl cacheControl) {
        return this.okhttp2Impl.cacheControl(cacheControl);
    }

    @Override
    public Request.Builder get() {
        return this.okhttp2Impl.get();
    }

    @Override
    public Request.Builder head() {
        return this.okhttp2Impl.head();
    }

    @Override
    public Request.Builder post(RequestBody requestBody) {
        return this.okhttp2Impl.post(requestBody);
    }

    @Override
    public Request.Builder delete(RequestBody requestBody) {
        return this.okhttp2Impl.delete(requestBody);
    }

    @Override
    public Request.Builder delete() {
        return this.okhttp2Impl.delete();
    }

    @Override
    public Request.Builder put(RequestBody requestBody) {
        return this.okhttp2Impl.put(requestBody);
    }

    @Override
    public Request.Builder patch(RequestBody requestBody) {
        return this.okhttp2Impl.patch(requestBody);
    }

    @Override
    public Request.Builder method(String method, RequestBody requestBody) {
        return this.okhttp2Impl.method(method, requestBody);
    }

    @Override
    public Request.Builder tag(Object tag) {
        // The tag is stored only in the wrapped builder and so is visible on the Request that
        // build() returns.
        return this.okhttp2Impl.tag(tag);
    }

    @Override
    public Request build() {
        // Returns the wrapped builder's Request as is; nothing is added to it here.
        return this.okhttp2Impl.build();
    }
}
