// Stand-in for the device services' (com.huawei.hms) call: an API name, its JSON request, and the
// step that turns the device service's answer into the task's result.
package com.huawei.hms.common.internal;

import com.huawei.hmf.tasks.TaskCompletionSource;

public abstract class TaskApiCall<ClientT extends AnyClient, ResultT> {
    final String uri;
    final String requestJson;
    final String transactionId;

    protected TaskApiCall(String uri, String requestJson, String transactionId) {
        this.uri = uri;
        this.requestJson = requestJson;
        this.transactionId = transactionId;
    }

    protected abstract void doExecute(ClientT client, ResponseErrorCode errorCode, String responseBody,
            TaskCompletionSource<ResultT> taskCompletionSource);
}
