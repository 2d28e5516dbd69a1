/*
 * Describes one link. Each field uses the same key for @Field and @Result, so the same JSON keys
 * serve requests and responses. It nests AndroidInfo and SocialCard, whose String setters apply
 * LinkUtils.nullIfEmpty; this class's own setters store their values unchanged.
 */
package com.huawei.agconnect.agclink.model;

import com.huawei.agconnect.https.annotation.Field;
import com.huawei.agconnect.https.annotation.Result;

public class DynamicLinkInfo {
    /**
     * Uses the JSON key "android" rather than the field name androidInfo.
     */
    @Field("android")
    @Result("android")
    private AndroidInfo androidInfo;

    @Field("deepLink")
    @Result("deepLink")
    private String deepLink;

    @Field("name")
    @Result("name")
    private String name;

    @Field("socialCard")
    @Result("socialCard")
    private SocialCard socialCard;

    @Field("uriPrefix")
    @Result("uriPrefix")
    private String uriPrefix;

    public AndroidInfo getAndroidInfo() {
        return this.androidInfo;
    }

    public String getDeepLink() {
        return this.deepLink;
    }

    public String getName() {
        return this.name;
    }

    public SocialCard getSocialCard() {
        return this.socialCard;
    }

    public String getUriPrefix() {
        return this.uriPrefix;
    }

    public void setAndroidInfo(AndroidInfo androidInfo) {
        this.androidInfo = androidInfo;
    }

    public void setDeepLink(String deepLink) {
        this.deepLink = deepLink;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSocialCard(SocialCard socialCard) {
        this.socialCard = socialCard;
    }

    public void setUriPrefix(String uriPrefix) {
        this.uriPrefix = uriPrefix;
    }
}
