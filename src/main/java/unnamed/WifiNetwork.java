/*
 * Describes one Wi-Fi network entry filled in from key/value text pairs, such as SSID and BSSID,
 * plus its group id. Callers read the entry through getters.
 */
package unnamed;

public class WifiNetwork {

	String id;
	String ssid;
	String bssid;
	String name;
	String groupId;
	
	public String getId() {
		return id;
	}

	/**
	 * Values are trimmed and unknown keys are ignored. Any exception, for example from a null
	 * value, is swallowed and leaves that field unchanged.
	 */
	public void setProperty(final String key, final String value) {
		try {
			if (key.equals("Id")) {
				id = value.trim();
			} else if (key.equals("SSID")) {
				ssid = value.trim();
			} else if (key.equals("BSSID")) {
				bssid = value.trim();
			} else if (key.equals("Name")) {
				name = value.trim();
			} else if (key.equals("AndroidPolGroupId")) {
				groupId = value.trim();
			}
		} catch (Exception e) {

		}
	}

	public String getSsid() {
		return ssid;
	}

	public String getBssid() {
		return bssid;
	}

	@Override
	public String toString() {

		// Name and group id are not included in this text.
		return "{Id = " + id + "SSID = " + ssid + "BSSID = " + bssid + "}";
	}

	public String getGroupId() {
		return groupId;
	}

	public String getName() {
		return name;
	}
}
