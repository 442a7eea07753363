/*
 * Receives the outcome of the security and compliance ticket submitted by
 * RulesOocChecker.setEnabled. On a FINISHED ticket it takes the result from the ticket store,
 * extracts the rules out-of-compliance text and stores it in session preferences. It then resets
 * the retry counter, refreshes the policy store and broadcasts DEVICE_SECURITY_INFO_CHANGE. A
 * missing or failed result makes the owner schedule a retry instead.
 */
package unnamed;

import android.text.TextUtils;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.ipc.model.Event;
import com.zalrenex.maas360.android.webservices.annotations.SubscribeForTicketEvents;
import com.zalrenex.maas360.android.webservices.async.Ticket;
import com.zalrenex.maas360.android.webservices.resources.v10.device.ComplianceAttribute;
import com.zalrenex.maas360.android.webservices.resources.v10.device.SecurityCompliance;

import java.util.List;

class OocResultListener {
	final RulesOocChecker owner;
	final ComponentFactory ticketStore;
	final PreferenceStore2 preferences;
	final ControlApplication application;
	/**
	 * When true, the result is stored and broadcast but the owner does not reschedule or cancel
	 * the periodic rules check.
	 */
	final boolean fromUser;

	OocResultListener(RulesOocChecker owner, ComponentFactory ticketStore,
					  PreferenceStore2 preferences, ControlApplication application,
					  boolean fromUser) {
		this.owner = owner;
		this.ticketStore = ticketStore;
		this.preferences = preferences;
		this.application = application;
		this.fromUser = fromUser;
	}

	@SubscribeForTicketEvents
	public void subscribeForTicketEvent(Ticket ticket, TicketStatus ticketStatus) {
		// Ticket statuses other than FINISHED are ignored, so a retry is scheduled only after the
		// ticket finishes.
		if (ticketStatus == TicketStatus.FINISHED) {
			TicketResult ticketResult = ticketStore.getTicketResultStore().getResult(ticket);

			if (ticketResult != null) {
				SecurityCompliance securityCompliance = (SecurityCompliance) ticketResult.getResource();
				if (securityCompliance != null && securityCompliance.isRequestSuccessful() &&
						securityCompliance.getComplianceAttributes() != null &&
						securityCompliance.getComplianceAttributes().getAttributeList() != null) {
					Logger3.info(RulesOocChecker.LOG_TAG, "Request for security and compliance properties was successful");
					List<ComplianceAttribute> attributeList = securityCompliance.getComplianceAttributes().getAttributeList();
					String rulesOocReasons = null;
					// Every attribute is scanned; a later matching attribute that parses
					// overwrites an earlier one. With no match, or no "Rules:" text, null is
					// stored.
					for (ComplianceAttribute attribute : attributeList) {
						if (RulesOocChecker.OOC_REASONS_MARKER.equals(
								attribute.getKey())) {
							String value = attribute.getValue();
							if (!TextUtils.isEmpty(value)) {
								try {
									Logger3.info(RulesOocChecker.LOG_TAG,
											"Value of rules ooc from portal: ", value);
									// Takes the text between the first "{" and the next "}" after
									// "Rules:". Example: "Other: x Rules:{R1,R2} y" gives "R1,R2".
									// A missing "}" makes substring throw, which is only logged.
									if (value.contains("Rules:")) {
										String rulesPart = value
												.substring(value.indexOf("Rules:"));
										rulesOocReasons = rulesPart.substring(
												rulesPart.indexOf("{")+1,
												rulesPart.indexOf("}"));
									}
								} catch (Exception e) {
									Logger3.error(RulesOocChecker.LOG_TAG, e, "Unexpected value for rules returned from server: " + value);
								}
							}
						}
					}

					// "rules.retryAttempt" is the same counter key RulesOocChecker.scheduleRetry
					// passes, so success restarts the retry count at 0.
					preferences.updateString("RULES_OOC_REASON", rulesOocReasons);
					preferences.putInt("rules.retryAttempt", 0);
					application.getPolicyStore().refresh();

					if (!fromUser) {
						owner.handleRulesOocReasons(rulesOocReasons);
					}
					BroadcastHelper.getInstance(application).sendBroadcast(
							BroadcastIntents.createEventIntent(Event.DEVICE_SECURITY_INFO_CHANGE));
				} else {

					Logger3.error(RulesOocChecker.LOG_TAG,
							"Request for security and compliance properties did not succeed");
					if (securityCompliance != null) {
						Logger3.error(
								RulesOocChecker.LOG_TAG,
								"HttpStatus: "
										+ securityCompliance.getHttpStatusCode()
										+ " ErrorCode: "
										+ securityCompliance.getErrorCode()
										+ " Error Description: "
										+ securityCompliance.getErrorDescription());
					}
					// A null, unsuccessful or incomplete response falls through to a retry, after
					// logging the HTTP status and error when a response exists.
					owner.scheduleRetry();
				}

			} else {
				owner.scheduleRetry();
				Logger3.error(RulesOocChecker.LOG_TAG,
						"Security and compliance properties: No result for ticket in TicketResultDatastore");
			}
		}
	}

}
