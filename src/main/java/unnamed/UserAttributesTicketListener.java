/*
 * Handles the finished ticket of a user custom attributes request. On success it saves the
 * attribute marker from the triggering intent, stores the returned attributes, broadcasts
 * user-info and app-config events, and asks the owning service to refresh device state. Any other
 * status, a missing result or an unsuccessful response ends the handler with only logging.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.ipc.model.Event;
import com.zalrenex.maas360.android.webservices.annotations.SubscribeForTicketEvents;
import com.zalrenex.maas360.android.webservices.async.Ticket;
import com.zalrenex.maas360.android.webservices.resources.v10.user.UserCustomAttributes;

class UserAttributesTicketListener
{

    final UserCustomAttributesService outer;
    final ComponentFactory resultStore;
    final Intent intent;
    final ControlApplication application;
    final PreferenceStore2 preferenceStore;

    UserAttributesTicketListener(
            UserCustomAttributesService outer,
            ComponentFactory resultStore,
            Intent intent,
            ControlApplication application,
            PreferenceStore2 preferenceStore)
    {
        this.outer = outer;
        this.resultStore = resultStore;
        this.intent = intent;
        this.application = application;
        this.preferenceStore = preferenceStore;
    }

    @SubscribeForTicketEvents
    public void subscribeForTicketEvent(Ticket ticket, TicketStatus status)
    {
        // Intermediate statuses are ignored; the handler acts only on FINISHED.
        if (TicketStatus.FINISHED != status)
        {
            return;
        }
        TicketResult result = resultStore.getTicketResultDatastore().getResult(ticket);
        if (result == null)
        {
            Logger3.error(UserCustomAttributesService.TAG,
                    "Webservice for user custom attributes failed. No result for ticket in TicketResultDatastore");
            return;
        }

        UserCustomAttributes userCustomAttributes = (UserCustomAttributes) result.getResource();
        if (userCustomAttributes == null || userCustomAttributes.isRequestSuccessful() == false)
        {
            Logger3.error(UserCustomAttributesService.TAG, "Request for user custom attribute did not succeed");
            if (userCustomAttributes != null)
            {
                Logger3.error(UserCustomAttributesService.TAG, "HttpStatus:" + userCustomAttributes.getHttpStatusCode());
                Logger3.error(UserCustomAttributesService.TAG, "ErrorCode:" + userCustomAttributes.getErrorCode());
                Logger3.error(UserCustomAttributesService.TAG, "Error Description:" + userCustomAttributes.getErrorDescription());
            }
            return;
        }
        // The triggering intent must carry extras, since the bundle is read without a null check.
        Bundle bundle = intent.getExtras();
        String attributeMarker = bundle.getString("attribute.marker");
        UserAttributeStore userAttributeStore = application.getDataStore().getUserAttributeStore();
        // The marker and the attributes are both stored before the broadcasts go out, so receivers
        // of those events find the new values in place.
        preferenceStore.updateString("attribute.marker", attributeMarker);
        userAttributeStore.setAttributes(userCustomAttributes.getUserAttributes());
        application.sendBroadcast(BroadcastIntents.createEventIntent(Event.USER_INFO_CHANGE));
        application.sendBroadcast(BroadcastIntents.createEventIntent(Event.APP_CONFIG_UPDATE));
        // Runs last, after the attributes are stored and the events are sent.
        outer.refreshDeviceState();
    }

}
