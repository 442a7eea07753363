/*
 * Turns the result of an integration-keys request into stored preferences and reports the outcome
 * as a local broadcast. Each FINISHED ticket is looked up in the ticket result datastore. A
 * missing result, a failed or empty resource, or a null key list sends KEYS_UPDATE_FAILED.
 * Otherwise the usable keys are written to the account preference store and
 * KEYS_UPDATED_SUCCESSFUL is sent. Listeners within the application learn the outcome only through
 * these two broadcasts.
 */
package unnamed;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.webservices.annotations.SubscribeForTicketEvents;
import com.zalrenex.maas360.android.webservices.async.Ticket;
import com.zalrenex.maas360.android.webservices.resources.v10.auth.IntegrationKeysAuth;
import com.zalrenex.maas360.android.webservices.resources.v10.auth.Key;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class DevicePolicyEnforcer$2 {

    DevicePolicyEnforcer$2(DevicePolicyEnforcer enforcer,ComponentFactory componentFactory) {
        this.enforcer=enforcer;
        this.componentFactory=componentFactory;
    }

    final DevicePolicyEnforcer enforcer;
    final ComponentFactory componentFactory;
    
    
    @SubscribeForTicketEvents
    public void subscribeForTicketEvent(Ticket ticket, TicketStatus ticketStatus) {
        // There is no check against a specific ticket, so every FINISHED ticket this subscriber
        // receives is processed as an integration-keys result.
        if (ticketStatus == TicketStatus.FINISHED) {
            TicketResult ticketResult = componentFactory.getTicketResultDatastore().getResult(ticket);
            PreferenceStore2 preferenceStore = ControlApplication.getInstance().getAccountService().getPreferenceStore();
            // All three failure paths send the same KEYS_UPDATE_FAILED broadcast, so receivers
            // cannot tell a missing result from a rejected request.
            if (ticketResult == null) {
                Logger3.error(
                        DevicePolicyEnforcer.tag,
                        "doGetIntegrationKeysRequest: No result for ticket in TicketResultDatastore");
                LocalBroadcastManager.getInstance(enforcer.application).sendBroadcast(
                        new Intent("com.zalrenex.maas360.control.KEYS_UPDATE_FAILED"));
            } else {
                IntegrationKeysAuth authRes = (IntegrationKeysAuth) ticketResult
                        .getResource();
                // Error details are logged only when a resource exists; a null resource just
                // triggers the failure broadcast.
                if (authRes == null || !authRes.isRequestSuccessful()) {
                    Logger3.error(DevicePolicyEnforcer.tag,
                            "Request for Integration keys did not succeed");
                    if (authRes != null) {
                        Logger3.error(DevicePolicyEnforcer.tag,
                                "HttpStatus:" + authRes.getHttpStatusCode());
                        Logger3.error(DevicePolicyEnforcer.tag,
                                "ErrorCode:" + authRes.getErrorCode());
                        Logger3.error(DevicePolicyEnforcer.tag, "Error Description:",
                                authRes.getErrorDescription());
                    }
                    LocalBroadcastManager.getInstance(enforcer.application)
                            .sendBroadcast(new Intent("com.zalrenex.maas360.control.KEYS_UPDATE_FAILED"));
                } else {
                    List<Key> keys = authRes.getKeys();
                    // A successful response without a key list counts as a failure, while an empty
                    // list does not.
                    if (keys == null) {
                        Logger3.error(DevicePolicyEnforcer.tag,
                                "Integration keys Webservice request failed, keys not added");
                        LocalBroadcastManager.getInstance(enforcer.application).sendBroadcast(
                                new Intent("com.zalrenex.maas360.control.KEYS_UPDATE_FAILED"));
                    } else {
                        Map<String, String> keysMap = new HashMap<String, String>();
                        // Null entries and entries with an empty type or value are skipped. A
                        // repeated type overwrites the earlier entry: for [(A,"x"), (B,""),
                        // (A,"y")] the map ends up as {A:"y"}.
                        for (Key key : keys) {
                            if (key == null) {
                                continue;
                            }
                            String keyType = key.getKeyType();
                            String keyValue = key.getKeyValue();

                            if (TextUtils.isEmpty(keyValue)
                                    || TextUtils.isEmpty(keyType)) {
                                continue;
                            }

                            keysMap.put(keyType, keyValue);
                        }
                        // Stored keys are only added or overwritten. Types missing from this
                        // response keep whatever values were stored before.
                        preferenceStore.putAll(keysMap);
                        // The success broadcast is sent even when every entry was filtered out and
                        // nothing was stored.
                        LocalBroadcastManager.getInstance(enforcer.application).sendBroadcast(
                                new Intent("com.zalrenex.maas360.control.KEYS_UPDATED_SUCCESSFUL"));

                    }
                }
            }
        }
    }

}
