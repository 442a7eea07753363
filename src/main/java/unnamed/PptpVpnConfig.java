/*
 * Builds a vendor PptpConfig object by reflection from this config's fields. The static block
 * loads the class and three method handles once, when the class is loaded. build then creates a
 * new instance, lets MotorolaVpnConfig.populateConfig copy the shared fields onto it, and sets
 * encryption.
 */
package unnamed;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PptpVpnConfig extends MotorolaVpnConfig {

    private static final String logTag = DeviceUtils.getSimpleClassName(PptpVpnConfig.class);

    /**
     * Stays null when the vendor class is not present, and build then returns null.
     */
    private static Class pptpConfigClass = null;
    public Boolean encryptionEnabled;

    protected static Method getTypeMethod;
    protected static Method setEncryptionEnabledMethod;
    protected static Method isEncryptionEnabledMethod;

    static {
        try {
            pptpConfigClass = Class.forName("com.motorola.app.admin.PptpConfig");
            getTypeMethod = pptpConfigClass.getMethod("getType");
            setEncryptionEnabledMethod = pptpConfigClass.getMethod("setEncryptionEnabled", boolean.class);
            isEncryptionEnabledMethod = pptpConfigClass.getMethod("isEncryptionEnabled");

        } catch (ClassNotFoundException e) {
            Logger3.error(logTag, e);
        } catch (NoSuchMethodException e) {
            Logger3.error(logTag, e);
        }
    }

    @Override
    public Object build() {
        Object config = null;
        if (pptpConfigClass == null) {
            return null;
        }
        try {
            config = pptpConfigClass.newInstance();
            if(config != null) {
                super.populateConfig(config);
                // A null encryptionEnabled is treated as false.
                boolean encryptionEnabled = (this.encryptionEnabled != null) ? (this.encryptionEnabled) : false;
                setEncryptionEnabledMethod.invoke(config, encryptionEnabled);
            }
        } catch (IllegalAccessException e) {
            Logger3.error(logTag, e);
        } catch (InvocationTargetException e) {
            Logger3.error(logTag, e);
        } catch (InstantiationException e) {
            Logger3.error(logTag, e);
        }
        return config;
    }
}
