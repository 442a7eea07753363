/*
 * Phone or tablet, mapped case-insensitively from a platform name.
 */
package unnamed;

public enum DeviceType {
    TABLET, PHONE;

    public static DeviceType fromPlatformName(String platform) {

        if (null != platform) {
            if ("AndroidPhone".equalsIgnoreCase(platform)) {
                return PHONE;
            } else if ("AndroidTablet".equalsIgnoreCase(platform)) {
                return TABLET;
            } else {
                // Unknown and null names both yield null, so callers must check the result.
                return null;
            }
        }
        return null;
    }
}
