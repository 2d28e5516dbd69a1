/*
 * Uploads stored crash reports in the background on one dedicated handler thread. A caller
 * schedules a pass with scheduleUpload, and five seconds later the pass reads each listed crash
 * file, turns its JSON into an event body, fetches a client token and starts an upload. A file is
 * deleted only when its upload task succeeds, so unreadable, unparsable or failed files stay on
 * disk for a later pass. Each pass ends by trimming the stored files.
 */
package com.huawei.agconnect.crash.internal.upload;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.common.api.Logger;
import com.huawei.agconnect.core.service.auth.CredentialsProvider;
import com.huawei.agconnect.core.service.auth.Token;
import com.huawei.agconnect.crash.internal.CrashFileStore;
import com.huawei.agconnect.crash.internal.bean.EventBody;
import com.huawei.hmf.tasks.Continuation;
import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hmf.tasks.TaskExecutors;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okio.BufferedSource;
import okio.Okio;

public class CrashUploader {
    /**
     * Created eagerly, so the upload thread starts as soon as the class is loaded and then lives
     * for the whole process.
     */
    private static final CrashUploader instance = new CrashUploader();
    private final HandlerThread uploadThread = new HandlerThread("upload-crash-thread");
    /**
     * Bound to the upload thread's looper, so posted UploadTasks run there one after another and
     * never on the caller's thread.
     */
    private final Handler handler;

    private CrashUploader() {
        uploadThread.start();
        handler = new Handler(uploadThread.getLooper());
    }

    public static CrashUploader getInstance() {
        return instance;
    }

    public void scheduleUpload(Context context) {
        // Each call posts its own task after 5 * 1000 = 5000 ms, so calling twice gives two full
        // passes over the same files.
        handler.postDelayed(new UploadTask(context), 5 * 1000);
    }

    private static final class UploadTask implements Runnable {
        private Context context;

        UploadTask(Context context) {
            this.context = context;
        }

        // Keeps only the 10 newest crash files on disk.
        private void deleteExcessFiles(Context context) {
            List<File> files = CrashFileStore.Files.listCrashFiles(context, true);
            // Example: 13 files give an excess of 3, and indices 0 to 2 are deleted. With 10 or
            // fewer files the excess is zero or negative, and nothing is removed.
            int excess = files.size() - 10;
            for (int i = 0; i < excess; i++) {
                if (!files.get(i).delete()) {
                    Logger.e("UploadFile", "delete file failed");
                }
            }
        }

        private void uploadFile(final CrashEventSender eventSender, final File file) {
            CredentialsProvider credentialsProvider = AGConnectInstance.getInstance().getService(CredentialsProvider.class);
            // A failed token fetch becomes a failed Task<Void> instead of being thrown, so the
            // listener below sees one outcome for both token and upload errors and keeps the file.
            credentialsProvider.getTokens().continueWithTask(TaskExecutors.immediate(), new Continuation<Token, Task<Void>>() {
                @Override
                public Task<Void> then(Task<Token> task) {
                    Logger.i("UploadFile", "getClientToken");
                    Task<Void> upload;
                    if (task.isSuccessful()) {
                        Token token = task.getResult();
                        eventSender.setToken(token.getTokenString());
                        upload = CrashUploadClient.getInstance().upload(context, eventSender);
                    } else {
                        Logger.e("UploadFile", "getClientToken failed", task.getException());
                        TaskCompletionSource<Void> cs = new TaskCompletionSource<>();
                        cs.setException(task.getException());
                        upload = cs.getTask();
                    }
                    return upload;
                }
            }).addOnCompleteListener(TaskExecutors.immediate(), new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    if (task.isSuccessful()) {
                        // Deleting only on success is what lets a later pass retry a failed
                        // upload.
                        if (!file.delete()) {
                            Logger.i("UploadFile", "delete file failed");
                        }
                    } else {
                        Logger.e("UploadFile", "upload failed:");
                    }
                }
            });
        }

        @Override
        public void run() {
            Logger.i("UploadFile", "upload crash files");
            List<File> files = CrashFileStore.Files.listCrashFiles(context, false);
            for (final File file : files) {
                String json;
                try (BufferedSource source = Okio.buffer(Okio.source(file))) {
                    json = source.readUtf8();
                    if (json == null) {
                        continue;
                    }
                } catch (IOException e) {
                    // An unreadable file is skipped but not deleted.
                    continue;
                }
                EventBody body = EventBody.creatByJson(json);
                if (body != null) {
                    // Each file gets its own sender: the token may arrive after the next file is read.
                    CrashEventSender eventSender = new CrashEventSender(context);
                    eventSender.setEventBody(body);
                    uploadFile(eventSender, file);
                }
            }
            // Runs as soon as the uploads have been started, while their token and upload tasks
            // may still be pending.
            deleteExcessFiles(context);
        }
    }
}
