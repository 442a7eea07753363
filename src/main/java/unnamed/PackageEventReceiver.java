/*
 * Handles package added, removed, replaced and fully removed broadcasts so that the app's own
 * records and screens follow installs and uninstalls. onReceive takes the package name from the
 * intent's data URI; for added, removed or replaced events about other packages it refreshes the
 * kiosk home screen, updates the installed-package registry, runs the add or remove handler, tells
 * the kiosk app and updates email client state. Fully removed events instead delete stored records
 * and, for the PIM or docs package, clear related launcher badges and preferences. The add and
 * remove handlers share helpers that message the sign-out and uninstall screens when those are
 * showing.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.services.intenthandlers.DPCAvengerServiceIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.EmailClientsIntentHandler;
import com.zalrenex.maas360.android.control.ui.SignOutActivity.SignOutUIHandler;
import com.zalrenex.maas360.android.control.ui.UIHandler;
import com.zalrenex.maas360.android.control.ui.UninstallAppsActivity.UninstallHandler;
import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;

import java.util.List;

/**
 * This handles the Intents :<br>
 * {@link Intent#ACTION_PACKAGE_ADDED},<br>
 * {@link Intent#ACTION_PACKAGE_REMOVED},<br>
 * {@link Intent#ACTION_PACKAGE_REPLACED},<br>
 * {@link Intent#ACTION_PACKAGE_FULLY_REMOVED}.<br>
 *
 */
public class PackageEventReceiver implements AppLaunchHandler {

    private static final String TAG = PackageEventReceiver.class.getSimpleName();

    @Override
    public void onReceive(final ControlApplication maasApp, final Intent intent) {
        final String intentAction = intent.getAction();
        Logger3.info(TAG, "Received intent : ", intentAction);
        // Set only on the removed path, so added and replaced events send IS_PACKAGE_REMOVED as
        // false.
        boolean isPackageRemoved = false;
        Uri uri = intent.getData();
        String packageName = null;
        if (uri != null) {
            // For data "package:com.example.app" the scheme-specific part is "com.example.app";
            // without data the name stays null and the equality checks below then return false.
            packageName = uri.getSchemeSpecificPart();
        }
        
        // Computed once because both the fully removed handler and the later docs check need it.
        String docsPackageName = MaaS360AppUtils.getDocsPackage(maasApp.getPackageName());

        if (Intent.ACTION_PACKAGE_ADDED.equals(intentAction) 
                || Intent.ACTION_PACKAGE_REMOVED.equals(intentAction) 
                || Intent.ACTION_PACKAGE_REPLACED.equals(intentAction)) {  
            
            // Events about this app itself are ignored.
            if (maasApp.getPackageName().equals(packageName)) {
                // This early return also skips the docs check and the preference removal at the
                // end of the method for this app's own package.
                return;
            }
            
            // Sent for each of the three actions before any lookup, so the refresh happens even if
            // the package lookup below fails.
            Intent kioskLoadIntent = new Intent("KIOSK_HOME_SCREEN_REFRESH_ACTION");
            BroadcastHelper.getInstance(maasApp).sendBroadcast(kioskLoadIntent);
            
            PackageInfo packageInfo;
            String actionIntent = intent.getAction();
            InstalledAppsStore packageRegistry = ControlApplication.instance
                    .getAccountProvider();

            try {
                if (Intent.ACTION_PACKAGE_ADDED.equals(actionIntent)) {
                    // getPackageInfo throws NameNotFoundException when the package is not
                    // installed, which skips the registry update and every later step inside this
                    // try, while the checks after the try still run.
                    packageInfo = maasApp.getPackageManager().getPackageInfo(packageName, 0);
                    packageRegistry.addPackage(packageInfo);
                    handlePackageAdded(maasApp, intent, packageName);
                    
                    // EXTRA_REPLACING is true when this added event belongs to an update of an
                    // existing package, which is the case that refreshes secure mail policies.
                    if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                        handleSecureMailUpdate(maasApp, packageName);
                    }
                    
                } else if (Intent.ACTION_PACKAGE_REMOVED.equals(actionIntent)) {
                    // On removal the info is read from the registry rather than the package
                    // manager and may be null; handlePackageRemoved copes with that.
                    packageInfo = packageRegistry.getPackageInfo(packageName);
                    isPackageRemoved = true;
                    handlePackageRemoved(maasApp, packageInfo, packageName, intent);
                }
                // Replaced events match neither branch above but still reach this broadcast.
                Intent packageUpdateIntent = new Intent();
                packageUpdateIntent
                        .setAction("com.zalrenex.maas360.android.control.PACKAGE_INFO_UPDATED");
                packageUpdateIntent.putExtra("IS_PACKAGE_REMOVED",
                        isPackageRemoved);
                packageUpdateIntent.putExtra("PACKAGE_NAME", packageName);
                AppCommandSender.broadcastToKioskApp(maasApp, packageUpdateIntent);
                ClientRegistry clientRegistry = maasApp.getModuleCore();
                // For a package isTouchdownEmail accepts: added with isTouchdownEnabled true calls
                // updateEmailClient(true, true), removed clears the registration key and calls
                // (true, false), and any other combination, such as replaced, makes no call; all
                // other packages always get (true, false).
                if (isTouchdownEmail(packageName)) {
                    if (Intent.ACTION_PACKAGE_ADDED.equals(actionIntent) && isTouchdownEnabled()) {
                        clientRegistry.updateEmailClient(true, true);
                    } else if (Intent.ACTION_PACKAGE_REMOVED.equals(actionIntent)) {
                        maasApp.getAccountService().getPreferenceStore()
                            .removeKey("TouchDownRegistration");
                        clientRegistry.updateEmailClient(true, false);
                    }
                } else {
                    clientRegistry.updateEmailClient(true, false);
                }
                
                clientRegistry.onPackageChanged();
            } catch (PackageManager.NameNotFoundException e) {
                Logger3.error(TAG, "Package installed/removed not found with pkg name "
                        + packageName);
            }
        }
        
        if (Intent.ACTION_PACKAGE_FULLY_REMOVED.equals(intentAction)) {
            handlePackageFullyRemoved(maasApp, packageName, docsPackageName);
        }
        

        // Runs for every action including fully removed; equalsIgnoreCase on a null name returns
        // false, so events without data skip it.
        if (docsPackageName.equalsIgnoreCase(packageName)) {
            maasApp.getReportService().setEnabled(false);
            ChangeNotifier.updateEditorItem();
        }
        
        // Reached even after a NameNotFoundException, because it sits outside the try block.
        if (Intent.ACTION_PACKAGE_ADDED.equals(intentAction)) {
            maasApp.getAccountService().getPreferenceStore().removeKey(PreferenceStore2.PACKAGE_CHANGE_KEY);
        }
    }

    private void handleSecureMailUpdate(ControlApplication maasApp, String packageName) {
        String pimPackageName = MaaS360AppUtils.getPimPackage(maasApp.getPackageName());
        
        // Null check first because the package name comes from the optional data URI.
        if (packageName != null && packageName.equals(pimPackageName)) {
            Logger3.info(TAG, "Secure Mail package updated, refreshing policies");
            Intent serviceIntent = new Intent(maasApp,
                    EmailClientsIntentHandler.class);
            serviceIntent.setAction("SECURE_EMAIL_POLICY_UPDATE_ON_UPGRADE");

            IntentLauncher.startServiceSafely(maasApp, serviceIntent);
        }
    }

    private void handlePackageAdded(final ControlApplication maasApp, final Intent intent,
            final String packageName) {        
        // Order: catalog router, notification icon, CDN APK deletion, revaluation flags, kiosk
        // config, then the two UI notifications.
        AppCatalogRouter.getInstance().onPackageAdded(intent);
        
        notifyContainerPackage(maasApp, packageName);
        CdnAppInstaller.deleteCdnApk(packageName);
        
        maasApp.getAccountService().getPreferenceStore().updateBoolean("talratia.revaluationPending", true);
        ControlApplication.getInstance().getPolicyManager().setRevaluationRequired(false);

        // Kiosk config is reported changed only when both the platform check and the account
        // policy check pass.
        if (maasApp.isAndroidPlatformInstalled() && maasApp.getProfileProvider().getAccountPolicy().isEnabled()) {
            maasApp.getContainerPolicy().onKioskConfigChanged(true);
        }
        
        // On add both screens are notified unconditionally, unlike removal where they depend on
        // the isEnabled check below.
        notifySignOutHandler(maasApp);
        notifyUninstallHandler(maasApp, packageName);
    }

    private void handlePackageRemoved(final ControlApplication maasApp, final PackageInfo packageInfo, 
            final String packageName, Intent intent) {
        AppCatalogRouter.getInstance().onPackageRemoved(intent);
       
        notifyContainerPackage(maasApp, packageName);
        
        // The wiped action goes to DPCAvengerServiceIntentHandler only when the work profile
        // manager is enabled and the removed package is exactly this package string.
        if (ControlApplication.getInstance()
                .getWorkProfileManager().isEnabled() &&
                "com.google.android.apps.work.core".equals(packageName)) {
        	Intent serviceIntent = new Intent("com.zalrenex.maas360.android.dpc.avenger.ACTION_AVENGER_WIPED");
        	serviceIntent.setComponent(new ComponentName(ControlApplication.getInstance(),
                    DPCAvengerServiceIntentHandler.class));
            IntentLauncher.startServiceSafely(ControlApplication.getInstance(), serviceIntent);
        }
    	
        // The sign-out and uninstall handlers are notified only when isEnabled() returns true.
        if (!ContainerContext.getInstance().getStatusHandler().getTalratiaConfig().isEnabled()) {
            Logger3.info(TAG, "Talratia AntiMalware not enabled. Ignore uninstall app action");
        } else {
            // A null packageInfo means the registry had no entry; marking the app removed and the
            // revaluation update are skipped, but the screens are still notified.
            if (packageInfo != null) {

                final String appName = (String) maasApp.getPackageManager()
                        .getApplicationLabel(packageInfo.applicationInfo);
                maasApp.getControlService().markAppRemoved(packageName, appName, false);
                Logger3.info(TAG, "Talratia AntiMalware enabled. Uninstall app action");
                maasApp.getAccountService().getPreferenceStore()
                        .updateBoolean("talratia.revaluationPending", true);
                // Revaluation is required only when the removed package is a key in the malware
                // status map.
                ControlApplication.getInstance().getPolicyManager().setRevaluationRequired(
                        TalratiaRiskChecker.getMalwareStatus().containsKey(packageName));
            }
            notifySignOutHandler(maasApp);
            notifyUninstallHandler(maasApp, packageName);
        }        
    }

    private void notifyContainerPackage(final ControlApplication maasApp, final String packageName) {
        // The icon is refreshed only for packages that the isMaaS360Package check accepts against
        // this app's own package name.
        if (MaaS360AppUtils.isMaaS360Package(packageName, maasApp.getPackageName())) {
            ChangeNotifier.updateNotificationIcon();
        }
    }

    private void notifySignOutHandler(ControlApplication maasApp) {
        UIHandler uiHandler = maasApp.getFragmentHandler();
        // Uses getFragmentHandler and identifies the sign-out screen by comparing class name
        // strings; what = 1 is the message sent to it.
        if (uiHandler != null
                && uiHandler.getName2().equals(SignOutUIHandler.class.getName())) {
            Logger3.debug(TAG, "Sending message to SignOut UI Frag Handler since package added/removed");
            Message msgToSignOutHandler = new Message();
            msgToSignOutHandler.what = 1;
            uiHandler.sendMessage(msgToSignOutHandler);
        }
    }
    
    private void notifyUninstallHandler(ControlApplication maasApp, final String packageName) {
        // Uses getUiHandler, a different accessor from the sign-out helper.
        UIHandler uiHandler = maasApp.getUiHandler();
        if (uiHandler != null
                && uiHandler.getName2().equals(UninstallHandler.class.getName())) {
            List<String> pkgNames = MaaS360AppUtils.getAllPackageNames(maasApp.getPackageName());
            // Only packages in the getAllPackageNames list trigger the message, so unrelated
            // installs leave the uninstall screen alone.
            if(pkgNames.contains(packageName)) {
                Message msgToHandler = new Message();
                msgToHandler.what = 1;
                uiHandler.sendMessage(msgToHandler);
            }    
        }
    }

    @Override
    public String getAction() {
        // Fixed action string returned for this receiver.
        return "actionPackageEventReceiver";
    }

    /**
     * Returns whether the package is one of the supported Touchdown email apps.
     * 
     * @param packName
     * @return true if package is a supported Touchdown email app else false
     */
    public boolean isTouchdownEmail(final String packName) {
        String tdPackList = ControlApplication.getInstance().getFeatureService()
                .evaluateFeatureForResult("supportedTouchdownemails");
        // A substring test on the whole list string, so with a list "com.x.mail,com.y.mail" the
        // name "com.x" also matches; a null or empty list gives false.
        return !TextUtils.isEmpty(tdPackList) && tdPackList.contains(packName);
    }

  
    private void handlePackageFullyRemoved(ControlApplication maasApp, String packageName, String docsPackageName) {
        // A null or empty name skips all cleanup, since every step is keyed by the package name.
        if (!TextUtils.isEmpty(packageName)) {
            Logger3.info(TAG, packageName, " uninstalled. Deleting shared key.");
            
            RecordStore keyStore = maasApp.getAccountService().getRecordStore();
            keyStore.deleteRecord(packageName);
            
            ContainerDao containerDao = ContainerDao.getInstance(maasApp);
            // Removes the entry stored under this package name with type "container_sdk_app".
            containerDao.deleteByKeyAndType(packageName, "container_sdk_app");
            
            // Only when the PIM package is removed: its cached records are cleared and the badge
            // text of the five launcher entries is blanked.
            if (MaaS360AppUtils.getPimPackage(maasApp.getPackageName()).equalsIgnoreCase(packageName)) {
                RecordCache recordCache = maasApp.getAccountService().getRecordCache();
                Logger3.info(TAG, "PIM uninstalled. Resetting the email configured status");
                recordCache.clear();
                
                ContentResolver cr = maasApp.getContentResolver();
                ContentValues values = new ContentValues();
                values.put("_badgeText", "");
                // The five placeholders in the selection are bound in order to the five keys in
                // the array.
                cr.update(LauncherContract.CONTENT_URI,
                        values,
                        "_key=? OR _key=? OR _key=? OR _key=? OR _key=?",
                        new String[] { "container_email", "container_contacts", "container_calendar",
                                "container_tasks", "container_notes" });
            }
            
            // Docs removal drops the docs usage record and every availability, failed and
            // configured key listed here.
            if (docsPackageName.equalsIgnoreCase(packageName)) {
                PreferenceStore2 preferenceStore = maasApp.getAccountService().getPreferenceStore();
                preferenceStore.removeKey("DOCS_USAGE_XML");
                preferenceStore.removeKey("CORP_DOCS_AVAILABLE");
                preferenceStore.removeKey("SP_AVAILABLE");
                preferenceStore.removeKey("WFS_AVAILABLE");
                preferenceStore.removeKey("CMIS_AVAILABLE");
                preferenceStore.removeKey("IBM_CONN_AVAILABLE");
                preferenceStore.removeKey("PUBLIC_CLOUD_AVAILABLE");
                preferenceStore.removeKey("FAILED_ROOT_SHARES");
                preferenceStore.removeKey("FAILED_SP_SITES");
                preferenceStore.removeKey("CONFIGURED_ROOT_SHARES");
                preferenceStore.removeKey("CONFIGURED_SP_SITES");
                preferenceStore.removeKey("MEG_WFS_AVAILABLE");
                preferenceStore.removeKey("MEG_ISP_AVAILABLE");
                preferenceStore.removeKey("MEG_CMIS_AVAILABLE");
                preferenceStore.removeKey("MEG_IBM_CONN_AVAILABLE");
            }
        }
    }
    
    private boolean isTouchdownEnabled() {
        // Stays false unless a current policy set exists, it has an exchange policy, and that
        // policy's promptUserInstall is true; a null at either level gives false.
        boolean enabled = false;
        
        PolicyUiController pm = ControlApplication.getInstance().getPolicyManager();
        DevicePolicies cps = pm.getCurrentPolicySet();

        if (cps != null) {
            ExchangeConfig policy = cps.getExchangeActiveSyncPolicy();
            if (policy != null && policy.promptUserInstall) {
                enabled = true;
            }
        }
        
        return enabled;
    }
}
