/*
 * Fetches identity certificates for the persona policy from a web service, stores them, and
 * applies any new or changed certificate to the settings that use it. The chain starts at start()
 * or downloadPersonaIdCert: it checks whether any configured certificate template is missing
 * locally and, if so, calls enqueueCertRequest, which obtains a cert request id from the server.
 * The id is kept under "persona.cert.id.received", and a delayed intent carrying it leads to
 * fetchCertData. That method downloads the encrypted payload, and saveCertActionData decrypts it
 * and hands it to saveCertificates. Each stored certificate that is new or changed is broadcast as
 * CERT_CHANGE_INTENT, and onUserCertUpdated re-evaluates the email, Wi-Fi, VPN, gateway and device
 * settings for it. Retry counts and the request id live in the preference store, so the web
 * service steps can be spread across separate intents.
 */
package unnamed;

import android.support.v4.app.NotificationCompat;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.Dao.model.idcert.UserCert;
import com.zalrenex.maas360.android.control.fragment.ui.DelegatorActivity;
import com.zalrenex.maas360.android.control.services.intenthandlers.ActionIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.GenericSecureDBIntentHandler;
import com.zalrenex.maas360.android.webservices.annotations.SubscribeForTicketEvents;
import com.zalrenex.maas360.android.webservices.async.Ticket;
import com.zalrenex.maas360.android.webservices.resources.v10.EnqueueCertResource;
import com.zalrenex.maas360.android.webservices.resources.v10.GetCertDataResource;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Process-wide singleton whose retry scheduling and pending-intent lookup, and the application
 * field, come from PendingRetryScheduler; every step shares state only through the preference
 * store keys and those pending intents.
 */
public class CertsServiceImpl extends PendingRetryScheduler {

	static final String logTag = CertsServiceImpl.class.getSimpleName();

	
   /**
    * Volatile so that a thread passing the unsynchronized null check in getInstance sees a fully
    * constructed object, not one that is only partly published.
    */
   private static volatile CertsServiceImpl instance;
    private static final Object lock = new Object();
    
    
    /**
     * Gets the CertsServiceImpl instance, creating it on first use.
     * 
     * @return The CertsServiceImpl instance.
     */
    public static CertsServiceImpl getInstance() {
        // The outer check skips the lock once the instance exists; the inner check stops two
        // threads that both saw null from each building an instance.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                	instance = new CertsServiceImpl();
                }
            }
        }
        return instance;
    }

    private CertsServiceImpl() {
		super();
	}
    
    /** 
     * Gets the CertsServiceImpl instance. If getInstance hasn't been called at least once before
     * an IllegalStateException will be thrown.
     * 
     * @throws IllegalStateException if the instance hasn't been initialized before.
     * @return The instance requested.
     */
    public static CertsServiceImpl requireInstance() {
        // Unlike getInstance this never constructs, so callers that must not trigger creation get
        // an exception instead.
        if (instance == null) {
            throw new IllegalStateException("CertsServiceImpl is not initialized. getInstance can't be called before initializing CertsServiceImpl");      
        }
        return instance;
    }


    
	/**
	 * Either resumes from a cert request id already stored by an earlier enqueue, or sends a new
	 * enqueue request and handles the answer asynchronously through a ticket subscription.
	 */
	public void enqueueCertRequest() {

		Logger3.info(logTag, "Current running thread id : " + Thread.currentThread().getId() + " Scheduling enqueue cert webservice request to fetch certReqId");

		final PreferenceStore2 preferenceStore = application.getAccountService().getPreferenceStore();

		// This key is written by scheduleCertDataFetch and cleared by requestCertDownload and by
		// handleCertDataResult, on success or when the retry count hits 10.
		String certReqId = preferenceStore.getString("persona.cert.id.received");

		if (DeviceUtils.isNotEmpty(certReqId)) {

			Logger3.info(logTag, "Cert Req Id already available in DB");
			// When a data fetch intent is already pending, nothing is done, so a repeated call
			// does not schedule a second fetch for the same id.
			if (getPendingIntent("CERT_ID_RECEIVED_ACTION_INTENT")== null) {
				Logger3.info(logTag, "Set to make id cert web service request.");
				scheduleCertDataFetch(certReqId);  

			}
		} else {
			// The user is told a certificate is pending before the request goes out; the
			// notification only appears when the restriction settings are enabled.
			showPendingIdCertNotification();

			KnoxServiceClient reportHandler = ContainerContext.getInstance().getReportHandler();

			// Send enqueueCertReq
			EnqueueCertResource enqueueCertResource = new EnqueueCertResource();
			enqueueCertResource.setBillingId(preferenceStore.getString("BILLING_ID"));
			FeatureManager appSettings = application.getProfileProvider();
			enqueueCertResource.setDeviceCsn(preferenceStore.getString("CSN"));
			enqueueCertResource.setPolicyId(appSettings.getUserName());
			enqueueCertResource.setPolicyVersion(String.valueOf(appSettings.getStatus()));
			enqueueCertResource.setBundleId("maas.android.agent.app.cert.bundleId");
			enqueueCertResource.setPlatFormId("5");
			// The built request, not enqueueCertResource itself, is what gets enqueued; the ticket
			// that comes back identifies the answer.
			final EnqueueCertResource request = new RequestBuilder<EnqueueCertResource>().build(enqueueCertResource);
			final Ticket ticket = application.getRepository().getWebServicesClient().enqueue(request);
			// The listener object is matched by its annotated method, so it is called for ticket
			// events; the identity check below filters out events for other tickets.
			reportHandler.getTicketEventBus().subscribe(ticket, new Object() {
				@SubscribeForTicketEvents
				public void subscribeForTicketEvent(Ticket t, TicketStatus te) {
					if (ticket == t) {

						// Only FINISHED is acted on; any other status reported to this listener
						// leads to no result handling and no retry.
						if (te == TicketStatus.FINISHED) {

							// The response is read back from the ticket datastore rather than
							// passed in the event, and cast to the resource type that was sent.
							final EnqueueCertResource enqueueCertResource = (EnqueueCertResource) application.getRepository().getTicketDatastore()
									.getResultForTicket(ticket).getResource();
							if (enqueueCertResource != null) {
								handleEnqueueResult(enqueueCertResource);
							} else {
								//Scheduling failure retry intent in case enqueueCertResource object is null
								Logger3.error(logTag, "Get id Cert WS Req : No result for ticket in TicketResultDatastore");
								// A missing result is treated like a failed request and gets the
								// growing enqueue retry interval.
								scheduleCertIdRetry();
							}
						}
					}
				}

			});

		}
	}

	/**
	 * Clears the stored retry state and checks whether the certs have to be
	 * enqueued.
	 */
	private void requestCertDownload() {
		// Clearing the request id forces enqueueCertRequest onto its enqueue branch, and clearing
		// both attempt counters makes the retry intervals start again from their first value.
		Logger3.info(logTag, "Set to make id cert Dowanload request");
		PreferenceStore2 preferenceStore = application.getAccountService().getPreferenceStore();
		preferenceStore.removeKey("policy.persona.idcert.retryAttempt");
		preferenceStore.removeKey("get.cert.data.retryAttempt");
		preferenceStore.removeKey("persona.cert.id.received");
		checkAndEnqueueCerts();
	}

	/**
	 * Checks whether the certs from persona policy are available in database or
	 * not. If any one of the certs is missing from the database, it will start the
	 * cert enqueue request.
	 */
	private void checkAndEnqueueCerts() {
		// The enqueue runs only when the policy names at least one certificate template and at
		// least one named template has no stored certificate.
		boolean certsConfigured = hasCertsConfigured();
		if (certsConfigured) {
			Logger3.info(logTag, "Certs are present in persona policy");
			AppSettings statusSettings = ContainerContext.getInstance().getStatusHandler();
			SettingsExtension appSettings = statusSettings.getAppSettings();
			String templateIdForEmail = appSettings.getIdCertMail();
			String templateIdForSMIMESign = appSettings.getSmimeSigningCert();
			String templateIdForSMIMEEncr = appSettings.getSmimeEncCertId();
			// All five template ids are checked together; ids that are empty because a feature is
			// not configured are skipped inside anyCertMissing.
			if (anyCertMissing(templateIdForEmail, statusSettings.getGatewaySettings().getGatewayCert(), statusSettings.getGatewaySettings()
					.getGatewayClientCert(), templateIdForSMIMESign, templateIdForSMIMEEncr)) {
				Logger3.info(logTag, "Enqueue of certs required. Certs for all template Ids not present in db");
				enqueueCertRequest();
			} else {
				Logger3.info(logTag, "Enqueue of certs not required. Certs are already present in db");
			}
		} else {
			Logger3.info(logTag, "No certs present in persona policy");
		}
	}

	/**
	 * Checks whether has certs configuration present in persona policy or not.
	 */
	private boolean hasCertsConfigured() {
		// Result is true if any of the four sources names a template: cert-based email, S/MIME
		// signing or encryption, gateway cert, or gateway client cert. Each later source can only
		// set it to true, so the order of checks does not change the outcome. Without a persona
		// policy it stays false.
		boolean certsPresent = false;
		if (ContainerContext.getInstance().getStatusHandler().getPersonaPolicy().isAvailable()) {

			SettingsExtension emailSettings = ContainerContext.getInstance().getStatusHandler().getAppSettings();
			// For Email
			if (emailSettings.getCredentialType().equals(CredentialType2.CERTIFICATE) || emailSettings.getCredentialType().equals(CredentialType2.PASSWORD_AND_CERTIFICATE)) {
				String templateIdForEmail = emailSettings.getIdCertMail();
				Logger3.info(logTag, "EmailIdCert: ", templateIdForEmail);
				if (!TextUtils.isEmpty(templateIdForEmail)) {
					certsPresent = true;
				}
			} else {
				certsPresent = false;
				Logger3.info(logTag, "Email configuration is not cert based authentication");
			}

			// For Signing certificate
			if (emailSettings.isEnableSmime()) {
				String templateIdForSMIMESign = emailSettings.getSmimeSigningCert();
				String templateIdForSMIMEEncr = emailSettings.getSmimeEncCertId();
				Logger3.info(logTag, "SmimeSigningCert: ", templateIdForSMIMESign);
				Logger3.info(logTag, "SmimeEncryptionCert: ", templateIdForSMIMEEncr);
				if (!TextUtils.isEmpty(templateIdForSMIMESign) || !TextUtils.isEmpty(templateIdForSMIMEEncr)) {
					certsPresent = true;
				}
			} else {
				Logger3.info(logTag, "SMIME not enabled in email configuration");
			}

			// For Gateway certificate
			String templateIdForGWCert = ContainerContext.getInstance().getStatusHandler().getGatewaySettings().getGatewayCert();
			String templateIdForGWClientCert = ContainerContext.getInstance().getStatusHandler().getGatewaySettings().getGatewayClientCert();

			if (!TextUtils.isEmpty(templateIdForGWCert)) {
				certsPresent = true;
				Logger3.info(logTag, "GateWayIdCert: ", templateIdForGWCert);
			} else {
				Logger3.info(logTag, "Gateway Cert not enabled");
			}

			if (!TextUtils.isEmpty(templateIdForGWClientCert)) {
				certsPresent = true;
				Logger3.info(logTag, "gatewayClientIdCert: ", templateIdForGWClientCert);
			} else {
				Logger3.info(logTag, "Gateway client Cert not enabled");
			}

		} else {
			Logger3.info(logTag, "PersonaPolicy is not available");
		}

		return certsPresent;
	}

	/**
	 * Checks whether any of the certTemplateIds is missing from the database.
	 */
	private boolean anyCertMissing(String... certIds) {
		// Returns false for a null array or when every non-empty id has a stored cert. For ids
		// ("A", "", "B") with only A stored, the empty id is skipped and the loop stops at B with
		// true.
		boolean isCertAbsent = false;
		if (certIds != null) {
			UserCertStore certStore = ControlApplication.getInstance().getDataStore().getUserCertStore();
			for (String certId : certIds) {
				if (!TextUtils.isEmpty(certId)) {
					if (certStore.getCertByAlias(certId) == null) {
						isCertAbsent = true;
						break;
					}
				}
			}
		}
		return isCertAbsent;
	}

	final void scheduleCertIdRetry() {
		final PreferenceStore2 preferenceStore = application.getAccountService().getPreferenceStore();
		// The preference store returns -1111111111 for a missing key, so the first retry after a
		// reset takes the else branch.
		int retryCount = preferenceStore.getInt("policy.persona.idcert.retryAttempt");
		int interval;
		// -1111111111 is returned when no retry count is stored
		if (retryCount != -1111111111) {
			// Linear growth: a stored count of 0 gives 5, and a count of 3 gives 20.
			interval = 5*(retryCount+1);
		} else {
			interval = 5;
		}
		Logger3.info(logTag, " get Cert ID interval for next request : " + interval);
		// The count read above is kept under the same key passed here, and GET_ID_CERT_WS_INTENT
		// is the action that downloadPersonaIdCert checks for a pending enqueue retry.
		scheduleRetry(interval, 5, "GET_ID_CERT_WS_INTENT", "policy.persona.idcert.retryAttempt", GenericSecureDBIntentHandler.class);

	}

	/**
	 * Moves from the enqueue stage to the data fetch stage: it clears the enqueue retry state,
	 * saves the request id, and schedules the first fetch.
	 */
	private void scheduleCertDataFetch(String certId) {
		final PreferenceStore2 preferenceStore = application.getAccountService().getPreferenceStore();
		
		Logger3.info(logTag, "enqueue cert webservice request to fetch certReqId successful, scheduled WS call to fetch cert data using certReqID: " + certId
				+ " after 60 seconds with exponential delay interval");

		// Resetting the retry attempt and retry count used by the previous WS
		// call.
		preferenceStore.removeKey("policy.persona.idcert.retryAttempt");
		preferenceStore.removeKey("get.cert.data.retryAttempt");
		// Both pending intents are dropped, so a queued enqueue retry cannot fire after the id has
		// arrived and an older fetch cannot run beside the new one.
		removePendingIntent("GET_ID_CERT_WS_INTENT");
		removePendingIntent("CERT_ID_RECEIVED_ACTION_INTENT");

		// Persisting the id lets a later enqueueCertRequest go straight to the fetch instead of
		// asking the server for a new id.
		preferenceStore.updateString("persona.cert.id.received", certId);

		Map<String, String> extra = new HashMap<String, String>();
		extra.put("CERT_ID", certId);
		// The first fetch is scheduled at 60, the same value getRetryDelay gives for attempts 0
		// and 1. The CERT_ID extra is what fetchCertData reads back from the fired intent.
		scheduleRetry(60, 10, "CERT_ID_RECEIVED_ACTION_INTENT",
				"get.cert.data.retryAttempt", GenericSecureDBIntentHandler.class, extra);

	}
	/**
	 * Treats the response as a failure when the call failed or no cert request id came back, then
	 * picks a fixed or a growing retry; otherwise it moves on to fetching the data.
	 */
	public void handleEnqueueResult(EnqueueCertResource enqueueCertResource) {
		boolean isServerTimeout = false;
		if (!enqueueCertResource.isRequestSuccessful() || enqueueCertResource.getCertReqId() == null) {
			Logger3.error(logTag, "Send get CertReqId WS failed");
			int httpStatusCode = enqueueCertResource.getHttpStatusCode();
			Logger3.error(logTag, "HttpStatus:" + httpStatusCode);
			Logger3.error(logTag, "ErrorCode:" + enqueueCertResource.getErrorCode());
			Logger3.error(logTag, "Error Description:", enqueueCertResource.getErrorDescription());
			// A status found in the resource's serverErrorCode list selects the fixed long delay;
			// any other failure status falls through to scheduleCertIdRetry.
			for (int serverErrorCode : EnqueueCertResource.serverErrorCode) {
				if (httpStatusCode == serverErrorCode) {
					isServerTimeout = true;
					break;
				}
			}
			
			// Server errors are not counted into the 5*(n+1) sequence; they keep the fixed 900 on
			// the same action and attempt key.
			if (isServerTimeout) {

				// On a server error code, retry after 15 minutes
				Logger3.info(logTag, " get Cert ID interval for next request : " + 900);
				scheduleRetry(900, 5, "GET_ID_CERT_WS_INTENT",
						"policy.persona.idcert.retryAttempt", GenericSecureDBIntentHandler.class);
			} else {
				scheduleCertIdRetry();
			}
		} else {
			Logger3.info(logTag, "CertReqId received : ", enqueueCertResource.getCertReqId());

			// If certReqId retrieved successful, schedule Web Service to fetch
			// the
			// Actual Cert data using CertReqId
			scheduleCertDataFetch(enqueueCertResource.getCertReqId());
		}

	}

	/**
	 * Fetch the new Cert data using getCertData according to the received intent.
	 * 
	 * @param intent The received intent that will allow us to fetch the new Cert data
	 */
	public void fetchCertData(Intent intent) {
		// Called when the scheduled CERT_ID_RECEIVED_ACTION_INTENT fires. It sends one data
		// request for the id in the intent's extras.
		PreferenceStore2 preferenceStore = application.getAccountService().getPreferenceStore();
		
		// The fired intent is removed first, so a failure can schedule a fresh retry under the
		// same action without an old entry still being registered.
		removePendingIntent("CERT_ID_RECEIVED_ACTION_INTENT");
		Bundle intentExtras = intent.getExtras();
		Logger3.info(logTag, "getCertDataWSRequest checking policy and configurations.");
		// A missing extras bundle, an empty id or a policy with no certificates ends the method
		// silently, with no retry scheduled and the stored id left in place.
		if (intentExtras != null) {
			final String certId = intentExtras.getString("CERT_ID");
			Logger3.debug(logTag, "getCertDataWSRequest extra not NULL");
			if (!TextUtils.isEmpty(certId)) {
				Logger3.info(logTag, "getCertDataWSRequest certId: ", certId);
				boolean certsConfigured = hasCertsConfigured();
				if (certsConfigured) {
					Logger3.info(logTag, "Current running thread id : " + Thread.currentThread().getId(),
							"  getCertDataWSRequest getting cert data webservice request from cert id : ", certId);

					final KnoxServiceClient repository = application.getRepository();

					// Send GetCertDataReq
					GetCertDataResource enGetCertDataResource = new GetCertDataResource();
					enGetCertDataResource.setBillingId(preferenceStore.getString("BILLING_ID"));
					enGetCertDataResource.setDeviceCsn(preferenceStore.getString("CSN"));
					enGetCertDataResource.setBundleId("maas.android.agent.app.cert.bundleId");
					enGetCertDataResource.setCertReqId(certId);
					final GetCertDataResource request = new RequestBuilder<GetCertDataResource>().build(enGetCertDataResource);
					// This request goes through submit, while the enqueue step uses enqueue; the
					// answer is collected from the ticket datastore in the same way.
					final Ticket ticket = application.getRepository().getWebServicesClient().submit(request);
					repository.getTicketEventBus().subscribe(ticket, new Object() {
						@SubscribeForTicketEvents
						public void subscribeForTicketEvent(Ticket rcvTicket, TicketStatus te) {
							if (ticket == rcvTicket) {

								if (te == TicketStatus.FINISHED) {
									final GetCertDataResource getCertDataResource = (GetCertDataResource) application.getRepository()
											.getTicketDatastore().getResultForTicket(ticket).getResource();
									if (getCertDataResource != null) {
										handleCertDataResult(getCertDataResource, certId);
									} else {
										// A missing result uses the same growing delay as an
										// ordinary failure, but without the 10-attempt reset that
										// handleCertDataResult applies.
										scheduleCertDataRetry(certId);

									}
								}
							}
						}
					});

				}
			}
		}
	}

	/**
	 * On failure it computes the next delay, resets the stored id and counter at the limit, and
	 * schedules another fetch. On success it clears the fetch state and saves the payload.
	 */
	private void handleCertDataResult(GetCertDataResource getCertDataResource, String certId) {
		PreferenceStore2 preferenceStore = application.getAccountService().getPreferenceStore();
		// A successful HTTP exchange still counts as a failure unless the response status is
		// exactly "SUCCESS"; a null status also fails, because the literal comes first in the
		// equals call.
		if (!getCertDataResource.isRequestSuccessful() || !"SUCCESS".equals(getCertDataResource.getStatus())) {
			Logger3.error(logTag, "Cert Data WS Request failed");
			Logger3.error(logTag, "Status : ", getCertDataResource.getStatus());
			Logger3.error(logTag, "Error code : " + getCertDataResource.getErrorCode());
			int httpStatusCode = getCertDataResource.getHttpStatusCode();
			Logger3.error(logTag, "HttpStatus:" + httpStatusCode);
			Logger3.error(logTag, "ErrorCode:" + getCertDataResource.getErrorCode());
			Logger3.error(logTag, "Error Description:", getCertDataResource.getErrorDescription());
			Map<String, String> extra = new HashMap<String, String>();
			extra.put("CERT_ID", certId);
			boolean isServerTimeout = false;
			for (int serverErrorCode : GetCertDataResource.serverErrorCode) {
				if (httpStatusCode == serverErrorCode) {
					isServerTimeout = true;
					break;
				}
			}

			// Example: a stored attempt of 3 gives getRetryDelay(3) = 240, while a server error
			// gives 900 whatever the count.
			int retryAttempt = preferenceStore.getInt("get.cert.data.retryAttempt");

			int interval;
			if (isServerTimeout) {
				interval = 900;
			} else {
				if (retryAttempt != -1111111111) {
					interval = getRetryDelay(retryAttempt);
				} else {
					interval = 60;
				}
			}

			int retryCount = preferenceStore.getInt("get.cert.data.retryAttempt");

			// An absent counter counts as zero attempts, so the limit check below cannot match the
			// missing-key value.
			if (retryCount == -1111111111) {
				retryCount = 0;
			}

			// Only a count of exactly 10 triggers the reset. The retry below is still scheduled
			// with certId in its extras, so the next fetch uses that id even though the stored
			// copy is gone.
			if (retryCount == 10) {
				// Retry limit reached: clear the saved cert request id and
				// the retry count
				preferenceStore.removeKey("persona.cert.id.received");
				preferenceStore.removeKey("get.cert.data.retryAttempt");
			}
			Logger3.info(logTag, " get Cert data interval for next request : " + interval);
			scheduleRetry(interval, 10, "CERT_ID_RECEIVED_ACTION_INTENT",
					"get.cert.data.retryAttempt", GenericSecureDBIntentHandler.class, extra);

		} else {
			Logger3.info(logTag, "Cert Data WS Request Successful");
			String certData = getCertDataResource.getData();
			Logger3.info(logTag, "GetCertDataResource status: ", getCertDataResource.getStatus());
			// The request id and counter are cleared before saving, so a failure in
			// saveCertActionData does not lead to another fetch; its outcome is only logged.
			preferenceStore.removeKey("persona.cert.id.received");
			preferenceStore.removeKey("get.cert.data.retryAttempt");

			// "manifest" is passed as the type, so saveCertActionData uses the response data as it
			// is, without pulling a data element out of XML.
			String saveCertActionStatus = saveCertActionData(certData, "manifest");
			if ("COMPLETE".equals(saveCertActionStatus)) {
				Logger3.info(logTag, "cert data saved successfully");
			} else {
				Logger3.info(logTag, "failed to save cert data");
			}

		}

	}

	/**
	 * Retry path for a finished ticket that has no stored result; the delay follows the fetch
	 * counter in the same way as an ordinary failure.
	 */
	private void scheduleCertDataRetry(String certId) {
		
		final PreferenceStore2 preferenceStore = application.getAccountService().getPreferenceStore();
		Logger3.error(logTag, "Get Cert Data WS Req : No result for ticket in TicketResultDatastore");
		Map<String, String> extra = new HashMap<String, String>();
		extra.put("CERT_ID", certId);

		int retryAttempt = preferenceStore.getInt("get.cert.data.retryAttempt");
		int interval;

		if (retryAttempt != -1111111111) {
			interval = getRetryDelay(retryAttempt);
		} else {
			interval = 60;
		}

		Logger3.info(logTag, " get Cert data interval for next request : " + interval);
		scheduleRetry(interval, 10, "CERT_ID_RECEIVED_ACTION_INTENT",
				"get.cert.data.retryAttempt", GenericSecureDBIntentHandler.class, extra);
	}

	/**
	 * Recursive delay: 60 for counts of 0 or less, then d(n) = d(n-1) + (n-1)*60, which gives 60,
	 * 60, 120, 240, 420 for n = 0 to 4. The closed form is 60 + 30*n*(n-1), so n = 9 gives 2220.
	 */
	private int getRetryDelay(int retryCount) {
		int delay = 0;
		if (retryCount <= 0) {
			delay = 60;
		} else {
			delay = getRetryDelay(retryCount - 1);
			delay = delay + ((retryCount - 1) * 60);
		}
		
		return delay;

	}


	/**
	 * Saves the Cert data received in the response xml to the secure store.
	 * 
	 * @param data
	 *            The received Cert data
	 * @param certType
	 *            The received Cert type
	 * @return "COMPLETE" when certs were saved, "ERROR" otherwise
	 */
	public String saveCertActionData(String data, String certType) {

		Logger3.info(logTag, "About to save Cert Action Data.");

		String decodedPayload = null;
		try {
			// Only the "action" type arrives wrapped in XML; for any other type the string is
			// already the base64 payload.
			if ("action".equals(certType)) {
				data = extractCertData(data);
			}

			// No need to process if data is empty.
			if (DeviceUtils.isNullOrEmpty(data)) {
				Logger3.warn(logTag, "cert Action Data is empty or null.");
				return "ERROR";
			}

			// The payload is base64 text of PKCS7 content encrypted to the device key, so it is
			// decoded and then decrypted with the private key from the backup service.
			byte[] encrypted = Base64Codec.decode(data.getBytes());
			if (encrypted == null) {
				Logger3.warn(logTag, "failed while base64 decoding cert Data as the byte array found out to be null.");
				return "ERROR";
			}
			byte[] decrypted = CryptoUtils2.decryptPkcs7Content(ControlApplication.getInstance().getBackupService().getPrivateKey(), encrypted);
			if (decrypted == null) {
				Logger3.warn(logTag, "failed while decrypting cert Data with the private key as the byte array found out to be null");
				return "ERROR";
			}
			// The decrypted bytes are turned into text with the platform default charset before
			// they are parsed as XML.
			decodedPayload = new String(decrypted);
			if (DeviceUtils.isNotEmpty(decodedPayload)) { // processing the XML
															// only if there are
															// value.
				IdentityCertStore identityCerts = IdentityCertStore.parseIdentityCerts(decodedPayload, certType);
				UserCertStore certStore = application.getDataStore().getUserCertStore();
				String contentCRC = null;
				String existingContentCRC = null;
				Map<String, UserCert> certMap = identityCerts.getUserCerts();
				// Certs whose alias is already stored and whose data CRC32 matches the stored copy
				// are removed from the map through the iterator; aliases not yet stored are always
				// kept.
				for (Iterator<Map.Entry<String, UserCert>> it = certMap.entrySet().iterator(); it.hasNext();) {
					Map.Entry<String, UserCert> entry = it.next();
					String id = entry.getKey();
					UserCert certVal = entry.getValue();
					if (certStore.getCertByAlias(id) != null) {
						contentCRC = DeviceUtils.crc32String(certVal.getData().getBytes());
						existingContentCRC = DeviceUtils.crc32String(certStore.getCertByAlias(id).getData().getBytes());

						Logger3.info(logTag, "Certs CRC check : newCRC: ", contentCRC, " | oldCRC: ", existingContentCRC);

						if (contentCRC.equals(existingContentCRC)) {
							Logger3.info(logTag, "CertData CRC matches");
							it.remove();
						}
					}
				}
				// "ERROR" here means nothing changed rather than a failure: every received cert
				// matched what is already stored.
				if (certMap.isEmpty()) {
					Logger3.warn(logTag, "no cert to update. CertMap is Empty");
					return "ERROR";
				}
				// If cert already exist then following call will update the certData  
				saveCertificates(identityCerts, certType);
				return "COMPLETE";
			} else {
				Logger3.warn(logTag, "certpayload XML string is null value.");
			}
		} catch (Exception ex) {
			Logger3.critical(logTag, ex, "Saving Cert Failed");
		}
		return "ERROR";

	}

	/**
	 * Returns the text of the first "data" element. Unparseable XML or a missing element, where
	 * item(0) returns null, ends in the catch and yields null.
	 */
	private String extractCertData(String data) {

		String certData = null;
		try {
			// Extracting data tag from xml.
			certData = XmlDocumentBase.parseXML(data).getElementsByTagName("data").item(0).getTextContent();
		} catch (Exception e) {
			Logger3.error(logTag, e);
		}

		return certData;

	}

	// Download the IDCert
	public void downloadPersonaIdCert(boolean forceDownload) {
		// After a selective wipe no download starts, and existing pending retries are left as they
		// are.
		if (ControlApplication.getInstance().isSelectiveWiped()) {
			Logger3.info(logTag, "Selective wipe is enforced, skip downloading persona cert");
			return;
		}

		// This variable holds the pending enqueue retry, and the next one holds the pending data
		// fetch, despite what their names say.
		PendingIntent getCertDataWSIntent = getPendingIntent("GET_ID_CERT_WS_INTENT");

		PendingIntent getCertIdWSIntent = getPendingIntent("CERT_ID_RECEIVED_ACTION_INTENT");

		Logger3.info(logTag, "DownloadPersonaIdCert : forceDownload flag is " + forceDownload);
		// A new download starts only when neither stage has a pending intent; otherwise the flow
		// already in progress is left to finish.
		if ((getCertDataWSIntent == null) && (getCertIdWSIntent == null)) {
			Logger3.info(logTag, "DownloadPersonaIdCert : Both intent are null");
			requestCertDownload();
		} else if (forceDownload) {
			removePendingIntent("GET_ID_CERT_WS_INTENT");
			removePendingIntent("CERT_ID_RECEIVED_ACTION_INTENT");
			requestCertDownload();
		}

	}

	/**
	 * Receives the certificate id sent by broadcastCertChange and passes it to each consumer that
	 * may refer to that template. The policies are evaluated once at the end, after every consumer
	 * has been updated.
	 */
	public void onUserCertUpdated(Intent intent) {

		String certId = intent.getStringExtra("USER_CERT_ID_EXTRA");
		if (!DeviceUtils.isNullOrEmpty(certId)) {
			evaluateEmailSettings(certId);
			evaluateWifiSettings(certId);
			evaluateVpnSettings(certId);
			evaluateSmimeSettings(certId);
			evaluateSecureEmailSettings(certId);
			evaluateSmimeEmailSettings(certId);
			evaluateContainerExchangeSettings(certId);
			notifyGatewayCertUpdated(certId);
			evaluateDpcVpnSettings(certId);
			applyCertToDeviceSettings(certId);

			// Null is passed on to the control service unchanged, after all per-feature updates
			// for this id have run.
			application.getControlService().evaluatePolicies(null);
		}
	}
	private void evaluateSmimeSettings(String certId) {
		DevicePolicies policies = application.getDeviceRegistry().getPrimaryState();

		if (policies != null) {
			ExchangeConfig exchangeSettings = policies.getExchangeActiveSyncPolicy();
			if (exchangeSettings != null) {
				// hasSmimeConfigured is checked statically, not on this policy instance. The cert
				// is removed from the email config only when that config was last applied
				// successfully.
				if (!ExchangeConfig.hasSmimeConfigured()) {
					Logger3.debug(logTag, "No smime settings available");
				} else if (!exchangeSettings.matchesAnyTemplateId(certId)) {
					Logger3.debug(logTag, "No smime settings with certTemplateId:", certId);
				} else if (application.getDeviceRegistry().getEmailConfigStatus() == ConfigStatus2.SUCCESS) {
					CertManager.requireInstance().removeCertificate(exchangeSettings.getEmailConfig());
				}
			}
		}
	}

	private void evaluateVpnSettings(String certId) {
		DevicePolicies policies = application.getDeviceRegistry().getPrimaryState();

		if (policies != null) {
			VpnPolicy2 vpnPolicy = policies.getVpnPolicy();
			if (vpnPolicy != null) {
				// The whole VPN policy is applied again when any of its entries uses this
				// template.
				if (!VpnPolicy2.hasCertForTemplate(certId)) {
					Logger3.debug(logTag, "No vpn settings with certTemplateId:", certId);
				} else {
					SecurityInitializer.getInstance().applyVpnPolicy(vpnPolicy);
				}
			}
		}
	}

	private void evaluateDpcVpnSettings(String certId) {
		// This only applies while enrollment is pending or when the app is device or profile
		// owner; otherwise it only logs.
		if (DeviceUtils.isEnrollmentPending() || DeviceUtils.isDeviceOrProfileOwner()) {
			DevicePolicies policies = application.getDeviceRegistry().getPrimaryState();
			if (policies != null) {
				if (!VpnPolicy2.hasCertForTemplate(certId)) {
					Logger3.debug(logTag, "No vpn settings with certTemplateId:", certId);
				} else {
					application.getAlertService().stop();
				}
			}
		} else {
			Logger3.debug(logTag, "Android for Work not configured. Cert based DPC settings will not be evaluated");
		}
	}

	/**
	 * 		Applying certs to Device Payloads
	 */
	private void applyCertToDeviceSettings(String certId) {
		// Once app setup is done the cert is installed at once; before that, it is handed to the
		// sync scheduler.
		DevicePolicies policies = application.getDeviceRegistry().getPrimaryState();
		if (policies != null && policies.getAndroidWorkPolicy().hasCertForTemplate(certId)) {
			UserCert certData = application.getDataStore().getUserCertStore().getCertByAlias(certId);
			if (certData != null) {
				if (DeviceUtils.isAppSetupDone()) {
					application.getCertInstaller().install(certData);
				} else {
					application.getSyncScheduler().install(certData);
				}
			}
		}
	}
	private void evaluateEmailSettings(String certId) {
		DevicePolicies policies = application.getDeviceRegistry().getPrimaryState();

		if (policies != null) {
			ExchangeConfig exchangeSettings = policies.getExchangeActiveSyncPolicy();
			if (exchangeSettings != null) {
				// The cert is set on the email account only if the account was configured
				// successfully before; otherwise nothing is changed.
				if (!exchangeSettings.matchesTemplateId(certId)) {
					Logger3.debug(logTag, "No email settings with certTemplateId:", certId);
				} else if (application.getDeviceRegistry().getEmailConfigStatus() == ConfigStatus2.SUCCESS) {
					CertManager.requireInstance().configureCertificate(exchangeSettings.getEmailConfig());
				}
			}
		}

	}
	private void evaluateContainerExchangeSettings(String certId) {
		DevicePolicies policies = application.getDeviceRegistry().getPrimaryState();
		if (policies == null) {
			Logger3.debug(logTag, "Device policies doesn't exist, so skipping cert evaluation");
		} else {
			KnoxEmailPolicy containerExchangePolicy = policies.getKnoxActiveSyncPolicy();
			if (containerExchangePolicy == null) {
				Logger3.debug(logTag, "containerExchangeAccount policy doesn't exist, so skipping cert evaluation");

			} else {
				// The container account is updated only when its policy matches this id and the
				// email status reports success.
				if (!containerExchangePolicy.isSameAccount(certId)) {
					Logger3.debug(logTag, "No email settings with certTemplateId:", certId);
				} else if (application.getDeviceRegistry().getEmailStatus(false) == EmailStatus.SUCCESS) {
					CertManager.requireInstance().configureCertificate(containerExchangePolicy.account);
				}
			}
		}
	}
	
	private void evaluateSecureEmailSettings(String certId) {
		Logger3.info(logTag, "Evaluating  Secure Email Setting");
		SettingsExtension emailPolicy = ControlApplication.getInstance().getProfileProvider().getRestrictionSettings();
		// Password-only credentials never use a cert. For any other type the cert is pushed to the
		// secure email client if it is configured; if not, the user sees the pending-cert
		// notification.
		if (emailPolicy.getCredentialType().equals(CredentialType2.PASSWORD)) {
			Logger3.debug(logTag, "No email settings with certTemplateId:", certId);
		} else {
			String emailCert = emailPolicy.getEmailIdCert();
			if (!DeviceUtils.isNullOrEmpty(emailCert) && emailCert.equals(certId)) {
				if (emailPolicy.isSecureEmailConfigured()) {
					applyEmailCert();
				} else {
					showPendingIdCertNotification();
					ChangeNotifier.updatePimItems();
				}
			}
		}
	}

	private void evaluateSmimeEmailSettings(String certId) {
		Logger3.info(logTag, "Evaluating cert based Secure Email SMIME Setting");
		SettingsExtension emailPolicy = ControlApplication.getInstance().getProfileProvider().getRestrictionSettings();
		if (emailPolicy.isSmimeEnabled() == false) {
			Logger3.info(logTag, "SMIME not enabled in email configuration");
			return;
		}
		String signingCert = emailPolicy.getSmimeSigningCert();
		// Both S/MIME certs are applied together. The encryption template is checked only when the
		// signing template does not match this id.
		if (!TextUtils.isEmpty(signingCert) && signingCert.equals(certId)) {
			if (emailPolicy.isSecureEmailConfigured()) {
				applySmimeCerts();
			}
		} else {
			String encryptionCert = emailPolicy.getSmimeEncryptionCert();
			if (!TextUtils.isEmpty(encryptionCert) && encryptionCert.equals(certId)) {
				if (emailPolicy.isSecureEmailConfigured()) {
					applySmimeCerts();
				}
			}
		}
	}

	private void applyEmailCert() {

		// When no secure email client exists, this returns without storing the cert anywhere for
		// later.
		ExportRestrictionManager emailClient = application.getModuleCore().getSecureEmailClient();
		if (emailClient != null) {
			CertManager emailConfigService = CertManager.requireInstance();
			emailClient.setEnrollmentCert(emailConfigService.getEnrollmentCert());
		}

	}

	private void applySmimeCerts() {
		ExportRestrictionManager emailClient = application.getModuleCore().getSecureEmailClient();
		if (emailClient != null) {
			CertManager emailConfigService = CertManager.requireInstance();
			emailClient.setSmimeCerts(emailConfigService.getSmimeSigningCert(),emailConfigService.getSmimeEncryptionCert());
		}
	}

	private void evaluateWifiSettings(String certId) {
		DevicePolicies policies = application.getDeviceRegistry().getPrimaryState();

		if (policies != null) {
			WifiProfiles wifiPolicy = policies.getWifiProfilePolicy();
			if (wifiPolicy != null) {
				if (!wifiPolicy.hasProfileWithTemplateId(certId)) {
					Logger3.debug(logTag, "No Wifi settings with certTemplateId:", certId);
				} else {
					// Profiles built from the old cert are removed by name before all profiles are
					// configured again, so none is left using the replaced cert.
					wifiPolicy.removeOldProfiles(wifiPolicy.getProfileNamesWithTemplateId(certId));
					wifiPolicy.configureAllProfiles();
				}
			}
		}

	}

	private void notifyGatewayCertUpdated(String certTemplateId) {

		String gatewayCertTemplateId = application.getProfileProvider().getGatewaySettings().getGatewayCert();
		String gatewayClientCertTemplateId = application.getProfileProvider().getGatewaySettings().getGatewayClientCert();

		boolean connectionChange = false;
		// certTemplateId is non-null here because onUserCertUpdated checks it for emptiness first,
		// so equals cannot throw on it.
		if (certTemplateId.equals(gatewayCertTemplateId)) {
			Logger3.info(logTag, "Maas360 gateway cert updated");
			connectionChange = true;
		} else if (certTemplateId.equals(gatewayClientCertTemplateId)) {
			Logger3.info(logTag, "Maas360 client cert updated");
			connectionChange = true;
		}

		if (connectionChange) {

			// Gateway cert has been updated. Let's reset all connections
			GatewayConnectionManager manager = GatewayConnectionManager.getInstance();
			// Every gateway connection is dropped so that new ones are made with the updated cert;
			// a service intent then shows the gateway notification.
			manager.disconnectAll(false);

			Intent notificationIntent = new Intent();
			notificationIntent.setAction("SHOW_CERT_BASED_GATEWAY_NOTIFICATION_INTENT");
			notificationIntent.setClass(ControlApplication.getInstance().getApplicationContext(), ActionIntentHandler.class);
			IntentLauncher.startServiceSafely(ControlApplication.getInstance(), notificationIntent);
		}
	}
	
	
	/**
	 * Saves all the certificates contained in the received IdentityCertStore object
	 * into the secureStore data base.
	 *  
	 * @param identityCerts The received IdentityCertStore object containing the list of user certs
	 */
	public void saveCertificates(IdentityCertStore identityCerts, String certType) {
		try {
			UserCertStore certStore = application.getDataStore().getUserCertStore();
			PreferenceStore2 preferenceStore = application.getAccountService().getPreferenceStore();
			SettingsStore settingsStore = application.getAccountService().getSettingsStore();
			List<UserCert> userCertNew = new ArrayList<UserCert>();

			// The CorporateId preference becomes the new password of each repackaged PKCS12 store
			// and replaces the cert's own corporate id.
			String certPassword = preferenceStore.getString("CorporateId");
			if (identityCerts != null) {
				Map<String, UserCert> certMap = identityCerts.getUserCerts();
				if (certMap != null) {
					Collection<UserCert> certCollections = certMap.values();
					for (UserCert userCert : certCollections) {

						// Each cert is opened with its own corporate id and stored again under the
						// device's CorporateId. If that fails (null), the original data is kept as
						// the decrypted data.
						String decryptedCertData = decryptCert(userCert.getId(), userCert.getData(), userCert.getCorporateId(), certPassword);
						if (DeviceUtils.isNotEmpty(decryptedCertData)) {

							userCert.setDecryptedData(decryptedCertData);
							userCert.setCorporateId(certPassword);

						} else {
							userCert.setDecryptedData(userCert.getData());
						}
						// A cert counts as unchanged only when it is already linked to the same
						// profile and its stored raw data equals the received raw data; only the
						// others are broadcast later.
						if (certStore.isCertLinked(userCert.getId(), userCert.getProfileId())
								&& certStore.getCertByAlias(userCert.getId()).getData().equals(userCert.getData())) {
							Logger3.info(logTag, "Cert already exist with id " + userCert);
						} else {
							userCertNew.add(userCert);
						}

					}

					// Every received cert is written, with its profile id, including
					// the unchanged ones skipped for broadcasting.
					for (UserCert userCert : certCollections) {
						userCert.setSource(certType);
						Logger3.info(logTag, "Inserting cert with id " + userCert);
						certStore.addCert(userCert);

					}

					/**
					 * As the new certs are stored, the identity certs of the cert
					 * policy are loaded again.
					 */
					DevicePolicies policies = ControlApplication.getInstance().getDeviceRegistry().getPrimaryState();
					// The identity certs are reloaded after the writes, so the cert policy
					// reflects the new store before the change broadcasts reach onUserCertUpdated.
					if (policies != null) {
						CertPolicy certPolicy = policies.getCertificatesPolicy();
						if (certPolicy != null) {
							CertPolicy.loadIdentityCerts(certPolicy);
						}
					} else {
						/** 
						 * No device policies: the certs might come from SPS.
						 */
						CertPolicy certPolicy = new CertPolicy();
						CertPolicy.loadIdentityCerts(certPolicy);
						Logger3.info(logTag, "device policies are empty. Certs might be here because of SPS");
					}
					// Broadcasting comes last, so every consumer reacting to a change finds the
					// cert already stored.
					for (UserCert userCert : userCertNew) {

						broadcastCertChange(userCert);
					}
				}
			} else {
				Logger3.warn(logTag, "Identity cert object is empty.");
			}

		} catch (Exception ex) {
			Logger3.error(logTag, ex);
			// The failure is logged and rethrown unchecked; saveCertActionData catches it and
			// returns "ERROR".
			throw new RuntimeException(ex);
		}

	}
	private void broadcastCertChange(UserCert userCert) {
		// The intent carries the id under USER_CERT_ID_EXTRA, the key that onUserCertUpdated
		// reads.
		Intent intent = new Intent(ControlApplication.getInstance(), GenericSecureDBIntentHandler.class);
		intent.setAction("CERT_CHANGE_INTENT");
		intent.putExtra("USER_CERT_ID_EXTRA", userCert.getId());
		IntentLauncher.startServiceSafely(ControlApplication.getInstance(), intent);
	}
	
	/**
	 * Loads the first PKCS12 entry of the encrypted user certificate data and stores
	 * it again in a new PKCS12 store protected by keyData.
	 * 
	 * @param alias The alias of the user certificate
	 * @param data The base64 encoded, encrypted user certificate data
	 * @param certPassword The password of the encrypted user certificate data
	 * @param keyData The password of the new PKCS12 store
	 * @return The base64 representation of the new store, or null on failure.
	 */
	private String decryptCert(String alias, String data, String certPassword, String keyData)
	{
		try {
			InputStream is = new ByteArrayInputStream(Base64Codec.decode(data.getBytes()));
			// Only the first entry for the alias is used. An empty list, a wrong password or bad
			// base64 throws and leads to null.
			Pkcs12Entry entry = CryptoUtils2.loadPkcs12Entries(is, certPassword, alias).get(0); 
			byte[] dataFinal = CryptoUtils2.createPkcs12Store(alias,
					entry.getCertificateChain(),
					entry.getPrivateKey(),
					keyData);
			return new String(Base64Codec.encode(dataFinal));
		} catch (Exception e) {
			Logger3.warn(logTag, e);
		}
		return null;
	}
	
	public void showPendingIdCertNotification() {

		AppSettings appSettings = application.getProfileProvider();
		// Nothing is shown unless the restriction settings are enabled.
		if (appSettings.getRestrictionSettings().isEnabled()) {

			NotificationManager mgr = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);

			int iconId = ContainerItem.lookupIconResId("container_email");

			NotificationCompat.Builder builder = new NotificationCompat.Builder(application);

			Drawable notificationIcon = application.getResources().getDrawable(iconId);
			// The cast assumes the icon resource is a bitmap drawable; any other kind of drawable
			// throws a ClassCastException.
			Bitmap icon = ((BitmapDrawable) notificationIcon).getBitmap();
			builder.setSmallIcon(ResourceIds.maas_notify_small).setLargeIcon(icon).setAutoCancel(true).setPriority(Notification.PRIORITY_MAX);
			
			
			String summary = null;
			
			// With an ID cert configured, tapping the notification opens the email container;
			// otherwise the notification only says the cert is delayed and has no tap action.
			if (appSettings.getIdCertSettings().isIdCertConfigured()) {
				summary = application.getString(StringRes.click_to_configure);

				Bundle args = new Bundle();
				args.putString("container_key", "container_email");
				final Intent intent = new Intent(application, DelegatorActivity.class);
				intent.setAction("com.zalrenex.maas360.android.control.NAVIGATE_DIRECT");
				intent.putExtra("EXTRA_FRAGMENT_BUNDLE", args);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				
				// Request code 33 matches the notification id, and FLAG_UPDATE_CURRENT makes an
				// existing pending intent take the new extras.
				PendingIntent pendingIntent = PendingIntentFactory.create(application, 33, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				builder.setContentTitle(application.getString(StringRes.id_cert_available));
				builder.setContentIntent(pendingIntent);

				builder.setTicker(application.getString(StringRes.id_cert_available));
			} else {
				summary = application.getString(StringRes.id_cert_delay_message);
				builder.setContentTitle(application.getString(StringRes.pending_id_cert)).setTicker(application.getString(StringRes.pending_id_cert));
			}
			builder.setContentText(summary);

			builder.setOngoing(true);

			Notification notification = builder.build();
			// This assignment replaces all the flags the builder set, leaving only
			// FLAG_AUTO_CANCEL.
			notification.flags = Notification.FLAG_AUTO_CANCEL;

			// Default sound
			notification.defaults |= Notification.DEFAULT_SOUND;

			// The same "MDM" tag and id 33 are used on every call, so each post goes to the same
			// notification slot.
			NotificationHelper.notify(mgr, "MDM", 33, notification);
		}
	}

	/**
	 * Runs once the user certificate store is open: the persona policy's identity certificates
	 * that it lacks are fetched, unless a download is already under way.
	 */
	public void start() {
		// Not forced, so a download that already has a pending stage is left to run its course.
		downloadPersonaIdCert(false);
	}
}
