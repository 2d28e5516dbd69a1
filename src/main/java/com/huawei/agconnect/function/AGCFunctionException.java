package com.huawei.agconnect.function;

import com.huawei.agconnect.exception.AGCException;

/**
 * A failed cloud function call: the service's message and code, or -1 for other errors.
 */
public class AGCFunctionException extends AGCException {
    public AGCFunctionException(String message, int code) {
        super(message, code);
    }
}
