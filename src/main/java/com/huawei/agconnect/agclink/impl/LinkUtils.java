/*
 * Helpers for link requests: map a region code to its id string, read the app's version code, and
 * turn empty strings into null.
 */
package com.huawei.agconnect.agclink.impl;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.huawei.agconnect.common.api.Logger;

/**
 * AGCLink utils
 */
public class LinkUtils {
    /**
     * Only CN, DE, RU and SG are recognised, giving "0" to "3" in that order; any other code,
     * including null, falls back to "0" like CN.
     */
    public static String getRegionId(String region) {
        if ("CN".equals(region)) {
            return "0";
        } else if ("DE".equals(region)) {
            return "1";
        } else if ("RU".equals(region)) {
            return "2";
        } else if ("SG".equals(region)) {
            return "3";
        }
        return "0";
    }

    public static String getAppVersion(Context ctx) {
        String version = null;
        try {
            PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            // getLongVersionCode exists only from API 28 (P), so older releases read the int
            // versionCode field; null is returned when the package is not found.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                version = String.valueOf(packageInfo.getLongVersionCode());
            } else {
                version = String.valueOf(packageInfo.versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e("AGCLinkSDK", "package name not found", e);
        }
        return version;
    }

    /**
     * For example null and "" both give null, while "a" is returned unchanged.
     */
    public static String nullIfEmpty(String value) {
        return (value == null || value.length() <= 0) ? null : value;
    }
}
