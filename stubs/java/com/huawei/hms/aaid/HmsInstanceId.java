// Stand-in for the device services' app instance id (com.huawei.hms.aaid): one id per app install,
// kept in the app's preferences.
package com.huawei.hms.aaid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class HmsInstanceId {
    private final SharedPreferences preferences;

    private HmsInstanceId(Context context) {
        preferences = context.getSharedPreferences("hms_instance_id", Context.MODE_PRIVATE);
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    public synchronized String getId() {
        String id = preferences.getString("aaid", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("aaid", id).commit();
        }
        return id;
    }
}
