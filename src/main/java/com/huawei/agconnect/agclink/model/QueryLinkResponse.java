/*
 * Result of a link query: alongside the ret status, it reads an appId, the full DynamicLinkInfo
 * under linkInfo, and several identifier and flag strings from the response.
 */
package com.huawei.agconnect.agclink.model;

import com.huawei.agconnect.https.annotation.Result;

public class QueryLinkResponse extends BaseResponse {
    @Result("appId")
    private String appId;

    /**
     * hasWhiteUri and shortFlag are kept as raw strings; nothing here parses them into booleans,
     * so callers compare the text themselves.
     */
    @Result("hasWhiteUri")
    private String hasWhiteUri;

    @Result("linkInfo")
    private DynamicLinkInfo linkInfo;

    @Result("shortFlag")
    private String shortFlag;

    @Result("shortUrlId")
    private String shortUrlId;

    public String getAppId() {
        return this.appId;
    }

    public String getHasWhiteUri() {
        return this.hasWhiteUri;
    }

    public DynamicLinkInfo getLinkInfo() {
        return this.linkInfo;
    }

    public String getShortFlag() {
        return this.shortFlag;
    }

    public String getShortUrlId() {
        return this.shortUrlId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setHasWhiteUri(String hasWhiteUri) {
        this.hasWhiteUri = hasWhiteUri;
    }

    public void setLinkInfo(DynamicLinkInfo linkInfo) {
        this.linkInfo = linkInfo;
    }

    public void setShortFlag(String shortFlag) {
        this.shortFlag = shortFlag;
    }

    public void setShortUrlId(String shortUrlId) {
        this.shortUrlId = shortUrlId;
    }
}
