package com.huawei.agconnect.remoteconfig.internal.a;

import com.huawei.agconnect.https.annotation.Field;
import com.huawei.agconnect.https.annotation.Header;
import com.huawei.agconnect.https.annotation.Url;

import java.util.List;
import java.util.Map;

/**
 * The remote config fetch request: ids and token in the headers, the client's details and user
 * properties in the body.
 */
public final class d {
    @Url
    private static final String URL = "http://localhost/agc/apigw/remoteconfig/v1/config/fetch";

    @Header("appId")
    private String appId;

    @Header("client_id")
    private String clientId;

    @Header("productId")
    private String productId;

    @Header("Authorization")
    private String authorization;

    @Field("tag")
    private String tag;

    @Field("appVersion")
    private String appVersion;

    @Field("osType")
    private String osType;

    @Field("language")
    private String language;

    @Field("script")
    private String script;

    @Field("country")
    private String country;

    @Field("dateTime")
    private long dateTime;

    @Field("aaid")
    private String aaId;

    @Field("userProperties")
    private List<Map<String, String>> userProperties;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setAuthorization(String authorization) {
        this.authorization = authorization;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setOsType(String osType) {
        this.osType = osType;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setScript(String script) {
        this.script = script;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setDateTime(long dateTime) {
        this.dateTime = dateTime;
    }

    public void setAaId(String aaId) {
        this.aaId = aaId;
    }

    public void setUserProperties(List<Map<String, String>> userProperties) {
        this.userProperties = userProperties;
    }
}
