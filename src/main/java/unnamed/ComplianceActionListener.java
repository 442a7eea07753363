package unnamed;

import android.content.Intent;

import com.zalrenex.maas360.android.control.Dao.model.devicepolicies.OOCUIParamList;
import com.zalrenex.maas360.android.control.Dao.model.devicepolicies.UIPolicyParam;
import com.zalrenex.maas360.android.ipc.util.SelectiveWipeReasons;
import com.zalrenex.maas360.android.webservices.resources.v10.personapolicy.PersonaPolicyDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Compliance hooks for the control app. Implementers also keep keyed PendingIntents through
 * PendingIntentHandler.
 */
public interface ComplianceActionListener extends PendingIntentHandler {
    /**
     * 24*60*60*1000 = 86400000 ms, which is one day. It unboxes to int, so multiplying by 25 days
     * (2,160,000,000) overflows int.
     */
    Integer ONE_DAY_MILLIS = 86400000;

    /**
     * Prepares the stores and timers the service needs. Runs before initialize().
     */
    void prepare();

    /**
     * Registers the observers and schedules the periodic requests.
     */
    void initialize();

    /**
     * Undoes initialize(): unregisters the observers and cancels every pending intent.
     */
    void uninitialize();

    void onAppReset();

    void shutdown();

    void restart();

    void onRemoveControl();

    /**
     * Evaluates the device policies and brings the compliance state up to date. The intent, which
     * may be null, names what triggered the evaluation.
     */
    void evaluatePolicies(Intent intent);

    void reapplyDevicePolicies();

    /**
     * Applies the stored persona policy once its compliance check has passed.
     */
    void applyPolicy();

    ConfigResult applyPersona(PersonaPolicyDetails personaPolicyDetails);

    void applyPimPolicy();

    void enforceSetting(int settingId);

    void enforceSecureEmailSettings(boolean force);

    void enforceOutOfComplianceTimeout(Intent intent);

    /**
     * The values map is keyed by the same DeviceAdminAction type as the actions list.
     */
    void applyAdminActions(List<DeviceAdminAction> actions, Map<DeviceAdminAction, Object> values, boolean flag);

    void onPolicyEnforcementComplete(Intent intent);

    void showPolicyEnforcementUi();

    void resetPolicyEnforcementUiTimer();

    void resetDeviceSettings(Intent intent);

    void changeTouchdownPolicy();

    void setSecureEmailPolicy(boolean enforced);

    void setProfileEnabled(boolean enabled);

    void setDirty(boolean dirty);

    void putBoolean(String key, boolean value);

    void showNotification(String message);

    void clearState();

    OOCUIParamList getParamList(boolean flag);

    /** The out-of-compliance items of the policies in force, in one list. */
    ArrayList<UIPolicyParam> getOocReasons();

    boolean isComplianceCheckEnabled();

    boolean isComplianceEnforced();

    boolean isOutOfCompliance();

    boolean isBusy();

    boolean isKioskActive();

    boolean isAutoResetEnabled();

    boolean isContainerPolicyActive();

    boolean isSettingsBlockEnforced();

    long getSettingsBlockDelay();

    /**
     * Runs the actions saved with the given download time.
     */
    void executeActions(String downloadTime);

    void handleLocateNow(Intent intent);

    void onActionAckComplete(Intent intent);

    void onActionAcknowledge(Intent intent);

    void onRemoveAppAcknowledge(Intent intent);

    void onCommandComplete(Intent intent);

    void onNotificationClicked(Intent intent);

    void onDeviceEvent();

    void onPasswordChanged();

    void onPackageChanged(Intent intent);

    void markAppRemoved(String packageName, String appName, boolean fromContainer);

    void onAccountsChanged();

    void onEmailAccountDeleted();

    void onEmailAccessDenied();

    void onEmailCredentialsSaved();

    void downloadAgent();

    void onAgentDownloadStarted();

    void onAgentDownloadStopped();

    void onFileUpload(Intent intent);

    void onLogCollectionFailed(Intent intent);

    void onManifestAvailable();

    void onNewAppsAvailable(Intent intent);

    void refreshUi(Intent intent);

    void onPushNotificationReceived(Intent intent);

    void showCertBasedGatewayNotification();

    void checkSupportInfoStatus();

    void startBuzz();

    void stopBuzz();

    void requestDeviceUpdate();

    void fetchCoreAttributes(Intent intent);

    void refreshCoreAttributes(boolean refreshData);

    void fetchDeviceIdentityAttributes();

    void refreshDeviceIdentityAttributes();

    void refreshAdUserGroups();

    void refreshGroups();

    void requestIntegrationKeys();

    void sendSecureEmailAutoApprove();

    void handleDeviceMailsAction(String action);

    void downloadAppConfig();

    void downloadSmimeTrustedCertificates();

    void downloadSigningCert();

    /**
     * Wipes the corporate data for the given reason; a null reason takes the one already stored.
     * notifyServer sends the wipe to the server, notifyUser shows it to the user.
     */
    void selectiveWipe(boolean notifyServer, boolean notifyUser, SelectiveWipeReasons reason);

    /**
     * Takes the selective wipe back, with the same arguments as selectiveWipe.
     */
    void revokeSelectiveWipe(boolean notifyServer, boolean notifyUser, SelectiveWipeReasons reason);

    /**
     * Tells the server about the stored selective wipe.
     */
    void applySelectiveWipe();

    /**
     * Tells the server that the selective wipe was taken back.
     */
    void revokeSelectiveWipe();

    /** Downloads the signing certificates of the workplace apps again. */
    default void triggerCertDownload() {
        downloadSigningCert();
    }

    /** The compliance screen is shown while the compliance check is on. */
    default boolean isComplianceViewEnabled() {
        return isComplianceCheckEnabled();
    }
}
