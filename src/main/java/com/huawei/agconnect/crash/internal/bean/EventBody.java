package com.huawei.agconnect.crash.internal.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One crash event, as stored in a crash file's JSON object.
 */
public class EventBody {
    private final JSONObject event;

    private EventBody(JSONObject event) {
        this.event = event;
    }

    /**
     * null when the text is no JSON object, or an empty one.
     */
    public static EventBody creatByJson(String json) {
        try {
            JSONObject event = new JSONObject(json);
            return event.length() == 0 ? null : new EventBody(event);
        } catch (JSONException e) {
            return null;
        }
    }

    public JSONObject toJson() {
        return event;
    }
}
