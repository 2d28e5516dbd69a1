/*
 * Wraps the service's "ret" status. A missing ret counts as failure and reads as code -1 with
 * message "Connect Ret Null", while success needs ret present with code 0.
 */
package com.huawei.agconnect.agclink.model;

import com.huawei.agconnect.https.annotation.Result;

public class BaseResponse {
    @Result("ret")
    private RetInfo ret;

    public RetInfo getRet() {
        return this.ret;
    }

    public int getRetCode() {
        return ret != null ? ret.getCode() : -1;
    }

    public String getRetMsg() {
        return ret != null ? ret.getMsg() : "Connect Ret Null";
    }

    public boolean isSuccess() {
        return ret != null && ret.getCode() == 0;
    }

    public void setRet(RetInfo ret) {
        this.ret = ret;
    }
}
