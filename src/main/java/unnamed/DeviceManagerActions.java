/*
 * Turns device-management requests into service intents, notifications and toasts. Most operations
 * look up a handler class in handlerClasses, keyed by an application string property, and send it
 * an intent with an action and an ACTION_BUNDLE of extras; when no class is registered they log,
 * fall back to a local service, or, for a single-app removal, prompt the user through a
 * notification and a repeating timer. Selective-wipe work shares the WIPE_APPID_LIST preference:
 * close() writes it, clear() reads it to block apps, and commit() reads it to unblock them, then
 * deletes it. removeValue() and flush() share the removedApps list that feeds one summary
 * notification.
 */
package unnamed;

import android.support.v4.app.NotificationCompat;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.Dao.model.Action;
import com.zalrenex.maas360.android.control.lib.rulesengine.IFeatureService;
import com.zalrenex.maas360.android.control.services.intenthandlers.ActionIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.ControlAgentIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.DeviceManagerIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.PersistentService;
import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceManagerActions extends PendingRetryScheduler implements PolicyStore
{
    static final String logTag = DeviceUtils.prefixWithClassName("DeviceManager",
            DeviceManagerActions.class);
    /**
     * Created lazily by getTimer() and then reused, so every prompt task from putAction runs on
     * this one timer thread.
     */
    private Timer timer;
    /**
     * Holds only the most recently scheduled prompt task; earlier tasks keep running on the timer
     * until they cancel themselves.
     */
    private TimerTask timerTask;
    /**
     * Repeat interval in milliseconds (60 s) between uninstall prompts; the first run is
     * separately delayed by 60000 ms.
     */
    private int timerPeriod = 60000;
    /**
     * Names of apps already reported in the summary notification, most recent first, because
     * removeValue inserts at index 0; flush() empties it.
     */
    private List<String> removedApps = new ArrayList<String>();
    /**
     * Static and assigned each time a notification is posted, so the prompt task in putAction can
     * cancel the notification that showUninstallNotification posted.
     */
    static NotificationManager notificationManager;
    /**
     * Maps an application property value to the service class that handles that capability;
     * lookups use the property value, not the literal key, so a type must be registered under the
     * same value the property returns.
     */
    private Map<String, Class<?>> handlerClasses = new HashMap<String, Class<?>>();

    @Override
    public Map<String, Class<?>> getFieldTypes()
    {
        return this.handlerClasses;
    }

    @Override
    public void putType(String type, Class valueType)
    {
        this.handlerClasses.put(type, valueType);
    }

    @Override
    public void release()
    {
        // If no class is registered, the recommended apps stay installed, but the hidden-app
        // shortcuts below are still removed.
        Class targetClass = handlerClasses.get(application.getStringProperty(
                "UNINSTALL_PACKAGE_INTENT"));
        if (targetClass != null)
        {
            List<? extends AppInfo> infos = AppCatalogRouter.getInstance().getRecommendedApps();
            // Only apps the catalog reports as installed get an uninstall intent, so each intent
            // names a package that is present; data removal is always requested.
            for (AppInfo info : infos)
            {
                if (AppCatalogUtils.isAppInstalled(info.getPackageName2()))
                {
                    Intent uninstallAppIntent = new Intent(application, targetClass);
                    Bundle bundle = new Bundle();
                    bundle.putString("UNINSTALL_PACKAGE_NAME",
                            info.getPackageName2());
                    bundle.putBoolean("UNINSTALL_PACKAGE_REMOVE_DATA",
                            true);
                    uninstallAppIntent.putExtra("ACTION_BUNDLE", bundle);
                    uninstallAppIntent
                            .setAction("UNINSTALL_PACKAGE_INTENT");
                    IntentLauncher.startServiceSafely(application, uninstallAppIntent);
                }
            }
        }
        else
        {
            Logger3.info(logTag, "Selective Wipe: remove Apps has been neglected as no DM can "
                    + "take care of it.");
        }
        // Runs whether or not a handler was found, so hidden-app shortcuts are removed even when
        // apps cannot be uninstalled.
        List<? extends AppInfo> hiddenApps = AppCatalogRouter.getInstance().getHiddenApps();
        for (AppInfo info : hiddenApps)
        {
            WebClipShortcutHelper.removeShortcut(info);
        }
    }

    @Override
    public void close()
    {
        // Same uninstall dispatch as release(), but for featured apps, and it also records which
        // apps were wiped so clear() and commit() can block and later unblock them.
        Class targetClass = handlerClasses.get(application.getStringProperty(
                "UNINSTALL_PACKAGE_INTENT"));
        if (targetClass != null)
        {
            // Built as server ids joined by ';', for example two installed apps with ids 12 and 40
            // give "12;40"; it stays null when nothing was installed, and then the preference is
            // left untouched.
            String wipeAppList = null;
            List<? extends AppInfo> infos = AppCatalogRouter.getInstance().getFeaturedApps();
            for (AppInfo info : infos)
            {
                if (AppCatalogUtils.isAppInstalled(info.getPackageName2()))
                {
                    Intent uninstallAppIntent = new Intent(application, targetClass);
                    Bundle bundle = new Bundle();
                    bundle.putString("UNINSTALL_PACKAGE_NAME",
                            info.getPackageName2());
                    bundle.putBoolean("UNINSTALL_PACKAGE_REMOVE_DATA",
                            true);
                    uninstallAppIntent.putExtra("ACTION_BUNDLE", bundle);
                    uninstallAppIntent
                            .setAction("UNINSTALL_PACKAGE_INTENT");
                    IntentLauncher.startServiceSafely(application, uninstallAppIntent);
                    if (wipeAppList == null)
                    {
                        wipeAppList = info.getServerId();
                    }
                    else
                    {
                        wipeAppList += ";" + info.getServerId();
                    }
                }
            }
            // Stored only when at least one app was uninstalled, which overwrites any earlier list
            // rather than adding to it.
            if (wipeAppList != null)
            {
                application.getAccountService().getPreferenceStore()
                        .updateString("WIPE_APPID_LIST", wipeAppList);
            }
        }
        else
        {
            Logger3.info(logTag, "Selective Wipe: remove Apps has been neglected as no DM can "
                    + "take care of it.");
        }
    }

    @Override
    public void clear()
    {
        // Needs both a blacklist handler and a non-empty WIPE_APPID_LIST; otherwise it does
        // nothing and does not log.
        Class targetClass = handlerClasses
                .get(application.getStringProperty("BLACKLIST_APPS"));
        String wipeAppList = application.getAccountService().getPreferenceStore()
                .getString("WIPE_APPID_LIST");
        if (targetClass != null && DeviceUtils.isNotEmpty(wipeAppList))
        {
            String[] appNameList = wipeAppList.split(";");
            ArrayList<String> appIds = new ArrayList<String>();
            // Each stored server id is turned into an app name by the catalog, so the handler
            // receives names, not ids; an id the catalog cannot resolve adds whatever getAppName
            // returns for it.
            for (String appId : appNameList)
            {
                AppCatalogRouter catalogRouter = AppCatalogRouter.getInstance();
                String appName = catalogRouter.getAppName(appId);
                appIds.add(appName);
            }
            Intent blackListAppsIntent = new Intent(application, targetClass);
            blackListAppsIntent.setAction("BLACKLIST_APPS");
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("BLACKLIST_APP_IDS_EXTRA", appIds);
            blackListAppsIntent.putExtra("ACTION_BUNDLE", bundle);
            IntentLauncher.startServiceSafely(application, blackListAppsIntent);
            Logger3.info(logTag, "Blocking appId on selective wipe:", wipeAppList);
        }

    }

    @Override
    public void commit()
    {
        // The handler is looked up under the BLACKLIST_APP_IDS_EXTRA property, and the same string
        // is sent as the intent action; the names go under REMOVE_BLACKLIST_APP_IDS_EXTRA.
        Class targetClass = handlerClasses
                .get(application.getStringProperty(
                        "BLACKLIST_APP_IDS_EXTRA"));
        PreferenceStore2 logPreferenceStore = application.getAccountService()
                .getPreferenceStore();
        String wipeAppList = logPreferenceStore.getString("WIPE_APPID_LIST");
        // Nothing happens unless close() stored a list earlier.
        if (DeviceUtils.isNotEmpty(wipeAppList))
        {
            String[] appIdsList = wipeAppList.split(";");
            ArrayList<String> appIds = new ArrayList<String>();
            for (String appId : appIdsList)
            {
                AppCatalogRouter catalogRouter = AppCatalogRouter.getInstance();
                String appName = catalogRouter.getAppName(appId);
                appIds.add(appName);
            }
            if (targetClass != null)
            {
                Intent blackListAppsIntent = new Intent(application, targetClass);
                blackListAppsIntent.setAction("BLACKLIST_APP_IDS_EXTRA");
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("REMOVE_BLACKLIST_APP_IDS_EXTRA",
                        appIds);
                blackListAppsIntent.putExtra("ACTION_BUNDLE", bundle);
                IntentLauncher.startServiceSafely(application, blackListAppsIntent);
                Logger3.info(logTag, "UnBlocking appId on selective wipe:", wipeAppList);
            }
            // The stored list is removed even when no handler was found, so the unblock request is
            // never retried after this call.
            logPreferenceStore.removeKey("WIPE_APPID_LIST");
        }

    }

    @Override
    public void reset()
    {
        Logger3.info(logTag, "Clean up on Remove control: Uninstalling first party apps");
        // First-party apps are uninstalled before the cleanup intent is sent, so both steps go
        // through the handler registered for UNINSTALL_PACKAGE_INTENT.
        uninstallFirstPartyApps();
        Class targetClass = handlerClasses
                .get(application.getStringProperty("CLEANUP_ON_REMOVE_MDM_CONTROL"));
        // With a cleanup handler the completion is left to that handler; without one, the
        // completion intent is sent straight to ControlAgentIntentHandler so the caller still gets
        // a completion signal.
        if (targetClass != null)
        {
            Intent resetCorpControlIntent = new Intent(application, targetClass);
            resetCorpControlIntent.setAction("CLEANUP_ON_REMOVE_MDM_CONTROL");
            IntentLauncher.startServiceSafely(application, resetCorpControlIntent);
            Logger3.info(logTag,
                    "Cleanup on Remove Corp Control: Clean up Control is sent to supported Device manager class."
                            + targetClass.getName());
        }
        else
        {
            Logger3.info(logTag,
                    "Cleanup on Remove Corp Control: MaaS360 is the DM ,it can not remove apps,certs automatically,so raising clean up complete intent.");
            Intent resetCorpControlIntent = new Intent(application, ControlAgentIntentHandler.class);
            resetCorpControlIntent.setAction("CLEANUP_ON_REMOVE_MDM_CONTROL_COMPLETION_INTENT");
            IntentLauncher.startServiceSafely(application, resetCorpControlIntent);
        }
    }

    /**
     * Asks the uninstall handler to remove every package that MaaS360AppUtils lists for this app's
     * package name; packages the account provider reports as not installed are only logged.
     */
    public void uninstallFirstPartyApps()
    {
        Class targetClass = handlerClasses
                .get(application.getStringProperty("UNINSTALL_PACKAGE_INTENT"));
        if (targetClass != null)
        {
            List<String> firstPartyApps = MaaS360AppUtils.getAllPackageNames(ControlApplication
                    .getInstance().getPackageName());
            for (String packageName : firstPartyApps)
            {
                if (application.getAccountProvider().isInstalled(packageName))
                {
                    Intent uninstallAppIntent = new Intent(application, targetClass);
                    Bundle bundle = new Bundle();
                    bundle.putString("UNINSTALL_PACKAGE_NAME",
                            packageName);
                    bundle.putBoolean("UNINSTALL_PACKAGE_REMOVE_DATA",
                            true);
                    uninstallAppIntent.putExtra("ACTION_BUNDLE", bundle);
                    uninstallAppIntent
                            .setAction("UNINSTALL_PACKAGE_INTENT");
                    IntentLauncher.startServiceSafely(application, uninstallAppIntent);
                    Logger3.info(logTag, "About to uninstall - ", packageName);
                }
                else
                {
                    Logger3.info(logTag, packageName, " package not installed.");
                }
            }
        }
        else
        {
            Logger3.info(logTag,
                    "Invalid target. Not proceeding with uninstallation of first party apps.");
        }
    }

    @Override
    public void remove(String appName)
    {
        // Builds the message from a format resource filled with the app name resource, then adds "
        // : appName" when one is given; the toast is posted to the main handler because Toast must
        // be shown from a thread with a Looper.
        String expressionStr = application.getString(StringResources.new_app_installed_append);
        String message = String.format(expressionStr, application.getString(StringResources.app_name));
        if (DeviceUtils.isNotEmpty(appName))
        {
            message = message + " : " + appName;
        }
        final String toastMessage = message;
        getControlApplication().getMainHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                Toast.makeText(ControlApplication.getInstance(), toastMessage, Toast.LENGTH_LONG)
                        .show();
            }
        });
    }

    @Override
    public void removeEntry(String appName)
    {
        // Same toast pattern as remove(), using the install-failure text; an empty or null appName
        // leaves the suffix off.
        String expressionStr = application.getString(StringResources.app_installed_failed);
        String message = String.format(expressionStr, application.getString(StringResources.app_name));
        if (!TextUtils.isEmpty(appName))
        {
            message = message + " : " + appName;
        }
        final String toastMessage = message;
        getControlApplication().getMainHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                Toast.makeText(ControlApplication.getInstance(), toastMessage, Toast.LENGTH_LONG)
                        .show();
            }
        });
    }

    @Override
    public void containsKey(String appName)
    {
        // Unlike remove(), appName is passed as the second format argument instead of being
        // appended, so the resource text decides where it appears.
        String expressionStr = application
                .getString(StringResources.new_app_installed_in_knox);
        final String message = String.format(expressionStr,
                application.getString(StringResources.app_name), appName);
        getControlApplication().getMainHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                Toast.makeText(ControlApplication.getInstance(), message, Toast.LENGTH_LONG)
                        .show();
            }
        });
    }

    @Override
    public void delete(String appName)
    {
        // Install-failure counterpart of containsKey(), with the same two format arguments and a
        // main-thread toast.
        String expressionStr = application
                .getString(StringResources.app_installed_failed_in_knox);
        final String message = String.format(expressionStr,
                application.getString(StringResources.app_name), appName);
        getControlApplication().getMainHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                Toast.makeText(ControlApplication.getInstance(), message, Toast.LENGTH_LONG)
                        .show();
            }
        });
    }

    @Override
    public String getName()
    {
        // Builds a comma-separated list of vendor management labels, each followed by a version in
        // parentheses when one is known; the ", " separator is added only when something is
        // already in the buffer.
        StringBuffer managers = new StringBuffer();
        if (VendorSdkDetector.isSamsungEnterpriseSdkSupported())
        {
            StringBuffer samsungDM = new StringBuffer();
            samsungDM.append("SAFE");

            String version = VendorSdkDetector.getSamsungEnterpriseSdkVersion();
            if (DeviceUtils.isNotEmpty(version))
            {
                samsungDM.append(" (").append(version).append(")");
            }

            ControlApplication controlApp = ControlApplication.getInstance();
            // The second vendor label and its identity string are added only after the app is
            // activated.
            if (controlApp.isActivated())
            {
                String knoxVersion = controlApp.getDeviceIdentity();
                samsungDM.append(", ").append("Knox");

                if (DeviceUtils.isNotEmpty(knoxVersion))
                {
                    samsungDM.append(" (").append(knoxVersion).append(")");
                }
            }

            if (managers.length() == 0)
            {
                managers = managers.append(samsungDM);
            }
            else
            {
                managers = managers.append(", ").append(samsungDM);
            }
        }
        if (application.isAndroidPlatformInstalled()
                && ContainerContext.getInstance().getStatusHandler().getAccountInfo().isLenovoAdvancedManagementEnabled())
        {
            if (managers.length() == 0)
            {
                managers = managers.append("Lenovo MDM");
            }
            else
            {
                managers = managers.append(", ").append("Lenovo MDM");
            }
        }
        // A failure while evaluating features is logged at debug level and swallowed, so entries
        // added before the failure are still returned and later ones are skipped.
        try
        {
            IFeatureService featureService = ControlApplication.getInstance()
                    .getFeatureService();
            if (featureService.evaluateFeature("motoEdmSupport"))
            {
                if (managers.length() == 0)
                {
                    managers = managers.append("Motorola EDM");
                }
                else
                {
                    managers = managers.append(", ").append("Motorola EDM");
                }
            }

            if (featureService.evaluateFeature("lgMdmSupport"))
            {
                StringBuffer lgDM = new StringBuffer();
                lgDM.append("LG MDM");

                String lgVersion = VendorSdkDetector.getLgMdmVersion();
                if (DeviceUtils.isNotEmpty(lgVersion))
                {
                    lgDM.append(" (").append(lgVersion).append(")");
                }

                if (managers.length() == 0)
                {
                    managers = managers.append(lgDM);
                }
                else
                {
                    managers = managers.append(", ").append(lgDM);
                }
            }

            if (featureService.evaluateFeature("kindleFireCheck"))
            {
                StringBuffer amazonDM = new StringBuffer();
                amazonDM.append("Amazon DPM");

                String amazonSdkVersion = VendorSdkDetector.getLegacyVersion();
                if (DeviceUtils.isNotEmpty(amazonSdkVersion))
                {
                    amazonDM.append(" (").append(amazonSdkVersion).append(")");
                }

                if (managers.length() == 0)
                {
                    managers = managers.append(amazonDM);
                }
                else
                {
                    managers = managers.append(", ").append(amazonDM);
                }
            }
        }
        catch (Exception e)
        {
            Logger3.debug(logTag, "Error executing droid relevance");
        }
        return managers.toString();
    }

    @Override
    public void load()
    {
        // Asks the cert-removal handler to remove installed certs, then notifies the corp settings
        // handler; with no handler registered it only logs.
        Class targetClass = handlerClasses
                .get(application.getStringProperty("REMOVE_INSTALLED_CERTS"));

        if (targetClass != null)
        {
            Intent installCertsIntent = new Intent(application, targetClass);
            installCertsIntent.setAction("REMOVE_INSTALLED_CERTS");
            IntentLauncher.startServiceSafely(application, installCertsIntent);
            Logger3.info(logTag, "Sending intent to remove installed certs. ");
            DeviceUtils.notifyCorpSettingsHandler();
        }
        else
        {
            Logger3.info(logTag, "Capability to remove certs is not avaialble with the app. ");
        }
    }

    @Override
    public void save()
    {
        // Dispatch only: this class starts the install intent and keeps no state about the result.
        Class targetClass = handlerClasses
                .get(application.getStringProperty("INSTALL_CERTS_INTENT"));

        if (targetClass != null)
        {
            Intent installCertsIntent = new Intent(application, targetClass);
            installCertsIntent.setAction("INSTALL_CERTS_INTENT");
            IntentLauncher.startServiceSafely(application, installCertsIntent);
            Logger3.info(logTag, "Sending intent to install certs. ");
        }
        else
        {
            Logger3.info(logTag, "Capability to install certs is not avaialble with the app. ");
        }
    }

    @Override
    public void sync()
    {
        Intent persistServiceIntent;
        // A registered handler receives ENABLE_PERSISTENT_SERVICE; otherwise the local
        // PersistentService is started directly, with no action set.
        Class tragetPersistenService = getFieldTypes().get(ControlApplication.getInstance()
                .getStringProperty("ENABLE_PERSISTENT_SERVICE"));
        if (tragetPersistenService != null)
        {
            persistServiceIntent = new Intent(application, tragetPersistenService);
            persistServiceIntent.setAction("ENABLE_PERSISTENT_SERVICE");
            IntentLauncher.startServiceSafely(application, persistServiceIntent);
        }
        else
        {
            persistServiceIntent = new Intent();
            persistServiceIntent.setClass(application, PersistentService.class);
            IntentLauncher.startServiceSafely(application, persistServiceIntent);
        }

    }

    @Override
    public void refresh()
    {
        Intent persistentServiceIntent;
        // A registered handler receives DISABLE_PERSISTENT_SERVICE; otherwise the local
        // PersistentService is stopped directly with stopService.
        Class tragetPersistenService = getFieldTypes().get(ControlApplication.getInstance()
                .getStringProperty("DISABLE_PERSISTENT_SERVICE"));
        if (tragetPersistenService != null)
        {
            Logger3.info(logTag,
                    "Disabling persistent service, allowing app to force stop now");
            persistentServiceIntent = new Intent(application, tragetPersistenService);
            persistentServiceIntent.setAction("DISABLE_PERSISTENT_SERVICE");
            IntentLauncher.startServiceSafely(application, persistentServiceIntent);
        }
        else
        {
            Logger3.info(logTag, "Disabling Maas360 persistent service.");
            persistentServiceIntent = new Intent();
            persistentServiceIntent.setClass(application, PersistentService.class);
            application.stopService(persistentServiceIntent);
        }

    }

    @Override
    public void putAction(final String bundleId, final Action action)
    {
        // With a REMOVE_SINGLE_APP handler, the package is uninstalled through that handler, and
        // the action id travels in the bundle so the handler can acknowledge it; without one, the
        // user is prompted and the result is reported from the timer task.
        Class targetClass = handlerClasses.get(ControlApplication
                .getInstance().getStringProperty("REMOVE_SINGLE_APP"));
        if (targetClass != null)
        {
            Logger3.info(logTag, "Target Class found while Removing App ", targetClass.toString());
            // A null bundleId is only logged here, so no acknowledgement is sent for the action.
            if (bundleId != null)
            {
                Intent uninstallAppIntent = new Intent(application, targetClass);
                Bundle bundle = new Bundle();
                bundle.putString("UNINSTALL_PACKAGE_NAME", bundleId);
                bundle.putBoolean("UNINSTALL_PACKAGE_REMOVE_DATA", true);
                bundle.putString("REMOVE_APP_DISPLAY_NAME",
                        getAppLabel(bundleId));
                if (action != null)
                {
                    bundle.putString("REMOVE_APP_ACTION_ID",
                            action.getId());
                }
                uninstallAppIntent.putExtra("ACTION_BUNDLE", bundle);
                uninstallAppIntent.setAction("UNINSTALL_PACKAGE_INTENT");
                IntentLauncher.startServiceSafely(application, uninstallAppIntent);
            }
            else
            {
                Logger3.error(logTag, "Error while uninstalling. Application Package Name is null");
            }
        }
        else
        {
            // A null label means the package was not found, so no notification is shown; the timer
            // task is still scheduled and, on its first run, cancels itself and reports the
            // action.
            final String appLabel = getAppLabel(bundleId);
            if (appLabel != null)
            {
                showUninstallNotification(appLabel, bundleId);
            }
            timer = getTimer();
            // Keeps prompting the user to uninstall until the package is gone or prompting is blocked
            timerTask = new TimerTask()
            {
                @Override
                public void run()
                {
                    String label = getAppLabel(bundleId);
                    // While prompting is allowed and the package still resolves to a label, the
                    // notification is cleared (same label.hashCode() id that
                    // showUninstallNotification used) and the system uninstall screen opens again
                    // every timerPeriod.
                    if (!isUninstallBlocked() && label != null)
                    {
                        NotificationHelper.cancel(notificationManager, "MDM",
                                label.hashCode());
                        Logger3.info(logTag,
                                "Application found. Beginning uninstall intent prompt for the user");
                        Uri packageUri = Uri.parse("package:" + bundleId);
                        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
                        uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        application.startActivity(uninstallIntent);
                    }
                    else
                    {
                        // cancel() stops only this task, not the shared timer; then
                        // onUninstallResult reports COMPLETE for the action whether the stop came
                        // from removal or from isUninstallBlocked().
                        cancel();
                        Logger3.info(logTag, "Timer Task Cancelled");
                        if (action != null)
                        {
                            onUninstallResult(action, bundleId, label);
                        }
                    }
                }
            };
            // First prompt after 60 s, then every timerPeriod ms; scheduleAtFixedRate tries to
            // catch up on missed runs after a delay.
            timer.scheduleAtFixedRate(timerTask, 60000L,
                    timerPeriod);
        }
    }

    /**
     * Returns the app's display label, or null when the package manager has no entry or throws
     * NameNotFoundException; callers treat null as "package is gone". GET_UNINSTALLED_PACKAGES
     * also lets packages that were uninstalled with their data kept resolve.
     */
    final String getAppLabel(String bundleId)
    {
        String label = null;
        PackageManager pm = application.getPackageManager();
        try
        {
            PackageInfo packageInfo = pm.getPackageInfo(bundleId, PackageManager.GET_UNINSTALLED_PACKAGES);
            if (packageInfo == null)
            {
                Logger3.error(logTag, "Application not found. BundleId: ", bundleId);
            }
            else
            {
                Logger3.info(logTag, "Application found. BundleId: ", bundleId);
                ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                label = applicationInfo.loadLabel(pm).toString();
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Logger3.error(logTag, "Application not found. BundleId: ", bundleId);
        }
        return label;
    }

    /**
     * True when status registration has not completed, or when in MDM mode and the broadcaster
     * field is not set; the timer task stops on either.
     */
    final boolean isUninstallBlocked()
    {
        boolean status = !application.getStatusService().isStatusRegistered()
                || (EnrollmentHelper.isMdmMode() && !application.getBroadcaster().isFieldSet());
        return status;
    }

    private void onUninstallResult(final Action action, final String bundleId, final String label)
    {
        // A null label here means the package no longer resolves, which is logged as the user
        // having accepted removal before the acknowledgement is sent.
        if (label == null)
        {
            Logger3.info(logTag, "User has accepted to remove the application with packageName "
                    + bundleId);
        }
        if (action != null)
        {
            putValue(action.getId(), "COMPLETE", "");
        }
    }

    @Override
    public void putValue(String id, final String status, String message)
    {
        if (DeviceUtils.isNullOrEmpty(message))
        {
            message = "";
        }
        Intent removeAppAck = new Intent(application, ActionIntentHandler.class);
        removeAppAck.setAction("REMOVE_APP_ACKNOWLEDGE_INTENT");
        removeAppAck.putExtra("EXTRA_ACTION_ID", id);
        if (status.equals("COMPLETE"))
        {
            application.getReportService().triggerReport();
        }
        else
        {
            message = errorMessage;
        }
        removeAppAck.putExtra("EXTRA_ACTION_STATUS", status);
        removeAppAck.putExtra("EXTRA_ACTION_MESSAGE", message);
        IntentLauncher.startServiceSafely(application, removeAppAck);
    }

    @Override
    public void updateValue(String id, String status, String message)
    {
        if ("COMPLETE".equals(status))
        {
            if (TextUtils.isEmpty(message))
            {
                message = "";
            }
        } else {
            if (TextUtils.isEmpty(message))
            {
                message = errorMessage;
            }
        }
        Intent actionAcknowledgeIntent = new Intent(application, ActionIntentHandler.class);
        actionAcknowledgeIntent.setAction("ACTION_ACKNOWLEDGE_INTENT");
        actionAcknowledgeIntent.putExtra("EXTRA_ACTION_ID", id);
        actionAcknowledgeIntent.putExtra("EXTRA_ACTION_STATUS", status);
        actionAcknowledgeIntent.putExtra("EXTRA_ACTION_MESSAGE", message);
        IntentLauncher.startServiceSafely(application, actionAcknowledgeIntent);
    }

    /**
     * Posts one summary notification for uninstalled apps, fixed id 23, so each call replaces the
     * previous one; it must run before appExtra is added to removedApps so the count excludes the
     * new app.
     */
    @Override
    public void removeValue(String appExtra)
    {
        String appName = appExtra;
        // Counts the new app plus every app already reported.
        int totalApps = removedApps.size() + 1;
        int appCount = 1;

        // Lists at most two app names; the rest is shown as a count
        String unremovedApps = "";
        // Names up to two apps and turns the rest into a count. Example: removedApps [B, C, D] and
        // new app A give totalApps 4; B makes appCount 2 and appName "A, B", C makes appCount 3,
        // so the count is 4 - 3 + 1 = 2 and the loop stops.
        Iterator<String> iterator = removedApps.iterator();
        while (iterator.hasNext())
        {
            String nextApp = iterator.next();
            if (++appCount >= 3)
            {
                unremovedApps += "" + (totalApps - appCount + 1);
                break;
            }
            appName += ", " + nextApp;
        }

        final int iconId = DrawableResources.notification_big_app_catalog;
        Bitmap largeIcon = BitmapFactory.decodeResource(application.getResources(), iconId);
        // A branded icon, when one is found, replaces the default large icon.
        if (ContainerItem.lookupBitmap("brandedAndroidAppShortcutIcon") != null)
        {
            largeIcon = ContainerItem
                    .lookupBitmap("brandedAndroidAppShortcutIcon");
        }

        removedApps.add(0, appExtra);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(application)
                .setLargeIcon(largeIcon)
                .setSmallIcon(DrawableResources.notification_small_app_catalog)
                .setContentTitle(application.getString(StringResources.app_uninstall_header));
        // One app uses the single-app text; two use the multiple-app text with both names; three
        // or more use the text that also takes the remaining count.
        if (totalApps == 1)
        {
            String message = String.format(
                    application.getString(StringResources.app_removed_message), appName);
            builder.setContentText(message);
        }
        else if (unremovedApps == "")
        {
            String message = String.format(
                    application.getString(StringResources.multiple_apps_removed_message), appName);
            builder.setContentText(message);
        }
        else
        {
            String message = String
                    .format(application.getString(StringResources.many_apps_removed_message),
                            appName, unremovedApps);
            builder.setContentText(message);
        }
        // Dismissing the notification sends CLEAR_UNINSTALLED_APPS to DeviceManagerIntentHandler
        // as a service intent.
        Intent intent = new Intent(application, DeviceManagerIntentHandler.class);
        intent.setAction("CLEAR_UNINSTALLED_APPS");
        PendingIntent pendingIntent = PendingIntentFactory2.getService(application,
                23, intent, 0);
        builder.setDeleteIntent(pendingIntent);
        notificationManager = (NotificationManager) application
                .getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationHelper.notify(notificationManager, "MDM",
                23, builder.build());
    }

    /**
     * Synchronized so concurrent putAction calls cannot create two timers.
     */
    synchronized private Timer getTimer()
    {
        if (this.timer == null)
        {
            this.timer = new Timer();
        }
        return this.timer;
    }

    /**
     * Default acknowledgement message for non-COMPLETE results in putValue and for empty messages
     * in updateValue.
     */
    private static String errorMessage = "Error while completing the action";

    @Override
    public void putValues(Map<String, String> paramsMap)
    {
        // Only the keys are used, as package names; the map values are ignored, and with a null
        // action no acknowledgement is sent.
        for (String bundleId : paramsMap.keySet())
        {
            putAction(bundleId, null);
        }
    }

    /**
     * The notification opens the system uninstall screen for bundleId when tapped and closes
     * itself; its id is label.hashCode(), so label must not be null and the prompt task in
     * putAction can cancel it by the same id.
     */
    private void showUninstallNotification(String label, String bundleId)
    {
        Bitmap largeIcon = BitmapFactory.decodeResource(application.getResources(),
                DrawableResources.notification_big_app_catalog);
        if (ContainerItem.lookupBitmap("brandedAndroidAppShortcutIcon") != null)
        {
            largeIcon = ContainerItem
                    .lookupBitmap("brandedAndroidAppShortcutIcon");
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(application)
                .setSmallIcon(DrawableResources.notification_small_app_catalog)
                .setContentTitle(application.getString(StringResources.app_uninstall_header))
                .setAutoCancel(true)
                .setLargeIcon(largeIcon)
                .setContentText(String.format(application.getString(StringResources.app_uninstall_message), label));
        notificationManager = (NotificationManager) application
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Uri packageUri = Uri.parse("package:" + bundleId);
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
        uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 23 with FLAG_UPDATE_CURRENT means every such notification shares one
        // PendingIntent whose package is updated to the latest bundleId.
        builder.setContentIntent(PendingIntentFactory2.getActivity(application,
                23, uninstallIntent,
                PendingIntent.FLAG_UPDATE_CURRENT));
        int notificationId = label.hashCode();
        NotificationHelper.notify(notificationManager, "MDM", notificationId,
                builder.build());
    }

    @Override
    public void flush()
    {
        // Empties the list so the next removeValue call starts a new summary with a count of one.
        removedApps.clear();
    }
}
