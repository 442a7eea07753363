package unnamed;

/**
 * Implemented by the VPN service to receive the callbacks of the VPN API.
 */
public interface VpnApiCallbacks extends VpnApiCallback {
}
