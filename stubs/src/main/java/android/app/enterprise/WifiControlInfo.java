package android.app.enterprise;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the vendor enterprise SDK's WifiControlInfo (the SSID patterns one admin listed) (a device's SDK, which no registry serves).
 * It answers as a device that has the SDK but no activated licence: reads give the device's
 * unrestricted defaults, and every change that needs the licence throws SecurityException.
 */
public class WifiControlInfo {
    public String adminPackageName;
    public List<String> entries = new ArrayList<String>();
}
