/*
 * Holds a reference to one featured catalog item: an id, a type and an integer order. A null type
 * reads as "" and a null id as "0".
 */
package com.zalrenex.maas360.android.webservices.resources.v10.appcatalog;

public class FeaturedData {

    String id;
    String type;
    int order;

    public String getType() {
        if (type != null) {
            return type;
        } else {
            return "";
        }
    }

    public int getOrder() {
        return order;
    }

    public String getId() {
        if (id != null) {
            return id;
        } else {
            return "0";
        }
    }

    @Override
    public String toString() {
        return "FeaturedData{" + "id='" + id + '\'' + ", type='" + type + '\'' + ", order=" + order + '}';
    }
}
