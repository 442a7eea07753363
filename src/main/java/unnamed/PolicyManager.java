/*
 * Keeps the device's current and previous policy sets in step across three stores: the
 * policies.xml and old_policies.xml files, preference entries holding the master and device policy
 * XML, and the in-memory DevicePolicies fields. applyMasterPolicy hashes and records an incoming
 * master policy, then signs it, rotates the current file into the old one and reloads.
 * loadPolicies parses both files, falling back to the preference copy for the current one, loads
 * their wrappers and passes old and new to the policy engine. getDevicePolicy and
 * getOldDevicePolicy load lazily with double-checked locking. When no device policy exists
 * anywhere in MDM mode, the lazy path can ask the server to assign one. The public methods that
 * rewrite policy files, apart from prepareUpgrade, synchronize on the singleton.
 */
package unnamed;

import android.content.Intent;
import android.text.TextUtils;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.services.intenthandlers.PolicyIntentHandler;

import java.io.File;
import java.sql.Timestamp;

public class PolicyManager {
    /**
     * Parsed forms of old_policies.xml and policies.xml. They are volatile so that the
     * unsynchronized null checks in the getters see writes made under the instance lock.
     */
    private volatile DevicePolicies oldDevicePolicy;
    private volatile DevicePolicies devicePolicy;
    private static String TAG = PolicyManager.class.getSimpleName();
    /**
     * Read once when the class initializes, so ControlApplication.getInstance must already return
     * the application before PolicyManager is first touched.
     */
    private static ControlApplication app = ControlApplication.getInstance();
    private static volatile PolicyManager instance;
    /**
     * Lock.
     */
    private static final Object lock = new Object();

    /**
     * Double-checked creation; the volatile instance field keeps a half-built object from being
     * seen by another thread.
     */
    public static PolicyManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new PolicyManager();
                }
            }
        }
        return instance;
    }

    /**
     * Only APPLY and REPLACE reach applyPolicy. ALREADY_EXIST, meaning the same SHA-256 as the
     * stored hash, and INVALID leave the files and loaded policies untouched.
     */
    public synchronized PolicyApplyResult applyMasterPolicy(String policyXML) {
        // Apply policy only if it is successfully persisted

        PolicyApplyResult policyApplyResult = persistMasterPolicy(policyXML);
        if (policyApplyResult == PolicyApplyResult.APPLY || policyApplyResult == PolicyApplyResult.REPLACE) {
            applyPolicy(policyXML);
        }
        return policyApplyResult;
    }

    public synchronized boolean replacePlaceholders() {

        final String content = CeFileStore.loadFile("policies.xml");

        if (content == null) {
            Logger3.info(TAG, "Skipping replacement of placeholder as device policy is not defined");
            return false;
        } else {
            // Re-signs the file contents as they stand and writes the result to both the
            // preference entry and policies.xml. The in-memory policies are not reloaded. Returns
            // false only when the file is absent.
            String encodedPolicyXml = PolicyEncryptor.signPolicy(app.getPolicyEngine().getSigningKey(), content);
            Logger3.debug(TAG, "after signing success policy " + encodedPolicyXml);
            ControlApplication.getInstance().getAccountService().getPreferenceStore()
                    .updateString("policy.device.DEVICE_POLICY_XML", encodedPolicyXml);
            CeFileStore.storeFile("policies.xml", encodedPolicyXml);
        }
        return true;
    }

    /**
     * The order matters. The signed XML goes to the preference first, then old_policies.xml is
     * deleted to make room for the rename. On a first policy there is no policies.xml, so no old
     * file is left and loadPolicies sees only a current policy.
     */
    private void applyPolicy(String policyXML) {
        /**
         * Device Policy are signed and written to the disk.
         */
        policyXML = PolicyEncryptor.signPolicy(app.getPolicyEngine().getSigningKey(), policyXML);
        Logger3.debug(TAG, "Effective policy " + policyXML);

        // put signed policy in db
        ControlApplication.getInstance().getAccountService().getPreferenceStore()
                .updateString("policy.device.DEVICE_POLICY_XML", policyXML);

        /**
         * The current policy file becomes the old policy file
         */
        File candidatePolicyFile = app.getFileStreamPath("policies.xml");
        File oldPolicyFilePath = app.getFileStreamPath("old_policies.xml");
        CeFileStore.deleteFile("old_policies.xml");
        if (candidatePolicyFile.exists()) {
            CeFileStore.renameFile(candidatePolicyFile, oldPolicyFilePath);
        }

        CeFileStore.storeFile("policies.xml", policyXML);
        loadPolicies(false);
        // Sent only after loadPolicies has finished, so the in-memory policy already matches the
        // new file when the broadcast goes out.
        app.sendBroadcast(new Intent("com.zalrenex.maas360.control.NEW_POLICY_AVAILABLE"));
    }

    /**
     * Compares the SHA-256 hex of the incoming XML with the stored mdm_policy_hash. For example,
     * equal hashes give ALREADY_EXIST, and a differing hash with parseable XML stores the XML and
     * new hash and gives APPLY or REPLACE. Null input, unparseable XML or any exception leaves
     * INVALID with nothing stored.
     */
    private PolicyApplyResult persistMasterPolicy(String policyXML) {
        PolicyApplyResult policyApplyResult = PolicyApplyResult.INVALID;
        if (policyXML != null) {
            try {
                Logger3.debug(TAG, "Master policy " + policyXML);
                PreferenceStore2 preferenceStore = ControlApplication.getInstance().getAccountService()
                        .getPreferenceStore();
                String oldMDMPolicySHA = preferenceStore.getString("mdm_policy_hash");
                String newMDMPolicySHA = CryptoUtils3.bytesToHex(CryptoUtils3.digest2(policyXML,
                        "SHA-256"));
                // Called before the hash check. Even an unchanged policy can therefore trigger
                // getDevicePolicy's lazy disk load and, with no policy anywhere, its assign-policy
                // request.
                DevicePolicies policy = getDevicePolicy();
                Logger3.debug(TAG, "Old MDM policy SHA value : " + oldMDMPolicySHA + " new MDM policy SHA value : "
                        + newMDMPolicySHA);
                boolean alerady_installed = false;
                if (!TextUtils.isEmpty(oldMDMPolicySHA)) {
                    if (oldMDMPolicySHA.equals(newMDMPolicySHA)) {
                        policyApplyResult = PolicyApplyResult.ALREADY_EXIST;
                        alerady_installed = true;
                        Logger3.info(TAG, "Policy already applied on the device ");
                    }
                }
                if (!alerady_installed) {
                    DevicePolicies newPolicySet = DevicePolicies.parseXml(policyXML);
                    if (newPolicySet != null) {
                        preferenceStore.updateString("policy.device.MASTER_POLICY_XML", policyXML);
                        preferenceStore.updateString("mdm_policy_hash", newMDMPolicySHA);
                        // No current in-memory policy means first install (APPLY); otherwise the
                        // new set replaces it (REPLACE).
                        if (policy == null) {
                            // means it is first policy
                            policyApplyResult = PolicyApplyResult.APPLY;

                        } else {
                            policyApplyResult = PolicyApplyResult.REPLACE;
                        }
                    }

                }
            } catch (Exception e) {
                Logger3.error(TAG, e);
                ErrorLogWriter.logThrowable(app.getAccountService().getDatabase(), e);
                Logger3.info(TAG, "Error while persisting Policy to disk", e);
            }
        }
        return policyApplyResult;
    }

    /**
     * Copies the stored master XML as it is into the device preference entry and policies.xml,
     * without signing it and without reloading the policies.
     */
    public synchronized void promoteMasterToDevice() {
        PreferenceStore2 pref = ControlApplication.getInstance().getAccountService().getPreferenceStore();
        String masterPolicyXML = pref.getString("policy.device.MASTER_POLICY_XML");
        // Set the device policy to the master policy
        pref.updateString("policy.device.DEVICE_POLICY_XML", masterPolicyXML);
        CeFileStore.storeFile("policies.xml", masterPolicyXML);
    }

    /**
     * Each deletion failure is only logged; the second deletion runs even when the first fails.
     */
    public synchronized void deletePolicyFiles() {
        boolean policiesDeleted =  CeFileStore.deleteFile("policies.xml");

        if (!policiesDeleted) {
            Logger3.warn(TAG, "Error deleting policy file");
        }
        boolean oldPolicyDeleted = CeFileStore.deleteFile("old_policies.xml");

        if (!oldPolicyDeleted) {
            Logger3.warn(TAG, "Error deleting old policy File");
        }
    }

    /**
     * Fills the hash only when none is stored. It uses the same SHA-256 hex form as
     * persistMasterPolicy, so a later identical master policy is recognised as ALREADY_EXIST.
     */
    public void storeMdmPolicyHash() {
        PreferenceStore2 preferenceStore = ControlApplication.getInstance().getAccountService().getPreferenceStore();
        String mdmPolicySHahash = preferenceStore.getString("mdm_policy_hash");
        if (TextUtils.isEmpty(mdmPolicySHahash)) {
            String policyXml = preferenceStore.getString("policy.device.MASTER_POLICY_XML");
            byte[] policyXMLInBytes = CryptoUtils3.digest2(policyXml, "SHA-256");
            String policyHash = CryptoUtils3.bytesToHex(policyXMLInBytes);
            Logger3.debug(TAG, "Inserting MDM policy hash into user profile dao: ", policyHash);
            Logger3.info(TAG, "Inserting MDM policy hash into user profile dao: " + policyHash);

            preferenceStore.updateString("mdm_policy_hash", policyHash);
        } else {
            Logger3.info(TAG, "MDM policy hash already present in user profile dao: ", mdmPolicySHahash);
        }
    }

    /**
     * Matches only the two exact file names; paths or other casing return false.
     */
    public boolean isPolicyFileName(String fileName) {
        if (DeviceUtils.isNotEmpty(fileName)
                && (fileName.equals("old_policies.xml") || fileName
                        .equals("policies.xml"))) {
            return true;
        }
        return false;
    }

    /**
     * true selects policies.xml, false selects old_policies.xml; callers in this class treat a
     * null result as an absent file.
     */
    public synchronized String readPolicyFile(boolean newPolicy) {
        return newPolicy ? CeFileStore.loadFile("policies.xml") : CeFileStore
                .loadFile("old_policies.xml");

    }

    private String getDevicePolicyXml() {
        return app.getAccountService().getPreferenceStore()
                .getString("policy.device.DEVICE_POLICY_XML");
    }

    /**
     * String.replace swaps every literal %upn% occurrence; for example, "id=%upn%" with upn "x"
     * becomes "id=x". A null upn throws NullPointerException. The edited text is then stored,
     * reloaded and reapplied by the policy engine.
     */
    public synchronized void replaceUpn(String upn) {
        String content = CeFileStore.loadFile("policies.xml");
        if (content == null) {
            Logger3.error(TAG, "Skipping replacement of placeholder as device policy is not defined");
        } else {
            content = content.replace("%upn%", upn);

            CeFileStore.storeFile("policies.xml", content);
            // Update device policy in preference cache with modified policy.xml
            app.getAccountService().getPreferenceStore().updateString("policy.device.DEVICE_POLICY_XML", content);
            loadPolicies(false);
            app.getPolicyEngine().reapply();
        }

    }

    /**
     * Absolute path in the app's private files directory for the chosen policy file.
     */
    public synchronized String getPolicyFilePath(boolean newPolicy) {
        return newPolicy ? ControlApplication.getInstance().getFileStreamPath("policies.xml")
                .getAbsolutePath() : ControlApplication.getInstance()
                .getFileStreamPath("old_policies.xml").getAbsolutePath();

    }

    public String getPolicyFileName(boolean newPolicy) {
        return newPolicy ? "policies.xml" : "old_policies.xml";
    }

    /**
     * Prefers the file copy and falls back to the preference entry when the file is empty or
     * missing. That XML becomes the master policy before upgradePolicy re-signs it.
     */
    public void prepareUpgrade() {
        String devicePolicy = CeFileStore.loadFile("policies.xml");
        PreferenceStore2 preferenceStore = app.getAccountService().getPreferenceStore();
        if (TextUtils.isEmpty(devicePolicy)) {
            devicePolicy = preferenceStore.getString("policy.device.DEVICE_POLICY_XML");
        }

        preferenceStore.updateString("policy.device.MASTER_POLICY_XML", devicePolicy);
        upgradePolicy(devicePolicy);
    }

    /*
     * Since Upgrade overwrite old policy
     */
    private void upgradePolicy(String policyXML) {
        Logger3.debug(TAG, "on upgrade");
        // Re-signs with the current signing key. The current policy goes to both the file and the
        // preference, and the old policy only to its file, when one exists.
        policyXML = PolicyEncryptor.signPolicy(app.getPolicyEngine().getSigningKey(), policyXML);

        PreferenceStore2 pref = ControlApplication.getInstance().getAccountService().getPreferenceStore();

        // save to file
        CeFileStore.storeFile("policies.xml", policyXML);

        // save to preference cache
        pref.updateString("policy.device.DEVICE_POLICY_XML", policyXML);
        String oldPolicyXML = CeFileStore.loadFile("old_policies.xml");
        if (!TextUtils.isEmpty(oldPolicyXML)) {
            oldPolicyXML = PolicyEncryptor.signPolicy(app.getPolicyEngine().getSigningKey(), oldPolicyXML);
            // save to file
            CeFileStore.storeFile("old_policies.xml", oldPolicyXML);

        }

        loadPolicies(false);
    }

    /**
     * Current policy comes first (file, then preference copy), then the old one. devicePolicy is
     * assigned even when both sources fail, so a failed load clears the previous in-memory policy.
     * refresh makes each loader reload the profile provider before parsing.
     */
    public synchronized void loadPolicies(boolean refresh) {
        DevicePolicies policy = loadPolicyFromDisk(true, refresh);
        if (policy != null) {
            policy.loadPolicies();
        } else {

            // Try to recover the policy XML from DB
            Logger3.warn(TAG, "No device policy, looking in DB");
            policy = loadPolicyFromDb(refresh);
            if (policy != null) {

                Logger3.warn(TAG, "Device Policy could not be loaded from file. However found in DB.");
                Logger3.error(TAG, "Policy loaded from DB :" + policy.getName() + " with version number "
                        + policy.getVersion());
                policy.loadPolicies();
            }
        }
        devicePolicy = policy;

        oldDevicePolicy = loadPolicyFromDisk(false, refresh);
        if (oldDevicePolicy != null) {
            oldDevicePolicy.loadPolicies();
        }
        // The PII restrictions that the server's PII action requests carry go with the device policy.
        app.getDeviceRegistry().setRequest(PiiPolicy.fromXml(app.getAccountService().getEntryStore()
                .getNames("PIIActionRequest")));

        // The engine receives old then new, and either may be null.
        app.getPolicyEngine().applyPolicies(oldDevicePolicy, devicePolicy);

    }

    /**
     * An empty or missing file returns null without consulting the preference copy. Only a parse
     * failure of the current file falls back to loadPolicyFromDb. Exceptions are logged at debug
     * level and yield null.
     */
    DevicePolicies loadPolicyFromDisk(boolean currentPolicy, boolean reload) {
        DevicePolicies result = null;
        try {

            String policyXML = readPolicyFile(currentPolicy);
            if (DeviceUtils.isNotEmpty(policyXML)) {
                if (reload) {
                    app.getProfileProvider().reload();
                }
                result = DevicePolicies.parseXml(policyXML);
                if (result == null && currentPolicy) {
                    result = loadPolicyFromDb(reload);
                }

            }
        } catch (Exception e) {
            Logger3.debug(TAG, e);
            result = null;
        }
        return result;
    }

    /**
     * Same parsing as the disk path, but the source is the device policy XML stored in
     * preferences.
     */
    DevicePolicies loadPolicyFromDb(boolean reload) {
        DevicePolicies result = null;
        try {

            String policyXML = getDevicePolicyXml();

            if (DeviceUtils.isNotEmpty(policyXML)) {

                if (reload) {
                    app.getProfileProvider().reload();
                }
                result = DevicePolicies.parseXml(policyXML);
            }
        } catch (Exception e) {
            Logger3.debug(TAG, e);
            result = null;
        }
        return result;
    }

    /**
     * After clearing, the next getDevicePolicy call reloads from disk and may request assignment.
     */
    public void clearDevicePolicy() {
        devicePolicy = null;
    }

    public void clearOldPolicy() {
        oldDevicePolicy = null;
    }

    /**
     * Checks only the loaded field; unlike getDevicePolicy, it never triggers a load.
     */
    public boolean hasDevicePolicy() {
        return devicePolicy != null;
    }

    public DevicePolicies getDevicePolicy() {
        DevicePolicies result = null;
        // Double-checked lazy load: the outer check avoids locking once a policy is cached, and
        // the inner check stops two threads from both loading.
        if (devicePolicy == null) {
            synchronized (this) {
                if (devicePolicy == null) {
                    DevicePolicies loaded = loadPolicyFromDisk(true, true);
                    if (loaded != null) {

                        Logger3.debug(TAG,
                                "Loaded Current policy from disk: " + loaded.getName() + " "
                                        + loaded.getVersion());

                        loaded.loadPolicies();
                        devicePolicy = loaded;
                        Logger3.info(TAG, "Policy wrappers created successfully");

                        // Records the policy name and version when either stored value is empty or
                        // differs from the loaded set.
                        PreferenceStore2 preferenceStore = app.getAccountService().getPreferenceStore();
                        String prevPolicyName = preferenceStore.getString("PolicySetName");
                        String prevPolicyVersion = preferenceStore.getString("PolicyVersion");
                        if (TextUtils.isEmpty(prevPolicyName) || TextUtils.isEmpty(prevPolicyVersion)) {
                            Logger3.info(TAG, "Updating policy name to " + devicePolicy.getName()
                                    + " and policy version to " + devicePolicy.getVersion());
                            preferenceStore.updateString("PolicySetName", devicePolicy.getName());
                            preferenceStore.updateString("PolicyVersion", devicePolicy.getVersion());
                        } else if (!prevPolicyName.equals(devicePolicy.getName())
                                || !prevPolicyVersion.equals(devicePolicy.getVersion())) {

                            Logger3.info(TAG, "Policy name changed from " + prevPolicyName + " to "
                                    + devicePolicy.getName());
                            Logger3.info(TAG, "Policy version changed from " + prevPolicyVersion + " to "
                                    + devicePolicy.getVersion());
                            preferenceStore.updateString("PolicySetName", devicePolicy.getName());
                            preferenceStore.updateString("PolicyVersion", devicePolicy.getVersion());

                        }
                    } else {
                        // Before provisioning completes, a missing file returns null without
                        // trying the preference copy.
                        if(!app.getStatusService().isProvisioned()) {
                            // Enrollment not yet completed
                            return result;
                        }
                        // Outside MDM mode, nothing further is tried and null is returned.
                        if (EnrollmentHelper.isMdmMode()) {

                            // Try to recover the policy XML from DB
                            Logger3.warn(TAG, "No device policies. Looking in DB for copy.");
                            devicePolicy = loadPolicyFromDb(true);

                            if (devicePolicy == null) {
                                ManagerProvider accessService = ControlApplication.getInstance().getAccountService();

                                // skip the request if the device registered recently
                                String registrationTime = accessService.getPreferenceStore().getString(
                                        "REGISTRATION_TIME");
                                // Skips the request within 10 minutes (600000 ms) of registration;
                                // for example, registering 4 minutes earlier gives 240000 <
                                // 600000, so null is returned.
                                if (!TextUtils.isEmpty(registrationTime)) {
                                    Timestamp registeredAt = DeviceUtils.parseTimestamp(registrationTime);
                                    if (registeredAt != null
                                            && (System.currentTimeMillis() - registeredAt.getTime()) < (10L * 60L * 1000L)) {
                                        Logger3.warn(TAG, "Do not request assign policy as we registered at "
                                                + registrationTime);
                                        return result;
                                    }
                                }

                                // check if policy assignment has already been
                                // requested
                                String assignPolicyRequested = accessService.getPreferenceStore().getString(
                                        "policy.device.assignRequestTime");

                                // The stored request time must be epoch milliseconds, because
                                // Long.parseLong throws NumberFormatException otherwise. A request
                                // made under 10 minutes ago suppresses another.
                                if (!TextUtils.isEmpty(assignPolicyRequested)
                                        && System.currentTimeMillis() - Long.parseLong(assignPolicyRequested) < (10L * 60L * 1000L)) {// 10
                                                                                                                                            // minutes
                                    Logger3.warn(TAG, "Do not request assign policy as we made a request at "
                                            + DeviceUtils.parseTimestampMillis(assignPolicyRequested).toString());
                                    return result;
                                }

                                if (!ControlApplication.getInstance().getStatusService().isRegistered()) {
                                    Logger3.warn(TAG, "Device not yet registered. So do not request assign policy");
                                    return result;
                                }

                                Logger3.warn(TAG,
                                        "No device policies in DB, raising intent to call the Assign Policy webservice.");
                                // Asks PolicyIntentHandler to assign a policy; this call still
                                // returns null, because devicePolicy is not set here.
                                Intent assignPolicyIntent = new Intent(ControlApplication.getInstance(),
                                        PolicyIntentHandler.class);
                                assignPolicyIntent.setAction("ASSIGN_POLICY_TO_DEVICE");
                                IntentLauncher.startServiceSafely(ControlApplication.getInstance(), assignPolicyIntent);
                            } else {
                                Logger3.error(TAG, "Device Policy could not be loaded from file. However found in DB.");
                                Logger3.debug(TAG, "Policy not found on disk, loaded from DB :" + devicePolicy.getName()
                                        + " with version number " + devicePolicy.getVersion());
                                Logger3.error(TAG, "Policy loaded from DB :" + devicePolicy.getName()
                                        + " with version number " + devicePolicy.getVersion());
                            }
                        }
                    }
                }
            }
        }
        // Returns the field, which may also reflect a load completed by another thread.
        result = devicePolicy;
        return result;
    }

    /**
     * Same double-checked pattern as getDevicePolicy, but with no preference fallback and no side
     * effects beyond loading wrappers.
     */
    public DevicePolicies getOldDevicePolicy() {
        if (oldDevicePolicy == null) {
            synchronized (this) {
                if (oldDevicePolicy == null) {
                    oldDevicePolicy = loadPolicyFromDisk(false, true);
                    if (oldDevicePolicy != null) {
                        Logger3.debug(
                                TAG,
                                "Loaded Old policy from disk: " + oldDevicePolicy.getName() + " "
                                        + oldDevicePolicy.getVersion());
                        oldDevicePolicy.loadPolicies();

                    } else {
                        Logger3.debug(TAG, "Cannot find old policies on disk ");
                    }
                }
            }
        }

        return oldDevicePolicy;
    }

    public static String getOldPolicyFileName() {
        return "old_policies.xml";
    }

}
