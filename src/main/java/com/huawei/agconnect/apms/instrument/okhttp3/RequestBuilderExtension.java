/*
 * Request.Builder subclass that forwards each overridden builder call to a wrapped builder, which
 * holds all the request data. Each override returns whatever the wrapped builder returns. OkHttp
 * builder methods return their own builder, so after the first call a chain continues on the
 * wrapped builder rather than on this extension. build() yields the request assembled by the
 * wrapped builder.
 */
package com.huawei.agconnect.apms.instrument.okhttp3;

import java.net.URL;

import okhttp3.CacheControl;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;

public class RequestBuilderExtension extends Request.Builder {
    /**
     * Holds every value set through this extension; the fields inherited from Request.Builder stay
     * at their defaults.
     */
    private Request.Builder okhttp3Impl;

    RequestBuilderExtension(Request.Builder builder) {
        okhttp3Impl = builder;
    }

    @Override
    public Request.Builder url(HttpUrl httpUrl) {
        // Returns the wrapped builder, so a chain such as ext.url(u).header(n, v) sends header()
        // straight to it.
        return okhttp3Impl.url(httpUrl);
    }

    @Override
    public Request.Builder url(String url) {
        return okhttp3Impl.url(url);
    }

    @Override
    public Request.Builder url(URL url) {
        return okhttp3Impl.url(url);
    }

    @Override
    public Request.Builder header(String name, String value) {
        // Replaces any value already set for the name, while addHeader keeps existing values and
        // appends one.
        return okhttp3Impl.header(name, value);
    }

    @Override
    public Request.Builder addHeader(String name, String value) {
        return okhttp3Impl.addHeader(name, value);
    }

    @Override
    public Request.Builder removeHeader(String name) {
        return okhttp3Impl.removeHeader(name);
    }

    @Override
    public Request.Builder headers(Headers headers) {
        return okhttp3Impl.headers(headers);
    }

    @Override
    public Request.Builder cacheControl(CacheControl cacheControl) {
        return okhttp3Impl.cacheControl(cacheControl);
    }

    @Override
    public Request.Builder get() {
        return okhttp3Impl.get();
    }

    @Override
    public Request.Builder head() {
        return okhttp3Impl.head();
    }

    @Override
    public Request.Builder post(RequestBody requestBody) {
        return okhttp3Impl.post(requestBody);
    }

    @Override
    public Request.Builder delete(RequestBody requestBody) {
        return okhttp3Impl.delete(requestBody);
    }

    @Override
    public Request.Builder delete() {
        return okhttp3Impl.delete();
    }

    @Override
    public Request.Builder put(RequestBody requestBody) {
        return okhttp3Impl.put(requestBody);
    }

    @Override
    public Request.Builder patch(RequestBody requestBody) {
        return okhttp3Impl.patch(requestBody);
    }

    @Override
    public Request.Builder method(String method, RequestBody requestBody) {
        return okhttp3Impl.method(method, requestBody);
    }

    @Override
    public Request.Builder tag(Object tag) {
        return okhttp3Impl.tag(tag);
    }

    @Override
    public Request build() {
        // The built Request reflects only calls that reached the wrapped builder, whether through
        // this extension or directly on it.
        return okhttp3Impl.build();
    }

}
