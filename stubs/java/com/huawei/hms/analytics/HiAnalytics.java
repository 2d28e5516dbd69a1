// Stand-in for the device services' analytics (com.huawei.hms.analytics): one instance per app.
package com.huawei.hms.analytics;

import android.content.Context;

public final class HiAnalytics {
    private static HiAnalyticsInstance instance;

    private HiAnalytics() {
    }

    public static synchronized HiAnalyticsInstance getInstance(Context context) {
        if (instance == null) {
            instance = new HiAnalyticsInstance(context.getPackageName());
        }
        return instance;
    }
}
