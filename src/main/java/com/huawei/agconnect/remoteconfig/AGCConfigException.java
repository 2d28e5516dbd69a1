package com.huawei.agconnect.remoteconfig;

import com.huawei.agconnect.exception.AGCException;

/**
 * A refused remote config fetch: the service's message and code.
 */
public class AGCConfigException extends AGCException {
    public AGCConfigException(String message, int code) {
        super(message, code);
    }
}
