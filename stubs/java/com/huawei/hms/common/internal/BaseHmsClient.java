// Stand-in for the device services' (com.huawei.hms) client base: the app context, its settings and
// the connection listeners.
package com.huawei.hms.common.internal;

import android.content.Context;

public abstract class BaseHmsClient implements AnyClient {
    protected final Context context;
    protected final ClientSettings settings;

    protected BaseHmsClient(Context context, ClientSettings settings, OnConnectionFailedListener listener,
            ConnectionCallbacks callbacks) {
        this.context = context;
        this.settings = settings;
    }

    public abstract int getMinApkVersion();

    public interface OnConnectionFailedListener {
    }

    public interface ConnectionCallbacks {
    }
}
