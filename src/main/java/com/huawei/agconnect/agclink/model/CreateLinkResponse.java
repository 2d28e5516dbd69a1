/*
 * Result of a create call: besides the BaseResponse ret status, it reads the JSON keys shortUrl
 * and testUrl into shortLink and testLink, which hold null until set.
 */
package com.huawei.agconnect.agclink.model;

import com.huawei.agconnect.https.annotation.Result;

public class CreateLinkResponse extends BaseResponse {
    @Result("shortUrl")
    private String shortLink;

    @Result("testUrl")
    private String testLink;

    public String getShortLink() {
        return this.shortLink;
    }

    public String getTestLink() {
        return this.testLink;
    }

    public void setShortLink(String shortLink) {
        this.shortLink = shortLink;
    }

    public void setTestLink(String testLink) {
        this.testLink = testLink;
    }
}
