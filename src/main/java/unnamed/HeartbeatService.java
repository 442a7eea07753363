/*
 * Runs the device's periodic server check-in: it schedules heartbeat alarms, sends manifest-sync,
 * action-sync and action-result requests, and acts on each reply. sendHeartbeatRequest queues a
 * MANIFEST_SYNCH_REQUEST whose result arrives in onHeartbeatComplete; that method compares the
 * reply's header parameters with values saved in the preference store and starts or schedules
 * follow-up intent handlers for each thing that changed. sendMdmRequest and onMdmComplete save
 * downloaded actions and start their execution; sendActionResults and onActionResponseComplete
 * report finished actions and mark them done. The preference key LAST_HEART_BEAT_TIME, written
 * only after a successful manifest reply, ties the flow together: heartbeatIfDue and
 * scheduleHeartbeats both read it to decide whether and when the next heartbeat runs.
 */
package unnamed;

import android.support.v4.content.LocalBroadcastManager;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.Dao.model.Action;
import com.zalrenex.maas360.android.control.Dao.model.manifestmodels.ActionRequestFile;
import com.zalrenex.maas360.android.control.services.intenthandlers.ActionIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.AppCatalogSecureDBIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.CertPinningIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.ControlAgentIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.DPCAppConfigurationIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.GenericSecureDBIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.HeartbeatIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.PersonaPolicyIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.RegistrationIntentHandler;
import com.zalrenex.maas360.android.webservices.annotations.SubscribeForTicketEvents;
import com.zalrenex.maas360.android.webservices.async.Ticket;
import com.zalrenex.maas360.android.webservices.resources.v10.auth.DeviceAuth;
import com.zalrenex.maas360.android.webservices.resources.v10.auth.refresh.RefreshDeviceAuth;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;

public class HeartbeatService extends PendingRetryScheduler implements ReceiverController{
	static String logTag = DeviceUtils.getSimpleClassName(HeartbeatService.class);
	/**
	 * Shared by processActionRequests, which hands it each manifest's file list, and
	 * onActionIntent, which passes it download results, so both go through the same processor
	 * instance.
	 */
	private ManifestProcessor actionProcessor = new ManifestProcessor();
	public HeartbeatService(){
		Logger3.debug(logTag, "Initializing heartbeat service");
	}
	@Override
	public void heartbeatIfDue(){
		// Set only by onHeartbeatComplete after a successful manifest reply, so failed requests do
		// not push the next attempt back.
		long lastHeartbeatTime = application.getAccountService().getPreferenceStore().getLong("LAST_HEART_BEAT_TIME");
		long now = System.currentTimeMillis();
		long intervalSinceLastHeartbeat = now - lastHeartbeatTime;
		// 900 * 1000 = 900000 ms, that is 15 minutes; for example a heartbeat recorded 600000 ms
		// ago is skipped, one recorded 1000000 ms ago is sent.
		long minTime = 900 * 1000;
		// -1111111111L is the value this class treats as no heartbeat recorded yet, so a device
		// that has never checked in always sends one here.
		if(lastHeartbeatTime != -1111111111L && intervalSinceLastHeartbeat < minTime){
			Logger3.debug(logTag, "Last heartbeat was less then 15 minutes ago. Skipping");
		}
		else{
			sendHeartbeatRequest();
			// Passing true makes scheduleHeartbeats set both alarms one roaming interval ahead
			// instead of measuring from the last heartbeat.
			scheduleHeartbeats(true);
		}
	}
	@Override
	public void sendHeartbeatRequest(){
		DeviceUtils.ensureBackgroundProcessLimit();
		Logger3.debug(logTag, "Do a heartbeat");
		try{
			// Sends nothing before registration; the manifest parameters and server address are
			// built only once the device is registered.
			if(application.getStatusService().isRegistered()){
				List<NameValuePair> urlParams = ServerRequests.toNameValuePairs(ServerRequests.buildManifestSyncParams());
				String serverUrl = ServerRequests.getHeartbeatServer(application);
				// An empty server address is logged as an error and nothing is queued.
				if(serverUrl.length()>0){
					HttpRequestQueue sd = HttpRequestQueue.getInstance();
					// Keeps at most one manifest sync in the queue, so repeated triggers from
					// alarms, network changes or resetProdTimestamps do not stack requests.
					if(!sd.isRequestPending("MANIFEST_SYNCH_REQUEST")){
						// The mapper gets this service so the reply can come back to the matching
						// callback, such as onHeartbeatComplete.
						HeartbeatActionMapper m = new HeartbeatActionMapper(this);
						sd.submit(ServerRequestFactory.createFormUploadRequest("MANIFEST_SYNCH_REQUEST",serverUrl, m, urlParams),1);
					}
					else{
						Logger3.info(logTag, "Heartbeat request is already queued, so not queuing another request");
					}
				}
				else{
					Logger3.error(logTag, "Empty heartbeat server url");
				}
			}
			else{
				Logger3.error(logTag, "Registration not complete so not doing heartbeat , regStatus = " + application.getStatusService().getRegStatus());
			}
		}catch(Exception e){
			Logger3.error(logTag, e);	
		}
	}
	@Override
	public void sendMdmRequest() {
		try {
			if (application.getStatusService().isRegistered()) {
				List<NameValuePair> urlParams = ServerRequests.toNameValuePairs(ServerRequests.buildActionsSyncParams());
				String serverUrl = ServerRequests.getMdmServer(application);
				if (serverUrl.length() > 0) {
					Logger3.info(logTag, "Sending MDM request ", serverUrl);
					HeartbeatActionMapper m = new HeartbeatActionMapper(this);
					HttpRequestQueue.getInstance().submit(
							ServerRequestFactory.createFormUploadRequest(
									"ACTIONS_SYNCH_REQUEST",
									serverUrl, m, urlParams),1);
				} else {
					Logger3.info(logTag, "Empty mdm server url");
				}
			} else {
				Logger3.info(logTag, "Registration not complete so not doing heartbeat ");
			}
		} catch (Exception e) {
			Logger3.error(logTag, e);			
		}
	}

	@Override
	public void sendActionResults(){
		String serverUrl = ServerRequests.getMdmServer(application);
		if(serverUrl.length()>0){
			Logger3.info(logTag, "Sending action results");
			 HeartbeatActionMapper m = new HeartbeatActionMapper(this);
			 HttpRequestQueue dl = HttpRequestQueue.getInstance();
			 ActionManager am = application.getAccountService().getActionManager();
			 // With no pending actions nothing is sent and the case is logged as an error.
			 List<Action> actions = am.getPendingActions();
			 if(actions.size()>0){
				 ActionResultXmlBuilder x = new ActionResultXmlBuilder(actions);
				 String results = x.buildResultsXml();
				 Bundle extras = new Bundle();
				 for(Action a:actions){
					 // Each key joins the action id and its value with a comma, for example id 42
					 // and value 1700 give "42,1700"; onActionResponseComplete splits the keys
					 // back into id and publish time.
					 String k = a.getId()+","+a.getValue();
					 Logger3.debug(logTag, "Action Response key: ", k, " ", a.getValue());
					 extras.putString(k, a.getValue());
				 }
				 // The bundle is filed on the mapper under the request name, keeping the action
				 // keys with this request.
				 m.extrasByRequest.put("ACTIONS_RESPONSE_REQUEST", extras);
				 Logger3.info(logTag, "Action response: ",results);
				 List<NameValuePair> urlParams = ServerRequests.toNameValuePairs(ServerRequests.buildActionsResponseParams(results));
				 dl.submit(ServerRequestFactory.createFormUploadRequest("ACTIONS_RESPONSE_REQUEST",serverUrl, m, urlParams),1);			
			 }
			 else{
				 Logger3.error(logTag, "no completed actions found");
			 }
		}
		else{
			Logger3.info(logTag, "Empty mdm server url");
		}		
	}
	@Override	
	public void onHeartbeatComplete(Intent intent){		
		try{
			PreferenceStore2 prefStore = application.getAccountService().getPreferenceStore();
			if(intent!=null){
				String requestType = intent.getStringExtra("RequestType");
				if(intent.getBooleanExtra("RequestSuceeded", false) && requestType.equals("MANIFEST_SYNCH_REQUEST")){
					String responseData = intent.getStringExtra("DATA");
					// One flag and one marker per header parameter; the loop below fills them in
					// and the follow-up work after the loop reads them, so no follow-up starts
					// until every parameter has been compared.
					boolean actionPending = false;
					boolean groupsChanged = false;
					boolean policyChanged = false;
					boolean appsChanged = false;
					boolean appConfigChanged = false;
					boolean userGroupsChanged = false;
					boolean gatewayMarkerChanged = false;
					boolean userCustomAttributeChanged = false;
					boolean ownershipMarkerChanged = false;
					String policyMarker = null;
					String appsMarker = null;
					String appsConfMarker = null;
					String docsMarker = null;
					String megGatewayMarker = null;
					String userCustomAttributeMarker = null;
					String deviceOwnershipMarker = null;
					Logger3.debug(logTag, responseData);
					if(!DeviceUtils.isNullOrEmpty(responseData)){
					// When parsing returns null, the header block is skipped, but the certificate
					// downloads and docs marker forwarding below still run for any non-empty
					// reply.
					ActionRequestFiles files = ActionRequestFiles.parse2(responseData);
					if(files !=null){
						ResponseStatus header = files.getHeader();
						if(header!=null){
							if(header.isSuccess()){
								// An empty ActionTimestamp turns on the PII check and stores the
								// current time in milliseconds as a double in PIITimer.
								String piiTs = prefStore.getString("ActionTimestamp");
								if (DeviceUtils.isNullOrEmpty(piiTs)) {
									prefStore.putInt(
											"CheckPIIConfiguration", 1);
									double time = System.currentTimeMillis();
									Logger3.info(logTag, "PII timer set: " + time);
									prefStore.putDouble("PIITimer",
											time);
								}								
								// Written only when the header reports success; heartbeatIfDue and
								// scheduleHeartbeats measure their intervals from this value.
								prefStore.putLong("LAST_HEART_BEAT_TIME", System.currentTimeMillis());
								Logger3.info(logTag, "Heartbeat response received");
								Map<String,String> h = header.getParamMap();
								Set<String> keys = h.keySet();
								// Collects the values to save; it is written to the preference
								// store only after the loop, so each comparison reads the value
								// from the previous heartbeat rather than one just received.
								Map<String,String> pairs = new HashMap<String,String>();
								for(String s:keys){
									String v = h.get(s);
									if(s.equals("ActionPending")){
										// Only a non-empty value that parses as true sets the
										// flag; any other text, such as "yes", counts as false.
										if(!DeviceUtils.isNullOrEmpty(v) && Boolean.valueOf(v)){
											Logger3.info(logTag, "Actions are pending");
											actionPending = true;
										}
									}
									else if(s.equals("Groups")){
										String old = prefStore.getString("Groups");
										// A change in Groups also sets userGroupsChanged, so a
										// group change both refreshes groups and schedules a
										// forced heartbeat.
										if(groupsChanged(old,v)){
											groupsChanged = true;
											userGroupsChanged = true;
											Logger3.info(logTag, "Groups changed from " + old + " to " + v);
										}
										pairs.put(s, v);
									}
									else if(s.equals("UserGroups")){
										String old = prefStore.getString("UserGroups");
										if(groupsChanged(old,v)){
											userGroupsChanged = true;
											Logger3.info(logTag, "User Groups changed from " + old + " to " + v);
										}
										pairs.put(s, v);
									}
									else if(s.equals("policy.marker")){
										String old = prefStore.getString("policy.marker");
										Logger3.debug(logTag, "PERSONA_POLICY_LAST_UPDATE_TIME : "+ old);
										// When the stored and new markers match, the old value of
										// policyMarker is kept (null unless already set), and no
										// policy download is scheduled.
										if(timestampChanged(old,v)){
											policyChanged = true;
										}
										else{
											Logger3.info(logTag, "Same policy marker, skip policy update.");
											v = policyMarker;
										}
										policyMarker = v;
									}
									else if(s.equals("apps.marker")){
										String old = prefStore.getString("apps.marker");
										Logger3.info(logTag, "APPS_LAST_UPDATE_TIME : "+ old);
										if(timestampChanged(old,v)){
											appsChanged = true;
										}
										else{
											Logger3.info(logTag, "Processing same app data,hence skipping webservice call");
											v = appsMarker;
										}
										appsMarker = v;

									}else if(s.equals("apps_conf.marker")){
										String old = prefStore.getString("apps_conf.marker");
										Logger3.info(logTag,"DPC_APP_CONFIGS_LAST_UPDATE_TIME : ", old);
										if(timestampChanged(old,v)){
											appConfigChanged = true;
										}
										else{
											Logger3.info(logTag, "Processing same app data,hence skipping webservice call");
											v = appsConfMarker;
										}
										appsConfMarker = v;

									}else if(s.equals("docs.marker")){
										// The docs marker is not compared here; any non-empty
										// value is forwarded and saved after the header is
										// processed.
										docsMarker = v;
									}else if(s.equals("meg.gateway.detail.marker")){
										String old = prefStore.getString("meg.gateway.detail.marker");
										Logger3.info(logTag, "MEG_GATEWAY_CHANGED_UPDATE_TIME : "+ old);
										if(timestampChanged(old,v)){
											gatewayMarkerChanged = true;
										}
										else{
											Logger3.info(logTag, "Same meg gateway marker, skip update.");
											v = megGatewayMarker;
										}
										megGatewayMarker = v;
									}
									else if("attribute.marker".equals(s)){
										String old = prefStore.getString("attribute.marker");
										if (ContainerContext.getInstance()
												.getStatusHandler()
												.getAccountPolicy()
												.isCustomAttributesEnabled()
												&& timestampChanged(old, v)) {
											userCustomAttributeChanged = true;
											userCustomAttributeMarker = v;
										} else {
											Logger3.info(logTag,
													"User custom attribute marker value did not change, skip update");
										}
										String oldDeviceOwnershipMarker = prefStore.getString("ownership.marker");
										if (timestampChanged(oldDeviceOwnershipMarker, v)) {
											deviceOwnershipMarker = v;
											ownershipMarkerChanged = true;
											
										} else {
											Logger3.info(logTag,
													"Device ownership marker has not changed");
										}
									}
									else{
										// Any other non-empty parameter is saved as it is, so new
										// header keys reach the preference store without code
										// changes here; empty values are dropped.
										if(!DeviceUtils.isNullOrEmpty(v)){
											pairs.put(s, v);
										}
									}
								}
								if(actionPending){
									Context context = application.getApplicationContext();
									Intent i = new Intent(context, HeartbeatIntentHandler.class);
									i.setAction("ACTION_SYNCH_INTENT");
									// Action download is started at once when the header says
									// actions are pending, not scheduled.
									IntentLauncher.startServiceSafely(application, i);
								}
								if(userGroupsChanged){
									Logger3.debug(logTag, "Scheduling a heartbeat since there is change in groups information");
									// 2 * 60 * 1000 = 120000 ms, so a group change brings a second
									// heartbeat two minutes later.
									IntentLauncher.scheduleActionWithoutExtras(application, 2 * 60 * 1000, 
											"FORCE_HEARTBEAT_INTENT", HeartbeatIntentHandler.class);	
								}
								if(policyChanged){
									Logger3.debug(logTag, "Scheduling a Persona Policy update as last fetch time changed.");
									Map<String,String> extras = new HashMap<String,String>();
									extras.put("policy.marker", policyMarker);
									// The new marker goes with the request as an extra; it is not
									// written to the preference store here, so the next heartbeat
									// still sees the old stored value until something else saves
									// it.
									IntentLauncher.scheduleDelayedAction(application, 0, "FORCE_PERSONA_POLICY_DOWNLOAD", PersonaPolicyIntentHandler.class, extras);
								}
								// This and the other follow-ups that check shouldSkipSync are not
								// started while a selective wipe is in progress; the policy
								// download and group refresh above do not check it.
								if(appsChanged && (!shouldSkipSync())){
									Logger3.info(logTag, "Scheduling an App update as last fetch time changed.");
									Map<String,String> extras = new HashMap<String,String>();
									extras.put("apps.marker", appsMarker);
									IntentLauncher.scheduleDelayedAction(application, 0, "GET_APPS_BY_WEBSERVICE_ACTION", AppCatalogSecureDBIntentHandler.class, extras);
								}
								if(groupsChanged){
									application.getControlService().refreshGroups();
								}
								if (gatewayMarkerChanged && (!shouldSkipSync())) {
									Intent megIntent = new Intent();
									GatewayConnectionManager.getInstance().onMarkerChanged(megGatewayMarker, megIntent);
								}
								if (userCustomAttributeChanged && (!shouldSkipSync())) {
									Logger3.info(logTag,
											"Scheduling user custom attribute fetch as marker changed.");
									Map<String, String> extras = new HashMap<String, String>();
									extras.put(
											"attribute.marker",
											userCustomAttributeMarker);
									IntentLauncher
											.scheduleDelayedAction(
													application,
													0,
													"FETCH_USER_CUSTOM_ATTRIBUTES",
													GenericSecureDBIntentHandler.class,
													extras);
								}
								if (ownershipMarkerChanged && (!shouldSkipSync())) {
									Logger3.info(logTag,
											"check if ownership changed as user custom attribute marker is changed");
									Intent intent1 = new Intent(application,
											ActionIntentHandler.class);
									intent1.putExtra("ownership.marker",
											deviceOwnershipMarker);
									intent1.setAction("GET_CORE_ATTRIBUTES_INTENT");
									IntentLauncher.startServiceSafely(application, intent1);
								}
								// App configurations are looked at only on a managed-owner device
								// that is not being wiped: a changed marker fetches new
								// configurations, otherwise stored ones are applied if any exist.
								if (DeviceUtils.isManagedOwner()
										&& (!shouldSkipSync())) {
									// If Marker has changed, then
									// webservice should be called
									if (appConfigChanged) {
										Map<String, String> extras = new HashMap<String, String>();
										extras.put(
												"apps_conf.marker",
												appsConfMarker);
										IntentLauncher
												.scheduleDelayedAction(
														application,
														0,
														"GET_DPC_APP_CONFIGURATIONS_BY_WEBSERVICE_ACTION",
														DPCAppConfigurationIntentHandler.class,
														extras);
										Logger3.info(
												logTag,
												"Marker has changed and configurations are pending");
									}
									// If there are any pending
									// configurations, Intent handler
									// should apply it
									else if (application
											.getAccountService()
											.getAppConfigStore()
											.hasConfigs()) {
										// Here appsConfMarker is still null, because it is set
										// only when the marker changed.
										Map<String, String> extras = new HashMap<String, String>();
										extras.put(
												"apps_conf.marker",
												appsConfMarker);
										IntentLauncher
												.scheduleDelayedAction(
														application,
														0,
														"APPLY_PENDING_DPC_APP_CONFIGURATIONS",
														DPCAppConfigurationIntentHandler.class,
														extras);
										Logger3.info(
												logTag,
												"Marker has not changed but configurations are pending");
									}
									else {
										Logger3.info(
												logTag,
												"Marker has not changed and no configurations are pending");
									}
								} else {
									Logger3.info(logTag,"Non Work device. No need to evaluate the app configs.");
								}
								// Saves Groups, UserGroups and the other plain parameters
								// collected in the loop; the marker keys handled above are not in
								// this map.
								prefStore.putAll(pairs);

								Calendar cal = Calendar.getInstance();
								// The daily jobs below compare only the day of the month, so a
								// heartbeat on a different day number runs each job once, and
								// later heartbeats that day skip it.
								int presentDay = cal.get(Calendar.DAY_OF_MONTH);
								int lastUpdatedTime = prefStore.getInt("brandable.webservice.updateTime");

								if (lastUpdatedTime != presentDay) {
									Logger3.info(logTag,"Fetching Brandable Elements.");
									Context context = application.getApplicationContext();
									Intent intent2 = new Intent(context, ControlAgentIntentHandler.class);
									intent2.setAction("GET_BRANDABLE_ELEMENTS_BY_WEBSERVICE_INTENT");
									IntentLauncher.startServiceSafely(application, intent2);
									// The day is saved right after the fetch is started, not after
									// it finishes, so a failed fetch is not retried until the day
									// number changes.
									prefStore.putInt("brandable.webservice.updateTime", presentDay);
								}
								int lastPromptDay = prefStore.getInt("SM_AUTOMATIC_PROMPT_DAY");
								// The upgrade prompt is shown at most once per day number and only
								// when the migration helper says it should be.
								if (lastPromptDay != presentDay && SamsungMigration.shouldPromptUpgrade()) {
									Logger3.info(logTag,"Prompting for Upgrade from heartbeat");
									Intent intent3 = new Intent();
									intent3.setAction("com.zalrenex.samsungmigration.SHOW_MIGRATION_UI");
									intent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									application.startActivity(intent3);
									prefStore.putInt("SM_AUTOMATIC_PROMPT_DAY", presentDay);
									SamsungMigration.setLastPromptTime(System.currentTimeMillis());
								}
								// A migration status of -1000 leads to a retry of the pending
								// migration, at most once per day number.
								if (SamsungMigration.getMigrationStatus() == -1000) {									
									int lastCRCFailedPromptDay = prefStore.getInt(
											"SM_CRC_FAILED_TRIED_DAY");
									if (lastCRCFailedPromptDay != presentDay) {
										Logger3.info(logTag,
												"Initiating CRC Failure Retry from Heartbeat");
										Logger3.info(logTag,
												"Initiating CRC Failure Retry from Heartbeat");
										SamsungMigration.startMigrationIfPending();
										prefStore.putInt(
												"SM_CRC_FAILED_TRIED_DAY",
												presentDay);
									}
								}
								Logger3.info(logTag, "Manifest: Heartbeat complete signalled");
								// Runs last, after every marker has been handled and saved, and
								// gets the file list from the same parsed reply.
								processActionRequests(files.getFiles());
								
							}
							else{
								int errorCode = header.getErrorCode();
								String error = header.getErrorString();
								Logger3.info(logTag, "Error making heartbeat request, error = " +errorCode + " "+ error);
								// Error code 666 sends a local shutdown broadcast, then stops the
								// control service in MDM mode or hides the device otherwise.
								if(errorCode == 666){
									LocalBroadcastManager.getInstance(application).sendBroadcast(new Intent("com.zalrenex.maas360.MAAS360_SHUTDOWN_INTENT"));
									ServiceActionHandler controlService = application.getMqttService();
									Logger3.debug(logTag, "Device is Hidden. Is MDMCustomer:" + DeviceUtils.isMdmMode());									
									if(DeviceUtils.isMdmMode()){ 
										controlService.stopService();
									}
									else{
										PolicyStore policyStore = application.getClock();
										policyStore.hideDevice();
									}
								}
							}							
						}
						else{
							Logger3.info(logTag, "Error making heartbeat request - Response is Null");							
						}	
					}
					// The identity certificate retry is scheduled only when no such pending intent
					// is registered; its attempt counter is cleared first so the new schedule
					// counts from the start.
					if (getPendingIntent("PERSONA_IDCERTS_DOWNLOAD_INTENT") == null) {
						Logger3.info(
								logTag,
								"pendingPersonaIdCertReqIntent is null on hearbeatComplete");
						prefStore.removeKey("persona.idcert.download.hb.retryAttempt");
						scheduleRetry(900, 1,
								"PERSONA_IDCERTS_DOWNLOAD_INTENT",
								"persona.idcert.download.hb.retryAttempt",
								GenericSecureDBIntentHandler.class);
					}
					Context context = application.getApplicationContext();
					Intent intent1 = new Intent(context, ActionIntentHandler.class);
					intent1.setAction("APP_CONFIG_DOWNLOAD_INTENT");
					IntentLauncher.startServiceSafely(application, intent1);
					Intent intent2 = new Intent(application,GenericSecureDBIntentHandler.class);
					intent2.setAction("DOWNLOAD_WORKPLACE_APP_SIGNING_CERT");
					IntentLauncher.startServiceSafely(application, intent2);
					Intent intent3 = new Intent(application.getApplicationContext(),ActionIntentHandler.class);
					intent3.setAction("SMIME_TRUSTED_CERTIFICATE_DOWNLOAD_INTENT");
					IntentLauncher.startServiceSafely(application, intent3);
					sendCertPinningRequests();
					// Forward the docs marker when one was received
					if(!TextUtils.isEmpty(docsMarker)){
						Bundle extras = new Bundle();
						extras.putString("docs.marker", docsMarker);
						BroadcastUtil.sendDocsCommand("heart_beat", extras);
						// The docs marker is saved only after the broadcast has been sent.
						prefStore.updateString("docs.marker", docsMarker);
					}
					}
					else{
						Logger3.info(logTag, "Empty hearbeat response");
					}
				}
				else{
					int errorCode = intent.getIntExtra("ErrorCode", -1);
					Logger3.info(logTag, "Error making heartbeat request "+ errorCode);
				}	
			}
		}
		catch(Exception e){
			Logger3.warn(logTag, e, "Exception when processing Heartbeat complete");
		}

		ContainerAuthManager.scheduleTempFileCleanup(1000);
		AppAllowedStatusChecker.startStatusCheckService();
	}	

	/**
	 * Initiates the download of the pinning certificates.
	 */
	private void sendCertPinningRequests() {
		Intent intent1 = new Intent(application.getApplicationContext(),
				CertPinningIntentHandler.class);
		intent1.setAction("GATEWAY_PINNING_CERTIFICATE_DOWNLOAD_INTENT");
		IntentLauncher.startServiceSafely(application, intent1);

		Intent intent2 = new Intent(application.getApplicationContext(),
				CertPinningIntentHandler.class);
		intent2.setAction("WORKPLACE_APPS_PINNING_CERTIFICATE_DOWNLOAD_INTENT");
		IntentLauncher.startServiceSafely(application, intent2);

		Intent intent3 = new Intent(application.getApplicationContext(),
				CertPinningIntentHandler.class);
		intent3.setAction("MAAS_PINNING_CERTIFICATE_DOWNLOAD_INTENT");
		IntentLauncher.startServiceSafely(application, intent3);

		Intent intent4 = new Intent(application.getApplicationContext(),
				CertPinningIntentHandler.class);
		intent4.setAction("EMAIL_PINNING_CERTIFICATE_DOWNLOAD_INTENT");
		IntentLauncher.startServiceSafely(application, intent4);
	}
	
	private boolean shouldSkipSync(){
//		Return true if Selective wipe in progress.
		return ControlApplication.getInstance().isSelectiveWiped();
	}
	/**
	 * Compares two comma-separated lists regardless of order: for example "a,b" and "b, a" split
	 * to two items each, sort to "a","b" and " a","b", and match after trimming, so it returns
	 * false. Two empty values give false; one empty value splits to a single empty item, so ""
	 * against "a" gives true. Any exception also gives true, so a failed comparison is treated as
	 * a change.
	 */
	private boolean groupsChanged(String oldValue, String newValue){		
		try{
			if(DeviceUtils.isNullOrEmpty(oldValue) && DeviceUtils.isNullOrEmpty(newValue)){
				return false;
			}
			if(DeviceUtils.isNullOrEmpty(oldValue))	oldValue = "";
			if(DeviceUtils.isNullOrEmpty(newValue))	newValue = "";
			String[] oldSplit = oldValue.split(",");
			String[] newSplit = newValue.split(",");
			if(oldSplit.length != newSplit.length){
				return true;
			}
			Arrays.sort(oldSplit);
			Arrays.sort(newSplit);
			for(int i=0;i<newSplit.length;i++){
				if(!newSplit[i].trim().equals(oldSplit[i].trim())){
					return true;
				}
			}
			return false;
		}catch(Exception e){
			Logger3.warn(logTag, e, "Error in comparing groups info");
		}
		return true;
	}
	/**
	 * Unlike groupsChanged, two empty values count as changed, so a marker that is missing both on
	 * the server and on the device triggers its update on every heartbeat. Otherwise only an exact
	 * string match, such as "100" against "100", returns false.
	 */
	private boolean timestampChanged(String oldValue, String newValue){
		try{
			if(DeviceUtils.isNullOrEmpty(oldValue) && DeviceUtils.isNullOrEmpty(newValue)){
				return true;
			}
			if(DeviceUtils.isNullOrEmpty(oldValue)) oldValue = "";
			if(DeviceUtils.isNullOrEmpty(newValue)) newValue = "";
			if(oldValue.equals(newValue)){
				return false;
			}			
			return true;
		}catch(Exception e){
			Logger3.warn(logTag, e, "Error in comparing update time");
		}
		return true;
	} 
	@Override
	public void onMdmComplete(Intent intent) {
		try {
			ManagerProvider dataAccess = application.getAccountService();
			if (intent != null) {
				String requestType = intent.getStringExtra("RequestType");
				if (intent.getBooleanExtra("RequestSuceeded", false)
						&& requestType
						.equals("ACTIONS_SYNCH_REQUEST")) {
					String responseData = intent
							.getStringExtra("DATA");
					if (DeviceUtils.isNullOrEmpty(responseData)) {
						Logger3.info(logTag, "Empty MDM response");
						return;
					}
					ActionResponse2 actionResponse = ActionResponse2
							.parseActionResponse(responseData);
					if (actionResponse.isSuccess()) {
						dataAccess
						.getPreferenceStore()
						.putLong(
								"LAST_MDM_HEART_BEAT_TIME",
								System.currentTimeMillis());
						// Header parameters are applied before the actions are saved, so
						// push-setting changes are made even when the reply has no actions.
						applyC2dmSettings(actionResponse.getParamMap());
						List<Action> actions = actionResponse.getActions();
						if (actions != null && actions.size() > 0) {
							ActionManager actionManager = dataAccess
									.getActionManager();
							String downLoadTime = DeviceUtils
									.currentGmtTimeString();
							// The download time is saved with the actions and sent in the
							// EXECUTE_ACTION intent, so the handler can find the batch it has to
							// run.
							actionManager.saveActions(actions, downLoadTime);
							Context context = application
									.getApplicationContext();
							Intent intent1 = new Intent(context,
									ActionIntentHandler.class);
							intent1.setAction("EXECUTE_ACTION");
							intent1.putExtra("DOWNLOAD_TIME",
									downLoadTime);
							IntentLauncher.startServiceSafely(
									application.getApplicationContext(),
									intent1);
						}

					}
				} else {
					int errorCode = intent.getIntExtra("ErrorCode", -1);
					Logger3.info(logTag, "Error making MDM request "
							+ errorCode);
				}
			}
		} catch (Exception e) {
			Logger3.debug(logTag, e, "Exception:");
		}
	
	}		
	@Override
	public void onActionResponseComplete(Intent intent) {		
		Logger3.debug(logTag, "Action response complete");
		if(intent != null){
			if(intent.getBooleanExtra("RequestSuceeded", false)){
				Bundle extras = intent.getBundleExtra("EXTRAS");
				if(extras!=null){
					Set<String> keys = extras.keySet();
					ActionManager am = application.getAccountService().getActionManager();
					for(String key:keys){
						Logger3.debug(logTag, "key is: ", key);
						String[] actionKeys = key.split(",");
						// A key splits into more than two parts, and is skipped, when the id or
						// value holds a comma; empty parts are skipped too.
						if(actionKeys.length == 2){
							String id = actionKeys[0];
							String publishTime = actionKeys[1];
							if(!DeviceUtils.isNullOrEmpty(id) && !DeviceUtils.isNullOrEmpty(publishTime)){
								Logger3.debug(logTag, "Deleting action: "+id+" publish time: "+publishTime);
								am.updateAction(id, publishTime);
							}
						}
					}
				}							
			}			
			else{
				Logger3.info(logTag, "Action response failed");
			}
		}		
	}
	@Override
	public void resetService() {
		try{
			/* Stop action downloads */
			Logger3.info(logTag, "Executing heartbeat service reset");
			HttpRequestQueue dl = HttpRequestQueue.getInstance();
			dl.cancelRequest("ACTIONS_SYNCH_REQUEST");			
			File dir = application.getFilesDir();
			if(dir.exists()){
				String[] files = dir.list();
				SecurityManager secManager = new SecurityManager();
				for(int i = 0; i < files.length; i++){
					if(files[i].contains("action")){
						Logger3.debug(logTag, "Deleting file ", files[i], " on reset");
						String path = dir.getAbsolutePath() + "//" + files[i];
						File f = new File(path);
						try {
							secManager.checkDelete(path);
							boolean deleted = f.delete();
							if(!deleted){
								Logger3.warn(logTag, "Error deleting file ", files[i]);
							}
						} catch (SecurityException e) {
							Logger3.error(logTag, e);
						}
					}
				}
			}
		}catch(Exception e){
			Logger3.warn(logTag, e);
		}		
	}
	/**
	 * The stored ActionTimestamp goes with the file list so the processor can compare the manifest
	 * entries with the last timestamp processed.
	 */
	private void processActionRequests(List<ActionRequestFile> files) {
		try {
			Logger3.info(logTag, "Manifest: Processing Action requests");
			ManagerProvider ad = application.getAccountService();
			String lastTs = ad.getPreferenceStore().getString("ActionTimestamp");
			actionProcessor.processManifestList(files, lastTs);
		} catch (Exception e) {
			Logger3.error(logTag, e);
		}
	}

	/**
	 * Applies a map of name value pairs for C2DM settings received in the MDM response.
	 * @param headerParams - Name value pairs received from server
	 */
	private void applyC2dmSettings(Map<String,String> headerParams){
		Set<String> keys = headerParams.keySet();
		PreferenceStore2 preference = application.getAccountService().getPreferenceStore();
		Map<String,String> pairs = new HashMap<String,String>();
		boolean c2dmChanged = false;
		boolean senderIdChanged = false;
		for(String k:keys){	
			if(DeviceUtils.isNotEmpty(k)){
				String v = headerParams.get(k);
				if(DeviceUtils.isNullOrEmpty(v)) v="";
				if(k.equals("C2DMEnabled")){
					String old = preference.getString("C2DMEnabled");
					if(DeviceUtils.isNullOrEmpty(old)) old = "";
					if(!old.equals(v)){
						Logger3.warn(logTag, "C2dm change signalled from mdm server, change: ",v);
						c2dmChanged = true;
					}
				}
				else if(k.equals("senderId")){
					String old = preference.getString("senderId");
					if(DeviceUtils.isNullOrEmpty(old)) old = "";
					if(!old.equals(v)){
						preference.updateString("PrevsenderId", old);
						Logger3.warn(logTag, "C2dm disable signalled sender id change");
						senderIdChanged = true;
					}
				}
				pairs.put(k, v);
			}
			preference.putAll(pairs);
		}
		// Both intents are started only after every parameter has been stored, so the handlers
		// read the new values.
		if(c2dmChanged){
			Intent i = new Intent(application,HeartbeatIntentHandler.class);							
			i.setAction("C2DM_STATE_CHANGE_INTENT");
			IntentLauncher.startServiceSafely(application, i);
		}
		if(senderIdChanged){
			Intent i = new Intent(application,RegistrationIntentHandler.class);							
			i.setAction("C2DM_SENDER_CHANGE_INTENT");
			IntentLauncher.startServiceSafely(application, i);
		}
	}	
	@Override
	public void onActionIntent(Intent intent){
		try {
			actionProcessor.onDownloadResult(intent);			
		} catch (Exception e) {
			Logger3.error(logTag, e);
		}
	}
	@Override
	public void resetProdTimestamps(Intent intent) {
		PreferenceStore2 prefStore = application.getAccountService().getPreferenceStore();
		prefStore.removeKey("ProdActTimestamp");
		prefStore.removeKey("ProdTimestamp");
		sendHeartbeatRequest();		
	}
	@Override
	public void scheduleHeartbeats(boolean onNetworkChange) {
		ControlApplication context = getControlApplication();
		PolicyConfig policy = context.getDataManager().getPolicyConfig();
		// The policy values are in seconds; for example 3600 becomes 3600000 ms.
		long defaultInNetworkInterval = 1000L * policy.parseIntPolicy("UPDATE_PLC", "IN_NETWORK_SYNC_INTERVAL"); 
		long defaultOutNetworkInterval = 1000L * policy.parseIntPolicy("UPDATE_PLC","ROAMING_NETWORK_SYNC_INTERVAL");
		DevicePolicies devicePolicies = context.getDataManager().getDevicePolicies();
		// Set when the device admin policy supplies its own heartbeat interval
		boolean adminIntervalSet = false;
		if(devicePolicies != null){
			DeviceStatus deviceAdminPolicy = devicePolicies.getDeviceAdminPolicy();
			if(deviceAdminPolicy != null){
				long heartbeatMillis = deviceAdminPolicy.getHeartbeatMillis();
				// -1 means the admin policy gives no interval; any other value replaces the
				// in-network default, which is already in milliseconds.
				if(-1 != heartbeatMillis){
					defaultInNetworkInterval = heartbeatMillis;
					adminIntervalSet = true;
				}
			}
		}
		long inNetInterval = 1000L * policy.parseIntPolicy("UPDATE_PLC","C2DM_OFF_IN_NETWORK_SYNC_INTERVAL"); 
		long outNetInterval = 1000L * policy.parseIntPolicy("UPDATE_PLC", "C2DM_OFF_ROAMING_NETWORK_SYNC_INTERVAL");
		ConnectivityManager connectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean backgroundData = connectivity.getBackgroundDataSetting();
		PreferenceStore2 preferenceStore = context.getAccountService().getPreferenceStore();
		String c2dmEnabled = preferenceStore.getString("C2DMEnabled");
		boolean isC2dmEnabled = true;
		if(DeviceUtils.isNotEmpty(c2dmEnabled) && c2dmEnabled.equals("false")){
			isC2dmEnabled = false;
			Logger3.debug(logTag, "C2DM disabled by backend setting timers to higher frequency");
		}
		// The interval pair used when push is off is taken only when background data is off or
		// C2DMEnabled is exactly "false", and no admin interval is set.
		if((!backgroundData || !isC2dmEnabled) && !adminIntervalSet){
			Logger3.debug(logTag, "Creating c2dm off heartbeat intervals " + (inNetInterval/1000) + " "+ (outNetInterval /1000));
		}
		else{
			Logger3.debug(logTag, "Creating normal heartbeat intervals " + (defaultInNetworkInterval/1000) + " "+ (defaultOutNetworkInterval / 1000));
			inNetInterval = defaultInNetworkInterval;
			outNetInterval = defaultOutNetworkInterval;
		}
		// When the persona policy is in force, its appTimers heartbeat frequency replaces only the in-network interval,
		// and -1 leaves it as it is. This runs after the branch above, so it wins over both the
		// admin and the C2DM-off values.
		if(context.getProfileProvider().getPolicy().isEnabled()){
			int profileHeartBeatInterval = context.getProfileProvider().getBrowserSettings().getMaxValue();
			if(-1 != profileHeartBeatInterval){
				inNetInterval = profileHeartBeatInterval * 1000;
			}
		}
		
		long lastHeartbeatTime = preferenceStore.getLong("LAST_HEART_BEAT_TIME");
		long now = System.currentTimeMillis();
		long intervalSinceLastHeartbeat = 0;
		// With no heartbeat recorded, the elapsed time stays 0; a negative difference, from a wall
		// clock set back, is also clamped to 0.
		if(lastHeartbeatTime != -1111111111L){
			intervalSinceLastHeartbeat = now - lastHeartbeatTime;
			if(intervalSinceLastHeartbeat < 0){
				intervalSinceLastHeartbeat = 0;
				Logger3.debug(logTag, "Something went wrong with system time. CurrentTime: " + now + " , last heartbeat time: " + lastHeartbeatTime);
			}
		}

		// An interval equal to the no-value marker leaves the alarm unscheduled.
		if(inNetInterval != -1111111111L){
			String action = "HEARTBEAT_IN_NW_INENT";
			long currentTime = SystemClock.elapsedRealtime();
			long firstElapseTime;
			if(onNetworkChange){ 
				firstElapseTime = currentTime + outNetInterval;
			}
			else if(lastHeartbeatTime == -1111111111L){
				firstElapseTime = currentTime + inNetInterval;
				Intent i = new Intent(context, HeartbeatIntentHandler.class);							
				i.setAction(action);
				IntentLauncher.startServiceSafely(context, i);
				Logger3.info(logTag, "Performing HB for the first time(in Network)");
			}
			else if(intervalSinceLastHeartbeat < inNetInterval){
				// For example, with a 3600000 ms interval and a heartbeat 1000000 ms ago, the
				// alarm first fires 2600000 ms from now on the elapsed-time clock.
				firstElapseTime = currentTime + (inNetInterval - intervalSinceLastHeartbeat);
			}
			else{
				firstElapseTime = currentTime;
			}
			Logger3.info(logTag, "Heartbeat in intent created. firstElapseTime: " + firstElapseTime, " outInterval: " + outNetInterval);
			// The alarm is recorded under its action name so getPendingIntent can later find it by
			// that name.
			putPendingIntent(action, IntentLauncher.scheduleAction(context,firstElapseTime, inNetInterval, action, HeartbeatIntentHandler.class));
		}
		// The roaming alarm follows the same rules as the in-network one, using outNetInterval.
		if(outNetInterval != -1111111111L){			
			String action = "HEARTBEAT_OUT_NW_INTENT";			
			long currentTime = SystemClock.elapsedRealtime();
			long firstElapseTime;
			if(onNetworkChange){ //schedule in future
				firstElapseTime = currentTime + outNetInterval;				
			}
			else if(lastHeartbeatTime == -1111111111L){
				firstElapseTime = currentTime + outNetInterval;
				Intent i = new Intent(context, HeartbeatIntentHandler.class);							
				i.setAction(action);
				IntentLauncher.startServiceSafely(context, i);
				Logger3.info(logTag, "Performing HB for the first time(roaming)");
			}
			else if(intervalSinceLastHeartbeat < outNetInterval){
				firstElapseTime = currentTime + (outNetInterval - intervalSinceLastHeartbeat);
			}
			else{
				firstElapseTime = currentTime;
			}			
			Logger3.info(logTag, "Heartbeat out intent created. firstElapseTime: " + firstElapseTime, " outInterval: " + outNetInterval);
			putPendingIntent(action, IntentLauncher.scheduleAction(context,firstElapseTime, outNetInterval, action, HeartbeatIntentHandler.class));
		}		
	}
	@Override
	public void ensureScheduledTasks() {
		ControlApplication controlApplication = getControlApplication();
		ComplianceActionListener controlService = controlApplication.getControlService();
		boolean intent = controlService.getPendingIntent("GET_CORE_ATTRIBUTES_INTENT") == null;
		if(intent){
			controlService.refreshCoreAttributes(false);
		}
		intent = controlService.getPendingIntent("GET_DEVICE_IDENTITY_ATTRIBUTES_INTENT") == null;
		if(intent){
			controlService.refreshDeviceIdentityAttributes();
		}
		intent = controlService.getPendingIntent("GET_AD_USER_GROUPS_WS_INTENT") == null;
		if(intent){
			controlService.refreshAdUserGroups();
		}				
	}
	@Override
	public void refreshDeviceAuth() {
		// Builds a device authentication request from the stored CSN, security key and billing id,
		// attaches a refresh resource, and submits it; the outcome is handled only in the ticket
		// subscriber below.
		final PreferenceStore2 ps = application.getAccountService().getPreferenceStore();
	    ComponentFactory factory = ContainerContext.getInstance().getReportHandler();

		DeviceAuth deviceAuth = new DeviceAuth();
		String csn = ps.getString("CSN");
		String agentSecKey = ps.getString("SecurityKey");
		String billingID = ps.getString("BILLING_ID");
		// The request is dropped when the billing id has been removed, for example by an
		// unenrollment during the refresh.
		if(TextUtils.isEmpty(billingID)){
			Logger3.info(logTag, "Billing id removed while refresh auth in progress.");
			return;
		}
		deviceAuth.setAgentSecKey(agentSecKey);
		deviceAuth.setAppAccessKey("YOUR_APP_ACCESS_KEY");
		deviceAuth.setAppId("YOUR_APP_ID");
	    deviceAuth.setAppVersion("1.0");
	    deviceAuth.setBillingId(billingID);
	    deviceAuth.setCsn(csn);
	    deviceAuth.setPlatformID("5");
	    
	    deviceAuth.setAuthDataStorageManager(factory.getAuthDataStorageManager());
	    
	    RefreshDeviceAuth refreshDeviceAuth = new RefreshDeviceAuth();
	    refreshDeviceAuth.setCsn(csn);
	    refreshDeviceAuth.setBillingId(billingID);
	    refreshDeviceAuth.setAppAccessKey("YOUR_APP_ACCESS_KEY");
	    refreshDeviceAuth.setAppId("YOUR_APP_ID");
	    refreshDeviceAuth.setAppVersion("1.0");
	    refreshDeviceAuth.setPlatformID("5");
	    
	    refreshDeviceAuth.setRefreshToken(null);
	    
	    deviceAuth.setRefreshAuthResource(refreshDeviceAuth);
	    refreshDeviceAuth.setAuthDataStorageManager(factory.getAuthDataStorageManager());
	    final ComponentFactory f = ContainerContext.getInstance().getReportHandler();
	    /*
	     * Submit the authentication request to the background service
	     */
	    Ticket ticket = f.getWebServicesClient().submitDirect(deviceAuth);
	    // The anonymous subscriber gets every status event for this ticket; everything before
	    // FINISHED is ignored.
	    f.getTicketEventBus().subscribe(ticket, new Object() {

	      @SubscribeForTicketEvents
	      public void subscribeForTicketEvent(Ticket ticket, TicketStatus event) {
	        if (event != TicketStatus.FINISHED) {
	          return;
	        }

	        /*
	         * Get the result of the processing for the submitted ticket
	         */
	        TicketResult result = f.getTicketResultDatastore().getResult(ticket);
	        if (result == null) {
	          Logger3.error(logTag, "refreshAuthToken: No result for ticket in TicketResultDatastore");
	          return;
	        }

	        /*
	         * Read the result
	         */
	        DeviceAuth deviceAuth = (DeviceAuth) result.getResource();
	        if (deviceAuth != null) {
		         /*
		          * Find out if request was successful or there was an error
		          */
		        if (deviceAuth.isRequestSuccessful()) {
		        	// In bulk enrollment mode a successful refresh also sends the
		        	// usage-policy-accepted intent.
		        	if(DeviceUtils.isBulkEnrollmentMode()){
						Logger3.info(logTag, "Sending usage policy accepted intent");
		        		Intent hbIntent = new Intent(application, ControlAgentIntentHandler.class);
		        		hbIntent.setAction("SPS_USAGES_POLICY_ACCEPTED_INTENT");
		        		IntentLauncher.startServiceSafely(application, hbIntent);
		        	}
					Logger3.info(logTag, "Refreshing auth token successful");
		        } else {
		          /*
		           * There was an error, log the error
		           */
		          Logger3.error(logTag, "Request for auth token did not succeed");
		          Logger3.error(logTag, "HttpStatus:" + deviceAuth.getHttpStatusCode());
		          Logger3.error(logTag, "ErrorCode:" + deviceAuth.getErrorCode());
		          Logger3.error(logTag, "Error Description:" + deviceAuth.getErrorDescription());
		        }
	        } else {
	        	Logger3.error(logTag, "Empty resource for Device Auth Webservice");
	        }
	       
	      }
	    });
	}
	@Override
	public void forwardIntent(Intent intent) {
		// Auth responses are passed on to the shared auth change handler; this service does not
		// handle them itself.
		AuthChangeHandler.getInstance().handleAuthResponse(intent);		
	}
}
