/*
 * Social-card preview fields for a link. Every setter passes its value through
 * LinkUtils.nullIfEmpty, and every getter returns the stored value as is.
 */
package com.huawei.agconnect.agclink.model;

import com.huawei.agconnect.agclink.impl.LinkUtils;
import com.huawei.agconnect.https.annotation.Field;
import com.huawei.agconnect.https.annotation.Result;

public class SocialCard {
    @Field("desc")
    @Result("desc")
    private String description;

    @Field("imageUrl")
    @Result("imageUrl")
    private String imageUrl;

    @Field("title")
    @Result("title")
    private String title;

    public String getDescription() {
        return this.description;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public String getTitle() {
        return this.title;
    }

    public void setDescription(String description) {
        this.description = LinkUtils.nullIfEmpty(description);
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = LinkUtils.nullIfEmpty(imageUrl);
    }

    public void setTitle(String title) {
        this.title = LinkUtils.nullIfEmpty(title);
    }
}
