/*
 * Checks that wrapped HTTP clients report exactly one HTTP event per exchange. The wrappers tested
 * are the HttpURLConnection and HttpsURLConnection extensions and the OkHttp 2 and 3
 * instrumentation entry points. They are driven against a MockWebServer or the local TLS gateway,
 * and each report is read back from the APMS log tag as "HttpEvent " followed by JSON.
 * ShadowLog.clear runs between exchanges so that onlyEvent sees only the latest one. The last test
 * drives HttpEventState directly, pinning down when the request side stops changing and what end
 * returns.
 */
package com.huawei.agconnect.apms.instrument;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.huawei.agconnect.apms.instrument.okhttp2.OkHttp2Instrumentation;
import com.huawei.agconnect.apms.instrument.okhttp3.OkHttp3Instrumentation;
import com.huawei.agconnect.host.CloudGateway;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Okio;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class InstrumentationTest {
    /**
     * A fresh server for each test; startServer and stopServer bracket every test, and the I/O
     * failure test shuts it down itself before connecting.
     */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void startServer() throws IOException {
        server.start();
    }

    @After
    public void stopServer() throws IOException {
        server.shutdown();
    }

    /**
     * Keeps only APMS log messages that start with "HttpEvent " and parses the rest of each
     * message as a JSON object. Events from earlier exchanges stay in the log until
     * ShadowLog.clear runs.
     */
    private static List<JSONObject> events() throws Exception {
        List<JSONObject> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("APMS")) {
            if (item.msg.startsWith("HttpEvent ")) {
                events.add(new JSONObject(item.msg.substring("HttpEvent ".length())));
            }
        }
        return events;
    }

    private static JSONObject onlyEvent() throws Exception {
        List<JSONObject> events = events();
        // Fails with the whole event list as its message when no event or several events were
        // logged, so a duplicate report shows up here.
        assertEquals(events.toString(), 1, events.size());
        return events.get(0);
    }

    private void assertEvent(String method, int status, long sent, long received, String contentType) throws Exception {
        JSONObject event = onlyEvent();
        // The expected URL has no query string, so the recorded URL must have dropped it, e.g.
        // "/scores?week=3" is reported as "/scores".
        assertEquals(server.url("/scores").toString(), event.getString("url"));
        assertEquals(method, event.getString("method"));
        assertEquals(status, event.getInt("statusCode"));
        assertEquals(sent, event.getLong("bytesSent"));
        assertEquals(received, event.getLong("bytesReceived"));
        assertEquals(contentType, event.getString("contentType"));
        assertTrue(event.getLong("time") >= 0);
        // errorCode is expected exactly when the status is 400 or above: 404 and 500 carry it,
        // while 200 and 201 do not.
        assertEquals(status >= 400, event.has("errorCode"));
    }

    private static String read(InputStream in) throws IOException {
        // Reads the body fully as UTF-8 and closes the stream before the caller asserts on the
        // event.
        try (InputStream stream = in) {
            return Okio.buffer(Okio.source(stream)).readUtf8();
        }
    }

    private MockResponse scores() {
        return new MockResponse().setHeader("Content-Type", "text/plain").setBody("1,2,3");
    }

    @Test
    public void httpUrlConnectionGetAndPost() throws Exception {
        // The body is sent in 2-byte chunks, yet bytesReceived must still be 5, the length of the
        // decoded "1,2,3".
        server.enqueue(scores().setChunkedBody("1,2,3", 2));
        HttpURLConnection get = new HttpURLConnectionExtension((HttpURLConnection) server.url("/scores?week=3").url().openConnection());
        assertEquals("1,2,3", read(get.getInputStream()));
        assertEvent("GET", 200, 0, 5, "text/plain");

        ShadowLog.clear();
        server.enqueue(new MockResponse().setResponseCode(201));
        HttpURLConnection post = new HttpURLConnectionExtension((HttpURLConnection) server.url("/scores").url().openConnection());
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = post.getOutputStream()) {
            out.write("{\"score\":7}".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(201, post.getResponseCode());
        // bytesSent is 11, the UTF-8 length of {"score":7}. The 201 response has no body, so 0
        // bytes are received, and the expected content type matches the request's own header
        // because the response sets none.
        assertEvent("POST", 201, 11, 0, "application/json");
    }

    @Test
    public void httpsUrlConnectionPostAndErrorStatusWithErrorCode() throws Exception {
        CloudGateway gateway = new CloudGateway(RuntimeEnvironment.getApplication());
        gateway.start();
        try {
            // A key store holding only the certificate from "/gateway.pem" initializes the
            // TrustManagerFactory, so this TLS context accepts the local gateway's certificate
            // without changing the default trust.
            KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
            trusted.load(null, null);
            trusted.setCertificateEntry("gateway", CertificateFactory.getInstance("X.509")
                    .generateCertificate(getClass().getResourceAsStream("/gateway.pem")));
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(trusted);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(null, trust.getTrustManagers(), null);
            HttpsURLConnection post = new HttpsURLConnectionExtension(
                    (HttpsURLConnection) new URL("https://localhost:47443/agc/apigw/none").openConnection());
            // The socket factory is set on the wrapper before connecting, so the wrapper must pass
            // it through to the wrapped connection.
            post.setSSLSocketFactory(tls.getSocketFactory());
            post.setDoOutput(true);
            try (OutputStream out = post.getOutputStream()) {
                // A single byte '{' makes the request a POST; the gateway answers it with 401.
                out.write('{');
            }
            assertEquals(401, post.getResponseCode());
            assertEquals("POST", onlyEvent().getString("method"));
            ShadowLog.clear();
            HttpsURLConnection connection = new HttpsURLConnectionExtension(
                    (HttpsURLConnection) new URL("https://localhost:47443/agc/apigw/none?x=1").openConnection());
            connection.setSSLSocketFactory(tls.getSocketFactory());
            try {
                // getInputStream throws because of the 401 status, but the error body can still be
                // read through getErrorStream.
                connection.getInputStream();
                fail();
            } catch (IOException expected) {
                assertTrue(read(connection.getErrorStream()).contains("unauthorized"));
            }
        } finally {
            gateway.stop();
        }
        // Read after gateway.stop, so the one event is the GET: its url drops "?x=1", its status
        // stays 401, and errorMessage names the java.io exception from getInputStream.
        JSONObject event = onlyEvent();
        assertEquals("https://localhost:47443/agc/apigw/none", event.getString("url"));
        assertEquals(401, event.getInt("statusCode"));
        assertTrue(event.getString("errorMessage").startsWith("java.io."));
        assertTrue(event.has("errorCode"));
    }

    @Test
    public void ioFailureIsReportedOnceWithErrorCode() throws Exception {
        URL closed = server.url("/scores").url();
        // The server shuts down before the connection opens, so connecting to that URL fails with
        // a ConnectException.
        server.shutdown();
        HttpURLConnection connection = new HttpURLConnectionExtension((HttpURLConnection) closed.openConnection());
        connection.setRequestMethod("DELETE");
        try {
            connection.getInputStream();
            fail();
        } catch (IOException expected) {
            // Calling disconnect after the failure must not add a second event; onlyEvent below
            // requires exactly one.
            connection.disconnect();
        }
        JSONObject event = onlyEvent();
        assertEquals("DELETE", event.getString("method"));
        // No response arrived, so the status is 0, and errorCode and errorMessage come from the
        // exception.
        assertEquals(0, event.getInt("statusCode"));
        assertTrue(event.getString("errorMessage").contains("ConnectException"));
        assertTrue(event.has("errorCode"));
    }

    @Test
    public void okHttp3ExecuteAndEnqueue() throws Exception {
        OkHttpClient client = new OkHttpClient();
        server.enqueue(scores());
        // The request builder goes through newBuilder and the call through newCall. The 4-byte
        // body "page" gives a bytesSent of 4.
        Request request = OkHttp3Instrumentation.newBuilder(new Request.Builder()).url(server.url("/scores?page=1"))
                .post(RequestBody.create(null, "page")).build();
        try (Response response = OkHttp3Instrumentation.newCall(client, request).execute()) {
            assertEquals("1,2,3", response.body().string());
        }
        assertEvent("POST", 200, 4, 5, "text/plain");

        ShadowLog.clear();
        // A 500 answer to an enqueued call must still reach onResponse with its body and be
        // reported with status 500 and errorCode.
        server.enqueue(scores().setResponseCode(500));
        final CountDownLatch done = new CountDownLatch(1);
        // One-element holder so that the callback, which runs on OkHttp's thread, can hand back
        // the body; the latch makes the write happen before the read.
        final String[] body = new String[1];
        OkHttp3Instrumentation.newCall(client, new Request.Builder().url(server.url("/scores")).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                done.countDown();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                body[0] = response.body().string();
                done.countDown();
            }
        });
        // Waits up to 10 seconds. onFailure also counts down, so a failed call shows up as a null
        // body rather than a timeout.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals("1,2,3", body[0]);
        assertEvent("GET", 500, 0, 5, "text/plain");
    }

    @Test
    public void okHttp2ExecuteAndEnqueue() throws Exception {
        com.squareup.okhttp.OkHttpClient client = new com.squareup.okhttp.OkHttpClient();
        // OkHttp 2 takes the URL as a String. The 404 body is still read, and the event carries
        // errorCode.
        server.enqueue(scores().setResponseCode(404));
        com.squareup.okhttp.Request request = OkHttp2Instrumentation.newBuilder(new com.squareup.okhttp.Request.Builder())
                .url(server.url("/scores?page=1").toString()).build();
        com.squareup.okhttp.Response response = OkHttp2Instrumentation.newCall(client, request).execute();
        assertEquals("1,2,3", response.body().string());
        assertEvent("GET", 404, 0, 5, "text/plain");

        ShadowLog.clear();
        server.enqueue(scores());
        final CountDownLatch done = new CountDownLatch(1);
        final String[] body = new String[1];
        // The same request object is reused for the async call, so "?page=1" must again be dropped
        // from the reported URL.
        OkHttp2Instrumentation.newCall(client, request).enqueue(new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(com.squareup.okhttp.Request request, IOException e) {
                done.countDown();
            }

            @Override
            public void onResponse(com.squareup.okhttp.Response response) throws IOException {
                body[0] = response.body().string();
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals("1,2,3", body[0]);
        assertEvent("GET", 200, 0, 5, "text/plain");
    }

    @Test
    public void responseBuildersKeepTheBody() throws Exception {
        // Response builders wrapped by newBuilder must keep whatever body is set on them, for both
        // OkHttp 2 and 3, with no server involved.
        com.squareup.okhttp.Request request = new com.squareup.okhttp.Request.Builder().url("http://localhost/a").build();
        com.squareup.okhttp.Response response = OkHttp2Instrumentation.newBuilder(new com.squareup.okhttp.Response.Builder())
                .request(request).protocol(com.squareup.okhttp.Protocol.HTTP_1_1).code(200)
                .body(com.squareup.okhttp.ResponseBody.create(com.squareup.okhttp.MediaType.parse("text/plain"), "kept")).build();
        assertEquals("kept", response.body().string());
        // Creating the body from a String with "text/plain" adds the utf-8 charset, so the content
        // type reads back with it.
        assertEquals("text/plain; charset=utf-8", response.body().contentType().toString());
        okio.Buffer stream = new okio.Buffer().writeUtf8("tick");
        response = OkHttp2Instrumentation.newBuilder(response.newBuilder())
                .body(com.squareup.okhttp.ResponseBody.create(null, -1, stream)).build();
        assertEquals(4, stream.size());
        assertEquals("tick", response.body().string());
        Response response3 = OkHttp3Instrumentation.newBuilder(new Response.Builder())
                .request(new Request.Builder().url("http://localhost/a").build()).protocol(okhttp3.Protocol.HTTP_1_1)
                .code(200).message("OK").body(okhttp3.ResponseBody.create(null, "kept")).build();
        assertEquals("kept", response3.body().string());
    }

    @Test
    public void eventStateFreezesRequestOnceSentAndEndsOnce() {
        HttpEventState state = new HttpEventState();
        // Records the request side with a byte count of -5, which is later read back unchanged.
        HttpEventStateUtil.inspectAndInstrument(state, "http://localhost/a?x=1", "GET", -5);
        // These setters, including setUrl(null), run after the request was recorded and are
        // ignored: the data keeps the first URL and method.
        state.setUrl("http://localhost/b");
        state.setHttpMethod("POST");
        state.setUrl(null);
        // A 503 status is enough to mark the state as an error, even with -1 bytes received.
        HttpEventStateUtil.inspectAndInstrumentResponse(state, -1, 503, "text/html");
        assertTrue(state.isErrorOrFailure());
        HttpEventData data = state.end();
        // The recorded URL has lost its "?x=1" query.
        assertEquals("http://localhost/a", data.getUrl());
        assertEquals("GET", data.getHttpMethod());
        assertEquals(-5, data.getBytesSent());
        // A second end returns the same data. The status stays 503 despite setStatusCode(200),
        // while the late error message does reach the data and the state itself reports an empty
        // message.
        state.setStatusCode(200);
        state.setErrorMessage("late");
        assertEquals(data, state.end());
        assertEquals(503, data.getStatusCode());
        assertEquals("late", data.getErrorMessage());
        assertEquals("", state.getErrorMessage());

        HttpEventState noUrl = new HttpEventState();
        // A string that does not parse as a URL makes end return null and leaves the error flag
        // off.
        noUrl.setUrl("not a url");
        assertNull(noUrl.end());
        assertFalse(noUrl.isErrorOrFailure());
    }
}
