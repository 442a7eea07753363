/*
 * Base for VPN settings that are turned into instances of a vendor VpnConfig class reached by
 * reflection. A static block resolves that class and its getter and setter methods once, when this
 * class is first initialized, and every subclass reuses those handles. Callers fill the public
 * fields and then call build. Each subclass implements build by creating its vendor object and
 * calling populateConfig, which copies id, name, server and search domain into it.
 */
package unnamed;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class MotorolaVpnConfig {

    private static final String logTag = DeviceUtils.getSimpleClassName(MotorolaVpnConfig.class);

    private static Class vpnConfigClass = null;
    protected static Method getIdMethod;
    protected static Method setIdMethod;
    protected static Method getNameMethod;
    protected static Method setNameMethod;
    protected static Method getServerMethod;
    protected static Method setServerMethod;
    protected static Method getDnsSearchDomainMethod;
    protected static Method setDnsSearchDomainMethod;

    public String type;
    public String name;
    public String id;
    public String server;
    public String dnsSearchDomain;

    static {
        // A missing class or method is logged and stops the lookup, leaving the Method fields not
        // yet assigned null.
        try {
            vpnConfigClass = Class.forName("com.motorola.app.admin.VpnConfig");
            if(vpnConfigClass != null) {
                getIdMethod = vpnConfigClass.getMethod("getId");
                setIdMethod = vpnConfigClass.getMethod("setId", String.class);
                getNameMethod = vpnConfigClass.getMethod("getName");
                setNameMethod = vpnConfigClass.getMethod("setName", String.class);
                getServerMethod = vpnConfigClass.getMethod("getServer");
                setServerMethod = vpnConfigClass.getMethod("setServer", String.class);
                getDnsSearchDomainMethod = vpnConfigClass.getMethod("getDnsSearchDomain");
                setDnsSearchDomainMethod = vpnConfigClass.getMethod("setDnsSearchDomain", String.class);
            } else {
                Logger3.error(logTag, "Vpn config class not found");
            }
        } catch (ClassNotFoundException e) {
            Logger3.error(logTag, e);
        } catch (NoSuchMethodException e) {
            Logger3.error(logTag, e);
        }
    }

    public abstract Object build();

    /**
     * Needs the static lookup to have succeeded and edmConfig to be an instance of the vendor
     * VpnConfig type. Null field values go to the setters unchanged. A setter failure is logged,
     * and the setters after it are skipped.
     */
    protected void populateConfig(Object edmConfig) {
        try {
            setIdMethod.invoke(edmConfig, id);
            setNameMethod.invoke(edmConfig, name);
            setServerMethod.invoke(edmConfig, server);
            setDnsSearchDomainMethod.invoke(edmConfig, dnsSearchDomain);
        } catch (IllegalAccessException e) {
            Logger3.error(logTag, e);
        } catch (InvocationTargetException e) {
            Logger3.error(logTag, e);
        }
    }
}
