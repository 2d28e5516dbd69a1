/*
 * Holds the timeout for one function request: 70 seconds until setTimeout replaces the amount and
 * its unit together.
 */
package com.huawei.agconnect.function.internal.server;

import java.util.concurrent.TimeUnit;

/**
 * http request option.
 *
 */
public class HttpsOptions {
    private static final long DEFAULT_TIMEOUT = 70;
    private static final TimeUnit DEFAULT_TIMEOUT_UNITS = TimeUnit.SECONDS;
    private long timeout = DEFAULT_TIMEOUT;
    private TimeUnit timeUnit = DEFAULT_TIMEOUT_UNITS;

    public void setTimeout(long timeout, TimeUnit timeUnit) {
        this.timeout = timeout;
        this.timeUnit = timeUnit;
    }

    public long getTimeout() {
        return timeout;
    }

    public TimeUnit getTimeUnit() {
        return timeUnit;
    }
}
