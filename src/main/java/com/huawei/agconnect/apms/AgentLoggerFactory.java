package com.huawei.agconnect.apms;

/**
 * Hands out the agent's one logger.
 */
public final class AgentLoggerFactory {
    private static final AgentLogger LOGGER = new AgentLogger("APMS");

    private AgentLoggerFactory() {
    }

    public static AgentLogger getLogger() {
        return LOGGER;
    }
}
