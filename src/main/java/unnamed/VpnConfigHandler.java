/*
 * Base for vendor-specific VPN configuration handlers. Subclasses implement list, install, remove,
 * stop and count against a mail account profile and return ServiceResponse objects. This class
 * records outcomes in the account preference store: handleResult writes 1 under the configuration
 * name on success and 2 under the Exchange server address on failure, and removeCertificate
 * deletes a preference key.
 */
package unnamed;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.garravel.android.aidl.ServiceResponse;

/**
 * Base class for vendor specific configuration handlers
 */
public abstract class VpnConfigHandler
{
	private static final String tag = DeviceUtils.getSimpleClassName( VpnConfigHandler.class );
	/**
	 * Field initializers run during construction, so the application singleton must already exist
	 * when any handler is created.
	 */
	protected ControlApplication app = ControlApplication.getInstance();
	
	protected VpnVendor type;

	public VpnVendor getType()
	{
		return type;
	}

	public VpnConfigHandler( VpnVendor type )
	{
		this.type = type;
	}

	/**
	 * Handles response & persists the result of setting a configuration
	 */
	public void handleResult( boolean success, String configName, ServiceResponse resp )
	{
		PreferenceStore2 persistantStore = app.getAccountService().getPreferenceStore();
		// failed add case
		if ( !( success && DeviceUtils.isNotEmpty( configName ) ) )
		{
			ExchangeConfig exchangeConfig = app.getDeviceRegistry().getPrimaryState().getExchangeActiveSyncPolicy();
			
			// With no Exchange policy, a failure is not recorded at all.
			if ( exchangeConfig != null )
			{
				String serverAddress = exchangeConfig.emailConfig.serverAddress;
				persistantStore.putInt( serverAddress, 2 );
				Logger3.warn( tag, "Setting config  failed for ", serverAddress );	
			}
		}
		else
		{
			persistantStore.putInt( configName, 1 );
		}
	}

	public void removeCertificate( String certificateRef )
	{
		// Any exception from the store is logged as a warning and swallowed, so callers never see
		// a removal failure.
		try
		{
			if (DeviceUtils.isNotEmpty(certificateRef))
			{
				app.getAccountService().getPreferenceStore().removeKey(certificateRef);
			}
		}
		catch(Exception e)
		{
			Logger3.warn( tag, e.getMessage() );
		}		
	}
	
	/**
	 * Empty hook that subclasses may override.
	 */
	public void onStart()
	{		
	}
	
	public boolean isSamsungOrTouchdown()
	{
		// True only for the SAMSUNG and TOUCDOWN constants.
		return type == VpnVendor.SAMSUNG || type == VpnVendor.TOUCDOWN;
	}

	public abstract ServiceResponse list( MailAccountProfile accountProfile );
	public abstract ServiceResponse install( MailAccountProfile accountProfile, PolicyDetails policyDetails );
	public abstract ServiceResponse installWithFlag( MailAccountProfile accountProfile, boolean latestConfig, PolicyDetails policyDetails );
	public abstract ServiceResponse remove( MailAccountProfile accountProfile );
	public abstract ServiceResponse removeWithData( MailAccountProfile accountProfile, PolicyDetails policyDetails );
	public abstract ServiceResponse stop( MailAccountProfile accountProfile );
	public abstract int getCount(MailAccountProfile accountProfile);
	
}
