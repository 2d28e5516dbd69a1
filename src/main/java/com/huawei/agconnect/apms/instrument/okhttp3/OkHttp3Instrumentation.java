package com.huawei.agconnect.apms.instrument.okhttp3;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * What app code calls instead of client.newCall(request) and the request and response builders, so
 * that each request made through OkHttp 3 reports one event.
 */
public final class OkHttp3Instrumentation {
    private OkHttp3Instrumentation() {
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
