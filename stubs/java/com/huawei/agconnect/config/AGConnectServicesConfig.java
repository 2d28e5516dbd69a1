// Stand-in for the core library's settings reader: values of assets/agconnect-services.json by
// path, such as "/client/app_id" or "agcgw/url".
package com.huawei.agconnect.config;

import android.content.Context;

import com.huawei.agconnect.common.api.Logger;

import java.io.IOException;
import java.io.InputStream;

import okio.Okio;

import org.json.JSONException;
import org.json.JSONObject;

public class AGConnectServicesConfig {
    private final JSONObject settings;

    private AGConnectServicesConfig(JSONObject settings) {
        this.settings = settings;
    }

    public static AGConnectServicesConfig fromContext(Context context) {
        try (InputStream in = context.getAssets().open("agconnect-services.json")) {
            return new AGConnectServicesConfig(new JSONObject(Okio.buffer(Okio.source(in)).readUtf8()));
        } catch (IOException | JSONException e) {
            Logger.e("AGConnectServicesConfig", "agconnect-services.json not read", e);
            return new AGConnectServicesConfig(new JSONObject());
        }
    }

    /**
     * null when the path names no value.
     */
    public String getString(String path) {
        Object node = settings;
        for (String key : path.split("/")) {
            if (key.isEmpty()) {
                continue;
            }
            if (!(node instanceof JSONObject)) {
                return null;
            }
            node = ((JSONObject) node).opt(key);
        }
        return (node == null || node instanceof JSONObject) ? null : node.toString();
    }
}
