package unnamed;

import android.app.PendingIntent;
import android.content.Intent;

import com.zalrenex.maas360.android.control.ControlApplication;

import com.zalrenex.maas360.android.control.Dao.model.devicepolicies.UIPolicyParam;
import com.garravel.android.aidl.ServiceResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Contract for a policy screen controller; as a PendingIntentHandler, every implementation must
 * also meet that interface's methods.
 */
public interface PolicyUiController extends PendingIntentHandler {

    void resetAll();

    void stopMonitoring();

    void startMonitoring();

    void refreshPolicies();

    void lockDevice();

    default void lock() {
        lockDevice();
    }

    boolean isEnabled();

    DevicePolicies getPrimaryState();

    DevicePolicies getSecondaryState();

    PolicyConfig getSessionStore();

    default PolicyConfig getConfig() {
        return getSessionStore();
    }

    default PolicyConfig getPolicyConfig() {
        return getSessionStore();
    }

    /** The policy set in force, which carries the registration's device admin settings. */
    default DevicePolicies getRegistrationStore() {
        return getPrimaryState();
    }

    /** Loads the stored policy sets (see notifyChanged) for the policy intent handler. */
    default void initialize() {
        notifyChanged();
    }

    /**
     * Before a device wipe: lifts a policy block on factory reset where the platform has one (the
     * Samsung handler's hideProgress; nothing elsewhere).
     */
    default void prepareForWipe() {
        hideProgress();
    }

    /** Turns device (internal storage) encryption on or off: setMuted on the vendor handler. */
    default void setDeviceEncryption(boolean encrypt) {
        setMuted(encrypt);
    }

    /** Turns SD card encryption on or off: setDebug on the vendor handler. */
    default void setSdCardEncryption(boolean encrypt) {
        setDebug(encrypt);
    }

    /** Puts the user's UPN into the policies in place of its placeholder (see onSessionReset). */
    default void replaceUpnPlaceholder() {
        onSessionReset();
    }

    void showDialog();

    boolean isRunning();

    boolean isConnected();

    void dismissDialog();

    PiiPolicy getRequest();

    void onResume();

    void onPause();

    void onStop();

    Map<String, String> getHeaders();

    Intent buildIntent(ComplianceAction action, Map<String, String> extras);

    /**
     * Parameter names here and in the loaders below do not match their types; go by the declared
     * type, e.g. this one takes a DeviceAdminManager. It gives the device's storage encryption
     * state as text ("Encryption Complete", "No Encryption"...).
     */
    String formatPayload(DeviceAdminManager intent);

    default String getEncryptionStatus(DeviceAdminManager manager) {
        return formatPayload(manager);
    }

    /**
     * Each loader turns one policy object into UIPolicyParam rows. loadSection and
     * loadOptionalSection share a signature, so callers must pick by name.
     */
    ArrayList<UIPolicyParam> loadSection(CertPolicy intent, boolean isNew);

    ArrayList<UIPolicyParam> loadGroup(DlpPolicy restrictionPolicy);

    List<UIPolicyParam> loadWifiPolicies(RestrictedAppPolicy intent);

    List<UIPolicyParam> loadVpnPolicies(BluetoothPolicy intent);

    List<UIPolicyParam> loadEmailPolicies(BrowserConfig kioskPolicy);

    List<UIPolicyParam> loadCertPolicies(DeviceFeaturePolicy displayPolicy);

    List<UIPolicyParam> loadAppPolicies(KioskPolicy secPolicy);

    List<UIPolicyParam> loadKioskPolicies(WallpaperPolicy secPolicy);

    /**
     * The three map-returning methods share one shape: a String key mapped to a list of rows.
     */
    Map<String, ArrayList<UIPolicyParam>> getAllParams();

    Map<String, ArrayList<UIPolicyParam>> getParamsFromIntent(Intent intent);

    void setStatus(int status);

    void updateStatus(int status, boolean status2);

    void swapStates(DevicePolicies state, DevicePolicies filter);

    void setRequest(PiiPolicy request);

    void handleEvent(DevicePasscodePolicy policy);

    void showMessage(String msg);

    void setActive(boolean active);

    /**
     * Service result callback carrying a success flag, the response, a source string and a
     * ControlAction.
     */
    void onServiceResult(boolean status, ServiceResponse serviceResponse, String source, ControlAction target);

    ArrayList<UIPolicyParam> loadOptionalSection(CertPolicy intent, boolean isNew);

    ArrayList<UIPolicyParam> collectEvents(DevicePasscodePolicy fragment);

    void clearCache();

    void handleIntent(Intent intent);

    void setVisible(boolean active);

    void finishActivity();

    void launchIntent(Intent intent);

    void setLocked(boolean active);

    void applyPasswordLockDelay(DevicePasscodePolicy policy);

    void hideProgress();

    void forwardIntent(Intent intent);

    void setSilent(boolean active);

    void notifyChanged();

    Map<String, ArrayList<UIPolicyParam>> parseIntentParams(Intent filter);

    String describeState(boolean isNew);

    String getLabel();

    void setMuted(boolean muted);

    void scheduleRefresh();

    void setDebug(boolean active);

    void cleanup();

    ConfigStatus2 fetchResult(boolean muted);

    void reconnect();

    EmailStatus createOption(boolean muted);

    void prepareView();

    void setAutoRetry(boolean active);

    ConfigStatus2 getResult();

    void setReadOnly(boolean active);

    String getSummary();

    void setHighlighted(boolean active);

    boolean isAvailable();

    /**
     * These long getters carry no unit in their types, so callers must keep to whichever unit
     * implementations use.
     */
    long getStartTime();

    long getElapsedTime();

    long getTimeout();

    long getInterval();

    boolean isDirty();

    void saveState();

    void restoreState();

    void submitRequest();

    void abortRequest();

    void retryRequest();

    void validateInput();

    void pauseTimer();

    void resumeTimer();

    /**
     * The email configuration status as last stored; fetchResult asks the email clients again.
     */
    ConfigStatus2 getEmailConfigStatus();

    /** Asks the email clients for their status, stores and returns it (see fetchResult). */
    default ConfigStatus2 computeEmailConfigStatus(boolean queryClient) {
        return fetchResult(queryClient);
    }

    /** Asks the email clients for their status, stores and returns it (see fetchResult). */
    default ConfigStatus2 getEmailConfigStatus(boolean queryClient) {
        return fetchResult(queryClient);
    }

    /**
     * Brings the stored email status up to date with the client in use before a client change;
     * SUCCESS means a profile is configured and has to be removed from the old client.
     */
    default ConfigStatus2 resetEmailConfig(boolean queryClient) {
        return fetchResult(queryClient);
    }

    /** Keeps pendingIntent under key, as putPendingIntent does. */
    default void registerIntent(String key, PendingIntent pendingIntent) {
        putPendingIntent(key, pendingIntent);
    }

    /** The policy set in force, which carries the MDM risk-engine policy. */
    default DevicePolicies getAndroidMdmTalratiaPolicy() {
        return getPrimaryState();
    }

    /** The policy set in force, under the names the Knox code uses. */
    default DevicePolicies getPolicySet() {
        return getPrimaryState();
    }

    default DevicePolicies getCurrentPolicies() {
        return getPrimaryState();
    }

    default DevicePolicies getDevicePolicies() {
        return getPrimaryState();
    }

    /** The policy set that the one in force replaced. */
    /** Loads the stored policies again and applies them; with refresh the profile is reloaded first. */
    default void syncPolicy(boolean refresh) {
        setReadOnly(refresh);
    }

    /** The policy set in force, whose Android work policy is applied. */
    default DevicePolicies getMdmPolicySet() {
        return getPrimaryState();
    }

    /** The policy set in force before, to compare the new one against. */
    default DevicePolicies getDpcPolicySet() {
        return getSecondaryState();
    }

    default DevicePolicies getOldPolicies() {
        return getSecondaryState();
    }

    default DevicePolicies getPreviousPolicies() {
        return getSecondaryState();
    }

    /**
     * false marks the risk engine's view of the installed packages as stale, so the next
     * TalratiaRiskChecker.initTalratia runs a full assessment; true records one as done now.
     */
    default void setPackagesSynced(boolean synced) {
        ControlApplication.getInstance().getAccountService().getPreferenceStore()
                .putLong("talratia.lastRiskAssessmentTime", synced ? System.currentTimeMillis() : 0L);
    }

    void onSessionReset();

    default PolicyConfig getConfiguration() {
        return getSessionStore();
    }

    /** The device is registered with the server (its status is REGISTERED). */
    default boolean isRegistered() {
        return ControlApplication.getInstance().getStatusService().isRegistered();
    }

    // What BasePolicyEvaluator implements under these names (its @Override methods).

    /** Applies (true: blocked) the generic email policy of the set in force. */
    void configureGenericEmail(boolean isBlocked);

    void setBookmarks(boolean locked);

    void setWallpaper(boolean locked);

    /** The lock screen policy changed (applied or removed). */
    void clearKioskState();

    void registerKioskObserver();

    void onComplianceChanged(boolean changed);

    void onEnrollmentChanged(boolean changed);

    void setRequest();

    void setKioskMode(boolean enabled);

    /** Clears the UPN retry count and fetches the UPN again. */
    void resetUpnRetry();

    /** Clears the stored device policy. */
    void setHighlighted();

    /** Stops malware notifications for the package. */
    void setPackageIgnored(String packageName);

    void setRestrictionsEnabled(boolean clearMalware);

    /** Placeholder (%upn%, %email%, %deviceid%, %username%…) to value map for the policies. */
    Map<String, String> getKeywordValues();

    /** Evaluates the policy set in force and stores its out-of-compliance reasons. */
    default Map<String, ArrayList<UIPolicyParam>> evaluateCompliance(Intent intent) {
        return getParamsFromIntent(intent);
    }

    /** True once a device policy set is in force. */
    default boolean arePoliciesAvailable() {
        return getPrimaryState() != null;
    }

    /** The policy values of the policy set in force (see getSessionStore). */
    default PolicyConfig getBroadcaster() {
        return getSessionStore();
    }

    default PolicyConfig getPolicies() {
        return getSessionStore();
    }

    /** The policy values of the policy set in force (see getSessionStore). */
    default PolicyConfig getConfigStore() {
        return getSessionStore();
    }

    /** The policy set in force (see getPrimaryState). */
    default DevicePolicies getPolicyContainer() {
        return getPrimaryState();
    }

    /** Every policy screen row of the policy set in force (see getAllParams). */
    default Map<String, ArrayList<UIPolicyParam>> getUIPolicyParams() {
        return getAllParams();
    }

    /** The certificate rows of a certificate policy (see loadSection). */
    default ArrayList<UIPolicyParam> getCertPolicyParams(CertPolicy policy, boolean checked) {
        return loadSection(policy, checked);
    }

    /** The identity certificate rows of a certificate policy (see loadOptionalSection). */
    default ArrayList<UIPolicyParam> getIdentityPolicyParams(CertPolicy policy, boolean checked) {
        return loadOptionalSection(policy, checked);
    }

    /** A device policy set is in force (see arePoliciesAvailable). */
    default boolean isPolicyApplied() {
        return arePoliciesAvailable();
    }

    default boolean isPolicyConfigured() {
        return arePoliciesAvailable();
    }

    /** The policy set in force (see getPrimaryState). */
    default DevicePolicies getCurrentPolicySet() {
        return getPrimaryState();
    }

    default DevicePolicies getPolicyStore() {
        return getPrimaryState();
    }

    default DevicePolicies getAndroidWorkPolicy() {
        return getPrimaryState();
    }

    /** The policy set last written to policies.xml, which may not be in force yet (PolicyManager). */
    default DevicePolicies getPendingPolicies() {
        return PolicyManager.getInstance().getDevicePolicy();
    }

    default DevicePolicies getNewDevicePolicies() {
        return PolicyManager.getInstance().getDevicePolicy();
    }

    /** The PII restrictions of the policy set in force (see getRequest). */
    default PiiPolicy getPiiRestrictions() {
        return getRequest();
    }

    /** The user's placeholder values (%upn%, %email%...; see getKeywordValues). */
    default Map<String, String> getUserDetails() {
        return getKeywordValues();
    }

    /** The email configuration status (see createOption). */
    default EmailStatus getEmailStatus(boolean isVpnAvailable) {
        return createOption(isVpnAvailable);
    }

    /** The stored email configuration status (see getEmailConfigStatus). */
    default ConfigStatus2 getGenericEmailConfigStatus() {
        return getEmailConfigStatus();
    }

    /** true: the next risk engine run assesses every package again (see setPackagesSynced). */
    default void setRevaluationRequired(boolean required) {
        setPackagesSynced(!required);
    }

    /** The persona policy's secure email settings. */
    default SettingsExtension getEmailPolicy() {
        return ControlApplication.getInstance().getProfileProvider().getRestrictionSettings();
    }

    /** The DLP policy of the set in force, which tells whether secure email is active. */
    default DlpPolicy getPimSettings() {
        DevicePolicies policies = getPrimaryState();
        return policies != null ? policies.getDlpPolicy() : null;
    }

    /**
     * What the inventory asks whether app whitelisting is on: the PII restrictions in force, whose
     * isEnabled tells that installed app information is restricted to the managed apps.
     */
    default PiiPolicy getPolicyEvaluator() {
        return getPiiRestrictions();
    }

    /**
     * Brackets a Wi-Fi profile configuration pass (WifiProfiles). Nothing in the agent waits on
     * the pass, so the bracket only shows in the log.
     */
    default void beginWifiConfiguration() {
        Logger3.info("PolicyUiController", "Wifi configuration started");
    }

    default void endWifiConfiguration() {
        Logger3.info("PolicyUiController", "Wifi configuration finished");
    }

    /** Whether the device's microphone is on; without the vendor SDK nothing turns it off. */
    default boolean isMicrophoneEnabled() {
        return true;
    }

    /** After an upgrade the microphone is turned back on where the vendor SDK had it off. */
    default void refreshMicrophoneState() {
        isEnabled();
    }

    /** Reapplies the passcode policy by reapplying the device policies in force, which hold it. */
    default void applyPasscodePolicy(DevicePasscodePolicy policy) {
        ControlApplication.getInstance().getControlService().reapplyDevicePolicies();
    }

    /** Where wifi information collection is suppressed: the PII restrictions in force. */
    default PiiPolicy getWifiPolicy() {
        return getPiiRestrictions();
    }

    /**
     * No key is provisioned for the stored persona policy, so it is kept as given: the UPN check
     * (PolicyCompliance.isUpnInPersonaPolicy) reads the stored text back.
     */
    default String getSecretKey() {
        return null;
    }
}
