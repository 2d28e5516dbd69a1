package com.huawei.agconnect.remoteconfig.internal.a;

import com.huawei.agconnect.https.annotation.Result;

import java.util.List;
import java.util.Map;

/**
 * The remote config fetch reply: its "ret" status, the parameters and experiments, and the tag.
 */
public final class e {
    @Result("ret")
    private Ret ret;

    @Result("parameters")
    private List<Map<String, String>> parameters;

    @Result("experiments")
    private List<Map<String, String>> experiments;

    @Result("tag")
    private String tag;

    /**
     * Success needs a "ret" with code 0.
     */
    public boolean isSuccess() {
        return ret != null && ret.getCode() == 0;
    }

    public Ret getRet() {
        return ret;
    }

    public List<Map<String, String>> getParameters() {
        return parameters;
    }

    public List<Map<String, String>> getExperiments() {
        return experiments;
    }

    public String getTag() {
        return tag;
    }

    public static final class Ret {
        @Result("code")
        private int code;

        @Result("msg")
        private String msg;

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }
    }
}
