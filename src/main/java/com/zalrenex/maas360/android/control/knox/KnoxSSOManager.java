/*
 * Drives Knox container single sign-on from device policy. configureSSO is the entry point. If the
 * authentication service package is missing it installs it and retries failed installs on a timer.
 * Once the "knox.sso.isKnoxSSOConfigured" preference is true, it pushes the customer id, app
 * whitelist, company name and logo, and a session-timeout alarm to the container's
 * EnterpriseSSOPolicy. When a new policy turns SSO off, the previous (secondary-state) policy
 * supplies the values needed to undo that setup. State is shared through the singleton's install
 * flag, retry counter and timer, and through preferences holding the logo CRC and session-timing
 * JSON.
 */
package com.zalrenex.maas360.android.control.knox;

import android.app.PendingIntent;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.services.intenthandlers.KnoxContainerIntentHandler;
import com.sec.enterprise.knox.EnterpriseContainerManager;
import com.sec.enterprise.knox.EnterpriseSSOPolicy;
import com.sec.enterprise.knox.EnterpriseSSOResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import unnamed.ContainerAppPolicyManager;
import unnamed.ContainerManagerHelper;
import unnamed.DeviceUtils;
import unnamed.DownloadManagerService;
import unnamed.HttpUrlConnectionImpl;
import unnamed.IntentLauncher;
import unnamed.KnoxContainerState;
import unnamed.KnoxSdkVersion;
import unnamed.KnoxSsoPolicy;
import unnamed.Logger3;
import unnamed.PolicyController;
import unnamed.DevicePolicies;
import unnamed.SsoContainerCallback;
import unnamed.SsoLogoDownloadListener;
import unnamed.SubscriberBroadcastReceiver;
import unnamed.FileCrypto;

/**
 * Lazily created singleton whose public entry points are synchronized where they touch the install
 * flag, retry counter or timer; the remaining methods mostly wrap one EnterpriseSSOPolicy call
 * each, returning -1 when their inputs are empty or no policy instance is available.
 */
public class KnoxSSOManager {
    
    /**
     * Number of timed install retries; rescheduleInstall gives up and resets state on the call
     * after this many.
     */
    private static final int MAX_ATTEMPTS = 3;
    private static final String loggerName = KnoxSSOManager.class.getSimpleName();
    /**
     * Computed once at class load from the application's files directory, so ControlApplication
     * must already have its instance by then; every logo file name is appended directly to this
     * path ending in "/SSO/".
     */
    public static final String ssoLogoImagePath = ControlApplication.getInstance().getFilesDir() + "/SSO/";
    /**
     * Prefix for the path the logo download is written to; processSSOLogo looks for the file
     * without this prefix.
     */
    public static final String ENCRYPTED_FILE_PREFIX = "encrypted_";
    public static final String DECRYPTED_FILE_PREFIX = "decrypted_";
    
    /**
     * JSON keys of the session object stored under the "knox.sso.sessionInformation" preference;
     * the period is kept in the policy's units (minutes), the time in SystemClock.elapsedRealtime
     * milliseconds.
     */
    private static final String SSO_SESSION_TIMEOUT_PERIOD = "sso.sessionTimeoutInterval";
    private static final String SSO_SESSION_LAST_TIMEOUT_SYSTEM_TIME = "sso.sessionLastTimeoutSystemTime";
    
    private ControlApplication application = ControlApplication.getInstance();
    
    /**
     * Passed to the container app install call so install results can be reported back to this
     * manager.
     */
    private SsoContainerCallback knoxContainerCallbackManager = new SsoContainerCallback(this);
    
    /**
     * Last SSO policy instance obtained by getKnoxSSOPolicy; on newer SDKs it is overwritten only
     * when the container returns a non-null response.
     */
    private EnterpriseSSOPolicy enterpriseSSOPolicy = null;
    
    private static KnoxSSOManager knoxSSOManger;
    
    /**
     * Consecutive install retries scheduled so far; it also sets the retry delay (count times
     * INSTALL_RESTART_DELAY).
     */
    private int failedCounts = 0;
    
    /**
     * Stops configureSSO from starting another install while one is pending or being retried;
     * cleared when SSO is turned off or retries run out.
     */
    private boolean isSSOServiceInstallInProgress = false;
    
    public static synchronized KnoxSSOManager getInstance() {
        if(knoxSSOManger == null) {
            knoxSSOManger = new KnoxSSOManager();
        }
        return knoxSSOManger;
    }
    
    /**
     * Method to configure or remove SSO policies.
     * @param ssoPolicy KnoxSsoPolicy instance
     */
    public synchronized void configureSSO(KnoxSsoPolicy ssoPolicy) {
        // A locked container ignores the policy completely, including a request to turn SSO off.
        if(KnoxContainerState.CONTAINER_LOCKED.equals(application.getDeviceProfile())) {
            Logger3.info(loggerName, "Knox container is locked, so skipping configuring SSO policy");
        } else if(ssoPolicy.configureKnoxAppsSso) {
            if(TextUtils.isEmpty(ssoPolicy.knoxSsoAuthServiceBundleId)) {
                Logger3.info(loggerName, "Authentication service package name is empty, so skipping configuring SSO policy");
            } else if(isSSOServiceInstalled(ssoPolicy.knoxSsoAuthServiceBundleId)) {
                configureSSOPolicies(ssoPolicy, true);
            } else {
                // Only the first configureSSO after the service is found missing starts an
                // install; later calls just log until the flag is cleared.
                if(isSSOServiceInstallInProgress) {
                    Logger3.info(loggerName, "Installation of SSO authentication service is in progress");
                } else {
                    installSSOAuthenticationService(ssoPolicy.knoxSsoAuthServiceBundleId,
                            ssoPolicy.knoxSsoAuthServiceName);
                    // Set after the install call returns, so a synchronous failure path inside
                    // installSSOAuthenticationService runs before this flag is raised.
                    isSSOServiceInstallInProgress = true;
                }
            }
        } else {
            // SSO is disabled: undo the previous configuration, then drop any pending install
            // retry so the timer cannot reinstall the service after it has been turned off.
            configureSSOPolicies(ssoPolicy, false);
            if(isSSOServiceInstallInProgress) {
                // Cancelling the Timer discards its queued retry task; failedCounts is reset so a
                // later enable starts again at the 15 s delay.
                if(restartTimer != null) {
                    restartTimer.cancel();
                    restartTimer = null;
                }
                isSSOServiceInstallInProgress = false;
                failedCounts = 0;
            }
        }
    }
    
    /**
     * Method to configure or remove SSO policies.
     * @param ssoPolicy KnoxSsoPolicy instance
     * @param isSSOConfigurationEnabled true to load the SSO policy instance while SSO is not yet configured.
     */
    private void configureSSOPolicies(KnoxSsoPolicy ssoPolicy, boolean isSSOConfigurationEnabled) {
        
        // Read once so the fetch below cannot change which branch runs within this call.
        boolean isKnoxSSOConfigured = isKnoxSSOConfigured();
        
        // Called only for its effect of fetching and caching the container's SSO policy instance;
        // the returned object is not used here.
        if(!isKnoxSSOConfigured && isSSOConfigurationEnabled) {
            getKnoxSSOPolicy(ssoPolicy.knoxSsoAuthServiceBundleId);
        }
        
        // Until the configured preference is true nothing is applied or removed, even when SSO is
        // being disabled.
        if(!isKnoxSSOConfigured) {
            Logger3.info(loggerName, "SSO configuration is not yet complete, skipping configuring policies");
        } else if (ssoPolicy.configureKnoxAppsSso) {
            // Customer id is applied before the whitelist because setSSOWhiteList refuses an empty
            // customer id.
            configureSSOCustomerId(ssoPolicy.knoxSsoAuthServiceName, ssoPolicy.knoxSsoCentrifyCustId,
                    ssoPolicy.knoxSsoAuthServiceBundleId);
            configureSSOWhitelistApps(ssoPolicy);
            configureCustomerInfo(ssoPolicy);
            configureSSOSession(ssoPolicy);
            // Registers the shutdown broadcast handler while SSO is active; the disable branch
            // below removes it again.
            SubscriberBroadcastReceiver.addSubscriber("android.intent.action.ACTION_SHUTDOWN", KnoxContainerIntentHandler.class);
        } else {
            //check whether previous policy of SSO enabled or disabled, if disabled then no need to unenroll.
            DevicePolicies ps = application.getDeviceRegistry().getSecondaryState();
            
            if (ps == null) {
                Logger3.debug(loggerName, "Old policies are not available, so skipping SSO un-enrollment");
                return;
            }
            
            KnoxSsoPolicy knoxSsoPolicy = ps.getKnoxSsoPolicy();
            
            if(knoxSsoPolicy == null) {
                Logger3.debug(loggerName, "SSO policy is not available in old policies, so skipping SSO un-enrollment");
                return; 
            } else if (!knoxSsoPolicy.configureKnoxAppsSso) {
                Logger3.debug(loggerName, "SSO is not enabled in the previous policy, so skipping SSO un-enrollment");
                return;
            } else {
                // Removes exactly the apps the old policy whitelisted, keyed by the old customer
                // id.
                deleteSSOWhiteList(knoxSsoPolicy.knoxSsoAuthServiceName, knoxSsoPolicy.knoxSsoCentrifyCustId,
                        knoxSsoPolicy.knoxSsoWhiteListAppIds, knoxSsoPolicy.knoxSsoAuthServiceBundleId);
                
                unenroll(knoxSsoPolicy.knoxSsoAuthServiceName, knoxSsoPolicy.knoxSsoAuthServiceBundleId);
                // Passing a null customer id makes configureSSOCustomerId call setSSOCustomerId
                // with null whenever the container still holds an id, clearing it.
                configureSSOCustomerId(knoxSsoPolicy.knoxSsoAuthServiceName, null, knoxSsoPolicy.knoxSsoAuthServiceBundleId);
                // Also deletes the stored session JSON, so a later re-enable schedules a fresh
                // full-interval alarm.
                cancelSSOAlarm();
                SubscriberBroadcastReceiver.removeSubscriber("android.intent.action.ACTION_SHUTDOWN", KnoxContainerIntentHandler.class);
            }
        }
    }
    
    /**
     * Method to configure Customer info in protected container.
     * @param ssoPolicy KnoxSsoPolicy instance
     */
    private void configureCustomerInfo(KnoxSsoPolicy ssoPolicy) {
        
        // With no logo URL only the company name is sent; setCustomerInfo returns -1 without
        // calling the container if that name is empty too.
        if(TextUtils.isEmpty(ssoPolicy.knoxSsoCompanyLogoUrl)) {
            setCustomerInfo(ssoPolicy.knoxSsoAuthServiceName, ssoPolicy.knoxSsoCompanyName, "", ssoPolicy.knoxSsoAuthServiceBundleId);
        } else {
            if (TextUtils.isEmpty(ssoPolicy.knoxSsoCompanyLogoCrc)) {
                Logger3.info(loggerName, "SSO logo crc is not available in the policy, so not downloading SSO logo");
                setCustomerInfo(ssoPolicy.knoxSsoAuthServiceName, ssoPolicy.knoxSsoCompanyName, "", ssoPolicy.knoxSsoAuthServiceBundleId);
            } else {
                // The stored value is the CRC of the logo last applied successfully; a matching
                // CRC means the logo is current and nothing is re-sent, not even the company name.
                String knoxSSOLogoData = getSSOLogoDataFromUserProfile();
                if (!TextUtils.isEmpty(knoxSSOLogoData)) {
                    // Example: stored "A1", policy "B2" re-applies the logo; stored "B2", policy
                    // "B2" skips it.
                    if (!knoxSSOLogoData.equals(ssoPolicy.knoxSsoCompanyLogoCrc)) {
                        configureSSOLogo(ssoPolicy);
                    }
                } else {
                    configureSSOLogo(ssoPolicy);
                }
            }
        }
    }
    
    /**
     * Method to configure SSO logo.
     * @param ssoPolicy KnoxSsoPolicy instance
     */
    private void configureSSOLogo(KnoxSsoPolicy ssoPolicy) {
        // The local name is the last URL path segment, so two URLs ending in the same segment
        // share one file.
        String logoFileName = getImageFileName(ssoPolicy.knoxSsoCompanyLogoUrl);
        File logoFile = new File(ssoLogoImagePath + logoFileName);
        
        // An existing processed file is applied at once; otherwise the download path is taken, and
        // its listener receives the CRC and key for later processing.
        if(logoFile.exists()) {
            processSSOLogo();
        } else {
            Logger3.info(loggerName, "SSO logo file is not available, enqueuing download");
            enqueueSSOLogoDownload(ssoPolicy.knoxSsoCompanyLogoUrl,
                    ssoPolicy.knoxSsoCompanyLogoCrc, ssoPolicy.knoxSsoCompanyLogoKey);
        }
    }
    
    /**
     * Method to enqueue download request.
     * @param logoUrl SSO logo url
     * @param logoCrc SSO logo crc
     * @param imageKey SSO logo key
     */
    private void enqueueSSOLogoDownload(String logoUrl, String logoCrc, String imageKey) {
        // The listener is registered before startDownload so it cannot miss the completion of the
        // download.
        String logoFileName = getImageFileName(logoUrl);
        DownloadManagerService downloadManager = DownloadManagerService.getInstance();
        // The download is written under the encrypted-file prefix in the SSO directory, while the
        // plain logo file name is passed as the display name.
        long downloadId = downloadManager.enqueue(logoUrl, ssoLogoImagePath + ENCRYPTED_FILE_PREFIX + logoFileName, logoFileName,
                false, false, false, false, "", 0, new HttpUrlConnectionImpl(), null, true);
        // Carries the policy CRC and key to the download listener; the CRC preference itself is
        // written only after processSSOLogo succeeds.
        downloadManager.addListener(downloadId, new SsoLogoDownloadListener(logoCrc, imageKey));
        // The download is started once its listener is attached.
        downloadManager.startDownload(downloadId);
    }
    
    /**
     * Method to configure White list of applications.
     * @param ssoPolicy KnoxSsoPolicy instance
     */
    private void configureSSOWhitelistApps(KnoxSsoPolicy ssoPolicy) {
        
        // New whitelist is set first, then the apps dropped since the previous policy are deleted;
        // with an empty new list the set is skipped and every old app is deleted.
        setSSOWhiteList(ssoPolicy.knoxSsoAuthServiceName, ssoPolicy.knoxSsoCentrifyCustId,
                ssoPolicy.knoxSsoWhiteListAppIds, ssoPolicy.knoxSsoAuthServiceBundleId);
        //check previous policy of SSO enabled or disabled, if disabled then no need to delete.
        DevicePolicies ps = application.getDeviceRegistry().getSecondaryState();
        
        if (ps == null) {
            Logger3.debug(loggerName, "Old policies are not available, so skipping delete apps from SSO whitelist");
            return;
        }
        
        KnoxSsoPolicy knoxSsoPolicy = ps.getKnoxSsoPolicy();
        
        if(knoxSsoPolicy == null) {
            Logger3.debug(loggerName, "SSO policy is not available in old policies, so skipping delete apps from SSO whitelist");
            return; 
        } else if (!knoxSsoPolicy.configureKnoxAppsSso) {
            Logger3.debug(loggerName, "SSO is not enabled in the previous policy, so skipping delete apps from SSO whitelist");
            return;
        } else {
            List<String> knoxWhiteListAppIds = knoxSsoPolicy.knoxSsoWhiteListAppIds;
            
            // Nothing to delete when the old policy whitelisted no apps.
            if(knoxWhiteListAppIds != null && knoxWhiteListAppIds.size()>0) {
                List<String> deleteSSOWhiteListApps = null;
                
                List<String> whiteListAppIdsInNewPolicies = ssoPolicy.knoxSsoWhiteListAppIds;
                // Non-empty new list: delete old minus new. Empty or null new list: delete the
                // whole old list.
                if(whiteListAppIdsInNewPolicies != null && whiteListAppIdsInNewPolicies.size()>0) {
                    deleteSSOWhiteListApps = compareWhitelistedApps(ssoPolicy.knoxSsoWhiteListAppIds, knoxWhiteListAppIds);
                } else {
                    deleteSSOWhiteListApps = knoxWhiteListAppIds;
                }
                
                if(deleteSSOWhiteListApps!= null && deleteSSOWhiteListApps.size()>0) {
                    // The delete uses the new policy's service name and customer id, not the old
                    // policy's.
                    deleteSSOWhiteList(ssoPolicy.knoxSsoAuthServiceName, ssoPolicy.knoxSsoCentrifyCustId,
                            deleteSSOWhiteListApps, ssoPolicy.knoxSsoAuthServiceBundleId);
                }
            } else {
                Logger3.debug(loggerName, "SSO Whitelist apps are not configured in the old policy");
            }
        }
    }
    
    /**
     * Method to find applications to delete from SSO Whitelist.
     * @param newWhitelistApps List of newly configured apps
     * @param oldWhitelistApps List of old configured apps
     * @return List of apps that needs to be deleted from SSO whitelist
     */
    private List<String> compareWhitelistedApps(List<String> newWhitelistApps, List<String> oldWhitelistApps) {
        
        // Keeps the order of the old list. Example: old [a, b, c], new [b] gives [a, c];
        // duplicates in the old list are kept each time they occur.
        Iterator<String> iterator = oldWhitelistApps.iterator();
        List<String> deleteApps = new ArrayList<String>();
        
        while (iterator.hasNext()) {
            String element = iterator.next();
            
            if(!newWhitelistApps.contains(element)) {
                deleteApps.add(element);
            }
        }
        return deleteApps;
    }
    
    /**
     * Method to configure SSO policies if SSO is enabled after policy evaluation. 
     */
    public void onConfigureSSOComplete() {
        // Re-reads the current (primary) policy set instead of taking a parameter, and applies it
        // only when SSO is enabled there.
        if(KnoxContainerState.CONTAINER_LOCKED.equals(application.getDeviceProfile())) {
            Logger3.info(loggerName, "Knox container is locked, so skipping configuring policies");
            return;
        }        
        DevicePolicies ps = application.getDeviceRegistry().getPrimaryState();

        if (ps == null) {
            Logger3.info(loggerName, "Device policies are null, so skipping configuring policies");
            return;
        }

        KnoxSsoPolicy knoxSsoPolicy = ps.getKnoxSsoPolicy();

        if (knoxSsoPolicy == null) {
            Logger3.info(loggerName, "Knox SSO policy is not available, so skipping configuring policies");
            return;
        }
        if (!knoxSsoPolicy.configureKnoxAppsSso) {
            Logger3.info(loggerName, "SSO is not enabled in the policy, so skipping configuring policies");
            return;
        }

        // With the enable flag true, an unconfigured container still has its SSO policy instance
        // fetched before the configured check.
        configureSSOPolicies(knoxSsoPolicy, true);
    }
    
    /**
     * Method to configure SSO session time out in protected container.
     * @param ssoPolicy KnoxSsoPolicy instance
     */
    private void configureSSOSession(KnoxSsoPolicy ssoPolicy) {
        // The stored pending intent is what tells whether a session alarm already exists.
        PolicyController policyController = application.getModeProvider();
        PendingIntent pi = policyController.getPendingIntent("knox.sso.clearSSOSession");
        // Any timeout other than -1111111111 keeps or creates the alarm; that value cancels an
        // existing one.
        if(ssoPolicy.knoxSsoSessionTimeOut !=-1111111111) {
            if(pi!=null) {
                try {
                    // Alarm already exists: it is replaced only when the stored period differs
                    // from the policy, so an unchanged timeout keeps the running alarm untouched.
                    String ssoSessionDetails = getSSOSessionDetailsFromUserProfile();
                    JSONObject json = new JSONObject(ssoSessionDetails);
                    long fetchedLastTimeoutInterval = json.getLong(SSO_SESSION_TIMEOUT_PERIOD);
                    // Both sides are in minutes because the stored period is the policy value
                    // saved unconverted.
                    if(fetchedLastTimeoutInterval != ssoPolicy.knoxSsoSessionTimeOut) {
                        // Minutes to milliseconds, e.g. 5 × 60 × 1000 = 300000 ms.
                        long timeoutIntervalFromPolicy = ssoPolicy.knoxSsoSessionTimeOut * 60 * 1000;
                        long currentSystemTime = SystemClock.elapsedRealtime();
                        // Time since the last session clear or schedule. Example: last at 1000000
                        // ms, now 1120000 ms, diff 120000 ms.
                        long diff = currentSystemTime - json.getLong(SSO_SESSION_LAST_TIMEOUT_SYSTEM_TIME);
                        // Keeps the first firing relative to the last clear: 300000 - 120000 =
                        // 180000 ms, so the alarm fires at 1300000 ms. If more than the new
                        // interval has passed, trigger is negative and the first time is already
                        // in the past.
                        long trigger = timeoutIntervalFromPolicy - diff;
                        SchecduleSSOSessionAlarm(trigger, timeoutIntervalFromPolicy, currentSystemTime, policyController, ssoPolicy);
                    }
                } catch (Exception e) {
                    // A missing or malformed session JSON lands here and leaves the existing alarm
                    // as it is.
                    Logger3.warn(loggerName, e, "Exception while getting SSO session data from json ");
                }
            } else {
                // No alarm yet: the first firing is one full interval from now.
                long timeoutIntervalFromPolicy = ssoPolicy.knoxSsoSessionTimeOut * 60 * 1000;
                long currentSystemTime = SystemClock.elapsedRealtime();
                SchecduleSSOSessionAlarm(timeoutIntervalFromPolicy, timeoutIntervalFromPolicy,
                        currentSystemTime, policyController, ssoPolicy);
            }
        } else {
            // Cancelling also deletes the stored session JSON.
            if(pi != null) {
                cancelSSOAlarm();
                Logger3.info(loggerName, "Cancelled alarm, as SSO session timeout is not disabled in the policy");
            }
        }
    }
    
    /**
     * Method to schedule an alarm to clear SSO session
     * @param trigger delay until the first SSO session timeout.
     * @param interval time interval.
     * @param currentSystemTime Current system time.
     * @param policyController Controller for intents.
     * @param ssoPolicy KnoxSsoPolicy instance
     */
    private void SchecduleSSOSessionAlarm(long trigger, long interval, long currentSystemTime,
                                            PolicyController policyController, KnoxSsoPolicy ssoPolicy) {
        // Replaces the stored pending intent under the same action name; the first firing time is
        // elapsed-realtime based (now + trigger) and the interval is passed for later firings.
        policyController.putPendingIntent("knox.sso.clearSSOSession",
        IntentLauncher.scheduleAction(application, currentSystemTime + trigger, interval,
                "knox.sso.clearSSOSession", KnoxContainerIntentHandler.class));
        // Stores the policy period in minutes together with the schedule time, which
        // configureSSOSession later uses as its reference point.
        saveSSOSessionDetailstoUserProfile(ssoPolicy.knoxSsoSessionTimeOut, currentSystemTime);
        Logger3.info(loggerName, "Scheduled an alarm after : " + trigger + " with an interval of " + interval);
    }
    
    /**
     * Method to clear SSO session details 
     */
    public void clearSSOSession() {
        // Runs from the session alarm's action, but rechecks the current policy so a stale alarm
        // does nothing once SSO is off.
        DevicePolicies ps = application.getDeviceRegistry().getPrimaryState();
        
        if (ps == null) {
            Logger3.info(loggerName, "Device policies are null, so not clearing SSO session");
            return;
        }

        KnoxSsoPolicy ssoPolicy = ps.getKnoxSsoPolicy();

        if (ssoPolicy == null) {
            Logger3.info(loggerName, "Knox SSO policies are null, so not clearing SSO session");
            return;
        }
        if (!ssoPolicy.configureKnoxAppsSso) {
            Logger3.info(loggerName, "SSO is not configured in the policy, so not clearing SSO session");
            return;
        }
        
        Logger3.info(loggerName, "Clearing SSO session");
        // Forces the user to sign in again for the configured service.
        forceReauthenticate(ssoPolicy.knoxSsoAuthServiceName, ssoPolicy.knoxSsoAuthServiceBundleId);
        try {
            String ssoSessionDetails = getSSOSessionDetailsFromUserProfile();
            JSONObject json = new JSONObject(ssoSessionDetails);
            // Keeps the stored period and moves the last-clear time to now, so a later interval
            // change counts its first firing from this clear.
            saveSSOSessionDetailstoUserProfile(json.getLong(SSO_SESSION_TIMEOUT_PERIOD), SystemClock.elapsedRealtime());
        } catch (Exception e) {
            Logger3.warn(loggerName, e, "Exception while getting SSO session data from json ");
        }
    }
    
    /**
     * Method to cancel alarm for clearing SSO session
     */
    public void cancelSSOAlarm() {
        // Drops the session alarm and its timing record together, so the two never disagree.
        application.getModeProvider().removePendingIntent("knox.sso.clearSSOSession");
        DeviceUtils.deletePreference("knox.sso.sessionInformation");
        Logger3.info(loggerName, "SSO Alarm manager cancelled");
    }
    
    /**
     * Method to set SSO customer id in protected container.
     * @param ssoAuthenticationService SSO service name
     * @param customerId unique identifier in SSO
     * @param packageName SSO authentication service package name
     * @return status
     */
    public int configureSSOCustomerId(String ssoAuthenticationService,
            String customerId, String packageName) {
        
        // Returns the container call's status, or -1 when skipped, unchanged or on an exception.
        int returnFlag = -1;
        if (TextUtils.isEmpty(ssoAuthenticationService)) {
            Logger3.info(loggerName, "SSO type is empty, so not able to set SSO customer id");
            return returnFlag;
        }
        EnterpriseSSOPolicy mEnterpriseSSOPolicy = getKnoxSSOPolicy(packageName);
        
        if (mEnterpriseSSOPolicy == null) {
            Logger3.info(loggerName, "Enterprise SSO Policy is null, so not able to set SSO customer id");
            return returnFlag;
        }
        try {
            // Reads the container's current id through the same SSO policy lookup.
            String customerIdInPolicy = getSSOCustomerId(ssoAuthenticationService, packageName);
            
            // Nothing to set and nothing to clear when both are null.
            if((customerIdInPolicy == null) && (customerId == null)) {
                Logger3.info(loggerName, "Customer id is null, so not able to set SSO customer id");
                return returnFlag;
            }
            
            // Ids that match ignoring case are not re-sent and the method returns -1. Any other
            // combination, including a null new id clearing an existing one, is sent.
            if ((customerIdInPolicy != null) && (customerId != null)
                    && customerIdInPolicy.equalsIgnoreCase(customerId)) {
                return returnFlag;
            } else {
                returnFlag = mEnterpriseSSOPolicy.setSSOCustomerId(ssoAuthenticationService, customerId);
            } 
        } catch (Exception e) {
            Logger3.warn(loggerName, e, "exception while setSSOCustomerId : ");
        }
        return returnFlag;
    }
    
    /**
     * Method to retrieve SSO customer id in protected container.
     * @param ssoAuthenticationService SSO service name
     * @param packageName SSO service package name
     * @return SSO customer id
     */
    public String getSSOCustomerId(String ssoAuthenticationService, String packageName) {
        
        // Null when the service name is empty, no policy instance is available or the container
        // call throws.
        String customerId = null;
        
        if (TextUtils.isEmpty(ssoAuthenticationService)) {
            Logger3.info(loggerName, "SSO type is empty, so not able to  get SSO customer id");
            return customerId;
        }
        EnterpriseSSOPolicy mEnterpriseSSOPolicy = getKnoxSSOPolicy(packageName);
        
        if (mEnterpriseSSOPolicy == null) {
            Logger3.info(loggerName, "Enterprise SSO Policy is null, so not able to  get SSO customer id");
            return customerId;
        }
        
        try {
            // Only this container call is guarded; an exception leaves customerId null.
            customerId = mEnterpriseSSOPolicy.getSSOCustomerId(ssoAuthenticationService);
        } catch (Exception e) {
            Logger3.warn(loggerName, e, "exception while getSSOCustomerId : ");
        }
        return customerId;
    }
    
    /**
     * Method to set Customer info in protected container.
     * @param ssoAuthenticationService SSO service name
     * @param companyName Company name
     * @param logoData Base64 data of SSO logo file
     * @param packageName SSO authentication service package name
     * @return status
     */
    public int setCustomerInfo(String ssoAuthenticationService,
            String companyName, String logoData, String packageName) {
        
        // A call needs a service name and at least one of company name or logo data; the other may
        // be empty.
        int returnValue = -1;
        
        if (TextUtils.isEmpty(ssoAuthenticationService)) {
            Logger3.info(loggerName, "SSO type is empty, so not able to set customer info");
            return returnValue;
        } else if(TextUtils.isEmpty(companyName) && TextUtils.isEmpty(logoData)) {
            Logger3.info(loggerName, "Both company name and logo image are empty, so not able to set customer info");
            return returnValue;
        }
        EnterpriseSSOPolicy mEnterpriseSSOPolicy = getKnoxSSOPolicy(packageName);
        
        if (mEnterpriseSSOPolicy == null) {
            Logger3.info(loggerName, "Enterprise SSO Policy is null, so not able to set customer info");
            return returnValue;
        }
        
        try {
            // Sends the name and Base64 logo data in one call.
            returnValue = mEnterpriseSSOPolicy.setCustomerInfo(ssoAuthenticationService, companyName, logoData);
        } catch (Exception e) {
            Logger3.warn(loggerName, e, "exception while setCustomerInfo : ");
        }
        return returnValue;
    }
    
    /**
     * Method to set list of white-listed applications in protected container.
     * @param ssoAuthenticationService SSO service name
     * @param customerId unique identifier in SSO
     * @param packageNames list of white listed packages
     * @param packageName SSO authentication service package name
     * @return status
     */
    public int setSSOWhiteList(String ssoAuthenticationService,
            String customerId, List<String> packageNames, String packageName) {
        
        // Rejects an empty service name, empty customer id or empty list before looking up the
        // policy, so none of these cases reaches the container.
        int returnValue = -1;
        
        if (TextUtils.isEmpty(ssoAuthenticationService)) {
            Logger3.info(loggerName, "SSO type is empty, so not able to set whitelist apps");
            return returnValue;
        } else if(TextUtils.isEmpty(customerId)) {
            Logger3.info(loggerName, "Customer id is empty, so not able to set whitelist apps");
            return returnValue;
        } else if(packageNames == null || packageNames.size() <= 0) {
            Logger3.info(loggerName, "Whitelist packagenames is empty, so not adding packages name to whitelist");
            return returnValue;
        }
        EnterpriseSSOPolicy mEnterpriseSSOPolicy = getKnoxSSOPolicy(packageName);
        
        if (mEnterpriseSSOPolicy == null) {
            Logger3.info(loggerName, "Enterprise SSO Policy is null, so not able to set whitelist apps");
            return returnValue;
        }
        
        try {
            // The list is passed directly to the container policy.
            returnValue = mEnterpriseSSOPolicy.setSSOWhiteList(ssoAuthenticationService, customerId, packageNames);
        } catch (Exception e) {
            Logger3.warn(loggerName, e, "exception while setSSOWhiteList : ");
        }
        return returnValue;
    }
    
    /**
     * Method to delete white-listed applications.
     * @param ssoAuthenticationService SSO service name
     * @param customerId unique identifier in SSO
     * @param packageNames list of packages to be deleted
     * @param packageName SSO service package name
     * @return status
     */
    public int deleteSSOWhiteList(String ssoAuthenticationService,
            String customerId, List<String> packageNames, String packageName) {
        
        // Same input rules as setSSOWhiteList; the list holds only the packages to remove.
        int returnValue = -1;
        
        if (TextUtils.isEmpty(ssoAuthenticationService)) {
            Logger3.info(loggerName, "SSO type is empty, so not able to delete whitelist apps");
            return returnValue;
        } else if(TextUtils.isEmpty(customerId)) {
            Logger3.info(loggerName, "Customer id is empty, so not able to delete whitelist apps");
            return returnValue;
        } else if(packageNames == null || packageNames.size() <= 0) {
            Logger3.info(loggerName, "packagenames is empty, so not deleting apps from whitelist");
            return returnValue;
        }
        EnterpriseSSOPolicy mEnterpriseSSOPolicy = getKnoxSSOPolicy(packageName);
        
        if (mEnterpriseSSOPolicy == null) {
            Logger3.info(loggerName, "Enterprise SSO Policy is null, so not able to delete apps whitelist apps");
            return returnValue;
        }
        
        try {
            returnValue = mEnterpriseSSOPolicy.deleteSSOWhiteList(ssoAuthenticationService, customerId, packageNames);
        } catch (Exception e) {
            Logger3.warn(loggerName, e, "exception while deleteSSOWhiteList : ");
        }
        return returnValue;
    }
    
    /**
     * Method to force reauthentication for the SSO service.
     * @param ssoAuthenticationService SSO service name
     * @param packageName SSO service package name
     * @return status
     */
    public int forceReauthenticate(String ssoAuthenticationService, String packageName) {
        
        // Returns -1 when the service name is empty, no policy instance is available or the call
        // throws.
        int returnValue = -1;
        
        if (TextUtils.isEmpty(ssoAuthenticationService)) {
            Logger3.info(loggerName, "SSO type is empty, so not able to force reauthenticate");
            return returnValue;
        }
        EnterpriseSSOPolicy mEnterpriseSSOPolicy = getKnoxSSOPolicy(packageName);
        
        if (mEnterpriseSSOPolicy == null) {
            Logger3.info(loggerName, "Enterprise SSO Policy is null, so not able to force reauthenticate");
            return returnValue;
        }
        
        try {
            returnValue = mEnterpriseSSOPolicy.forceReauthenticate(ssoAuthenticationService);
        } catch (Exception e) {
            Logger3.warn(loggerName, e, "exception while forceReauthenticate : ");
        }
        return returnValue;
    }
    
    /**
     *  Method to unenroll provided SSO service.
     * @param ssoAuthenticationService SSO service name
     * @param packageName SSO service package name
     * @return status
     */
    public int unenroll(String ssoAuthenticationService, String packageName) {
        
        // Returns -1 on any skip or exception; otherwise the container's unenroll status.
        int returnValue = -1;
        
        if (TextUtils.isEmpty(ssoAuthenticationService)) {
            Logger3.info(loggerName, "SSO type is empty, so not able to unenroll");
            return returnValue;
        }
        EnterpriseSSOPolicy mEnterpriseSSOPolicy = getKnoxSSOPolicy(packageName);
        
        if (mEnterpriseSSOPolicy == null) {
            Logger3.info(loggerName, "Enterprise SSO Policy is null, so not able to unenroll");
            return returnValue;
        }
        
        try {
            returnValue = mEnterpriseSSOPolicy.unenroll(ssoAuthenticationService);
        } catch (Exception e) {
            Logger3.warn(loggerName, e, "SecurityException while unenrolling : ");
        }
        return returnValue;
    }
    
    /**
     * Method to get Enterprise SSO policy instance
     * @param packageName service package name
     * @return {@link EnterpriseSSOPolicy} instance
     */
    private EnterpriseSSOPolicy getKnoxSSOPolicy(String packageName) {
        // Returns null when there is no container manager or the per-package response is null;
        // otherwise the cached field after it is refreshed.
        EnterpriseSSOPolicy enterpriseSSOPolicy = null;
        EnterpriseContainerManager containerManager = ContainerManagerHelper.getInstance().getContainerManager();
        
        if (containerManager != null) {
            // SDK 1.0.1 and later fetch the policy per authentication package; older versions use
            // the call without a package name.
            if (DeviceUtils.compareVersions(application.getDeviceIdentity(),
                    KnoxSdkVersion.KNOX_ENTERPRISE_SDK_VERSION_1_0_1.version) >= 0) {

                EnterpriseSSOResponse enterpriseSSOResponse = containerManager
                        .getEnterpriseSSOPolicy(packageName);

                // A null response returns null but leaves the cached instance from an earlier
                // fetch untouched.
                if (enterpriseSSOResponse == null) {
                    Logger3.info(loggerName, "Enterprise SSO Response instance is null");
                    return enterpriseSSOPolicy;
                } else {
                    enterpriseSSOPolicy = enterpriseSSOResponse.GetSSOPolicy();
                    // Cached so the shared field always holds the last instance obtained.
                    this.enterpriseSSOPolicy = enterpriseSSOPolicy;
                }
            } else {
                this.enterpriseSSOPolicy = containerManager.getEnterpriseSSOPolicy();
            }
            // Both branches return the cached field, so an older SDK that yields null also returns
            // null.
            enterpriseSSOPolicy = this.enterpriseSSOPolicy;
        } 
        return enterpriseSSOPolicy;
    }

    /**
     * Method to get if Knox SSO is configured or not.
     * @return flag
     */
    private boolean isKnoxSSOConfigured() {
        // The single gate for applying or removing SSO settings; this class reads it but never
        // writes it.
        return DeviceUtils.getBooleanPreference("knox.sso.isKnoxSSOConfigured");
    }
    
    /**
     * Method to check whether SSO service app is installed.
     * @param packageName SSO service package name
     * @return {@link Boolean} status
     */
    private boolean isSSOServiceInstalled(String packageName) {
        
        // Asks the container for its installed packages; a null or empty result counts as not
        // installed.
        String[] installledPackages = ContainerAppPolicyManager.getInstance().getInstalledPackages();
        
        if (installledPackages == null || installledPackages.length == 0) {
            return false;
        }
        
        // Exact, case-sensitive match on the package name.
        List<String> installledApps = Arrays.asList(installledPackages);

        return installledApps.contains(packageName);
    }
    
    /**
     * Method to install SSO authentication service in protected container.
     * @param packageName SSO service package name
     * @param serviceType Type of SSO
     */
    final void installSSOAuthenticationService(final String packageName, final String serviceType) {
        
        // Only the "centrify" service type is installed; any other type just logs, which leaves
        // the install flag set in configureSSO.
        if ("centrify".equals(serviceType)) {

            // Installs from a fixed system path; the package name is not used by the install
            // itself, only passed on for retries.
            boolean isInstallInitiated = ContainerAppPolicyManager.getInstance().installApplication(
                    "/system/preloadedsso/ssoservice.apk_",
                    503, knoxContainerCallbackManager);
            // A false result means the install could not start, so a delayed retry is scheduled.
            if (!isInstallInitiated) {
                rescheduleInstall(packageName, serviceType);
            }
        } else {
            Logger3.info(loggerName, "SSO service type : ", serviceType, " is not supported");
        }
    }
    
    /**
     * Method is used to reschedule SSO authentication service installation.
     * @param packageName SSO service package name
     * @param serviceType Type of SSO
     */
    private synchronized void rescheduleInstall(final String packageName, final String serviceType) {
       
        // Called when a retry would exceed the limit: counters reset and the flag clears so the
        // next policy evaluation can try again.
        if (failedCounts >= MAX_ATTEMPTS) {
            Logger3.info(loggerName,
                    "Failed to install SSO authentication service even after maximum retries, will retry on next policy reevaluation");
            failedCounts= 0;
            isSSOServiceInstallInProgress = false;
            return;
        }
        // Delays grow linearly: 15000 ms, 30000 ms, then 45000 ms for the three retries.
        failedCounts++;

        // The task retries the install on the timer thread; a further failure calls
        // rescheduleInstall again, which may replace restartTimer with a new one.
        restartInstallSSOServiceTask = new TimerTask() {

            @Override
            public void run() {
                installSSOAuthenticationService(packageName, serviceType);
                cancel();
                // Lock held so the timer fields are changed only together with rescheduleInstall.
                synchronized (KnoxSSOManager.this) {
                    // The identity check stops a finished task from cancelling a newer timer that
                    // its own install call just scheduled.
                    if (restartInstallSSOServiceTask == this && restartTimer != null) {
                        restartTimer.cancel();
                        restartTimer = null;
                    }
                }
            }
        };

        // At most one retry is pending: an older timer and its task are cancelled before the new
        // one starts.
        if (restartTimer != null) {
            restartTimer.cancel();
            restartTimer = null;
        }
        restartTimer = new Timer();
        // Example: on the second failure failedCounts is 2, so the task runs after 2 × 15000 =
        // 30000 ms.
        restartTimer.schedule(restartInstallSSOServiceTask, failedCounts* INSTALL_RESTART_DELAY);
        Logger3.info(loggerName, "Rescheduled SSO authentication serivce installation after : " + (failedCounts* INSTALL_RESTART_DELAY));
    }
    
    /**
     * Method used to validate current policies and reschedule installation of SSO authentication service if required.
     */
    private synchronized void validateAndRescheduleInstall() {
        
        // Reschedules only while the current policy still enables SSO; otherwise the install flag
        // and counter are reset.
        DevicePolicies ps = application.getDeviceRegistry().getPrimaryState();
        
        if (ps == null) {
            Logger3.info(loggerName, "Device policies are null, so not scheduling SSO authentication service installation");
            isSSOServiceInstallInProgress = false;
            failedCounts = 0;
            return;
        }

        KnoxSsoPolicy knoxSsoPolicy = ps.getKnoxSsoPolicy();

        if (knoxSsoPolicy == null) {
            Logger3.info(loggerName, "Knox SSO policies are null, so not scheduling SSO authentication service installation");
            isSSOServiceInstallInProgress = false;
            failedCounts = 0;
            return;
        }
        if (!knoxSsoPolicy.configureKnoxAppsSso) {
            Logger3.info(loggerName, "SSO is not configured in the policy, so not scheduling SSO authentication service installation");
            isSSOServiceInstallInProgress = false;
            failedCounts = 0;
            return;
        }
        // Retry uses the current policy's package and service type.
        rescheduleInstall(knoxSsoPolicy.knoxSsoAuthServiceBundleId, knoxSsoPolicy.knoxSsoAuthServiceName);
    }
    
    /**
     * Method to process SSO logo image:
     * gets the BASE64 string of the logo file and sets it as customer info;
     * on success deletes the file and saves the logo CRC.
     */
    public void processSSOLogo() {
        
        // Same gates as the other entry points: container unlocked and SSO enabled in the current
        // policy.
        if (KnoxContainerState.CONTAINER_LOCKED.equals(application.getDeviceProfile())) {
            Logger3.info(loggerName, "Knox container is locked, so not processing SSO logo");
            return;
        }
        DevicePolicies ps = application.getDeviceRegistry().getPrimaryState();

        if (ps == null) {
            Logger3.info(loggerName, "Device policies are null, so not processing SSO logo");
            return;
        }

        KnoxSsoPolicy ssoPolicy = ps.getKnoxSsoPolicy();

        if (ssoPolicy == null) {
            Logger3.info(loggerName, "Knox SSO policies are null, so not processing SSO logo");
            return;
        }
        if (!ssoPolicy.configureKnoxAppsSso) {
            Logger3.info(loggerName, "SSO is not configured in the policy, so not processing SSO logo");
            return;
        }

        // Derives the same name as configureSSOLogo, so both look at the same file.
        String fileName = getImageFileName(ssoPolicy.knoxSsoCompanyLogoUrl);

        try {

            // Reads the file without the encrypted prefix, the one configureSSOLogo checks for.
            File inputFile = new File(ssoLogoImagePath, fileName);

            if(inputFile.exists()) {
                // The whole file is Base64-encoded into memory and sent as the logo data.
                String decryptedFileBase64Data = FileCrypto.encodeFileBase64(inputFile);
            
                    int returnValue = setCustomerInfo(ssoPolicy.knoxSsoAuthServiceName,
                            ssoPolicy.knoxSsoCompanyName, decryptedFileBase64Data, ssoPolicy.knoxSsoAuthServiceBundleId);
                    
                    // Status 0 counts as success. The file is then deleted and the CRC saved so
                    // configureCustomerInfo skips this logo next time. On failure both are kept,
                    // so a later attempt can reuse the file.
                    if(returnValue == 0) {
                        inputFile.delete();
                        saveSSOLogoCRCtoUserProfile(ssoPolicy);
                    } else {
                        Logger3.info(loggerName, "Unable to configure Knox sso customer info : " + returnValue);
                    }
            } else {
                Logger3.info(loggerName, "Processed SSO image file not available");
            }
        } catch (Exception e) {
           Logger3.warn(loggerName, e, "Exception while processing SSO logo image file");
        }
    }
    
    /**
     * Method to save SSO logo image CRC to userprofile.
     * @param ssoPolicy KnoxSsoPolicy instace
     */
    private void saveSSOLogoCRCtoUserProfile(KnoxSsoPolicy ssoPolicy) {
        try{
            // Saves the policy's CRC rather than one computed from the file.
            DeviceUtils.saveStringPreference("knox.sso.knoxSSOLogoData",
                    ssoPolicy.knoxSsoCompanyLogoCrc);
        } catch(Exception exception) {
            Logger3.warn(loggerName, exception, "Exception while saving SSO logo image data to userprofile : ");
        }
    }
    
    /**
     * Method to save SSO session details time out interval and last session timeout system time.
     * @param interval session timeout interval.
     * @param currentTime Last session timeout system time.
     */
    private void saveSSOSessionDetailstoUserProfile(long interval, long currentTime) {
        // The stored JSON always has both keys, which the readers fetch with getLong.
        JSONObject mainObject = new JSONObject();
        try {
            mainObject.put(SSO_SESSION_TIMEOUT_PERIOD, interval);
            mainObject.put(SSO_SESSION_LAST_TIMEOUT_SYSTEM_TIME, currentTime);
            // Replaces any previous session record.
            DeviceUtils.saveStringPreference("knox.sso.sessionInformation",
                    mainObject.toString());
        } catch(Exception exception) {
            Logger3.warn(loggerName, exception, "Exception while saving SSO logo image data to userprofile : ");
        }
    }
    
    /**
     * Method to get SSO logo image CRC from userprofile.
     * @return Knox SSO Logo crc.
     */
    private String getSSOLogoDataFromUserProfile() {
        // Returns the CRC saved after the last successful logo update.
        return DeviceUtils.getStringPreference("knox.sso.knoxSSOLogoData");
    }
    
    /**
     * Method to get SSO session details from userprofile.
     * @return SSO session details.
     */
    private String getSSOSessionDetailsFromUserProfile() {
        // A missing preference makes JSON parsing fail in the callers, which log a warning.
        return DeviceUtils.getStringPreference("knox.sso.sessionInformation");
    }
    
    /**
     * Method to get image file name from URL.
     * @param logoUrl SSO logo image url.
     * @return Filename of an image from URL.
     */
    public String getImageFileName(String logoUrl) {
        // Everything after the last '/', e.g. "x/y/logo.png" gives "logo.png"; with no '/',
        // lastIndexOf returns -1 and the whole string is returned.
        return logoUrl.substring(logoUrl.lastIndexOf('/') + 1);
    }
    
    /**
     * Task scheduled on restartTimer; its identity tells whether a finished task is still the
     * current one.
     */
    TimerTask restartInstallSSOServiceTask;
    /**
     * 15000 ms per retry step, multiplied by failedCounts.
     */
    private static final long INSTALL_RESTART_DELAY = 15 * 1000l;

    /**
     * Created anew for each retry and set to null when cancelled, so a non-null value means a
     * retry may be pending.
     */
    private Timer restartTimer;
}
