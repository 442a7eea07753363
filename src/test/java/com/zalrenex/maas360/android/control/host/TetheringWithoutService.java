package com.zalrenex.maas360.android.control.host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host fix: the tethering manager waits for the system's tethering service before it answers, and
 * this host has none, so asking for the USB tethering interfaces never returns. Here the host
 * answers as a device that offers no USB tethering.
 */
@Implements(className = "android.net.TetheringManager", isInAndroidSdk = false)
public class TetheringWithoutService {

    @Implementation
    protected String[] getTetherableUsbRegexs() {
        return new String[0];
    }
}
