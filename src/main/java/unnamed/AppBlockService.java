/*
 * Watches the foreground app on a background loop and launches LockActivity when it matches one of
 * four policy-driven lists: blocked native apps, OOC apps, apps pending for compliance, and apps
 * that need a recent catalog authentication. applyBlockFlags and reloadBlockLists choose which
 * lists are loaded from bit flags. Only applyBlockFlags also sets running and starts the loop;
 * stop clears running so run returns. Settings blocking has its own gate: a scheduled
 * "BLOCK_SETTINGS" action, settingsBlocked and the stored compliance status decide, through
 * isSettingsLockActive, whether a Settings match locks the screen. A temporary excuse list exempts
 * packages from the native and OOC checks.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.Dao.model.devicepolicies.UIPolicyParam;
import com.zalrenex.maas360.android.control.services.intenthandlers.LockServiceIntentHandler;
import com.zalrenex.maas360.android.control.ui.LockActivity;
import com.zalrenex.maas360.android.control.ui.UIHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AppBlockService extends PendingRetryScheduler implements StringListHolder {

    /**
     * Static, so every instance shares it. It holds the display name of the last matched native or
     * OOC app. A compliance match, applyBlockFlags and stop set it to empty.
     */
    public static String                    blockedAppName     = "";
    /**
     * Static flag. It is set true when a native, OOC or compliance match is handled and false when
     * an authentication lock is shown; nothing else in this class resets it.
     */
    public static boolean                   blockedAppLaunched = false;

    /**
     * Volatile because run reads it on the polling thread while applyBlockFlags and stop write it
     * from other callers. False makes the loop exit after its current iteration.
     */
    public volatile boolean                 running            = false;
    /**
     * Only written through setSettingsBlocked. isSettingsLockActive combines it with the
     * compliance status.
     */
    private boolean                         settingsBlocked    = false;
    /**
     * Written only by setLock; nothing in this class reads it.
     */
    public volatile boolean                 locked             = false;
    private static final String             TAG                = DeviceUtils.getSimpleClassName(AppBlockService.class);
    /**
     * Maps a package name to its display name. A value of "Native Settings" marks the Settings
     * entry that starts the delayed settings block.
     */
    Map<String, String>                     nativeBlockedApps;
    /**
     * Maps a package name to the UI policy whose display text, priority and details are passed to
     * the lock screen.
     */
    Map<String, UIPolicyParam>              oocBlockedApps;
    /**
     * Package names exempted from the native and OOC checks. addExcuses creates it lazily, so it
     * may be null.
     */
    List<String>                            excuseList;
    /**
     * Pending apps that lock the screen while the stored compliance status is 0; null when
     * cleared.
     */
    List<AppInfo>                           complianceBlockedApps;
    /**
     * Apps whose launch needs a catalog authentication within the policy interval; null when
     * cleared.
     */
    List<AppInfo>                           authRequiredApps;

    /**
     * Synchronized setter; the volatile field makes the new value visible to the polling thread.
     */
    @Override
    public synchronized void setLock(boolean value) {
        Logger3.debug(TAG, "lock value being set to : " + value);
        locked = value;
    }

    /**
     * Reads four bits, and each one loads its list when set and clears it when not: 1 native, 8
     * OOC, 2 compliance, 4 authentication. For example, flags 5 (1|4) loads the native and
     * authentication lists and clears the OOC and compliance lists. Native and OOC start the loop
     * whenever a primary state exists. Compliance and authentication start it only when their load
     * returns a non-empty list.
     */
    @Override
    public void applyBlockFlags(int flags) {
        blockedAppName = "";

        if ((flags & 1) == 1) {
            if (null != application.getDeviceRegistry().getPrimaryState()) {
                nativeBlockedApps = application.getDeviceRegistry().getPrimaryState().getAppBlockPolicy().getBlockedNativeApps();
                running = true;
                ensureThreadRunning();
                // The settings delay timer is scheduled only when the native list holds the
                // Settings entry.
                if (nativeBlockedApps.containsValue("Native Settings")) {
                    Logger3.info(TAG, "Settings to be blocked : Starting timer");
                    startSettingsBlockTimer();
                }
            }
        } else {
            clearNativeApps();
        }

        if ((flags & 8) == 8) {
            if (null != application.getDeviceRegistry().getPrimaryState()) {
                oocBlockedApps = application.getDeviceRegistry().getPrimaryState().getAppBlockPolicy().getBlockedOocApps();
                running = true;
                ensureThreadRunning();
            }
        } else {
            clearOocApps();
        }

        if ((flags & 2) == 2) {
            if (loadComplianceApps()) {
                running = true;
                ensureThreadRunning();
            }
        } else {
            clearComplianceApps();
        }

        if ((flags & 4) == 4) {
            // Clearing first makes loadAuthApps fetch a fresh list, because it only fetches while
            // the field is null.
            clearAuthApps();// make sure the old app block list is cleared.
            if (loadAuthApps()) {
                running = true;
                ensureThreadRunning();
            }
        } else {
            clearAuthApps();
        }
    }

    /**
     * Starts the timer to block settings on Launch
     */
    private void startSettingsBlockTimer() {
        // Schedules only when no timer is pending. This avoids restarting a timer that is
        // already counting down.
        if ((null == getPendingIntent("BLOCK_SETTINGS"))) {
            // With a positive delay, any active settings block is lifted now and a
            // "BLOCK_SETTINGS" action is scheduled through LockServiceIntentHandler after that
            // delay. With a delay of zero or less, the block is applied at once.
            long settingsLockBlockTime = application.getControlService().getSettingsBlockDelay();
            Logger3.info(TAG, "Time Before settings Block : " + settingsLockBlockTime);
            if (settingsLockBlockTime > 0) {
                // setSettingsBlocked also removes the stored "BLOCK_SETTINGS" intent, which is why
                // putPendingIntent has to come after it.
                if (isSettingsLockActive()) {
                    setSettingsBlocked(false);
                }
                putPendingIntent("BLOCK_SETTINGS",
                                 IntentLauncher.scheduleActionWithoutExtras(application.getApplicationContext(),
                                                                              settingsLockBlockTime,
                                                                              "BLOCK_SETTINGS",
                                                                              LockServiceIntentHandler.class));
            } else {
                setSettingsBlocked(true);
            }
        }
    }

    /**
     * This function will be used to ascertain if settings are
     * accessible at all from the app blocking standpoint
     * (depends on the timeout & compliance state)
     * 
     * @return true if settings should be blocked, false otherwise
     */
    public boolean isSettingsLockActive() {
        // Status 1 blocks whenever settingsBlocked is set. Status 0 also needs the control service
        // to enforce the settings block. Any other status gives false. Example: status 0, not
        // enforced and settingsBlocked true gives false.
        int complianceStatus = application.getAccountService().getPreferenceStore().getInt("ComplianceStatus");
        return (
               (complianceStatus == 1 && settingsBlocked) ||
                       (complianceStatus == 0 &&
                       application.getControlService().isSettingsBlockEnforced() && settingsBlocked)
                );
    }

    @Override
    public void setSettingsBlocked(boolean settingsBlocked) {
        this.settingsBlocked = settingsBlocked;
        // Any change, block or unblock, also drops a scheduled timer, so startSettingsBlockTimer
        // can schedule a new one.
        removePendingIntent("BLOCK_SETTINGS");
    }

    /** Whether the block (lock) service's watch loop is running. */
    @Override
    public boolean isServiceRunning() {
        return running;
    }

    @Override
    public void stop() {
        // The loop sees the false flag after at most one 500 ms sleep and returns; stop leaves the
        // loaded lists in place.
        running = false;
        blockedAppName = "";
        // Also drops any pending settings timer through setSettingsBlocked.
        setSettingsBlocked(false);
    }

    @Override
    public void reloadBlockLists(int flags) {

        if ((flags & 1) == 1) {
            if (null != application.getDeviceRegistry().getPrimaryState()) {
                nativeBlockedApps = application.getDeviceRegistry().getPrimaryState().getAppBlockPolicy().getBlockedNativeApps();
                if (nativeBlockedApps.containsValue("Native Settings")) {
                    Logger3.info(TAG, "Settings to be blocked : Starting timer");
                    startSettingsBlockTimer();
                }
            }
        } else {
            clearNativeApps();
        }

        if ((flags & 8) == 8) {
            if (null != application.getDeviceRegistry().getPrimaryState()) {
                oocBlockedApps = application.getDeviceRegistry().getPrimaryState().getAppBlockPolicy().getBlockedOocApps();
            }
        } else {
            clearOocApps();
        }

        if ((flags & 2) == 2) {
            // The return value is ignored. With status 0 an existing list is kept as is, because
            // loadComplianceApps only fetches when the field is null.
            loadComplianceApps();
        } else {
            clearComplianceApps();
        }

        if ((flags & 4) == 4) {
            clearAuthApps();// make sure the old app block list is cleared.
            loadAuthApps();
        } else {
            clearAuthApps();
        }
    }

    /**
     * Appends only names not already present, so repeated calls keep one entry per package. The
     * parameter shadows the field, hence the this. prefix.
     */
    @Override
    public void addExcuses(List<String> excuseList) {
        if (this.excuseList == null) {
            this.excuseList = new ArrayList<String>();
        }

        for (String excusedApp : excuseList) {
            if (!this.excuseList.contains(excusedApp)) {
                Logger3.debug(TAG, "Adding ", excusedApp, " to the temp Excuse list.");
                this.excuseList.add(excusedApp);
            }
        }
    }

    /**
     * Takes a semicolon-separated list: "a;;b" removes a and b and skips the empty piece. Nothing
     * is removed if no excuse list was ever created.
     */
    @Override
    public void removeExcuses(String appID) {
        if (DeviceUtils.isNotEmpty(appID)) {
            String[] appIds = appID.split(";");
            for (String id : appIds) {
                if (DeviceUtils.isNotEmpty(id)) {
                    Logger3.debug(TAG, "Removing ", id, " from the temp Excuse list.");
                    if (null != excuseList) {
                        excuseList.remove(id);
                    }
                }
            }
        } else {
            Logger3.debug(TAG, "Can not remove anything from execuse list as app ID is empty.");
        }
    }

    @Override
    public List<String> getExcuseList() {
        return excuseList;
    }

    @SuppressLint("InlinedApi")
    @Override
    public void run() {
        // appPackage keeps its previous value when a poll finds no task or foreground process.
        String appPackage = "";
        String lastAppPackage = "";
        ActivityManager am = (ActivityManager) ControlApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        while (running) {
            try {
                // The sleep comes first, so the first check happens 500 ms after the loop starts
                // and a stop takes effect within one sleep.
                Thread.sleep(500);// Poll after every 500ms.
                // Before API 21 the top task's activity gives the foreground package. From API 21
                // on, the first process marked IMPORTANCE_FOREGROUND is used, taking the first
                // entry of its package list.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    // Use getRunningTasks before Lollipop(<5.0)
                    List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
                    if (taskInfo != null) {
                        for (ActivityManager.RunningTaskInfo task : taskInfo) {
                            if (task != null) {
                                appPackage = task.topActivity.getPackageName();
                                // Returns an empty string if the package is unchanged
                                // and is not a blocked native app.
                                appPackage = filterPackage(appPackage, lastAppPackage);

                            }
                        }
                    } else {
                        Logger3.warn(TAG, "getRunningTasks is null, waiting 500ms");
                    }
                } else {
                    // Use getRunningAppProcesses.
                    List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
                    if (procInfos != null) {
                        for (ActivityManager.RunningAppProcessInfo info : procInfos) {
                            if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                                appPackage = info.pkgList[0];
                                appPackage = filterPackage(appPackage, lastAppPackage);
                                break;
                            }
                        }
                    } else {
                        Logger3.warn(TAG, "getRunningAppProcesses is null, waiting 500ms");
                    }
                }

                // An empty package, either the initial value or one filtered as unchanged, skips
                // every check for this poll.
                if (DeviceUtils.isNotEmpty(appPackage)) {
                    // Only the compliance branch sets it, so after a native or OOC match the
                    // authentication check below still runs.
                    boolean isBlocked = false;
                    // If the topActivity is blocked native app, OOC apps or settings.
                    if ((null != nativeBlockedApps && nativeBlockedApps.containsKey(appPackage.trim()))
                        && (excuseList == null || !excuseList.contains(appPackage.trim()))) {
                        // Native matches are tested first, then OOC, then compliance. An excused
                        // package skips the native and OOC branches but still reaches the
                        // compliance and authentication checks.
                        blockedAppName = nativeBlockedApps.get(appPackage.trim());
                        Logger3.debug(TAG, "User trying to launch blocked native app");
                        blockedAppLaunched = true;
                        // A Settings match is ignored until isSettingsLockActive turns true, so
                        // the delay timer and compliance state decide when Settings gets locked.
                        if (blockedAppName.equalsIgnoreCase("Native Settings")
                            && !isSettingsLockActive()) {
                            Logger3.info(TAG, "Settings to be blocked : Waiting for timeout");
                        } else {
                            // TYPE 4 marks the native case for LockActivity. NEW_TASK with
                            // CLEAR_TASK starts it in a fresh task, and EXCLUDE_FROM_RECENTS keeps
                            // it out of the recents list.
                            Intent intent = new Intent(application.getApplicationContext(), LockActivity.class);
                            intent.putExtra("TYPE", 4);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                                            | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                            | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            application.startActivity(intent);
                        }

                    } else if ((null != oocBlockedApps && oocBlockedApps.containsKey(appPackage.trim()))
                               && (excuseList == null || !excuseList.contains(appPackage.trim()))) {
                        // The OOC entry supplies the display name, priority and details.
                        // details.details must be an ArrayList for these casts; any other list
                        // type throws, and the catch at the end of the loop logs it.
                        UIPolicyParam details = oocBlockedApps.get(appPackage.trim());
                        blockedAppName = details.displayText;
                        int priority = details.priority;
                        List<String> details2 = (ArrayList<String>) details.details;
                        Logger3.debug(TAG, "User trying to launch blocked ooc app");
                        blockedAppLaunched = true;
                        if (blockedAppName.equalsIgnoreCase("Native Settings")
                            && !isSettingsLockActive()) {
                            Logger3.info(TAG, "Settings to be blocked : Waiting for timeout");
                        } else {

                            Intent intent = new Intent(application.getApplicationContext(), LockActivity.class);
                            // TYPE 7 plus POLICY_TYPE and POLICY_DETAILS carries the OOC policy to
                            // LockActivity.
                            intent.putExtra("TYPE", 7);
                            intent.putExtra("POLICY_TYPE", priority);
                            intent.putExtra("POLICY_DETAILS", (ArrayList<String>) details2);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                                            | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                            | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            application.startActivity(intent);
                        }
                    } else if (null != complianceBlockedApps && !complianceBlockedApps.isEmpty()) {
                        /*
                         * If the current app is non-compliant. See if it is in
                         * the pending list.
                         */
                        Iterator<AppInfo> iCompliance = complianceBlockedApps.iterator();
                        // Compares package names ignoring case and stops at the first match.
                        // blockedAppName is emptied because compliance entries carry no display
                        // name.
                        while (iCompliance.hasNext()) {
                            AppInfo app = iCompliance.next();
                            if (app.getPackageName2().equalsIgnoreCase(appPackage.trim())) {
                                Logger3.info(TAG, app.getServerId(), " app being launched. Needs to be blocked.");
                                Intent intent = new Intent(application.getApplicationContext(), LockActivity.class);
                                intent.putExtra("TYPE", 5);
                                blockedAppLaunched = true;
                                blockedAppName = "";
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                application.startActivity(intent);
                                isBlocked = true;
                                break;
                            }
                        }
                    }

                    /*
                     * If the current app is installed and requires to be always
                     * authenticated. See if it is in authentication list
                     */
                    if (null != authRequiredApps && !authRequiredApps.isEmpty() && !isBlocked) {
                        // Runs for any package not locked by the compliance branch. The first
                        // case-insensitive match shows the TYPE 6 lock only when isAuthenticated
                        // returns false.
                        Iterator<AppInfo> iAuth = authRequiredApps.iterator();
                        while (iAuth.hasNext()) {
                            AppInfo app = iAuth.next();
                            if (app.getPackageName2().equalsIgnoreCase(appPackage.trim())) {
                                Logger3.info(TAG, app.getServerId(), " app being launched. Requires authentication.");

                                if (!isAuthenticated()) {
                                    Intent intent = new Intent(application.getApplicationContext(), LockActivity.class);
                                    blockedAppLaunched = false;
                                    intent.putExtra("TYPE", 6);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    application.startActivity(intent);
                                }
                                break;
                            }
                        }
                    }

                    // Stored only after a non-empty package was checked, so filterPackage can
                    // blank the same package on the next poll.
                    lastAppPackage = appPackage;

                }
            } catch (Exception e) {
                // An exception in one poll is logged and the loop goes on to the next sleep.
                Logger3.warn(TAG, e, "Exception in run: ");
            }
        }// while running end.
    }

    /**
     * Returns "" when the package equals the last checked one and is not a blocked native app. A
     * still-open OOC, compliance or authentication app is therefore checked only when it first
     * comes to the front, while a repeated native match is checked again on every poll. When
     * nativeBlockedApps is null, the package is always returned unchanged.
     */
    private String filterPackage(String topActivity, String lastApp) {
        String activity = topActivity;

        if (null != activity && activity.equals(lastApp) &&
            (null != nativeBlockedApps && !nativeBlockedApps.containsKey(activity.trim()))) {
            // Previous app is non-blocked. So top Activity would be the old one.
            activity = "";
        }
        return activity;
    }

    /**
     * @return true if the last app catalog authentication is still within the
     * configured authentication interval
     */
    private boolean isAuthenticated() {
        ControlApplication appContext = ControlApplication.getInstance();
        String lastAuthenticationTimeStr = appContext.getAccountService().getPreferenceStore()
                .getString("AppCatalogAuthenticationTime");
        Logger3.debug(TAG, "SESSION : last authenticated", lastAuthenticationTimeStr);
        if (lastAuthenticationTimeStr != null && !lastAuthenticationTimeStr.equals("")) {
            try {
                // Elapsed seconds are (now - last time) / 1000, and the login counts as valid
                // while they do not exceed the interval. Example: a login 20,000 ms ago with
                // interval 30 gives 20 > 30 false, so true is returned; at 40,000 ms false is
                // returned. A missing or unparsable time or interval, or a time of zero or less,
                // gives false.
                long lastAuthenticationTime = Long.parseLong(lastAuthenticationTimeStr.trim());

                String authenticationIntervalStr = appContext.getDeviceRegistry().getBroadcaster()
                        .getPolicyValue("APP_CATALOG_POLICY", "APP_CATALOG_AUTHENTICATION_INTERVAL");
                Logger3.debug(TAG, "SESSION : authentication interval", authenticationIntervalStr);
                long authenticationInterval = Long.parseLong(authenticationIntervalStr);
                if (lastAuthenticationTime > 0) {
                    boolean isValid = ((System.currentTimeMillis() - lastAuthenticationTime) / 1000) > authenticationInterval;
                    return !isValid;
                }
            } catch (Exception e) {

            }
        }
        return false;
    }

    @Override
    public void refreshLockScreen() {
        // Sends message 1 only when the current UI handler is LockActivity's handler, compared by
        // class name; otherwise nothing happens.
        UIHandler uiHandler = getControlApplication().getUiHandler();
        if (uiHandler != null) {
            if (uiHandler.getName2().equals(LockActivity.LockActivityHandler.class.getName())) {
                uiHandler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * Status 0 fetches the pending apps only when no list is held yet; any other status clears the
     * list. Returns true only for a non-empty list, which applyBlockFlags uses to decide whether
     * to start the loop.
     */
    private boolean loadComplianceApps() {
        PreferenceStore2 preferenceStore = application.getAccountService().getPreferenceStore();
        int complianceStatus = preferenceStore.getInt("ComplianceStatus");

        if (complianceStatus == 0) {
            if (complianceBlockedApps == null) {
                complianceBlockedApps = (List<AppInfo>) AppCatalogRouter.getInstance().getPendingApps();
            }
        } else {
            clearComplianceApps();
        }
        return (complianceBlockedApps != null && complianceBlockedApps.size() > 0) ? true : false;
    }

    /**
     * Fetches the updatable apps only while the field is null, so callers clear it first to force
     * a refresh. Returns true only for a non-empty list.
     */
    private boolean loadAuthApps() {
        if (authRequiredApps == null) {
            authRequiredApps = (List<AppInfo>) AppCatalogRouter.getInstance().getUpdatableApps();
        }
        return (authRequiredApps != null && authRequiredApps.size() > 0) ? true : false;
    }

    /**
     * Each clear helper empties the collection and then drops the reference, so the run loop's
     * null checks skip that category until it is loaded again.
     */
    private void clearAuthApps() {
        if (authRequiredApps != null) {
            authRequiredApps.clear();
            authRequiredApps = null;
        }
    }

    private void clearComplianceApps() {
        if (complianceBlockedApps != null) {
            complianceBlockedApps.clear();
            complianceBlockedApps = null;
        }
    }

    private void clearNativeApps() {
        if (nativeBlockedApps != null) {
            nativeBlockedApps.clear();
            nativeBlockedApps = null;
        }
    }

    private void clearOocApps() {
        if (oocBlockedApps != null) {
            oocBlockedApps.clear();
            oocBlockedApps = null;
        }
    }
}
