/*
 * Builds an app-compliance policy from a PolicyBundle and checks it against the apps installed on
 * the device. fromPolicy reads parallel parameter dictionaries into maps keyed by package:
 * blocked, restricted, mandatory, whitelisted, permission and risk-rating rules. It then merges
 * app store items, adds the Google Play services package and builds the exempted-package list.
 * getPolicyParams and getActionablePolicyParams compare those maps with installed packages and
 * turn each violation into a UIPolicyParam, and createIntent turns an actionable param into an
 * uninstall, catalog or market intent. The static isAppBlocked and getBlockedAppIds read
 * blockedApps and blockedAppParams from the policy in the primary device state, and
 * getActionablePolicyParams rewrites blockedAppParams.
 */
package unnamed;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.Dao.model.devicepolicies.UIPolicyParam;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class RestrictedAppPolicy implements IntentFactory {

    private static final String TAG = DeviceUtils.getSimpleClassName(RestrictedAppPolicy.class);
    /**
     * Set by fromPolicy to the bundle's name.
     */
    public String policyId;
    /**
     * Disallowed apps to be uninstalled, keyed by trimmed package id. fromPolicy puts a package
     * here only when it is not a system app or is not installed when the policy is parsed.
     */
    Map<String, AccountEntry> restrictedApps;
    /**
     * Disallowed apps that are blocked rather than uninstalled: those marked BLOCK_USAGE and
     * installed system apps. getActionablePolicyParams copies them into its blocked map first, so
     * they keep priority 1.
     */
    Map<String, UIPolicyParam> restrictedAppParams;
    /**
     * Mandatory app groups keyed by group title. Each group's items are alternative packages: any
     * one of them being installed satisfies the group.
     */
    Map<String, GroupEntry> mandatoryApps;
    /**
     * Whitelisted packages mapped to their entries. It is only enforced when non-empty: then every
     * installed non-system app outside it is a violation. The add* helpers therefore only add to a
     * whitelist that already has entries.
     */
    Map<String, AccountEntry> whitelistedApps;
    /**
     * Blocked package id mapped to the display name of its policy row; several ids from one row
     * share one name.
     */
    Map<String, String> blockedApps;
    /**
     * Blocked packages mapped to their display params. Each getActionablePolicyParams call
     * replaces this map with the blocked set it computes.
     */
    Map<String, UIPolicyParam> blockedAppParams;
    /**
     * Restricted permissions keyed by full permission name, each carrying its action, system-app
     * flag and exempted packages.
     */
    Map<String, ProfileEntry> restrictedPermissions;
    /**
     * Packages skipped by the permission and risk-rating checks; built by buildWhitelist.
     */
    List<String> exemptedPackages;
    /**
     * Action for installed apps outside the whitelist: "BLOCK_USAGE" blocks them, anything else
     * prompts for uninstall. fromPolicy sets it only when a whitelist is configured, to "" if no
     * action item exists, so it stays null otherwise.
     */
    String disallowedAppAction;
    /**
     * fromPolicy fills this with at most one item: code holds the rating state to match and text
     * holds the action.
     */
    List<ConfigItem> riskRatings;
    List<String> exemptedRatingPackages;
    private ControlApplication controlApplication = ControlApplication.getInstance();
    /**
     * Corporate package name mapped to its app store server id. refreshAppStoreItems clears and
     * refills it only when mandatory apps exist. getActionablePolicyParams reads it to send a
     * missing mandatory app to the catalog instead of the market. It is a concurrent map because
     * it is cleared and read by different calls.
     */
    volatile Map<String, String> appIds = new ConcurrentHashMap<String, String>();// package name -> app store id of corporate apps

    /**
     * @return blocked apps list
     */
    public Map<String, String> getBlockedApps() {
        return blockedApps;
    }

    public void setBlockedApps(Map<String, String> blockedApps) {
        this.blockedApps = blockedApps;
    }

    /** The apps blocked by the policy: package name to display name. */
    public Map<String, String> getBlockedNativeApps() {
        // Returns the same map instance as getBlockedApps, so changes made through either are
        // shared.
        return getBlockedApps();
    }

    /**
     * The blocked apps as the settings screen reads them: with "Native Settings" among them, the
     * device settings may not be opened.
     */
    public Map<String, String> getSettingsReplacements() {
        // Same map as getBlockedApps; the settings screen looks up its own entry in it.
        return getBlockedApps();
    }

    /** The apps blocked while the device is out of compliance, with their UI params. */
    public Map<String, UIPolicyParam> getBlockedOocApps() {
        // Same map as getBlockedAppParams, so its content is whatever the last
        // getActionablePolicyParams run stored.
        return getBlockedAppParams();
    }

    public Map<String, UIPolicyParam> getBlockedAppParams() {
        return blockedAppParams;
    }

    public void setBlockedAppParams(Map<String, UIPolicyParam> blockedAppParams) {
        this.blockedAppParams = blockedAppParams;
    }

    public Map<String, AccountEntry> getRestrictedApps() {
        return restrictedApps;
    }

    public void setRestrictedApps(Map<String, AccountEntry> entrySpecs) {
        this.restrictedApps = entrySpecs;
    }

    public void setRestrictedAppParams(Map<String, UIPolicyParam> restrictedAppParams) {
        this.restrictedAppParams = restrictedAppParams;
    }

    public Map<String, GroupEntry> getMandatoryApps() {
        return mandatoryApps;
    }

    public List<String> getMandatoryPackages() {
        // Flattens the packages of every mandatory group into one list. Packages listed in two
        // groups appear twice, and the list is empty when no mandatory map is set. buildWhitelist
        // adds the result to the exempted packages.
        List<String> packageIds = new ArrayList<String>();
        if (mandatoryApps != null) {
            Iterator<GroupEntry> it = mandatoryApps.values().iterator();
            while (it.hasNext()) {
                Iterator<String> packageIterator = it.next().items.iterator();
                while (packageIterator.hasNext()) {
                    packageIds.add(packageIterator.next());
                }
            }
        }
        return packageIds;
    }

    public void setMandatoryApps(Map<String, GroupEntry> groupSpecs) {
        this.mandatoryApps = groupSpecs;
    }

    public Map<String, AccountEntry> getWhitelistedApps() {
        return whitelistedApps;
    }

    public void setWhitelistedApps(Map<String, AccountEntry> entrySpecs) {
        this.whitelistedApps = entrySpecs;
    }

    public void setDisallowedAppAction(String disallowedAppAction) {
        this.disallowedAppAction = disallowedAppAction;
    }

    public String getDisallowedAppAction() {
        return disallowedAppAction;
    }

    public void setRestrictedPermissions(Map<String, ProfileEntry> result) {
        this.restrictedPermissions = result;
    }

    public Map<String, ProfileEntry> getRestrictedPermissions() {
        return restrictedPermissions;
    }

    public List<ConfigItem> getRiskRatings() {
        return riskRatings;
    }

    public void setRiskRatings(List<ConfigItem> risk) {
        this.riskRatings = risk;
    }

    public List<String> getExemptedRatingPackages() {
        return exemptedRatingPackages;
    }

    public void setExemptedRatingPackages(List<String> result) {
        this.exemptedRatingPackages = result;
    }

    public List<String> getExemptedPackages() {
        return exemptedPackages;
    }

    public void setExemptedPackages(List<String> createWhiteList) {
        this.exemptedPackages = createWhiteList;
    }

    /*********************
     * Contruction methods
     **************************/

    static RestrictedAppPolicy fromPolicy(PolicyBundle policy) {

        // The dictionaries read below are parallel tables sharing row keys. For a row key, the *Id
        // dictionary holds the package ids, the *Name dictionary the app name and the display
        // dictionary the summary. Each section runs in its own try, so a failure empties or unsets
        // only that section's map.
        RestrictedAppPolicy appPolicy = new RestrictedAppPolicy();
        appPolicy.policyId = policy.getName();
        ConfigSettings params = policy.getParams();

        // A missing dictionary comes back as a value this code treats as null; each section checks
        // its id dictionary before reading the rest.
        ConfigDict disallowedAppNameParam = params.getDictionary("disallowedAppName");
        ConfigDict disallowedAppId = params.getDictionary("disallowedAppNameId");
        ConfigDict disallowedDisplayParam = params.getDictionary("displayText");
        ConfigDict backlistednAppActionParam = params.getDictionary("disallowedAppAction");
        ConfigDict requiredAppName = params.getDictionary("requiredAppName");
        ConfigDict requiredAppNameId = params.getDictionary("requiredAppNameId");
        ConfigDict requiredAppDisplayText = params.getDictionary("requiredDisplayText");
        ConfigDict whitelistedAppName = params.getDictionary("whitelistAppName");
        ConfigDict whitelistAppNameId = params.getDictionary("whitelistAppNameId");
        ConfigDict whitelistedDisplayName = params.getDictionary("whitelistDisplayText");
        // The whitelist action item is stored as disallowedAppAction, the action applied to
        // installed apps outside the whitelist.
        ConfigItem2 disallowedAppAction = params.getItem("whitelistAppAction");
        ConfigDict blackListedAppName = params.getDictionary("blockedAppName");
        ConfigDict blackListedAppNameIds = params.getDictionary("blockedAppIds");
        ConfigDict restrictedPermissionName = params.getDictionary("appPermissionName");
        ConfigDict restrictedPermissionEnable = params.getDictionary("appPermissionCompliance");
        ConfigItem2 restrictedAction = params.getItem("appPermissionsAction");
        ConfigList restrictedExemptedApp = params.getList("appPermissionsExempted");
        ConfigItem2 appRiskType = params.getItem("appReputationRating");
        ConfigItem2 appRiskAction = params.getItem("appReputationAction");
        ConfigList appRiskExempted = params.getList("appReputationExempted");

        /**
         * ********Blocked map Of entries *******************
         */
     Map<String, String> blockedEntries = new HashMap<String, String>();
        ControlApplication contractor = ControlApplication.getInstance();
        try {
        	// The blocked section is driven by the id dictionary; when it is absent, blockedApps
        	// is still set to the empty map below.
        	if (blackListedAppNameIds != null && blackListedAppNameIds.entries != null) {
                Set<String> blackListedAppNameIdSet = blackListedAppNameIds.entries.keySet();
                for (String key : blackListedAppNameIdSet) {
                    String appNameIds = blackListedAppNameIds.entries.get(key);
                    if (appNameIds != null && appNameIds.length() > 0) {
                        // One row may list several packages. For example "a.b, c.d" splits into
                        // "a.b" and " c.d", which are trimmed to keys "a.b" and "c.d", both mapped
                        // to the row's display name.
                        String appIds[] = appNameIds.split(",");
                        for (String appId : appIds) {
                        	// The display name comes from blockedAppName under the same row key,
                        	// so a row missing there maps its ids to null.
                        	blockedEntries.put(appId.trim(),blackListedAppName.entries.get(key));
                        }
                    }
                }
            } else {
                Logger3.debug(TAG, "No Blocked Apps");
            }

            // Set inside the try, so an exception while reading rows leaves blockedApps unset
            // rather than partly filled.
            appPolicy.setBlockedApps(blockedEntries);

        } catch (Exception e) {
            Logger3.error(TAG, e, "Exception while loading app policy");
        }

        // Collects disallowed apps that are to be blocked rather than uninstalled; stored as
        // restrictedAppParams.
        Map<String, UIPolicyParam> pkgMap = new HashMap<String, UIPolicyParam>();
        /**
         * **********Map Of Restricted Apps*************
         */
        Map<String, AccountEntry> restrictedEntries = new HashMap<String, AccountEntry>();
        try {
            if (disallowedAppId != null && disallowedAppId.entries != null) {
                Set<String> disallowedAppNameSet = disallowedAppId.entries.keySet();

                for (String key : disallowedAppNameSet) {
                    AccountEntry entry = new AccountEntry(appPolicy);
                    // The package id is trimmed and used as the key in both maps, so names with
                    // surrounding spaces still match installed packages.
                    entry.value = disallowedAppId.entries.get(key).trim();
                    entry.key = disallowedAppNameParam.entries.get(key);
                    entry.summary = disallowedDisplayParam.entries.get(key);
                    if (backlistednAppActionParam != null) {
                        // The per-row action is optional; without it the row falls through to the
                        // installed-package check below.
                        entry.detail = backlistednAppActionParam.entries.get(key);
                    }

                    // BLOCK_USAGE keeps the app installed and only blocks it, at priority 1, the
                    // strongest value in getActionablePolicyParams.
                    if (pkgMap != null && entry.detail != null && entry.detail.equals("BLOCK_USAGE")) {
                        /**
                         * This is a case for not uninstalling the blacklisted
                         * App Instead blocking it if installed.
                         **/
                        UIPolicyParam param = new UIPolicyParam();
                        param.displayText = entry.key;
                        param.displaySummary = contractor.getResources().getString(StringRes.blacklisted_app);
                        param.priority = 1;
                        pkgMap.put(entry.value, param);
                    } else {
                        try {
                            // requirePackageInfo throws NameNotFoundException for a package that
                            // is not installed, which sends the row to the catch below.
                            PackageInfo packageInfo = contractor.getAccountProvider().requirePackageInfo(entry.value);
                            ApplicationInfo appInfo = packageInfo.applicationInfo;
                            // System apps cannot be uninstalled by the user, so an installed
                            // system app is turned into a blocked param instead of an uninstall
                            // entry.
                            if (isSystemApp(appInfo)) {

                                if (pkgMap != null) {
                                    UIPolicyParam param = new UIPolicyParam();
                                    param.displayText = entry.key;
                                    param.displaySummary = contractor.getResources().getString(StringRes.blacklisted_app);
                                    param.priority = 1;
                                    pkgMap.put(entry.value, param);
                                }

                            } else {
                                restrictedEntries.put(entry.value, entry);
                            }
                        } catch (PackageManager.NameNotFoundException e1) {
                            // A package that is not installed now is still kept as restricted.
                            // getActionablePolicyParams checks installation again each time it
                            // runs.
                            restrictedEntries.put(entry.value, entry);
                            Logger3.debug(TAG, e1, "App with appid ", entry.value, " not found ");
                        }
                    }
                }
            } else {
                Logger3.debug(TAG, "No Restricted Apps");
            }

            // Both maps are set together at the end, so an exception in any row leaves both unset.
            appPolicy.setRestrictedApps(restrictedEntries);
            appPolicy.setRestrictedAppParams(pkgMap);

        } catch (Exception e) {
            Logger3.error(TAG, e, "Unable to load device app policy");
        }

        /**
         * **********Map Of Mandatory Apps*************
         */
        Map<String, GroupEntry> mandatoryEntries = new HashMap<String, GroupEntry>();
        try {
            if (requiredAppNameId != null && requiredAppNameId.entries != null) {
                Set<String> requiredAppNameSet = requiredAppNameId.entries.keySet();

                for (String key : requiredAppNameSet) {
                    GroupEntry entry = new GroupEntry(appPolicy);
                    // Title and footer come from the name and display dictionaries under the same
                    // row key; the title also becomes the map key.
                    entry.title = requiredAppName.entries.get(key);
                    entry.footer = requiredAppDisplayText.entries.get(key);
                    String appIdS = requiredAppNameId.entries.get(key).trim();
                    List<String> packages = new ArrayList<String>();
                    // The row lists alternative packages separated by commas. Only the whole
                    // string is trimmed, so spaces after commas stay in the package names.
                    String subs[] = appIdS.split(",");
                    String resolvedPackage;
                    for (String subPackage : subs) {
                        // isSystemPackage is true only for installed system apps, so a system
                        // package in the list is dropped and not required.
                        if (isSystemPackage(subPackage)) {
                            Logger3.info(TAG, "System app detected in mandatory app list, ignoring it");
                        } else {
                            resolvedPackage = TextResolver.resolveString(subPackage);
                            packages.add(resolvedPackage);
                        }
                    }

                    // A group whose packages were all dropped as system apps is not stored at all.
                    if (packages.size() > 0) {
                        entry.items = packages;
                        // Keyed by title, so a later row with the same title replaces the earlier
                        // group.
                        mandatoryEntries.put(entry.title, entry);
                    }
                }
            } else {
                Logger3.debug(TAG, "No Mandatory apps");
            }

            appPolicy.setMandatoryApps(mandatoryEntries);

        } catch (Exception e) {
            Logger3.error(TAG, e);
        }
        /**
         * **********Map Of Whitelsited Apps*************
         */

        Map<String, AccountEntry> whiteListEntries = new HashMap<String, AccountEntry>();
        try {
            if (whitelistAppNameId != null && whitelistAppNameId.entries != null) {
                Set<String> whitelistAppNameSet = whitelistAppNameId.entries.keySet();
                // The action is recorded only when a whitelist is configured; a missing action
                // item gives "", which getActionablePolicyParams treats as uninstall.
                appPolicy.setDisallowedAppAction(disallowedAppAction != null ? disallowedAppAction.value : "");
                for (String key : whitelistAppNameSet) {
                    AccountEntry entry = new AccountEntry(appPolicy);
                    entry.value = whitelistAppNameId.entries.get(key).trim();
                    entry.key = whitelistedAppName.entries.get(key);
                    entry.summary = whitelistedDisplayName.entries.get(key);
                    // Whitelist entries are keyed by the trimmed package id; a repeated id keeps
                    // the last row.
                    whiteListEntries.put(entry.value, entry);
                }

                // Mandatory packages are whitelisted too, so an app the policy requires is never
                // flagged as outside the whitelist. This needs the mandatory section to have run
                // first.
                if (appPolicy.getMandatoryApps() != null) {
                    for (GroupEntry entry : appPolicy.getMandatoryApps().values()) {
                        for (String item : entry.items) {
                            AccountEntry entryParam = new AccountEntry(appPolicy);
                            entryParam.value = item;
                            entryParam.key = entry.title;
                            entryParam.summary = entry.footer;
                            whiteListEntries.put(item, entryParam);
                        }
                    }
                }

                AccountEntry entry = new AccountEntry(appPolicy);
                // The controlling app itself is always whitelisted when a whitelist exists, so it
                // cannot flag itself.
                entry.value = ControlApplication.getInstance().getPackageName();
                entry.key = ControlApplication.getInstance().getAppName();
                entry.summary = ControlApplication.getInstance().getAppName();
                whiteListEntries.put(entry.value, entry);
                // Built-in packages from a resource array are added as well.
                String whiteListedApp[] =
                        ControlApplication.getInstance().getResources()
                                .getStringArray(ViewResourceIds.white_listed_apps);

                // each item is "package;name"
                for (int index = 0; index < whiteListedApp.length; index++) {
                    // An item without ';' makes appData[1] throw; the outer catch then leaves
                    // whitelistedApps unset.
                    String appData[] = whiteListedApp[index].split(";");
                    AccountEntry appEntry = new AccountEntry(appPolicy);
                    appEntry.value = appData[0];
                    appEntry.key = appData[1];
                    appEntry.summary = appData[1];
                    whiteListEntries.put(appEntry.value, appEntry);
                }

            } else {
                Logger3.debug(TAG, "No White Listed Apps");
            }

            // When no whitelist dictionary exists, this sets an empty map. An empty whitelist
            // turns whitelist enforcement off, since every later check requires it to be
            // non-empty.
            appPolicy.setWhitelistedApps(whiteListEntries);

        } catch (Exception e) {
            Logger3.error(TAG, e);
        }

        // Order matters. refreshAppStoreItems reads the mandatory and whitelist maps,
        // addGooglePlay only acts on a non-empty whitelist, and buildWhitelist reads both maps
        // after they are complete.
        appPolicy.refreshAppStoreItems();
        addGooglePlay(appPolicy);
        buildWhitelist(appPolicy);

        /**
         * **********Map Of Restricted Permissions*************
         */
        Map<String, ProfileEntry> restrictedPermissionsMap = new HashMap<String, ProfileEntry>();

        try {
            if (restrictedPermissionName != null && restrictedPermissionName.entries != null) {
                Set<String> restrictedPermissionNameSet = restrictedPermissionName.entries.keySet();

                for (String key : restrictedPermissionNameSet) {
                    ProfileEntry entry = new ProfileEntry(appPolicy);
                    // The trimmed full permission name is the label and the map key; the action
                    // item is shared by every permission.
                    entry.label = restrictedPermissionName.entries.get(key).trim();
                    entry.text = restrictedAction.value;
                    String thisVal = restrictedPermissionEnable.entries.get(key).trim();
                    // USER_INSTALLED_ONLY clears enabled. getActionablePolicyParams then ignores
                    // system apps holding the permission and still acts on user-installed ones.
                    if ("USER_INSTALLED_ONLY".equals(thisVal)) {
                        entry.enabled = false;
                    } else {
                        entry.enabled = true;
                    }
                    // The same exempted-app list is copied into every permission entry.
                    if (restrictedExemptedApp != null && restrictedExemptedApp.values != null
                            && restrictedExemptedApp.values.size() > 0) {
                        for (String entr : restrictedExemptedApp.values) {
                            entry.entries.add(entr);
                        }
                    }

                    restrictedPermissionsMap.put(entry.label, entry);
                }

            } else {
                Logger3.debug(TAG, "No Restricted Permissions");
            }

            appPolicy.setRestrictedPermissions(restrictedPermissionsMap);

        } catch (Exception e) {
            Logger3.error(TAG, e);
        }
        /*********************************Map for app risk rating*********************************/
        List<ConfigItem> ratingslist = new ArrayList<ConfigItem>();
        List<String> exemptedApps = new ArrayList<String>();
        try {
            if (appRiskType != null && appRiskType.value != null) {
                ConfigItem item = new ConfigItem(appPolicy);
                // The rating setting must be numeric. A value that does not parse throws, and the
                // catch leaves both riskRatings and exemptedRatingPackages unset.
                item.code = Integer.parseInt(appRiskType.value);
                // The action comes from a separate item; a null action item throws here and is
                // caught the same way.
                item.text = appRiskAction.value;
                ratingslist.add(item);
                if (appRiskExempted != null && appRiskExempted.values != null && appRiskExempted.values.size() > 0) {
                    Iterator<String> iterator = appRiskExempted.values.iterator();
                    while (iterator.hasNext()) {
                        exemptedApps.add(iterator.next());
                    }
                }
            } else {
                Logger3.debug(TAG, "No Risk Rating Compliance Policies");
            }
            // When no rating is configured, both lists are set empty.
            appPolicy.setExemptedRatingPackages(exemptedApps);
            appPolicy.setRiskRatings(ratingslist);
        } catch (Exception e) {
            Logger3.error(TAG, e);
        }

        return appPolicy;
    }

    /**
     * Rebuilds the exempted packages of the given policy if permission or risk rating
     * restrictions are active.
     */
    public boolean refreshWhitelist(RestrictedAppPolicy appPolicy) {
        // Reads this instance's permission and rating rules but rebuilds the exempted list of the
        // policy passed in. Permission rules are checked first; ratings are checked only when
        // there are none. Returns true when the list was rebuilt.
        boolean retval = false;
        Map<String, ProfileEntry> restrictedPermissions = getRestrictedPermissions();
        if (restrictedPermissions != null && restrictedPermissions.size() > 0) {
            buildWhitelist(appPolicy);
            retval = true;
        } else {
            List<ConfigItem> riskRatings = getRiskRatings();
            if (riskRatings != null && riskRatings.size() > 0) {
                buildWhitelist(appPolicy);
                retval = true;
            }
        }
        return retval;
    }

    private static void buildWhitelist(RestrictedAppPolicy appPolicy) {
        // Builds the exempted list in this order: the controlling app, Google Play services,
        // mandatory packages, whitelist or built-in packages, then catalog app identifiers.
        // Duplicates are kept; the list is only used for contains checks.
        List<String> packageNames = new ArrayList<String>();

        ControlApplication contractor = ControlApplication.getInstance();
        packageNames.add(contractor.getPackageName());
        packageNames.add("com.google.android.gms");
        packageNames.addAll(appPolicy.getMandatoryPackages());
        // With no configured whitelist, the built-in resource packages are exempted instead,
        // taking the part before ';' of each item.
        if (appPolicy.getWhitelistedApps().keySet().size() == 0) {

            String whiteListed[] =
                    contractor.getResources().getStringArray(ViewResourceIds.white_listed_apps);
            for (int index = 0; index < whiteListed.length; index++) {
                String[] split = whiteListed[index].split(";");
                packageNames.add(split[0]);
            }
        } else {
            packageNames.addAll(appPolicy.getWhitelistedApps().keySet());
        }

        // Every package the app catalog knows is exempted from permission and rating checks.
        packageNames.addAll(AppCatalogRouter.getInstance().getAppIdentifiers());
        appPolicy.setExemptedPackages(packageNames);
    }

    private List<String> getInstalledPackages() {
        // Includes system packages, unlike getInstalledAppLabels. If listing fails part way, the
        // names collected so far are returned.
        List<String> installedPackages = new ArrayList<String>();
        try {
            for (PackageInfo info : controlApplication.getAccountProvider().getInstalledPackages()) {
                String pkgName = info.applicationInfo.packageName;
                installedPackages.add(pkgName);
            }
        } catch (Exception e) {
            Logger3.error(TAG, e, "Exception when getting installed apps on device");
        }
        return installedPackages;
    }

    /**
     * @return labels of the installed non-system apps, keyed by package name
     */
    private Map<String, String> getInstalledAppLabels() {
        // Only non-system apps are included, with the package manager's label as value. Callers
        // use it both for "installed" checks and for display names.
        Map<String, String> installedPackages = new HashMap<String, String>();
        try {
            for (PackageInfo info : controlApplication.getAccountProvider().getInstalledPackages()) {
                ApplicationInfo appInfo = info.applicationInfo;
                if (!isSystemApp(appInfo)) {
                    installedPackages.put(appInfo.packageName,
                            controlApplication.getPackageManager().getApplicationLabel(appInfo).toString());
                }
            }
        } catch (Exception e) {
            Logger3.error(TAG, e, "Exception when getting installed apps on device");
        }
        return installedPackages;
    }

    public static boolean isSystemApp(ApplicationInfo appInfo) {
        // Either flag counts. FLAG_UPDATED_SYSTEM_APP covers preinstalled apps that were later
        // updated, which still cannot be fully removed.
        boolean retVal = false;
        if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
            retVal = true;
        }
        if ((appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
            retVal = true;
        }
        return retVal;
    }

    public static boolean isSystemPackage(String companyAppPackage) {
        // Any exception, such as the package not being installed, leaves the result false, so only
        // installed system apps return true.
        boolean retVal = false;
        try {
            PackageInfo packageInfo =
                    ControlApplication.getInstance().getAccountProvider()
                            .requirePackageInfo(companyAppPackage);
            ApplicationInfo appInfo = packageInfo.applicationInfo;
            if (isSystemApp(appInfo)) {
                retVal = true;
            }
        } catch (Exception e) {
        }

        return retVal;
    }

    /**
     * Adds the app store's corporate apps to the whitelist and records their app ids
     * for the mandatory apps.
     */
    public boolean refreshAppStoreItems() {
        // Merges catalog apps into the policy. Every catalog app with a package name is
        // whitelisted when the whitelist is non-empty, and corporate apps get their server ids
        // recorded when mandatory apps exist. Returns true whenever either map is in use, even if
        // the catalog read failed.
        boolean retVal = false;
        boolean refreshRestrictedApps =
                (this.whitelistedApps != null && this.whitelistedApps.size() > 0);
        boolean refreshRequiredApps = (mandatoryApps != null && mandatoryApps.size() > 0);
        if (refreshRequiredApps) {
            // Cleared only when mandatory apps exist; otherwise appIds keeps its previous content.
            appIds.clear();
        }

        if (!refreshRestrictedApps && !refreshRequiredApps) {
            Logger3.info(TAG,
                    "No need of updating white list and blocked apps with app store items we are not monitoring it");
        } else {
            try {
                String packageName = null;
                // Only whitelist entries may be added in the loop, so an empty whitelist stays
                // empty and unenforced.
                Collection<AppInfo> corporateAppInfos = (Collection<AppInfo>) AppCatalogRouter.getInstance().getCorporateApps();
                for (AppInfo appInfo : corporateAppInfos) {
                    packageName = appInfo.getPackageName2();
                    if (appInfo.isCorporate()) {
                        if (refreshRequiredApps && DeviceUtils.isNotEmpty(packageName)) {
                            // Only corporate apps with a non-empty package name get an app id,
                            // which getActionablePolicyParams later uses for catalog installs.
                            appIds.put(packageName, appInfo.getServerId());
                        }
                    }
                    // Apps without a package name cannot be whitelisted and are skipped after the
                    // id step.
                    if (packageName == null) {
                        continue;
                    }
                    AccountEntry entry = new AccountEntry(this);
                    entry.value = packageName.trim();
                    entry.key = appInfo.getName();
                    entry.summary = appInfo.getName();
                    if (refreshRestrictedApps) {
                        // Non-corporate catalog apps are whitelisted as well; the trimmed package
                        // name is the key.
                        this.whitelistedApps.put(packageName.trim(), entry);
                    }
                }
            } catch (Exception e) {

                Logger3.error(TAG, e);
            }
            retVal = true;
        }

        return retVal;
    }

    /**
     * Adds the given entries (package name to app name) to the whitelist.
     * 
     * @param entries
     */
    public void addToWhitelist(Map<String, String> entries) {
        // Each key is a package name and its value the app name used as key and summary; an
        // existing entry for the same package is replaced. Exceptions are logged at debug level
        // only.
        try {
            if (entries != null && entries.size() > 0) {
                for (String name : entries.keySet()) {
                    AccountEntry entry = new AccountEntry(this);
                    entry.value = name;
                    entry.key = entries.get(name);
                    entry.summary = entries.get(name);
                    this.whitelistedApps.put(name, entry);
                }
            }
        } catch (Exception e) {
            Logger3.debug(TAG, e.getMessage());
        }
    }

    /**
     * Add the TouchDown packages to the whitelist.
     */
    public void addTouchDownPackages() {
        // The guard keeps an empty whitelist empty, because adding these four fixed packages to it
        // would switch whitelist enforcement on.
        if (whitelistedApps != null && whitelistedApps.size() > 0) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("com.nitrodesk.nitroid", "TouchDown_1x");
            map.put("com.nitrodesk.droid20.nitroid", "TouchDown_2x");
            map.put("com.nitrodesk.touchdownpro", "TouchDown_2xpro");
            map.put("com.nitrodesk.honey.nitroid", "TouchDown_3x");
            addToWhitelist(map);
        }
    }

    /**
     * Add all possible Cisco AnyConnect packages to the whitelist.
     */
    public void addCiscoAnyConnect() {
        if (whitelistedApps != null && whitelistedApps.size() > 0) {
            // The feature service returns a comma-separated package list; an empty or null result
            // adds nothing.
            String packageList =
                    ControlApplication.getInstance().getFeatureService()
                            .evaluateFeatureForResult("getCiscoAnyConnectPackage");
            if (DeviceUtils.isNotEmpty(packageList)) {
                for (String pkg : packageList.split(",")) {
                    AccountEntry entry = new AccountEntry(this);
                    // Split parts are not trimmed, so the feature result must not contain spaces
                    // after commas.
                    entry.value = pkg;
                    entry.key = "Cisco AnyConnect";
                    entry.summary = "Cisco AnyConnect";

                    whitelistedApps.put(pkg, entry);
                }
            }
        }
    }

    /**
     * Add Google Play package to the whitelist.
     */
    public static void addGooglePlay(RestrictedAppPolicy policy) {
        Map<String, AccountEntry> whitelistedApps = policy.getWhitelistedApps();
        // Same non-empty guard as the other additions; the Google Play services package is keyed
        // by its package name.
        if (whitelistedApps != null && !whitelistedApps.isEmpty()) {
            AccountEntry entry = new AccountEntry(policy);
            entry.value = "com.google.android.gms";
            entry.key = "Google Play";
            entry.summary = "Google Play";
            whitelistedApps.put("com.google.android.gms", entry);
        }
    }

    public boolean hasAnyRestrictions() {
        // Blocked apps and blocked params are not counted here; hasBlockedApps and
        // hasBlockedAppParams cover them.
        return ((restrictedApps != null && restrictedApps.size() > 0)
                || (mandatoryApps != null && mandatoryApps.size() > 0)
                || (whitelistedApps != null && whitelistedApps.size() > 0)
                || (restrictedPermissions != null && restrictedPermissions.size() > 0)
                || (riskRatings != null && riskRatings.size() > 0));
    }

    public boolean hasBlockedApps() {
        return (blockedApps != null && blockedApps.size() > 0);
    }

    public boolean hasBlockedAppParams() {
        return (blockedAppParams != null && blockedAppParams.size() > 0);
    }

    /**
     * @return list of UIPolicyParams created from current policy
     */
    public ArrayList<UIPolicyParam> getPolicyParams() {
        // Builds display-only rows without intents: blocked names, blocked params, restricted
        // apps, mandatory groups and whitelist violations, in that order.
        ArrayList<UIPolicyParam> params = new ArrayList<UIPolicyParam>();

        /**
         * Extract variable params for display to user.
         */

        Map<String, String> hashmap = getBlockedApps();
        Map<String, UIPolicyParam> hashmap2 = getBlockedAppParams();

        if (hashmap != null) {
            // Going through a set collapses packages that share a display name, so two ids from
            // one blocked row give a single row.
            HashSet<String> entryValueList = new HashSet<String>(hashmap.values());
            if (entryValueList != null && !entryValueList.isEmpty()) {
                for (String entryval : entryValueList) {
                    UIPolicyParam item = new UIPolicyParam();
                    item.displayText = entryval;
                    item.buttonType = ViolationType.BLOCK;
                    params.add(item);
                }
            }
        }

        if (hashmap2 != null) {
            // These are the stored param objects themselves, so setting buttonType here also
            // changes them inside blockedAppParams.
            HashSet<UIPolicyParam> entryValueList = new HashSet<UIPolicyParam>(hashmap2.values());
            if (entryValueList != null && !entryValueList.isEmpty()) {
                for (UIPolicyParam param : entryValueList) {
                    param.buttonType = ViolationType.BLOCK;
                    params.add(param);
                }
            }
        }

        // Restricted apps are listed whether or not they are installed now.
        Map<String, AccountEntry> map = getRestrictedApps();
        if (map != null && map.size() > 0) {
            for (AccountEntry entry : map.values()) {
                UIPolicyParam param = new UIPolicyParam();
                param.displayText = entry.key;
                param.buttonType = ViolationType.UNINSTALL;
                param.displaySummary = controlApplication.getResources().getString(StringRes.blacklisted_app);
                param.priority = 1;
                params.add(param);
            }
        }

        Map<String, String> installedApps = getInstalledAppLabels();
        /** Mandatory param list start **/
        Map<String, GroupEntry> groupMap = getMandatoryApps();
        if (groupMap != null && groupMap.size() > 0) {
            for (GroupEntry entry : groupMap.values()) {
                for (String packageName : entry.items) {
                    // A group gives one INSTALL row at its first package found among installed
                    // non-system apps; the break stops scanning that group.
                    if (installedApps != null && installedApps.containsKey(packageName)) {
                        UIPolicyParam param = new UIPolicyParam();
                        param.displayText = entry.title;
                        param.buttonType = ViolationType.INSTALL;
                        params.add(param);
                        break;
                    }
                }
            }
        }
        /** Mandatory param list end **/

        if (!ControlApplication.getInstance().getPolicyManager().getRequest().isAppRestricted()) {
            Map<String, AccountEntry> map2 = getWhitelistedApps();
            if (map2 != null && map2.size() > 0) {
                Set<String> packageSet = installedApps.keySet();
                try {
                    for (String pkg : packageSet) {
                        // Secure container packages are never reported as outside the whitelist.
                        if (DeviceUtils.isSecContainerPackage(pkg)) {
                            continue;
                        }					
                    	// With a BLOCK_USAGE action, apps outside the whitelist are blocked rather
                    	// than listed here for uninstall; a null action counts as uninstall.
                    	if (!this.whitelistedApps.containsKey(pkg) && (getDisallowedAppAction() == null || !getDisallowedAppAction().equals("BLOCK_USAGE"))) {
                            UIPolicyParam param = new UIPolicyParam();
                            param.displayText = installedApps.get(pkg);
                            param.buttonType = ViolationType.UNINSTALL;
                            param.displaySummary = controlApplication.getResources().getString(StringRes.blacklisted_app);
                            param.priority = 1;
                            params.add(param);
                        }
                    }
                } catch (Exception e) {
                    Logger3.debug(TAG, e.getMessage());
                }
            }
        }
        return params;    	
    }

    /**
     * @return ArrayList<UIPolicyParam>
     */
    public ArrayList<UIPolicyParam> getActionablePolicyParams() {

        /**
         * Extract variable params for display to user.
         */

        //First add it to the map and later convert to list
        Map<String, UIPolicyParam> blackListedMap = new HashMap<String, UIPolicyParam>();

        // Two maps collect per-package results. blackListedMap holds apps to block and is stored
        // as blockedAppParams at the end. disallowedAppParamMap holds uninstall prompts and is
        // returned after the mandatory install prompts. When a package appears in several
        // sections, the lower priority number wins: 1 restricted, 2 whitelist, 3 rating, 4
        // permission. For example, an app outside the whitelist at 2 that also holds a restricted
        // permission at 4 keeps its whitelist param, since 2 > 4 is false.
        ArrayList<UIPolicyParam> actionParamList = new ArrayList<UIPolicyParam>();

        /** Uninstall disallowed App param list start **/
        HashMap<String, UIPolicyParam> disallowedAppParamMap = new HashMap<String, UIPolicyParam>();
        PackageManager packageManager = controlApplication.getPackageManager();
        InstalledAppsStore accountProvider = controlApplication.getAccountProvider();
        ControlApplication contractor = ControlApplication.getInstance();
        // blocked (not uninstalled) restricted apps
        if (this.restrictedAppParams != null && this.restrictedAppParams.size() > 0) {
            // Seeds the blocked map with the priority-1 BLOCK_USAGE and system-app params from
            // fromPolicy.
            blackListedMap.putAll(this.restrictedAppParams);
        }
        
        Map<String, AccountEntry> map = getRestrictedApps();
        if (map != null && map.size() > 0) {
            for (AccountEntry entry : map.values()) {
                try {
                    // Throws for an app that is not installed, so only restricted apps present now
                    // get an uninstall prompt.
                    PackageInfo packageInfo = accountProvider.requirePackageInfo(entry.value);
                    ApplicationInfo appInfo = packageInfo.applicationInfo;
                    if (packageInfo != null && !isSystemApp(appInfo)) {
                        UIPolicyParam param = new UIPolicyParam();
                        param.displayText = entry.key;
                        param.name = entry.value;
                        param.displaySummary = contractor.getResources().getString(StringRes.blacklisted_app);
                        param.buttonType = ViolationType.UNINSTALL;
                        param.launchAction = "android.settings.MANAGE_APPLICATIONS_SETTINGS";
                        param.priority = 1;
                        param.intentKey = ComplianceAction.DELETE_PACKAGE;
                        param.intentExtra.put("INTENT_DATA", entry.value);
                        // This is the first section to fill the uninstall map, so these priority-1
                        // params are put without comparison.
                        disallowedAppParamMap.put(entry.value, param);
                        Logger3.info(TAG, "OOC - " + entry.key + " is a disallowed app, prompting user to uninstall it.");
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    //Application Not Installed
                }

            }
        }        /** Uninstall disallowed App param list end **/

        // mandatory apps that are missing
        Map<String, GroupEntry> groupMap = getMandatoryApps();
        // All installed packages, system ones included, so a mandatory system app counts as
        // installed.
        List<String> installedPackages = getInstalledPackages();
        Collection<GroupEntry> entries;
        Iterator<GroupEntry> iterator;
        GroupEntry entry;
        String title;
        String packageName;
        boolean isInstalled;
        boolean isMarketBlackListed;
        if (groupMap != null && groupMap.size() > 0) {
            entries = groupMap.values();
            iterator = entries.iterator();
            isMarketBlackListed = false;
            // If either Play Store package is blocked, a market link could not be opened, so
            // market install prompts are suppressed.
            if (this.blockedAppParams != null && this.blockedAppParams.size() > 0) {
                if (blockedAppParams.containsKey("com.android.vending") || blockedAppParams.containsKey("com.google.android.finsky")) {
                    isMarketBlackListed = true;
                }
            }

            if (this.blockedApps != null && this.blockedApps.size() > 0) {
                if (blockedApps.containsKey("com.android.vending") || blockedApps.containsKey("com.google.android.finsky")) {
                    isMarketBlackListed = true;
                }
            }
            while (iterator.hasNext()) {
                entry = iterator.next();
                isInstalled = false;
                for (String item : entry.items) {
                    // Any installed alternative satisfies the group.
                    if (installedPackages.contains(item)) {
                        isInstalled = true;
                        break;
                    }
                }

                if (!isInstalled) {
                    // The group's first package is used both for the catalog id lookup and for the
                    // market link.
                    title = entry.items.get(0);
                    // Corporate catalog apps are offered through the catalog even when the market
                    // is blocked.
                    if (appIds.containsKey(title)) {
                        // The launch type depends on the catalog migration state: an activity when
                        // migration is done, a fragment otherwise.
                        if (AppCatalogRouter.getInstance().isMigrationDone()) {
                            UIPolicyParam param = new UIPolicyParam();
                            param.launchType = ComponentType.ACTIVITY;
                            param.displayText = entry.title;
                            param.buttonType = ViolationType.INSTALL;
                            param.intentKey = ComplianceAction.APP_CATALOG_INSTALL;
                            param.intentExtra.put("intent_app_id", appIds.get(title));
                            actionParamList.add(param);
                        } else {
                            UIPolicyParam param = new UIPolicyParam();
                            param.launchType = ComponentType.FRAGMENT;
                            param.displayText = entry.title;
                            param.buttonType = ViolationType.INSTALL;
                            param.intentKey = ComplianceAction.APP_CATALOG_INSTALL;
                            param.intentExtra.put("intent_app_id", appIds.get(title));
                            actionParamList.add(param);
                        }

                        continue;
                    } else if (!isMarketBlackListed && groupMap.size() > 0) {
                        UIPolicyParam param = new UIPolicyParam();
                        param.displayText = entry.title;
                        param.buttonType = ViolationType.INSTALL;
                        param.intentKey = ComplianceAction.INSTALL_PACKAGE;
                        param.intentExtra.put("INTENT_DATA", title);
                        actionParamList.add(param);
                    } else if (!isMarketBlackListed) {
                        UIPolicyParam param = new UIPolicyParam();
                        param.displayText = entry.title;
                        param.buttonType = ViolationType.INSTALL;
                        param.intentKey = ComplianceAction.INSTALL_PACKAGE;
                        param.intentExtra.put("INTENT_DATA", title);
                        actionParamList.add(param);
                    } else {
                        // With the market blocked and no catalog id, the missing app is only
                        // logged.
                        Logger3.debug(TAG, "Not displaying app " + entry.title +
                                "to user since market is blocked ");
                    }
                }
            }
        }    /** Mandatory param list end **/

        /** Uninstall disallowed(White-listed) App param list start **/
        PiiPolicy piiDetector = ControlApplication.getInstance().getPolicyManager().getRequest();
        // Non-system installed apps with labels; used for the whitelist scan and for rating
        // display names.
        Map<String, String> installedApps = getInstalledAppLabels();

        // The whitelist part runs only when the current request does not report the app as
        // restricted, matching getPolicyParams.
        if (!piiDetector.isAppRestricted()) {
            Map<String, AccountEntry> map2 = getWhitelistedApps();
            if (map2 != null && map2.size() > 0) {
                Set<String> packageSet = installedApps.keySet();
                try {
                    for (String pkg : packageSet) {

                        // Secure container packages are skipped here as in getPolicyParams.
                        if (DeviceUtils.isSecContainerPackage(pkg)) {
                            continue;
                        }					
                    	if (!this.whitelistedApps.containsKey(pkg)) {
                            // BLOCK_USAGE blocks the app at priority 2; any other action,
                            // including "", prompts for uninstall at priority 2.
                            if (getDisallowedAppAction().equals("BLOCK_USAGE")) {
                                UIPolicyParam param = new UIPolicyParam();
                                param.displayText = installedApps.get(pkg);
                                param.displaySummary = contractor.getResources().getString(StringRes.blacklisted_app);
                                param.priority = 2;
                                if (blackListedMap.containsKey(pkg)) {
                                    UIPolicyParam temp = blackListedMap.get(pkg);
                                    // An existing param is replaced only when its number is
                                    // larger, so a priority-1 restricted param stays in place.
                                    if (temp.priority > param.priority) {
                                        blackListedMap.put(pkg, param);
                                    }
                                } else {
                                    blackListedMap.put(pkg, param);
                                }
                            } else {
                                UIPolicyParam param = new UIPolicyParam();
                                param.displayText = installedApps.get(pkg);
                                param.name = pkg;
                                param.buttonType = ViolationType.UNINSTALL;
                                param.displaySummary = contractor.getResources().getString(StringRes.blacklisted_app);
                                param.launchAction = "android.settings.MANAGE_APPLICATIONS_SETTINGS";
                                param.intentKey = ComplianceAction.DELETE_PACKAGE;
                                param.intentExtra.put("INTENT_DATA", pkg);
                                param.priority = 2;
                                disallowedAppParamMap.put(pkg, param);
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger3.debug(TAG, e.getMessage());
                }
            }
        }    /** Uninstall disallowed(White-listed) App param list end **/


        /** Uninstall disallowed(Restricted Permissions) App param list start **/
        Map<String, ProfileEntry> map3 = getRestrictedPermissions();
        // All installed packages, system apps included, are checked against every restricted
        // permission.
        List<PackageInfo> packages = accountProvider.getInstalledPackages();
        UIPolicyParam existingParam;
        UIPolicyParam tmpParam;
        if (map3 != null && map3.size() > 0) {
            try {
                for (PackageInfo info : packages) {
                    ApplicationInfo appInfo = info.applicationInfo;
                    // One param per package collects every restricted permission the package
                    // holds; isParamAdded tracks whether the uninstall form has been started.
                    boolean isParamAdded = false;
                    UIPolicyParam param = new UIPolicyParam();
                    StringBuilder permMsg = new StringBuilder();
                    List<String> restrictedReples = new ArrayList<String>();
                    packageName = info.packageName;
                    for (ProfileEntry pe : map3.values()) {
                        // A permission counts only when it is granted, the package is not on that
                        // permission's exempt list and the package is not on the policy-wide
                        // exempted list.
                        if (packageManager.checkPermission(pe.label, packageName) == PackageManager.PERMISSION_GRANTED
                                && !pe.entries.contains(packageName)
                                && !getExemptedPackages().contains(packageName)) {
                            // Short names of every matching permission so far, used as the details
                            // of the blocked forms.
                            restrictedReples.add(getPermissionLabel(pe.label));
                            // System apps cannot be uninstalled, so they are only blocked, and
                            // only when the permission also applies to system apps (enabled).
                            if (isSystemPackage(packageName)) {

                                if (pe.enabled) {
                                    param.displayText = packageManager.getApplicationLabel(appInfo).toString();
                                    param.displaySummary = contractor.getResources().getString(StringRes.blacklisted_permission, getPermissionLabel(pe.label));
                                    param.priority = 4;
                                    // Details are rebuilt each time, so the stored param lists
                                    // every restricted permission found up to this one.
                                    param.details.clear();
                                    param.details.addAll(restrictedReples);
                                    if (blackListedMap.containsKey(packageName)) {
                                        tmpParam = blackListedMap.get(packageName);
                                        if (tmpParam.priority > param.priority) {
                                            blackListedMap.put(packageName, param);
                                        }
                                    } else {
                                        blackListedMap.put(packageName, param);
                                    }
                                }

                            } else if (pe.text != null && pe.text.equals("BLOCK_USAGE")) {

                                param.displayText = packageManager.getApplicationLabel(appInfo).toString();
                                param.displaySummary = contractor.getResources().getString(StringRes.blacklisted_permission, getPermissionLabel(pe.label));
                                param.priority = 4;
                                param.details.clear();
                                param.details.addAll(restrictedReples);

                                if (blackListedMap.containsKey(packageName)) {
                                    tmpParam = blackListedMap.get(packageName);
                                    if (tmpParam.priority > param.priority) {
                                        blackListedMap.put(packageName, param);
                                    }
                                } else {
                                    blackListedMap.put(packageName, param);
                                }

                            } else {
                                // The first matching permission fills the uninstall fields and
                                // starts the message; later ones only append their full name. For
                                // example, CAMERA then RECORD_AUDIO gives " (Permissions:
                                // android.permission.CAMERA, android.permission.RECORD_AUDIO )".
                                if (isParamAdded) {
                                    permMsg.append(", ");
                                    permMsg.append(pe.label);
                                } else {
                                    param.displayText = packageManager.getApplicationLabel(appInfo).toString();
                                    param.name = packageName;
                                    param.displaySummary = contractor.getResources().getString(StringRes.blacklisted_permission, getPermissionLabel(pe.label));
                                    permMsg.append(" (Permissions: ");
                                    permMsg.append(pe.label);
                                    param.buttonType = ViolationType.UNINSTALL;
                                    param.launchAction = "android.settings.MANAGE_APPLICATIONS_SETTINGS";
                                    param.intentKey = ComplianceAction.DELETE_PACKAGE;
                                    param.intentExtra.put("INTENT_DATA", packageName);
                                    param.priority = 4;
                                    isParamAdded = true;
                                }
                            }
                        }
                    }
                    // The message is closed and added once per package, after all permissions are
                    // checked.
                    if (isParamAdded) {
                        permMsg.append(" )");
                        param.details.add(permMsg.toString());
                        if (disallowedAppParamMap.containsKey(packageName)) {
                            existingParam = disallowedAppParamMap.get(packageName);
                            // At priority 4 the param replaces nothing already present, since
                            // every other priority number is smaller.
                            if (existingParam.priority > param.priority) {
                                disallowedAppParamMap.put(packageName, param);
                            }
                        } else {
                            disallowedAppParamMap.put(packageName, param);

                        }
                    }
                }
            } catch (Exception e) {
                Logger3.debug(TAG, e.getMessage());
            }
        }        /** Uninstall disallowed(Restricted Permissions) App param list end **/

        /****************Uninstall reputation used start******************/
        List<ConfigItem> riskRatings = getRiskRatings();
        if (riskRatings != null && riskRatings.size() > 0) {
            // Display texts for rating values, indexed by the type stored for each app.
            CharSequence[] veracodeRatings = contractor.getResources().getTextArray(ViewResourceIds.veracode_rating_display_text);
            InstalledAppDatabase installedAppDatabase = contractor.getAccountService().getInstalledAppDatabase();
            try {
                Iterator<ConfigItem> itemIterator = riskRatings.iterator();
                while (itemIterator.hasNext()) {
                    ConfigItem ratingItem = itemIterator.next();
                    // Returns the names of apps whose stored rating state equals this item's code.
                    Iterator<String> nameList = installedAppDatabase.getNamesByState(ratingItem.code).iterator();
                    while (nameList.hasNext()) {
                        String name = nameList.next();
                        UIPolicyParam param = new UIPolicyParam();
                        // Apps on the rating exempt list or the policy-wide exempted list are
                        // skipped.
                        if (!getExemptedRatingPackages().contains(name) && !getExemptedPackages().contains(name)) {
                            int veracodeRatingIndex = installedAppDatabase.getItemByName(name).type;
                            CharSequence veracodeRatingString = "";
                            try {
                                // An out-of-range type leaves the rating text empty instead of
                                // stopping the scan.
                                veracodeRatingString = veracodeRatings[veracodeRatingIndex];
                            } catch (Exception e) {
                                // Ignore
                            }
                            // BLOCK_USAGE blocks at priority 3, using the installed label, which
                            // is null for system apps.
                            if (ratingItem.text != null && ratingItem.text.equals("BLOCK_USAGE")) {
                                param.displayText = installedApps.get(name);
                                param.displaySummary = contractor.getResources().getString(StringRes.restricted_rating, veracodeRatingString);
                                param.priority = 3;
                                param.details.add(veracodeRatingString.toString());
                                if (blackListedMap.containsKey(name)) {
                                    existingParam = blackListedMap.get(name);
                                    if (existingParam.priority > param.priority) {
                                        blackListedMap.put(name, param);
                                    }
                                } else {
                                    blackListedMap.put(name, param);
                                }

                            } else if (installedApps.get(name) != null) {
                                param.displayText = installedApps.get(name);
                                param.name = name;
                                param.displaySummary = contractor.getResources().getString(StringRes.restricted_rating, veracodeRatingString);
                                StringBuilder restrictedPackages = new StringBuilder();
                                // Details show the numeric rating type, while the summary uses its
                                // display text.
                                restrictedPackages.append(" (Veracode Rating: " + veracodeRatingIndex + ")");
                                param.details.add(restrictedPackages.toString());
                                param.buttonType = ViolationType.UNINSTALL;
                                param.launchAction = "android.settings.MANAGE_APPLICATIONS_SETTINGS";
                                param.intentKey = ComplianceAction.DELETE_PACKAGE;
                                param.intentExtra.put("INTENT_DATA", name);
                                param.priority = 3;

                                if (disallowedAppParamMap.containsKey(name)) {
                                    existingParam = disallowedAppParamMap.get(name);
                                    if (existingParam.priority > param.priority) {
                                        disallowedAppParamMap.put(name, param);
                                    }
                                } else {
                                    disallowedAppParamMap.put(name, param);

                                }

                            }

                        }
                    }
                }

            } catch (Exception e) {
                Logger3.debug(TAG, e.getMessage());
            }


        }
        /****************Uninstall reputation used end******************/
        /****************Add items restricted items to param list start******************/
        setBlockedAppParams(blackListedMap);
        // Uninstall prompts are appended after the install prompts, in HashMap order with no fixed
        // sequence.
        if (disallowedAppParamMap != null && disallowedAppParamMap.size() > 0) {
            for (Map.Entry<String, UIPolicyParam> entry2 : disallowedAppParamMap.entrySet()) {
                actionParamList.add(entry2.getValue());
            }
        }
        return actionParamList;
    }

    /**
     * Returns the last segment of the permission
     *
     * @param label
     * @return last segment
     */
    private String getPermissionLabel(String label) {
        // Returns the text after the last dot, e.g. "android.permission.CAMERA" gives "CAMERA". A
        // label without a dot gives "", and a trailing dot as in "a.b." also gives "" because the
        // substring starts at the string's end.
        String result = "";
        if (label != null) {
            int index = label.lastIndexOf('.');
            if (index != -1 && index != label.length()) {
                try {
                    result = label.substring(index + 1, label.length());
                } catch (Exception e) {
                    result = label;
                }
            }
        }
        return result;
    }

    public static boolean isAppBlocked(String packageName) {
        // Checks the app policy of the primary device state, not this instance; an empty name or
        // missing state gives false.
        boolean retVal = false;
        DevicePolicies devicePolicies = ControlApplication.getInstance().getPolicyManager().getPrimaryState();
        if (!DeviceUtils.isNotEmpty(packageName)) {
            return retVal;
        }
        if (devicePolicies != null) {
            RestrictedAppPolicy appPolicy = devicePolicies.getAppPolicy();
            if (appPolicy != null) {
                Map<String, String> blockedApps = appPolicy.getBlockedApps();
                // A package is blocked if it is in either map; each match is logged with the map
                // it came from.
                if (blockedApps != null && blockedApps.size() > 0 &&
                        blockedApps.containsKey(packageName)) {
                    retVal = true;
                    Logger3.debug(TAG, "App id " + packageName + " is blocked as per policy [Native App Compliance]");
                }

                Map<String, UIPolicyParam> params = appPolicy.getBlockedAppParams();
                if (params != null && params.size() > 0 &&
                        params.containsKey(packageName)) {
                    retVal = true;
                    Logger3.debug(TAG, "App id " + packageName + " is blocked as per policy [Application Compliance]");
                }
            }
        }
        return retVal;
    }

    /**
     * The packages of the catalog's wrapped apps, whose data the workplace wrapper keeps
     * encrypted (the app records' isWrappedApp).
     */
    public static List<String> getEncryptedWorkplaceApps() {
        // The list is read from the catalog's app records; null records give an empty list.
        List<String> packages = new ArrayList<String>();
        List<AppRecord> records = AppDatabaseManager.getInstance().getAppDao().getAllApps();
        if (records != null) {
            for (AppRecord record : records) {
                if (record.isWrappedApp()) {
                    packages.add(record.getPackageName2());
                }
            }
        }
        return packages;
    }

    public static List<String> getBlockedAppIds() {
        // Concatenates the keys of both blocked maps of the primary device policy, so a package in
        // both appears twice.
        List<String> retVal = new ArrayList<String>();
        DevicePolicies devicePolicies = ControlApplication.getInstance().getPolicyManager().getPrimaryState();
        if (devicePolicies != null) {
            RestrictedAppPolicy appPolicy = devicePolicies.getAppPolicy();
            if (appPolicy != null) {

                Map<String, String> blockedApps = appPolicy.getBlockedApps();
                if (blockedApps != null) {
                    retVal.addAll(blockedApps.keySet());
                }
                Map<String, UIPolicyParam> blockedAppParams = appPolicy.getBlockedAppParams();
                if (blockedAppParams != null) {
                    retVal.addAll(blockedAppParams.keySet());
                }
            }
        }
        return retVal;
    }

    /**
     * Add all possible Aruba VIA packages to the whitelist.
     */
    public void addArubaViaPackage() {
        // Same as the other list-based additions: only a non-empty whitelist is extended, with
        // untrimmed comma-separated packages.
        if (whitelistedApps != null && whitelistedApps.size() > 0) {
            String packageList =
                    ControlApplication.getInstance().getFeatureService()
                            .evaluateFeatureForResult("getArubaViaPackage");
            if (DeviceUtils.isNotEmpty(packageList)) {
                for (String pkg : packageList.split(",")) {
                    AccountEntry entry = new AccountEntry(this);
                    entry.value = pkg;
                    entry.key = "Aruba VIA";
                    entry.summary = "Aruba VIA";
                    whitelistedApps.put(pkg, entry);
                }
            }
        }
    }

    /**
     * Add the F5 VPN Edge Client package to the whitelist.
     */
    public void addF5Package() {
        // Unlike the list-based additions, the feature result is taken as one package id and added
        // without an emptiness check.
        if (whitelistedApps != null && !whitelistedApps.isEmpty()){
            String f5PackageString = ControlApplication.getInstance().getFeatureService().evaluateFeatureForResult("getF5VpnPackage");
            AccountEntry entry = new AccountEntry(this);
            entry.value = f5PackageString;
            entry.key = "F5 BIG-IP Edge Client";
            entry.summary = "F5 BIG-IP Edge Client";
            whitelistedApps.put(f5PackageString, entry);
        }
    }

    @Override
    public Intent createIntent(UIPolicyParam param) {
        // Builds an intent from the param's intentKey; any other key returns null.
        Intent intent = null;
        if (ComplianceAction.DELETE_PACKAGE.equals(param.intentKey)) {
            intent = new Intent(Intent.ACTION_DELETE);
            // ACTION_DELETE with a "package:" URI asks the system to uninstall that package.
            intent.setData(Uri.parse("package:" + param.intentExtra.get("INTENT_DATA")));
        } else if (ComplianceAction.APP_CATALOG_INSTALL.equals(param.intentKey)) {
            // The catalog intent carries only the navigation flag and the app id; no action or
            // component is set here.
            intent = new Intent();
            intent.putExtra("NAVIGATE_TO_APP_DETAIL", true);
            intent.putExtra("intent_app_id", param.intentExtra.get("intent_app_id"));
        } else if (ComplianceAction.INSTALL_PACKAGE.equals(param.intentKey)) {
            intent = new Intent(Intent.ACTION_VIEW);
            // A market "details?id=" URI opens the store page of the mandatory package.
            intent.setData(Uri.parse("market://details?id=" + param.intentExtra.get("INTENT_DATA")));
        }
        return intent;
    }

}
