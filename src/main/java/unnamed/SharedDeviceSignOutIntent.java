/*
 * Completion listener for a shared-device sign-out. It ignores the request name and always returns
 * the sign-out-complete action, adding no extras of its own.
 */
package unnamed;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.services.intenthandlers.ControlAgentIntentHandler;

class SharedDeviceSignOutIntent extends BaseResponseListener
{
  public SharedDeviceSignOutIntent(ControlApplication application)
  {
    super(application, ControlAgentIntentHandler.class);
  }
  
  @Override
  public String buildIntentAction(String request)
  {
    return "com.zalrenex.sharedDevice.SIGN_OUT_COMPLETE_INTENT";
  }
}
