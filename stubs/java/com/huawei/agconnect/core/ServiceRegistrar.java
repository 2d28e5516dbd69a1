// Stand-in for the core library's service registrar: a module's list of services.
package com.huawei.agconnect.core;

import android.content.Context;

import java.util.List;

public interface ServiceRegistrar {
    void initialize(Context context);

    List<Service> getServices(Context context);
}
