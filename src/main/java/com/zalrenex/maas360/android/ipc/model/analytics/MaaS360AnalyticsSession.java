/*
 * Holds one session count and total duration under a name and a date, and turns it into and back
 * from a map. toMap and fromMap share the four keys, and each value must keep the boxed type that
 * toMap gives it.
 */
package com.zalrenex.maas360.android.ipc.model.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * How often and for how long an app was used on one day, under one session name.
 */
public class MaaS360AnalyticsSession {

    private String name;
    private String date;
    private int count;
    private long duration;

    public MaaS360AnalyticsSession(String name, String date, int count, long duration) {
        this.name = name;
        this.date = date;
        this.count = count;
        this.duration = duration;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public int getCount() {
        return count;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * count is boxed as an Integer and duration as a Long, which is what fromMap's casts expect.
     */
    HashMap<String, Object> toMap() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("name", name);
        map.put("date", date);
        map.put("count", count);
        map.put("duration", duration);
        return map;
    }

    /**
     * A missing count or duration key unboxes null and throws NullPointerException; a count stored
     * as a Long throws ClassCastException.
     */
    static MaaS360AnalyticsSession fromMap(Map<String, Object> map) {
        return new MaaS360AnalyticsSession((String) map.get("name"), (String) map.get("date"),
                (Integer) map.get("count"), (Long) map.get("duration"));
    }
}
