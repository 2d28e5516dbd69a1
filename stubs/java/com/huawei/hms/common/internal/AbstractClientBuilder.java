// Stand-in for the device services' (com.huawei.hms) client builder.
package com.huawei.hms.common.internal;

import android.content.Context;

public abstract class AbstractClientBuilder {
    public abstract AnyClient buildClient(Context context, ClientSettings clientSettings,
            BaseHmsClient.OnConnectionFailedListener listener, BaseHmsClient.ConnectionCallbacks callback);
}
