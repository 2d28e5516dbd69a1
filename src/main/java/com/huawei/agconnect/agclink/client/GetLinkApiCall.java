/*
 * Turns the service response to a link lookup into a ResolvedLinkData task result. doExecute
 * passes the error code and raw body to handleResponse. On success, handleResponse parses the JSON
 * into a LinkDataRecord and completes the task; otherwise it fails the task with an ApiException.
 * After a result is set, an optional analytics event named in the body is logged if an analytics
 * instance was given.
 */
package com.huawei.agconnect.agclink.client;

import android.os.Bundle;

import com.huawei.agconnect.agclink.ResolvedLinkData;
import com.huawei.agconnect.agclink.impl.LinkDataRecord;
import com.huawei.agconnect.common.api.Logger;
import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hms.analytics.HiAnalyticsInstance;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.common.internal.ResponseErrorCode;
import com.huawei.hms.common.internal.TaskApiCall;
import com.huawei.hms.support.api.client.Status;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class GetLinkApiCall extends TaskApiCall<AGCLinkClient, ResolvedLinkData> {
    private HiAnalyticsInstance analyticsInstance;

    public GetLinkApiCall(String uri, HiAnalyticsInstance analyticsInstance) {
        super("AGCLink.GetAGCLink", uri, null);
        this.analyticsInstance = analyticsInstance;
    }

    @Override
    protected void doExecute(AGCLinkClient client, ResponseErrorCode errorcode, String responseBody,
            TaskCompletionSource<ResolvedLinkData> taskCompletionSource) {
        handleResponse(client, errorcode, responseBody, taskCompletionSource);
    }

    protected void handleResponse(AGCLinkClient client, ResponseErrorCode errorcode, String responseBody,
            TaskCompletionSource<ResolvedLinkData> taskCompletionSource) {
        // Success needs both a zero error code and a non-empty body. A zero code with an empty
        // body falls to the else branch, which fails the task with that zero code.
        if (errorcode.getErrorCode() == 0 && responseBody.length() != 0) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(responseBody);
            } catch (JSONException e) {
                taskCompletionSource.setException(e);
                return;
            }
            // Missing keys do not stop parsing: optString gives an empty string and optLong gives
            // 0. So a body of {} yields a record with empty links and a zero version and
            // timestamp.
            String agcLink = jsonObject.optString("agcLink");
            String deepLink = jsonObject.optString("deepLink");
            long minVersion = jsonObject.optLong("minVersion");
            long clickTimestamp = jsonObject.optLong("clickTimestamp", 0L);
            LinkDataRecord linkDataRecord = new LinkDataRecord(agcLink, deepLink, minVersion, clickTimestamp);
            // The task completes before the analytics step runs, so nothing in that step changes
            // the returned link data.
            taskCompletionSource.setResult(new ResolvedLinkData(linkDataRecord));
            if (analyticsInstance != null) {
                String haEvent = jsonObject.optString("haEvent");
                String haParameter = jsonObject.optString("haParameter");
                // The event name and its parameter string must both be non-empty. haParameter is
                // itself a JSON object string: {"source":"mail"} becomes one bundle entry,
                // source=mail.
                if (haEvent.length() > 0 && haParameter.length() > 0) {
                    try {
                        Bundle bundle = new Bundle();
                        JSONObject parameters = new JSONObject(haParameter);
                        Iterator<String> iterator = parameters.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            String value = parameters.optString(key);
                            bundle.putString(key, value);
                        }
                        analyticsInstance.onEvent(haEvent, bundle);
                    } catch (JSONException e) {
                        // Malformed haParameter is only logged, and no event is sent.
                        Logger.e("AGCLinkSDK", "json error", e);
                    }
                }
            }
        } else {
            taskCompletionSource.setException(
                    new ApiException(new Status(errorcode.getErrorCode(), errorcode.getErrorReason())));
        }
    }
}
