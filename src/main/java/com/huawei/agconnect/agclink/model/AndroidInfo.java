/*
 * Holds the Android part of a link, using the same JSON key for sending (@Field) and reading
 * (@Result). The two String setters pass their values through LinkUtils.nullIfEmpty, while
 * setMinVersionCode stores its value unchanged.
 */
package com.huawei.agconnect.agclink.model;

import com.huawei.agconnect.agclink.impl.LinkUtils;
import com.huawei.agconnect.https.annotation.Field;
import com.huawei.agconnect.https.annotation.Result;

public class AndroidInfo {
    @Field("fallbackUrl")
    @Result("fallbackUrl")
    private String fallbackUrl;

    @Field("minVersionCode")
    @Result("minVersionCode")
    private Long minVersionCode;

    @Field("packageName")
    @Result("packageName")
    private String packageName;

    public String getFallbackUrl() {
        return this.fallbackUrl;
    }

    public Long getMinVersionCode() {
        // Never returns null: an unset minimum version code reads as 0L, although the field itself
        // stays null.
        return this.minVersionCode != null ? this.minVersionCode.longValue() : 0L;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public void setFallbackUrl(String fallbackUrl) {
        this.fallbackUrl = LinkUtils.nullIfEmpty(fallbackUrl);
    }

    public void setMinVersionCode(Long minVersionCode) {
        this.minVersionCode = minVersionCode;
    }

    public void setPackageName(String packageName) {
        this.packageName = LinkUtils.nullIfEmpty(packageName);
    }
}
