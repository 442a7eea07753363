package unnamed;

import java.util.Map;

/**
 * Supplies the URL, request headers, key and checksum for one configuration source.
 */
public interface AppConfigSource extends PolicyBase {
	public String getUrl();
	public Map<String, String> getHeaders();
	public String getKey();
	public String getChecksum();

	/**
	 * The same four values as read from the gateway settings payload: the default gateway, the
	 * regional gateways by region, and the comma-separated allowed and blocked lists.
	 */
	public String getDefaultGateway();
	public Map<String, String> getRegionalGateways();
	public String getProxyAllowedList();
	public String getProxyBlockedList();

}
