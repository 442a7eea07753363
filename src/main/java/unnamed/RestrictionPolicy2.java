/*
 * Collects restriction settings as public fields, with no logic. They are two AppSourcePolicy
 * values for apps and keyboard, flags for volume, screenshots, notifications, export and sync,
 * contact visibility and share scope, and lists of names, global settings, intent filters,
 * preferred activities and trusted keys.
 */
package unnamed;

import android.content.IntentFilter;

import java.util.List;

public class RestrictionPolicy2 {

    public AppSourcePolicy appSourcePolicy;
    public AppSourcePolicy keyboardPolicy;
    public boolean muteVolume;
    public boolean allowScreenshots;
    public boolean showNotifications;
    public boolean allowExport;
    public boolean allowSync;
    public ContactVisibility contactVisibility;
    public ShareScope shareScope;
    public List<String> blacklistedNames;
    public List<String> whitelistedNames;
    public List<NameValuePair3> globalSettings;
    public List<IntentFilter> allowedIntentFilters;
    public List<IntentFilter> blockedIntentFilters;
    public List<PreferredActivity> preferredActivities;
    public List<String> trustedKeys;
}
