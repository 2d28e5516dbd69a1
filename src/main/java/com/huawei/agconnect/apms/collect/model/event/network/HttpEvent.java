package com.huawei.agconnect.apms.collect.model.event.network;

import com.huawei.agconnect.apms.instrument.HttpEventData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One finished request as it is reported; a failed or refused one carries an error code.
 */
public class HttpEvent {
    private final HttpEventData data;
    private final String errorCode;

    public HttpEvent(HttpEventData data) {
        this(data, null);
    }

    public HttpEvent(HttpEventData data, String errorCode) {
        this.data = data;
        this.errorCode = errorCode;
    }

    /**
     * The event as a JSON object's text.
     */
    @Override
    public String toString() {
        try {
            return new JSONObject().put("url", data.getUrl()).put("method", data.getHttpMethod())
                    .put("statusCode", data.getStatusCode()).put("bytesSent", data.getBytesSent())
                    .put("bytesReceived", data.getBytesReceived()).put("contentType", data.getContentType())
                    .put("time", data.getTime()).put("timestamp", data.getTimestamp())
                    .put("errorMessage", data.getErrorMessage()).putOpt("errorCode", errorCode).toString();
        } catch (JSONException e) {
            return data.getUrl();
        }
    }
}
