/*
 * Drives the crash uploader over files written into the crash directory and checks what reaches
 * the gateway and what stays on disk. Each test writes crash files with chosen modification times.
 * uploadPass then schedules the upload, advances the upload thread's looper past the 5 s delay,
 * and polls until the gateway has recorded the expected number of requests.
 */
package com.huawei.agconnect.crash.internal.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.huawei.agconnect.crash.internal.CrashFileStore;
import com.huawei.agconnect.host.GatewayCase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CrashUploaderTest extends GatewayCase {
    private final Context context = RuntimeEnvironment.getApplication();
    private final File dir = new File(context.getFilesDir(), CrashFileStore.Files.DIRECTORY);

    /**
     * Writes the text as UTF-8 and then sets the modification time, which orders the files for the
     * ten-newest check below.
     */
    private File write(String name, String text, long modified) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        file.setLastModified(modified);
        return file;
    }

    /** Runs the pass that scheduleUpload posts 5 s ahead, and waits for its uploads. */
    private void uploadPass(int expectedRequests) throws InterruptedException {
        CrashUploader.getInstance().scheduleUpload(context);
        // Only the looper of the thread named "upload-crash-thread" is advanced by 5 s; all other
        // loopers keep their time.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().getName().equals("upload-crash-thread")) {
                shadowOf(looper).idleFor(Duration.ofSeconds(5));
            }
        }
        // Polls every 50 ms, at most 200 times (about 10 s), because the uploads finish off the
        // looper; the caller's assertions run even if the count is never reached.
        for (int i = 0; i < 200 && gateway.received.size() < expectedRequests; i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void uploadsStoredCrashesAndDeletesThem() throws Exception {
        File first = write("1.json", "{\"exception\":\"java.lang.IllegalStateException\",\"time\":1}", 1000);
        File second = write("2.json", "{\"exception\":\"java.lang.NullPointerException\",\"time\":2}", 2000);
        // Unparsable content is not sent, and its file stays in place, as the final exists check
        // shows.
        File broken = write("3.json", "not json", 3000);
        uploadPass(2);
        // File deletion can lag behind the recorded requests, so this waits again until both
        // uploaded files are gone.
        for (int i = 0; i < 200 && (first.exists() || second.exists()); i++) {
            Thread.sleep(50);
        }
        assertEquals(2, gateway.crashEvents.size());
        assertTrue(gateway.crashEvents.toString(), gateway.crashEvents.contains(new JSONObject(
                "{\"exception\":\"java.lang.NullPointerException\",\"time\":2}").toString()));
        assertEquals("Bearer 281526618479851200", gateway.received.get(0).getHeader("Authorization"));
        assertEquals(Arrays.asList(false, false, true), Arrays.asList(first.exists(), second.exists(), broken.exists()));
    }

    @Test
    public void keepsRefusedCrashesUpToTheTenNewest() throws Exception {
        gateway.refuseCrashes = true;
        for (int i = 0; i < 12; i++) {
            write("c" + i + ".json", "{\"time\":" + i + "}", 10000 + i * 1000);
        }
        // Waits for 12 requests, matching the 12 files, even though the gateway refuses every one
        // of them.
        uploadPass(12);
        assertEquals(0, gateway.crashEvents.size());
        // Of 12 refused files only the 10 newest remain: c0 and c1 have the oldest modification
        // times and are gone, so c2 comes first in the listing.
        assertEquals(10, CrashFileStore.Files.listCrashFiles(context, true).size());
        assertEquals("c2.json", CrashFileStore.Files.listCrashFiles(context, true).get(0).getName());
    }
}
