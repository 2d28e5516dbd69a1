package com.huawei.agconnect.agclink;

import android.net.Uri;

import com.huawei.agconnect.agclink.impl.LinkDataRecord;

/**
 * ResolvedLinkData, includes resolved results
 */
public class ResolvedLinkData {
    private LinkDataRecord AGCLinkData;

    /**
     * data may be null. The getters then return 0 or null instead of throwing.
     */
    public ResolvedLinkData(LinkDataRecord data) {
        AGCLinkData = data;
    }

    /**
     * click timestamp of the link, 0 if there is no link data
     */
    public long getClickTimestamp() {
        return (AGCLinkData != null) ? AGCLinkData.getClickTimestamp() : 0;
    }

    /**
     * deep link of the link, null if there is none
     */
    public Uri getDeepLink() {
        // An empty deep link string still parses to an empty Uri, not null.
        return (AGCLinkData == null || AGCLinkData.getDeepLink() == null) ? null : Uri.parse(AGCLinkData.getDeepLink());
    }

    /**
     * minimum app version of the link, 0 if there is no link data
     */
    public long getMinimumAppVersion() {
        return (AGCLinkData != null) ? AGCLinkData.getMinVersion() : 0;
    }
}
