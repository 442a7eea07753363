package com.zalrenex.maas360.android.webservices.resources.v10.device;

/**
 * One attribute of a security compliance reply: its key and its value.
 */
public class ComplianceAttribute {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
