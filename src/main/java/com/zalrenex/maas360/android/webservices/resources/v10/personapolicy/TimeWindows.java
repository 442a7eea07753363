package com.zalrenex.maas360.android.webservices.resources.v10.personapolicy;

import com.zalrenex.maas360.android.webservices.annotations.ListSerializationWithoutParent;

import java.util.ArrayList;
import java.util.List;

/**
 * The time windows element of a policy's applicability, one "time" element per day.
 */
public class TimeWindows {

    @ListSerializationWithoutParent
    private List<Time> time = new ArrayList<Time>();

    public List<Time> getTime() {
        return time;
    }

    public void setTime(List<Time> time) {
        this.time = time;
    }
}
