// Stand-in for the device services' analytics (com.huawei.hms.analytics): logs each event.
package com.huawei.hms.analytics;

import android.os.Bundle;
import android.util.Log;

public class HiAnalyticsInstance {
    private final String packageName;

    HiAnalyticsInstance(String packageName) {
        this.packageName = packageName;
    }

    public void onEvent(String eventId, Bundle params) {
        Log.i("HiAnalytics", packageName + " " + eventId + " " + params);
    }
}
