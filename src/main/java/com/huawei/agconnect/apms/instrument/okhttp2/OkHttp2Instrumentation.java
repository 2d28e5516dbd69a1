package com.huawei.agconnect.apms.instrument.okhttp2;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

/**
 * What app code calls instead of client.newCall(request) and the request and response builders, so
 * that each request made through OkHttp 2 reports one event.
 */
public final class OkHttp2Instrumentation {
    private OkHttp2Instrumentation() {
    }

    public static Call newCall(OkHttpClient client, Request request) {
        return new CallExtension(client, request, client.newCall(request), null);
    }

    public static Request.Builder newBuilder(Request.Builder builder) {
        return new RequestBuilderExtension(builder);
    }

    public static Response.Builder newBuilder(Response.Builder builder) {
        return new ResponseBuilderExtension(builder);
    }
}
