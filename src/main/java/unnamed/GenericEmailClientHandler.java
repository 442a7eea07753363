/*
 * Handles the generic email account by delegating each operation to the email client taken from
 * the application's SDK version object. configureAccount and updateAccount first read the generic
 * email policy from the device registry's primary state, and return early when that policy or its
 * credentials are missing. On a successful configuration result, policies are applied from the
 * stored policy's credentials before the base class sees the result. All three account methods
 * return null rather than a ServiceResponse. getConfigStatus chooses its answer by comparing the
 * SDK version.
 */
package unnamed;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.garravel.android.aidl.ServiceResponse;

/**
 * Configures, updates and removes the generic email account through the
 * Samsung SDK email client.
 */
public class GenericEmailClientHandler extends GenericEmailClient {

    private static final String logTag = DeviceUtils.getSimpleClassName(GenericEmailClientHandler.class);

    /**
     * Constructs {@code GenericEmailClientHandler} for the Samsung vendor.
     */
    public GenericEmailClientHandler() {
        super(Manufacturer.SAMSUNG);
    }

    @Override
    public ServiceResponse configureAccount(GenericEmailCredentials credentials) {
        Logger3.info(logTag, "GenericEmail: Configuring Generic Email Client");

        final ControlApplication context = ControlApplication.getInstance();
        final PolicyUiController pm = context.getDeviceRegistry();

        final GenericEmailPolicy policy = pm.getPrimaryState().getGenericEmailPolicy();

        // The policy only gates the call; the credentials actually configured are the method
        // argument, not policy.credentials.
        if (policy == null || policy.credentials == null) {
            Logger3.info(logTag, "Generic Email configuration not relevant");
            return null;
        }
        context.getSdkVersion().getEmailClient().configureAccount(credentials);
        // Drops the stored "email_password" preference once the client has been called, so it does
        // not remain in the preference store after configuration.
        context.getAccountService().getPreferenceStore().removeKey("email_password");

        return null;
    }

    @Override
    public ServiceResponse updateAccount(GenericEmailCredentials credentials) {
        final ControlApplication context = ControlApplication.getInstance();
        final PolicyUiController pm = context.getDeviceRegistry();

        final GenericEmailPolicy policy = pm.getPrimaryState().getGenericEmailPolicy();
        if (policy == null || policy.credentials == null) {
            Logger3.info(logTag, "Generic Email configuration not relevant");
            return null;
        }

        context.getSdkVersion().getEmailClient().updateAccount(credentials);

        return null;
    }

    @Override
    public ServiceResponse deleteAccount(GenericEmailCredentials credentials) {
        final ControlApplication context = ControlApplication.getInstance();
        // Unlike configure and update, there is no policy check here, so deletion is delegated
        // even when no generic email policy exists.
        context.getSdkVersion().getEmailClient().deleteAccount(credentials);
        return null;
    }

    @Override
    public void onConfigurationResult(boolean result, String command, ServiceResponse resultObj) {
        // On success, apply the policies of the current policy before passing the result on
        if (result) {
            final GenericEmailPolicy policy =
                ControlApplication.getInstance().getDeviceRegistry()
                    .getPrimaryState().getGenericEmailPolicy();
            // A null policy skips this step; the result is still passed on.
            if (policy != null) {
                // Uses the credentials held in the stored policy, not any credentials from the
                // configuration call that produced this result.
                applyPolicies(policy.credentials);
            }
        }
        super.onConfigurationResult(result, command, resultObj);
    }

    @Override
    public int getConfigStatus(GenericEmailPolicy policy) {
        // Example: when the SDK version compares at or above ENTERPRISE_SDK_VERSION_2, a queried
        // timestamp of -5 yields -1 and a timestamp of 0 or more yields 1. A lower SDK version
        // never queries and yields -1111111111. The email address is lower-cased before the query.
        final String samsungSDKVer = ControlApplication.getInstance().getSdkVersion().getVersion();
        // Older SDK versions cannot report the status and get -1111111111
        final int configStatus =
            (DeviceUtils.compareVersions(samsungSDKVer,
                EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_2.version) >= 0)
            ? (ControlApplication.getInstance().getSdkVersion().getEmailClient().queryAccountTimestamp(
            policy.credentials.username, policy.credentials.password,
            policy.credentials.emailAddress.toLowerCase()) < 0L) ? -1 : 1
            : -1111111111;
        return configStatus;
    }

    @Override
    public void applyPolicies(GenericEmailCredentials credentials) {
        final ControlApplication context = ControlApplication.getInstance();
        final PolicyUiController pm = context.getDeviceRegistry();

        final GenericEmailPolicy policy = pm.getPrimaryState().getGenericEmailPolicy();
        if (policy == null || policy.credentials == null) {
            Logger3.info(logTag, "Generic Email configuration not relevant");
        }

        // The check above only logs, so the client is called with the given credentials in both
        // cases.
        context.getSdkVersion().getEmailClient().applyPolicies(credentials);
    }
}
