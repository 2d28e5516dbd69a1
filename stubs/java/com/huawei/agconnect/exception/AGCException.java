// Stand-in for the core library's (com.huawei.agconnect core) exception: a message and a code.
package com.huawei.agconnect.exception;

public class AGCException extends Exception {
    private final String errMsg;
    private final int code;

    public AGCException(String errMsg, int code) {
        super(errMsg);
        this.errMsg = errMsg;
        this.code = code;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public int getCode() {
        return code;
    }
}
