/*
 * Maps a VPN type to the process-wide singleton connection manager that serves it.
 */
package unnamed;

public class ConnectionManagerFactory {

    public static ConnectionManager forProvider(VpnType type) {
        // Stays null for any type without a case here, and that null is what the caller gets back.
        ConnectionManager connectionManager = null;
        switch (type) {
            case F5_EDGE_CLIENT : {
                connectionManager = F5ConnectionManager.getInstance();
                break;
            }
            case PULSE_SECURE : {
                connectionManager = PulseConnectionManager.getInstance();
                break;
            }
        }
        return connectionManager;        
    }
}
