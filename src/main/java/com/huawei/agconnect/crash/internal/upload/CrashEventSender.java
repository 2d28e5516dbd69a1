package com.huawei.agconnect.crash.internal.upload;

import android.content.Context;

import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.agconnect.crash.internal.bean.EventBody;
import com.huawei.agconnect.https.annotation.Body;
import com.huawei.agconnect.https.annotation.Header;
import com.huawei.agconnect.https.annotation.Url;

import org.json.JSONObject;

/**
 * The upload request of one crash event: the app's ids and the client token in the headers, the
 * event as the body.
 */
public class CrashEventSender {
    @Url
    private static final String URL = "http://localhost/agc/apigw/crash/v1/events/upload";

    @Header("appId")
    private final String appId;

    @Header("client_id")
    private final String clientId;

    @Header("productId")
    private final String productId;

    @Header("Authorization")
    private String authorization;

    @Body
    private JSONObject event;

    public CrashEventSender(Context context) {
        AGConnectServicesConfig config = AGConnectServicesConfig.fromContext(context);
        appId = config.getString("/client/app_id");
        clientId = config.getString("/client/client_id");
        productId = config.getString("/client/product_id");
    }

    public void setToken(String token) {
        authorization = "Bearer " + token;
    }

    public void setEventBody(EventBody body) {
        event = body.toJson();
    }
}
