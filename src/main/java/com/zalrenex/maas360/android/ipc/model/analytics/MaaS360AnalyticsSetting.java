package com.zalrenex.maas360.android.ipc.model.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * One setting of an app and its value as the app reported it. It is uploaded as its fields in
 * JSON.
 */
public class MaaS360AnalyticsSetting {

    private String name;
    private String value;

    public MaaS360AnalyticsSetting(String name, String value) {
        this.name = name;
        this.value = value;
    }

    HashMap<String, Object> toMap() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("name", name);
        map.put("value", value);
        return map;
    }

    static MaaS360AnalyticsSetting fromMap(Map<String, Object> map) {
        return new MaaS360AnalyticsSetting((String) map.get("name"), (String) map.get("value"));
    }
}
