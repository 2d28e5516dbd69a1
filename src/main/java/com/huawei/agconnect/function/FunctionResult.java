package com.huawei.agconnect.function;

/**
 * The reply of a cloud function, as text or decoded into a class.
 */
public interface FunctionResult {
    String getValue();

    <T> T getValue(Class<T> clazz);
}
