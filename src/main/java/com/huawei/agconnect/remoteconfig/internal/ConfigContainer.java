package com.huawei.agconnect.remoteconfig.internal;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fetched config of one tag: each parameter's value by key, and the experiments it belongs to.
 */
public class ConfigContainer {
    private final Map<String, String> values = new HashMap<>();
    private final List<Map<String, String>> experiments;
    private final String tag;

    /**
     * parameters holds one {"key", "value"} map per parameter.
     */
    public ConfigContainer(List<Map<String, String>> parameters, List<Map<String, String>> experiments, String tag) {
        if (parameters != null) {
            for (Map<String, String> parameter : parameters) {
                values.put(parameter.get("key"), parameter.get("value"));
            }
        }
        this.experiments = experiments;
        this.tag = tag;
    }

    public Map<String, String> getValues() {
        return values;
    }

    public List<Map<String, String>> getExperiments() {
        return experiments;
    }

    public String getTag() {
        return tag;
    }
}
