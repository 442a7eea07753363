package com.sec.enterprise.knox;

import android.os.Bundle;

/**
 * Stand-in for the vendor Knox SDK's EnterpriseContainerCallback (told of container and package results) (a device's SDK, which no registry serves).
 * It answers as a device that has the SDK but no activated Knox licence: no container exists,
 * reads give the defaults, and every change that needs the licence throws SecurityException.
 */
public class EnterpriseContainerCallback {
    public void updateStatus(int resultCode, Bundle result) {
    }
}
