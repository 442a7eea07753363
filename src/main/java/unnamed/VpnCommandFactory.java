/*
 * Turns a config operation and its work config into the matching command object for a connection
 * manager's queue.
 */
package unnamed;

import com.zalrenex.maas360.android.control.lib.dpc.vpn.entity.MaaS360VpnConfigForWork;

public class VpnCommandFactory {

    public static VpnCommand createCommand(VpnConfigOperation operation, MaaS360VpnConfigForWork work) {
        // Stays null for any operation without a case, and that null is returned.
        VpnCommand command = null;
        switch(operation) {
            case ADD_CONFIGURATION : {
                command = new AddConfigCommand(work);
                break;
            }
            case REMOVE_CONFIGURATION : {
                command = new RemoveConfigCommand(work);
                break;
            }
            case PROVISION_CERTIFICATE : {
                command = new ProvisionCertCommand(work);
                break;
            }
        }
        return command;
    }
}
