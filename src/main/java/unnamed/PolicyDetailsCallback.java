/*
 * Receives the finished ticket of a policy-details request, validates the result, and passes it to
 * processPolicyData or retryPolicyDownload. The list entry it was built with supplies the
 * isDefault value.
 */
package unnamed;

import com.zalrenex.maas360.android.webservices.annotations.SubscribeForTicketEvents;
import com.zalrenex.maas360.android.webservices.async.Ticket;
import com.zalrenex.maas360.android.webservices.resources.v10.personapolicy.PersonaPolicy;
import com.zalrenex.maas360.android.webservices.resources.v10.personapolicy.PersonaPolicyDetails;

public class PolicyDetailsCallback {

	final PersonaPolicyHandler policyHandler;
	private String marker;
	private PersonaPolicy policy;

	public PolicyDetailsCallback(PersonaPolicyHandler policyHandler,
			PersonaPolicy policy, String latestMarker) {
		this.policyHandler = policyHandler;
		this.marker = latestMarker;
		this.policy = policy;
	}

	/**
	 * Acts only on FINISHED; other statuses are ignored. Checks run in order: exception, null
	 * resource, CRC, then request success. Each failure schedules a retry. For the CRC check,
	 * verifyPolicyCrc has already scheduled it, so this method only returns.
	 */
	@SubscribeForTicketEvents
	public void subscribeForTicketEvent(Ticket ticket, TicketStatus status) {
		if (TicketStatus.FINISHED == status) {
			TicketResultStore results = ContainerContext.getInstance()
					.getReportHandler().getTicketResultDatastore();
			TicketResult result = results.getResult(ticket);
			if (result.getException() != null) {
				Logger3.warn(PersonaPolicyHandler.TAG, result.getException(),
						"Error downloading Persona Policy Details.");
				policyHandler.retryPolicyDownload(marker);
			} else {
				PersonaPolicyDetails policyColl = (PersonaPolicyDetails) result
						.getResource();
				if (policyColl == null) {
					Logger3.error(PersonaPolicyHandler.TAG,
							"Error downloading Persona Policy. Got null.");
					policyHandler.retryPolicyDownload(marker);
					return;
				}

				if (!policyHandler.verifyPolicyCrc(policyColl, marker)) {
					Logger3.info(PersonaPolicyHandler.TAG,
							" Policy CRC does not match");
					return;
				}

				if (policyColl.isRequestSuccessful()) {
					// isDefault is taken from the list entry, not from the downloaded details.
					policyHandler.processPolicyData(policyColl, marker, policy.getIsDefault());
				} else {
					Logger3
							.error(PersonaPolicyHandler.TAG,
									"Persona Policy Details download request failed");
					Logger3
							.error(PersonaPolicyHandler.TAG,
									"Persona Policy Details download request error code:"
											+ policyColl.getErrorCode());
					Logger3
							.error(PersonaPolicyHandler.TAG,
									"Persona Policy Details download request error description:"
											+ policyColl.getErrorDescription());
					Logger3
							.error(PersonaPolicyHandler.TAG,
									"Persona Policy Details download request http status:"
											+ policyColl.getHttpStatusCode());
					policyHandler.retryPolicyDownload(marker);
				}

			}
		}
	}

}
