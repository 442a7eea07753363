/*
 * One operation on a VPN client, run with the VpnProfileListener passed to execute.
 */
package unnamed;

public interface VpnCommand {
    void execute(VpnProfileListener vpnProfileHandler);
}
