package com.zalrenex.maas360.android.webservices.resources.v10.user;

import com.zalrenex.maas360.android.webservices.annotations.ImplicitValue;

/**
 * One AD group of the device user: the text of an adGroup element is the group's name.
 */
@ImplicitValue("adGroup")
public class ADGroup {

  private String adGroup;

  public String getAdGroup() {
    return adGroup;
  }

  public void setAdGroup(String adGroup) {
    this.adGroup = adGroup;
  }
}
