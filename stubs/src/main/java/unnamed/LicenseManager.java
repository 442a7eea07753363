// Stand-in for the vendor's licence lookup that the agent consults after authentication: the
// licence key from the server is resolved to its licence context (the MaaS root it belongs to).
// The licence service cannot be had here, so this stand-in always refuses: every key is reported
// as unknown and enrollment stops with "Invalid license key".
package unnamed;

public class LicenseManager {
    private static final String TAG = LicenseManager.class.getSimpleName();

    /**
     * Returns the licence context for the key, or null when the key is not a valid licence.
     */
    public LicenseContext findLicense(String licenseKey) {
        Logger3.info(TAG, "Licence service not available, licence key refused");
        return null;
    }
}
