/*
 * Performs agent registration instead of a command, reusing CommandRunner's fields with the
 * REGISTER type, a null command string and an empty correlation id. executeCommand calls
 * doRegister while holding the binder lock. It posts the completion intent only on failure, so a
 * successful registration sends nothing from here. Any exception, not only RemoteException, is
 * logged and counted as failure.
 */
package unnamed;

import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.zalrenex.maas360.android.control.services.intenthandlers.ActionIntentHandler;
import com.garravel.android.aidl.IMDMAgentService;
import com.garravel.android.aidl.RegisterRequest;
import com.garravel.android.aidl.ServiceResponse;

public class RegisterRunner extends CommandRunner {

    private static final String logTag = DeviceUtils.prefixWithClassName("Touchdown", RegisterRunner.class);

    /**
     * Passed as given to doRegister; this class never builds or checks it.
     */
    RegisterRequest registerRequest = null;

    public RegisterRunner(RegisterRequest registerRequest) {
        super(ControlAction.REGISTER, null, "");
        this.registerRequest = registerRequest;
    }

    @Override
    public synchronized boolean executeCommand(IBinder binder) {
        boolean commandStatus = false;
        ServiceResponse response = null;

        synchronized (binder) {
            try {
                response = IMDMAgentService.Stub.asInterface(binder).doRegister(registerRequest);

                if (response == null) {
                    Logger3.debug(logTag, "MDM Agent Config response : null");
                } else {
                    Log.d(logTag, "MDM Agent Config response : " + response.getResponseCode() + ":"
                            + response.getResponseMessage());
                    if (response.getResponseCode() == ServiceResponse.SUCCESS) {
                        Logger3.debug(logTag, "Success");
                        commandStatus = true;
                    }
                }
            } catch (Exception ex) {
                Logger3.debug(logTag, "MDM Agent configuration exception:", ex.getMessage());
                Logger3.error(logTag, ex);
            }

            // Example: a response with SUCCESS leaves commandStatus true and skips the intent. A
            // null response, a non-success code or a thrown exception sends the intent with
            // CommandStatus false.
            if (!commandStatus) {
                // Send a command completion intent
                Intent intent = new Intent(context, ActionIntentHandler.class);
                intent.setAction("COMMAND_COMPLETE_INTENT");
                intent.putExtra("Command", commandType.toString());
                intent.putExtra("ServiceResponse", response);
                intent.putExtra("CommandStatus", commandStatus);
                intent.putExtra("CorrelationId", correlationId);

                IntentLauncher.startServiceSafely(context, intent);
            }
        }
        return commandStatus;
    }
}
