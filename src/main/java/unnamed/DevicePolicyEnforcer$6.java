/*
 * Processes the core device attributes response for each finished ticket. Failure schedules
 * GET_CORE_ATTRIBUTES_INTENT again through the enforcer. Success forwards the test-device flag to
 * AuthChangeHandler and normalizes the server's ownership text into a fixed label stored under
 * Ownership. It can then broadcast a data refresh, depending on the launch intent extras, and
 * records ws.core.lastRequestTime. When the label differs from the stored one, it schedules a
 * persona policy download. Finally it copies an ownership marker from the launch intent. Later
 * steps use values stored by earlier ones, so their order matters.
 */
package unnamed;

import android.content.Intent;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.services.intenthandlers.ActionIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.PersonaPolicyIntentHandler;
import com.zalrenex.maas360.android.webservices.annotations.SubscribeForTicketEvents;
import com.zalrenex.maas360.android.webservices.async.Ticket;
import com.zalrenex.maas360.android.webservices.resources.v10.device.Device;

import java.util.Collections;

final class DevicePolicyEnforcer$6 {

    DevicePolicyEnforcer$6 (DevicePolicyEnforcer enforcer, ComponentFactory componentFactory,PreferenceStore2 preferenceStore,
            Intent launchIntent) {
            this.enforcer=enforcer;
            this.componentFactory=componentFactory;
            this.preferenceStore=preferenceStore;
            this.launchIntent=launchIntent;
    }
    
    final DevicePolicyEnforcer enforcer;
    final ComponentFactory componentFactory;    
    final PreferenceStore2 preferenceStore;
    final Intent launchIntent;

    @SubscribeForTicketEvents
    public void subscribeForTicketEvent(Ticket ticket, TicketStatus ticketStatus) {
        // Every FINISHED ticket is handled, because the ticket itself is not compared.
        if (ticketStatus == TicketStatus.FINISHED) {
            TicketResult ticketResult =componentFactory.getTicketResultDatastore().getResult(ticket);
            if(ticketResult != null){
                Device authRes = (Device) ticketResult.getResource();
                if(authRes==null || !authRes.isRequestSuccessful()){
                    Logger3.error(DevicePolicyEnforcer.tag, "Request for core device attributes did not succeed");
                    if(authRes!=null){
                        Logger3.error(DevicePolicyEnforcer.tag, "HttpStatus:" + authRes.getHttpStatusCode());
                        Logger3.error(DevicePolicyEnforcer.tag, "ErrorCode:" + authRes.getErrorCode());
                        Logger3.error(DevicePolicyEnforcer.tag, "Error Description:",authRes.getErrorDescription());
                    }
                    // A null resource and an unsuccessful request both lead to the same retry,
                    // counted under CORE_ATTRIB_RETRIES.
                    enforcer.scheduleRetry(2,1, "GET_CORE_ATTRIBUTES_INTENT","CORE_ATTRIB_RETRIES", ActionIntentHandler.class);
                }else{
                    boolean isTestDevice = authRes.isTestDevice();
                    // The test-device flag is passed on before the try block, so an ownership
                    // error cannot prevent it.
                    AuthChangeHandler.getInstance().onTestDeviceChanged(isTestDevice);
                    //Get Device ownership from core attributes.
                    try {
                        String ownership = authRes.getOwnership();
                        Logger3.info(DevicePolicyEnforcer.tag, "Device ownership is "+ ownership);
                        String userOwnership="";
                        if (DeviceUtils.isNotEmpty(ownership)) {
                            // The two exact corporate labels must be tested before the general
                            // "corporate" substring check. Otherwise " Corporate Shared " would
                            // become "Corporate Owned" instead of "Corporate Shared".
                            if (ownership.toLowerCase().trim().equals("Corporate Third Party".toLowerCase())) {
                                userOwnership = "Corporate Third Party";
                            }else if(ownership.toLowerCase().trim().equals("Corporate Shared".toLowerCase())){
                                userOwnership = "Corporate Shared";
                            }
                            else if (ownership.toLowerCase().contains("Corporate".toLowerCase())) {
                                userOwnership = "Corporate Owned";
                            }
                            else if (ownership.toLowerCase().trim().equals("Employee Owned".toLowerCase())) {
                                userOwnership = "Employee Owned";
                            }
                            else if (ownership.toLowerCase().trim().equals("Not Defined".toLowerCase())){
                                userOwnership = "Unknown";
                            }
                        }else{
                            // Text that DeviceUtils.isNotEmpty rejects, such as a missing value,
                            // is stored as "Unknown", the same as "Not Defined".
                            userOwnership = "Unknown";
                        }

                        // The previous label is read before the update, so it can be compared with
                        // the new one further down.
                        String oldUserOwnership = preferenceStore
                                .getString("Ownership");
                        preferenceStore.updateString("Ownership",
                                userOwnership);

                       boolean sendIntent = launchIntent.getBooleanExtra("RefreshDataGetCoreAttributes",false);
                       // The refresh broadcast goes out only when RefreshDataGetCoreAttributes is
                       // true. Its forceRefresh flag defaults to true when the launch intent does
                       // not carry it.
                       boolean forceRefresh = launchIntent.getBooleanExtra("com.zalrenex.maas360.control.refreshData.forceRefresh", true);
                       if(sendIntent){
                           Logger3.info(DevicePolicyEnforcer.tag, "Sending Refresh Data Intent");
                           Intent refreshDataIntent = new Intent("com.zalrenex.maas360.REFRESH_DATA_INTENT");
                           refreshDataIntent.putExtra("com.zalrenex.maas360.control.refreshData.forceRefresh",forceRefresh);
                           enforcer.application.sendBroadcast(refreshDataIntent);                   
                       }else{
                           Logger3.info(DevicePolicyEnforcer.tag, "Avoiding Refresh Data Intent");
                       }
                       //Resetting the last request time
                       preferenceStore.putLong("ws.core.lastRequestTime",System.currentTimeMillis());
                       
                        Logger3.info(DevicePolicyEnforcer.tag, " current ownership is " , userOwnership, " old ownership is " , oldUserOwnership);
                        // When nothing was stored before, equalsIgnoreCase(null) is false, so the
                        // first successful response also schedules a policy download. Only a
                        // difference in letter case does not count as a change.
                        if (!userOwnership.equalsIgnoreCase(oldUserOwnership)) {
                           String marker = preferenceStore.getString("policy.marker");
                           Logger3.info(DevicePolicyEnforcer.tag, "Scheduling a Persona Policy update due to ownership change");
                           // The download is scheduled with a delay of 0 and carries the current
                           // policy.marker value.
                           IntentLauncher.scheduleDelayedAction(ControlApplication.instance, 0,
                                                         "FORCE_PERSONA_POLICY_DOWNLOAD",
                                                         PersonaPolicyIntentHandler.class,
                                                         Collections.singletonMap("policy.marker", marker));
                        }
                        // store ownership marker from intent
                        if (launchIntent.getExtras() != null) {
                            String ownershipIdentifier = launchIntent.getExtras().getString("ownership.marker");
                            // A null or empty marker leaves the stored ownership.marker unchanged.
                            if (ownershipIdentifier != null && !ownershipIdentifier.isEmpty()) {
                                preferenceStore.updateString("ownership.marker", ownershipIdentifier);                    
                            }
                        }
                    }
                    catch(Exception e){
                        // Any exception in these steps is logged as a warning. Steps after the
                        // failing one are skipped and no retry is scheduled.
                        Logger3.warn(DevicePolicyEnforcer.tag, e, "Setting device ownership value");
                    }
                }
            }else{
                Logger3.error(DevicePolicyEnforcer.tag, "No result for ticket in TicketResultDatastore");
            }
        }
    }
    
}
