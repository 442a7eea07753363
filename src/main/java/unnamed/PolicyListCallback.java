/*
 * Handles the result of the policy-list request. A failed or empty response schedules a retry.
 * Otherwise the policies are filtered by device ownership, and then one of two paths is taken:
 * details bundled with the list are verified and processed for the first remaining policy, or the
 * policy with the lowest priority number is chosen and its details are requested separately. A
 * list that is empty after filtering, or absent, leads to handlePolicyNotAvailable.
 */
package unnamed;

import android.content.Intent;

import com.zalrenex.maas360.android.control.services.intenthandlers.ControlAgentIntentHandler;
import com.zalrenex.maas360.android.webservices.annotations.SubscribeForTicketEvents;
import com.zalrenex.maas360.android.webservices.async.Ticket;
import com.zalrenex.maas360.android.webservices.resources.v10.personapolicy.PersonaPolicies;
import com.zalrenex.maas360.android.webservices.resources.v10.personapolicy.PersonaPolicy;
import com.zalrenex.maas360.android.webservices.resources.v10.personapolicy.PersonaPolicyDetails;

import java.util.List;

public class PolicyListCallback {

	final PersonaPolicyHandler policyHandler;
	private String marker;

	public PolicyListCallback(PersonaPolicyHandler policyHandler,
			String latestMarker) {
		this.policyHandler = policyHandler;
		this.marker = latestMarker;
	}

	/**
	 * Only FINISHED events are handled; other statuses are ignored.
	 */
	@SubscribeForTicketEvents
	public void subscribeForTicketEvent(Ticket ticket, TicketStatus status) {
		if (TicketStatus.FINISHED == status) {
			TicketResultStore results = ContainerContext.getInstance()
					.getReportHandler().getTicketResultDatastore();
			TicketResult result = results.getResult(ticket);
			if (result.getException() != null) {
				Logger3.warn(PersonaPolicyHandler.TAG, result.getException(),
						"Error downloading Persona Policy list.");
				Logger3
						.error(PersonaPolicyHandler.TAG,
								"Going to retry persona policy download.");
				policyHandler.retryPolicyDownload(marker);
			} else {
				PersonaPolicies resultResource = (PersonaPolicies) result
						.getResource();
				// A null resource and an unsuccessful request both retry. The error fields are
				// logged only when the resource exists.
				if (resultResource == null
						|| !resultResource.isRequestSuccessful()) {
					Logger3.error(PersonaPolicyHandler.TAG,
							"Persona Policy download request failed");
					if (resultResource != null) {
						Logger3.error(PersonaPolicyHandler.TAG,
								"PersonaPolicy download errorcode:"
										+ resultResource.getErrorCode());
						Logger3
								.error(
										PersonaPolicyHandler.TAG,
										"Persona Policy download request error description:"
												+ resultResource
														.getErrorDescription());
						Logger3.error(PersonaPolicyHandler.TAG,
								"Persona Policy download request http status:"
										+ resultResource.getHttpStatusCode());
					}
					policyHandler.retryPolicyDownload(marker);
				} else {
					final List<PersonaPolicy> listOfPolicies = resultResource
							.getPolicies();
					PersonaPolicyDetails policyDetails = resultResource
							.getPolicyDetails();
					
					// Filter out using ownership
					policyHandler.filterPoliciesByOwnership(listOfPolicies);

					// The policy details may already come with the list
					if (policyDetails != null) {
						if (listOfPolicies != null
								&& !listOfPolicies.isEmpty()) {

							// The CRC is checked before any applicability record is written, so a
							// mismatch leaves the existing records unchanged and the retry has
							// already been scheduled.
							if (!policyHandler.verifyPolicyCrc(policyDetails,
									marker)) {
								Logger3.info(PersonaPolicyHandler.TAG,
										" Persona Policy CRC does not match");
								return;
							}

							// The applicability comes from the first remaining policy, while
							// isDefault comes from the bundled details.
							policyHandler
									.applyPolicyApplicability(listOfPolicies
											.get(0));
							policyHandler.processPolicyData(policyDetails,
									marker, policyDetails.getIsDefault());

						} else {
							Logger3.info(PersonaPolicyHandler.TAG,
									"No Policy available hence skipping");
							policyHandler.handlePolicyNotAvailable(marker);
						}
					} else {
						// Otherwise pick the policy with the highest priority
						// and request its details separately.
						Logger3
								.info(
										PersonaPolicyHandler.TAG,
										" policy details is not available in first request");
						if (listOfPolicies != null
								&& !listOfPolicies.isEmpty()) {
							// The lowest priority value wins. Because the test is a strict <, ties
							// keep the earlier entry. With priorities 3, 1, 1, the second entry is
							// chosen.
							int priority = Integer.MAX_VALUE;
							PersonaPolicy highPriorityPolicy = null;
							for (PersonaPolicy policy : listOfPolicies) {
								Logger3.debug(PersonaPolicyHandler.TAG,
										"Policy Details:" + "[Id: "
												+ policy.getPolicyId()
												+ ", Version: "
												+ policy.getVersion()
												+ ", Type: " + policy.getType()
												+ ", Priority: "
												+ policy.getPriority() + "]");
								if (policy.getPriority() < priority) {
									priority = policy.getPriority();
									highPriorityPolicy = policy;
								}
							}
							// highPriorityPolicy stays null only when every priority equals
							// Integer.MAX_VALUE. In that case all records are cleared and
							// not-available is broadcast, without saving the marker or scheduling
							// a retry.
							if (highPriorityPolicy != null) {
								Logger3.debug(PersonaPolicyHandler.TAG,
										"High priority policy is "
												+ highPriorityPolicy);
								policyHandler
										.applyPolicyApplicability(highPriorityPolicy);
								policyHandler.downloadPolicyDetails(
										highPriorityPolicy, marker);
							} else {
								Logger3
										.error(
												PersonaPolicyHandler.TAG,
												"No appropirate policy found. Total number of policy found: "
														+ listOfPolicies.size());
								// If no policy is applicable. Remove previous
								// compliant record.
								policyHandler.updateComplianceRecord(null);
								Intent intent = new Intent(
										policyHandler.application,
										ControlAgentIntentHandler.class);
								intent
										.setAction("PERSONA_POLICY_NOT_AVAILABLE");
								IntentLauncher
										.startServiceSafely(
												policyHandler.application,
												intent);
							}
						} else {
							// Covers a list that is null or empty after filtering.
							policyHandler.handlePolicyNotAvailable(marker);
						}
					}
				}
			}
		}
	}
}
