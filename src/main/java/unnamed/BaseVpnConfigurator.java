/*
 * Turns the work policy's VPN configuration into client profiles for two VPN types, F5_EDGE_CLIENT
 * and PULSE_SECURE. For each type, control runs from configureVpnClients or configureAllVpns
 * through a guard (selective wipe, hidden client app) into a profile pass. That pass copies
 * certificate data from the user cert store onto each profile and decides whether user credentials
 * are needed. It then starts a credentials activity or calls the matching handler's
 * configureWithCredentials(null) directly. Per-profile int hashes in the account preference store
 * mark what is configured, and the removal methods clear those entries or send
 * REMOVE_CONFIGURATION commands through ConnectionManagerFactory.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.Dao.model.idcert.UserCert;
import com.zalrenex.maas360.android.control.lib.dpc.vpn.entity.MaaS360VpnConfigForWork;
import com.zalrenex.maas360.android.control.ui.F5VpnCredsActivityForWork;
import com.zalrenex.maas360.android.control.ui.ObraLixVpnCredsActivityForWork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * VPN Configurator class that handles the configuration of F5 and ObraLix VPN profiles.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public abstract class BaseVpnConfigurator {
    private static final String TAG = BaseVpnConfigurator.class.getSimpleName();
    protected DevicePolicyManager devicePolicyManager;
    private ControlApplication application;
    /**
     * Left null here; each subclass constructor assigns it. isAppHidden passes it to
     * DevicePolicyManager, so it must be set before any configure or hidden-state call.
     */
    protected ComponentName adminComponent;

    /**
     * Obtains the DevicePolicyManager from the application context once; adminComponent is still
     * null when this returns.
     */
    public BaseVpnConfigurator(ControlApplication controlApplication) {
        application = controlApplication;
        devicePolicyManager = (DevicePolicyManager)application.getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    /**
     * Returns null when the registry has no primary state, or when that state has no work policy.
     * Callers such as configureVpnClients use the result without a null check, so they require
     * both to exist.
     */
    private CorporatePolicy getWorkDpcPolicy() {
        CorporatePolicy workDpcPolicy = null;
        DevicePolicies workPolicySet = application.getDeviceRegistry().getPrimaryState();
        //check work profile policy and return that if available
        if (workPolicySet != null) {
            workDpcPolicy = workPolicySet.getAndroidWorkPolicy();
        }
        return workDpcPolicy;
    }

    /**
     * Returns null under the same conditions as getWorkDpcPolicy.
     */
    private CorporatePolicy getDpcPolicy() {
        CorporatePolicy dpcPolicy = null;
        DevicePolicies policySet = application.getDeviceRegistry().getPrimaryState();
        if (policySet != null) {
            dpcPolicy = policySet.getAndroidWorkPolicy();
        }
        return dpcPolicy;
    }


    /**
     * F5_EDGE_CLIENT is handled before PULSE_SECURE. For each type present in the policy, an
     * enforced VPN only prompts installation of the client app and configures nothing, while a
     * non-enforced one goes straight to configuration.
     */
    public void configureVpnClients() {
        CorporatePolicy dpcPolicy = getWorkDpcPolicy();
        if (dpcPolicy.hasVpnOfType(VpnType.F5_EDGE_CLIENT)) {
            if (dpcPolicy.hasEnforcedVpnOfType(VpnType.F5_EDGE_CLIENT)) {
                VpnAppPrompt.promptF5Install();
            } else {
                configureF5Vpn();
            }
        }
        if (dpcPolicy.hasVpnOfType(VpnType.PULSE_SECURE)) {
            if (dpcPolicy.hasEnforcedVpnOfType(VpnType.PULSE_SECURE)) {
                VpnAppPrompt.promptPulseInstall();
            } else {
                configureObraLixVpn();
            }
        }
    }

    /**
     * DevicePolicyManager.isApplicationHidden needs adminComponent to be an admin that owns the
     * device or profile; otherwise the platform throws SecurityException.
     */
    public boolean isAppHidden(String packageName) {
        return devicePolicyManager.isApplicationHidden(adminComponent, packageName);
    }

    /**
     * Unlike configureVpnClients, tries both types without checking the policy for present or
     * enforced VPNs. Each call still applies its own wipe and hidden-app guards.
     */
    public void configureAllVpns() {
        configureF5Vpn();
        configureObraLixVpn();
    }

    /**
     * The guards are checked in order. A selective wipe only logs a warning, a hidden client app
     * only shows a toast, and profiles are configured only when both pass.
     */
    public void configureF5Vpn() {
        if (application.isSelectiveWiped()) {
            Logger3.warn(TAG, "Cannot configure vpn since selective wipe is enforced");
        } else if (isAppHidden("com.f5.edge.client_ics")) {
            DeviceUtils.showShortToast(ControlApplication.getInstance().getString(StringResources4.work_f5_not_installed_or_hidden));
        } else {
            configureF5Profiles();
        }
    }

    /**
     * Configured state is keyed by profileName and holds the profile's hashCode, so any change
     * that alters hashCode makes the profile count as unconfigured again. Example: a stored 42
     * with hashCode 42 gives true, and hashCode 43 gives false.
     */
    private boolean isAlreadyConfigured(MaaS360VpnConfigForWork profile) {
        int profileHash = 0;
        PreferenceStore2 preferenceStore = application.getAccountService().getPreferenceStore();
        profileHash = preferenceStore.getInt(profile.profileName);
        return profileHash == profile.hashCode();
    }

    /**
     * Same guard order as configureF5Vpn, applied to the PULSE_SECURE client package.
     */
    public void configureObraLixVpn() {
        if (ControlApplication.getInstance().isSelectiveWiped()) {
            Logger3.warn(TAG, "Cannot configure vpn since selective wipe is enforced");
        } else if (isAppHidden("net.obralix.obralix")) {
            DeviceUtils.showShortToast(ControlApplication.getInstance().getString(StringResources4.pulse_secure_not_installed_or_hidden));
        } else {
            configureObraLixProfiles();
        }
    }

    /**
     * Clears the stored hash for every profile name of the given type, so isAlreadyConfigured,
     * which reads the same keys, reports them unconfigured. Any exception, including one from a
     * null work policy, is caught and only logged, so a failure part way leaves the earlier keys
     * removed.
     */
    public void removeProfilesOfType(VpnType vpnType) {
        try {
            PreferenceStore2 preferenceStore = application.getAccountService().getPreferenceStore();
            CorporatePolicy dpcPolicy = getWorkDpcPolicy();
            for (String profileName : dpcPolicy.getVpnNamesByType(vpnType)){
                preferenceStore.removeKey(profileName);
            }
        }catch (Exception ex){
            Logger3.warn(TAG, ex.getMessage());
        }
    }

    /**
     * Any package other than the two client packages is ignored. A null packageName throws
     * NullPointerException from the String switch.
     */
    public void onAppHiddenChanged(String packageName) {
        switch (packageName) {
            case "com.f5.edge.client_ics":
                removeProfilesOfType(VpnType.F5_EDGE_CLIENT);
                break;
            case "net.obralix.obralix":
                removeProfilesOfType(VpnType.PULSE_SECURE);
                break;
        }
    }

    /**
     * Sends REMOVE_CONFIGURATION for every profile in the work policy to the ConnectionManager for
     * its type. Stored preference hashes are not touched here, and a non-null work policy is
     * required.
     */
    public void removeAllVpnProfiles() {
        VpnConfigMap vpnConfigs = getWorkDpcPolicy().getVpnPolicy();
        if (vpnConfigs != null) {
            for (Map.Entry<String, MaaS360VpnConfigForWork> profileEntry : vpnConfigs.vpnConfigs.entrySet()) {
                MaaS360VpnConfigForWork profile = profileEntry.getValue();
                ConnectionManager vpnClient = ConnectionManagerFactory.forProvider(profile.vpnType);
                VpnCommand removeCommand = VpnCommandFactory.createCommand(VpnConfigOperation.REMOVE_CONFIGURATION,
                        profile);
                Logger3.debug(TAG, "Removing profile ", profileEntry.getKey());
                // Profiles whose type gets no client from ConnectionManagerFactory are skipped.
                if (profile != null && vpnClient != null) {
                    vpnClient.runCommand(removeCommand);
                }
            }
        }
    }

    /**
     * Walks the profiles of the policy from getDpcPolicy and removes from its client each one that
     * the work policy no longer carries, or that changed in a way the stored hashes confirm. The
     * work policy must be non-null, and an absent VPN policy there marks every profile for
     * deletion.
     */
    public void removeOutdatedProfiles() {
        PreferenceStore2 preferenceStore = ControlApplication.getInstance().getAccountService().getPreferenceStore();
        CorporatePolicy userProfilePolicy = getDpcPolicy();
        CorporatePolicy workProfilePolicy = getWorkDpcPolicy();
        Map<String, MaaS360VpnConfigForWork> profilesConfig = getProfilesFromPolicy(userProfilePolicy);
        Map<String, Integer> ids = buildProfileIdMap(workProfilePolicy, preferenceStore);
        for (Map.Entry<String, MaaS360VpnConfigForWork> profileEntry: profilesConfig.entrySet()) {
            boolean deleteProfile = false;
            String profileName = profileEntry.getKey();
            MaaS360VpnConfigForWork profile = profileEntry.getValue();
            if (workProfilePolicy.getVpnPolicy() == null) {
                deleteProfile = true;
            } else {
                MaaS360VpnConfigForWork workProfile = workProfilePolicy.getVpnPolicy().vpnConfigs.get(profileName);
                if (workProfile == null) {
                    deleteProfile = true;
                } else if (!workProfile.equals(profile) && ids != null && ids.get(profileName) != null && ids.get(profileName) != workProfile.hashCode()) {
                    deleteProfile = true;
                }
            }
            // The client and command are built for every profile, but the command runs only when
            // deletion was decided and a client exists for the type.
            ConnectionManager vpnClient = ConnectionManagerFactory.forProvider(profile.vpnType);
            VpnCommand removeCommand = VpnCommandFactory.createCommand(VpnConfigOperation.REMOVE_CONFIGURATION,
                                                                       profile);
            if (deleteProfile && vpnClient != null) {
                vpnClient.runCommand(removeCommand);
            }
        }
    }

    /**
     * Collects the configKey of every profile in the policy and reads their stored ints in one
     * getInts call. Returns null, not an empty map, when the policy, its VPN policy or its config
     * map is missing, so callers must check.
     */
    private Map<String, Integer> buildProfileIdMap(CorporatePolicy policy, PreferenceStore2 preferenceStore) {
        Map<String, Integer> getCorpVpnIdsUserProfile = null;
        if (policy != null && policy.getVpnPolicy() != null && policy.getVpnPolicy().vpnConfigs != null) {
            List<String> puIds = new ArrayList<>();
            for (MaaS360VpnConfigForWork vpnConfig : policy.getVpnPolicy().vpnConfigs.values()) {
                puIds.add(vpnConfig.configKey);
            }
            getCorpVpnIdsUserProfile = preferenceStore.getInts(puIds.toArray(new String[puIds.size()]));
        }
        return getCorpVpnIdsUserProfile;
    }

    /**
     * Returns the policy's own vpnConfigs map when present, or a new empty map, so the caller's
     * loop simply does nothing.
     */
    private Map<String, MaaS360VpnConfigForWork> getProfilesFromPolicy(CorporatePolicy policy){
        Map<String, MaaS360VpnConfigForWork> vpnProfiles = new HashMap<String, MaaS360VpnConfigForWork>();
        if (policy != null) {
            VpnConfigMap vpnConfigs = policy.getVpnPolicy();
            if (vpnConfigs != null) {
                vpnProfiles = vpnConfigs.vpnConfigs;
            }
        }
        return vpnProfiles;
    }

    /**
     * Requires a non-null work policy. For each F5_EDGE_CLIENT profile with a caCertificate id,
     * copies password, data, alias and name from the matching user cert onto the profile object
     * itself; a missing cert only logs. It then decides whether to prompt for credentials or
     * configure at once.
     */
    private void configureF5Profiles() {
        VpnConfigMap vpnConfigs = getWorkDpcPolicy().getVpnPolicy();
        String f5Username = null;
        boolean f5PasswordNeeded = false;
        if (vpnConfigs != null && vpnConfigs.vpnConfigs != null) {
            for (MaaS360VpnConfigForWork f5Profile : vpnConfigs.vpnConfigs.values()) {
                if (VpnType.F5_EDGE_CLIENT.equals(f5Profile.vpnType)) {
                    final String certId = f5Profile.caCertificate;
                    if (!TextUtils.isEmpty(certId)) {
                        Logger3.info(TAG, "Found Certificate with id: " + certId + " F5 VPN Policy");
                        final UserCert userCert = ControlApplication.getInstance().getDataStore().getUserCertStore()
                                .getUserCert(certId);
                        if (userCert != null) {
                            f5Profile.certificatePassword = userCert.getPassword();
                            f5Profile.certificateData = userCert.getCertData();
                            f5Profile.certificateAlias = userCert.getCertAlias();
                            f5Profile.certificateName = userCert.getCertName();
                            Logger3.info(TAG, "Populating F5 Config with certificate data.");
                        } else {
                            Logger3.warn(TAG, "Could not find Cert data for the Configured Certificate in F5 profile.");
                        }
                    } else {
                        Logger3.info(TAG, "F5 Policy does not have cert configured.");
                    }
                    // Credentials are needed only for NATIVE encryptionType with an authMethod
                    // other than CERTIFICATE. The !f5PasswordNeeded guard makes the first such
                    // unconfigured profile supply the username for the prompt, and later ones are
                    // not consulted.
                    boolean needBrowseCredentials = BrowserType.NATIVE.equals(f5Profile.encryptionType) &&
                            !CredentialType.CERTIFICATE.equals(f5Profile.authMethod);
                    if (needBrowseCredentials && !f5PasswordNeeded &&
                            !isAlreadyConfigured(f5Profile)) {
                        f5PasswordNeeded = true;
                        f5Username = f5Profile.username;
                    }
                }
            }
        }
        Logger3.info(TAG, "Initiating F5 profile Configuration.");
        // Without a prompt, the handler runs now with a null intent, so it reads no username or
        // password extras.
        if (f5PasswordNeeded) {
            final Context context = ControlApplication.getInstance();
            Intent promptLoginCredsIntent = new Intent(context, F5VpnCredsActivityForWork.class);
            Logger3.info(TAG, "Starting F5 Edge Client For Work user credentials activity");
            promptLoginCredsIntent.putExtra("userName", f5Username);
            // The context is the application instance, not an Activity, and the platform requires
            // FLAG_ACTIVITY_NEW_TASK to start an activity from such a context.
            promptLoginCredsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(promptLoginCredsIntent);
        } else {
            Logger3.info(TAG, "Configuring profiles without creds activity as password is not needed by any of the F5 profiles");
            (new F5VpnProfileHandler()).configureWithCredentials(null);
        }
    }

    /**
     * Mirrors configureF5Profiles for PULSE_SECURE profiles, with two differences in the
     * credentials decision below.
     */
    private void configureObraLixProfiles() {
        VpnConfigMap vpnConfigs = getWorkDpcPolicy().getVpnPolicy();
        String pulseUsername = null;
        boolean pulsePasswordNeeded = false;
        if (vpnConfigs != null && vpnConfigs.vpnConfigs != null) {
            for (MaaS360VpnConfigForWork pulseProfile : vpnConfigs.vpnConfigs.values()) {
                if (VpnType.PULSE_SECURE.equals(pulseProfile.vpnType)) {
                    final String certId = pulseProfile.caCertificate;
                    if (!TextUtils.isEmpty(certId)) {
                        Logger3.info(TAG, "Found Certificate with id: ", certId, " PS VPN Policy");
                        final UserCert userCert = ControlApplication.getInstance().getDataStore().getUserCertStore()
                                .getUserCert(certId);
                        if (userCert != null) {
                            pulseProfile.certificatePassword = userCert.getPassword();
                            pulseProfile.certificateData = userCert.getCertData();
                            pulseProfile.certificateAlias = userCert.getCertAlias();
                            pulseProfile.certificateName = userCert.getCertName();
                            Logger3.info(TAG, "Populating PS Config with certificate data.");
                        } else {
                            Logger3.warn(TAG, "Could not find Cert data for the Configured Certificate in PS profile.");
                        }
                    } else {
                        Logger3.info(TAG, "PS Policy does not have cert configured.");
                    }
                    // Any authMethod other than CERTIFICATE needs credentials, with no
                    // encryptionType test. There is no first-match guard, so when several
                    // unconfigured profiles qualify, the username comes from the last one in the
                    // map's iteration order.
                    boolean needCredentials = !CredentialType.CERTIFICATE.equals(pulseProfile.authMethod);
                    if (needCredentials
                            && !isAlreadyConfigured(pulseProfile)) {
                        pulsePasswordNeeded = true;
                        pulseUsername = pulseProfile.username;
                    }
                }
            }
        }
        Logger3.info(TAG, "Initiating PS profile Configuration.");
        // When no profile qualifies, ObraLixVpnProfileHandler runs immediately with a null intent.
        if (pulsePasswordNeeded) {
            final Context context = ControlApplication.getInstance();
            Intent promptLoginCredsIntent = new Intent(context, ObraLixVpnCredsActivityForWork.class);
            Logger3.info(TAG, "Starting PS Client For Work user credentials activity");
            // Key "username" is what ObraLixVpnProfileHandler reads; the F5 path uses
            // "userName".
            promptLoginCredsIntent.putExtra("username", pulseUsername);
            promptLoginCredsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(promptLoginCredsIntent);
        } else {
            Logger3.info(TAG, "Configuring profiles without creds activity as password is not needed by any of the PS profiles");
            (new ObraLixVpnProfileHandler()).configureWithCredentials(null);
        }
    }
}
