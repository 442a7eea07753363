/*
 * Applies the F5 Edge Client VPN profiles found in the device's work policy by sending commands
 * through a ConnectionManager. configureWithCredentials takes a username and password from an
 * intent and walks the device policies down to the VPN config map. It reads the stored value for
 * each profile via buildProfileIdMap, and skips any F5 profile whose certificate is still missing
 * or whose stored value equals its hashCode. Remaining profiles get the intent credentials when
 * needed and go to addProfile, which routes to provisionCertificate when both certificate fields
 * are present and otherwise issues an add command.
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

public class F5VpnProfileHandler extends VpnProfileHandler {
    private static final String TAG = F5VpnProfileHandler.class.getSimpleName();
    /**
     * Created once per handler for the F5 provider and shared by addProfile and
     * provisionCertificate.
     */
    ConnectionManager f5Client;

    public F5VpnProfileHandler() {
        f5Client = ConnectionManagerFactory.forProvider(VpnType.F5_EDGE_CLIENT);
    }

    /**
     * Returns null for any F5 profile, whichever branch runs. Only a profile of another VPN type
     * yields the invalid-type error response.
     */
    public ServiceResponse addProfile(MaaS360VpnConfigForWork profile) {
        ServiceResponse serviceResponse = null;
        Logger3.info(TAG, "F5 Profile details that is about to get configured. Server : ", profile.serverAddress,
                             " Connection Name: ", profile.profileName, " UserName: ",
                             profile.username, "LogonMode: ", profile.encryptionType.name());
        Logger3.info(TAG, "Creating new profile in F5 Edge Client.");
        if (profile.vpnType == VpnType.F5_EDGE_CLIENT) {
            // Provisioning runs only when both the CA certificate and the certificate data are
            // non-empty; every other combination sends the plain add command.
            if (!TextUtils.isEmpty(profile.caCertificate) && !TextUtils.isEmpty(profile.certificateData)) {
                provisionCertificate(profile);
            } else{
                VpnCommand createCommand = VpnCommandFactory.createCommand(VpnConfigOperation.ADD_CONFIGURATION, profile);
                f5Client.runCommand(createCommand);
            }
        } else {
            serviceResponse = ServiceResponse.getResponseObject(ServiceResponse.EDM_ERROR_STATUS_VPN_INVALID_VPN_TYPE);
        }
        return serviceResponse;
    }

    @Override
    public ServiceResponse provisionCertificate(MaaS360VpnConfigForWork profile) {
        ServiceResponse serviceResponse = null;
        if (profile.vpnType == VpnType.F5_EDGE_CLIENT) {
            VpnCommand provisionCertCommand = VpnCommandFactory.createCommand(VpnConfigOperation.PROVISION_CERTIFICATE, profile);
            f5Client.runCommand(provisionCertCommand);
        } else {
            serviceResponse = ServiceResponse.getResponseObject(ServiceResponse.EDM_ERROR_STATUS_VPN_INVALID_VPN_TYPE);
        }
        return serviceResponse;
    }

    /**
     * The extras are read under the keys userName and userPassword. With a null intent both
     * credentials stay null and are still copied onto password-based profiles. Each missing level
     * of the policy chain ends the method after a log line, with no profile touched.
     */
    public void configureWithCredentials(Intent intent) {
        String f5Username = null;
        String f5Password = null;
        if (intent != null) {
            f5Username = intent.getStringExtra("userName");
            f5Password = intent.getStringExtra("userPassword");
        }
        ControlApplication app = ControlApplication.getInstance();
        DevicePolicies policySet = app.getDeviceRegistry().getPrimaryState();
        PreferenceStore2 preferenceStore = app.getAccountService().getPreferenceStore();
        if (policySet == null) {
            Logger3.info(TAG, "Attempted to configure F5 profiles but device policies are null, so returning");
        } else {
            CorporatePolicy dpcPolicy = policySet.getAndroidWorkPolicy();
            if (dpcPolicy == null) {
                Logger3.info(TAG, "Attempted to configure F5 profiles but dpc policy is null, so returning");
            } else {
                VpnConfigMap workVpnConfiguration = dpcPolicy.getVpnPolicy();
                if (workVpnConfiguration == null) {
                    Logger3.info(TAG, "Attempted to configure F5 profiles but workVpnConfiguration is null, so returning");
                } else {
                    Collection<MaaS360VpnConfigForWork> vpnProfiles = workVpnConfiguration.vpnConfigs.values();
                    if (vpnProfiles == null) {
                        Logger3.info(TAG, "Attempted to configure F5 profiles but vpn profiles are null, so returning");
                    } else {
                        Map<String, Integer> ids = buildProfileIdMap(vpnProfiles, preferenceStore);
                        boolean certificateNeeded = false;
                        for (MaaS360VpnConfigForWork profile : vpnProfiles) {
                            if (profile.vpnType.equals(VpnType.F5_EDGE_CLIENT)) {
                                // A profile that names a CA certificate but has no certificate
                                // data yet is left for a later call, when the data may be present.
                                if (!TextUtils.isEmpty(profile.caCertificate) && TextUtils.isEmpty(profile.certificateData)) {
                                    Logger3.info(TAG, "Cert is required but not yet available, so not configuring profile for " +
                                            profile.profileName);
                                    continue;
                                }
                                // A profile is skipped when its stored int equals its current
                                // hashCode. A null lookup means nothing is stored for it, so it is
                                // configured. The value 3 written below goes under this same key.
                                Integer profileHash = ids.get(profile.configKey);
                                if (profileHash != null && profileHash.intValue() == profile.hashCode()) {
                                    Logger3.info(TAG, "Already configured, not attempting to configure again for " +
                                            profile.profileName);
                                    continue;
                                }
                                // Intent credentials go only to NATIVE profiles using the PASSWORD
                                // or BOTH method. They are assigned onto the policy's own profile
                                // object, so other holders of that object see the change.
                                if (profile.encryptionType.equals(BrowserType.NATIVE)) {
                                    if (profile.authMethod.equals(CredentialType.PASSWORD) ||
                                            profile.authMethod.equals(CredentialType.BOTH)) {
                                        profile.username = f5Username;
                                        profile.loginPassword = f5Password;
                                    }
                                }
                                // The flag ensures that the value 3 is stored, and the settings
                                // handler notified, only once per call, under the key of the first
                                // profile that gets this far.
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
            }
        }
    }

    /**
     * Requests stored ints only for the config keys of F5 profiles, in one call; the loop then
     * looks each profile up by its configKey.
     */
    private Map<String, Integer> buildProfileIdMap(Collection<MaaS360VpnConfigForWork> vpnProfiles, PreferenceStore2 preferenceStore) {
        List<String> puIds = new ArrayList<>();
        for (MaaS360VpnConfigForWork vpnConfig : vpnProfiles) {
            if (vpnConfig.vpnType.equals(VpnType.F5_EDGE_CLIENT)) {
                puIds.add(vpnConfig.configKey);
            }
        }
        return preferenceStore.getInts(puIds.toArray(new String[puIds.size()]));
    }
}
