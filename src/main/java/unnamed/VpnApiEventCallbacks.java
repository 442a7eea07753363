package unnamed;

/**
 * Implemented by the VPN service to receive the results of the engine's imports.
 */
public interface VpnApiEventCallbacks extends ACImporterCallback {
}
