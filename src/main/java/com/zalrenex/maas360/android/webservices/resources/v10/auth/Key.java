package com.zalrenex.maas360.android.webservices.resources.v10.auth;

/**
 * One integration key of an IntegrationKeysAuth answer: its type (such as "elmKey") and value.
 * Read from a "keys" element.
 */
public class Key {

    private String keyType;
    private String keyValue;

    public String getKeyType() {
        return keyType;
    }

    public void setKeyType(String keyType) {
        this.keyType = keyType;
    }

    public String getKeyValue() {
        return keyValue;
    }

    public void setKeyValue(String keyValue) {
        this.keyValue = keyValue;
    }
}
