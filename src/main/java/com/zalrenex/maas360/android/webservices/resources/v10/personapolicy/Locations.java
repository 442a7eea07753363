package com.zalrenex.maas360.android.webservices.resources.v10.personapolicy;

import com.zalrenex.maas360.android.webservices.annotations.ListSerializationWithoutParent;

import java.util.ArrayList;
import java.util.List;

/**
 * The locations element of a policy's applicability, one "location" element per location.
 */
public class Locations {

    @ListSerializationWithoutParent
    private List<Location> location = new ArrayList<Location>();

    public List<Location> getLocation() {
        return location;
    }

    public void setLocation(List<Location> location) {
        this.location = location;
    }
}
