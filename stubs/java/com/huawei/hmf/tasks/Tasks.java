// Stand-in for the task library (com.huawei.hmf.tasks): runs a callable into a task, and waits for
// a task to complete.
package com.huawei.hmf.tasks;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class Tasks {
    private Tasks() {
    }

    public static <TResult> Task<TResult> call(Callable<TResult> callable) {
        TaskCompletionSource<TResult> source = new TaskCompletionSource<>();
        try {
            source.setResult(callable.call());
        } catch (Exception e) {
            source.setException(e);
        }
        return source.getTask();
    }

    public static <TResult> TResult await(Task<TResult> task, long timeout, TimeUnit unit)
            throws ExecutionException, InterruptedException, TimeoutException {
        if (!task.await(unit.toNanos(timeout))) {
            throw new TimeoutException("task not complete after " + timeout + " " + unit);
        }
        if (!task.isSuccessful()) {
            throw new ExecutionException(task.getException());
        }
        return task.getResult();
    }
}
