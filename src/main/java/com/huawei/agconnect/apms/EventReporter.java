package com.huawei.agconnect.apms;

import com.huawei.agconnect.apms.collect.model.event.network.HttpEvent;

/**
 * Hands each finished network event on to the agent's log.
 */
public final class EventReporter {
    private static final AgentLogger LOG = AgentLoggerFactory.getLogger();

    private EventReporter() {
    }

    public static void report(HttpEvent event) {
        LOG.info("HttpEvent " + event);
    }
}
