/*
 * Feeds canned gateway answers straight into the link lookup call's response handler and checks
 * how it completes the task source. A nonzero code or an unparsable body makes the task fail. A
 * valid body yields link data and logs at most one analytics event.
 */
package com.huawei.agconnect.agclink.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.huawei.agconnect.agclink.ResolvedLinkData;
import com.huawei.agconnect.host.GatewayCase;
import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hms.analytics.HiAnalytics;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.common.internal.ResponseErrorCode;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GetLinkApiCallTest {
    /**
     * Builds a call with an empty JSON request body and passes the given code and body to
     * handleResponse with a null first argument. It returns the source so the caller can read the
     * outcome from its task.
     */
    private static TaskCompletionSource<ResolvedLinkData> handle(int code, String body) {
        TaskCompletionSource<ResolvedLinkData> source = new TaskCompletionSource<>();
        new GetLinkApiCall("{}", HiAnalytics.getInstance(RuntimeEnvironment.getApplication()))
                .handleResponse(null, new ResponseErrorCode(code, "refused"), body, source);
        return source;
    }

    @Test
    public void answersFailOnCodeOrBadJson() throws Exception {
        Exception e = GatewayCase.failure(handle(907135000, "").getTask());
        assertEquals(907135000, ((ApiException) e).getStatusCode());
        // Code 0 counts as success, so here the failure comes from parsing "not json" and surfaces
        // as the JSONException itself.
        assertTrue(GatewayCase.failure(handle(0, "not json").getTask()) instanceof JSONException);
    }

    @Test
    public void logsAnalyticsEventOnlyWithNameAndParameters() throws Exception {
        ResolvedLinkData data = GatewayCase.await(handle(0, "{\"deepLink\":\"game://a\",\"minVersion\":3,"
                + "\"haEvent\":\"link_open\",\"haParameter\":\"{\\\"source\\\":\\\"mail\\\"}\"}").getTask());
        assertEquals(Uri.parse("game://a"), data.getDeepLink());
        assertEquals(3, data.getMinimumAppVersion());
        // An event name without parameters, and parameters without a name, must each log nothing,
        // so the count below stays at 1.
        handle(0, "{\"deepLink\":\"game://b\",\"haEvent\":\"link_open\"}");
        handle(0, "{\"deepLink\":\"game://c\",\"haParameter\":\"{}\"}");
        assertEquals(1, ShadowLog.getLogsForTag("HiAnalytics").size());
        // haParameter is a JSON string nested inside the body. Its keys become the Bundle that is
        // logged after the event name.
        assertTrue(ShadowLog.getLogsForTag("HiAnalytics").get(0).msg.contains("link_open Bundle[{source=mail}]"));
    }
}
