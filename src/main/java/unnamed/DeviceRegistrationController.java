/*
 * Enrolls the device with the management server, deregisters it, and sets up push notifications
 * through C2DM or MQTT. Request-starting methods submit form uploads to the HTTP queue or call the
 * C2DM registrar. The onIntent callbacks read the result intents, update the shared preference
 * store and status service, and on failure schedule policy-driven retries through the inherited
 * scheduleRetry. Boolean flags stop duplicate registration or deregistration work while one is
 * outstanding. The stored DeviceNotificationId and C2DMReRegStatus values carry push-registration
 * state from one call to the next.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.services.intenthandlers.ControlAgentIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.HeartbeatIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.PersonaPolicyIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.RegistrationIntentHandler;
import com.zalrenex.maas360.android.control.ui.DPCGoogleUserCheckActivity;
import com.zalrenex.maas360.android.control.ui.DeviceActivationPendingActivity;
import com.zalrenex.maas360.android.control.ui.UIHandler;
import com.zalrenex.maas360.android.webservices.resources.v10.auth.EntitlementImpl;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;

/**
 * Inherits scheduleRetry, removePendingIntent and the application reference from
 * PendingRetryScheduler. The ServiceActionHandler methods are what other code calls, so several of
 * them do work unrelated to their names.
 */
public class DeviceRegistrationController extends PendingRetryScheduler
		implements ServiceActionHandler {
	static final String LOG_TAG = DeviceUtils
			.getSimpleClassName(DeviceRegistrationController.class);

	/**
	 * Set when unregister submits the server registration request and cleared in
	 * onIntentDismissed; while it is true, unregister does nothing.
	 */
	private boolean maasRegistrationInProgress = false;
	/**
	 * Guards startService against a second C2DM registration. onIntentReceived and onAppReset
	 * clear it.
	 */
	private boolean c2dmRegistrationInProgress = false;
	/**
	 * Set by stopService while its deregistration request is in flight. onIntentCompleted clears
	 * it, and unregister clears it when it cancels that request.
	 */
	private boolean maasDeregistrationInProgress = false;

	/*
	 * Set while a C2DM de-registration is pending.
	 */
	private boolean c2dmDeregistrationPending = false;

	/**
	 * Entry point that decides which registration step is still missing. An unregistered device
	 * gets the server registration, and a registered device with no notification id gets push
	 * registration.
	 */
	@Override
	public void register() {
		boolean isRegistered = application.getStatusService().isRegistered();
		Logger3.debug(LOG_TAG, "Check and schedule registration");
		Logger3.debug(LOG_TAG, "C2DM status :" + isScheduled()
				+ "\n" + "Maas Registration :" + isRegistered);
		// A new registration makes any pending C2DM de-registration retry obsolete, so that alarm
		// is removed and the flag is cleared first.
		if (c2dmDeregistrationPending) {
			Logger3.debug(LOG_TAG,
					"Cancelling existing c2dm de-reg retry intent");
			removePendingIntent("C2DM_DEREGISTRATION_RETRY_INTENT");
			c2dmDeregistrationPending = false;
		}

		if (!isRegistered) {
			// unregister is the method that submits the server registration request, so this
			// starts enrollment.
			unregister();
		} else if (!isScheduled()) {
			startService();
		}
	}

	/**
	 * Starts push-notification registration. The feature check skips it entirely. With the MQTT
	 * entitlement the MQTT connection is used; otherwise a C2DM registration runs with the stored
	 * sender id.
	 */
	@Override
	public void startService() {
		if (application.getFeatureService().evaluateFeature(
				"kindleFireCheck")) {
			Logger3.debug(LOG_TAG,
					"Device model is Kindle Fire. Skipping C2DM registration");
		} else if (isLocked()) {
			startMqttRegistration();
		} else {
			Logger3.debug(LOG_TAG, "C2DM : checking if c2dm reg is in progress:"
					+ c2dmRegistrationInProgress);
			if (c2dmRegistrationInProgress == false) {

				Logger3.info(LOG_TAG, "Performing C2DM registration");

				// The flag is raised before the registrar call, so a repeated startService while
				// the result is pending makes no second request.
				c2dmRegistrationInProgress = true;
				ControlApplication app = application;
				Context context = app.getApplicationContext();
				String senderId = app.getAccountService().getPreferences()
						.getString("senderId");

				if (DeviceUtils.isNotEmpty(senderId)) {
					Logger3.debug(LOG_TAG, "C2DM : sending for c2dm registration");
					boolean serviceExists = C2dmRegistrar.registerC2dm(context,
							senderId);
					Logger3.debug(LOG_TAG, "C2DM reg service exists :"
							+ serviceExists);

					// When the registrar service is missing, onIntentReceived(null) takes the
					// error path: it clears the in-progress flag and schedules a C2DM registration
					// retry if the policy gives an interval.
					if (!serviceExists) {
						onIntentReceived(null);
						c2dmRegistrationInProgress = false;
						Logger3.warn(LOG_TAG, "Error making c2dm registration request");
					}
				} else {
					Logger3.warn(LOG_TAG, "Empty c2dm sender id");
					// With no sender id, the null intent takes the same error path, and that path
					// also clears the in-progress flag.
					onIntentReceived(null);
				}
			}
		}
	}

	/**
	 * Submits the server registration request, despite the method name. Nothing happens while a
	 * registration is already in flight.
	 */
	@Override
	public void unregister() {
		if (maasRegistrationInProgress == false) {
			HttpRequestQueue queue = HttpRequestQueue.getInstance();
			// An outstanding deregistration request and its retry alarm are cancelled first, so
			// the device does not deregister after this registration.
			if (maasDeregistrationInProgress) {
				maasDeregistrationInProgress = false;
				queue.cancelRequest("PERSONA.DEREGISTRATION_REQUEST");
			}

			removePendingIntent("DEREGISTRATION_RETRY_INTENT");

			Logger3.info(LOG_TAG, "Performing Maas registration");

			maasRegistrationInProgress = true;

			Map<String, String> parameters = ServerRequests
					.buildRegistrationParams();

			List<NameValuePair> params = ServerRequests
					.toNameValuePairs(parameters);

			RegistrationCallback callback = new RegistrationCallback(this);

			String key = "RP_REQUEST_TYPE";

			String requestType;
			// The request type comes from the built parameters themselves, under the
			// RP_REQUEST_TYPE key.
			requestType = parameters.get(key);

			String regURL = ServerRequests.getRegistrationServer(application);
			if (regURL != null && regURL.length() > 0) {
				ServerRequest request = ServerRequestFactory
						.createFormUploadRequest(requestType, regURL,
								callback, params);
				request.setTimeouts();
				queue.submit(request, 1);
			} else {
				Logger3.warn(LOG_TAG, "Registration Server URL is null");
				// Without a registration server URL nothing is submitted. The flag is cleared so a
				// later call can try again.
				maasRegistrationInProgress = false;
			}
		}
	}
	
	/**
	 * Checks if mqtt notification needs to be used.
	 * @return - Returns true if mqtt notification support needs to be used.
	 * Otherwise, falls back to gcm/c2dm. 
	 */
	@Override
	public boolean isLocked() {
		// Reads the stored entitlement JSON; an empty value means C2DM is used.
		String key = "authEntitlements";
		String jsonEntitlementsString = application.getAccountService().getPreferences().getString(key);
		if(TextUtils.isEmpty(jsonEntitlementsString)) {
			Logger3.warn(LOG_TAG, "Entitlements not available. So not using MQTT Notification.");
			return false;
		}
		JsonSetCodec codec = new JsonSetCodec();
		HashSet<ServiceEntry> entitlementSet = codec.decodeEntitlements(jsonEntitlementsString);
		EntitlementImpl entitlement = new EntitlementImpl();
		entitlement.setEnabled("true");
		entitlement.setName("ENABLE_MQTT");
		entitlement.setNs("mqtt");
		// contains relies on the set's equality check, so a match needs an entry equal to one
		// built with enabled "true", name ENABLE_MQTT and namespace mqtt.
		if(!entitlementSet.contains(entitlement)) {
			return false;
		}
		return true;
	}

	/**
	 * Records PENDING as the MQTT registration status before asking the connection manager to
	 * connect.
	 */
	private void startMqttRegistration() {
		application.getAccountService()
				.getPreferences()
				.updateString("pushNotification.mqtt.registrationStatus",
						"PENDING");
		MqttConnectionManager.getInstance(getControlApplication()).connect();
	}

	/**
	 * Sends the current push id to the MDM server as a notification-id sync request. The response
	 * type it expects is the one onIntentFailed checks for.
	 */
	@Override
	public void resume() {
		Logger3.debug(LOG_TAG, "updatig c2dm/mqtt device notification");

		Map<String, String> parameters = ServerRequests
				.buildNotificationIdSyncParams();
		List<NameValuePair> params = ServerRequests.toNameValuePairs(parameters);

		RegistrationCallback callback = new RegistrationCallback(this);

		String key = "RP_REQUEST_TYPE";

		String requestType;
		requestType = parameters.get(key);

		String mdmURL = ServerRequests.getMdmServer(application);
		// With no MDM URL the sync is skipped, and no retry is scheduled here.
		if (mdmURL != null && mdmURL.length() > 0) {
			HttpRequestQueue queue = HttpRequestQueue.getInstance();
			ServerRequest request = ServerRequestFactory
					.createFormUploadRequest(requestType, mdmURL, callback,
							params);
			queue.submit(request, 1);
		} else {
			Logger3.warn(LOG_TAG, "MDM Server URL is null");
		}
	}

	/**
	 * Handles the C2DM registrar result, and also the null intent that startService passes when
	 * registration cannot even start. It stores a new id, drives the sender-id change sequence
	 * through C2DMReRegStatus, or schedules a retry.
	 */
	@Override
	public void onIntentReceived(Intent intent) {
		Logger3.debug(LOG_TAG, "C2DM registration complete");
		c2dmRegistrationInProgress = false;
		ControlApplication controlApp = getControlApplication();

		PreferenceStore2 preference = controlApp.getAccountService().getPreferences();
		boolean isError = false;
		if (intent == null) {
			isError = true;
		} else {
			final String registrationId = intent
					.getStringExtra("registration_id");

			Logger3.debug(LOG_TAG, "Registration ID :", registrationId);

			final String errorId = intent.getStringExtra("error");

			// Error Handling
			if (DeviceUtils.isNullOrEmpty(errorId)) {
				// an empty registration id means the device was unregistered
				if (DeviceUtils.isNullOrEmpty(registrationId)) {

					c2dmDeregistrationPending = false;
					String senderIdChanged = preference
							.getString("C2DMReRegStatus");

					if (DeviceUtils.isNotEmpty(senderIdChanged)
							&& senderIdChanged
									.equals("1")) {
						Logger3.debug(LOG_TAG,
								"Re-registering since there is a sender id change");
						preference
								.updateString(
										"DeviceNotificationId",
										"");
						preference
								.updateString(
										"C2DMReRegStatus",
										"2");

						startService();
						// Returning here skips the sync request and retry handling below;
						// startService will bring a fresh result back into this method.
						return;
					} else {

						Logger3.debug(LOG_TAG,
								"Device deregistered so exiting c2dm handling as well");

						return;
					}

				} else {
					// Storing the id makes isScheduled true, so register will not start push
					// registration again.
					preference
							.updateString(
									"DeviceNotificationId",
									registrationId);

					Logger3.debug(LOG_TAG, "C2DM Registration successful ",
							registrationId);

					String senderIdChanged = preference
							.getString("C2DMReRegStatus");

					if (DeviceUtils.isNotEmpty(senderIdChanged)
							&& senderIdChanged
									.equals("2")) {
						Logger3.debug(LOG_TAG,
								"Re-registering complete after sender id change");
						preference
								.removeKey("C2DMReRegStatus");
					}
				}
			} else {
				Logger3.debug(LOG_TAG, errorId);
				// The error text is kept in preferences under c2dmRegistrationError before the
				// retry is scheduled.
				preference.updateString(
						"c2dmRegistrationError", errorId);
				isError = true;
			}
		}
		// Only a real successful result reaches here, and it reports the new id to the MDM server
		// through resume.
		if (!c2dmDeregistrationPending && intent != null && !isError) {
			resume();
		}

		if (isError) {
			int policyKey = controlApp.getDeviceRegistry().getPolicyConfig()
					.parseIntPolicy("UPDATE_PLC",
							"C2DM_REGISTRATION_RETRY_INTERVAL");
			// The policy reader returns -1111111111 when the retry interval is missing, and the
			// else-branch log treats that as retry not configured. The same literal is passed as
			// the max-count argument, with no counter key.
			if (policyKey != -1111111111) {
				if (c2dmDeregistrationPending)
					scheduleRetry(policyKey,
							-1111111111,
							"C2DM_DEREGISTRATION_RETRY_INTENT",
							null, RegistrationIntentHandler.class);
				else
					scheduleRetry(policyKey,
							-1111111111,
							"C2DM_REGISTRATION_INTENT",
							null, RegistrationIntentHandler.class);
			} else {
				Logger3.debug(LOG_TAG,
						"C2DM Retry not configured in policy aborting c2dm registration");
			}
		}
	}

	@Override
	public void stopService() {
		if (maasDeregistrationInProgress == false) {
			Logger3.info(LOG_TAG, "Performing Maas deregistration");

			maasDeregistrationInProgress = true;

			// removes the de-registration retry intent if one exists
			removePendingIntent("DEREGISTRATION_RETRY_INTENT");

			ControlApplication application = this.application;
			application.getStatusService().setStatus("6");
			KnownPackageIds profileApi = application
					.getProfileRepository();
			profileApi.cancelDeregRetry();

			Map<String, String> deregParameters = ServerRequests
					.buildDeregistrationParams();

			List<NameValuePair> params = ServerRequests
					.toNameValuePairs(deregParameters);

			RegistrationCallback callback = new RegistrationCallback(this);

			String key = "RP_REQUEST_TYPE";

			String deregRequestType;
			deregRequestType = deregParameters.get(key);

			String serverURL = ServerRequests.getRegistrationServer(application);
			Logger3.debug(LOG_TAG, "RegServer URL ", serverURL);
			if (DeviceUtils.isNotEmpty(serverURL)) {

				ServerRequest request = ServerRequestFactory
						.createFormUploadRequest(deregRequestType, serverURL,
								callback, params);
				HttpRequestQueue queue = HttpRequestQueue.getInstance();
				queue.submit(request, 1);
			} else {
				// With no server URL nothing is sent, and the flag is cleared so a later
				// stopService can run.
				maasDeregistrationInProgress = false;
			}
		}
	}

	/**
	 * Handles the server registration response. On success it records registration data and starts
	 * the enrollment follow-up. On failure it retries or resets the agent. A null intent only
	 * clears the in-progress flag.
	 */
	@Override
	public void onIntentDismissed(Intent intent) {
		maasRegistrationInProgress = false;

		final ControlApplication controlApp = application;
		final PreferenceStore2 preference = controlApp.getAccountService()
				.getPreferences();
		if (intent != null) {
			boolean isError = false;
			final boolean requestSucceeded = intent.getBooleanExtra(
					"RequestSuceeded", false);
			if (requestSucceeded) {

				String responseText = intent
						.getStringExtra("DATA");

				Logger3.debug(LOG_TAG, "Response: ", responseText);

				if (responseText != null) {

					ResponseStatus status = ResponseStatus
							.parseResponseString(responseText);

					if (status != null
							&& status.getType().equals(
									"PERSONA.REGISTRATION_REQUEST")) {
						// The registration is handled only when the response type is
						// PERSONA.REGISTRATION_REQUEST and it succeeded; every other outcome sets
						// isError.
						if (status.isSuccess()) {

							AppInitializer.resumeSession();
							// If the device already counts as registered, push registration and a
							// policy sync run. The return skips the secure database key and UI
							// steps at the end.
							if (application.getStatusService().isRegistered()) {
								startService();
								application.getPolicyService().syncPolicy(true);
								return;

							} else {

								Logger3.debug(LOG_TAG, "Registration succeeded ");
								application
										.getStatusService()
										.setStatus("4");

								Map<String, String> paramMap = status
										.getParamMap();

								// Only entries with a non-empty key and value are copied into
								// preferences, all in one putAll call.
								if (null != paramMap) {
									Set<String> keyset = paramMap.keySet();

									// put everything in a hash map

									Map<String, String> valueMap = new HashMap<String, String>();

									String value, key;

									for (String s : keyset) {
										value = paramMap.get(s);

										key = s;

										if (!DeviceUtils.isNullOrEmpty(value)
												&& !DeviceUtils
														.isNullOrEmpty(key)) {
											valueMap.put(key, value);
										}
									}

									preference.putAll(valueMap);
								}

								preference
										.updateString(
												"REGISTRATION_TIME",
												DeviceUtils
														.formatTimestamp(new Timestamp(
																System.currentTimeMillis())));
								preference
										.updateString(
												"FIRST_AGENT_INSTALL_VERSION",
												DeviceUtils
														.getAppVersionWithCode());

								// Three follow-ups, one per case. Bulk enrollment asks for an auth
								// token refresh. A pending enrollment or finished app setup sets
								// status "16" and opens the user-check activity. Otherwise a
								// persona policy download is forced.
								if (EnrollmentHelper.isBulkEnrollmentMode()) {
									// Explicitly trigger refresh auth token for
									// bulk enroll device.
									Intent i = new Intent(application,
											HeartbeatIntentHandler.class);
									i.setAction("REFRESH_AUTH_TOKEN_INTENT");
									IntentLauncher.startServiceSafely(application, i);
									Logger3.info(LOG_TAG,
											"sending refresh device auth");
								} else {

									if (EnrollmentHelper
											.isEnrollmentPending()
											|| EnrollmentHelper
													.isAppSetupDone()) {
										application
												.getStatusService()
												.setStatus("16");
										Logger3.info(LOG_TAG, "Changed enrollment status to 16");
										Logger3.info(LOG_TAG,
														"Device support DPC Native "
																+ "and deployment settings is enabled, so starting Google user workflow");
										Intent i = new Intent(application,
												DPCGoogleUserCheckActivity.class);
										i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										application.startActivity(i);

										UIHandler handler = application
												.getUiHandler();
										// Message 41 is sent only when the active UI handler is
										// the activation-pending screen's handler.
										if (handler != null
												&& handler
														.getName2()
														.equals(DeviceActivationPendingActivity.DeviceActivationPendingHandler.class
																.getName())) {
											handler.sendEmptyMessage(41);
										}
									} else {
										Logger3.info(LOG_TAG,
												"Sending Download Persona Policy intent");
										Intent policyIntent = new Intent(
												application,
												PersonaPolicyIntentHandler.class);
										policyIntent.setAction("FORCE_PERSONA_POLICY_DOWNLOAD");
										IntentLauncher.startServiceSafely(application,
												policyIntent);
									}
								}

								if (!EnrollmentHelper.isEnrollmentPending()
										&& !EnrollmentHelper.isAppSetupDone()) {
									Logger3.info(LOG_TAG, "Scheduling auth token refresh after 30 minutes.");
									// scheduleAuthTokenRefresh delays the refresh intent by
									// 1800000 ms: 1800000 / 1000 / 60 = 30 minutes, as the log
									// says.
									scheduleAuthTokenRefresh();

									if (EnrollmentHelper.isMdmMode()) {
										final Intent authenticationIntent = new Intent(
												application,
												RegistrationIntentHandler.class);
										authenticationIntent
												.setAction("CACHE_INSTALLED_APPS_DATA");
										IntentLauncher.startServiceSafely(
												application,
												authenticationIntent);
									}
								}
								isError = false;
							}
						} else {
							isError = true;
						}
					} else {
						isError = true;
					}
				} else {
					isError = true;
				}
			} else {
				final int errorCode = intent.getIntExtra(
						"ErrorCode", -1);

				Logger3.info(LOG_TAG, "Errorcode: " + errorCode);
				isError = true;
			}

			if (isError) {
				// Registration failed
				Logger3.logEvent(3, "Registration failed retrying");
				final PolicyConfig policyReader = controlApp.getDeviceRegistry()
						.getPolicyConfig();

				// A failed registration uses two policy values, and the -1111111111 check marks
				// either one as not configured.
				int retryIntervalKey = policyReader.parseIntPolicy(
						"UPDATE_PLC",
						"REGISTRATION_RETRY_INTERVAL");
				boolean success;
				if (retryIntervalKey != -1111111111) {
					int maxRetriesKey = policyReader.parseIntPolicy(
							"UPDATE_PLC",
							"MAX_REGISTRAION_RETRY");
					if (maxRetriesKey != -1111111111) {
						// there is a retry start scheduling it
						success = scheduleRetry(retryIntervalKey,
								maxRetriesKey,
								"REGISTRATION_RETRY_INTENT",
								"RegistrationRetryCount",
								RegistrationIntentHandler.class);

					} else {
						Logger3.debug(LOG_TAG,
								"Max Retries not configured for registration aborting registration");
						// A missing interval or max count leaves success true, so the agent is
						// reset at once instead of retried. Example: interval set, max missing →
						// no retry, status "5", REGISTRATION_FAILED_INTENT.
						success = true;
					}
				} else {
					Logger3.debug(LOG_TAG,
							"Retry interval not configured for registration aborting registration");
					success = true;
				}
				// When scheduleRetry returns true, the same reset path runs as when retry is not
				// configured.
				if (success) {
					Logger3.logEvent(3, "Registration failed executing app reset");

					// Registration failed reset the agent
					controlApp.getStatusService()
							.setStatus("5");
					Logger3.error(LOG_TAG,
							"Resetting application since registraion failed");

					final Intent controlAgentIntent = new Intent(controlApp,
							ControlAgentIntentHandler.class);
					controlAgentIntent
							.setAction("REGISTRATION_FAILED_INTENT");
					IntentLauncher.startServiceSafely(
							controlApp, controlAgentIntent);
				}
			} else {

				// On success the secure database key is generated, and the queue-bit preferences
				// are reset to zero afterwards.
				SecureDbKeyManager.peekInstance().generateSecureDbKey();
				Logger3.info(LOG_TAG, "BitMask Raw value inserted in database");

				// remove queued task
				preference.resetToZero(new String[] {
						"secure.db.policy.queue.bits",
						"secure.db.samsung.queue.bits" });

				UIHandler handler = application.getUiHandler();
				if (handler != null
						&& handler.getName2().equals(
								DeviceActivationPendingActivity.DeviceActivationPendingHandler.class.getName())) {
					// Message 18 goes only to the activation-pending handler; any other handler,
					// or none, just logs a warning.
					Message msg = Message.obtain(handler,
							18, 0, 0);
					handler.sendMessage(msg);
				} else {
					Logger3.warn(LOG_TAG,
							"UI Handler null, cannot send back enrollment status");
				}
			}
		}
	}

	/**
	 * Handles the notification-id sync response that resume requests. Anything but a successful
	 * NOTIFICATION_ID_SYNCH_REQUEST counts as an error.
	 */
	@Override
	public void onIntentFailed(Intent intent) {
		boolean isError;
		if (intent == null) {
			isError = true;
		} else {
			isError = false;
			final boolean requestSucceeded = intent.getBooleanExtra(
					"RequestSuceeded", false);
			if (requestSucceeded) {

				String responseText = intent
						.getStringExtra("DATA");

				Logger3.debug(LOG_TAG, "Response: ", responseText);

				if (responseText != null) {

					ResponseStatus status = ResponseStatus
							.parseResponseString(responseText);

					if (status != null
							&& status.getType()
									.equals("NOTIFICATION_ID_SYNCH_REQUEST")) {
						if (status.isSuccess()) {

							Logger3.debug(LOG_TAG,
									"Device notification update succeeded ");
							isError = false;
						} else {
							isError = true;
						}
					} else {
						isError = true;
					}
				} else {
					isError = true;
				}
			} else {
				final int errorCode = intent.getIntExtra(
						"ErrorCode", -1);

				Logger3.debug(LOG_TAG, "Errorcode: " + errorCode);
				isError = true;
			}
		}

		if (isError) {
			int policyKey = application
					.getDeviceRegistry()
					.getPolicyConfig()
					.parseIntPolicy("UPDATE_PLC",
							"C2DM_REGISTRATION_RETRY_INTERVAL");

			// The sync is retried through UPDATE_DEV_NOTIFICATION_INTENT with the C2DM retry
			// interval. If that interval is not configured, no further attempt is made.
			if (policyKey != -1111111111) {

				scheduleRetry(policyKey,
						-1111111111,
						"UPDATE_DEV_NOTIFICATION_INTENT", null,
						RegistrationIntentHandler.class);

			} else {
				Logger3.debug(LOG_TAG,
						"Device notification not configured in policy aborting update dev notificaton retry");
			}

		}
	}

	/**
	 * Handles the server deregistration response. Success, or error code 2006, leads to
	 * deactivation; otherwise the request is retried.
	 */
	@Override
	public void onIntentCompleted(Intent intent) {
		boolean isError;
		maasDeregistrationInProgress = false;

		if (intent == null) {
			isError = true;
		} else {
			final boolean requestSucceeded = intent.getBooleanExtra(
					"RequestSuceeded", false);
			if (requestSucceeded) {
				String responseText = intent
						.getStringExtra("DATA");

				Logger3.debug(LOG_TAG, "Response: ", responseText);

				if (responseText != null) {

					ResponseStatus status = ResponseStatus
							.parseResponseString(responseText);

					if (status != null) {
						if (status
								.getType()
								.equals("PERSONA.DEREGISTRATION_REQUEST")
								&& status.isSuccess()) {
							Logger3.debug(LOG_TAG, "De Registration succeeded ");
							isError = false;
						} else if (status
								.getType()
								.equals("PERSONA.DEREGISTRATION_REQUEST")
								&& !status.isSuccess()
								&& status.getErrorCode() == 2006) { // 2006: Device
																	// Already
																	// De
																	// Registrated
							Logger3.debug(LOG_TAG,
									"Maas returned device already De registrated response");
							isError = false;
						} else {
							isError = true;
						}
					} else {
						isError = true;
					}
				} else {
					isError = true;
				}
			} else {
				final int errorCode = intent.getIntExtra(
						"ErrorCode", -1);

				Logger3.debug(LOG_TAG, "Errorcode: " + errorCode);
				isError = true;
			}
		}
		boolean success;
		if (isError) {
			ControlApplication app = application;
			PolicyConfig policy = app.getDeviceRegistry().getPolicyConfig();
			int retryIntervalKey = policy.parseIntPolicy(
					"UPDATE_PLC",
					"DEREGISTRATION_RETRY_INTERVAL");

			int maxRetriesKey = policy.parseIntPolicy("UPDATE_PLC",
					"MAX_DEREGISTRAION_RETRY");
			// The && chain short-circuits. If either policy value is missing, scheduleRetry is
			// never called and success stays false, so no deactivation happens here. In the
			// registration path, a missing value leads straight to reset.
			success = retryIntervalKey != -1111111111
					&& maxRetriesKey != -1111111111
					&& scheduleRetry(retryIntervalKey,
							maxRetriesKey,
							"DEREGISTRATION_RETRY_INTENT",
							"CurrentDeregCount",
							RegistrationIntentHandler.class);
		} else {
			success = true;
		}
		// Deactivation sets status "5", sends AGENT_DEACTIVATE_COMPLETE_INTENT to the agent
		// handler and broadcasts the shutdown intent.
		if (success) {
			ControlApplication controlApp = application;
			controlApp.getStatusService()
					.setStatus("5");
			Intent controlAgentIntent = new Intent(
					controlApp,
					ControlAgentIntentHandler.class);
			controlAgentIntent
					.setAction("AGENT_DEACTIVATE_COMPLETE_INTENT");
			IntentLauncher.startServiceSafely(controlApp, controlAgentIntent);

			BroadcastHelper
			.getInstance(controlApp)
			.sendBroadcast(new Intent("com.zalrenex.maas360.MAAS360_SHUTDOWN_INTENT"));
		}
	}

	/**
	 * Clears the pending C2DM deregistration, the C2DM registration in progress and both MaaS
	 * flags, so later register or deregister calls are not skipped.
	 */
	@Override
	public void onAppReset() {
		try {
			c2dmDeregistrationPending = false;
			c2dmRegistrationInProgress = false;
			maasRegistrationInProgress = false;
			maasDeregistrationInProgress = false;
		} catch (Exception e) {
		}
	}

	/** On an app reset: the in-progress flags are cleared, as onAppReset does. */
	@Override
	public void enableAlarm() {
		onAppReset();
	}

	/** Deregisters and wipes the device, as resetState2 does. */
	@Override
	public void acquireLock() {
		resetState2();
	}

	/**
	 * Deactivates the agent, also does a de registration-if required
	 */
	@Override
	public void resetState() {
		try {
			Logger3.warn(LOG_TAG, "Deactivating agent");

			PreferenceStore2 preference = application
					.getAccountService().getPreferences();

			if (preference != null) {
				String status = application.getStatusService().getStatus();
				// A stored notification id means push is registered, so pause unregisters it
				// first. Any exception here, such as from a missing value, is caught and ignored.
				int length = preference
						.getString(
								"DeviceNotificationId")
						.length();
				if (length > 0) {

					pause();

				}
				// The server deregistration is sent only for status "4", "15" or "7"; other
				// statuses only unregister push.
				if (status.equals("4")
						|| status.equals("15")
						|| status.equals("7")) {
					stopService();
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Unregisters C2DM. The stored id is removed first, so isScheduled turns false right away. The
	 * registrar's empty-id reply then arrives in onIntentReceived.
	 */
	@Override
	public void pause() {
		final ControlApplication controlApp = application;
		Logger3.info(LOG_TAG, "Performing C2DM deregistration");
		c2dmDeregistrationPending = true;
		controlApp.getAccountService().getPreferences()
		.removeKey("DeviceNotificationId");
		C2dmRegistrar.unregisterC2dm(controlApp
				.getApplicationContext());

	}

	@Override
	public boolean isScheduled() {
		boolean isScheduled = false;
		ControlApplication controlApp = getControlApplication();
		PreferenceStore2 preferenceStore = controlApp.getAccountService().getPreferences();
		String c2dmDevId = preferenceStore.getString("DeviceNotificationId");
		if (Logger3.isDebugEnabled()) {
			Logger3.debug(LOG_TAG, "C2DM device id :", c2dmDevId);			
		}

		// Example: a stored id of "" or null gives false; any non-empty id gives true.
		isScheduled = !DeviceUtils.isNullOrEmpty(c2dmDevId) ? true
				: isScheduled;

		return isScheduled;
	}

	/**
	 * Responds to a sender-id change. The change is reported through AppCommandSender, then push
	 * is re-registered by one of two routes, depending on whether a notification id is stored.
	 */
	@Override
	public void disableAlarm() {
		final ControlApplication controlApp = application;
		final PreferenceStore2 preference = controlApp.getAccountService()
				.getPreferences();
		String c2dmDevId = preference.getString("DeviceNotificationId");

		String senderId = preference.getString("senderId");
		AppCommandSender.notifySiChanged(senderId);

		if (DeviceUtils.isNotEmpty(c2dmDevId)) {
			// With an existing id, "1" marks that unregistering must be followed by a new
			// registration in onIntentReceived.
			preference.updateString("C2DMReRegStatus",
					"1");
			pause();

		} else {

			Logger3.debug(LOG_TAG,
					"Trying c2dm registration directly since we dont have any id currently");
			// With no id, "2" is stored before registering, so the next successful id in
			// onIntentReceived removes the key.
			preference.updateString("C2DMReRegStatus",
					"2");
			startService();

		}

	}

	@Override
	public void resetState2() {
		// The deregistration request is only submitted here. The wipe runs right after, without
		// waiting for the response.
		stopService();
		MdmActionHandler.wipeDevice();
	}

    public void scheduleAuthTokenRefresh() {
        IntentLauncher.scheduleDelayedAction(application,
				1800000L,
                "REFRESH_AUTH_TOKEN_INTENT",
                HeartbeatIntentHandler.class, null);
    }

	/**
	 * Records installed non-system apps in the installed-app database. Each record holds the
	 * package name, app label, version name and a time value.
	 */
	@Override
	public void releaseLock() {
		Logger3.info(LOG_TAG,
				"Refreshing Installed App Data Persisted in database");
		PackageManager packageManager = application.getPackageManager();
		InstalledAppsStore packageManagerProvider = application.getAccountProvider();
		InstalledAppDatabase queue = application.getAccountService().getTaskRepository();
		final List<SyncItem> items = new ArrayList<SyncItem>();
		SyncItem item;

		ApplicationInfo applicationInfo;
		for (PackageInfo packageInfo : packageManagerProvider
				.getInstalledPackages()) {
			applicationInfo = packageInfo.applicationInfo;
			// Apps whose package name and version the database already reports as duplicates are
			// skipped, so repeated calls do not add them again.
			if (!RestrictedAppPolicy.isSystemApp(packageInfo.applicationInfo)
					&& !queue.isDuplicate(packageInfo.packageName,
							packageInfo.versionName)) {
				item = new SyncItem();
				String label = packageManager
						.getApplicationLabel(applicationInfo).toString();
				item.setName(packageInfo.packageName);
				item.setUrl(label);
				item.setHash(packageInfo.versionName);
				// lastUpdateTime is read only on Gingerbread or later; older platforms store the
				// current time.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
					item.setSize(packageInfo.lastUpdateTime);
				} else {
					item.setSize(System.currentTimeMillis());
				}
				items.add(item);
				Logger3.debug(LOG_TAG,
						"Data to be inserted in Installed App Table for App: ",
						label);

			}
		}
		// All collected items are added in one call after the loop; an empty list is passed if
		// nothing qualified.
		queue.addItems(items);
	}
}
