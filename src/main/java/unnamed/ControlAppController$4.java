/*
 * Reacts when a watched ticket finishes by reading its result from the factory's datastore and
 * reporting the ownership upload outcome to the controller. On success it marks the upload done
 * and removes the pending intent. On failure it marks it failed, schedules the ownership upload
 * timer and logs the HTTP and error details.
 */
package unnamed;

import com.zalrenex.maas360.android.webservices.annotations.SubscribeForTicketEvents;
import com.zalrenex.maas360.android.webservices.async.Ticket;
import com.zalrenex.maas360.android.webservices.resources.v10.device.DeviceCustomAttributeAction;

class ControlAppController$4
{
  /**
   * Set once at construction and only read by the event handler.
   */
  final ControlAppController controller;
  final Ticket ticket;
  final ComponentFactory factory;
  
  ControlAppController$4(ControlAppController controller, Ticket ticket, ComponentFactory factory) {
    this.controller=controller;
    this.ticket=ticket;
    this.factory=factory;
  }
  
  @SubscribeForTicketEvents
  public void subscribeForTicketEvent(Ticket receivedTicket, TicketStatus status) {
    // Compares by identity, so events for other tickets, or for this ticket in any status other
    // than finished, are ignored.
    if ((ticket == receivedTicket) && (status == TicketStatus.FINISHED))
    {
      TicketResult result = factory.getTicketResultDatastore().getResult(receivedTicket);
      // A missing result gives a null resource, which leads to the error log below instead of a
      // null dereference.
      DeviceCustomAttributeAction resource = result == null ? null : (DeviceCustomAttributeAction)result.getResource();
      if (resource != null)
      {
        if (resource.isRequestSuccessful())
        {
          Logger3.debug(ControlAppController.TAG, "Send ownership webservices succeeded");
          controller.setOwnershipUploadStatus(true);
          controller.removePendingIntent("SEND_OWNERSHIP_INFO_INTENT");
        }
        else
        {
          Logger3.debug(ControlAppController.TAG, "Send ownership webservices failed");
          controller.setOwnershipUploadStatus(false);
          // On failure the pending intent is not removed; only the success branch removes it.
          controller.scheduleOwnershipUploadTimer();
          Logger3.error(ControlAppController.TAG, "HttpStatus:" + resource.getHttpStatusCode());
          Logger3.error(ControlAppController.TAG, "ErrorCode:" + resource.getErrorCode());
          Logger3.error(ControlAppController.TAG, "Error Description:" + resource.getErrorDescription());
        }
      }
      else
      {
        Logger3.error(ControlAppController.TAG, "sendOwnershipInformation: No result for ticket in TicketResultDatastore");
      }
    }
  }
}
