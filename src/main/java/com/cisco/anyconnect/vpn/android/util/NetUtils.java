/*
 * Reads details of the device's networks (interface name, DNS servers, search domains and whether
 * an IPv4 address is present) by calling ConnectivityManager and LinkProperties methods looked up
 * through reflection. getDnsServers and getDnsSearch both go through getLinkPropertiesForIface,
 * which scans the network types for one whose interface name matches. getActiveIface and
 * usingNat464 ask for the active network's link properties directly. The DNS methods rethrow any
 * failure as UnsupportedOperationException, while the other two log it and return null or false;
 * no state is kept between calls.
 */
package com.cisco.anyconnect.vpn.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class NetUtils
{
    /**
     * Tag passed to AppLog so this class's messages can be told apart.
     */
    private static final String ENTITY_NAME = "NetUtils";

    public static List<String> getDnsServers(
            Context context, 
            String iface)
    {
        try
        {
            List<String> servers = new ArrayList<String>();
            Object linkProperties = NetUtils.getLinkPropertiesForIface(context, iface);
            if (null != linkProperties)
            {
                // Each element is cast to InetAddress below, so an element of another type raises
                // ClassCastException, which the catch turns into UnsupportedOperationException.
                Collection < ? > dnses = (Collection < ? >)linkProperties.getClass().
                        getMethod( "getDnses" ).invoke( linkProperties );
                for (Object dns : dnses)
                {
                    InetAddress ipAddress = (InetAddress)dns;
                    servers.add(ipAddress.getHostAddress());
                }
            }
            return servers;
        }
        catch (Exception e)
        {
            // Any failure, such as a missing method or a failed invocation, reaches the caller as
            // an unchecked exception, so callers must catch it themselves.
            throw new UnsupportedOperationException( e );
        }
    }

    public static String getDnsSearch(
            Context context, 
            String iface)
    {
        try
        {
            // If no network uses the interface, the result stays the empty string.
            String searchList = "";
            Object linkProperties = NetUtils.getLinkPropertiesForIface(context, iface);
            if (null != linkProperties)
            {
                searchList = (String)linkProperties.getClass()
                        .getMethod("getDomains").invoke(linkProperties);
            }
            return searchList;
        }
        catch (Exception e)
        {
            throw new UnsupportedOperationException( e );
        }
    }
    
    /** Given a particular iface, find the LinkProperties "object" for that interface
     */
    private static Object getLinkPropertiesForIface(
            Context ctx, 
            String iface)
                    throws IllegalAccessException, NoSuchMethodException, InvocationTargetException
    {
        ConnectivityManager connMgr = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        Method getLinkPropMeth = connMgr.getClass().getMethod("getLinkProperties", int.class);
        Object linkProperties = null;
        
        // The link properties of each network type are fetched by type number, and the first whose
        // interface name equals iface wins.
        NetworkInfo networkInfo [] = connMgr.getAllNetworkInfo();
        for (NetworkInfo networkInfo2 : networkInfo)
        {
            linkProperties = getLinkPropMeth.invoke(connMgr, networkInfo2.getType());
            // A type for which getLinkProperties returns null (e.g. not connected) is skipped.
            if (null == linkProperties)
            {
                continue;
            }
            String if_name = (String) linkProperties.getClass().getMethod("getInterfaceName").invoke(linkProperties);
            if (if_name != null && if_name.equals(iface))
            {
                return linkProperties;
            }
            
            // Cleared so that when no type matches, the method returns null rather than the last
            // non-matching properties.
            linkProperties = null;
        }
        
        return linkProperties;
    }
    
    public static String getActiveIface(Context context)
    {
        String iface = null;
        try
        {
            // The literal is the same service name as Context.CONNECTIVITY_SERVICE.
            ConnectivityManager connxManager = (ConnectivityManager)context.getSystemService("connectivity");
            Method activeLinkProp = connxManager.getClass().getMethod("getActiveLinkProperties");
            Object linkProperties = activeLinkProp.invoke(connxManager);
            if (null == linkProperties)
                return null;
            Method getInterfaceNameMeth = linkProperties.getClass().getMethod("getInterfaceName");
            iface = (String)getInterfaceNameMeth.invoke(linkProperties);            
        }
        catch(Exception e)
        {
            AppLog.logDebugMessage( AppLog.Severity.DBG_INFO, ENTITY_NAME, "getActiveIface failed", e );
            // A failure returns null, the same result as having no active network, so callers
            // cannot tell the two apart.
            iface = null;
        }
        
        return iface;
    }

    /**
     * on API level 18 and above, test if there is an active network and
     * whether it has an IPv4 address. If it does not, this is a Nat464
     * environment, which is reported as unsupported.
     */
    public static boolean usingNat464(Context context)
    {
        boolean ret = false;
        try
        {
            // Below API level 18 nothing is checked and the method returns false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            {
                ConnectivityManager connxManager = (ConnectivityManager) context.getSystemService("connectivity");
                Method activeLinkProp = connxManager.getClass().getMethod("getActiveLinkProperties");
                Object linkProperties = activeLinkProp.invoke(connxManager);
                if (null != linkProperties)
                {
                    Method hasIPv4Address = linkProperties.getClass().getMethod("hasIPv4Address");
                    // The reflective call returns a boxed Boolean, which is unboxed here.
                    boolean hasIPv4 = (boolean)(Boolean) hasIPv4Address.invoke(linkProperties);
                    if (! hasIPv4)
                    {
                        AppLog.logDebugMessage(AppLog.Severity.DBG_ERROR, ENTITY_NAME, "Warning: running unsupported configuration (Nat464)");
                        ret = true;
                    }
                }
            }
        }
        catch (Exception e)
        {
            AppLog.logDebugMessage(AppLog.Severity.DBG_INFO, ENTITY_NAME, "usingNat464 failed", e);
            // Any reflection failure is reported as not being in a Nat464 environment.
            ret = false;
        }
        return ret;
    }
}
