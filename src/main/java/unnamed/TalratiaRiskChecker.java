/*
 * Drives an on-device risk engine through the tas and atas library calls and copies its findings
 * into the account preference store, where other code reads them as keys and display labels.
 * handleAction takes one of two action strings. The full-scan action runs initTalratia and then
 * calculateMalwareDetails when the engine is usable. The revaluate action runs initTalratia, then
 * updateFirstCheck, and calculateMalwareDetails only if a revaluation-pending flag was stored
 * beforehand. The state shared between calls is the running flag plus preference keys: last
 * assessment time, pending flag, serialized malware map and the label strings written by
 * populateMetaInfo.
 */
package unnamed;

import android.content.Intent;
import android.os.Build;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;
import com.talratia.tas.TAS_CLIENT_INFO;
import com.talratia.tas.TAS_DRA_ITEM_INFO;
import com.talratia.tas.TAS_INT_REF;
import com.talratia.tas.TAS_OBJECT;
import com.talratia.tas.TAS_OBJECT_REF;
import com.talratia.tas.TAS_STRING_REF;
import com.talratia.tas.TAS_VERSION_INFO;
import com.talratia.tas.atas;
import com.talratia.tas.tas;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static entry points around the risk engine. Only initTalratia and calculateMalwareDetails share
 * the class lock; the other methods can run alongside them.
 */
public class TalratiaRiskChecker {
    /**
     * Set to true when handleAction starts and false on both of its exit paths, so readers of
     * isRunning see whether an action is in progress.
     */
    private static boolean running = false;

    public static void setRunning(boolean isRunning) {
        TalratiaRiskChecker.running = isRunning;
    }

    public static boolean isRunning() {
        return TalratiaRiskChecker.running;
    }

    static final String TAG = TalratiaRiskChecker.class.getSimpleName();

    /**
     * handleAction compares incoming action strings against this constant and revaluateAction; a
     * string that matches neither only toggles the running flag and logs.
     */
    public final static String fullScanAction = CharCodeDecoder.decode(new Integer[]{114, 101, 99, 97, 108, 99, 117, 108, 97, 116, 101, 82, 105, 115, 107});
    public final static String revaluateAction = CharCodeDecoder.decode(new Integer[]{116, 114, 117, 115, 116, 101, 101, 114, 46, 100, 114});
    /** The full scan action under the name the intent senders use. */
    public final static String recalculateAction = fullScanAction;

    /**
     * Item names passed to TasDraGetRiskAssessmentItemByName; updateFirstCheck reads
     * firstCheckItem, calculateMalwareDetails reads malwareItem, and populateMetaInfo reads the
     * rest together with malwareItem.
     */
    public final static String firstCheckItem = CharCodeDecoder.decode(new Integer[]{111, 115, 46, 114, 111, 111, 116, 101, 100});
    public static final String osVersionItem = CharCodeDecoder.decode(new Integer[]{111, 115, 46, 118, 101, 114, 95, 117, 112, 95, 116, 111, 95, 100, 97, 116, 101});
    public static final String configUpdateItem = CharCodeDecoder.decode(new Integer[]{116, 97, 115, 46, 99, 111, 110, 102, 105, 103, 95, 117, 112, 100, 97, 116, 101});
    public static final String malwareItem = CharCodeDecoder.decode(new Integer[]{109, 97, 108, 119, 97, 114, 101, 46, 97, 110, 121});
    public static final String wifiItem = CharCodeDecoder.decode(new Integer[]{110, 101, 116, 119, 111, 114, 107, 46, 119, 105, 102, 105});
    public static final String unknownSourceItem = CharCodeDecoder.decode(new Integer[]{112, 108, 97, 116, 46, 97, 110, 100, 114, 111, 105, 100, 46, 97, 112, 112, 114, 101, 115, 116, 114, 105, 99, 116});
    public static final String suspiciousConfigItem = CharCodeDecoder.decode(new Integer[]{112, 108, 97, 116, 46, 97, 110, 100, 114, 111, 105, 100, 46, 100, 117, 109, 112, 115, 121, 115});


    /**
     * A package property value must start with this prefix to be accepted, and the prefix is cut
     * off to get the package name used as the map key.
     */
    private static final String malwarePackagePrefix = CharCodeDecoder.decode(new Integer[]{112, 97, 99, 107, 97, 103, 101, 124});
    /**
     * Name of the collection property whose entries calculateMalwareDetails counts and then
     * fetches one by one by index.
     */
    private static final String malwareCountProperty = CharCodeDecoder.decode(new Integer[]{100, 101, 116, 101, 99, 116, 101, 100, 95, 105, 110, 102, 111});
    /**
     * Scalar string property on each collection entry that holds the prefixed package value.
     */
    private static final String packageNameProperty = CharCodeDecoder.decode(new Integer[]{114, 101, 109, 111, 118, 97, 108, 95, 99, 111, 111, 107, 105, 101});

    /**
     * Label values written into preference keys by populateMetaInfo; flaggedLabel also starts the
     * malware summary string.
     */
    public static final String flaggedLabel = CharCodeDecoder.decode(new Integer[]{89, 101, 115});

    public static final String notFlaggedLabel = CharCodeDecoder.decode(new Integer[]{78, 111});
    public static final String wifiRiskLabel = CharCodeDecoder.decode(new Integer[]{78, 111, 116, 32, 83, 101, 99, 117, 114, 101});
    public static final String wifiNoRiskLabel = CharCodeDecoder.decode(new Integer[]{83, 101, 99, 117, 114, 101});
    /**
     * Appended after a version string to mark it as current or stale in the config and OS status
     * keys.
     */
    private static final String currentStatusSuffix = CharCodeDecoder.decode(new Integer[]{32, 40, 117, 112, 45, 116, 111, 45, 100, 97, 116, 101, 41});
    private static final String staleStatusSuffix = CharCodeDecoder.decode(new Integer[]{32, 40, 111, 108, 100, 101, 114, 41});
    /**
     * Scalar string property on each collection entry that holds the detection text stored as the
     * map value.
     */
    private static final String malwareInfoProperty = CharCodeDecoder.decode(new Integer[]{110, 97, 109, 101});

    /**
     * Starts the engine and runs two background passes, each waited on with a 20-minute limit and
     * separated by a one-minute sleep, so a call can block the calling thread for more than 40
     * minutes. Returns false when detection and malware checks are both disabled or when
     * initialization fails. On an init result of 0 or -9 it returns true whatever the passes
     * report, and the caller takes that as "engine usable". The enableCallback value passed in is
     * replaced by the daily-window test before it is used.
     */
    public static synchronized boolean initTalratia(boolean enableCallback) {
        AppSettings statusHandler = ContainerContext.getInstance().getStatusHandler();
        // The engine is initialized only when at least one of the two features is on; otherwise
        // nothing is touched and false is returned.
        if (!(statusHandler.getTalratiaSettings().isDetectionEnabled() || statusHandler.getTalratiaSettings().isMalwareCheckEnabled())) {
            return false;
        }

        boolean retVal = false;

        ControlApplication controlApplication = ControlApplication.getInstance();
        PreferenceStore2 prefStore = controlApplication.getAccountService().getPreferenceStore();

        // Client identity handed to the engine's initialize call below.
        TAS_CLIENT_INFO info = new TAS_CLIENT_INFO();
        info.setVendorId("vendor.example");
        info.setClientId("YOUR_TAS_CLIENT_ID");
        info.setComment("TAZ");
        info.setClientKey("YOUR_TAS_CLIENT_KEY");

        // The callback only logs engine exception notices; it does not change any state or the
        // result.
        int res = atas.TasInitializeWithCallback(controlApplication, info, 2, new atas.ExceptionCallbackInterface() {

            @Override
            public void ExceptionNotice(String error) {
                Logger3.error(TAG, "Exception received from Talratia: ", error);
            }
        });

        // -9 means already initialized, so later calls in the same process still go on to run the
        // background passes as a first call would.
        if (res == 0 || res == -9) {
            Logger3.info(TAG, "TasInitialize result: ", describeResult(res));

            // True when the stored time is more than 86,400,000 ms (24 hours) old. Example: stored
            // 1,000,000 and now 90,000,000 gives a threshold of 3,600,000; 1,000,000 < 3,600,000,
            // so the current time is stored. calculateMalwareDetails also writes this key when the
            // malware list changes, which pushes the next window back.
            enableCallback = prefStore.getLong("talratia.lastRiskAssessmentTime") < (System.currentTimeMillis() - (24L * 60 * 60 * 1000));
            if (enableCallback) {
                prefStore.putLong("talratia.lastRiskAssessmentTime", System.currentTimeMillis());
            }

            // The first pass is started and, if started, waited on for up to 1,200,000 ms; the
            // pending flag is handled only after a successful wait.
            res = tas.TasStartBackgroundOps();
            long startTime = System.currentTimeMillis();
            if (res != 0) {
                Logger3.warn(TAG, "Could not start first background operation. Configuration might stay stale. Result: ", describeResult(res));
            } else {
                res = tas.TasWaitForBackgroundOps(20 * 60 * 1000);
                if (res == 0) {
                    // Only do a reassessment if a revaluation check was pending
                    retVal = prefStore.contains("talratia.revaluationPending");
                    if (retVal) {
                        controlApplication.getAccountService().getPreferenceStore().removeKey("talratia.revaluationPending");
                    }
                }
                Logger3.info(TAG, "Tas Wait for first background ops result: ", describeResult(res));
            }
            Logger3.info(TAG, new String[] {"Background operations first scan duration: " + (System.currentTimeMillis() - startTime)});

            // Fixed 60-second pause between the two passes. If interrupted it is only logged and
            // the second pass still runs.
            try {
                Thread.sleep(60 * 1000L);
            } catch (InterruptedException e) {
                Logger3.logException(TAG, e, "Exception while delaying between two bg calls");
            }

            startTime = System.currentTimeMillis();
            // The second pass uses the same start-and-wait sequence; a start failure only logs and
            // does not change the return value.
            res = tas.TasStartBackgroundOps();
            if (res != 0) {
                Logger3.warn(TAG, "Could not start second background operation. Configuration might stay stale. Error code: ", describeResult(res));
            } else {
                res = tas.TasWaitForBackgroundOps(20 * 60 * 1000);
                // The flag is written back only if this call consumed it, so a failed second wait
                // leaves a revaluation pending for the next run instead of losing it.
                if (res != 0 && retVal) {
                    // re-set the pending reassessment key
                    controlApplication.getAccountService().getPreferenceStore().updateBoolean("talratia.revaluationPending", true);
                }
                Logger3.info(TAG, "Tas Wait for second background ops result: ", describeResult(res));
            }
            Logger3.info(TAG, new String[] {"Background operations second scan duration: " + (System.currentTimeMillis() - startTime)});

            // Not going to attempt another bg call

            retVal = true;
        } else {
            // Any init result other than 0 or -9 ends here with retVal still false, so callers
            // skip all follow-up work.
            Logger3.error(TAG, "TasInitialize result: ", describeResult(res));
        }

        return retVal;
    }

    /**
     * Turns an engine result code into a log string: codes -14 through 0 get their symbolic name,
     * any other code gets "Unknown", and the number is always appended. Examples: -6 gives
     * "TAS_RESULT_TIMEOUT (-6)", 7 gives "Unknown (7)".
     */
    private static String describeResult(int res) {
        String string = "Unknown";
        switch (res) {
            case -14:
                string = "TAS_RESULT_MISSING_PERMISSIONS_IN_FOLDER";
                break;
            case -13:
                string = "TAS_RESULT_INSUFFICIENT_PERMISSIONS";
                break;
            case -12:
                string = "TAS_RESULT_INCORRECT_SETUP";
                break;
            case -11:
                string = "TAS_RESULT_INTERNAL_EXCEPTION";
                break;
            case -10:
                string = "TAS_RESULT_ARCH_NOT_SUPPORTED";
                break;
            case -9:
                string = "TAS_RESULT_ALREADY_INITIALIZED";
                break;
            case -8:
                string = "TAS_RESULT_UNAUTHORIZED";
                break;
            case -7:
                string = "TAS_RESULT_NOT_INITIALIZED";
                break;
            case -6:
                string = "TAS_RESULT_TIMEOUT";
                break;
            case -5:
                string = "TAS_RESULT_NO_POLLING";
                break;
            case -4:
                string = "TAS_RESULT_DRA_ITEM_NOT_FOUND";
                break;
            case -3:
                string = "TAS_RESULT_WRONG_ARGUMENTS";
                break;
            case -2:
                string = "TAS_RESULT_INTERNAL_ERROR";
                break;
            case -1:
                string = "TAS_RESULT_GENERAL_ERROR";
                break;
            case 0:
                string = "TAS_RESULT_SUCCESS";
                break;
        }
        return string + " (" + res + ")";
    }


    /**
     * Builds a map from package name to detection text from the engine's malware item, filters it
     * against installed apps and policy exceptions, stores it serialized, then refreshes the
     * display labels. When the stored map differs from the previous one, it also starts a policy
     * refresh and a UI broadcast. Holds the class lock, so it cannot run at the same time as
     * initTalratia.
     */
    public synchronized static void calculateMalwareDetails() {
        AppSettings statusHandler = ContainerContext.getInstance().getStatusHandler();
        ControlApplication controlApplication = ControlApplication.getInstance();
        PreferenceStore2 prefStore = controlApplication.getAccountService().getPreferenceStore();


        // With the malware check off the stored map is removed, so getMalwareStatus returns an
        // empty map; the labels are not refreshed on this path.
        if (!statusHandler.getTalratiaSettings().isMalwareCheckEnabled()) {
            prefStore.removeKey("talratia.malware.status");
            return;
        }

        // Keys are package names without the prefix and trimmed. A second entry for the same
        // package overwrites the first.
        Map<String, String> detectedApps = new HashMap<String, String>();
        TAS_DRA_ITEM_INFO item = new TAS_DRA_ITEM_INFO();

        TAS_OBJECT_REF riskAssessment = new TAS_OBJECT_REF();
        // If the assessment or the malware item lookup fails, the method ends after logging,
        // leaving the stored map and labels as they were.
        int res = tas.TasDraGetRiskAssessment(riskAssessment);
        if (0 != res) {
            Logger3.warn(TAG, "calculateMalwareDetails TasDraGetRiskAssessment failed: ", describeResult(res));
        } else {
            res = tas.TasDraGetRiskAssessmentItemByName(riskAssessment.get_value(), malwareItem, item);
            if (0 != res) {
                Logger3.warn(TAG, "calculateMalwareDetails TasDraGetRiskAssessmentItemByName failed: ", describeResult(res));
            } else {
                try {
                    TAS_INT_REF ref = new TAS_INT_REF();
                    // A count failure returns immediately, which also skips the policy filter, the
                    // store and populateMetaInfo.
                    res = tas.TasObGetCollectionPropertyCount(item.getItemObject(), malwareCountProperty, ref);
                    if (0 != res) {
                        Logger3.warn(TAG, "calculateMalwareDetails TasObGetCollectionPropertyCount failed: ", describeResult(res));

                        return;
                    } else {
                        int count = ref.get_value();
                        Logger3.warn(TAG, "Malware Count: " + count);
                        String packageInfo;
                        TAS_OBJECT_REF tag;
                        // A failure on one entry only skips that entry; the loop continues with
                        // the next index.
                        for (int i = 0; i < count; i++) {
                            tag = new TAS_OBJECT_REF();
                            res = tas.TasObGetCollectionObjectPropertyItem(item.getItemObject(), malwareCountProperty, i, tag);
                            if (0 != res) {
                                Logger3.warn(TAG, "calculateMalwareDetails TasObGetCollectionObjectPropertyItem failed for items at " + i + ". Result: ", describeResult(res));
                            } else {

                                TAS_STRING_REF malwareApp = new TAS_STRING_REF();
                                TAS_STRING_REF packageRef = new TAS_STRING_REF();

                                res = tas.TasObGetScalarStringProperty(tag.get_value(), malwareInfoProperty, malwareApp);
                                if (0 != res) {
                                    Logger3.warn(TAG, "calculateMalwareDetails Error fetching malware info: ", describeResult(res));
                                } else {
                                    res = tas.TasObGetScalarStringProperty(tag.get_value(), packageNameProperty, packageRef);
                                    if (0 != res) {
                                        Logger3.warn(TAG, "calculateMalwareDetails Error fetching package info: ", describeResult(res));
                                    } else {
                                        String malwareString = malwareApp.get_value();
                                        packageInfo = packageRef.get_value();

                                        // An entry is kept only with non-empty detection text, a
                                        // package value that starts with the prefix, and an
                                        // installed package. Example: the prefix followed by
                                        // "com.x" is checked as "com.x", and kept only if that
                                        // package is installed.
                                        if (malwareString != null && (malwareString.length() > 0 ) &&
                                                packageInfo != null && (packageInfo.startsWith(malwarePackagePrefix)) &&
                                                isAllowedApp(packageInfo.substring(malwarePackagePrefix.length()))) {
                                            // Detection text longer than 255 characters is cut to
                                            // its first 255 characters before it is stored.
                                            if (malwareString.length() > 255) {
                                                malwareString = malwareString.subSequence(0, 255).toString();
                                            }
                                            Logger3.info(TAG, "Adding result : ", packageInfo, " : ", malwareString);
                                            detectedApps.put(packageInfo.substring(malwarePackagePrefix.length()).trim(), malwareString);
                                        } else {
                                            Logger3.info(TAG, "Ignoring result : ", packageInfo, " : ", malwareString);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    // An exception from any engine call inside the try stops the loop but keeps
                    // the entries gathered so far. Execution then continues to filtering and
                    // storing.
                    Logger3.warn(TAG, ex, "Exception while fetching malware details");
                }

                // Remove packages exempted by policy and this application's own packages
                DevicePolicies policySet = controlApplication.getDeviceRegistry().getPrimaryState();
                // Filtering happens only when a primary policy state with this policy exists;
                // otherwise every gathered entry is kept.
                if (policySet != null && policySet.getAndroidMdmTalratiaPolicy() != null) {
                    List<String> packages = policySet.getAndroidMdmTalratiaPolicy().getAppExceptions();
                    // The app's own package names are appended to the exception list, and every
                    // name in the combined list is removed from the map; names not in the map are
                    // ignored.
                    packages.addAll(MaaS360AppUtils.getAllPackageNames(controlApplication.getPackageName()));
                    for (String packageName : packages) {
                        detectedApps.remove(packageName);
                    }
                }

                // The previous map is read before the overwrite so the two can be compared below.
                Map<String, String> detectedAppsOld = getMalwareStatus();
                // update the malware status
                prefStore.updateString("talratia.malware.status", Base64Serializer.serializeMap(detectedApps));
                // populateMetaInfo reads the map just stored to build the malware label, so it
                // must run after the updateString above.
                populateMetaInfo();

                // Map.equals compares entries, not HashMap order. Any added, removed or renamed
                // entry triggers the policy refresh, the reapply and the UI broadcast. Moving the
                // assessment timestamp also delays the next daily window in initTalratia.
                if (!detectedAppsOld.equals(detectedApps)) {
                    // Compliance status may have changed
                    Logger3.info(TAG, new String[] {"Malware list updated, needs policy re-evaluation"});
                    prefStore.putLong("talratia.lastRiskAssessmentTime", System.currentTimeMillis());
                    // Trigger policy refresh
                    controlApplication.getControlService().evaluatePolicies(null);
                    // Trigger policy reevaluation
                    controlApplication.getDeviceRegistry().clearCache();

                    // Update UI
                    Intent uiIntent = new Intent("UPDATE_COMPLIANCE_UI");
                    // Sent only when the stored list changed, after the policy refresh and the
                    // cache clear.
                    controlApplication.sendBroadcast(uiIntent);
                }
            }
        }
    }

    /**
     * Returns true only when the account provider reports the package as installed, so detections
     * for packages not on the device are dropped.
     */
    private static boolean isAllowedApp(String packageName) {
        return ControlApplication.getInstance().getAccountProvider().isInstalled(packageName);
    }


    /**
     * Deserializes the stored map. A null result is replaced by Collections.emptyMap(), which
     * cannot be modified, so callers must copy it before changing it.
     */
    public static Map<String, String> getMalwareStatus() {
        ControlApplication controlApplication = ControlApplication.getInstance();
        PreferenceStore2 prefStore = controlApplication.getAccountService().getPreferenceStore();
        String detectedAppsString = prefStore.getString("talratia.malware.status");
        Map<String, String> result = Base64Serializer.deserializeMap(detectedAppsString);
        if (result == null) {
            result = Collections.emptyMap();
        }
        return result;
    }

    /**
     * Stores the engine's first-check item as a boolean: 0 stores false and 1000 stores true. Any
     * other value, and any failed lookup, only logs and leaves the previous value in place. With
     * detection disabled the key is removed instead.
     */
    public static void updateFirstCheck() {
        AppSettings statusHandler = ContainerContext.getInstance().getStatusHandler();
        ControlApplication controlApplication = ControlApplication.getInstance();
        PreferenceStore2 prefStore = controlApplication.getAccountService().getPreferenceStore();



        if (!statusHandler.getTalratiaSettings().isDetectionEnabled()) {
            Logger3.info(TAG, new String[] { "Clear talratia first check value" });
            prefStore.removeKey(PreferenceStore2.firstCheckKey);
            return;
        }

        TAS_OBJECT_REF riskAssessment = new TAS_OBJECT_REF();
        int iRes = tas.TasDraGetRiskAssessment(riskAssessment);

        if (0 != iRes) {
            Logger3.error(TAG, "Get Risk assessment failed with error: ", describeResult(iRes));
        } else {
            TAS_OBJECT oRiskAssessment = riskAssessment.get_value();

            TAS_DRA_ITEM_INFO firstCheckItemInfo= new TAS_DRA_ITEM_INFO();
            // The preset value 100 is neither 0 nor 1000, so if the lookup leaves it unchanged,
            // the unknown-result branch logs it instead of storing a boolean.
            firstCheckItemInfo.setItemName(firstCheckItem);
            firstCheckItemInfo.setItemValue(100);

            iRes = tas.TasDraGetRiskAssessmentItemByName(oRiskAssessment, firstCheckItem, firstCheckItemInfo);
            if (0 != iRes) {
                Logger3.error(TAG, "Talratia first check failed: ", describeResult(iRes));
            } else {
                if (firstCheckItemInfo.getItemValue() == 0) {
                    Logger3.info(TAG, new String[] { "Talratia first check result: no" });
                    prefStore.updateBoolean(PreferenceStore2.firstCheckKey, false);
                } else if (firstCheckItemInfo.getItemValue() == 1000) {
                    Logger3.info(TAG, new String[] { "Talratia first check result: yes" });
                    prefStore.updateBoolean(PreferenceStore2.firstCheckKey, true);
                } else {
                    Logger3.warn(TAG, "Unknown result for talratia first check: " + firstCheckItemInfo.getItemValue());
                }
            }
        }
    }

    /**
     * Takes one risk assessment and looks up six items by name: malware, Wi-Fi, config update,
     * unknown source, suspicious config and OS version. Each writes its own preference key. Each
     * lookup is independent: a failure logs and moves on to the next item. A failed assessment
     * fetch skips them all.
     */
    private static void populateMetaInfo() {
        TAS_OBJECT_REF riskAssessment = new TAS_OBJECT_REF();
        int iRes = tas.TasDraGetRiskAssessment(riskAssessment);
        TAS_VERSION_INFO version;

        if (0 != iRes) {
            Logger3.error(TAG, "Get Risk assessment failed with error: ", describeResult(iRes));
        } else {
            TAS_OBJECT oRiskAssessment = riskAssessment.get_value();

            TAS_DRA_ITEM_INFO malwareItemInfo = new TAS_DRA_ITEM_INFO();
            malwareItemInfo.setItemName(malwareItem);

            iRes = tas.TasDraGetRiskAssessmentItemByName(oRiskAssessment, malwareItem, malwareItemInfo);
            ControlApplication controlApplication = ControlApplication.getInstance();
            PreferenceStore2 prefStore = controlApplication.getAccountService().getPreferenceStore();
            if (0 != iRes) {
                Logger3.error(TAG, "populateTalratiaMetaInfo malware detection error: ", describeResult(iRes));
            } else {
                int itemValue = malwareItemInfo.getItemValue();
                // At 1000, an empty stored map (every detection filtered out) gives
                // notFlaggedLabel. Otherwise flaggedLabel, " - " and each detection text followed
                // by ";" are written, e.g. texts A and B give " - A;B;" after the label, in
                // HashMap iteration order.
                if (itemValue == 1000) {
                    Map<String, String> resultMap = getMalwareStatus();
                    // Malware was reported but every detected app was filtered out
                    if (resultMap.isEmpty()) {
                        Logger3.info(TAG, new String[] { "Some malware app is whitelisted" });
                        prefStore.updateString("talratia.malware.detected", notFlaggedLabel);
                    } else {
                        StringBuffer builder = new StringBuffer();
                        for (String value : resultMap.values()) {
                            builder.append(value).append(";");
                        }
                        prefStore.updateString("talratia.malware.detected", flaggedLabel + " - " + builder);
                    }
                } else {
                    prefStore.updateString("talratia.malware.detected", notFlaggedLabel);
                }
            }

            TAS_DRA_ITEM_INFO wifiItemInfo = new TAS_DRA_ITEM_INFO();
            wifiItemInfo.setItemName(wifiItem);

            iRes = tas.TasDraGetRiskAssessmentItemByName(oRiskAssessment, wifiItem, wifiItemInfo);
            if (0 != iRes) {
                Logger3.error(TAG, "populateTalratiaMetaInfo wifi info error: ", describeResult(iRes));
            } else {
                int itemValue = wifiItemInfo.getItemValue();
                // Only 1000 and 0 update the Wi-Fi key; any other value logs and keeps the
                // previous label.
                if (itemValue == 1000) {
                    prefStore.updateString("talratia.wifi.securityLevel", wifiRiskLabel);
                } else if (itemValue == 0) {
                    prefStore.updateString("talratia.wifi.securityLevel", wifiNoRiskLabel);
                } else {
                    Logger3.warn(TAG, "Unknown result for wifi info: " + itemValue);
                }
            }

            TAS_DRA_ITEM_INFO configItemInfo = new TAS_DRA_ITEM_INFO();
            configItemInfo.setItemName(configUpdateItem);

            iRes = tas.TasDraGetRiskAssessmentItemByName(oRiskAssessment, configUpdateItem, configItemInfo);
            if (0 != iRes) {
                Logger3.error(TAG, "populateTalratiaMetaInfo config update status error: ", describeResult(iRes));
            } else {
                int itemValue = configItemInfo.getItemValue();
                // 0 means current and any positive value means stale; negative values only log.
                // When the version call succeeds the text is major.minor plus the suffix, e.g. 3
                // and 12 give "3.12" followed by the suffix; otherwise only the suffix is stored.
                if (itemValue == 0) {
                    version = new TAS_VERSION_INFO();
                    iRes = tas.TasGetCurrentVersion(version);
                    if (0 == iRes) {
                        prefStore.updateString("talratia.config.updateStatus", version.getMajor() + "." + version.getMinor() + currentStatusSuffix);
                    } else
                        prefStore.updateString("talratia.config.updateStatus", currentStatusSuffix);
                } else if (itemValue > 0){
                    version = new TAS_VERSION_INFO();
                    iRes = tas.TasGetCurrentVersion(version);
                    if (0 == iRes) {
                        prefStore.updateString("talratia.config.updateStatus", version.getMajor() + "." + version.getMinor() + staleStatusSuffix);
                    } else
                        prefStore.updateString("talratia.config.updateStatus", staleStatusSuffix);
                } else {
                    Logger3.warn(TAG, "Unknown result for config update: " + itemValue);
                }
            }

            TAS_DRA_ITEM_INFO unknownSourceItemInfo = new TAS_DRA_ITEM_INFO();
            unknownSourceItemInfo.setItemName(unknownSourceItem);

            iRes = tas.TasDraGetRiskAssessmentItemByName(oRiskAssessment, unknownSourceItem, unknownSourceItemInfo);
            if (0 != iRes) {
                Logger3.error(TAG, "populateTalratiaMetaInfo unknown source error: ", describeResult(iRes));
            } else {
                int itemValue = unknownSourceItemInfo.getItemValue();
                // 1000 stores flaggedLabel and 0 stores notFlaggedLabel; other values log and
                // leave the key unchanged.
                if (itemValue == 1000) {
                    prefStore.updateString("talratia.allowOnlyMarketApp", flaggedLabel);
                } else if (itemValue == 0) {
                    prefStore.updateString("talratia.allowOnlyMarketApp", notFlaggedLabel);
                } else {
                    Logger3.warn(TAG, "Unknown result for unknown source info: " + itemValue);
                }
            }

            TAS_DRA_ITEM_INFO suspiciousItemInfo = new TAS_DRA_ITEM_INFO();
            suspiciousItemInfo.setItemName(suspiciousConfigItem);

            iRes = tas.TasDraGetRiskAssessmentItemByName(oRiskAssessment, suspiciousConfigItem, suspiciousItemInfo);
            if (0 != iRes) {
                Logger3.error(TAG, "populateTalratiaMetaInfo suspicious system config error: ", describeResult(iRes));
            } else {
                int itemValue = suspiciousItemInfo.getItemValue();
                // Both 1000 and 500 store the same fixed sentence; 0 stores notFlaggedLabel, and
                // other values only log.
                if ((itemValue == 1000) || (itemValue == 500)) {
                    prefStore.updateString("talratia.suspiciousSystemConfig", "Found both an unknown SMS listener and an unknown startup package");
                } else if (itemValue == 0) {
                    prefStore.updateString("talratia.suspiciousSystemConfig", notFlaggedLabel);
                } else {
                    Logger3.warn(TAG, "Unknown result for suspicious system config info: " + itemValue);
                }
            }

            TAS_DRA_ITEM_INFO osItemInfo = new TAS_DRA_ITEM_INFO();
            osItemInfo.setItemName(osVersionItem);

            iRes = tas.TasDraGetRiskAssessmentItemByName(oRiskAssessment, osVersionItem, osItemInfo);
            if (0 != iRes) {
                Logger3.error(TAG, "populateTalratiaMetaInfo os version up to date error: ", describeResult(iRes));
            } else {
                int itemValue = osItemInfo.getItemValue();
                // Only 0 counts as current. Every other value, including negative ones, marks the
                // device release string from Build.VERSION.RELEASE as stale.
                if (itemValue == 0) {
                    prefStore.updateString("talratia.osVersion.status", Build.VERSION.RELEASE + currentStatusSuffix);
                } else {
                    prefStore.updateString("talratia.osVersion.status", Build.VERSION.RELEASE + staleStatusSuffix);
                }
            }
        }
    }

    /**
     * Runs one action on the calling thread and logs its duration in milliseconds. The running
     * flag is set for the whole action and cleared on both the normal and the early-return path.
     */
    public static void handleAction(String action) {
        Logger3.info(TAG, "Received intent ", action);
        setRunning(true);

        long startTime = System.currentTimeMillis();
        if (TalratiaRiskChecker.fullScanAction.equals(action)) {
            // Malware details are recalculated only when initTalratia reports a usable engine.
            boolean revaluationHappened = initTalratia(true);

            if (revaluationHappened) {
                calculateMalwareDetails();
            }

        } else if (TalratiaRiskChecker.revaluateAction.equals(action)) {
            AppSettings statusHandler = ContainerContext.getInstance().getStatusHandler();
            // Only the detection setting is checked here; with detection off the revaluate path
            // stops even if the malware check is on.
            if (!statusHandler.getTalratiaSettings().isDetectionEnabled()) {
                Logger3.info(TAG, new String[] { "Talratia detection not enabled" });
                setRunning(false);
                return;
            }

            TalratiaRiskChecker.revaluate();
        }
        setRunning(false);
        Logger3.info(TAG, "Completed : ", action, " in " + (System.currentTimeMillis() - startTime), "ms");
    }

    /**
     * Revaluation path: if initTalratia reports a usable engine, the first-check value is
     * refreshed. The malware map is recomputed only when a revaluation was pending before this
     * call.
     */
    private static void revaluate() {
        ControlApplication controlApplication = ControlApplication.getInstance();
        // The pending flag must be read before initTalratia, which removes it from the store after
        // a successful first wait.
        boolean revaluationPending = controlApplication.getAccountService().getPreferenceStore().contains("talratia.revaluationPending");
        boolean revaluationHappened = TalratiaRiskChecker.initTalratia(false);
        if (revaluationHappened) {
            // Runs only after initTalratia returned true, so the engine is initialized and its
            // background passes have been attempted before the first-check item is read.
            TalratiaRiskChecker.updateFirstCheck();
            // Recalculate malware details only if a revaluation was pending
            if (revaluationPending) {
                calculateMalwareDetails();
            }
        }
    }
}
