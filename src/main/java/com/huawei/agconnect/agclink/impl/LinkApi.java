/*
 * Sends link requests to the backend with a bearer token. callBackend first asks the
 * CredentialsProvider for tokens and writes the Authorization header on the request. It then makes
 * the backend call and forwards its typed response or error into a single Task. createShortLink
 * and resolveLink differ only in request and response types.
 */
package com.huawei.agconnect.agclink.impl;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.agclink.model.BaseRequest;
import com.huawei.agconnect.agclink.model.CreateLinkRequest;
import com.huawei.agconnect.agclink.model.CreateLinkResponse;
import com.huawei.agconnect.agclink.model.QueryLinkRequest;
import com.huawei.agconnect.agclink.model.QueryLinkResponse;
import com.huawei.agconnect.common.api.Backend;
import com.huawei.agconnect.core.service.auth.CredentialsProvider;
import com.huawei.agconnect.core.service.auth.Token;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hmf.tasks.TaskExecutors;

/**
 * AGConnectLinks api
 */
public class LinkApi {
    public static Task<CreateLinkResponse> createShortLink(final CreateLinkRequest request) {
        return callBackend(request, CreateLinkResponse.class);
    }

    public static Task<QueryLinkResponse> resolveLink(final QueryLinkRequest request) {
        return callBackend(request, QueryLinkResponse.class);
    }

    /**
     * Generic over the response class so that Backend.call returns the caller's own response type,
     * CreateLinkResponse or QueryLinkResponse.
     */
    private static <Response> Task<Response> callBackend(final BaseRequest request, final Class<Response> responseClass) {
        Task<Token> tokenTask = AGConnectInstance.getInstance()
                .getService(CredentialsProvider.class).getTokens();

        // Bridges the two chained asynchronous steps; the returned task is settled by a token
        // failure, a backend failure or the backend response.
        final TaskCompletionSource<Response> completionSource = new TaskCompletionSource<>();
        tokenTask.addOnSuccessListener(TaskExecutors.immediate(), new OnSuccessListener<Token>() {
            @Override
            public void onSuccess(Token token) {
                // Set inside the token callback because the token string is only available once
                // tokenTask succeeds.
                request.setAuthorization("Bearer " + token.getTokenString());

                Backend.call(request, 1, responseClass)
                        .addOnSuccessListener(TaskExecutors.immediate(), new OnSuccessListener<Response>() {
                            @Override
                            public void onSuccess(Response resp) {
                                completionSource.setResult(resp);
                            }
                        }).addOnFailureListener(TaskExecutors.immediate(), new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        completionSource.setException(e);
                    }
                });
            }
        }).addOnFailureListener(TaskExecutors.immediate(), new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                completionSource.setException(e);
            }
        });
        return completionSource.getTask();
    }
}
