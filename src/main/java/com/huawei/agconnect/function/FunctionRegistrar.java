/*
 * Registers FunctionImpl as the implementation of the Function service, which AGConnectFunction
 * fetches through AGConnectInstance. initialize needs no setup and does nothing.
 */
package com.huawei.agconnect.function;

import android.content.Context;

import com.huawei.agconnect.core.Service;
import com.huawei.agconnect.core.ServiceRegistrar;
import com.huawei.agconnect.function.internal.Function;
import com.huawei.agconnect.function.internal.FunctionImpl;

import java.util.Arrays;
import java.util.List;

public class FunctionRegistrar implements ServiceRegistrar {
    @Override
    public void initialize(Context context) {
    }

    @Override
    public List<Service> getServices(Context context) {
        // A single entry binds the interface to its implementation class.
        return Arrays.asList(
                Service.builder(Function.class, FunctionImpl.class).build()
        );
    }
}
