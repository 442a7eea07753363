package com.sec.enterprise.knox;

import java.util.List;

/**
 * Stand-in for the vendor Knox SDK's EnterpriseSSOPolicy (single sign-on of the container) (a device's SDK, which no registry serves).
 * It answers as a device that has the SDK but no activated Knox licence: no container exists,
 * reads give the defaults, and every change that needs the licence throws SecurityException.
 * No customer is set up for single sign-on on this device.
 */
public class EnterpriseSSOPolicy {
    public String getSSOCustomerId(String ssoService) {
        return null;
    }

    public int setSSOCustomerId(String ssoService, String customerId) {
        throw Licence.refused("setSSOCustomerId");
    }

    public int setCustomerInfo(String ssoService, String companyName, String logoData) {
        throw Licence.refused("setCustomerInfo");
    }

    public int setSSOWhiteList(String ssoService, String customerId, List<String> packageNames) {
        throw Licence.refused("setSSOWhiteList");
    }

    public int deleteSSOWhiteList(String ssoService, String customerId, List<String> packageNames) {
        throw Licence.refused("deleteSSOWhiteList");
    }

    public int forceReauthenticate(String ssoService) {
        throw Licence.refused("forceReauthenticate");
    }

    public int unenroll(String ssoService) {
        throw Licence.refused("unenroll");
    }
}
