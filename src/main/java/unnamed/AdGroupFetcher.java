/*
 * Requests the device user's directory group names from the web service and keeps a serialized
 * copy under AD_USER_GROUP_NAMES in the account preference store. fetchAdUserGroups submits the
 * request, and an anonymous ticket subscriber reads the finished result. The subscriber rebuilds
 * the name list and writes it only when it differs from the stored copy, and in that case it also
 * broadcasts a user-info change event. A failed response or an empty group list clears the stored
 * value instead.
 */
package unnamed;

import android.text.TextUtils;

import com.zalrenex.maas360.android.ipc.model.Event;
import com.zalrenex.maas360.android.webservices.annotations.SubscribeForTicketEvents;
import com.zalrenex.maas360.android.webservices.async.Ticket;
import com.zalrenex.maas360.android.webservices.resources.v10.user.ADGroup;
import com.zalrenex.maas360.android.webservices.resources.v10.user.ADGroups;

import java.util.ArrayList;
import java.util.List;

/**
 * This class fetches AD groups and saves them in preferences.
 */

public class AdGroupFetcher extends PendingRetryScheduler implements ClipboardService {
    
    static String logTag = DeviceUtils.getSimpleClassName(AdGroupFetcher.class);
    ComponentFactory client = application.getRepository();
    
    /**
     * This method gets the AD group names of the device.
     */
    @Override
    public void fetchAdUserGroups() {
        final PreferenceStore2 prefStore = application.getAccountService().getPreferenceStore();
        ADGroups adGroups = (ADGroups) new RequestBuilder<>().build(new ADGroups());
        // The billing id from preferences scopes the request, and the ticket returned by submit is
        // the only link to the later result.
        adGroups.setBillingId(prefStore.getString("BILLING_ID"));
        Logger3.debug(logTag, "Calling web service to get AD group names");
        Ticket ticket = client.getWebServicesClient().submit(adGroups);
        // The annotated method of this anonymous object receives status changes for this ticket,
        // and it ignores every status other than FINISHED.
        client.getTicketEventBus().subscribe(ticket, new Object() {
            @SubscribeForTicketEvents
            public void subscribeForTicketEvent(Ticket ticket, TicketStatus ticketEvent) {
                if (ticketEvent == TicketStatus.FINISHED) {
                    // A missing stored result leaves the preference untouched, unlike a failed or
                    // empty response.
                    TicketResult ticketResult = client.getTicketResultDatastore().getResult(ticket);
                    if (ticketResult != null) {
                        ADGroups result = (ADGroups) ticketResult.getResource();
                        if ((result != null) && result.isRequestSuccessful()) {
                            List<ADGroup> ad_groups = result.getAdGroups();
                            if (ad_groups != null && !ad_groups.isEmpty()) {
                                List<String> adGroupNames = new ArrayList<String>();
                                for (ADGroup adGorup : ad_groups) {
                                    adGroupNames.add(adGorup.getAdGroup());
                                }
                                
                                String groupNamesFromPref = prefStore.getString("AD_USER_GROUP_NAMES");
                                KeyValueSerializer keySerializer = new KeyValueSerializer();
                                String groupNamesFromService = keySerializer.serialize(adGroupNames);
                                // The comparison ignores case, so a response that differs from the
                                // stored string only in letter case writes nothing and sends no
                                // broadcast.
                                if (TextUtils.isEmpty(groupNamesFromPref) || !groupNamesFromPref.equalsIgnoreCase(groupNamesFromService)) {
                                    prefStore.updateString("AD_USER_GROUP_NAMES", groupNamesFromService);
                                    Logger3.debug(logTag, "Inserted AD groups in DB");
                                    application.sendBroadcast(BroadcastIntents.createEventIntent(Event.USER_INFO_CHANGE));
                                }
                            } else {
                                // An empty group list clears the stored names but sends no
                                // broadcast.
                                prefStore.updateString("AD_USER_GROUP_NAMES", "");
                                Logger3.info(logTag, "Empty AD Groups in response");
                            }
                        } else {
                            prefStore.updateString("AD_USER_GROUP_NAMES", "");
                            Logger3.info(logTag, "Get AD groups web service call failed");
                        }
                    }
                }
                
            }
        });
    }
}
