/*
 * Sends one cloud function call and returns a task that the caller waits on. The request is built
 * from three config values and the trigger URI, then a chain on a shared executor runs in a fixed
 * order: it gets the client token, which sets the Authorization header, then the auth token, which
 * may set the accessToken header, and only then makes the HTTP call. A failure at any step is
 * passed along as a failed task, so later steps skip their work. The final listener copies the
 * outcome into the task that was handed out, turning any failure into an AGCFunctionException.
 */
package com.huawei.agconnect.function.internal.server;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.common.api.Backend;
import com.huawei.agconnect.common.api.Logger;
import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.agconnect.core.service.auth.AuthProvider;
import com.huawei.agconnect.core.service.auth.CredentialsProvider;
import com.huawei.agconnect.core.service.auth.Token;
import com.huawei.agconnect.exception.AGCException;
import com.huawei.agconnect.function.AGCFunctionException;
import com.huawei.agconnect.https.Adapter;
import com.huawei.agconnect.https.adapter.JsonBodyAdapterFactory;
import com.huawei.hmf.tasks.Continuation;
import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * backend server access implementation.
 *
 */
public class FunctionBackendImpl implements FunctionBackend {
    private static final Adapter.Factory FACTORY = new JsonBodyAdapterFactory();
    private static final String TAG = "FunctionBackendImpl";
    /**
     * One pool of three threads is shared by every instance and runs each continuation and the
     * completion listener of every request.
     */
    private static final Executor EXECUTOR = Executors.newFixedThreadPool(3);
    private AGConnectServicesConfig config;
    private static final String KEY_TEAM_ID = "client/cp_id";
    private static final String KEY_PRODUCT_ID = "client/product_id";
    private static final String KEY_CLIENT_ID = "/client/client_id";

    /**
     * constructor.
     */
    public FunctionBackendImpl() {
        // The config is read once, from the context of the current AGConnectInstance. The IMPL
        // constant in the interface therefore keeps the values it found when it was created.
        this.config = AGConnectServicesConfig.fromContext(AGConnectInstance.getInstance().getContext());
    }

    @Override
    public <T> Task<String> sendRequest(@NonNull final String httpTriggerURI, final T body,
                                        final HttpsOptions options) {
        Logger.d(TAG, "sendRequest");
        // This task is returned at once and is completed only by the final listener, so callers
        // see either the response string or an AGCFunctionException.
        final TaskCompletionSource<String> tcs = new TaskCompletionSource<String>();
        String teamId = config.getString(KEY_TEAM_ID);
        String productId = config.getString(KEY_PRODUCT_ID);
        String clientId = config.getString(KEY_CLIENT_ID);
        final FunctionRequest request = new FunctionRequest(clientId, teamId, productId, httpTriggerURI);

        CredentialsProvider provider = AGConnectInstance.getInstance().getService(CredentialsProvider.class);
        Task<Token> tokenTask = provider.getTokens();
        // The body is set before the token chain starts, so the continuations only add headers.
        request.setBody(body);
        tokenTask.continueWithTask(EXECUTOR, new Continuation<Token, Task<Token>>() {
            @Override
            public Task<Token> then(@NonNull Task<Token> task) throws Exception {
                Logger.d(TAG, "getClientToken");
                if (task.isSuccessful()) {
                    Token clientToken = task.getResult();
                    // The client token becomes the Authorization header in the form "Bearer
                    // <token>".
                    request.setAuthorization("Bearer " + clientToken.getTokenString());
                    AuthProvider authProvider = AGConnectInstance.getInstance().getService(AuthProvider.class);
                    return authProvider.getTokens();
                } else {
                    // A failed client-token task is turned into a failed task, so the next step
                    // goes to its else branch and the auth token is never requested.
                    TaskCompletionSource<Token> tcs = new TaskCompletionSource<Token>();
                    tcs.setException(task.getException());
                    return tcs.getTask();
                }
            }
        }).continueWithTask(EXECUTOR, new Continuation<Token, Task<String>>() {
            @Override
            public Task<String> then(@NonNull Task<Token> task) throws Exception {
                Logger.d(TAG, "getAccessToken");
                if (task.isSuccessful()) {
                    Token accessToken = task.getResult();
                    // If the auth token is null or has an empty string, the accessToken header
                    // stays unset and the call still goes out with only Authorization.
                    if (accessToken != null && !TextUtils.isEmpty(accessToken.getTokenString())) {
                        request.setAccessToken(accessToken.getTokenString());
                    }
                    // Timeout and unit come from options, which is dereferenced here, so a null
                    // options fails inside this continuation.
                    return Backend.call(request, 1, String.class, FACTORY, options.getTimeout(), options.getTimeUnit());
                } else {
                    TaskCompletionSource<String> tcs = new TaskCompletionSource<String>();
                    tcs.setException(task.getException());
                    return tcs.getTask();
                }
            }
        }).addOnCompleteListener(EXECUTOR, new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                Logger.d(TAG, "sendFunctionRequest");
                if (task.isSuccessful()) {
                    Logger.d(TAG, "onSuccess");
                    String response = task.getResult();
                    tcs.setResult(response);
                } else {
                    Logger.w(TAG, "onFail");
                    Exception e = task.getException();
                    // An AGCException keeps its own message and code. Any other exception keeps
                    // only its message and gets code -1.
                    if (e instanceof AGCException) {
                        AGCFunctionException exception = new AGCFunctionException(((AGCException) e).getErrMsg(),
                                ((AGCException) e).getCode());
                        tcs.setException(exception);
                    } else {
                        AGCFunctionException exception = new AGCFunctionException(task.getException().getMessage(), -1);
                        tcs.setException(exception);
                    }
                }
            }
        });
        return tcs.getTask();
    }
}
