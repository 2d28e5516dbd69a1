/*
 * Registers the links module with the services framework without contributing anything: initialize
 * does nothing and getServices returns a new empty list on each call.
 */
package com.huawei.agconnect.agclink;

import android.content.Context;

import com.huawei.agconnect.core.Service;
import com.huawei.agconnect.core.ServiceRegistrar;

import java.util.ArrayList;
import java.util.List;

/**
 * Service registrar of AGC links, registers no services
 */
public class AGCLinksRegistrar implements ServiceRegistrar {
    @Override
    public void initialize(Context context) {

    }

    @Override
    public List<Service> getServices(Context context) {
        return new ArrayList<>();
    }
}
