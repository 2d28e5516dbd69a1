package com.huawei.agconnect.function.internal;

import com.huawei.agconnect.function.FunctionCallable;

/**
 * Service interface resolved through AGConnectInstance and registered by FunctionRegistrar.
 */
public interface Function {

    /**
     * HTTP invoke cloud function by URI fomat
     *
     * @param httpTriggerURI Cloud function unique ID. You obtain the value from cloud function.
     * @return {@link FunctionCallable}
     */
    FunctionCallable wrap(String httpTriggerURI);
}
