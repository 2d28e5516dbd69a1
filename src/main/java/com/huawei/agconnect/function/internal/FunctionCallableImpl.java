/*
 * Calls one cloud function trigger and adapts its raw string response into a FunctionResult. Each
 * call hands the trigger URI, the data and this callable's HttpsOptions to FunctionBackend.IMPL,
 * then completes its own task from the backend task's outcome. The timeout lives in those options,
 * so setTimeout affects later calls made through this same callable.
 */
package com.huawei.agconnect.function.internal;

import android.support.annotation.NonNull;

import com.huawei.agconnect.function.FunctionCallable;
import com.huawei.agconnect.function.FunctionResult;
import com.huawei.agconnect.function.internal.server.FunctionBackend;
import com.huawei.agconnect.function.internal.server.HttpsOptions;
import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hmf.tasks.TaskExecutors;

import java.util.concurrent.TimeUnit;

public class FunctionCallableImpl implements FunctionCallable {

    private String httpTriggerURI;
    private HttpsOptions options;

    public FunctionCallableImpl(String httpTriggerURI) {
        this.options = new HttpsOptions();
        this.httpTriggerURI = httpTriggerURI;
    }

    @Override
    public <T> Task<FunctionResult> call(T data) {
        // Lets the returned task finish only once the backend task does, carrying either a wrapped
        // result or the same exception.
        final TaskCompletionSource<FunctionResult> tcs = new TaskCompletionSource<>();
        Task<String> task = FunctionBackend.IMPL.sendRequest(httpTriggerURI, data, options);
        // The immediate executor runs the listener on whichever thread completes the backend task.
        task.addOnCompleteListener(TaskExecutors.immediate(), new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                if (task.isSuccessful()) {
                    FunctionResultImpl res = new FunctionResultImpl();
                    res.setResponseBody(task.getResult());
                    tcs.setResult(res);
                } else {
                    tcs.setException(task.getException());
                }
            }
        });
        return tcs.getTask();
    }

    @Override
    public Task<FunctionResult> call() {
        // A call without arguments sends null as the request data.
        return call(null);
    }

    @Override
    public FunctionCallable clone(long timeout, @NonNull TimeUnit units) {
        // A new callable for the same trigger; this one keeps its own timeout.
        FunctionCallable callable = new FunctionCallableImpl(httpTriggerURI);
        // Only the timeout is set on the copy; every other option starts from the HttpsOptions
        // defaults.
        callable.setTimeout(timeout, units);
        return callable;
    }

    @Override
    public void setTimeout(long time, @NonNull TimeUnit units) {
        options.setTimeout(time, units);
    }

    @Override
    public long getTimeout() {
        return options.getTimeout();
    }
}
