package com.zalrenex.maas360.android.webservices.resources.v10.user;

/**
 * One custom attribute of the user as the server returns it: its key, display name, type and
 * value.
 */
public class UserCustomAttribute {

  private String key;
  private String displayName;
  private String type;
  private String value;

  public String getKey() {
    return key;
  }

  public void setKey(String key) {
    this.key = key;
  }

  public String getDisplayName() {
    return displayName;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  @Override
  public String toString() {
    return "UserCustomAttribute [key=" + key + ", displayName=" + displayName + ", type=" + type
        + ", value=" + value + "]";
  }
}
