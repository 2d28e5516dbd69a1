package com.huawei.agconnect.agclink;

import android.content.Intent;
import android.net.Uri;

import com.huawei.agconnect.agclink.impl.LinkServiceImpl;
import com.huawei.hmf.tasks.Task;

/**
 * AGConnectLinks, create AGCLink object
 */
public abstract class AGConnectLinks {
    /**
     * Get the default instance of AGConnectLinks
     *
     * @return The instance object of AGConnectLinks
     */
    public static AGConnectLinks getInstance() {
        // Always the single eagerly created LinkServiceImpl, so AGConnectInstance must be
        // initialized before the first call.
        return LinkServiceImpl.getInstance();
    }

    /**
     * Parse the received intent, get the ResolvedLinkData object.
     * You should call the getClickTimestamp, getDeepLink and getMinimumAppVersion methods to get the information.
     *
     * @param data the received intent
     * @return the Task object, get ResolvedLinkData on success.
     */
    public abstract Task<ResolvedLinkData> getAGCLink(Intent data);

    /**
     * Resolve the link, get the ResolvedLinkData object.
     * You should call the getClickTimestamp, getDeepLink and getMinimumAppVersion methods to get the information.
     *
     * @param uri the link to resolve
     * @return the Task object, get ResolvedLinkData on success.
     */
    public abstract Task<ResolvedLinkData> getAGCLink(Uri uri);
}
