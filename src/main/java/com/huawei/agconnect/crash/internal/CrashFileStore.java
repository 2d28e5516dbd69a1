package com.huawei.agconnect.crash.internal;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Where crash events wait for upload: one JSON file each, in a folder under the app's files.
 */
public final class CrashFileStore {
    private CrashFileStore() {
    }

    public static final class Files {
        public static final String DIRECTORY = "agc_crash";

        private Files() {
        }

        /**
         * The stored crash files; oldest first (by modification time, then name) when asked.
         */
        public static List<File> listCrashFiles(Context context, boolean oldestFirst) {
            File[] files = new File(context.getFilesDir(), DIRECTORY).listFiles();
            List<File> list = new ArrayList<>(files == null ? Collections.<File>emptyList() : Arrays.asList(files));
            if (oldestFirst) {
                Collections.sort(list, new Comparator<File>() {
                    @Override
                    public int compare(File a, File b) {
                        int byTime = Long.compare(a.lastModified(), b.lastModified());
                        return byTime != 0 ? byTime : a.getName().compareTo(b.getName());
                    }
                });
            }
            return list;
        }
    }
}
