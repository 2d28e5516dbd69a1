/*
 * Carries one function call, and its annotated fields become the URL, headers and body for the
 * https layer. The constructor builds the path from a hash of the team id and product id plus the
 * trigger URI. The token headers and the body are filled in later through the setters, before the
 * request is sent.
 */
package com.huawei.agconnect.function.internal.server;

import android.support.annotation.NonNull;

import com.huawei.agconnect.function.internal.util.HashUtil;
import com.huawei.agconnect.https.annotation.Body;
import com.huawei.agconnect.https.annotation.Header;
import com.huawei.agconnect.https.annotation.Url;

import java.text.MessageFormat;

/**
 * backend client request.
 *
 */
public class FunctionRequest {
    private static final String URL_FORMAT = "/agc/apigw/wisefunction/functions/{0}/{1}";
    @Url
    private String url;
    @Header("accessToken")
    private String accessToken;
    @Header("Authorization")
    private String authorization;
    @Header("clientId")
    private String clientId;
    @Header("productId")
    private String productId;
    @Body
    private Object body;

    /**
     * backend client request.
     *
     * @param clientId clientId
     * @param teamId teamId
     * @param productId productId
     * @param httpTriggerURI httpTriggerURI
     */
    FunctionRequest(String clientId, String teamId, String productId, @NonNull String httpTriggerURI) {
        this.clientId = clientId;
        this.productId = productId;
        // The team id is used only inside this hash and is not sent as a header.
        String appId = HashUtil.hash(teamId, productId);
        this.url = "http://localhost" + MessageFormat.format(URL_FORMAT, appId, httpTriggerURI);
    }

    public void setAuthorization(String clientToken) {
        this.authorization = clientToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public <T> void setBody(T body) {
        this.body = body;
    }
}
