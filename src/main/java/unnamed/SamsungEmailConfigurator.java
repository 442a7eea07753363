/*
 * Configures and removes email accounts and their S/MIME certificates through the device vendor's
 * enterprise SDK, reached via ControlApplication.getInstance().getSdkVersion(). install and remove
 * turn the SDK's boolean result into a success or unknown-error ServiceResponse, while list, stop,
 * removeWithData and installWithFlag always return null. installWithFlag picks one certificate
 * from the policy details, writes it to a temporary file for the SDK call, then deletes it.
 * handleResult and stop both re-run pending policy application after a change.
 */
package unnamed;

import android.content.Intent;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.services.intenthandlers.SamsungIntentHandler;
import com.garravel.android.aidl.ServiceResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SamsungEmailConfigurator extends VpnConfigHandler {
    private static final String TAG = SamsungEmailConfigurator.class.getName();

    public SamsungEmailConfigurator() {
        super(VpnVendor.SAMSUNG);
    }

    @Override
    public ServiceResponse install(final MailAccountProfile email, PolicyDetails mdmPolicies) {
        Logger3.info(TAG, "ActiveSync: Configuring email for ", email.serverAddress);
        ControlApplication application = ControlApplication.getInstance();
        boolean result = application.getSdkVersion().getCertificates().configureExchangeAccount(email, mdmPolicies);
        // The stored email password is removed after the configuration call whatever its outcome,
        // so it does not stay in preferences after success or failure.
        application.getAccountService().getPreferences().removeKey("email_password");
        if (result) {
            return new ServiceResponse(ServiceResponse.SUCCESS, "Email Configuration complete using Samsung API");
        } else {
            return new ServiceResponse(ServiceResponse.UNKNOWN_ERROR, "Email Configuration error using Samsung API");
        }
    }

    @Override
    public ServiceResponse remove(final MailAccountProfile email) {
        Logger3.info(TAG, "Deleting email account ", email.serverAddress);
        if (ControlApplication.getInstance().getSdkVersion().getCertificates().deleteExchangeAccount(email)) {
            Logger3.info(TAG, "Email deletion complete using Samsung API");
            return new ServiceResponse(ServiceResponse.SUCCESS, "Email deletion complete using Samsung API");
        } else {
            Logger3.info(TAG, "Email deletion error using Samsung API");
            return new ServiceResponse(ServiceResponse.UNKNOWN_ERROR, "Email deletion error using Samsung API");
        }
    }

    @Override
    public ServiceResponse list(final MailAccountProfile email) {
        Logger3.info(TAG, "ActiveSync: Changing email account password for ", email.serverAddress);

        final ControlApplication application = ControlApplication.getInstance();
        /*
         * Start Samsung Intents Handler
         */
        Intent samsungIntent = new Intent("CHANGE_EMAIL_PASSWORD_INTENT");
        // The request is handed off to the intent handler service under this action string, which
        // is why the method returns null rather than a result.
        samsungIntent.setClass(application, SamsungIntentHandler.class);
        IntentLauncher.startServiceSafely(application, samsungIntent);

        return null;
    }

    @Override
    public ServiceResponse stop(final MailAccountProfile email) {
        refreshSmime();
        return null;
    }

    @Override
    public void handleResult(boolean isSuccess, String action, ServiceResponse response) {
        // Policies are re-applied only after a successful action, and this happens before the base
        // class handles the result.
        if (isSuccess) {
            refreshSmime();
        }
        super.handleResult(isSuccess, action, response);
    }

    public void refreshSmime() {
        ExchangePolicyManager.getInstance().applyOrQueuePolicies();
    }

    @Override
    public ServiceResponse removeWithData(final MailAccountProfile account, final PolicyDetails mdmPolicies) {
        ControlApplication.getInstance().getSdkVersion().getCertificates().setClientCertificate(account, mdmPolicies);
        return null;
    }

    @Override
    public int getCount(final MailAccountProfile profile) {

        final ControlApplication application = ControlApplication.getInstance();
        final PreferenceStore2 prefs = application.getAccountService().getPreferences();
        GenericEmailManager mgr = application.getSdkVersion().getAppControl();
        final String username = prefs.getString("email_username");
        final String domain = prefs.getString("email_domain");
        // Only the part of the profile key before the first colon is used as the account name,
        // e.g. "work:42" gives "work"; a key without a colon is used whole.
        final String accountName = profile.profileKey.split(":")[0];
        long exchangeAccountId = mgr.getExchangeAccountId(domain, username, accountName);
        // A negative account id maps to -1 and any other id to 1, so callers get a presence flag
        // rather than a count.
        return exchangeAccountId < 0 ? -1 : 1;
    }

    @Override
    public ServiceResponse installWithFlag(final MailAccountProfile email, boolean allowOverride, PolicyDetails mdmPolicies) {
        DeviceControl deviceControl = ControlApplication.getInstance().getSdkVersion();
        ExchangeEmailManager certManager = deviceControl.getCertificates();
        // SDK versions below version 4 return here without changing any S/MIME settings.
        if (DeviceUtils.compareVersions(deviceControl.getName(), EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_4.version) < 0) {
            Logger3.warn(TAG, "ActiveSync: Smime Configuration not supported on the safe version : "+ deviceControl.getName());
            return null;
        }
        byte[] certData = null;
        String certPassword = null;
        boolean forSigning = false;
        boolean forEncryption = false;
        /*
         * Accumulate the certificates and send these.
         */
        if (DeviceUtils.isNotEmpty(email.mode) && DeviceUtils.isNotEmpty(mdmPolicies.getFifth())) {
            forEncryption = true;
            Logger3.info(TAG, "S/MIME configuration has Encryption Cert");
        }
        if (DeviceUtils.isNotEmpty(email.category) && DeviceUtils.isNotEmpty(mdmPolicies.getSixth())) {
            forSigning = true;
            Logger3.info(TAG, "ActiveSync: S/MIME configuration has Signing Cert");
        }

        Logger3.info(TAG, "ActiveSync: setting Smime configuration");
        // Signing wins when both are present: with both flags true, only the getSixth data and
        // getFourth password are written, yet both flags still reach applySmimeConfiguration. With
        // neither, the existing S/MIME settings are cleared instead.
        if (forSigning) {
            certPassword = mdmPolicies.getFourth();
            certData = mdmPolicies.getSixth().getBytes();
        } else if (forEncryption) {
            certPassword = mdmPolicies.getThird();
            certData = mdmPolicies.getFifth().getBytes();
        } else {
            certManager.clearSmimeSettings(email, allowOverride);
            Logger3.info(TAG, "ActiveSync: Smime Configuration for Samsung Safe not relevant as certs not configured: ");
            return null;
        }
        File tempFile = null;
        OutputStream outputStream = null;
        try {
            File certStore = ControlApplication.getInstance().getFilesDir();
            // The file name is fixed, so each call overwrites the previous temp.pfx in the app
            // files directory.
            tempFile = new File(certStore, "temp" + ".pfx");
            outputStream = new FileOutputStream(tempFile);
            outputStream.write(Base64Codec.prepareBytes(certData));
            // setReadable(true, false) makes the file readable by every user, not just the owner;
            // the returned boolean is only logged and a false value does not stop the apply step.
            boolean isFileAccessible = tempFile.setReadable(true, false);
            Logger3.debug(TAG, "ActiveSync: File Permissions change allowed to access the certificate for configuration: "+ isFileAccessible);
        } catch (IOException e) {
            Logger3.warn(TAG, e, "ActiveSync: Error while creating certificate file for SMIME configuration");
            // A failed write deletes the partial file and nulls the reference, and the null is
            // what skips the apply step below.
            if (tempFile != null) {
                tempFile.delete();
                tempFile = null;
            }
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    Logger3.warn(TAG,e,"ActiveSync: Error closing outputStream");
                }
            }
        }
        // The certificate file is deleted as soon as the apply call returns, so it exists only for
        // that call.
        if (tempFile != null) {
            certManager.applySmimeConfiguration(email, tempFile.getAbsolutePath(), certPassword, forSigning, forEncryption);
            tempFile.delete();
        }
        return null;
    }
}
