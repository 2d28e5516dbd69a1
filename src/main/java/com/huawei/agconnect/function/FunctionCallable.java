package com.huawei.agconnect.function;

import android.support.annotation.NonNull;

import com.huawei.hmf.tasks.Task;

import java.util.concurrent.TimeUnit;

/**
 * A cloud function behind one HTTP trigger, called with or without data.
 */
public interface FunctionCallable {
    <T> Task<FunctionResult> call(T data);

    Task<FunctionResult> call();

    FunctionCallable clone(long timeout, @NonNull TimeUnit units);

    void setTimeout(long time, @NonNull TimeUnit units);

    long getTimeout();
}
