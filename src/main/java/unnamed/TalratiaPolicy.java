/*
 * Reads a malware policy from a PolicyBundle and turns it into compliance UI items and an
 * uninstall intent. fromPolicy is the only way to build an instance. collectMalwareItems takes the
 * malware map from TalratiaRiskChecker, drops packages listed as exceptions, and builds one
 * UIPolicyParam per remaining package, with the package name in its INTENT_DATA extra.
 * createIntent later reads that extra back and returns an ACTION_DELETE intent only if the package
 * is still installed. Otherwise it shows a toast, clears the registry's packages-synced flag and
 * returns null.
 */
package unnamed;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.Dao.model.devicepolicies.UIPolicyParam;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Policy settings read from the "talratia" keys. Also builds the uninstall intent for a flagged
 * package.
 */
public class TalratiaPolicy implements IntentFactory {
    private static final String TAG = TalratiaPolicy.class.getSimpleName();
    private String                  policyId;
    private boolean                 enabled;
    private List<String>            appExceptions;
    /**
     * A disabled policy keeps this REPORT default, while an enabled one without
     * talratiaRemediationAction gets NONE instead.
     */
    private RemediationAction       remediationAction = RemediationAction.REPORT;
    
    private TalratiaPolicy() {}

    /**
     * Enabled only when talratiaConfigure is "true", ignoring case. appExceptions is never null,
     * even when the policy is disabled.
     */
    public static TalratiaPolicy fromPolicy(PolicyBundle policy) {
        TalratiaPolicy res = new TalratiaPolicy();
        res.policyId = policy.getName();
        ConfigSettings params = policy.getParams();
        res.appExceptions = new ArrayList<>();
        ConfigItem2 configuredItem = params.getItem("talratiaConfigure");
        if (configuredItem != null && "true".equalsIgnoreCase(configuredItem.value)) {
            res.enabled = true;
            ConfigItem2 remediationActionItem = params.getItem("talratiaRemediationAction");
            if (remediationActionItem != null) {
                res.remediationAction = RemediationAction.fromString(remediationActionItem.value);
            } else {
                res.remediationAction = RemediationAction.NONE;
            }
            
            ConfigDict appExceptionsItem = params.getDictionary("talratiaAppException");
            // Only the dictionary's values are kept as package names; its keys matter only for the
            // emptiness check.
            if (appExceptionsItem != null && appExceptionsItem.entries != null && !appExceptionsItem.entries.keySet().isEmpty()) {
                res.appExceptions.addAll(appExceptionsItem.entries.values());
            }
        } else {
            res.enabled = false;
        }
        
        return res;
    }
    
    public RemediationAction getRemediationAction() {
        return remediationAction;
    }
    
    public boolean isEnabled() {
        return enabled;
    }
    
    public List<String> getAppExceptions() {
        return appExceptions;
    }
    
    /**
     * Returns null, not an empty list, when selective wipe isn't reported, the policy is off, or
     * no flagged package is left after exceptions are removed.
     */
    public ArrayList<UIPolicyParam> collectMalwareItems() {
        ArrayList<UIPolicyParam> malwareItemList = null;
        ContainerContext settings = ContainerContext.getInstance();
        if (settings.isSelectiveWipeReported() && isEnabled()) {
            Map<String, String> malwareStatus = TalratiaRiskChecker.getMalwareStatus();
            Set<String> malwareRisks = malwareStatus.keySet();
            // The key set is a view of malwareStatus, so removing exceptions here also drops their
            // entries from that map; the lookup below only touches packages that remain.
            malwareRisks.removeAll(getAppExceptions());
            if (!malwareRisks.isEmpty()) {
                ControlApplication controlApp = ControlApplication.getInstance();
                malwareItemList = new ArrayList<>();
                for (String malwarePkg : malwareRisks) {
                    UIPolicyParam malwareItem = new UIPolicyParam();
                    String appName;
                    try {
                        // The label comes from the package's application info; a
                        // NameNotFoundException falls back to the raw package name.
                        appName = controlApp.getPackageManager().getApplicationLabel(controlApp.getAccountProvider().requirePackageInfo(malwarePkg).applicationInfo).toString();
                    } catch (PackageManager.NameNotFoundException e) {
                        appName = malwarePkg;
                        Logger3.error(TAG, "Error fetching app name for packge id ", malwarePkg);
                    }
                    if (appName == null) {
                        appName = malwarePkg;
                    }
                    String malwareName = malwareStatus.get(malwarePkg);
                    
                    malwareItem.displayText = appName;
                    malwareItem.name = malwarePkg;
                    malwareItem.buttonType = ViolationType.MALWARE;
                    malwareItem.launchAction = android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS;
                    malwareItem.priority = 1;
                    // createIntent relies on intentKey and the INTENT_DATA extra to find the
                    // package again.
                    malwareItem.intentKey = ComplianceAction.TALRATIA_DELETE_APP;
                    malwareItem.intentExtra.put("INTENT_DATA", malwarePkg);
                    // Reads as the malware name followed by the app label, e.g. "X in app Mail".
                    malwareItem.displaySummary = malwareName + " in app " + appName;
                    malwareItemList.add(malwareItem);
                    Logger3.info(TAG, "OOC - ", malwarePkg, " is a malware.");
                }
            }
        } else {
            Logger3.info(TAG, "Talratia not enabled, ignore collecting OOC items");
        }
        return malwareItemList;
    }
    
    @Override
    public Intent createIntent(UIPolicyParam param) {
        String intentData = param.intentExtra.get("INTENT_DATA");
        ControlApplication controlApp = ControlApplication.getInstance();
        List<PackageInfo> installedApps = controlApp.getAccountProvider().getInstalledPackages();
        // Becomes true once any installed package name matches, ignoring case; a null INTENT_DATA
        // never matches, and the loop keeps scanning after a match.
        boolean appFoundInstalledApps = false;
        for (PackageInfo info : installedApps) {
            // Look for the package named by the intent data among the installed packages
            appFoundInstalledApps = (info.packageName.equalsIgnoreCase(intentData) ? true : appFoundInstalledApps);
        }
        Intent intent = null;
        if (appFoundInstalledApps) {
            intent = new Intent("android.intent.action.DELETE");
            // The intent is only built here, not started; starting it is left to the caller.
            intent.setData(Uri.parse("package:" + intentData));
        } else {
            Logger3.info(TAG, "Count not find " , intentData, " in installed packages list");
            // Toast.makeText needs a thread with a Looper, so this branch must run on one such as
            // the main thread.
            Toast.makeText(controlApp, controlApp.getString(StringResources4.please_wait), Toast.LENGTH_LONG).show();
            // After this the method returns null, so callers must handle a missing intent.
            ControlApplication.getInstance().getDeviceRegistry().setPackagesSynced(false);
        }
        return intent;
    }
}
