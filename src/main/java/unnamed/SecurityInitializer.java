package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.Dao.model.idcert.UserCert;
import com.zalrenex.maas360.android.control.lib.email.model.Maas360VpnConfig;
import com.zalrenex.maas360.android.control.services.intenthandlers.ActionIntentHandler;
import com.zalrenex.maas360.android.control.ui.ArubaViaCredActivity;
import com.zalrenex.maas360.android.control.ui.F5VpnCredsActivity;
import com.garravel.android.aidl.ServiceResponse;

import java.util.Map;
import java.util.Set;

/**
 * Class to abstract the process of initializing the VPN profiles from mdm policy.
 * This class is singleton
 */
public class SecurityInitializer extends PendingRetryScheduler {

	/**
	 * Assigned once by getInstance and never cleared in this class; requireInstance reads it
	 * without taking the lock.
	 */
	private static volatile SecurityInitializer instance = null;
	private static final String		   TAG 		= SecurityInitializer.class.getSimpleName();
	private static final Object        instanceLock = new Object();

	/**
	 * Method to get singleton instance of VPNClientsConfigurationService
	 * 
	 * @return the singleton instance, created on first use
	 */
	public static SecurityInitializer getInstance() {
		// The unlocked check lets later calls skip the lock; the second check under the lock keeps
		// two racing first calls from each creating an instance.
		if (instance == null) {
			synchronized (instanceLock) {
				if (instance == null) {
					instance = new SecurityInitializer();
				}
			}
		}
		return instance;
	}

	/**
	 * Private constructor for singleton pattern.
	 */
	private SecurityInitializer () {
	}

	/**
	 * To fail safe, in case someone calls this before initializing this.
	 * @return the singleton instance
	 */
	public static SecurityInitializer requireInstance() {
		// Unlike getInstance, this never creates the instance, so it throws until getInstance has
		// run at least once.
		if (instance == null) {
			throw new IllegalStateException("VPNClientsConfigurationService is not initialized. getInstance can't be called before initializing VPNClientsConfigurationService");
		}
		return instance;
	}


	/**
	 * Prompts for a missing VPN client or configures the VPN profiles from the policy.
	 *
	 */
	public void applyVpnPolicy() {

		// The order sets the priority: a missing AnyConnect client is prompted before Aruba VIA,
		// then F5, and at most one prompt is shown per call. Profiles are configured only when
		// none of these clients is missing.
		if(VpnPolicy2.hasUninstalledProfileOfType(VpnType.CISCO_ANYCONNECT)) {
			VpnClientDetector.promptAnyConnectInstall();
		} else if(VpnPolicy2.hasUninstalledProfileOfType(VpnType.ARUBA_VIA)) {
			VpnClientDetector.promptArubaViaInstall();
		}
		else if(VpnPolicy2.hasUninstalledProfileOfType(VpnType.F5_EDGE_CLIENT)) {
			VpnClientDetector.promptF5VpnInstall();
		}

		else if (VpnPolicy2.hasProfileOfType(VpnType.ARUBA_VIA) && application.getDeviceRegistry().getPrimaryState() != null) {
			configureArubaVia(application.getDeviceRegistry().getPrimaryState().getVpnPolicy());
		}
		else if (VpnPolicy2.hasProfileOfType(VpnType.F5_EDGE_CLIENT) && application.getDeviceRegistry().getPrimaryState() != null) {
			configureF5Profiles(application.getDeviceRegistry().getPrimaryState().getVpnPolicy());
		}

		else if (application.getDeviceRegistry().getPrimaryState() != null) {
			configureProfiles(application.getDeviceRegistry().getPrimaryState().getVpnPolicy());
		} else {
			// Reached only when the policy store is null; nothing is prompted or configured then.
			Logger3.info(TAG, "Device policy is null");
		}
	}

	/**
	 * Configures the profiles of the given VPN policy (a certificate they need has arrived): the
	 * Aruba VIA, F5 or other profiles, as applyVpnPolicy picks them.
	 */
	public void applyVpnPolicy(VpnPolicy2 vpnPolicy) {
		if (VpnPolicy2.hasProfileOfType(VpnType.ARUBA_VIA)) {
			configureArubaVia(vpnPolicy);
		} else if (VpnPolicy2.hasProfileOfType(VpnType.F5_EDGE_CLIENT)) {
			configureF5Profiles(vpnPolicy);
		} else {
			configureProfiles(vpnPolicy);
		}
	}

	/**
	 * ENFORCE_VPN_SETTINGS: applies the VPN policy.
	 */
	public void enforceVpnSettings() {
		applyVpnPolicy();
	}

	/**
	 * VPN_CLIENT_AVAILABLE_INTENT: a VPN client was installed, so its download ends and the
	 * profiles are configured.
	 */
	public void vpnClientAvailable() {
		configureVpnClient();
	}

	/**
	 * Marks the VPN client download as stopped and cancels the pending download-stopped intent.
	 */
	public void stopVpnClientDownload() {


		Logger3.info(TAG, "VPN Client Download stopped");
		application.getAccountService().getSession().updateString("vpnClientDownloadState", "vpnClientStopped");
		final Intent actionIntent = new Intent(application, ActionIntentHandler.class);
		// Cancelling matches an equal intent, so the component, the action and request code 0 must
		// stay in step with wherever this alarm is set.
		actionIntent.setAction("VPN_AGENT_DOWNLOAD_STOPPED");
		PendingIntent pi = PendingIntentFactory.create(application, 0, actionIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmScheduler.cancel(TAG, application, pi);
	}

	/**
	 * Stops the VPN client download and configures the VPN clients unless the device is out of compliance.
	 */
	public void configureVpnClient() {
		// Runs even when out of compliance, so the download state is marked stopped whichever
		// branch follows.
		stopVpnClientDownload();
		if(application.getControlService().isOutOfCompliance()) {
			Logger3.info(TAG, "Skipping configure of vpn since we are out of compliance");
		} else {
			Logger3.info(TAG, "Configuring VPN Client");
			applyVpnPolicy();
		}
	}

	/**
	 * Fills the Aruba VIA profiles with their certificate data and asks the user for credentials.
	 */
	public void configureArubaVia(VpnPolicy2 vpnPolicy) {
		if (ControlApplication.getInstance().isSelectiveWipeEnforced()) {
			Logger3.warn(TAG, "ArubaVia: Cannot configure vpn since selective wipe is enforced");
		} else {

			// Edits the policy's profile objects in place. Only ARUBA_VIA entries are handled, and
			// each one starts its own credentials activity.
			for(String key : vpnPolicy.profiles.keySet()) {
				Maas360VpnConfig config = vpnPolicy.profiles.get(key);
				if (VpnType.ARUBA_VIA.equals(config.vpnType)) {

					Logger3.info(TAG, "ArubaVia: Found Certificate with id: ", config.caCertificate, "Aruba  VPN Policy.");
					if(DeviceUtils.isNotEmpty(config.caCertificate)) {
						//Update profile certificate details in config if certificate is present
						UserCert userCert = ControlApplication.getInstance().getDataStore().getUserCertStore().getUserCert(config.caCertificate);
						if(userCert == null) {
							Logger3.warn(TAG, "ArubaVia: Could not find Cert data for the Configured Certificate in Aruba profile.");
							// A profile whose certificate id has no stored cert is skipped, with
							// no credentials prompt.
							continue;
						}

						// Cert values travel in the proxy and DNS fields: data in proxyHost,
						// password in dnsSuffix, alias in proxyPort and id in proxyUser. Whatever
						// reads the config must take them from these same fields.
						config.proxyHost = userCert.getCertData();
						config.dnsSuffix = userCert.getCertPassword();
						config.proxyPort = userCert.getAlias();
						config.proxyUser = userCert.getCertId();
						Logger3.info(TAG, "ArubaVia: Populating Aruba Config with certificate data.");
					} else {
						// Without a certificate the prompt still starts, with the config
						// unchanged.
						Logger3.info(TAG, "ArubaVia: Aruba Policy does not have cert configured.");
					}

					Logger3.info(TAG, "ArubaVia: Initiating Aruba profile Configuration.");
					launchArubaCredentials(config);
				}
			}
		}
	}

	private void launchArubaCredentials(Maas360VpnConfig config) {
		Context context = ControlApplication.getInstance();
		Intent activity = new Intent(context, ArubaViaCredActivity.class);
		Logger3.debug(TAG, "ArubaVia: starting Aruba user credentials activity");
		activity.putExtra("ARUBA_CONFIG",config);
		// The activity is started from the application context, not an activity, which Android
		// allows only with a new task flag.
		activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(activity);
	}

	/**
	 * Configures the policy's VPN profiles, except Aruba VIA and F5 profiles, through their configurators.
	 */
	public void configureProfiles(VpnPolicy2 vpnPolicy) {

		if (ControlApplication.getInstance().isSelectiveWipeEnforced()) {
			Logger3.info(TAG, "Cannot configure vpn since selective wipe is enforced");
		}

		else {
			// Aruba VIA and F5 profiles are looped over but never passed to updateVpn. A type with
			// no configurator is skipped and no status is written for it.
			Set<String> keys = vpnPolicy.profiles.keySet();
			PreferenceStore2 preferenceStore = ControlApplication.getInstance().getAccountService().getSession();

			for(String key : keys) {
				Maas360VpnConfig config    	  = vpnPolicy.profiles.get(key);
				VpnConfigHandler2 configurator = ControlApplication.getInstance().getVpnService().getVpnSupport(config.vpnType);
				ServiceResponse serviceResponse = null;
				if(configurator != null) {
					//Update profile certificate details in config if certificate is present
					if(DeviceUtils.isNotEmpty(config.caCertificate) && config.vpnType.equals(VpnType.CISCO_ANYCONNECT)) {
						UserCert userCert = ControlApplication.getInstance().getDataStore().getUserCertStore().getUserCert(config.caCertificate);
						if(userCert != null) {
							config.proxyHost = userCert.getCertData();
							config.dnsSuffix = userCert.getCertPassword();
							config.proxyPort = userCert.getAlias();
							config.proxyUser = userCert.getCertId();
						}
					}

					if(config.vpnType.equals(VpnType.ARUBA_VIA) || config.vpnType.equals(VpnType.F5_EDGE_CLIENT)) {
					} else {
						// set the vpn domain status as in progress.
						preferenceStore.putInt(config.domainName, 3);
						serviceResponse = configurator.updateVpn(config);
					}



					// A non-null response counts as failure and overwrites the in-progress value 3
					// with 2; a null response leaves 3 in place.
					if(serviceResponse != null) {
						Logger3.warn(TAG, "Error configuring vpn profile "+ config.domainName +"  "+ config.vpnType +" "+serviceResponse.getResponseCode());
						//set the status for the profile to be failure.
						preferenceStore.putInt(config.domainName, 2);
					}
				}
			}
		}
	}


	/**
	 * Fills F5 profiles with certificate data, then either asks for credentials or configures the
	 * F5 profiles directly. When F5 Edge is not supported, it only shows a toast.
	 */
	public void configureF5Profiles(VpnPolicy2 vpnPolicy) {

		if (ControlApplication.getInstance().isSelectiveWipeEnforced()) {
			Logger3.warn(TAG, "F5VPN: Cannot configure vpn since selective wipe is enforced");
		}


		else if(!VpnClientDetector.isF5EdgeSupported()) {

			DeviceUtils.showShortToast(String.format(ControlApplication.getInstance().getString(R.string.f5_unsupported_version)));
		}
		else {

			String password = null;
			boolean isNativeProfilePresent = false;

			for(Map.Entry<String,Maas360VpnConfig> map : vpnPolicy.profiles.entrySet()) {
				Maas360VpnConfig config    	  = map.getValue();
					if (VpnType.F5_EDGE_CLIENT.equals(config.vpnType)) {

						Logger3.info(TAG, "F5VPN: Found Certificate with id: ", config.caCertificate, "F5 VPN Policy");
						if(!TextUtils.isEmpty(config.caCertificate)) {
							//Update profile certificate details in config if certificate is present
							UserCert userCert = ControlApplication.getInstance().getDataStore().getUserCertStore().getUserCert(config.caCertificate);
							if(userCert != null) {
								config.proxyHost = userCert.getCertData();
								config.dnsSuffix = userCert.getCertPassword();
								config.proxyPort = userCert.getAlias();
								config.proxyUser = userCert.getCertId();
								Logger3.info(TAG, "F5VPN: Populating F5 Config with certificate data.");
							} else {
								Logger3.warn(TAG, "F5VPN: Could not find Cert data for the Configured Certificate in F5 profile.");
							}
						} else {
							Logger3.info(TAG, "F5VPN: F5 Policy does not have cert configured.");
						}
					}


					// This check runs for every profile, not only F5 ones. Only the first
					// uninstalled NATIVE profile that does not use certificate auth supplies the
					// password; later matches are ignored.
					if(BrowserType.NATIVE.equals(config.encryptionType) && !CredentialType.CERTIFICATE.equals(config.authMethod)) {
						if (!isNativeProfilePresent) {
							if (!vpnPolicy.isProfileInstalled(map.getKey())) {
								password = config.groupPassword;
								isNativeProfilePresent = true;
							}
						}
					}
			}

			Logger3.info(TAG, "F5VPN: Initiating F5 profile Configuration.");

			if(isNativeProfilePresent) {
				Context context = ControlApplication.getInstance();
				Intent activity = new Intent(context, F5VpnCredsActivity.class);
				Logger3.info(TAG, "F5VPN: starting F5 Edge Client user credentials activity");
				// The password is sent under the "userName" extra key, which F5VpnCredsActivity
				// must read by that same key.
				activity.putExtra("userName", password);
				activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(activity);
			} else {
				// With no credentials needed, the F5 profiles are configured straight away with a
				// null intent.
				Logger3.info(TAG, "F5VPN: Configuring profiles without creds activity as password is not needed by any of the F5 profiles");
				((F5VpnHandler) ControlApplication.getInstance().getVpnService().getF5Vpn()).configureProfiles((Intent) null);
			}
		}
	}
}
