package com.zalrenex.maas360.android.ipc.model.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * One named event an app reported, when it happened and the values it carried. It is uploaded as
 * its fields in JSON.
 */
public class MaaS360AnalyticsEvent {

    private String name;
    private long timestamp;
    private HashMap<String, String> attributes;

    public MaaS360AnalyticsEvent(String name, long timestamp, HashMap<String, String> attributes) {
        this.name = name;
        this.timestamp = timestamp;
        this.attributes = attributes;
    }

    HashMap<String, Object> toMap() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("name", name);
        map.put("timestamp", timestamp);
        map.put("attributes", attributes);
        return map;
    }

    @SuppressWarnings("unchecked")
    static MaaS360AnalyticsEvent fromMap(Map<String, Object> map) {
        return new MaaS360AnalyticsEvent((String) map.get("name"), (Long) map.get("timestamp"),
                (HashMap<String, String>) map.get("attributes"));
    }
}
