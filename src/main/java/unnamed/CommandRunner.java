/*
 * Sends one command string to a remote agent service through a Binder and reports the outcome.
 * executeCommand turns the binder into the agent interface and calls doCommand. Only a non-null
 * response whose code is SUCCESS counts as success. Afterwards it posts a completion intent to
 * ActionIntentHandler carrying the command type, the raw response, the status and the correlation
 * id, except after a successful CONFIGURE_EMAIL. The whole exchange runs while holding the
 * binder's monitor, so runners that share one binder execute one at a time.
 */
package unnamed;

import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.services.intenthandlers.ActionIntentHandler;
import com.garravel.android.aidl.IMDMAgentService;
import com.garravel.android.aidl.ServiceResponse;

public class CommandRunner {

    private static final String logTag = DeviceUtils.prefixWithClassName("Touchdown", CommandRunner.class);

    protected ControlApplication context;
    protected ControlAction commandType;
    protected String command = null;
    /**
     * Copied unchanged into the completion intent so the receiver can match the result to the
     * request that caused it.
     */
    protected String correlationId;

    public CommandRunner(ControlAction commandType, String command, String correlationId) {
        this.command = command;
        this.context = ControlApplication.getInstance();
        this.commandType = commandType;
        this.correlationId = correlationId;
    }

    /**
     * Returns true only for a SUCCESS response code. A null response and a RemoteException both
     * give false, and in both cases the completion intent is still sent.
     */
    public boolean executeCommand(IBinder binder) {
        boolean commandStatus = false;
        boolean sendCompleteIntent = true;
        ServiceResponse response = null;

        // RegisterRunner locks the same binder object, so commands and registrations sent over it
        // never overlap.
        synchronized (binder) {
            try {
                response = IMDMAgentService.Stub.asInterface(binder).doCommand(command);

                if (response == null) {
                    Logger3.debug(logTag, "MDM Agent command response : null");
                    commandStatus = false;
                } else {
                    Logger3.debug(logTag, "MDM Agent command response : " + response.getResponseCode() + ":"
                            + response.getResponseMessage());
                    if (response.getResponseCode() == ServiceResponse.SUCCESS) {
                        Logger3.debug(logTag, "Success");
                        commandStatus = true;
                    }
                }
            } catch (RemoteException rex) {
                Logger3.debug(logTag, rex);
                commandStatus = false;
            }

            // Example: CONFIGURE_EMAIL answered with SUCCESS sets commandStatus true and
            // sendCompleteIntent false, so no intent is sent. The same command answered with any
            // other code, or any other command type, still sends one.
            if (commandType == ControlAction.CONFIGURE_EMAIL && commandStatus) {
                sendCompleteIntent = false;
            }

            if (sendCompleteIntent) {
                // Send a command completion intent
                Intent intent = new Intent(context, ActionIntentHandler.class);
                intent.setAction("COMMAND_COMPLETE_INTENT");
                intent.putExtra("Command", commandType.toString());
                // Null when the agent returned nothing or the call threw.
                intent.putExtra("ServiceResponse", response);
                intent.putExtra("CommandStatus", commandStatus);
                intent.putExtra("CorrelationId", correlationId);

                IntentLauncher.startServiceSafely(context, intent);
            }
        }
        return commandStatus;
    }
}
