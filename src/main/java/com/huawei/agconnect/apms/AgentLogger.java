package com.huawei.agconnect.apms;

import android.util.Log;

/**
 * The performance agent's log, under one tag.
 */
public class AgentLogger {
    private final String tag;

    AgentLogger(String tag) {
        this.tag = tag;
    }

    public void debug(String message) {
        Log.d(tag, message);
    }

    public void info(String message) {
        Log.i(tag, message);
    }

    public void warn(String message) {
        Log.w(tag, message);
    }

    public void error(String message) {
        Log.e(tag, message);
    }
}
