/*
 * Request to look up an existing link: a single shortOrLongUrl field, sent with the BaseRequest
 * headers to the query URL constant.
 */
package com.huawei.agconnect.agclink.model;

import com.huawei.agconnect.https.annotation.Field;
import com.huawei.agconnect.https.annotation.Url;

public class QueryLinkRequest extends BaseRequest {
    @Field("shortOrLongUrl")
    private String shortOrLongUrl;

    @Url
    public static final String URL = "http://localhost/agc/apigw/dlm/dlm-service/v1/usage/links/query";

    public String getShortOrLongUrl() {
        return this.shortOrLongUrl;
    }

    public void setShortOrLongUrl(String shortOrLongUrl) {
        this.shortOrLongUrl = shortOrLongUrl;
    }
}
