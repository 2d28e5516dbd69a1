/*
 * Tests the cloud-function client against CloudGateway. A @Before hook registers two function
 * triggers, and each test wraps a trigger into a FunctionCallable, calls it and waits on the Task
 * with the GatewayCase helpers. The score function doubles "points" and adds a levels array, so a
 * result can be checked both as raw reply text and decoded into Score. The slow function sleeps
 * 1.5 s, which makes the timeouts observable. JUnit 4 runs superclass @Before methods first, so
 * GatewayCase.startGateway has already created a fresh gateway when addFunctions registers on it,
 * and gateway.received holds only the current test's requests.
 */
package com.huawei.agconnect.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.function.internal.Function;
import com.huawei.agconnect.function.internal.FunctionImpl;
import com.huawei.agconnect.function.internal.util.HashUtil;
import com.huawei.agconnect.host.CloudGateway;
import com.huawei.agconnect.host.GatewayCase;

import java.security.InvalidParameterException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AGConnectFunctionTest extends GatewayCase {
    /**
     * Decoding target for the score reply; player stays null whenever the reply has no "player"
     * key.
     */
    public static class Score {
        String player;
        int points;
        List<Object> levels;
    }

    @Before
    public void addFunctions() {
        gateway.addFunction("score-$latest", new CloudGateway.Function() {
            @Override
            public String call(String body) throws Exception {
                // A call without data arrives here with an empty body, so the reply then names the
                // player "nobody", and optInt makes its points 0.
                JSONObject in = new JSONObject(body.isEmpty() ? "{\"player\":\"nobody\"}" : body);
                // Example: the body {"points":21} gives a reply with points 42 and levels [1,2].
                return in.put("points", in.optInt("points") * 2).put("levels", new org.json.JSONArray("[1,2]")).toString();
            }
        });
        gateway.addFunction("slow-$latest", new CloudGateway.Function() {
            @Override
            public String call(String body) throws Exception {
                // 1500 ms is longer than the 300 ms timeout and shorter than the 5 s clone in
                // timeoutOptionsReachTheRequest, so one function produces both outcomes.
                Thread.sleep(1500);
                return "late";
            }
        });
    }

    @Test
    public void callsFunctionWithAndWithoutData() throws Exception {
        assertTrue(AGConnectInstance.getInstance().getService(Function.class) instanceof FunctionImpl);
        FunctionCallable score = AGConnectFunction.getInstance().wrap("score-$latest");
        // The map becomes the request body, so the function reads points 21 and replies 42.
        FunctionResult result = await(score.call(Collections.singletonMap("points", 21)));
        assertEquals("{\"points\":42,\"levels\":[1,2]}", result.getValue());
        // assertSame requires getValue(String.class) to return the very String instance that
        // getValue() gives.
        assertSame(result.getValue(), result.getValue(String.class));
        Score decoded = result.getValue(Score.class);
        assertEquals(42, decoded.points);
        // The sent map had no player, so the reply has none either.
        assertNull(decoded.player);
        assertEquals(2, decoded.levels.size());

        assertEquals("nobody", await(score.call()).getValue(Score.class).player);
        // The first recorded request is the call with data. CloudGateway routes to a function only
        // when the path is FUNCTIONS, the hashed app id, a slash and the trigger.
        String path = gateway.received.get(0).getPath();
        assertEquals(CloudGateway.FUNCTIONS + HashUtil.hash("890086000102406221", "736430079244823577") + "/score-$latest", path);
        // CloudGateway checks this header on every route except on-device link resolution and
        // answers 401 when it does not match.
        assertEquals("Bearer 281526618479851200", gateway.received.get(0).getHeader("Authorization"));
    }

    @Test
    public void timeoutOptionsReachTheRequest() throws Exception {
        FunctionCallable slow = AGConnectFunction.getInstance().wrap("slow-$latest");
        // The default, read before any setTimeout; after setTimeout(300, MILLISECONDS) the same
        // getter reads 300.
        assertEquals(70, slow.getTimeout());
        slow.setTimeout(300, TimeUnit.MILLISECONDS);
        // A 300 ms limit against a 1500 ms function gets no answer in time, and the failure
        // carries code -1, the same value as Backend.NETWORK_ERROR.
        AGCFunctionException e = (AGCFunctionException) failure(slow.call());
        assertEquals(-1, e.getCode());
        FunctionCallable patient = slow.clone(5, TimeUnit.SECONDS);
        // The original still reports 300 after clone, so the clone's 5 s timeout is not shared
        // with it.
        assertEquals(300, slow.getTimeout());
        assertEquals("late", await(patient.call()).getValue());
    }

    @Test
    public void unknownTriggerFailsWithServiceCode() throws Exception {
        // No function is registered for "none", so CloudGateway falls through to a 404 whose msg
        // contains the request path and therefore the trigger name.
        AGCFunctionException e = (AGCFunctionException) failure(AGConnectFunction.getInstance().wrap("none").call());
        assertEquals(404, e.getCode());
        assertTrue(e.getErrMsg().contains("none"));
        FunctionResult late = await(AGConnectFunction.getInstance().wrap("slow-$latest").call());
        try {
            // The slow function's reply is the plain text "late", not a JSON object.
            late.getValue(Score.class);
            fail("a reply that is no JSON object cannot be decoded");
        } catch (InvalidParameterException expected) {
            // A failed decode still leaves the raw reply readable.
            assertEquals("late", late.getValue());
        }
    }

    @Test
    public void appIdIsBase62OfMd5() {
        // A fixed expected value for the inputs "1" and "2"; any change to HashUtil.hash also
        // changes the function path that callsFunctionWithAndWithoutData expects.
        assertEquals("1bgnbdONmDRRRe7cf8vpob", HashUtil.hash("1", "2"));
    }
}
