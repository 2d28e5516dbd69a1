// Stand-in for the device services' (com.huawei.hms) client: the device service is plain here, and
// passes each call (API name and JSON request) on to the cloud gateway, whose records answer it.
package com.huawei.hms.common.internal;

import android.content.Context;

import com.huawei.agconnect.common.api.Backend;
import com.huawei.agconnect.exception.AGCException;
import com.huawei.agconnect.https.adapter.JsonBodyAdapterFactory;
import com.huawei.agconnect.https.annotation.Body;
import com.huawei.agconnect.https.annotation.Url;
import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hmf.tasks.TaskExecutors;

import java.util.concurrent.TimeUnit;

public abstract class HmsClient extends BaseHmsClient {
    protected HmsClient(Context context, ClientSettings settings, OnConnectionFailedListener listener,
            ConnectionCallbacks callbacks) {
        super(context, settings, listener, callbacks);
    }

    @SuppressWarnings("unchecked")
    public <C extends AnyClient, R> Task<R> execute(final TaskApiCall<C, R> call) {
        final TaskCompletionSource<R> source = new TaskCompletionSource<>();
        // Each call is handed to Backend.call with a 10-second limit, and a failure's code becomes
        // the AGCException code or Backend.NETWORK_ERROR. The device services' own client instead
        // passes the call to the device-service app installed on the phone.
        Backend.call(new DeviceRequest(call), 0, String.class, new JsonBodyAdapterFactory(), 10, TimeUnit.SECONDS)
                .addOnCompleteListener(TaskExecutors.immediate(), new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        Exception e = task.getException();
                        ResponseErrorCode code = task.isSuccessful() ? new ResponseErrorCode(0, null)
                                : e instanceof AGCException ? new ResponseErrorCode(((AGCException) e).getCode(), e.getMessage())
                                : new ResponseErrorCode(Backend.NETWORK_ERROR, e.toString());
                        call.doExecute((C) HmsClient.this, code, task.isSuccessful() ? task.getResult() : "", source);
                    }
                });
        return source.getTask();
    }

    private static final class DeviceRequest {
        @Url
        private final String url;
        @Body
        private final String body;

        DeviceRequest(TaskApiCall<?, ?> call) {
            this.url = "http://localhost/hms/" + call.uri;
            this.body = call.requestJson;
        }
    }
}
