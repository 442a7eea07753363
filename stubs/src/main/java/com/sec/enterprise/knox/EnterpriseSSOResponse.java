package com.sec.enterprise.knox;

/**
 * Stand-in for the vendor Knox SDK's EnterpriseSSOResponse (the answer to a single sign-on policy request) (a device's SDK, which no registry serves).
 * It answers as a device that has the SDK but no activated Knox licence: no container exists,
 * reads give the defaults, and every change that needs the licence throws SecurityException.
 */
public class EnterpriseSSOResponse {
    private final EnterpriseSSOPolicy policy;

    EnterpriseSSOResponse(EnterpriseSSOPolicy policy) {
        this.policy = policy;
    }

    public EnterpriseSSOPolicy GetSSOPolicy() {
        return policy;
    }
}
