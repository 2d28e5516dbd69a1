/*
 * Base class for the Robolectric tests. Before each test it initializes the AGConnectInstance
 * singleton (only the first initialize builds it) and starts a fresh CloudGateway, which it stops
 * after the test. The helpers block on hmf Tasks for up to 20 seconds.
 */
package com.huawei.agconnect.host;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the core and the gateway stand-in for each test, and waits for tasks.
 */
public abstract class GatewayCase {
    protected CloudGateway gateway;

    @Before
    public void startGateway() throws Exception {
        AGConnectInstance.initialize(RuntimeEnvironment.getApplication());
        gateway = new CloudGateway(RuntimeEnvironment.getApplication());
        gateway.start();
    }

    @After
    public void stopGateway() throws Exception {
        gateway.stop();
    }

    public static <T> T await(Task<T> task) throws Exception {
        return Tasks.await(task, 20, TimeUnit.SECONDS);
    }

    /**
     * Returns the exception carried by a failed task, unwrapped from ExecutionException. A task
     * that succeeds fails the test with an AssertionError, and any other exception, such as one
     * from the wait running out, propagates.
     */
    public static Exception failure(Task<?> task) throws Exception {
        try {
            await(task);
        } catch (ExecutionException e) {
            return (Exception) e.getCause();
        }
        throw new AssertionError("the task succeeded");
    }
}
