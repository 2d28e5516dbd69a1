/*
 * Exposes the AGCLink API as a HuaweiApi. A single shared Api descriptor named "AGCLinks.API", an
 * empty ApiOptions and a ClientBuilder are handed to the HuaweiApi base, and the ClientBuilder
 * creates AGCLinkClient instances.
 */
package com.huawei.agconnect.agclink.client;

import android.content.Context;

import com.huawei.hms.api.Api;
import com.huawei.hms.common.HuaweiApi;
import com.huawei.hms.common.internal.AbstractClientBuilder;
import com.huawei.hms.common.internal.AnyClient;
import com.huawei.hms.common.internal.BaseHmsClient;
import com.huawei.hms.common.internal.ClientSettings;

/**
 * The wrapper of AGCLink API for client side
 */
public class AGCLinksApi extends HuaweiApi<AGCLinksApi.ApiOptions> {
    /**
     * Static, so every AGCLinksApi instance refers to the same Api descriptor and name.
     */
    private static final Api<ApiOptions> API = new Api<>("AGCLinks.API");

    public AGCLinksApi(Context context) {
        // Each instance gets a new ApiOptions that carries no settings.
        super(context, API, new ApiOptions(), new ClientBuilder());
    }

    public static class ApiOptions implements Api.ApiOptions.HasOptions {}

    public static class ClientBuilder extends AbstractClientBuilder {
        @Override
        public AnyClient buildClient(Context context, ClientSettings clientSettings,
                BaseHmsClient.OnConnectionFailedListener listener, BaseHmsClient.ConnectionCallbacks callback) {
            // Delegates to createClient, which returns the concrete AGCLinkClient type rather than
            // AnyClient.
            return createClient(context, clientSettings, listener, callback);
        }

        public AGCLinkClient createClient(Context context, ClientSettings clientSettings,
                BaseHmsClient.OnConnectionFailedListener listener, BaseHmsClient.ConnectionCallbacks callback) {
            return new AGCLinkClient(context, clientSettings, listener, callback);
        }
    }
}
