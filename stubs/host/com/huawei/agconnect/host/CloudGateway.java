// Stand-in for the cloud gateway, on mockwebserver over TLS (stubs/tls/gateway.p12) at the port that
// agconnect-services.json names. It serves links (create, query), cloud functions, remote config and
// crash upload for the client token (the configured client id), and the device service's link
// resolution (/hms/AGCLink.GetAGCLink) from the same link records.
package com.huawei.agconnect.host;

import android.content.Context;
import android.net.Uri;

import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.agconnect.function.internal.util.HashUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.Protocol;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudGateway extends Dispatcher {
    public static final String LINKS = "/agc/apigw/dlm/dlm-service/v1/usage/links/";
    public static final String FUNCTIONS = "/agc/apigw/wisefunction/functions/";
    public static final String CONFIG = "/agc/apigw/remoteconfig/v1/config/fetch";
    public static final String CRASH = "/agc/apigw/crash/v1/events/upload";
    public static final int LINK_NOT_FOUND = 204870001;
    public static final int CONFIG_NOT_FOUND = 204870101;

    /**
     * A cloud function: its reply, computed from the request body.
     */
    public interface Function {
        String call(String body) throws Exception;
    }

    private static final String ALPHABET = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private final SecureRandom random = new SecureRandom();
    private final MockWebServer server = new MockWebServer();
    private final Map<String, JSONObject> links = new ConcurrentHashMap<>();
    private final Map<String, Function> functions = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> configs = new ConcurrentHashMap<>();
    public final List<RecordedRequest> received = new CopyOnWriteArrayList<>();
    public final List<String> crashEvents = new CopyOnWriteArrayList<>();
    public volatile boolean refuseCrashes;
    private final String authorization;
    private final String appId;
    private final int port;

    public CloudGateway(Context context) {
        AGConnectServicesConfig config = AGConnectServicesConfig.fromContext(context);
        authorization = "Bearer " + config.getString("client/client_id");
        appId = HashUtil.hash(config.getString("client/cp_id"), config.getString("client/product_id"));
        String url = config.getString("agcgw/url");
        port = Integer.parseInt(url.substring(url.lastIndexOf(':') + 1));
        server.setDispatcher(this);
    }

    public void start() throws IOException, GeneralSecurityException {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = CloudGateway.class.getResourceAsStream("/gateway.p12")) {
            keys.load(in, "gateway".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "gateway".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        server.useHttps(tls.getSocketFactory(), false);
        server.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
        server.start(InetAddress.getLoopbackAddress(), port);
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    public void addFunction(String trigger, Function function) {
        functions.put(trigger, function);
    }

    public void putConfig(String tag, JSONArray parameters, JSONArray experiments) throws JSONException {
        configs.put(tag, new JSONObject().put("parameters", parameters).put("experiments", experiments).put("tag", tag));
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        received.add(request);
        String path = request.getPath();
        String body = request.getBody().clone().readUtf8();
        String functionPath = FUNCTIONS + appId + "/";
        Function function = path.startsWith(functionPath) ? functions.get(path.substring(functionPath.length())) : null;
        try {
            if (path.equals("/hms/AGCLink.GetAGCLink")) {
                return resolveOnDevice(new JSONObject(body));
            } else if (!authorization.equals(request.getHeader("Authorization"))) {
                return reply(401, ret(401, "unauthorized"));
            } else if (path.equals(LINKS + "create")) {
                return createLink(new JSONObject(body));
            } else if (path.equals(LINKS + "query")) {
                JSONObject info = linkInfo(new JSONObject(body).optString("shortOrLongUrl"));
                return reply(200, info == null ? ret(LINK_NOT_FOUND, "link not found") : ret(0, "success").put("linkInfo", info));
            } else if (function != null) {
                return new MockResponse().setBody(function.call(body));
            } else if (path.equals(CONFIG)) {
                JSONObject config = configs.get(new JSONObject(body).optString("tag"));
                return reply(200, config == null ? ret(CONFIG_NOT_FOUND, "no config for this tag")
                        : new JSONObject(config.toString()).put("ret", ret(0, "success").get("ret")));
            } else if (path.equals(CRASH) && !refuseCrashes) {
                crashEvents.add(body);
                return reply(200, ret(0, "success"));
            } else if (path.equals(CRASH)) {
                return reply(503, ret(503, "crash upload refused"));
            }
            return reply(404, ret(404, "no such API or function: " + path));
        } catch (Exception e) {
            return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
        }
    }

    private MockResponse createLink(JSONObject request) throws JSONException {
        JSONObject info = request.has("longUrl") ? linkInfo(request.getString("longUrl")) : request.optJSONObject("linkInfo");
        if (info == null || info.optString("uriPrefix").isEmpty()) {
            return reply(200, ret(LINK_NOT_FOUND, "a uriPrefix or a long link is needed"));
        }
        StringBuilder suffix = new StringBuilder();
        for (int i = "LONG".equals(request.optString("suffixLength")) ? 17 : 4; i > 0; i--) {
            suffix.append(ALPHABET.charAt(random.nextInt(ALPHABET.length())));
        }
        String shortUrl = info.getString("uriPrefix") + "/" + suffix;
        links.put(shortUrl, info);
        links.put(shortUrl + "?preview=1", info);
        return reply(200, ret(0, "success").put("shortUrl", shortUrl).put("testUrl", shortUrl + "?preview=1"));
    }

    private MockResponse resolveOnDevice(JSONObject request) throws JSONException {
        String url = request.optString("url");
        JSONObject info = linkInfo(url);
        if (info == null) {
            return reply(404, ret(404, "link not found"));
        }
        JSONObject android = info.optJSONObject("android");
        return reply(200, new JSONObject().put("agcLink", url).put("deepLink", info.optString("deepLink"))
                .put("minVersion", android == null ? 0 : android.optLong("minVersionCode"))
                .put("clickTimestamp", System.currentTimeMillis()));
    }

    /**
     * A stored link's info, or a long link's own; null for an unknown link.
     */
    private JSONObject linkInfo(String link) throws JSONException {
        if (links.containsKey(link)) {
            return links.get(link);
        }
        Uri uri = Uri.parse(link);
        if (uri.isOpaque() || uri.getQueryParameter("deeplink") == null) {
            return null;
        }
        JSONObject info = new JSONObject().put("uriPrefix", uri.getScheme() + "://" + uri.getAuthority() + uri.getPath())
                .put("deepLink", uri.getQueryParameter("deeplink"));
        if (uri.getQueryParameter("android_package_name") != null) {
            info.put("android", new JSONObject().put("packageName", uri.getQueryParameter("android_package_name"))
                    .putOpt("fallbackUrl", uri.getQueryParameter("android_fallback_url"))
                    .putOpt("minVersionCode", uri.getQueryParameter("android_min_version")));
        }
        if (uri.getQueryParameter("social_title") != null) {
            info.put("socialCard", new JSONObject().put("title", uri.getQueryParameter("social_title"))
                    .putOpt("desc", uri.getQueryParameter("social_desc"))
                    .putOpt("imageUrl", uri.getQueryParameter("social_image")));
        }
        return info;
    }

    private static JSONObject ret(int code, String msg) throws JSONException {
        return new JSONObject().put("ret", new JSONObject().put("code", code).put("msg", msg));
    }

    private static MockResponse reply(int status, JSONObject body) {
        return new MockResponse().setResponseCode(status).setHeader("Content-Type", "application/json").setBody(body.toString());
    }
}
