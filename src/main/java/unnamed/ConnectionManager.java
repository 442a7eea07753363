package unnamed;

/**
 * Connection to one VPN client's configuration service. Commands are queued and run, in order,
 * once the client's service is bound.
 */
public interface ConnectionManager {
    void enqueue(VpnCommand command);

    default void runCommand(VpnCommand command) {
        enqueue(command);
    }
}
