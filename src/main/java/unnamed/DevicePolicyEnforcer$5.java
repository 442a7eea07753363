/*
 * Stores the device identity attributes returned by the server and announces changes. For each
 * FINISHED ticket, the result comes from the application repository's datastore. A successful
 * resource's key-value map is serialized to JSON with Gson and saved under
 * DEVICE_IDENTITY_ATTRIBUTES. The DEVICE_IDENTITY_ATTRIBUTE_CHANGE broadcast is sent only when the
 * new JSON differs from what was stored before.
 */
package unnamed;

import com.google.gson.Gson;
import android.text.TextUtils;

import com.zalrenex.maas360.android.ipc.model.Event;
import com.zalrenex.maas360.android.webservices.annotations.SubscribeForTicketEvents;
import com.zalrenex.maas360.android.webservices.async.Ticket;
import com.zalrenex.maas360.android.webservices.resources.v10.device.DeviceIdentityAttributesResource;

import java.util.Map;

final class DevicePolicyEnforcer$5 {

    DevicePolicyEnforcer$5(DevicePolicyEnforcer enforcer,  PreferenceStore2 preferenceStore) {
        this.enforcer=enforcer;
        this.preferenceStore=preferenceStore;
    }

    final DevicePolicyEnforcer enforcer;
    final PreferenceStore2 preferenceStore;
    @SubscribeForTicketEvents
    public void subscribeForTicketEvent(Ticket ticket, TicketStatus ticketStatus) {
        // No ticket identity check is made: every finished ticket delivered here is read as an
        // identity-attributes result.
        if (ticketStatus == TicketStatus.FINISHED) {
            TicketResult ticketResult =enforcer.application.getRepository().getTicketResultDatastore().getResult(ticket);
            if(ticketResult!=null){
                DeviceIdentityAttributesResource deviceIdentityAttrsResource= (DeviceIdentityAttributesResource) ticketResult.getResource();
                if (deviceIdentityAttrsResource!=null &&  deviceIdentityAttrsResource.isRequestSuccessful()) {
                    Map<String, String> attributeMap=deviceIdentityAttrsResource.getKeyValuePairs();
                    // The old value must be read before the update on the next lines. Reading it
                    // afterwards would always match and suppress the broadcast.
                    String existingAttributeMap =preferenceStore.getString("DEVICE_IDENTITY_ATTRIBUTES");
                    Gson jsonHelper= new Gson();
                    String updatedAttributeMap=jsonHelper.toJson(attributeMap);
                    // The JSON is overwritten on every successful response, whether or not it
                    // changed.
                    preferenceStore.updateString("DEVICE_IDENTITY_ATTRIBUTES",updatedAttributeMap);
                    //send intent only if there is a change in current and existing map or if existing map is empty
                    if( TextUtils.isEmpty(existingAttributeMap)
                            || !existingAttributeMap.equals(updatedAttributeMap)){
                        // The comparison is textual, so the same entries serialized in a different
                        // order also count as a change. A first-ever store, where the old value is
                        // empty, always broadcasts.
                        enforcer.application.sendBroadcast(BroadcastIntents.createIntent(Event.DEVICE_IDENTITY_ATTRIBUTE_CHANGE));
                    }
                }
            }else{
                Logger3.error(DevicePolicyEnforcer.tag, "Error in Device Identity Attribute WS");
            }
        }
    }
}
