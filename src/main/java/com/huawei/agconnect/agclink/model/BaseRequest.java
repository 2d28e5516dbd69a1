/*
 * Abstract base for service requests, holding four values tagged with @Header (appId,
 * Authorization, client_id and productId) behind plain getters and setters. Subclasses add their
 * own @Field values and @Url constant.
 */
package com.huawei.agconnect.agclink.model;

import com.huawei.agconnect.https.annotation.Header;

public abstract class BaseRequest {
    @Header("appId")
    private String appId;

    /**
     * Stored exactly as given, with no prefix or formatting added here.
     */
    @Header("Authorization")
    private String authorization;

    @Header("client_id")
    private String clientId;

    @Header("productId")
    private String productId;

    public String getAppId() {
        return this.appId;
    }

    public String getAuthorization() {
        return this.authorization;
    }

    public String getClientId() {
        return this.clientId;
    }

    public String getProductId() {
        return this.productId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAuthorization(String authorization) {
        this.authorization = authorization;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }
}
