// Stand-in for the device services' (com.huawei.hms) client settings: the calling app and API.
package com.huawei.hms.common.internal;

public class ClientSettings {
    private final String clientPackageName;
    private final String apiName;

    public ClientSettings(String clientPackageName, String apiName) {
        this.clientPackageName = clientPackageName;
        this.apiName = apiName;
    }
}
