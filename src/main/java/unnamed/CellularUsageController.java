/*
 * Fetches cellular data usage from a web service and saves the current period's figures in the
 * account preference store. fetchUsage shows a cancelable progress dialog, builds a request from
 * the stored billing ID and CSN, submits it and subscribes this controller to that ticket's
 * events. subscribeForTicketEvents then saves the usage and runs the success or failure callback.
 * The ticket field is the shared state that cancelRequest, saveState and restoreState act on, so
 * callbacks should be set before fetchUsage, and restoreState must run after recreation for a
 * pending request to still report.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.fragment.ui.MobileDataTabsFragment;
import com.zalrenex.maas360.android.webservices.annotations.SubscribeForTicketEvents;
import com.zalrenex.maas360.android.webservices.async.Ticket;
import com.zalrenex.maas360.android.webservices.resources.v10.device.CellularDataUsageDetails;
import com.zalrenex.maas360.android.webservices.resources.v10.device.CellularDataUsageDetails.CellularDataUsage;

import java.util.List;

public class CellularUsageController {

	/**
	 * Ticket of the latest submitted request. It is null until fetchUsage or restoreState sets it.
	 */
	private Ticket ticket;
	private Runnable successCallback;
	private Runnable failureCallback;
	final MobileDataTabsFragment fragment;
	
	public CellularUsageController(MobileDataTabsFragment fragment) {
		this.fragment = fragment;
		ticket = null;
	}
	
	/**
	 * Runnable to be run for handling failure
	 * @param failureCallback
	 */
	public void setFailureCallback(Runnable failureCallback){
		this.failureCallback = failureCallback;
	}
	
	/**
	 * Runnable to be run for handling success
	 * @param successCallback
	 */
	public void setSuccessCallback(Runnable successCallback){
		this.successCallback = successCallback;
	}
	
	/**
	 * Cancel request
	 */
	public void cancelRequest(){
		// With no ticket there is nothing to cancel. Unsubscribing before cancelling keeps this
		// controller from handling further events for that ticket.
		if(ticket != null){
			ComponentFactory comp = ContainerContext.getInstance()
					.getReportHandler();
			comp.getTicketEventBus().unsubscribe(ticket, this);
			comp.getWebServicesClient().cancel(ticket);
		}
	}
	
	/**
	 * Make request
	 */
	public void fetchUsage() {
		
		// Cancelling the dialog reaches cancelRequest through the fragment's usageController
		// rather than through this instance directly.
		fragment.showProgress(fragment.activity.getString(StringResources4.updating_data), true,
				new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
						fragment.usageController.cancelRequest();
				}
				});
		ComponentFactory comp = ContainerContext.getInstance()
		.getReportHandler();
		// A request still pending is cancelled before the new one is submitted, so only one ticket
		// is tracked at a time.
		if(ticket != null){
			cancelRequest();
		}
		CellularDataUsageDetails usageDetails = new CellularDataUsageDetails();
		PreferenceStore2 preferenceStore = ControlApplication.getInstance().getAccountService().getPreferenceStore();
		
		// The stored billing ID and CSN become the request's billingId and deviceId.
		String billingId = preferenceStore.getString("BILLING_ID");
		String csn = preferenceStore.getString("CSN");
		usageDetails.setBillingId(billingId);
		usageDetails.setDeviceId(csn);
		
		CellularDataUsageDetails details = new RequestBuilder<CellularDataUsageDetails>().build(usageDetails);
		// The ticket is stored before subscribing, so the equality check in
		// subscribeForTicketEvents can match its events.
		ticket = comp.getWebServicesClient().submit(details);
		comp.getTicketEventBus().subscribe(ticket, this);
	}
	
	@SubscribeForTicketEvents
	public void subscribeForTicketEvents(Ticket executedTicket, TicketStatus status){
		ComponentFactory comp = ContainerContext.getInstance()
		.getReportHandler();
		// Tickets are compared by equality. Events for any other ticket, including one replaced by
		// a later fetchUsage call, are ignored.
		if(ticket != null && ticket.equals(executedTicket)){
			// Statuses other than FINISHED are ignored. When no result is stored for the ticket,
			// neither callback runs.
			if(status == TicketStatus.FINISHED){
				TicketResult result = comp.getTicketResultDatastore().getResult(executedTicket);		
				if (result != null) {
					CellularDataUsageDetails usageDetails = (CellularDataUsageDetails)result.getResource();
					// The failure callback runs when the resource is null or reports an
					// unsuccessful request. Usage is saved before the success callback, so the
					// callback can read the new preference values.
					if (usageDetails != null && usageDetails.isRequestSuccessful()) {
						saveUsage(usageDetails);
						if(successCallback != null){
							successCallback.run();
						}
					} else if (failureCallback != null){
						failureCallback.run();
					}
				}
			}
		}

	}

	/**
	 * Writes the days left in the billing cycle. Then, for each entry whose period equals exactly
	 * "Current period till date", it stores six in-network and roaming strings and the calculation
	 * time. Entries for other periods are skipped. If two entries match, the later one overwrites
	 * the earlier.
	 */
	private void saveUsage(CellularDataUsageDetails usageDetails) {
		PreferenceStore2 preferenceStore = ControlApplication.getInstance().getAccountService().getPreferenceStore();
		preferenceStore.updateString("TEM_DAYS_TO_END_OF_CYCLE", usageDetails.getDaysRemainingBillingCycle());
		
		List<CellularDataUsage> cellDataUsageList = usageDetails.getCellularDataUsageLists();
		for (CellularDataUsage cellularDataUsage : cellDataUsageList) {
			if (cellularDataUsage.getPeriod().equals("Current period till date")) {
				
				String inNetworkUsage = cellularDataUsage.getInNetworkUsage();
				Logger3.debug(MobileDataTabsFragment.getLogTag(), "In Network Usage: ", inNetworkUsage);
				preferenceStore.updateString("IN_NETWORK_USAGE", inNetworkUsage);
				
				String inNetworkUsageLimit = cellularDataUsage.getInNetworkUsageLimit();
				Logger3.debug(MobileDataTabsFragment.getLogTag(), "In Network Usage Limit: ", inNetworkUsageLimit);
				preferenceStore.updateString("IN_NETWORK_USAGE_LIMIT", inNetworkUsageLimit);
				
				String inNetworkUsagePerc = cellularDataUsage.getInNetworkUsagePercentage();
				Logger3.debug(MobileDataTabsFragment.getLogTag(), "In Network Usage Perc: ", inNetworkUsagePerc);
				preferenceStore.updateString("IN_NETWORK_USAGE_PERC", inNetworkUsagePerc);
				
				String roamingNetworkUsage = cellularDataUsage.getRoamingNetworkUsage();
				Logger3.debug(MobileDataTabsFragment.getLogTag(), "Roaming Usage: ", roamingNetworkUsage);
				preferenceStore.updateString("ROAMING_USAGE", roamingNetworkUsage);
				
				String roamingNetworkUsageLimit = cellularDataUsage.getRoamingNetworkUsageLimit();
				Logger3.debug(MobileDataTabsFragment.getLogTag(), "Roaming Usage Limit: ", roamingNetworkUsageLimit);
				preferenceStore.updateString("ROAMING_USAGE_LIMIT", roamingNetworkUsageLimit);
				
				String roamingUsagePerc = cellularDataUsage.getRoamingUsagePercentage();
				Logger3.debug(MobileDataTabsFragment.getLogTag(), "Roaming Usage Perc: ", roamingUsagePerc);
				preferenceStore.updateString("ROAMING_USAGE_PERC", roamingUsagePerc);
				
				preferenceStore.updateString("LAST_USAGE_CALC_TIME", DeviceUtils.currentTimeString());
	
			}
		}
	}
	
	public void restoreState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// The ticket saved by saveState is re-subscribed so a request still in flight across
			// recreation still delivers its result here.
			ticket = savedInstanceState.getParcelable("ticketParcel");
			if (ticket != null) {
				ContainerContext.getInstance().getReportHandler()
						.getTicketEventBus().subscribe(ticket, this);
			}
		}
	}

	public void saveState(Bundle outState) {
		// Nothing is saved without a ticket, so restoreState then reads null and skips
		// subscribing.
		if (ticket != null) {
			outState.putParcelable("ticketParcel", ticket);
		}
	}

}
