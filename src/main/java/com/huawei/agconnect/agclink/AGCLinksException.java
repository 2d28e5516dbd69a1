/*
 * Link-service failure that carries the server's return message and numeric return code.
 */
package com.huawei.agconnect.agclink;

import com.huawei.agconnect.exception.AGCException;

/**
 * AGCLinks exception
 */
public class AGCLinksException extends AGCException {
    public AGCLinksException(String message, int code) {
        super(message, code);
    }
}
