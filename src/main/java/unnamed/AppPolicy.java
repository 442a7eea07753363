/*
 * Builds an app policy from a policy bundle's parameters into three maps keyed by package name:
 * whitelisted apps, blocked apps and default container apps. load fills the whitelist first. It
 * then adds default apps from a stored preference and corporate catalog apps to the whitelist, and
 * only after that builds the blocked list. Any package already in the whitelist at that point is
 * therefore left out of the blocked map. Each AppEntry holds a back reference to the policy that
 * created it, and failures while reading either list are logged rather than thrown.
 */
package unnamed;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class AppPolicy
{
    private static final String tag = PasscodePolicy2.class.getSimpleName();

    public String policyName;

    /**
     * Null until load assigns it. It stays null if building the blocked list throws before the
     * assignment.
     */
    private Map<String, AppEntry> blockedApps;

    /**
     * Null until load assigns it. It stays null when an exception interrupts the whitelist loop,
     * and in that case the blocked list puts every entry in without a whitelist check.
     */
    private Map<String, AppEntry> whitelistedApps;

    /**
     * Set to an empty string when whitelist ids exist but no action item does. It stays null when
     * there are no whitelist ids.
     */
    String whitelistAction;

    /**
     * Unlike the other two maps, this one exists from construction and is filled only by
     * loadDefaultApps.
     */
    private Map<String, AppEntry> defaultApps = new HashMap<String, AppEntry>();

    public Map<String, AppEntry> getBlockedApps()
    {
        return blockedApps;
    }

    public Map<String, AppEntry> getWhitelistedApps()
    {
        return whitelistedApps;
    }

    public String getWhitelistAction()
    {
        return whitelistAction;
    }

    public Map<String, AppEntry> getDefaultApps()
    {
        return defaultApps;
    }

    static AppPolicy load(PolicyBundle policy)
    {
        AppPolicy appPolicy = new AppPolicy();
        appPolicy.policyName = policy.getName();
        ConfigSettings settings = policy.getParams();

        // Each list is spread over parallel dictionaries that share ids. The id dictionary gives
        // the package name, and the name, text and action dictionaries are looked up with that
        // same id.
        ConfigDict disallowedAppName = settings.getDictionary("disallowedAppName");
        ConfigDict disallowedAppNameId = settings.getDictionary("disallowedAppNameId");
        ConfigDict displayText = settings.getDictionary("displayText");
        ConfigDict disAllowedAppAction = settings.getDictionary("disallowedAppAction");
        ConfigDict whitelistedAppName = settings.getDictionary("whitelistAppName");
        ConfigDict whitelistedAppNameId = settings.getDictionary("whitelistAppNameId");
        ConfigDict whiteListedDisplayText = settings.getDictionary("whitelistDisplayText");
        ConfigItem2 whiteListedAppAction = settings.getItem("whitelistAppAction");

        Map<String, AppEntry> whitelisteds = new HashMap<String, AppEntry>();
        try
        {
            if((whitelistedAppNameId != null) && (whitelistedAppNameId.entries != null))
            {
                Set<String> ids = whitelistedAppNameId.entries.keySet();

                appPolicy.whitelistAction = (whiteListedAppAction != null) ? whiteListedAppAction.value : "";
                for(String id : ids)
                {
                    AppEntry appEntry = new AppEntry(appPolicy);
                    // Whitelist keys have the container prefix stripped and whitespace trimmed,
                    // which matches the stripped lookup done for blocked entries below. A missing
                    // name or display-text dictionary throws here, and the catch then leaves
                    // whitelistedApps unset.
                    appEntry.packageName = DeviceUtils.stripSecContainerPrefix(whitelistedAppNameId.entries.get(id).trim());
                    appEntry.appName = whitelistedAppName.entries.get(id);
                    appEntry.displayText = whiteListedDisplayText.entries.get(id);
                    whitelisteds.put(appEntry.packageName, appEntry);
                }
            }
            else
            {
                Logger3.debug(tag, "No White Listed Apps");
            }
            appPolicy.whitelistedApps = whitelisteds;
            appPolicy.loadDefaultApps();
        }
        catch(Exception e)
        {
            Logger3.error(tag, e);
        }

        // Runs after the whitelist is assigned and before the blocked list is built, so catalog
        // apps also stay out of the blocked list. It does nothing when the whitelist is null or
        // empty.
        appPolicy.updateWhitelistFromAppStore();

        Map<String, AppEntry> blockeds = new HashMap<String, AppEntry>();
        try
        {
            if((disallowedAppNameId != null) && (disallowedAppNameId.entries != null))
            {
                Set<String> ids = disallowedAppNameId.entries.keySet();

                for(String id : ids)
                {
                    AppEntry appEntry = new AppEntry(appPolicy);
                    // Blocked keys keep the raw trimmed name with any prefix. Only the whitelist
                    // membership check strips it.
                    appEntry.packageName = disallowedAppNameId.entries.get(id).trim();
                    appEntry.appName = disallowedAppName.entries.get(id);
                    appEntry.displayText = displayText.entries.get(id);
                    // With no action dictionary, action stays unset on every blocked entry.
                    if(disAllowedAppAction != null)
                    {
                        appEntry.action = disAllowedAppAction.entries.get(id);
                    }
                    // add to blocked list if not there in whitelisted list
                    if(appPolicy.whitelistedApps == null || !appPolicy.whitelistedApps.containsKey(DeviceUtils.stripSecContainerPrefix(appEntry.packageName)))
                        blockeds.put(appEntry.packageName, appEntry);
                }
            }
            else
            {
                Logger3.debug(tag, "No Restricted Apps");
            }

            appPolicy.blockedApps = blockeds;
        }
        catch(Exception e)
        {
            Logger3.exception(tag, e, "Unable to load device app policy");
        }

        return appPolicy;
    }

    public void loadDefaultApps()
    {
        // The preference holds package names joined by colons. For example, "a:b" yields two
        // entries keyed "a" and "b", each with only packageName set.
        String defaultApps = DeviceUtils.getStringPreference("knox.apps.CONTAINER_DEFAULT_APPS");

        if(TextUtils.isEmpty(defaultApps))
        {
            Logger3.info(tag, "Default apps is empty");
            return;
        }

        String[] defaultAppsList = defaultApps.split(":");
        if(defaultAppsList == null || defaultAppsList.length < 0)
        {
            Logger3.info(tag, "Default apps is empty");
        }
        else
        {
            Logger3.debug(tag, "Updating default apps");
            for(String appName : defaultAppsList)
            {
                AppEntry appEntry = new AppEntry(this);
                appEntry.packageName = appName;
                this.defaultApps.put(appName, appEntry);
            }
        }
    }

    public boolean updateWhitelistFromAppStore()
    {
        boolean isUpdated = false;
        // With no whitelist entries the method returns false without reading the catalog.
        boolean hasWhitelistPolicy = (whitelistedApps != null && whitelistedApps.size() > 0);
        if(!hasWhitelistPolicy)
        {
            Logger3.info(tag, "No need of updating white list and blocked apps with app store items we are not monitoring it");
            return isUpdated;
        }
        try
        {
            for(AppInfo appItem : AppCatalogRouter.getInstance().getCorporateApps())
            {
                String packageName = DeviceUtils.stripSecContainerPrefix(appItem.getPackageName2());
                AppEntry appEntry = new AppEntry(this);
                appEntry.packageName = DeviceUtils.stripSecContainerPrefix(packageName.trim());
                appEntry.appName = appItem.getName();
                appEntry.displayText = appItem.getName();
                if(hasWhitelistPolicy)
                {
                    // The key is the name that was already stripped at 167 and then trimmed, so it
                    // lines up with the stripped keys from load. A catalog app with the same
                    // package replaces the entry that load put there.
                    whitelistedApps.put(packageName.trim(), appEntry);
                }
            }
        }
        catch(Exception e)
        {
            Logger3.error(tag, e);
        }
        // Returns true whenever the whitelist was non-empty, even if the catalog loop threw part
        // way through.
        isUpdated = true;

        return isUpdated;
    }
}
