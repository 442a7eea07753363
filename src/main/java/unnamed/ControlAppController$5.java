/*
 * Subscribes to ticket events for a branding request and applies the branding the server returns.
 * On a finished ticket it looks up the result and casts the resource to brandable properties. It
 * applies them only when the request succeeded. Otherwise it logs the failure, adding HTTP and
 * error details when a resource exists.
 */
package unnamed;

import com.zalrenex.maas360.android.webservices.annotations.SubscribeForTicketEvents;
import com.zalrenex.maas360.android.webservices.async.Ticket;
import com.zalrenex.maas360.android.webservices.resources.v10.brandable.BrandableProperties;

class ControlAppController$5
{
  final ControlAppController controller;
  final ComponentFactory factory;
  
  ControlAppController$5(ControlAppController controller, ComponentFactory factory) {
    this.controller=controller;
    this.factory=factory;
  }
  
  @SubscribeForTicketEvents
  public void subscribeForTicketEvent(Ticket ticket, TicketStatus status) {
    // No ticket identity check is made here, so every FINISHED ticket passed to this method is
    // treated as the branding request.
    if (status == TicketStatus.FINISHED)
    {
      TicketResult ticketResult = factory.getTicketResultDatastore().getResult(ticket);
      if (ticketResult != null)
      {
        BrandableProperties properties = (BrandableProperties)ticketResult.getResource();
        // A null resource and an unsuccessful response both take the failure branch. Only the
        // unsuccessful response has status and error details to log.
        if ((properties != null) && (properties.isRequestSuccessful()))
        {
          Logger3.info(ControlAppController.TAG, "Request for brandable elements was successful");
          Brandable.applyProperties(properties);
        }
        else
        {
          Logger3.error(ControlAppController.TAG, "Request for brandable elements did not succeed");
          if (properties != null)
          {
            Logger3.error(ControlAppController.TAG, "HttpStatus:" + properties.getHttpStatusCode());
            Logger3.error(ControlAppController.TAG, "ErrorCode:" + properties.getErrorCode());
            Logger3.error(ControlAppController.TAG, "Error Description:" + properties.getErrorDescription());
          }
        }
      }
      else
      {
        // When the store holds no result for the ticket, nothing is applied and only this error is
        // logged.
        Logger3.error(ControlAppController.TAG, "callWebServiceForBrandableElements: No result for ticket in TicketResultDatastore");
      }
    }
  }
}
