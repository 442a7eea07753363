/*
 * Receives the outcome of the web-service ticket created by CdnAppInstaller.requestAppDownload.
 * When the server returned a usable download URL, it starts the APK download under the app name
 * and package carried over from the request.
 */
package unnamed;

import android.text.TextUtils;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.webservices.annotations.SubscribeForTicketEvents;
import com.zalrenex.maas360.android.webservices.async.Ticket;
import com.zalrenex.maas360.android.webservices.resources.v10.application.AgentURL;

final class AppUrlTicketListener {
	private final ControlApplication application ;
	private final String appName;
	private final String packageName;
	AppUrlTicketListener(ControlApplication application, String appName, String packageName){
		this.application = application;
		this.appName = appName;
		this.packageName = packageName;
	}
	
	/**
	 * Only the FINISHED status is acted on; any other status returns without effect.
	 */
	@SubscribeForTicketEvents
	public void subscribeForTicketEvent(Ticket ticket, TicketStatus ticketStatus) {
		if (TicketStatus.FINISHED == ticketStatus) {
			TicketResultStore reportHandlerRepository = ContainerContext.getInstance().getReportHandler().getTicketCache();
			TicketResult result = reportHandlerRepository.resolve(ticket);
			// Three failures are checked in order: an exception on the ticket result, a null
			// resource, and an empty URL. Each one shows a toast and stops before any download.
			if(result.getException() != null) {
				DeviceUtils.showLongToast(application.getString(StringResources4.error_downloading_app));
				Logger3.logException(CdnAppInstaller.TAG, result.getException(), "Error fetching app url.");
				return;
			}
			AgentURL agentURL = (AgentURL) result.getResource();
			if(agentURL  == null) {
				DeviceUtils.showLongToast(application.getString(StringResources4.error_downloading_app));
				Logger3.error(CdnAppInstaller.TAG, "Error fetching app url. Got null.");
				return;
			}
			if(TextUtils.isEmpty(agentURL.getAgentURL())) {
				DeviceUtils.showLongToast(application.getString(StringResources4.app_not_available_on_the_server));
				Logger3.error(CdnAppInstaller.TAG, "App is not available on the server.");
				return;
			}
			
			CdnAppInstaller.downloadApk(agentURL.getAgentURL(), appName, packageName);
		}
	}
}
