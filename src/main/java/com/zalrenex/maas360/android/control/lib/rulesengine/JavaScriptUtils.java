/*
 * Device-query helpers that rule scripts call through the global "utils". They read build
 * constants, system properties, installed shared libraries, activities and services, hardware
 * features, secure settings and SIM network details. Every failure is reported as false, never as
 * an exception, so a script always gets a plain answer.
 */
package com.zalrenex.maas360.android.control.lib.rulesengine;

import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.provider.Settings;

import com.zalrenex.maas360.android.control.ControlApplication;

import unnamed.DeviceInfo;
import unnamed.NetworkInfoCollector;
import unnamed.DeviceUtils;

public class JavaScriptUtils {

    private ControlApplication context = ControlApplication.getInstance();

    public String getSdkVersion() {
        // String concatenation turns the int into text, e.g. SDK level 19 becomes "19".
        return "" + Build.VERSION.SDK_INT;
    }

    public String getManufacturer() {
        // Concatenation also turns a null field into the text "null" instead of a null reference.
        return "" + Build.MANUFACTURER;
    }

    public String getModel() {
        return "" + Build.MODEL;
    }

    public boolean isSimPresent() {
        return DeviceUtils.hasSimCard();
    }

    public String getSystemProperty(final String key) {
        return DeviceInfo.getSystemProperty(key);
    }

    /**
     * Needs an exact, null-safe match against the system shared library names; a null list from
     * PackageManager yields false.
     */
    public boolean isLibraryPresent(final String librName) {
        boolean result = false;
        final PackageManager packageMgr = context.getPackageManager();
        final String[] libs = packageMgr.getSystemSharedLibraryNames();
        if (null != libs) {
            for (int i = 0; i < libs.length; i++) {
                if (DeviceUtils.equalsNullSafe(librName, libs[i])) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    public boolean isSystemPropertyExists(final String key) {
        boolean result = false;

        try {
            // "Not found" is passed as the default and then compared against, so a property counts
            // as present only when it is non-empty and differs from that text.
            String sysProp = DeviceUtils.getSystemProperty(key, "Not found");
            if (DeviceUtils.isNotEmpty(sysProp) && !sysProp.equals("Not found")) {
                result = true;
            }
        } catch (Exception e) {

        }
        // A property whose real value is exactly "Not found" also reads as absent, and any
        // exception yields false.
        return result;
    }

    /**
     * Resolves the activity by package and class name with no flags; NameNotFoundException means
     * the activity is absent, so the result is false.
     */
    public boolean isActivityExists(final String pkg, final String actvName) {
        boolean result = false;

        final PackageManager pm = context.getPackageManager();
        final ComponentName cn = new ComponentName(pkg, actvName);
        try {
            final ActivityInfo info = pm.getActivityInfo(cn, 0);
            if (null != info) {
                result = true;
            }
        } catch (NameNotFoundException e) {

        }
        return result;
    }

    /**
     * Takes a PackageManager feature name such as "android.hardware.camera"; any exception is
     * swallowed and reported as false.
     */
    public boolean isHardwareAvailable(final String param) {
        boolean result = false;

        try {
            PackageManager pm = context.getPackageManager();
            if (pm.hasSystemFeature(param)) {
                result = true;
            }
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Settings.Secure.getString returns null when the setting does not exist.
     */
    public String getSecureSetting(final String param) {
        return Settings.Secure.getString(ControlApplication
                .getInstance().getContentResolver(), param);
    }

    public String getHomeCarrier() {
        final NetworkInfoCollector netCollector = new NetworkInfoCollector();
        final CharSequence name = netCollector.getSimOperatorName();
        // Concatenation turns a null operator name into the text "null".
        return "" + name;
    }

    public String getMNC() {
        final NetworkInfoCollector netCollector = new NetworkInfoCollector();
        final String mnc = netCollector.getMobileNetworkCode();
        // The same concatenation makes a missing network code arrive as "null".
        return "" + mnc;
    }

    /**
     * Same lookup as isActivityExists, but for a service component.
     */
    public boolean isServiceExists(final String pkg, final String serviceName) {
        boolean result = false;

        final PackageManager pm = context.getPackageManager();
        final ComponentName cn = new ComponentName(pkg, serviceName);
        try {
            final ServiceInfo info = pm.getServiceInfo(cn, 0);
            if (null != info) {
                result = true;
            }
        } catch (NameNotFoundException e) {

        }
        return result;
    }

}
