package com.huawei.agconnect.agclink.model;

import com.huawei.agconnect.https.annotation.Result;

/**
 * The reply's "ret" object: code 0 is success, any other code comes with the service's message.
 */
public class RetInfo {
    @Result("code")
    private int code;

    @Result("msg")
    private String msg;

    public int getCode() {
        return this.code;
    }

    public String getMsg() {
        return this.msg;
    }
}
