/*
 * Preference screen that writes every change of its two checkbox settings straight into the
 * settings table, keyed by the preference key. The auto-upgrade title is built at runtime from a
 * format string and RatingFormatter.getPrivateAppsTitle().
 */
package unnamed;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

public class AppCatalogSettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(PreferenceIds.preference_app_catalog_settings);

        // Both keys must exist in the inflated XML, and the casts assume they are checkbox
        // preferences.
        CheckBoxPreference showNotificationPreference = (CheckBoxPreference) findPreference("show_notifications");
        CheckBoxPreference autoUpgradelPreference = (CheckBoxPreference) findPreference("auto_upgrade_corp_apps");

        //Localize to display string for corporate apps
        autoUpgradelPreference.setTitle(getString(StringIds.auto_update_apps, RatingFormatter.getPrivateAppsTitle()));

        showNotificationPreference.setOnPreferenceChangeListener(this);
        autoUpgradelPreference.setOnPreferenceChangeListener(this);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object o) {
        DatabaseManager appDatabaseManager = AppDatabaseManager.getInstance();
        SettingsDao settingsStore = appDatabaseManager.getSettingsDao();
        // Stores the new value in its string form, e.g. Boolean true as "true"; returning true
        // lets the preference keep the new value as well.
        settingsStore.saveSetting(preference.getKey(), o.toString());
        return true;
    }
}
