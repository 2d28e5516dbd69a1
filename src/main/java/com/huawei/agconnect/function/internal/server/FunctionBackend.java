package com.huawei.agconnect.function.internal.server;

import com.huawei.hmf.tasks.Task;

/**
 * send http request to manage server.
 *
 */
public interface FunctionBackend {
    /**
     * implements
     */
    FunctionBackend IMPL = new FunctionBackendImpl();

    /**
     * send http request to manage server.
     *
     * @param httpTriggerURI httpTriggerURI
     * @param body requestBody
     * @param httpsOptions request option
     * @param <T> type of body
     * @return request task result
     */
    <T> Task<String> sendRequest(String httpTriggerURI, T body, HttpsOptions httpsOptions);
}
