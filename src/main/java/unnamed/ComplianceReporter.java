/*
 * Builds the device compliance report that buildReport returns as a string, from the stored policy
 * state, Android settings, device-policy values and preference-store entries. buildReport first
 * derives compliance state, policy name and version and non-compliance reasons from the registry's
 * violation parameters. It then fills a ComplianceReport through many small getters, each of which
 * turns one device or policy value into a report string such as "Yes", "No", "" or "Not
 * Supported". Every getter that needs the application reads the static controlApp, so an instance
 * must be constructed before any report is built. Most device-policy values come from one
 * DevicePolicyStore obtained once in buildReport and passed to the getters that need it.
 * Configuration results are gathered into two parallel lists, failures and successes, from
 * per-feature policies and Base64-serialized preference entries.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.Dr;
import com.zalrenex.maas360.android.control.Dao.model.devicepolicies.BookmarkSettings;
import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.Dao.model.devicepolicies.UIPolicyParam;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class ComplianceReporter {
    /**
     * Tag passed to every Logger3 call in this class.
     */
    private static final String logTag = ComplianceReporter.class.getSimpleName();
    /**
     * Sent as DEVICE_MODE when the device is managed (MDM mode). otherModeValue is sent for any
     * other mode.
     */
    public static final String matchingModeValue = CharCodeDecoder.decode(new Integer[]{Integer.valueOf(89), Integer.valueOf(101), Integer.valueOf(115)});
    /**
     * Static, so every instance shares it; the constructor assigns it, and all instance and static
     * getters read it, so building a report before any instance exists would dereference null.
     */
    private static ControlApplication controlApp;
    public static final String otherModeValue = CharCodeDecoder.decode(new Integer[]{Integer.valueOf(78), Integer.valueOf(111)});
    private static String secureEmailFormat = "Secure email configuration of %s";

    /**
     * Each construction reassigns the shared static controlApp from the singleton, so later
     * instances overwrite the value for all of them.
     */
    public ComplianceReporter() {
        controlApp = ControlApplication.getInstance();
    }

    /**
     * Returns "No" when the "kindleFireCheck" feature evaluates true; otherwise the report field
     * carries the Google account name from DeviceUtils.
     */
    private String getKindleFireStatus() {
        String kindleFire = ((ControlApplication.getInstance()).getFeatureService().evaluateFeature("kindleFireCheck")) ? "No" : DeviceUtils.getGoogleAccountName();
        return kindleFire;
    }

    /**
     * Reports "No" only when a store exists and has no admin; a null store falls through to "Yes".
     */
    private String getAdminStatus() {
        DevicePolicyStore adminHelper = controlApp.getBroadcaster();
        return adminHelper != null && adminHelper.getAdmin() == null ? "No" : "Yes";
    }

    /**
     * Collects failure messages from each policy in the primary state, in a fixed order: Wi-Fi,
     * generic email, VPN, certificates, proxy, Exchange, bookmarks. Secure-email, root-share and
     * SharePoint failures are then appended. The last three are added even when there is no
     * primary state, so the list can be non-empty without policies.
     */
    private ArrayList<String> getFailedConfigurations() {
        ArrayList failures = new ArrayList<>();
        DevicePolicies policySet = controlApp.getDeviceRegistry().getPrimaryState();
        if (policySet != null) {
            WifiProfiles wifiPolicy = policySet.getWifiProfilePolicy();
            if (wifiPolicy != null) {
                // Wi-Fi and generic-email lists are added without a null check, unlike the other
                // policies below.
                failures.addAll(wifiPolicy.getFailedProfileMessages());
            }
            GenericEmailPolicy emailPolicy = policySet.getGenericEmailPolicy();
            if (emailPolicy != null) {
                failures.addAll(emailPolicy.getFailureMessages());
            }
            VpnPolicy2 vpnPolicy = policySet.getVpnPolicy();
            if (vpnPolicy != null) {
                // Adds the VPN policy's connected profile names to the failure list.
                List<String> vpnFailures = vpnPolicy.getConnectedProfileNames();
                if (vpnFailures != null) {
                    failures.addAll(vpnFailures);
                }
            }
            CertPolicy certificatePolicy = policySet.getCertificatesPolicy();
            if (certificatePolicy != null) {
                List<String> certificateFailures = certificatePolicy.getFailedConfigurations();
                if (certificateFailures != null) {
                    failures.addAll(certificateFailures);
                }
            }
            ProxySettings proxyPolicy = policySet.getProxyPolicy();
            if (proxyPolicy != null) {
                List<String> proxyFailures = proxyPolicy.getFailedProxies();
                if (proxyFailures != null) {
                    failures.addAll(proxyFailures);
                }
            }
            ExchangeConfig exchangePolicy = policySet.getExchangeActiveSyncPolicy();
            if (exchangePolicy != null) {
                List<String> exchangeFailures = exchangePolicy.getFailureMessages();
                if (exchangeFailures != null) {
                    failures.addAll(exchangeFailures);
                }
            }
            BookmarkSettings bookmarkPolicy = policySet.getBookmarkSettings();
            if (bookmarkPolicy != null) {
                List<String> bookmarkFailures = bookmarkPolicy.getFailedConfigurations();
                if (bookmarkFailures != null) {
                    failures.addAll(bookmarkFailures);
                }
            }
        }
        failures.addAll(getSecureEmailFailures());
        // Root shares and SharePoint sites come from preferences, not from the policy set, as
        // Base64-serialized collections.
        PreferenceStore2 store = controlApp.getAccountService().getPreferenceStore();
        // Values of the stored map are format strings that take the share name
        Map<String, String> failedShares = Base64Serializer.deserializeMap(store.getString("FAILED_ROOT_SHARES"));
        if (failedShares != null) {
            for (String share : failedShares.keySet()) {
                // Each map key is the share name and its value a format string. For key "HR" and
                // value "File share %s", this adds "File share HR configuration failed".
                failures.add(String.format(failedShares.get(share), share.concat(" configuration failed")));
            }
        }
        // A null result means nothing was stored or it could not be read, and the SharePoint step
        // is skipped.
        List<String> failedSites = Base64Serializer.deserializeList(store.getString("FAILED_SP_SITES"));
        if (failedSites != null) {
            Iterator<String> iterator = failedSites.iterator();
            int index = 0;
            while (iterator.hasNext()) {
                // Rewrites the list in place by index while iterating; set replaces elements
                // without changing the size. Entry "Intranet" becomes "Sharepoint Intranet
                // configuration failed".
                failedSites.set(index, String.format("Sharepoint %s", iterator.next().concat(" configuration failed")));
                index++;
            }
            failures.addAll(failedSites);
        }
        return failures;
    }

    /**
     * Adds at most one entry, and only when the secure email status is 2. The second call fetches
     * an error code that selects a suffix; unlisted codes such as 6, 7, 8, 12 and 15 get the bare
     * prefix.
     */
    private List<String> getSecureEmailFailures() {
        List<String> failures = new ArrayList<>();
        int status = getSecureEmailStatus();
        // Account address used in each message; read once and reused by every case.
        String accountName = ControlApplication.getInstance().getProfileProvider().getRestrictionSettings().getEmailAddress();
        if (status == 2) {
            int errorCode = getSecureEmailErrorCode();
            Logger3.debug(logTag, new String[]{"Secure email failed with error code" + errorCode});
            switch (errorCode) {
                case 1:
                    {
                        failures.add(String.format(secureEmailFormat, accountName) + ": IO error");
                        break;
                    }
                case 2:
                    {
                        failures.add(String.format(secureEmailFormat, accountName) + ": TLS required");
                        break;
                    }
                case 3:
                    {
                        failures.add(String.format(secureEmailFormat, accountName) + ": Auth required");
                        break;
                    }
                case 4:
                    {
                        failures.add(String.format(secureEmailFormat, accountName) + ": General security");
                        break;
                    }
                // Codes 5 and 11 share the same message.
                case 5:
                case 11:
                    {
                        failures.add(String.format(secureEmailFormat, accountName) + ": Authentication Failed");
                        break;
                    }
                case 9:
                    {
                        failures.add(String.format(secureEmailFormat, accountName) + ": Protocol version unsupported");
                        break;
                    }
                case 10:
                    {
                        failures.add(String.format(secureEmailFormat, accountName) + ": Certificate validation error");
                        break;
                    }
                case 13:
                    {
                        failures.add(String.format(secureEmailFormat, accountName) + ": Authentication failed or server error");
                        break;
                    }
                case 14:
                    {
                        failures.add(String.format(secureEmailFormat, accountName) + ": Access Denied");
                        break;
                    }
                case 16:
                    {
                        failures.add(String.format(secureEmailFormat, accountName) + ": Client certificate required");
                        break;
                    }
                case 17:
                    {
                        failures.add(String.format(secureEmailFormat, accountName) + ": Client certificate error");
                        break;
                    }
                case 18:
                    {
                        failures.add(String.format(secureEmailFormat, accountName) + ": Hostname validation error");
                        break;
                    }
                case 19:
                    {
                        failures.add(String.format(secureEmailFormat, accountName) + ": SSL connection required");
                        break;
                    }
                // Unknown codes still produce a failure line, just without a reason suffix.
                default:
                    {
                        failures.add(String.format(secureEmailFormat, accountName));
                        break;
                    }
            }
        }
        return failures;
    }

    /**
     * Mirror of the failure lookup: status 1 adds the single unsuffixed secure-email line, and any
     * other status, including -1 when disabled, returns an empty list.
     */
    public List<String> getSecureEmailSuccesses() {
        List<String> successes = new ArrayList<>();
        int status = getSecureEmailStatus();
        String accountName = ControlApplication.getInstance().getProfileProvider().getRestrictionSettings().getEmailAddress();
        if (status == 1) {
            successes.add(String.format(secureEmailFormat, accountName));
        }
        return successes;
    }

    // Returns -1 when secure email is not enabled
    private int getSecureEmailStatus() {
        // When enabled, the status is the record cache's findIndex for the "Enterprise DLP policy"
        // key and the configured email address; callers treat 1 as success and 2 as failure.
        return ControlApplication.getInstance().getProfileProvider().getAccountInfo().isSecureEmailEnabled()
                ? ControlApplication.getInstance().getAccountService().getRecordCache().findIndex("Enterprise DLP policy", ControlApplication.getInstance().getProfileProvider().getRestrictionSettings().getEmailAddress()) : -1;
    }

    /**
     * Uses countMatches on the same key and address as getSecureEmailStatus;
     * getSecureEmailFailures reads it only when the status is 2.
     */
    public int getSecureEmailErrorCode() {
        return ControlApplication.getInstance().getAccountService().getRecordCache().countMatches("Enterprise DLP policy", ControlApplication.getInstance().getProfileProvider().getRestrictionSettings().getEmailAddress());
    }

    /**
     * Produces the Talratia section merged into the report by putAll. When anti-malware is off,
     * all seven keys are present with empty values. When it is on but no assessment time is
     * stored, the result is an empty immutable map, so the report gets none of the keys. Otherwise
     * each key is added only when its stored value is non-empty.
     */
    private Map<String, String> getTalratiaValues() {
        Map<String, String> values = new HashMap<>();
        if (!ContainerContext.getInstance().getStatusHandler().getAccountInfo().isTalratiaAntiMalwareEnabled()) {
            values.put(ComplianceReport.TALRATIA_LAST_ASSESSMENT_TIME, "");
            values.put(ComplianceReport.TALRATIA_MALWARE_DETECTED, "");
            values.put(ComplianceReport.TALRATIA_WIFI_SECURITY_LEVEL, "");
            values.put(ComplianceReport.TALRATIA_CONFIG_UPDATE_STATUS, "");
            values.put(ComplianceReport.TALRATIA_ONLY_MARKET_APPS, "");
            values.put(ComplianceReport.TALRATIA_SUSPICIOUS_SYSTEM_CONFIG, "");
            values.put(ComplianceReport.TALRATIA_OS_VERSION_STATUS, "");
            Logger3.info(logTag, new String[]{"Talratia antimalware not enabled, so using default values"});
        } else {
            PreferenceStore2 store = ControlApplication.getInstance().getAccountService().getPreferenceStore();
            String lastAssessmentTime = store.getString("talratia.lastRiskAssessmentTime");
            if (TextUtils.isEmpty(lastAssessmentTime)) {
                // Collections.emptyMap is immutable; this branch returns it without further puts,
                // which is required since a put would throw.
                values = Collections.emptyMap();
            } else {
                try {
                    // The stored time is epoch milliseconds as text. An unparsable value is logged
                    // and only this key is omitted; the remaining keys are still read.
                    values.put(ComplianceReport.TALRATIA_LAST_ASSESSMENT_TIME, formatTimestamp(Long.parseLong(lastAssessmentTime)));
                } catch (NumberFormatException e) {
                    Logger3.error(logTag, e);
                }
                String malwareDetected = store.getString("talratia.malware.detected");
                if (!TextUtils.isEmpty(malwareDetected)) {
                    values.put(ComplianceReport.TALRATIA_MALWARE_DETECTED, malwareDetected);
                }
                String wifiSecurityLevel = store.getString("talratia.wifi.securityLevel");
                if (!TextUtils.isEmpty(wifiSecurityLevel)) {
                    values.put(ComplianceReport.TALRATIA_WIFI_SECURITY_LEVEL, wifiSecurityLevel);
                }
                String configUpdateStatus = store.getString("talratia.config.updateStatus");
                if (!TextUtils.isEmpty(configUpdateStatus)) {
                    values.put(ComplianceReport.TALRATIA_CONFIG_UPDATE_STATUS, configUpdateStatus);
                }
                String onlyMarketApps = store.getString("talratia.allowOnlyMarketApp");
                if (!TextUtils.isEmpty(onlyMarketApps)) {
                    values.put(ComplianceReport.TALRATIA_ONLY_MARKET_APPS, onlyMarketApps);
                }
                String suspiciousConfig = store.getString("talratia.suspiciousSystemConfig");
                if (!TextUtils.isEmpty(suspiciousConfig)) {
                    values.put(ComplianceReport.TALRATIA_SUSPICIOUS_SYSTEM_CONFIG, suspiciousConfig);
                }
                String osVersionStatus = store.getString("talratia.osVersion.status");
                if (!TextUtils.isEmpty(osVersionStatus)) {
                    values.put(ComplianceReport.TALRATIA_OS_VERSION_STATUS, osVersionStatus);
                }
            }
        }
        return values;
    }

    /**
     * Parallel to getFailedConfigurations, but everything, including secure email, shares and
     * sites, sits inside the primary-state check, so no primary state gives an empty list.
     */
    private ArrayList<String> getSuccessfulConfigurations() {
        ArrayList successes = new ArrayList<>();
        DevicePolicies policySet = controlApp.getDeviceRegistry().getPrimaryState();
        if (policySet != null) {
            WifiProfiles wifiPolicy = policySet.getWifiProfilePolicy();
            if (wifiPolicy != null) {
                successes.addAll(wifiPolicy.getAppliedProfileMessages());
            }
            GenericEmailPolicy emailPolicy = policySet.getGenericEmailPolicy();
            if (emailPolicy != null) {
                // Email and Exchange contribute their in-progress messages here, and VPN its
                // installed profile names.
                successes.addAll(emailPolicy.getInProgressMessages());
            }
            VpnPolicy2 vpnPolicy = policySet.getVpnPolicy();
            if (vpnPolicy != null) {
                List<String> vpnSuccesses = vpnPolicy.getInstalledProfileNames();
                if (vpnSuccesses != null) {
                    successes.addAll(vpnSuccesses);
                }
            }
            CertPolicy certificatePolicy = policySet.getCertificatesPolicy();
            if (certificatePolicy != null) {
                List<String> certificateSuccesses = certificatePolicy.getSuccessfulConfigurations();
                if (certificateSuccesses != null) {
                    successes.addAll(certificateSuccesses);
                }
            }
            ProxySettings proxyPolicy = policySet.getProxyPolicy();
            if (proxyPolicy != null) {
                List<String> proxySuccesses = proxyPolicy.getAppliedProxies();
                if (proxySuccesses != null) {
                    successes.addAll(proxySuccesses);
                }
            }
            ExchangeConfig exchangePolicy = policySet.getExchangeActiveSyncPolicy();
            if (exchangePolicy != null) {
                List<String> exchangeSuccesses = exchangePolicy.getInProgressMessages();
                if (exchangeSuccesses != null) {
                    successes.addAll(exchangeSuccesses);
                }
            }
            BookmarkSettings bookmarkPolicy = policySet.getBookmarkSettings();
            if (bookmarkPolicy != null) {
                List<String> bookmarkSuccesses = bookmarkPolicy.getSuccessfulConfigurations();
                if (bookmarkSuccesses != null) {
                    successes.addAll(bookmarkSuccesses);
                }
            }
            // Catalog and Doc Store lines appear only in MDM mode and when selective-wipe blocking
            // is off, and only if the feature is enabled.
            boolean containerMode = !EnrollmentHelper.isMdmMode();
            boolean restrictedMode = controlApp.isSelectiveWipeBlocking();
            if (AppCatalogRouter.getInstance().isCatalogEnabled() && !containerMode && !restrictedMode) {
                successes.add("Application Catalog is enabled for the device");
            }
            if (controlApp.getProfileProvider().getAccountInfo().isDocsEnabled() && !containerMode && !restrictedMode) {
                successes.add("Doc Store is enabled for the device");
            }
            successes.addAll(getSecureEmailSuccesses());
            PreferenceStore2 store = controlApp.getAccountService().getPreferenceStore();
            // Values of the stored map are format strings that take the share name
            Map<String, String> configuredShares = Base64Serializer.deserializeMap(store.getString("CONFIGURED_ROOT_SHARES"));
            if (configuredShares != null) {
                for (String share : configuredShares.keySet()) {
                    // Same format-string scheme as the failure path. Key "HR" with value "File
                    // share %s" gives "File share HR configuration successful".
                    successes.add(String.format(configuredShares.get(share), share.concat(" configuration successful")));
                }
            }
            List<String> configuredSites = Base64Serializer.deserializeList(store.getString("CONFIGURED_SP_SITES"));
            if (configuredSites != null) {
                Iterator<String> iterator = configuredSites.iterator();
                int index = 0;
                while (iterator.hasNext()) {
                    // In-place rewrite: "Intranet" becomes "Sharepoint Intranet configuration
                    // successful".
                    configuredSites.set(index, String.format("Sharepoint %s", iterator.next().concat(" configuration successful")));
                    index++;
                }
                successes.addAll(configuredSites);
            }
        }
        return successes;
    }

    /**
     * Computes compliance and policy details, records the signing values in preferences, fills the
     * report and serializes it. Device-admin fields, including compliance state, policy name and
     * reasons, are written only when platform reporting is supported; the configuration lists,
     * Talratia values and expiry range are always written.
     */
    public String buildReport() {
        DevicePolicyStore policyHelper;
        // policyHelper may be null; the string getters below that check for null return "" for it,
        // while the others pass it on unchecked.
        if (ComplianceReporter.controlApp != null) {
            policyHelper = ComplianceReporter.controlApp.getBroadcaster();
        } else {
            policyHelper = null;
        }
        ControlApplication app = ComplianceReporter.controlApp;
        // Unlike policyHelper, this dereference has no null guard, so controlApp must already be
        // set.
        PreferenceStore2 store = app.getAccountService().getPreferenceStore();
        String policyUpdateTime = "";
        String policyVersion = "";
        String complianceState = "";
        String policyName = "";
        // Defaults used when there is no primary state: empty strings, no reasons, and "No" for
        // both app flags.
        ArrayList<String> nonComplianceReasons = new ArrayList<>();
        String blacklistedAppInstalled = "No";
        String requiredAppMissing = "No";
        if (app.getDeviceRegistry().getPrimaryState() != null) {
            // Stored policy update time converted to a GMT timestamp by DeviceUtils.
            policyUpdateTime = DeviceUtils.toGmtTimestamp(store.getString("LastPolicyUpdateTime"));
            Logger3.info(logTag, "Current policy enforcement time in GMT ", policyUpdateTime);
            // A stored ComplianceStatus of 0 triggers the violation scan; any other value reports
            // "In Compliance" without examining parameters.
            if (store.getInt("ComplianceStatus") == 0) {
                // Both passes below iterate this same collection of parameter groups.
                Collection<ArrayList<UIPolicyParam>> paramGroups = app.getDeviceRegistry().getAllParams().values();
                Iterator<ArrayList<UIPolicyParam>> iterator = paramGroups.iterator();
                while (iterator.hasNext()) {
                    for (UIPolicyParam param : iterator.next()) {
                        String reason;
                        // First pass maps each violation type to one reason. MALWARE and unknown
                        // types leave an empty reason, which is skipped, so malware is reported
                        // only by the second pass.
                        if (param.buttonType == ViolationType.ENABLE) {
                            reason = param.name + " disabled";
                        } else if (param.buttonType == ViolationType.DISABLE) {
                            reason = param.name + " enabled";
                        } else if (param.buttonType == ViolationType.UNINSTALL) {
                            reason = String.format("Blacklisted App %s is installed", param.name);
                            if (param.details != null && param.details.size() > 0) {
                                // The first detail is appended with no separator, directly after
                                // "installed".
                                reason = reason + param.details.get(0);
                            }
                            blacklistedAppInstalled = "Yes";
                        } else if (param.buttonType == ViolationType.INSTALL) {
                            reason = String.format("Required App %s is missing", param.name);
                            requiredAppMissing = "Yes";
                        } else if (param.buttonType == ViolationType.ENCRYPT_DEVICE) {
                            // ENCRYPT_DEVICE and ENCRYPT_DEVICE_SET_PIN report the same reason.
                            reason = "Device Encryption is not enforced";
                        } else if (param.buttonType == ViolationType.ENCRYPT_DEVICE_SET_PIN) {
                            reason = "Device Encryption is not enforced";
                        } else if (param.buttonType == ViolationType.ENCRYPT_EXTERNAL_SDCARD) {
                            reason = "Device SD Card Encryption is not enforced";
                        } else if (param.buttonType == ViolationType.NONE) {
                            reason = "Device passcode is not compliant";
                        } else if (param.buttonType == ViolationType.REENABLE) {
                            reason = "Not Re-enabled " + param.name;
                        } else {
                            reason = "";
                        }
                        if (DeviceUtils.isNotEmpty(reason)) {
                            nonComplianceReasons.add(reason);
                        }
                    }
                }
                String malwareSummary = "";
                // Second pass joins every malware display text into a single reason added after
                // all others. Texts "A" and "B" build "Malware Detected: A, B, ".
                Iterator<ArrayList<UIPolicyParam>> malwareIterator = paramGroups.iterator();
                while (malwareIterator.hasNext()) {
                    for (UIPolicyParam param : malwareIterator.next()) {
                        if (param.buttonType == ViolationType.MALWARE) {
                            if (TextUtils.isEmpty(malwareSummary)) {
                                malwareSummary = "Malware Detected: ";
                            }
                            malwareSummary = malwareSummary + param.displayText + ", ";
                            // Malware also marks a blacklisted app as installed.
                            blacklistedAppInstalled = "Yes";
                        }
                    }
                }
                if (!TextUtils.isEmpty(malwareSummary)) {
                    // Drop the trailing separator
                    nonComplianceReasons.add(malwareSummary.substring(0, malwareSummary.length() - 2));
                }
                // Out of compliance exactly when at least one non-empty reason was collected.
                if (!nonComplianceReasons.isEmpty()) {
                    complianceState = "Out of Compliance";
                } else {
                    complianceState = "In Compliance";
                }
            } else {
                complianceState = "In Compliance";
            }
            // Fetched again from the singleton rather than reusing the earlier lookup on app.
            DevicePolicies policySet = ControlApplication.getInstance().getDeviceRegistry().getPrimaryState();
            if (policySet != null) {
                policyName = policySet.getName();
                policyVersion = policySet.getVersion();
            }
            // When the policy set has no name, both name and version fall back to stored
            // preferences, and the stored version replaces the one just read.
            if (DeviceUtils.isNullOrEmpty(policyName)) {
                policyName = "";
                if (policySet != null) {
                    policyName = store.getString("PolicySetName");
                    policyVersion = store.getString("PolicyVersion");
                }
            }
        }
        ComplianceReport report = new ComplianceReport();
        // Installed packages are listed with flags 0, and the root checks run before getRootStatus
        // later reads the stored status.
        List<PackageInfo> installedPackages = ComplianceReporter.controlApp.getPackageManager().getInstalledPackages(0);
        new RootDetector().runChecks(installedPackages, true);
        String modeValue;
        int modeFlag;
        // modeFlag is 1 only for a managed (MDM mode) device and is passed on to Dr.a below.
        if (EnrollmentHelper.isMdmMode()) {
            modeValue = ComplianceReporter.matchingModeValue;
            modeFlag = 1;
        } else {
            modeValue = otherModeValue;
            modeFlag = 0;
        }
        report.put(ComplianceReport.KINDLE_FIRE_STATUS, getKindleFireStatus());
        report.put(ComplianceReport.DEVICE_MODE, modeValue);
        long currentTimeMillis = System.currentTimeMillis();
        // The report carries only the key names; the timestamp and the value from Dr.a are written
        // to preferences under those keys.
        report.put(ComplianceReport.TIMESTAMP_FIELD, SignatureKeys.TIMESTAMP);
        report.put(ComplianceReport.SIGNATURE_FIELD, SignatureKeys.SIGNATURE);
        Map signatureValues = new HashMap<>();
        signatureValues.put(SignatureKeys.TIMESTAMP, String.valueOf(currentTimeMillis));
        // The same currentTimeMillis is stored as the timestamp and passed to Dr.a.
        signatureValues.put(SignatureKeys.SIGNATURE, Dr.a(modeFlag, currentTimeMillis));
        store.putAll(signatureValues);
        // policyHelper is cast to DeviceAdminManager for formatting the policy compliance summary.
        report.put(ComplianceReport.POLICY_COMPLIANCE_SUMMARY, app.getDeviceRegistry().formatPayload((DeviceAdminManager) policyHelper));
        // The app-name resource is a format string filled with the label resource.
        report.put(ComplianceReport.APP_NAME,
                String.format(ControlApplication.getInstance().getString(StringResources.appnameforupload),
                ControlApplication.getInstance().getString(StringResources.appname_label_for_upload)));
        // "1" when Talratia is enabled in the container account info, else "0".
        String securityFeatureFlag = ContainerContext.getInstance().getStatusHandler().getAccountInfo().isTalratiaEnabled() ? "1" : "0";
        report.put(ComplianceReport.SECURITY_FEATURE_ENABLED, securityFeatureFlag);
        // Everything inside this block is omitted from the report when platform reporting is
        // unsupported, including compliance state, policy name and version, reasons and admins.
        if (PlatformChecks.isDeviceAdminReportingSupported()) {
            report.put(ComplianceReport.BACKGROUND_DATA, getBackgroundDataStatus());
            report.put(ComplianceReport.AUTO_SYNC, getAutoSyncStatus());
            report.put(ComplianceReport.DEVICE_ADMIN_SUPPORTED, "Yes");
            report.put(ComplianceReport.NON_MARKET_APPS, getNonMarketAppsStatus());
            // Numeric getters are converted to text by concatenating with an empty string.
            report.put(ComplianceReport.PASSCODE_MIN_LENGTH, "" + getPasscodeMinLength(policyHelper));
            report.put(ComplianceReport.PASSCODE_QUALITY, getPasscodeQuality(policyHelper));
            report.put(ComplianceReport.PASSCODE_COMPLIANCE, getPasscodeCompliance(policyHelper));
            report.put(ComplianceReport.MAX_TIME_TO_LOCK, "" + getMaxTimeToLock());
            report.put(ComplianceReport.MAX_FAILED_ATTEMPTS, "" + getMaxFailedAttempts(policyHelper));
            report.put(ComplianceReport.DEVICE_ROOTED, getRootStatus());
            report.put(ComplianceReport.BACKUP_ENABLED, getBackupStatus());
            report.put(ComplianceReport.AUTO_RESTORE, getAutoRestoreStatus());
            report.put(ComplianceReport.GPS_AVAILABLE, getGpsStatus());
            report.put(ComplianceReport.POLICY_UPDATE_TIME, policyUpdateTime);
            report.put(ComplianceReport.COMPLIANCE_STATE, complianceState);
            report.put(ComplianceReport.POLICY_VERSION, policyVersion);
            report.put(ComplianceReport.POLICY_NAME, policyName);
            // Errors and warnings are always sent empty in this block.
            report.put(ComplianceReport.POLICY_ERRORS, "");
            report.put(ComplianceReport.BLACKLISTED_APP_INSTALLED, blacklistedAppInstalled);
            report.put(ComplianceReport.REQUIRED_APP_MISSING, requiredAppMissing);
            report.put(ComplianceReport.POLICY_WARNINGS, "");
            report.setDeviceAdmins(getActiveAdmins(policyHelper));
            report.put(ComplianceReport.DEVICE_IDENTIFIER, getDeviceIdentifier());
            report.setNonComplianceReasons(nonComplianceReasons);
            report.put(ComplianceReport.BLUETOOTH_ENABLED, getBluetoothStatus());
            report.put(ComplianceReport.VISIBLE_PATTERN, getVisiblePatternStatus());
            report.put(ComplianceReport.TACTILE_FEEDBACK, getTactileFeedbackStatus());
            report.put(ComplianceReport.SHOW_PASSWORD, getShowPasswordStatus());
            report.put(ComplianceReport.ADB_ENABLED, getAdbStatus());
            report.put(ComplianceReport.STAY_ON_WHILE_PLUGGED_IN, getStayOnWhilePluggedStatus());
            report.put(ComplianceReport.MOCK_LOCATION, getMockLocationStatus());
            report.put(ComplianceReport.PASSCODE_EXPIRATION_DAYS, getPasscodeExpirationDays(policyHelper));
            report.put(ComplianceReport.PASSCODE_HISTORY, getPasscodeHistory(policyHelper));
            report.put(ComplianceReport.PASSCODE_MIN_SYMBOLS, getPasscodeMinSymbols(policyHelper));
            report.put(ComplianceReport.ADMIN_STATUS, getAdminStatus());
            report.put(ComplianceReport.MASTER_KEY_VULNERABILITY, getMasterKeyVulnerability());
            // Additional info is included only when non-empty.
            String additionalInfo = app.getAdditionalInfo();
            if (!TextUtils.isEmpty(additionalInfo)) {
                report.put(ComplianceReport.ADDITIONAL_INFO, additionalInfo);
            }
        }
        // SIM, network, threat and security detail fields are always sent empty.
        report.put(ComplianceReport.SIM_DETAILS, "");
        report.put(ComplianceReport.NETWORK_DETAILS, "");
        report.setFailedConfigurations(getFailedConfigurations());
        report.setSuccessfulConfigurations(getSuccessfulConfigurations());
        report.put(ComplianceReport.THREAT_DETAILS, "");
        // Talratia entries are merged last among the map fields except SECURITY_DETAILS and the
        // expiry range; an empty map adds nothing.
        report.putAll(getTalratiaValues());
        report.put(ComplianceReport.SECURITY_DETAILS, "");
        report.put(ComplianceReport.PASSCODE_EXPIRY_RANGE, getPasscodeExpiryRange(policyHelper));
        return report.build();
    }

    /**
     * Buckets the time left until passcode expiry, using -1111111111 as a marker for "no
     * expiration set". Thresholds are 30 days = 2592000000 ms, 7 days = 604800000 ms and 1 day =
     * 86400000 ms. For example, 10 days left is 864000000 ms and gives "7_TO_30_DAYS". Exactly 1
     * day gives "1_TO_6_DAYS", and 0 or less gives "PASSCODE_EXPIRED".
     */
    protected String getPasscodeExpiryRange(DevicePolicyStore policyHelper) {
        long expirationTime;
        if (ControlApplication.getInstance().getAccountService().getPreferenceStore().getBoolean("IsDevicePasscodeExpirationSet", false)) {
            // When expiration is flagged, policyHelper must be non-null. A stamp of 0 is not the
            // marker, so it lands in "PASSCODE_EXPIRED".
            expirationTime = policyHelper.getStampFor("mdm");
        } else {
            // Marker value for "no expiration available"
            expirationTime = -1111111111L;
        }
        String range;
        if (-1111111111L == expirationTime) {
            range = "NOT_AVAILABLE";
        } else {
            long timeLeft = expirationTime - System.currentTimeMillis();
            Logger3.info(logTag, new String[]{"Days left for device password expiry - " + TimeUnit.MILLISECONDS.toDays(timeLeft)});
            // Bounds overlap only at exact edges, which the ordering resolves: exactly 30 days and
            // exactly 7 days both map to "7_TO_30_DAYS".
            range = timeLeft > 2592000000L ? "MORE_THAN_30_DAYS"
                    : timeLeft >= 604800000L && timeLeft <= 2592000000L ? "7_TO_30_DAYS"
                    : timeLeft >= 86400000L && timeLeft < 604800000L ? "1_TO_6_DAYS"
                    : timeLeft > 0L && timeLeft <= 86400000L ? "LESS_THAN_1_DAY" : "PASSCODE_EXPIRED";
        }
        return range;
    }

    private String getMasterKeyVulnerability() {
        // Returned as stored, so a missing entry yields whatever the preference store returns for
        // an absent key.
        return controlApp.getAccountService().getPreferenceStore().getString("ANDROID_MASTER_KEY_VULNERABILTIY");
    }

    private String getBackgroundDataStatus() {
        // The connectivity service is looked up by its string name and must be non-null here.
        return ((ConnectivityManager) controlApp.getSystemService("connectivity")).getBackgroundDataSetting() ? "Yes" : "No";
    }

    /**
     * Returns "" rather than "No" when the master sync value cannot be read.
     */
    private static String getAutoSyncStatus() {
        String autoSync;
        try {
            autoSync = ContentResolver.getMasterSyncAutomatically() ? "Yes" : "No";
        } catch (Exception e) {
            Logger3.error(logTag, e, "Could not get autosync enabled value.");
            autoSync = "";
        }
        return autoSync;
    }

    /**
     * On API 17 through 19 the setting is read from Settings.Global, otherwise from
     * Settings.Secure. A stored 1 gives "Yes", and a missing setting leaves the default "No".
     */
    @SuppressLint("InlinedApi")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private String getNonMarketAppsStatus() {
        String nonMarketApps = "No";
        try {
            nonMarketApps = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT
                    ? Settings.Global.getInt(ComplianceReporter.controlApp.getContentResolver(), "install_non_market_apps")
                    : Settings.Secure.getInt(ComplianceReporter.controlApp.getContentResolver(), "install_non_market_apps")) == 1 ? "Yes" : "No";
        } catch (Settings.SettingNotFoundException e) {}
        return nonMarketApps;
    }

    private static String getRootStatus() {
        // Rooted only when the stored status equals the primary status key ignoring case; a
        // missing stored value compares unequal and gives "No".
        return StatusConstants.primaryStatusKey.equalsIgnoreCase(controlApp.getAccountService().getPreferenceStore().getString(PreferenceStore.STATUS_KEY)) ? "Yes" : "No";
    }

    /**
     * Scans all location providers for one named "gps". Providers ["network", "gps"] give "Yes".
     * An empty or null list, or any exception, gives "No".
     */
    private String getGpsStatus() {
        String gps;
        try {
            List<String> allProviders = ((LocationManager) ComplianceReporter.controlApp.getSystemService("location")).getAllProviders();
            if (allProviders != null) {
                Iterator<String> iterator = allProviders.iterator();
                // The loop returns "No" once the iterator is exhausted and exits to "Yes" as soon
                // as the next provider equals "gps".
                do {
                    if (!iterator.hasNext()) {
                        return "No";
                    }
                } while (!iterator.next().equals("gps"));
                return "Yes";
            }
            gps = "No";
        } catch (Exception e) {
            Logger3.debug(logTag, e);
            gps = "No";
        }
        return gps;
    }

    /**
     * Passes null to the store and dereferences policyHelper without a null check; buildReport
     * places the int under PASSCODE_MIN_LENGTH.
     */
    private static int getPasscodeMinLength(DevicePolicyStore policyHelper) {
        return policyHelper.getStateFor((String) null);
    }

    /**
     * A null policyHelper throws inside the try and leaves the result as "".
     */
    private static String getPasscodeQuality(DevicePolicyStore policyHelper) {
        String quality = "";
        try {
            // Any other value reports "Not Specified", while an exception leaves "".
            switch (policyHelper.getIntFor((String) null)) {
                case DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED:
                    quality = "Not Specified";
                    break;
                case DevicePolicyManager.PASSWORD_QUALITY_BIOMETRIC_WEAK:
                    quality = "Biometric";
                    break;
                case DevicePolicyManager.PASSWORD_QUALITY_SOMETHING:
                    quality = "Pattern";
                    break;
                case DevicePolicyManager.PASSWORD_QUALITY_NUMERIC:
                    quality = "Numeric";
                    break;
                case DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC:
                    quality = "Alphabetic";
                    break;
                case DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC:
                    quality = "Alphanumeric";
                    break;
                case DevicePolicyManager.PASSWORD_QUALITY_COMPLEX:
                    quality = "Complex";
                    break;
                default:
                    quality = "Not Specified";
                    break;
            }
        } catch (Exception e) {}
        return quality;
    }

    /**
     * "Compliant" requires a non-null store, an unexpired passcode and an active admin, all three.
     * Any exception is logged as a warning and reported as "Not Compliant".
     */
    public static String getPasscodeCompliance(DevicePolicyStore policyHelper) {
        try {
            if (policyHelper != null && isPasscodeNotExpired(policyHelper) && policyHelper.isAdminActive()) {
                return "Compliant";
            }
        } catch (Exception e) {
            Logger3.warn(logTag, e);
        }
        return "Not Compliant";
    }

    /**
     * Counts as expired only when expiration is flagged, the stamp is positive and it is at or
     * before now. A stamp of 0 is therefore "not expired" here, while getPasscodeExpiryRange
     * reports it as "PASSCODE_EXPIRED".
     */
    private static boolean isPasscodeNotExpired(DevicePolicyStore policyHelper) {
        boolean notExpired = true;
        if (ControlApplication.getInstance().getAccountService().getPreferenceStore().getBoolean("IsDevicePasscodeExpirationSet", false) && policyHelper.getStampFor("mdm") > 0L) {
            if (policyHelper.getStampFor("mdm") - System.currentTimeMillis() <= 0L) {
                notExpired = false;
            }
        } else {
            Logger3.info(logTag, new String[]{" Password expiration is not set "});
        }
        return notExpired;
    }

    /**
     * Reads the duration from the singleton's broadcaster, not from buildReport's policyHelper,
     * and divides by 60000.0; 300000 yields 5.0. Negative values and exceptions yield 0.0.
     */
    public double getMaxTimeToLock() {
        try {
            long maxTimeToLock = ControlApplication.getInstance().getBroadcaster().getDurationFor(null);
            Logger3.debug(logTag, new String[]{"Max Time to lock in seconds :" + maxTimeToLock / 60000.0});
            if (maxTimeToLock >= 0L) {
                return maxTimeToLock / 60000.0;
            }
        } catch (Exception e) {
            Logger3.error(logTag, "Error in retrieving Max time to Lock");
        }
        return 0.0;
    }

    private static String getMaxFailedAttempts(DevicePolicyStore policyHelper) {
        String maxFailedAttempts = "";
        try {
            long limit = policyHelper.getLimitFor(null);
            // The same -1111111111 marker used for passcode expiry means no limit and leaves "".
            if (limit != -1111111111L) {
                maxFailedAttempts = Long.toString(limit);
            }
        } catch (Exception e) {}
        return maxFailedAttempts;
    }

    /**
     * Builds "Label(package)" for each active admin, such as "Mail(com.example.mail)". Admins
     * whose package cannot be found are logged and left out, and a null list gives an empty
     * result.
     */
    private ArrayList<String> getActiveAdmins(DevicePolicyStore policyHelper) {
        List<ComponentName> admins = policyHelper.listAdmins();
        ArrayList<String> adminLabels = new ArrayList<>();
        if (admins != null) {
            PackageManager packageManager = ComplianceReporter.controlApp.getPackageManager();
            for (ComponentName name : admins) {
                try {
                    adminLabels.add(packageManager.getApplicationLabel(packageManager.getPackageInfo(name.getPackageName(), 0).applicationInfo)
                            + "(" + name.getPackageName() + ")");
                } catch (PackageManager.NameNotFoundException e) {
                    Logger3.error(logTag, e, "name not found exception");
                }
            }
        }
        return adminLabels;
    }

    /**
     * A device with no Bluetooth adapter reports "No".
     */
    private static String getBluetoothStatus() {
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        return defaultAdapter != null && defaultAdapter.isEnabled() ? "Yes" : "No";
    }

    /**
     * History, expiration days and minimum symbols share one pattern: a null store gives "".
     * NoSuchMethodError, which is an Error and so not caught by the Exception clause, is caught
     * separately, and both failures give "Not Supported".
     */
    private static String getPasscodeHistory(DevicePolicyStore policyHelper) {
        String history = "";
        if (policyHelper != null) {
            try {
                history = Integer.toString(policyHelper.getOffsetFor(null));
            } catch (NoSuchMethodError e) {
                Logger3.error(logTag, e.getMessage());
                history = "Not Supported";
            } catch (Exception e) {
                Logger3.error(logTag, e);
                history = "Not Supported";
            }
        }
        return history;
    }

    private static String getPasscodeExpirationDays(DevicePolicyStore policyHelper) {
        String expirationDays = "";
        if (policyHelper != null) {
            try {
                // Integer division truncates: 2592000000 gives "30", and 129600000, which is 1.5
                // days, gives "1".
                expirationDays = Long.toString(policyHelper.getTimeFor(null) / 86400000L);
            } catch (NoSuchMethodError e) {
                Logger3.error(logTag, e.getMessage());
                expirationDays = "Not Supported";
            } catch (Exception e) {
                Logger3.error(logTag, e);
                expirationDays = "Not Supported";
            }
        }
        return expirationDays;
    }

    private static String getPasscodeMinSymbols(DevicePolicyStore policyHelper) {
        String minSymbols = "";
        if (policyHelper != null) {
            try {
                minSymbols = Integer.toString(policyHelper.getValueFor(null));
            } catch (NoSuchMethodError e) {
                Logger3.error(logTag, e.getMessage());
                minSymbols = "Not Supported";
            } catch (Exception e) {
                Logger3.error(logTag, e.getMessage());
                minSymbols = "Not Supported";
            }
        }
        return minSymbols;
    }

    private String getVisiblePatternStatus() {
        // The raw secure setting is turned into a report value by DeviceUtils.yesNoFromString; the
        // same helper serves the tactile, show-password, ADB and mock-location getters.
        return DeviceUtils.yesNoFromString(DeviceUtils.getSecureSetting("lock_pattern_visible_pattern"));
    }

    private String getTactileFeedbackStatus() {
        return DeviceUtils.yesNoFromString(DeviceUtils.getSecureSetting("lock_pattern_tactile_feedback_enabled"));
    }

    /**
     * Defaults to "Not Supported", which stays when the setting is missing or any exception
     * occurs; a stored 1 is "Yes", and any other value is "No".
     */
    private String getAutoRestoreStatus() {
        String autoRestore = "Not Supported";
        try {
            autoRestore = Settings.Secure.getInt(ComplianceReporter.controlApp.getContentResolver(), "backup_auto_restore") == 1 ? "Yes" : "No";
        } catch (Exception e) {}
        return autoRestore;
    }

    /**
     * Same scheme as auto-restore, applied to the "backup_enabled" secure setting.
     */
    private String getBackupStatus() {
        String backup = "Not Supported";
        try {
            backup = Settings.Secure.getInt(ComplianceReporter.controlApp.getContentResolver(), "backup_enabled") == 1 ? "Yes" : "No";
        } catch (Exception e) {}
        return backup;
    }

    private String getShowPasswordStatus() {
        return DeviceUtils.yesNoFromString(DeviceUtils.getSystemSetting("show_password"));
    }

    @SuppressLint("InlinedApi")
    private String getAdbStatus() {
        // From API 17 the ADB setting is read from the global table, and earlier from the secure
        // table.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? DeviceUtils.yesNoFromString(DeviceUtils.getGlobalSetting("adb_enabled")) : DeviceUtils.yesNoFromString(DeviceUtils.getSecureSetting("adb_enabled"));
    }

    /**
     * The setting is a bitmask of power sources. "0" becomes "No", "Not Supported" passes through
     * unchanged, and any other value, such as "3", becomes "Yes".
     */
    @SuppressLint("InlinedApi")
    private String getStayOnWhilePluggedStatus() {
        String stayOn;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            stayOn = DeviceUtils.getGlobalSetting("stay_on_while_plugged_in");
        } else {
            stayOn = DeviceUtils.getSystemSetting("stay_on_while_plugged_in");
        }
        if (stayOn.equals("0")) {
            stayOn = "No";
        } else if (!stayOn.equals("Not Supported")) {
            stayOn = "Yes";
        }
        return stayOn;
    }

    private String getMockLocationStatus() {
        return DeviceUtils.yesNoFromString(DeviceUtils.getSecureSetting("mock_location"));
    }

    private String getDeviceIdentifier() {
        return controlApp.getDeviceIdentity();
    }

    /**
     * Formats epoch milliseconds in GMT without a zone suffix; 0 gives "1970-01-01T00:00:00". A
     * new formatter is built per call, and any exception yields "".
     */
    private static String formatTimestamp(long time) {
        String formatted = "";
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            formatted = format.format(new Timestamp(time));
        } catch (Exception e) {}
        return formatted;
    }
}
