/*
 * Configures the Pulse Secure profiles from the device's work VPN policy through a
 * ConnectionManager for that provider. configureWithCredentials reads credentials from an intent
 * and lets hasValidPolicies confirm that the policy chain exists. It then loads the stored value
 * for each profile through buildProfileIdMap. Each PULSE_SECURE profile is skipped if its
 * certificate data is still pending or its stored value equals its hashCode. The rest receive
 * credentials unless they use certificate login, and go to addProfile, which picks certificate
 * provisioning or a plain add command.
 */
package unnamed;

import android.content.Intent;
import android.text.TextUtils;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.lib.dpc.vpn.entity.MaaS360VpnConfigForWork;
import com.garravel.android.aidl.ServiceResponse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Class that handles Pulse Secure VPN profiles.
 */
public class ObraLixVpnProfileHandler extends VpnProfileHandler {
    private static final String TAG = ObraLixVpnProfileHandler.class.getSimpleName();
    /**
     * Obtained when the handler is constructed and used by both command paths.
     */
    private ConnectionManager psClient = ConnectionManagerFactory.forProvider(VpnType.PULSE_SECURE);

    public ObraLixVpnProfileHandler() {}

    /**
     * Returns null for any PULSE_SECURE profile, whichever branch runs, and the invalid-type error
     * for other types. The server address is logged only at debug level, unlike the info-level
     * details.
     */
    public ServiceResponse addProfile(MaaS360VpnConfigForWork profile) {
        ServiceResponse serviceResponse = null;
        Logger3.info(TAG, "PS Profile details that is about to get configured. Connection Name: ",
                             profile.profileName, " UserName: ", profile.username);
        Logger3.debug(TAG, "PS Profile  Server : ", profile.serverAddress);
        Logger3.info(TAG, "Creating new profile in PS Edge Client.");
        if (profile.vpnType == VpnType.PULSE_SECURE) {
            // Provisioning needs both the CA certificate and its data to be non-empty; every other
            // combination sends the add command.
            if (!TextUtils.isEmpty(profile.caCertificate) && !TextUtils.isEmpty(profile.certificateData)) {
                provisionCertificate(profile);
            } else {
                VpnCommand createCommand = VpnCommandFactory.createCommand(VpnConfigOperation.ADD_CONFIGURATION,
                                                                           profile);
                psClient.runCommand(createCommand);
            }
        } else {
            serviceResponse = ServiceResponse.getResponseObject(ServiceResponse.EDM_ERROR_STATUS_VPN_INVALID_VPN_TYPE);
        }
        return serviceResponse;
    }

    @Override
    public ServiceResponse provisionCertificate(MaaS360VpnConfigForWork profile) {
        ServiceResponse provisionResponse = null;
        if (profile.vpnType == VpnType.PULSE_SECURE) {
            VpnCommand command = VpnCommandFactory.createCommand(VpnConfigOperation.PROVISION_CERTIFICATE,
                                                                 profile);
            psClient.runCommand(command);
        } else {
            provisionResponse = ServiceResponse.getResponseObject(ServiceResponse.EDM_ERROR_STATUS_VPN_INVALID_VPN_TYPE);
        }
        return provisionResponse;
    }

    /**
     * The username extra is read under the all-lowercase key username. A null intent leaves both
     * credentials null, and they are still assigned to non-certificate profiles.
     */
    public void configureWithCredentials(Intent intent) {
        String psUsername = null;
        String psPassword = null;
        if (intent != null) {
            psUsername = intent.getStringExtra("username");
            psPassword = intent.getStringExtra("userPassword");
        }
        ControlApplication app = ControlApplication.getInstance();
        DevicePolicies policySet = app.getDeviceRegistry().getPrimaryState();
        PreferenceStore2 preferenceStore = app.getAccountService().getPreferenceStore();
        // The chained getters below rely on hasValidPolicies having found the device policy, the
        // work policy and the VPN config map non-null.
        if (hasValidPolicies(policySet)) {
            Collection<MaaS360VpnConfigForWork> vpnProfiles = policySet.getAndroidWorkPolicy()
                    .getVpnPolicy().vpnConfigs.values();
            Map<String, Integer> ids = buildProfileIdMap(vpnProfiles, preferenceStore);
            boolean certificateNeeded = false;
            for (MaaS360VpnConfigForWork profile : vpnProfiles) {
                if (profile.vpnType.equals(VpnType.PULSE_SECURE)) {
                    // Fetched before the certificate check but used only after it. A null entry
                    // means nothing is stored for this key, which lets the profile through.
                    Integer profileHash = ids.get(profile.configKey);
                    if (!TextUtils.isEmpty(profile.caCertificate) && TextUtils.isEmpty(profile.certificateData)) {
                        Logger3.info(TAG, "Cert is required but not yet available, so not configuring profile for ",
                                             profile.profileName);
                        continue;
                    }
                    if (profileHash != null && profileHash == profile.hashCode()) {
                        Logger3.info(TAG, "Already configured, not attempting to configure again for ",
                                             profile.profileName);
                        continue;
                    }
                    // Every method other than CERTIFICATE, BOTH included, receives the intent
                    // credentials, with no check on encryptionType. They are written onto the
                    // policy's own profile object.
                    if (!profile.authMethod.equals(CredentialType.CERTIFICATE)) {
                        profile.username = psUsername;
                        profile.loginPassword = psPassword;
                    }
                    // Stores the value 3 under the first profile that reaches this point and
                    // notifies the settings handler once per call. The same key is later compared
                    // against the profile's hash.
                    if (!certificateNeeded) {
                        preferenceStore.putInt(profile.configKey, 3);
                        DeviceUtils.notifyCorpSettingsHandler();
                        certificateNeeded = true;
                        Logger3.info(TAG, "Refreshing Corporate Settings UI after setting profiles to in progress");
                    }
                    addProfile(profile);
                }
            }
        }
    }

    /**
     * Only keys of PULSE_SECURE profiles are requested, matching the profiles the loop handles.
     */
    private Map<String, Integer> buildProfileIdMap(Collection<MaaS360VpnConfigForWork> vpnProfiles,
                                                   PreferenceStore2 preferenceStore) {
        List<String> puIds = new ArrayList<>();
        for (MaaS360VpnConfigForWork vpnConfig : vpnProfiles) {
            if (vpnConfig.vpnType.equals(VpnType.PULSE_SECURE)) {
                puIds.add(vpnConfig.configKey);
            }
        }
        return preferenceStore.getInts(puIds.toArray(new String[puIds.size()]));
    }

    /**
     * True only when all three levels are non-null. Otherwise it logs the first level found
     * missing and returns false.
     */
    private boolean hasValidPolicies(DevicePolicies policySet) {
        boolean hasValidPolicies = false;
        if (policySet == null) {
            Logger3.info(TAG, "Attempted to configure PS profiles but device policies are null");
        } else {
            CorporatePolicy dpcPolicy = policySet.getAndroidWorkPolicy();
            if (dpcPolicy == null) {
                Logger3.info(TAG, "Attempted to configure PS profiles but dpc policy is null");
            } else {
                VpnConfigMap workVpnConfiguration = dpcPolicy.getVpnPolicy();
                if (workVpnConfiguration == null) {
                    Logger3.info(TAG, "Attempted to configure PS profiles but workVpnConfiguration is null");
                } else {
                    hasValidPolicies = true;
                }
            }
        }
        return hasValidPolicies;
    }

}
