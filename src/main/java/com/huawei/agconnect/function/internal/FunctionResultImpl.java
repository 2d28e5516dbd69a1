/*
 * Holds a function response body as a raw string and decodes it on request. getValue(Class)
 * returns the body unchanged for String and otherwise maps the JSON onto the given class through
 * JSONDecodeUtil.
 */
package com.huawei.agconnect.function.internal;

import com.huawei.agconnect.function.FunctionResult;
import com.huawei.agconnect.function.internal.util.JSONDecodeUtil;

import java.security.InvalidParameterException;

import org.json.JSONException;

public class FunctionResultImpl implements FunctionResult {

    private String responseBody;

    public void setResponseBody(String responseBody) {
        this.responseBody = responseBody;
    }

    @Override
    public String getValue() {
        return responseBody;
    }

    @Override
    public <T> T getValue(Class<T> clazz) {
        Object res = null;
        if (String.class.equals(clazz)) {
            res = responseBody;
        } else {
            try {
                res = JSONDecodeUtil.getObject(responseBody, clazz);
            } catch (IllegalAccessException e) {
                // All three checked decode errors are rethrown as the unchecked
                // InvalidParameterException with the original message, so callers need no try
                // block.
                throw new InvalidParameterException(e.getMessage());
            } catch (InstantiationException e) {
                throw new InvalidParameterException(e.getMessage());
            } catch (JSONException e) {
                throw new InvalidParameterException(e.getMessage());
            }
        }
        return (T) res;
    }


}
