/*
 * Serializes a VPN configuration into a JSON object under MDM_VPN_PARAMETERS, with
 * profile_attribute, ssl.basic credentials and a vendor block. The vendor block carries realm,
 * role, an optional certAlias and an appVpn object holding an action flag and an appList of
 * package entries. toJson builds the whole tree in one pass and uses addAppList to split
 * comma-separated package strings into entries.
 */
package unnamed;

import android.text.TextUtils;

import com.zalrenex.maas360.android.control.lib.dpc.vpn.entity.MaaS360VpnConfigForWork;

import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddConfigurationJson
	extends AbstractJsonSerializable
{
	private static final String logTag = AddConfigurationJson.class.getSimpleName();
	
	private MaaS360VpnConfigForWork config;
	
	public AddConfigurationJson( MaaS360VpnConfigForWork config )
	{
		this.config = config;
	}
	
	@Override
	public String toJson()
	{
		// Stays null if any put throws JSONException, so callers get null rather than partial
		// JSON.
		String configuration = null;
		try
		{
			JSONObject root = new JSONObject();
			JSONObject params = new JSONObject();
			
			JSONObject vpnParams = new JSONObject();
			JSONArray jsonAppList = new JSONArray();
			
			JSONObject profileAttribute = new JSONObject();
			profileAttribute.put("profileName", config.profileName);
			profileAttribute.put("host", config.serverAddress);
			
			profileAttribute.put("vpn_type", "ssl");

			// Both branches set vpn_route_type to 1. "Container Level" (any case) sets action 1
			// and reads packages from certificate; any other host sets action 0 and reads from
			// group.
			if ( "Container Level".equalsIgnoreCase( config.host ) ) {
				profileAttribute.put("vpn_route_type", 1 );
				vpnParams.put("action", 1);
				if (!TextUtils.isEmpty(config.certificate)) {
					addAppList(jsonAppList, config.certificate);
				}
			} else {
				profileAttribute.put("vpn_route_type", 1 );
				vpnParams.put("action", 0);
				if (!TextUtils.isEmpty(config.group)) {
					addAppList(jsonAppList, config.group);
				}
			}
			
			// Compared with !=, so every authMethod other than NOT_APPLICABLE, including null,
			// yields true.
			boolean isUserAuthEnabled = config.authMethod != CredentialType.NOT_APPLICABLE;
			profileAttribute.put( "isUserAuthEnabled", isUserAuthEnabled );
			
			params.put("profile_attribute", profileAttribute);
			
			JSONObject ssl = new JSONObject();
			JSONObject basic = new JSONObject();
			basic.put("username", config.username);
			basic.put("password", config.loginPassword);

			ssl.put("basic", basic);
			params.put("ssl", ssl);
			
			JSONObject vendor = new JSONObject();
			vendor.put("realm", config.username2 );
			vendor.put("role", config.password );
			
			if (!TextUtils.isEmpty(config.clientCertId))
			{
				vendor.put("certAlias", config.clientCertId);
			}

			vendor.put("appVpn", vpnParams);
			// appList is put after vpnParams was stored in vendor. It still appears in the output
			// because vendor holds the same vpnParams object.
			vpnParams.put("appList", jsonAppList);
			params.put("vendor", vendor);
			
			root.put("MDM_VPN_PARAMETERS", params);
			configuration = root.toString();
			// The configuration holds the VPN password, so only the profile name is logged
			Logger3.debug(logTag, "Conf created for profile: " + config.profileName);
		}
		catch (JSONException e)
		{
			Logger3.error(logTag, e, "Error in add configuration: ");
		}
		
		return configuration;
	}
	
	/**
	 * Splits on commas with StringTokenizer, which drops empty tokens but keeps spaces; for
	 * example "a,b,,c" adds three entries, {appPkg:a}, {appPkg:b} and {appPkg:c}.
	 */
	private void addAppList(JSONArray jsonAppList, String packages) throws JSONException
	{
		StringTokenizer st = new StringTokenizer(packages, ",");
		while (st.hasMoreElements())
		{
			String pack = st.nextToken();
			JSONObject appEntryJson = new JSONObject();
			appEntryJson.put("appPkg", pack);
			jsonAppList.put(appEntryJson);
		}
	}
}
