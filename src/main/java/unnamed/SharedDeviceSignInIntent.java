/*
 * Completion listener for a shared-device sign-in. It returns a fixed sign-in-complete action
 * whatever the request, and copies the signed-in username into the sharedDevice.username extra of
 * each intent it prepares.
 */
package unnamed;

import android.content.Intent;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.services.intenthandlers.ControlAgentIntentHandler;

class SharedDeviceSignInIntent extends BaseResponseListener
{
  /**
   * Set once in the constructor and added unchanged to every prepared intent.
   */
  private String username;
  
  public SharedDeviceSignInIntent(ControlApplication application, String username)
  {
    super(application, ControlAgentIntentHandler.class);
    this.username = username;
  }
  
  @Override
  public String buildIntentAction(String request)
  {
    return "com.zalrenex.sharedDevice.SIGN_IN_COMPLETE_INTENT";
  }
  
  @Override
  protected void prepareIntent(Intent intent)
  {
    intent.putExtra("sharedDevice.username", username);
  }
}
