/*
 * Requests the device's security and compliance data from the web service and keeps the periodic
 * rules out-of-compliance check scheduled. setEnabled submits the request with the session's CSN
 * and billing id and subscribes an OocResultListener, which calls back handleRulesOocReasons or
 * scheduleRetry. Stored reasons keep a GET_RULES_OOC_INFORMATION alarm pending, and start re-arms
 * it from the saved "rules.nextRulesCheckTime".
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.text.TextUtils;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.services.intenthandlers.RulesIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.WebserviceRetryIntentHandler;
import com.zalrenex.maas360.android.webservices.async.Ticket;
import com.zalrenex.maas360.android.webservices.resources.v10.device.SecurityCompliance;

/**
 * Fetches the security and compliance details of the device and schedules the
 * periodic rules out-of-compliance check.
 */
public class RulesOocChecker extends PendingRetryScheduler implements ZoneListener {
	/**
	 * Key of the compliance attribute whose value OocResultListener parses for the rules reasons.
	 */
	public static final String OOC_REASONS_MARKER = "Out-of-Compliance Reasons";
	 static final String LOG_TAG = RulesOocChecker.class
			.getSimpleName();

	/**
	 * fromUser is forwarded to the listener and decides whether the result may reschedule the
	 * rules check.
	 */
	@Override
	public void setEnabled(boolean fromUser) {
		
		Logger3.info(LOG_TAG, "webservice call to get Security and Compliance Details");
		final ComponentFactory storeContext = ContainerContext.getInstance().getReportHandler();
		final ControlApplication application = ControlApplication.getInstance();
		PreferenceStore2 sessionPreferences = application.getAccountService().getSession();
		String billingId = sessionPreferences.getString("BILLING_ID");
		
		SecurityCompliance securityCompliance = new SecurityCompliance();
		securityCompliance.setCsn(sessionPreferences.getString("CSN"));
		securityCompliance.setBillingId(billingId);
		SecurityCompliance request = new RequestBuilder<SecurityCompliance>().build(securityCompliance);
		String eventTriggerMechanism = null;
		Ticket ticket = storeContext.getRequestExecutor().submit(request, eventTriggerMechanism);
		
		// The listener receives this checker as owner, plus the ticket store and session
		// preferences it uses to read the result and save the reasons.
		storeContext.getTicketEventBus().subscribe(ticket,
				new OocResultListener(this, storeContext, sessionPreferences, application, fromUser));
		
	}
	/**
	 * Non-empty reasons schedule the next check 12 hours from now; empty or null reasons cancel
	 * any pending check instead.
	 */
	void handleRulesOocReasons(String rulesOocReasons) {
		ControlApplication application = ControlApplication.getInstance();
		if (!TextUtils.isEmpty(rulesOocReasons)) {
			scheduleRulesCheck(System.currentTimeMillis() + AlarmManager.INTERVAL_HALF_DAY);
		} else {
			Intent intent = new Intent("GET_RULES_OOC_INFORMATION");
			intent.setComponent(new ComponentName(application, RulesIntentHandler.class));
			// FLAG_NO_CREATE only looks up an existing pending intent and returns null when none
			// exists, so cancelling never creates a new one.
			final PendingIntent pIntent = PendingIntent.getService(application, 0,
					intent, PendingIntent.FLAG_NO_CREATE);
			if (pIntent != null) {
				IntentLauncher.cancelIntent(application, pIntent);
			}
		}
	}

	/**
	 * Saving the time lets start re-arm the same alarm later without losing the original schedule.
	 */
	private void scheduleRulesCheck(final long time) {
		IntentLauncher.scheduleActionAt(application,
				time, "GET_RULES_OOC_INFORMATION",
				RulesIntentHandler.class, null);		
		application.getAccountService().getSession().putLong("rules.nextRulesCheckTime", time);
	}

	@Override
	public void start() {
		final ControlApplication application = ControlApplication.getInstance();
		// Nothing is scheduled unless reasons are stored. A saved time still in the future is
		// reused; otherwise the check runs 30 minutes from now.
		if (!TextUtils.isEmpty(application.getAccountService().getSession()
				.getString("RULES_OOC_REASON"))) {
			final long scheduledTime = application.getAccountService().getSession()
					.getLong("rules.nextRulesCheckTime");
			if (scheduledTime > System.currentTimeMillis())
				scheduleRulesCheck(scheduledTime);
			else
				scheduleRulesCheck(System.currentTimeMillis() + AlarmManager.INTERVAL_HALF_HOUR);
		}
	}
	/**
	 * Delegates to the inherited scheduler with the retry action and the "rules.retryAttempt"
	 * counter, which the listener resets to 0 on success.
	 */
	public void scheduleRetry() {
		scheduleRetry(300, 3,
				"RULES_WEBSERVICE_ACTION",
				"rules.retryAttempt",
				WebserviceRetryIntentHandler.class, null);		
	}
}
