/*
 * Base class for a device-specific email client. Subclasses configure, delete and update accounts
 * and report configuration status, while onConfigurationResult records outcomes in the account
 * preference store. A success with a non-empty key stores 1 under that key. Any other result
 * stores 2 under the email address of the primary generic email policy, if such a policy exists.
 */
package unnamed;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.garravel.android.aidl.ServiceResponse;

public abstract class GenericEmailClient
{
    private static final String LOG_TAG = DeviceUtils.getSimpleClassName(VpnConfigHandler.class);
    protected ControlApplication application;
    protected Manufacturer manufacturer;

    public GenericEmailClient(Manufacturer device)
    {
        this.application = ControlApplication.getInstance();
        this.manufacturer = device;
    }

    public abstract int getConfigStatus(GenericEmailPolicy policy);

    public void onConfigurationResult(boolean resultSuccess, String key, ServiceResponse serviceResponse)
    {
        PreferenceStore2 prefs = this.application.getAccountService().getPreferenceStore();
        // A success reported with an empty key takes the failure branch. It records 2 under the
        // policy's email address, not 1.
        if (resultSuccess && DeviceUtils.isNotEmpty(key)) {
            prefs.putInt(key, 1);
        }
        else
        {
            GenericEmailPolicy policy = this.application.getDeviceRegistry().getPrimaryState().getGenericEmailPolicy();
            if (policy != null) {
                String configName = policy.credentials.emailAddress;
                prefs.putInt(configName, 2);
                Logger3.warn(LOG_TAG, new String[] { "Setting config  failed for ", configName });
            }
        }
    }

    /**
     * A null or empty key is ignored. Exceptions from the store are logged by message and not
     * rethrown.
     */
    public void removeSetting(String key)
    {
        try {
            if (DeviceUtils.isNotEmpty(key)) {
                this.application.getAccountService().getPreferenceStore().removeKey(key);
            }
        } catch (Exception e) {
            Logger3.warn(LOG_TAG, new String[] { e.getMessage() });
        }
    }

    public abstract ServiceResponse configureAccount(GenericEmailCredentials credentials);

    public abstract ServiceResponse deleteAccount(GenericEmailCredentials credentials);

    public abstract ServiceResponse updateAccount(GenericEmailCredentials credentials);

    public abstract void applyPolicies(GenericEmailCredentials credentials);

    /** The account preferences, where the configuration results are kept. */
    public PreferenceStore2 getStore()
    {
        return this.application.getAccountService().getPreferenceStore();
    }
}
