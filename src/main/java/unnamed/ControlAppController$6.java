/*
 * Subscribes to ticket events for a mixed-auth request made for a shared-device user, holding the
 * credentials entered for that attempt. When the ticket finishes, it checks the result. On success
 * it may store the credentials, may register a workplace account, and then calls
 * authenticateSharedUser. On any failure it notifies whichever sign-in or activation-pending UI
 * handler is current, passing an error code where one was set. Statuses other than FINISHED do
 * nothing.
 */
package unnamed;

import android.os.Message;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.ui.DeviceActivationPendingActivity;
import com.zalrenex.maas360.android.control.ui.SignInActivity;
import com.zalrenex.maas360.android.control.ui.UIHandler;
import com.zalrenex.maas360.android.webservices.annotations.SubscribeForTicketEvents;
import com.zalrenex.maas360.android.webservices.async.Ticket;
import com.zalrenex.maas360.android.webservices.resources.v10.auth.MixedAuth;

class ControlAppController$6
{
  final ControlAppController controller;
  final ComponentFactory factory; final String username;final String domain;
  final String password;
  
  ControlAppController$6(ControlAppController controller, ComponentFactory factory, String username, String domain, String password) {
    this.controller=controller;
    this.factory=factory;
    this.username=username;
    this.domain=domain;
    this.password=password;
  }
  @SubscribeForTicketEvents
  public void subscribeForTicketEvent(Ticket ticket, TicketStatus status) {
    // authSuccess is set only on a successful response. errorCode stays 0 unless the resource is
    // null. In that case it becomes 2002 and reaches the sign-in screen in message arg1.
    boolean authSuccess = false;
    int errorCode = 0;
    if (status == TicketStatus.FINISHED) {
      TicketResult ticketResult = factory.getTicketResultDatastore().getResult(ticket);
      if (ticketResult != null) {
        MixedAuth authResponse = (MixedAuth)ticketResult.getResource();
        if (authResponse != null)
          if (authResponse.isRequestSuccessful()) {
            Logger3.info(ControlAppController.TAG, "Mixed Auth successful");
            PreferenceStore2 prefs = controller.getServiceProvider().getAccountService().getStore();
            String authType = prefs.getString("AuthType");
            // Credentials are stored only for the AD and TWO_FACTOR auth types. Other types still
            // count as success but store nothing.
            if ((authType.equals("AD")) || (authType.equals("TWO_FACTOR"))) {
              prefs.updateString("Username", username);
              prefs.updateString("Domain", domain);
              prefs.updateString("Password", password);
              // When the container auth handler is supported, the last online-auth time is set to
              // the current epoch milliseconds. An AD workplace account is then built from the
              // username and password just stored and added through AccountSync.
              if (ContainerContext.getInstance().getAuthHandler().isSupported()) {
                prefs.updateString(ContainerPrefKeys.lastAdOnlineAuthSuccessTime,Long.toString(System.currentTimeMillis()));
                WorkplaceAccount account = new WorkplaceAccount("AD",prefs.getString("Username"));
                account.setPassword(prefs.getString("Password"));
                AccountSync.addAccount(account);
              }
            }
            authSuccess = true;
          } else {
            Logger3.error(ControlAppController.TAG, "Request for auth token did not succeed");
            // The status and error code are joined onto the tag itself, with an empty argument
            // array. The description is logged separately.
            Logger3.error(ControlAppController.TAG + "HttpStatus:" + authResponse.getHttpStatusCode(), new String[0]);
            Logger3.error(ControlAppController.TAG + "ErrorCode:" + authResponse.getErrorCode(), new String[0]);
            Logger3.error(ControlAppController.TAG, "Error Description:" + authResponse.getErrorDescription());
          }
        else {
          errorCode = 2002;
          Logger3.error(ControlAppController.TAG, "Empty resource for Mixed Auth Webservice");
        }
      } else {
        Logger3.error(ControlAppController.TAG, "refreshAuthToken: No result for ticket in TicketResultDatastore");
      }
      // Success leads straight to shared-user authentication. Every failure path, including a
      // missing ticket result with errorCode 0, goes to the UI notification branch.
      if (authSuccess)
      {
        controller.authenticateSharedUser(username);
      }
      else
      {
        UIHandler handler = ControlApplication.getInstance().getUiHandler();
        // The handler is chosen by its getName2 value. The sign-in handler gets message 32 with
        // the error code in arg1. The activation-pending handler gets empty message 28. Any other
        // handler, or none at all, gets no message.
        if ((handler != null) && (handler.getName2().equals(SignInActivity.SignInUIHandler.class.getName())))
        {
          Message message = new Message();
          message.arg1 = errorCode;
          message.what = 32;
          handler.sendMessage(message);
        }
        else if ((handler != null) && (handler.getName2().equals(DeviceActivationPendingActivity.DeviceActivationPendingHandler.class.getName())))
        {
          handler.sendEmptyMessage(28);
        }
      }
    }
  }
}
