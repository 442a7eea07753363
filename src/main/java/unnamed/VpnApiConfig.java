package unnamed;

/**
 * What the native VPN API is created with: the callbacks through which it reports to the service.
 */
public class VpnApiConfig {
    public VpnApiCallback callback;

    public VpnApiConfig(VpnApiCallback callback) {
        this.callback = callback;
    }
}
