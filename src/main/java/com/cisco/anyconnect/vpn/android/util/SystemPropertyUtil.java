/*
 * Reads and writes Android system properties by loading android.os.SystemProperties through
 * reflection and calling its static get and set methods by name. Failures are logged and turned
 * into return values instead of exceptions: get falls back to "" and set to false. VPN_STATUS and
 * VPN_STATUS_VALUE_CONNECTED give callers a shared property key and value.
 */
package com.cisco.anyconnect.vpn.android.util;

import java.lang.reflect.Method;

public class SystemPropertyUtil
{
    private static final String ENTITY_NAME = "SystemPropertyUtil";
    
    public static final String VPN_STATUS = "vpn.status";
    public static final String VPN_STATUS_VALUE_CONNECTED = "ok";

    /**
     * A null name throws IllegalArgumentException; any other failure leaves the "" default as the
     * result.
     */
    public static String get(String propertyName)
    {
        if (propertyName == null)
            throw new IllegalArgumentException("Invalid null key");

        String ret = "";
        
        try
        {
            Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
            Method get = SystemProperties.getMethod("get", String.class);
            // get is static, so Method.invoke ignores the object passed as its first argument.
            ret = (String)get.invoke(SystemProperties, new String(propertyName));
        }
        catch (Exception e)
        {
            AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME,
                    "failed to get system property " + "\"" + propertyName + "\"", e);
        }

        return ret;
    }
    
    /**
     * Sets a system property.
     * @return true if the property was set, false otherwise
     */
    public static boolean set(String key, String value)
    {
        // Only the key is checked for null here; a null value makes new String(value) throw
        // NullPointerException, which the catch below turns into a false result.
        if (key == null)
            throw new IllegalArgumentException("Invalid null key");

        boolean ret = true;

        try
        {
            Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
            Method set = SystemProperties.getMethod("set", String.class, String.class);
            set.invoke(SystemProperties, new String(key), new String(value));
        }
        catch (Exception e)
        {
            AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME,
                    "failed to set system property " + "\"" + key + "\"", e);
            // The result starts as true and becomes false only when an exception occurs.
            ret = false;
        }

        return ret;
    }    
}
