/*
 * AGCLink's HMS client: the constructor passes context, settings and both connection callbacks to
 * HmsClient unchanged, and getMinApkVersion is overridden to return a fixed value.
 */
package com.huawei.agconnect.agclink.client;

import android.content.Context;

import com.huawei.hms.common.internal.BaseHmsClient;
import com.huawei.hms.common.internal.ClientSettings;
import com.huawei.hms.common.internal.HmsClient;

public class AGCLinkClient extends HmsClient {

    public AGCLinkClient(Context context, ClientSettings settings,
            BaseHmsClient.OnConnectionFailedListener listener, BaseHmsClient.ConnectionCallbacks callbacks) {
        super(context, settings, listener, callbacks);
    }

    @Override
    public int getMinApkVersion() {
        return 40000300;
    }
}
