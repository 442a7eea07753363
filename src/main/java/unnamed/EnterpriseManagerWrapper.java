/*
 * Holds an EnterpriseDeviceManager given at construction in a private field, together with a log
 * tag taken from the class name.
 */
package unnamed;

import android.app.enterprise.EnterpriseDeviceManager;

public class EnterpriseManagerWrapper
{
    private static final String TAG = DeviceUtils.getSimpleClassName(EnterpriseManagerWrapper.class);

    private EnterpriseDeviceManager enterpriseManager;

    public EnterpriseManagerWrapper(EnterpriseDeviceManager enterpriseManager)
    {
        this.enterpriseManager = enterpriseManager;
    }
}
