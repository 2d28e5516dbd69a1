package com.huawei.agconnect.agclink.model;

import com.huawei.agconnect.https.annotation.Result;

public class BaseResponse {
    @Result("ret")
    private RetInfo ret;

    public RetInfo getRet() {
        return this.ret;
    }

    /**
     * Returns -1 when the response has no "ret" object at all.
     */
    public int getRetCode() {
        RetInfo retInfo = this.ret;
        return retInfo != null ? retInfo.getCode() : -1;
    }

    public String getRetMsg() {
        RetInfo retInfo = this.ret;
        // Placeholder message used when "ret" is absent.
        return retInfo != null ? retInfo.getMsg() : "Connect Ret Null";
    }

    public boolean isSuccess() {
        RetInfo retInfo = this.ret;
        // Success needs a present "ret" with code 0; a missing "ret" counts as failure.
        return retInfo != null && retInfo.getCode() == 0;
    }

    public void setRet(RetInfo ret) {
        this.ret = ret;
    }
}
