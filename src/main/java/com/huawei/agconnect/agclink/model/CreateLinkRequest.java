/*
 * Request for creating a link. It carries a structured description sent under the key linkInfo, a
 * longUrl and a suffixLength, along with the BaseRequest headers and the create URL constant.
 */
package com.huawei.agconnect.agclink.model;

import com.huawei.agconnect.https.annotation.Field;
import com.huawei.agconnect.https.annotation.Url;

public class CreateLinkRequest extends BaseRequest {
    @Field("linkInfo")
    private DynamicLinkInfo AGCLinkInfo;

    @Field("longUrl")
    private String longUrl;

    /**
     * Typed as String, so callers supply the suffix length as text.
     */
    @Field("suffixLength")
    private String suffixLength;

    @Url
    public static final String URL = "http://localhost/agc/apigw/dlm/dlm-service/v1/usage/links/create";

    public DynamicLinkInfo getAGCLinkInfo() {
        return this.AGCLinkInfo;
    }

    public String getLongUrl() {
        return this.longUrl;
    }

    public String getSuffixLength() {
        return this.suffixLength;
    }

    public void setAGCLinkInfo(DynamicLinkInfo AGCLinkInfo) {
        this.AGCLinkInfo = AGCLinkInfo;
    }

    public void setLongUrl(String longUrl) {
        this.longUrl = longUrl;
    }

    public void setSuffixLength(String suffixLength) {
        this.suffixLength = suffixLength;
    }
}
