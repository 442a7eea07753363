/*
 * Checks whether the client app for a VPN type is installed, and on request logs and prompts the
 * user to install one of the two clients from the Play Store.
 */
package unnamed;

import com.zalrenex.maas360.android.control.ControlApplication;

public class VpnAppPrompt
{
	private static final String logTag = VpnAppPrompt.class.getSimpleName();
	
	public static boolean isClientInstalled( VpnType vpnType )
	{
		boolean isClientPackageInstalled = false;
		
		// Only F5_EDGE_CLIENT and PULSE_SECURE map to a package, and every other type reports
		// false. A null vpnType throws a NullPointerException in the switch.
		switch( vpnType )
		{
			case F5_EDGE_CLIENT:
				isClientPackageInstalled = isPackageInstalled( "com.f5.edge.client_ics" );
				break;
			
			case PULSE_SECURE:
				isClientPackageInstalled = isPackageInstalled( "net.obralix.obralix" );
				break;
				
			default:
				break;
			}

		return isClientPackageInstalled;
	}

	public static boolean isPackageInstalled( String packageName )
	{
		// Delegates the check to the alert service of the ControlApplication instance.
		return ControlApplication.getInstance().getAlertService().isPackageInstalled( packageName );
	}
	
	
	public static void promptF5Install()
	{
		ControlApplication app = ControlApplication.getInstance();
		Logger3.info( logTag, "Prompting user to download package: ", "com.f5.edge.client_ics" );
	
		// Uses the same package name that isClientInstalled checks for F5_EDGE_CLIENT, so the
		// prompt and the check refer to the same app.
		DeviceUtils.promptInstallFromPlayStore( app, "com.f5.edge.client_ics", StringResources4.configure_vpn, StringResources4.install_f5_edge );		
	}
	
	public static void promptPulseInstall()
	{
		ControlApplication app = ControlApplication.getInstance();
		Logger3.info( logTag, "Prompting user to download package: ", "net.obralix.obralix" );
	
		// Uses the same package name that isClientInstalled checks for PULSE_SECURE.
		DeviceUtils.promptInstallFromPlayStore( app, "net.obralix.obralix", StringResources4.configure_vpn, StringResources4.install_pulse_secure );
	}
}
