package com.huawei.agconnect.agclink.impl;

/**
 * What a resolved link carries: the link itself, its deep link, the minimum app version and when it
 * was clicked.
 */
public class LinkDataRecord {
    private final String agcLink;
    private final String deepLink;
    private final long minVersion;
    private final long clickTimestamp;

    public LinkDataRecord(String agcLink, String deepLink, long minVersion, long clickTimestamp) {
        this.agcLink = agcLink;
        this.deepLink = deepLink;
        this.minVersion = minVersion;
        this.clickTimestamp = clickTimestamp;
    }

    public String getAgcLink() {
        return agcLink;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public long getMinVersion() {
        return minVersion;
    }

    public long getClickTimestamp() {
        return clickTimestamp;
    }
}
