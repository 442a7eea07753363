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

}
