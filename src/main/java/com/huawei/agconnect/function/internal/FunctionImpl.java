/*
 * Each wrap builds a new callable with its own options, so timeouts never carry over between
 * wraps.
 */
package com.huawei.agconnect.function.internal;

import com.huawei.agconnect.function.FunctionCallable;

public class FunctionImpl implements Function {

    @Override
    public FunctionCallable wrap(String httpTriggerURI) {
        return new FunctionCallableImpl(httpTriggerURI);
    }
}
