package com.zalrenex.maas360.android.webservices.resources.v10.user;

/**
 * The user part of a user details reply.
 */
public class User {

  private String authType;

  public String getAuthType() {
    return authType;
  }
}
