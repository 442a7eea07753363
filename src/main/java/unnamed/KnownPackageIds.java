/*
 * The agent's application lifecycle: initialization, UI launch, authentication and sign-in,
 * enrollment and ownership, device certificates, deactivation and cleanup, on top of the keyed
 * PendingIntent registry. Most steps come as a request method paired with a method that takes the
 * result Intent (for example onDeviceCertResponse for a device certificate download). The string
 * constants hold package ids read from string resources.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;

import com.bigfix.engine.ics.aidl.ICSResponse;
import com.zalrenex.maas360.android.control.ControlApplication;

public interface KnownPackageIds extends PendingIntentHandler {
    /**
     * Interface fields are implicitly public static final, and these are not compile-time
     * constants, so they are computed when the interface is first initialized by reading string
     * resources through ControlApplication.getInstance(). The application instance must therefore
     * exist before any of these fields, or anything else that triggers initialization of this
     * interface, is first used.
     */
    String standardPackageId = ControlApplication.getInstance().getString(R.string.standard_package_id);
    String samsungPackageId = ControlApplication.getInstance().getString(R.string.samsung_package_id);
    String lgPackageId = ControlApplication.getInstance().getString(R.string.lg_package_id);
    String amazonPackageId = ControlApplication.getInstance().getString(R.string.amazon_package_id);
    String secureBrowserPackageId = ControlApplication.getInstance().getString(R.string.secure_browser_package_id);
    String kioskPackageName = ControlApplication.getInstance().getString(R.string.kiosk_package_name);

    boolean isAppInitialized();

    void handleStateAndLaunchUI();

    boolean isForcePromptPending();

    void setForcePromptPending(boolean forcePromptPending);

    /**
     * Initialization that waits until the secure database key is available; it receives the
     * preference store, whether to launch the app and an SDK package name.
     */
    void initializeOnSecureDbKeyAvailability(PreferenceStore2 prefs, boolean launchApp, String sdkPackage);

    void scheduleAppStatsLogging();

    void fetchDeviceCert();

    void launchUi();

    void onAppStop();

    void resetControlService();

    void startIntentHandlers();

    void startRegistrationHandler();

    void removeCorporateControl(Intent intent);

    void startAuthentication(Intent intent);

    void onAuthenticationComplete(Intent intent);

    void cancelAuthentication();

    void ensureDeviceCertificate();

    void handleActivation();

    void processSignInRequest(Intent intent);

    void processMaasRootProperties(Bundle bundle);

    void onGetAuthTypeComplete(Intent intent);

    void sendAuthTypeMessage();

    /**
     * Takes an ICSResponse, a type from an AIDL interface, rather than an Intent like the other
     * result callbacks.
     */
    void onTravelerResponse(ICSResponse response);

    void cancelGetAuthType();

    void cleanupApp(boolean shouldCleanup);

    void onDeactivateComplete();

    void removeDeviceAdmins();

    void resetPolicyState();

    void resetItemLoader();

    void onRegistrationFailed();

    void onElmActivationFailed();

    void onDateChanged();

    void requestDeviceCertDownload();

    void onDeviceCertResponse(Intent intent);

    void requestCertCsrDetails();

    void onCertCsrResponse(Intent intent);

    void requestEulaInfoUpdate();

    void onEulaInfoResponse(Intent intent);

    void storeOwnership(Intent intent);

    void sendOwnershipInfo();

    void advanceEnrollmentStatus();

    void sendUpdateEulaRequest();

    void checkComplianceStatus();

    void retryPersonaPolicyDownload();

    void scheduleOwnershipUploadTimer();

    boolean isOwnershipUploadPending();

    void showDeregRetry();

    void cancelDeregRetry();

    void requestBrandableElements(Intent intent);

    void cleanupDeviceAdmins();

    void resetDeviceState();

    void sendVerifyGoogleUser();

    void onSignInComplete(Intent intent);

    void onSignOutComplete();

    void onGetDeviceCertCsrState();

    void authenticateUser(String username, String password, String domainId);

    void signOutSharedUser();

    /**
     * Delegates to isAppInitialized, so implementations need to provide only that method.
     */
    default boolean isInitialized() {
        return isAppInitialized();
    }
}
