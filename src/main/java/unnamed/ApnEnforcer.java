/*
 * Turns a policy bundle's APN settings into carrier profiles and writes them to the system
 * telephony carriers table. load reads parallel per-field dictionaries into profiles keyed by
 * display name. enforce then updates or inserts each profile, matching rows on name, APN, MCC and
 * MNC, and sets a preference flag under the profile name. deleteChangedApns compares the primary
 * and secondary device policy states and deletes profiles from the primary set that the secondary
 * set drops or defines differently; deleteApn clears the same preference flag.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.zalrenex.maas360.android.control.ControlApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApnEnforcer {
    private static final String TAG = ApnEnforcer.class.getSimpleName();
    public String name;
    /**
     * Keyed by the trimmed display name, which is also the preference key that enforce sets and
     * deleteApn removes.
     */
    public Map<String, ApnProfile> apnProfiles;
    public static final Uri CARRIERS_URI = Uri.parse("content://telephony/carriers");

    public void setApnProfiles(Map<String, ApnProfile> apnProfiles) {
        this.apnProfiles = apnProfiles;
    }

    /**
     * Each settings dictionary maps a shared entry key to one field, so one entry key across all
     * dictionaries describes one profile.
     */
    static ApnEnforcer load(PolicyBundle policy) {
        ApnEnforcer enforcer = new ApnEnforcer();
        enforcer.name = policy.getName();

        ConfigSettings prams = policy.getParams();
        Map<String, ApnProfile> apnProfiles = new HashMap<>();
        try {
            // A missing dictionary comes back as an empty map, so the lookups below yield null
            // fields rather than throwing.
            Map<String, String> title = dictionary(prams, "apnDisplayName");
            Map<String, String> apn = dictionary(prams, "apn");
            Map<String, String> type = dictionary(prams, "apnType");
            Map<String, String> mcc = dictionary(prams, "apnMCC");
            Map<String, String> mnc = dictionary(prams, "apnMNC");
            Map<String, String> authType = dictionary(prams, "apnAuthType");
            Map<String, String> user_name = dictionary(prams, "apnUsername");
            Map<String, String> user_pass = dictionary(prams, "apnPassword");
            Map<String, String> proxy = dictionary(prams, "apnProxyServer");
            Map<String, String> port = dictionary(prams, "apnPort");
            Map<String, String> server = dictionary(prams, "apnServer");
            Map<String, String> mmsc = dictionary(prams, "apnMMSC");
            Map<String, String> mmsProxy = dictionary(prams, "apnMMSProxy");
            Map<String, String> mmsPort = dictionary(prams, "apnMMSPort");

            if (title != null) {
                for (String key :
                        title.keySet()) {
                    // Entries without a display name are skipped, because the name is the map key.
                    if (title.get(key) == null) {
                        continue;
                    }
                    ApnProfile profile = new ApnProfile(enforcer);
                    profile.name = title.get(key).trim();
                    profile.apn = apn.get(key);
                    profile.apnType = type.get(key);
                    profile.mcc = mcc.get(key);
                    profile.mnc = mnc.get(key);
                    profile.authType = authType.get(key);
                    profile.user = user_name.get(key);
                    profile.password = user_pass.get(key);
                    profile.proxy = proxy.get(key);
                    profile.port = port.get(key);
                    profile.server = server.get(key);
                    profile.mmsc = mmsc.get(key);
                    profile.mmsProxy = mmsProxy.get(key);
                    profile.mmsPort = mmsPort.get(key);
                    // Two entries whose titles trim to the same name collapse into one: the later
                    // one in iteration order replaces the earlier.
                    apnProfiles.put(profile.name, profile);
                }
            }
        } catch (Exception e) {
            // On failure the profiles built so far are kept, and the enforcer is still returned
            // with them.
            Logger3.debug(TAG, new String[]{e.getMessage()});
        }
        enforcer.setApnProfiles(apnProfiles);
        return enforcer;
    }

    private static Map<String, String> dictionary(ConfigSettings prams, String name) {
        // Yields the dictionary's entry map, or an empty map when either the dictionary or its
        // entries are null.
        Map<String, String> entries = prams.getDictionary(name) != null ? prams.getDictionary(name).entries : null;
        return entries != null ? entries : new HashMap<String, String>();
    }

    public void enforce() {
        PreferenceStore2 prefs = ControlApplication.getInstance().getAccountService().getPreferenceStore();
        // A selective wipe blocks all APN writes; nothing is inserted or updated.
        if (ControlApplication.getInstance().isSelectiveWiped()) {
            Logger3.debug(TAG, new String[]{"Cannot enforce apn settings since selective wipe enforced"});
        } else {
            for (String key : this.apnProfiles.keySet()) {
                ApnProfile profile = this.apnProfiles.get(key);
                if (profile != null) {
                    if (apnExists(profile)) {
                        // updateApn returns -1 when the update throws, so only a real change of at
                        // least one row sets the flag.
                        if (updateApn(profile) > 0) {
                            prefs.putInt(key, 1);
                            Logger3.debug(TAG, new String[]{"APN: Updated Apn profile ", key});
                        }
                    } else if (insertApn(profile) != null) {
                        prefs.putInt(key, 1);
                        Logger3.debug(TAG, new String[]{"APN: Added Apn profile ", key});
                    }
                }
            }
        }
    }

    private int updateApn(ApnProfile profile) {
        int returnValue = -1;
        String name = profile.name;
        String apn = profile.apn;
        String mcc = profile.mcc;
        String mnc = profile.mnc;
        // These are selection arguments, not a column projection; their order must match the four
        // placeholders in the where clause.
        String[] projection = new String[]{name, apn, mcc, mnc};
        ContentResolver cr = ControlApplication.getInstance().getContentResolver();
        ContentValues values = toContentValues(profile);
        String whereClause = "name = ? and apn = ? and mcc = ? and mnc = ? ";
        try {
            returnValue = cr.update(CARRIERS_URI, values, whereClause, projection);
        } catch (Exception e) {
            Logger3.error(TAG, "APN:Exception found while updating  APN db: ", profile.name);
        }
        return returnValue;
    }

    private Uri insertApn(ApnProfile profile) {
        ContentResolver cr = ControlApplication.getInstance()
                .getContentResolver();
        ContentValues values = toContentValues(profile);
        try {
            return cr.insert(CARRIERS_URI, values);
        } catch (Exception e) {
            Logger3.error(TAG, e.getMessage());
            return null;
        }
    }

    /**
     * Null string fields become empty strings; authType is stored as its numeric code.
     */
    private ContentValues toContentValues(ApnProfile profile) {
        ContentValues values = new ContentValues();
        try {
            values.put("name", emptyIfNull(profile.name));
            values.put("apn", emptyIfNull(profile.apn));
            values.put("type", emptyIfNull(profile.apnType));
            values.put("mcc", emptyIfNull(profile.mcc));
            values.put("mnc", emptyIfNull(profile.mnc));
            values.put("authtype", authTypeCode(profile.authType));
            values.put("user", emptyIfNull(profile.user));
            values.put("password", emptyIfNull(profile.password));
            values.put("proxy", emptyIfNull(profile.proxy));
            values.put("port", emptyIfNull(profile.port));
            values.put("server", emptyIfNull(profile.server));
            values.put("mmsproxy", emptyIfNull(profile.mmsProxy));
            values.put("mmsport", emptyIfNull(profile.mmsPort));
            values.put("mmsc", emptyIfNull(profile.mmsc));
            // The numeric column joins MCC and MNC, e.g. mcc "310" and mnc "260" give "310260".
            values.put("numeric", emptyIfNull(profile.mcc) + emptyIfNull(profile.mnc));
            String currentMnc = getMnc();
            String currentMcc = getMcc();
            // Mark the profile as current when it matches the network operator
            if (currentMnc.equals(profile.mnc) && currentMcc.equals(profile.mcc)) {
                values.put("current", Integer.valueOf(1));

            }
        } catch (Exception ignored) {

        }
        return values;
    }

    /**
     * Maps the display text to a numeric code: "PAP" to 1, "CHAP" to 2, "PAP or CHAP" to 3; null,
     * "None" and any other text give 0.
     */
    private String authTypeCode(String authType) {
        int code = 0;
        if (authType != null && !authType.equals("None")) {
            if (authType.equals("PAP")) {
                code = 1;
            } else if (authType.equals("CHAP")) {
                code = 2;
            } else if (authType.equals("PAP or CHAP")) {
                code = 3;
            }

        }
        return Integer.toString(code);
    }

    private boolean apnExists(ApnProfile profile) {
        Cursor apnCursor = null;
        String name = profile.name;
        String apn = profile.apn;
        String mcc = profile.mcc;
        String mnc = profile.mnc;
        String[] projection = new String[]{name, apn, mcc, mnc};
        String whereClause = "name = ? and apn = ? and mcc = ? and mnc = ? ";
        ContentResolver cr = ControlApplication.getInstance().getContentResolver();
        try {
            // Only the name column is fetched, since just the row count matters.
            apnCursor = cr.query(CARRIERS_URI, new String[]{"name"}, whereClause, projection, null);
            boolean exists = apnCursor != null && apnCursor.getCount() > 0;

            return exists;
        } catch (Exception e) {
            Logger3.error(TAG, "APN:Exception found while querying  APN db: ", profile.name);
        } finally {
            // The cursor is closed here on both the normal return and the exception path.
            if (apnCursor != null) {
                apnCursor.close();
            }

        }
        return false;
    }

    /**
     * If the primary set has no profiles, nothing is deleted. If only the secondary set is empty,
     * every primary profile is deleted.
     */
    public void deleteChangedApns() {
        ControlApplication app = ControlApplication.getInstance();
        PreferenceStore2 prefs = app.getAccountService().getPreferenceStore();
        DevicePolicies activePolicySet = app.getDeviceRegistry()
                .getPrimaryState();
        DevicePolicies fallbackPolicySet = app.getDeviceRegistry().getSecondaryState();
        Map<String, ApnProfile> primaryProfiles;
        if (activePolicySet != null) {
            ApnEnforcer activeApnPolicy = activePolicySet.getApnPolicy();
            primaryProfiles = activeApnPolicy != null ? activeApnPolicy.apnProfiles : null;
        } else {
            primaryProfiles = null;
        }

        Map<String, ApnProfile> fallbackProfiles;
        if (fallbackPolicySet != null) {
            ApnEnforcer fallbackApnPolicy = fallbackPolicySet.getApnPolicy();
            fallbackProfiles = fallbackApnPolicy != null ? fallbackApnPolicy.apnProfiles : null;
        } else {
            fallbackProfiles = null;
        }
        List<ApnProfile> primaryArrayList = new ArrayList<>();
        // A null map and an empty map are treated alike.
        boolean isPrimaryEmpty = (primaryProfiles == null || primaryProfiles.size() <= 0);
        boolean isFallbackEmpty = (fallbackProfiles == null || fallbackProfiles.size() <= 0);

        if (!isPrimaryEmpty && isFallbackEmpty) {
            primaryArrayList.addAll(primaryProfiles.values());
        } else if (!isPrimaryEmpty && !isFallbackEmpty) {

            // Collect active profiles that the fallback set drops or defines differently
            for (String primaryKey : primaryProfiles.keySet()) {
                ApnProfile fallbackProfile = fallbackProfiles.get(primaryKey);
                ApnProfile primaryProfile = primaryProfiles.get(primaryKey);
                boolean shouldAdd;
                if (fallbackProfile == null) {
                    // A profile missing from the fallback set is deleted unless its stored
                    // preference value equals -1111111111.
                    shouldAdd = prefs.getInt(primaryKey)
                            != -1111111111;
                } else {
                    // Depends on ApnProfile.equals; a profile present in both sets is deleted only
                    // when the two are not equal.
                    shouldAdd = !fallbackProfile.equals(primaryProfile);
                }

                if (shouldAdd) {
                    primaryArrayList.add(primaryProfile);
                }
            }
        }

        // Deletion happens after the scan, so the profile maps are not changed while being
        // iterated.
        for (ApnProfile profile : primaryArrayList) {
            deleteApn(profile);
        }

    }

    private void deleteApn(ApnProfile pr) {
        ContentResolver cr = ControlApplication.getInstance().getContentResolver();
        PreferenceStore2 prefs = ControlApplication.getInstance().getAccountService()
                .getPreferenceStore();
        // Same four-column match as apnExists and updateApn, so it removes the rows that enforce
        // wrote.
        String[] selectionArgs = new String[]{pr.name, pr.apn, pr.mcc, pr.mnc};
        String where = "name = ? and apn = ? and mcc = ? and mnc = ? ";
        try {
            int deletedCount = cr.delete(CARRIERS_URI, where, selectionArgs);
            if (deletedCount > 0) {
                Logger3.debug(TAG, new String[]{"APN:Deleting Apn Profile", pr.name});
            }
            // The preference flag is removed even when no row matched; if delete throws, the catch
            // skips this step and the flag stays.
            prefs.removeKey(pr.name);
        } catch (Exception ignored) {

        }
    }

    /**
     * Removes every profile held by this instance, regardless of the other policy states.
     */
    public void deleteAllApns() {
        for (String name : apnProfiles.keySet()) {
            ApnProfile profile = apnProfiles.get(name);
            deleteApn(profile);
        }
    }

    private String getMnc() {
        // The network operator string is MCC followed by MNC; the MNC is everything from index 3
        // onward.
        String cellInfoString = ((TelephonyManager) ControlApplication.getInstance()
                .getSystemService("phone")).getNetworkOperator();
        // Strings shorter than four characters are returned unsplit.
        if (!DeviceUtils.isNullOrEmpty(cellInfoString) && cellInfoString.length() >= 4) {
            cellInfoString = cellInfoString.substring(3, cellInfoString.length());
        }

        return cellInfoString;
    }

    private String getMcc() {
        String mobileCountryCode = ((TelephonyManager) ControlApplication.getInstance()
                .getSystemService("phone")).getNetworkOperator();
        if (!DeviceUtils.isNullOrEmpty(mobileCountryCode)
                && mobileCountryCode.length() >= 4) {
            // The first three characters are the MCC; strings shorter than four are returned
            // unchanged.
            mobileCountryCode = mobileCountryCode.substring(0, 3);
        }

        return mobileCountryCode;
    }

    private String emptyIfNull(String value) {
        return value == null ? "" : value;
    }

    public boolean hasApns() {
        // True when at least one profile was loaded.
        return this.apnProfiles.size() > 0;
    }
}
