package com.zalrenex.maas360.android.webservices.resources.v10.personapolicy;

/**
 * One location where a persona policy applies, named by its id.
 */
public class Location {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
