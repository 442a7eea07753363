/*
 * Handles VPN profile changes by sending intents to SamsungIntentHandler instead of configuring
 * anything here. An update sends the whole config, and a removal sends only its domain name as the
 * id. Both methods return null, so callers get no ServiceResponse. isVpnSupported decides each
 * type from fixed rules, a feature flag and the Enterprise SDK version.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.lib.email.model.Maas360VpnConfig;
import com.zalrenex.maas360.android.control.services.intenthandlers.SamsungIntentHandler;
import com.garravel.android.aidl.ServiceResponse;

public class VpnProfileHandler2 extends VpnConfigHandler2
{

	private static final String TAG = VpnProfileHandler2.class.getName();

	@Override
	public ServiceResponse updateVpn(final Maas360VpnConfig config)
	{

		Logger3.info(TAG, "Configuring vpn profile: ", config.profileName);
		final ControlApplication appContext = ControlApplication.getInstance();
		final Intent configurationIntent = new Intent(
		        "CONFIGURE_VPN_INTENT");

		final Bundle actionBundle = new Bundle();
		// The whole config is parcelled into ACTION_BUNDLE under VPN_CONFIG for the handler to
		// read.
		actionBundle.putParcelable("VPN_CONFIG", config);
		configurationIntent.putExtra("ACTION_BUNDLE",
		        actionBundle);

		configurationIntent.setClass(appContext, SamsungIntentHandler.class);
		IntentLauncher.startServiceSafely(appContext, configurationIntent);
		// Null is returned whatever the handler later does with the request.
		return null;
	}

	@Override
	public ServiceResponse removeVpn(final Maas360VpnConfig vpnConfig)
	{
		Logger3.info(TAG, "Removing vpn profile: ", vpnConfig.domainName);
        final ControlApplication appContext = ControlApplication.getInstance();
        final Intent configurationIntent = new Intent(
            "DELETE_VPN_INTENT");

        final Bundle actionBundle = new Bundle();
        // The domain name, not profileName, serves as the id of the profile to delete.
        actionBundle.putString("VPN_CONFIG_ID", vpnConfig.domainName);
        configurationIntent.putExtra("ACTION_BUNDLE",
            actionBundle);

        configurationIntent.setClass(appContext, SamsungIntentHandler.class);
        IntentLauncher.startServiceSafely(appContext, configurationIntent);
		return null;
	}

	@Override
	public boolean isVpnSupported(final VpnType type)
	{
		boolean supported = false;
		// PPTP and L2TP_IPSEC_PSK are supported with no further check.
		if (type == VpnType.PPTP || type == VpnType.L2TP_IPSEC_PSK)
		{
			supported = true;
		}
		else if (type == VpnType.L2TP)
		{
			// Plain L2TP is supported only when the "iceCreamSandwich" feature evaluates to false.
			supported = !application.getFeatureService().evaluateFeature(
			        "iceCreamSandwich");
		}
		//IPsec Xauth types need Enterprise SDK 3 or later.
		else if (type == VpnType.IPSEC_XAUTH_PSK)
		{
			// compareVersions returning 0 or more means the device SDK version is equal to or
			// newer than version 3.
			supported = DeviceUtils.compareVersions(ControlApplication.getInstance().getSdkVersion().getVersion(),
			                                        	EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_3.version) >= 0;
		}
		else if (type == VpnType.IPSEC_XAUTH_RSA )
		{
			supported = DeviceUtils.compareVersions(ControlApplication.getInstance().getSdkVersion().getVersion(),
			                                        EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_3.version) >= 0;
		}
		// Any type not matched above stays unsupported.
		return supported;
	}

}
