// Stand-in for the task library (com.huawei.hmf.tasks): the step run after a task completes.
package com.huawei.hmf.tasks;

public interface Continuation<TResult, TContinuationResult> {
    TContinuationResult then(Task<TResult> task) throws Exception;
}
