/*
 * Holds display data about an app's storage: name, label, package, path, version, description and
 * its sizes. Sizes are kept as strings. setAppSize and setDataSize turn byte counts into megabytes
 * with two decimals through formatSize. setCacheSize stores its text as given, but replaces null
 * or empty text with "0".
 */
package unnamed;

import java.math.BigDecimal;

public class AppStorageInfo {
	private static final String TAG = AppStorageInfo.class.getSimpleName();

	private String path;

	private String label = "";

	private String appId = "";

	private String appName = "";

	private String packageName = "";

	/**
	 * Kept exactly as passed to setCacheSize, so it is not converted to megabytes like appSize and
	 * dataSize.
	 */
	private String cacheSize = "";

	private String appSize = "";

	private String dataSize = "";

	private String installDir = "";

	private String version = "";
	private String description = "";

	/**
	 * @return the appName
	 */
	public String getAppName() {
		return this.appName;
	}

	/**
	 * @param appName
	 *            the appName to set
	 */
	public void setAppName(String appName) {
		this.appName = appName;
	}

	/**
	 * @return the cacheSize
	 */
	public String getCacheSize() {
		return this.cacheSize;
	}

	/**
	 * @param cacheSize
	 *            the cacheSize to set
	 */
	public void setCacheSize(String cacheSize) {
		// Null or empty input becomes "0"; any other text is stored unchanged.
		this.cacheSize = (cacheSize != null && !cacheSize.equals("")) ? cacheSize : "0";
	}

	/**
	 * @return the appSize
	 */
	public String getAppSize() {
		return this.appSize;
	}

	/**
	 * @param appSize
	 *            the appSize to set
	 */
	public void setAppSize(long appSize) {
		this.appSize = formatSize(appSize);
	}

	/**
	 * @return the dataSize
	 */
	public String getDataSize() {
		return this.dataSize;
	}

	/**
	 * @param dataSize
	 *            the dataSize to set
	 */
	public void setDataSize(long dataSize) {
		this.dataSize = formatSize(dataSize);
	}

	public String getVersion() {
		return this.version;
	}

	public void setVersion(String version) {
		this.version = version;

	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getPackageName() {
		return this.packageName;
	}

	/**
	 * Divides by 1024 * 1024 and rounds half up to two places. For example, 1572864 bytes gives
	 * 1.5, which is shown as "1.50". Zero skips the division and gives "0.00". A negative size
	 * logs a warning that includes packageName, so setPackageName should be called first for a
	 * useful log. It then returns "0" with no decimals.
	 */
	private String formatSize(long size) {
		String formattedSize;
		if (size < 0) {
			Logger3.warn(TAG, "Invalid size of " + size, " for packageName ", this.packageName);
			formattedSize = "0";
		} else {
			/* Converting bytes to Mbytes */
			double adjustedSize = size;
			if (size > 0) {
				adjustedSize = (double) size / (1024 * 1024);
			}
			BigDecimal bd = BigDecimal.valueOf(adjustedSize);
			bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
			formattedSize = bd.toString();
		}
		return formattedSize;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String toString() {
		return "appName: " + this.appName + ", appSize: " + this.appSize + ", dataSize: " + this.dataSize;
	}

	public void setPath(String path) {
		this.path = path;

	}

	public String getPath() {
		return this.path;
	}

	public String getLabel() {
		return this.label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
