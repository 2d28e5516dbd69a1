// Stand-in for the core library's gateway client: sends an annotated request (@Url, @Header, @Field
// or @Body) as a JSON POST with OkHttp 3 through GatewayConfig.redirectInterceptor, and fills the
// reply class from its @Result keys (or adapts the reply text with the given factory). The client
// trusts the platform's certificates and the gateway stand-in's own (stubs/tls/gateway.pem).
package com.huawei.agconnect.common.api;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.credential.gateway.GatewayConfig;
import com.huawei.agconnect.exception.AGCException;
import com.huawei.agconnect.https.Adapter;
import com.huawei.agconnect.https.adapter.JsonBodyAdapterFactory;
import com.huawei.agconnect.https.annotation.Body;
import com.huawei.agconnect.https.annotation.Header;
import com.huawei.agconnect.https.annotation.Result;
import com.huawei.agconnect.https.annotation.Url;
import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Backend {
    /**
     * The code of a request that got no answer.
     */
    public static final int NETWORK_ERROR = -1;
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final Adapter.Factory JSON_BODY = new JsonBodyAdapterFactory();
    private static OkHttpClient client;

    private Backend() {
    }

    public static <T> Task<T> call(Object request, int retryTimes, Class<T> responseClass) {
        return call(request, retryTimes, responseClass, null, 10, TimeUnit.SECONDS);
    }

    public static <T> Task<T> call(Object request, final int retryTimes, final Class<T> responseClass,
            final Adapter.Factory factory, long timeout, TimeUnit unit) {
        final TaskCompletionSource<T> source = new TaskCompletionSource<>();
        Call call;
        try {
            call = client().newBuilder().connectTimeout(timeout, unit).readTimeout(timeout, unit)
                    .writeTimeout(timeout, unit).build().newCall(toHttpRequest(request, factory != null ? factory : JSON_BODY));
        } catch (Exception e) {
            source.setException(e);
            return source.getTask();
        }
        call.enqueue(new Callback() {
            private int attempt;

            @Override
            public void onFailure(Call call, IOException e) {
                if (attempt++ < retryTimes) {
                    call.clone().enqueue(this);
                } else {
                    source.setException(new AGCException(e.toString(), NETWORK_ERROR));
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                T result = null;
                Exception error = null;
                try {
                    String text = response.body().string();
                    if (!response.isSuccessful()) {
                        error = refusal(response, text);
                    } else if (factory != null) {
                        result = factory.responseBodyAdapter(responseClass).adapt(text);
                    } else {
                        result = fill(responseClass, new JSONObject(text));
                    }
                } catch (IOException | JSONException | ReflectiveOperationException | RuntimeException e) {
                    error = e;
                } finally {
                    response.close();
                }
                if (error != null) {
                    source.setException(error);
                } else {
                    source.setResult(result);
                }
            }
        });
        return source.getTask();
    }

    private static AGCException refusal(Response response, String text) {
        JSONObject ret = null;
        try {
            ret = new JSONObject(text).optJSONObject("ret");
        } catch (JSONException e) {
            Logger.w("Backend", "reply without ret: " + response.code());
        }
        return ret == null ? new AGCException(response.message(), response.code())
                : new AGCException(ret.optString("msg"), ret.optInt("code", response.code()));
    }

    private static Request toHttpRequest(Object request, Adapter.Factory factory)
            throws IllegalAccessException, IOException {
        Request.Builder builder = new Request.Builder();
        String url = null;
        Object body = request;
        for (Class<?> type = request.getClass(); type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                field.setAccessible(true);
                Object value = field.get(Modifier.isStatic(field.getModifiers()) ? null : request);
                Header header = field.getAnnotation(Header.class);
                if (field.isAnnotationPresent(Url.class)) {
                    url = (String) value;
                } else if (field.isAnnotationPresent(Body.class)) {
                    body = value;
                } else if (header != null && value != null) {
                    builder.header(header.value(), value.toString());
                }
            }
        }
        return builder.url(url).post(RequestBody.create(JSON, factory.requestBodyAdapter().adapt(body))).build();
    }

    private static <T> T fill(Class<T> type, JSONObject json) throws ReflectiveOperationException {
        Constructor<T> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        T target = constructor.newInstance();
        for (Class<?> owner = type; owner != Object.class; owner = owner.getSuperclass()) {
            for (Field field : owner.getDeclaredFields()) {
                Result key = field.getAnnotation(Result.class);
                if (key != null && json.has(key.value())) {
                    field.setAccessible(true);
                    field.set(target, convert(json.opt(key.value()), field.getGenericType()));
                }
            }
        }
        return target;
    }

    private static Object convert(Object value, Type type) throws ReflectiveOperationException {
        Class<?> raw = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
        Type[] items = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()
                : new Type[] {Object.class, Object.class};
        if (value == JSONObject.NULL) {
            return null;
        } else if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                list.add(convert(((JSONArray) value).opt(i), items[0]));
            }
            return list;
        } else if (value instanceof JSONObject && (raw == Object.class || Map.class.isAssignableFrom(raw))) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext();) {
                String key = keys.next();
                map.put(key, convert(((JSONObject) value).opt(key), items[items.length - 1]));
            }
            return map;
        } else if (value instanceof JSONObject) {
            return fill(raw, (JSONObject) value);
        } else if (raw == String.class) {
            return value.toString();
        } else if (raw == int.class || raw == Integer.class) {
            return Double.valueOf(value.toString()).intValue();
        } else if (raw == long.class || raw == Long.class) {
            return Double.valueOf(value.toString()).longValue();
        } else if (raw == double.class || raw == Double.class) {
            return Double.valueOf(value.toString());
        } else if (raw == boolean.class || raw == Boolean.class) {
            return Boolean.valueOf(value.toString());
        }
        return value;
    }

    private static synchronized OkHttpClient client() throws GeneralSecurityException, IOException {
        if (client == null) {
            // The gateway settings are read once, with the client that uses them.
            GatewayConfig.loadConfig(AGConnectInstance.getInstance().getContext());
            KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
            trusted.load(null, null);
            TrustManagerFactory platform = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            platform.init((KeyStore) null);
            X509Certificate[] issuers = ((X509TrustManager) platform.getTrustManagers()[0]).getAcceptedIssuers();
            for (int i = 0; i < issuers.length; i++) {
                trusted.setCertificateEntry("platform" + i, issuers[i]);
            }
            try (InputStream in = Backend.class.getResourceAsStream("/gateway.pem")) {
                trusted.setCertificateEntry("gateway", CertificateFactory.getInstance("X.509").generateCertificate(in));
            }
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init(trusted);
            X509TrustManager trustManager = (X509TrustManager) factory.getTrustManagers()[0];
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(null, new TrustManager[] {trustManager}, null);
            client = new OkHttpClient.Builder().addInterceptor(GatewayConfig.redirectInterceptor)
                    .sslSocketFactory(ssl.getSocketFactory(), trustManager).build();
        }
        return client;
    }
}
