/*
 * Waits for a CreateActionHistory ticket to finish. If the request succeeded, it removes
 * actionName from the comma-separated list stored under "talratia.malware.pendingUninstall" and
 * writes the remaining names back. A failed request only logs a warning and leaves the list
 * untouched, and a missing result is ignored without logging.
 */
package unnamed;

import android.text.TextUtils;

import com.zalrenex.maas360.android.webservices.annotations.SubscribeForTicketEvents;
import com.zalrenex.maas360.android.webservices.async.Ticket;
import com.zalrenex.maas360.android.webservices.resources.v10.device.actions.CreateActionHistory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class DevicePolicyEnforcer$3 {

    DevicePolicyEnforcer$3(
            DevicePolicyEnforcer enforcer, Ticket p_Ticket,
            ComponentFactory componentFactory,  PreferenceStore2 preferenceStore, String actionName) {
        this.enforcer = enforcer;
        this.p_Ticket=p_Ticket;
        this.componentFactory=componentFactory;
        this.preferenceStore=preferenceStore;
        this.actionName=actionName;
    }

    final DevicePolicyEnforcer enforcer;
    final Ticket p_Ticket;
    final ComponentFactory componentFactory;
    final PreferenceStore2 preferenceStore;
    final String actionName;
    
    
    @SubscribeForTicketEvents
    public void subscribeForTicketEvent(Ticket ticket, TicketStatus ticketStatus) {
        if (p_Ticket == ticket && ticketStatus == TicketStatus.FINISHED) {
            TicketResult ticketResult =componentFactory.getTicketResultDatastore().getResult(ticket);
            CreateActionHistory action= ticketResult == null ? null : (CreateActionHistory) ticketResult.getResource();
            if(action!=null){
                if (action.isRequestSuccessful()) {
                    String value = preferenceStore.getString("talratia.malware.pendingUninstall");
                    List<String> actions = new ArrayList<String>();
                    // A null or empty stored value leaves the list empty, so the key is rewritten
                    // as an empty string.
                    if(!TextUtils.isEmpty(value)){
                        // String.split drops trailing empty strings, so the trailing comma written
                        // below never becomes an empty entry; for example, "a,b," splits to [a,
                        // b].
                        actions.addAll(Arrays.asList(value.split(",")));
                        // List.remove(Object) drops only the first match, so a name stored twice
                        // keeps one copy.
                        actions.remove(actionName);
                    }
                    StringBuffer sb = new StringBuffer();
                    // Every name is followed by a comma, including the last: removing "b" from
                    // "a,b,c," writes "a,c,", and removing the only entry writes "".
                    for(String origName:actions){
                        sb.append(origName).append(",");
                    }                   
                    preferenceStore.updateString("talratia.malware.pendingUninstall",sb.toString());
                    Logger3.info(DevicePolicyEnforcer.tag, "Successfully created action history entry for ", actionName);
                } else {
                    Logger3.warn(DevicePolicyEnforcer.tag, "Failed to create action history");
                }
            }
        }
    }

}
