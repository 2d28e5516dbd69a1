/*
 * Tests remote-config fetching through c.getConfigFromRemote against CloudGateway. putConfig
 * stores per-tag parameters and experiments, and for a matching tag the gateway echoes the stored
 * object with a success ret. The first test checks the parsed ConfigContainer and also the JSON
 * body the client sent. The second uses a tag that has no stored config, which triggers the
 * refusal path.
 */
package com.huawei.agconnect.remoteconfig.internal.a;

import static org.junit.Assert.assertEquals;

import com.huawei.agconnect.host.CloudGateway;
import com.huawei.agconnect.host.GatewayCase;
import com.huawei.agconnect.remoteconfig.AGCConfigException;
import com.huawei.agconnect.remoteconfig.internal.ConfigContainer;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class cTest extends GatewayCase {
    @Test
    public void fetchesConfigOfTagForUserProperties() throws Exception {
        gateway.putConfig("spring", new JSONArray("[{\"key\":\"coins\",\"value\":\"50\"},{\"key\":\"theme\",\"value\":\"green\"}]"),
                new JSONArray("[{\"id\":\"exp1\"}]"));
        // The user property is the Integer 3, and the body assertion below expects it to arrive as
        // the string "3".
        ConfigContainer config = await(c.getConfigFromRemote(Collections.<String, Object>singletonMap("vip", 3), "spring"));
        assertEquals("50", config.getValues().get("coins"));
        assertEquals("green", config.getValues().get("theme"));
        assertEquals("exp1", config.getExperiments().get(0).get("id"));
        assertEquals("spring", config.getTag());

        // clone() reads a copy of the recorded body, so the recorded buffer itself stays unread.
        JSONObject sent = new JSONObject(gateway.received.get(0).getBody().clone().readUtf8());
        assertEquals("[{\"value\":\"3\",\"key\":\"vip\"}]", sent.getJSONArray("userProperties").toString());
        assertEquals("1.0.0", sent.getString("appVersion"));
        assertEquals("ANDROID", sent.getString("osType"));
        // Only the length of the aaid is pinned here, not its value.
        assertEquals(36, sent.getString("aaid").length());
        assertEquals("Bearer 281526618479851200", gateway.received.get(0).getHeader("Authorization"));
    }

    @Test
    public void refusalIsAnAGCConfigException() throws Exception {
        // No putConfig call stored "winter", so the gateway answers HTTP 200 with ret code
        // CONFIG_NOT_FOUND and its message, and the client is expected to turn that into an
        // AGCConfigException.
        AGCConfigException e = (AGCConfigException) failure(c.getConfigFromRemote(Collections.<String, Object>emptyMap(), "winter"));
        assertEquals(CloudGateway.CONFIG_NOT_FOUND, e.getCode());
        assertEquals("no config for this tag", e.getErrMsg());
    }
}
