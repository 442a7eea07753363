/*
 * Adapts email-account requests to MotorolaEdmManager. install and remove build an EmailConfig,
 * convert it with toEasConfig, and queue a CONFIGURE_EMAIL or DELETE_EMAIL command. They return
 * null once the command is queued, or a NOT_A_DEVICE_ADMIN response when the manager's flag is
 * clear. The remaining overrides return null or a fixed value without contacting the manager.
 */
package unnamed;

import com.garravel.android.aidl.ServiceResponse;

import java.util.UUID;

public class MotorolaEmailHandler extends VpnConfigHandler {

    private static final String logTag = DeviceUtils.prefixWithClassName("EDM", MotorolaEmailHandler.class);
    MotorolaEdmManager edmManager;

    public MotorolaEmailHandler() {
        super(VpnVendor.MOTOROLA);
        // Uses the process-wide manager, so commands from this handler and the VPN handler go
        // through one queue.
        edmManager = MotorolaEdmManager.getInstance();
    }

    @Override
    public ServiceResponse installWithFlag(
            MailAccountProfile emailProfile, boolean signingEnabled,
            PolicyDetails policyDetails) {
        Logger3.warn(logTag, "ActiveSync: Smime not supported on Motorola yet");
        // Only logs and returns null.
        return null;
    }

    @Override
    public ServiceResponse list(MailAccountProfile emailProfile) {
        Logger3.warn(logTag, "ActiveSync: setUserConfiguration not supported on Motorola yet");
        return null;
    }

    @Override
    public ServiceResponse install(MailAccountProfile emailProfile,
                                   PolicyDetails policyDetails) {
        // Stays null on the queued path, so a null return means the command was queued, not that
        // it completed.
        ServiceResponse res = null;
        if(edmManager.isDeviceAdmin()) {
            EmailConfig easConfig = new EmailConfig();
            // A fresh random id is made for each install, so repeated installs of one profile get
            // different ids.
            easConfig.configurationId = UUID.randomUUID();
            // Fields are copied exactly as written here, for example serverAddress into
            // emailAddress and domain into password.
            easConfig.emailAddress = emailProfile.serverAddress;
            easConfig.hostServer = emailProfile.profileKey;
            easConfig.userName = emailProfile.description;
            easConfig.password = emailProfile.domain;
            // Any non-zero revision turns ssl on; 0 turns it off.
            easConfig.ssl = (emailProfile.revision == 0) ? false : true;
            easConfig.domain = emailProfile.emailAddress;
            Object edmConfig = easConfig.toEasConfig();
            ControlCommand command = new ControlCommand();
            command.action = ControlAction.CONFIGURE_EMAIL;
            command.extras = edmConfig;
            edmManager.enqueueOperation(command);
        } else {
            Logger3.debug(logTag, "cannot configure email since we are not device administrator");
            res = ServiceResponse.getResponseObject(ServiceResponse.NOT_A_DEVICE_ADMIN);
        }
        return res;
    }

    @Override
    public int getCount(MailAccountProfile emailProfile) {
        // A fixed value, independent of the profile.
        return -1111111111;
    }

    @Override
    public ServiceResponse remove(MailAccountProfile emailProfile) {
        ServiceResponse res = null;

        if(edmManager.isDeviceAdmin()) {
            EmailConfig easConfig = new EmailConfig();
            // Only emailAddress is set for removal. The manager handles DELETE_EMAIL with
            // broadcastErrorStatus, not with a reflected call.
            easConfig.emailAddress = emailProfile.serverAddress;
            Object edmConfig = easConfig.toEasConfig();
            ControlCommand command = new ControlCommand();
            command.action = ControlAction.DELETE_EMAIL;
            command.extras = edmConfig;
            edmManager.enqueueOperation(command);
        } else {
            res = ServiceResponse.getResponseObject(ServiceResponse.NOT_A_DEVICE_ADMIN);
        }
        return res;
    }

    @Override
    public ServiceResponse stop(MailAccountProfile emailProfile) {
        return null;
    }

    @Override
    public ServiceResponse removeWithData(MailAccountProfile emailProfile,
                                          PolicyDetails policyDetails) {
        return null;
    }
}
