/*
 * Holds the short link and test link from a create-link response, parsing each non-null string
 * into a Uri; a null string leaves the matching getter returning null. LENGTH picks the suffix
 * length requested.
 */
package com.huawei.agconnect.agclink;

import android.net.Uri;

/**
 * ShortAGCLink includes the short and test links
 */
public class ShortAGCLink {
    public enum LENGTH {
        /**
         * Short link
         */
        SHORT, /**
         * Long link
         */
        LONG
    }

    public ShortAGCLink(String shortLink, String testLink) {
        if (shortLink != null) {
            shortUrl = Uri.parse(shortLink);
        }
        if (testLink != null) {
            testUrl = Uri.parse(testLink);
        }
    }

    /**
     * getShortUrl
     */
    public Uri getShortUrl() {
        return shortUrl;
    }

    /**
     * getTestUrl
     */
    public Uri getTestUrl() {
        return testUrl;
    }

    private Uri shortUrl;
    private Uri testUrl;
}
