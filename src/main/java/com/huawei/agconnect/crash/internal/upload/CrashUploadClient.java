package com.huawei.agconnect.crash.internal.upload;

import android.content.Context;

import com.huawei.agconnect.common.api.Backend;
import com.huawei.agconnect.common.api.Logger;
import com.huawei.agconnect.https.adapter.JsonBodyAdapterFactory;
import com.huawei.hmf.tasks.Continuation;
import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hmf.tasks.TaskExecutors;

import java.util.concurrent.TimeUnit;

/**
 * Sends crash events to the gateway. The task fails when the service refuses the event or cannot
 * be reached.
 */
public final class CrashUploadClient {
    private static final CrashUploadClient INSTANCE = new CrashUploadClient();

    private CrashUploadClient() {
    }

    public static CrashUploadClient getInstance() {
        return INSTANCE;
    }

    public Task<Void> upload(Context context, CrashEventSender sender) {
        Logger.i("CrashUploadClient", "upload a crash event of " + context.getPackageName());
        // The request is built before this returns, so the sender may take the next event at once.
        return Backend.call(sender, 1, String.class, new JsonBodyAdapterFactory(), 30, TimeUnit.SECONDS)
                .continueWithTask(TaskExecutors.immediate(), new Continuation<String, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<String> task) {
                        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
                        if (task.isSuccessful()) {
                            source.setResult(null);
                        } else {
                            source.setException(task.getException());
                        }
                        return source.getTask();
                    }
                });
    }
}
