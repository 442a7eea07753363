/*
 * Reads the selective wipe reason stored under "SELECTIVE_WIPE_REASON" in the account preferences
 * and interprets it: whether it is a pin or timebomb type of wipe, whether it blocks access,
 * whether a new reason replaces a cached one, whether a revoke is allowed, and which message to
 * show. It also deletes local data tied to a wipe: legacy document databases and directories, PIM
 * databases, attachments and preference files, and the secure database. Stored strings become
 * SelectiveWipeReasons through valueOf, which throws IllegalArgumentException for a name that is
 * not a constant. Every method is static and fetches ControlApplication.getInstance() itself, so
 * no state is kept between calls apart from the constant fields.
 */
package unnamed;

import android.content.ContentValues;
import android.text.TextUtils;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.ipc.util.SelectiveWipeReasons;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Provides util methods to determine the selective wipe reason, previous reason and any reason
 * depending components like - Secure Db Path /Docs data, PIM data.
 */
public class SelectiveWipeHelper{

    private static final String logTag = SelectiveWipeHelper.class.getSimpleName();

    /**
     * Private constructor, since the class holds only static members and is never instantiated.
     */
    private SelectiveWipeHelper(){
    }

    /**
     * Built once at class load from a character code array by CharCodeDecoder and used only as the
     * tail of wipeMessage.
     */
    private static final String wipeNoticeText = CharCodeDecoder.decode(new Integer[]{
            100, 101, 118, 105, 99, 101, 32, 105, 115,
            32, 114, 111, 111, 116, 101, 100, 46});

    /**
     * Returned by getWipeMessage for a PERSONA_OOC wipe when the stored primary status matches
     * StatusConstants.primaryStatusKey.
     */
    private static final String wipeMessage =
            "Selective wipe performed because the " + wipeNoticeText;
    /**
     * Selection arguments for the launcher badge update in wipePimData; the single value fills the
     * "_key=?" placeholder, so only the row with that key is changed.
     */
    private static final String[] emailSyncKeys = new String[]{"container_email"};

    /**
     * To check if the wipe is pin or timebomb wipe. Useful to determine if we should wipe
     * containers or not.
     *
     * @return true if the wipe reason is Wrong Pin, TimeBomb, Admin Action or Persona OOC with persona enabled.
     *         Otherwise, false.
     */
    public static boolean isPinOrTimebombWipe(){
        boolean pinOrTimebombWipe = false;
        PreferenceStore2 store = ControlApplication.getInstance().getAccountService().getPreferences();
        SelectiveWipeReasons wipeReason = null;
        // A missing or empty stored reason leaves wipeReason null, and the method then returns
        // false.
        String wipeReasonString = store.getString("SELECTIVE_WIPE_REASON");
        if(DeviceUtils.isNotEmpty(wipeReasonString)){
            // valueOf throws IllegalArgumentException for a string that is not a constant name,
            // and nothing here catches it.
            wipeReason = SelectiveWipeReasons.valueOf(wipeReasonString);
        }
        // PERSONA_OOC counts only while the persona is enabled, so PERSONA_OOC with persona
        // disabled gives false; MDM_OOC is not in this set.
        if(wipeReason != null
           && (wipeReason == SelectiveWipeReasons.WRONG_PIN
               || wipeReason == SelectiveWipeReasons.TIMEBOMB
               || wipeReason == SelectiveWipeReasons.ADMIN_ACTION
               || (ControlApplication.getInstance().getProfileProvider().getPersona().isEnabled()
                   && (wipeReason == SelectiveWipeReasons.PERSONA_OOC)))){
            pinOrTimebombWipe = true;
        }
        return pinOrTimebombWipe;
    }

    /**
     * To check if this wipe blocks access. Useful to determine if we should block access to other components.
     *
     * @return true if the wipe reason is Wrong Pin, TimeBomb, Admin Action or Out of Compliance(MDM OOC or Persona OOC with persona enabled).
     *         Otherwise, false.
     */
    public static boolean isWipeBlockingAccess() {
        boolean shouldBlockAccess = false;
        PreferenceStore2 store = ControlApplication.getInstance().getAccountService().getPreferences();
        SelectiveWipeReasons wipeReason = null;
        String wipeReasonString = store.getString("SELECTIVE_WIPE_REASON");
        if(DeviceUtils.isNotEmpty(wipeReasonString)){
            wipeReason = SelectiveWipeReasons.valueOf(wipeReasonString);
        }
        // Same set as isPinOrTimebombWipe plus MDM_OOC; for example a stored MDM_OOC gives true
        // here but false in isPinOrTimebombWipe.
        if(wipeReason != null
                && (wipeReason == SelectiveWipeReasons.WRONG_PIN
                || wipeReason == SelectiveWipeReasons.TIMEBOMB
                || wipeReason == SelectiveWipeReasons.MDM_OOC
                || wipeReason == SelectiveWipeReasons.ADMIN_ACTION
                || (ControlApplication.getInstance().getProfileProvider().getPersona().isEnabled()
                && (wipeReason == SelectiveWipeReasons.PERSONA_OOC)))){
            shouldBlockAccess = true;
        }
        return shouldBlockAccess;
    }

    /**
     * True while the container is selectively wiped for a reason that blocks access to it.
     */
    public static boolean isContainerBlocked() {
        // Both conditions must hold; because of short-circuit evaluation the stored reason is read
        // only when the application reports a selective wipe.
        return ControlApplication.getInstance().isSelectiveWiped() && isWipeBlockingAccess();
    }

    /**
     * This method will validate if wipe reason has changed from the cached wipe reason.
     *
     * @return true if the wipe reason is changed
     *         false if the wipe reason is not changed.
     */
    public static boolean isWipeReasonChanged(SelectiveWipeReasons currentSelectiveWipeReason,
                                              String cachedReasonString){
        Logger3.info(logTag,
                "Selective wipe for reason : " + currentSelectiveWipeReason);
        boolean evaluatedToWipe = false;
        SelectiveWipeReasons cachedSelectiveWipeReason = null;
        if(DeviceUtils.isNotEmpty(cachedReasonString)){
            // The cached string is parsed the same way as the stored reason elsewhere, so an
            // unknown name throws here.
            cachedSelectiveWipeReason = SelectiveWipeReasons.valueOf(cachedReasonString);
        }
        // No cached reason yet, so this counts as a change
        if(cachedSelectiveWipeReason == null){
            evaluatedToWipe = true;
        }else {
            //Check if admin action or wrong pin or timebomb or PERSONA_OOC then ignore whatever new
            //reason is there for wipe
            if (!(currentSelectiveWipeReason == SelectiveWipeReasons.ADMIN_ACTION
                    || cachedSelectiveWipeReason == SelectiveWipeReasons.ADMIN_ACTION
                    || cachedSelectiveWipeReason == SelectiveWipeReasons.WRONG_PIN
                    || cachedSelectiveWipeReason == SelectiveWipeReasons.TIMEBOMB
                    || ((cachedSelectiveWipeReason == SelectiveWipeReasons.PERSONA_OOC) &&
                    (currentSelectiveWipeReason == SelectiveWipeReasons.MDM_OOC))
                    || cachedSelectiveWipeReason == currentSelectiveWipeReason)) {
                // Only a change away from a cached MDM_OOC sets SHOW_POLICY_ENFORCEMENT_UI_INTENT
                // in the control service before reporting the change.
                if(cachedSelectiveWipeReason == SelectiveWipeReasons.MDM_OOC) {
                    ControlApplication.getInstance().getControlService().putBoolean("SHOW_POLICY_ENFORCEMENT_UI_INTENT", true);
                }
                evaluatedToWipe = true;
            }
        }
        Logger3.info(logTag,
                "Evaluating changed from selective wipe reason change from - " + cachedReasonString
                        + " to new reason - " + currentSelectiveWipeReason
                        + " as " + evaluatedToWipe);
        return evaluatedToWipe;
    }

    /**
     * Whether the persisted wipe reason (a SelectiveWipeReasons name) is the given reason.
     */
    public static boolean matchesReason(SelectiveWipeReasons reason, String persistedReason) {
        // Compares against the constant's name(); a null reason gives false, and a null
        // persistedReason also gives false because equals(null) is false.
        return reason != null && reason.name().equals(persistedReason);
    }

    /**
     * This method will validate if revoke is allowed or not for
     * the revoke reason from the cached wipe reason.
     */
    public static boolean isRevokeAllowed(SelectiveWipeReasons revokeReason,
                                          String cachedReasonString){
        boolean evaluatedAllowed = false;
        SelectiveWipeReasons cachedSelectiveWipeReason = null;
        // Every rule sits inside this check, so an empty cached reason returns false even for an
        // ADMIN_ACTION revoke.
        if(!TextUtils.isEmpty(cachedReasonString)){
            cachedSelectiveWipeReason = SelectiveWipeReasons.valueOf(cachedReasonString);
            // An ADMIN_ACTION revoke is allowed whatever the cached reason is, and it is tested
            // before the cached-reason rules.
            if(revokeReason == SelectiveWipeReasons.ADMIN_ACTION){
                evaluatedAllowed = true;
            }
            else if(cachedSelectiveWipeReason != null){
                // ADMIN_ACTION, TIMEBOMB and WRONG_PIN wipes cannot be revoked by any other
                // reason; any other cached reason is revoked only by the same reason, e.g. cached
                // MDM_OOC with revoke MDM_OOC gives true, with revoke PERSONA_OOC gives false.
                if(cachedSelectiveWipeReason == SelectiveWipeReasons.ADMIN_ACTION
                    || cachedSelectiveWipeReason == SelectiveWipeReasons.TIMEBOMB
                    || cachedSelectiveWipeReason == SelectiveWipeReasons.WRONG_PIN){
                    evaluatedAllowed = false;
                }
                else if(cachedSelectiveWipeReason == revokeReason){
                    evaluatedAllowed = true;
                }
            }
            if(!TextUtils.isEmpty(cachedReasonString)){
                Logger3.info(logTag,
                        "Selective wipe reason - " + cachedReasonString
                                + " Revoke reason - " + revokeReason.toString()
                                + " evaluated allowed as - " + evaluatedAllowed);
            }
        }
        return evaluatedAllowed;
    }

    /**
     * To get the wipe reason, if the cache wipe reason is available in preference.
     *
     * @return the selective wipe reason
     */
    public static SelectiveWipeReasons getWipeReason(){
        // Returns null when no reason is stored; parsing is the same valueOf step used by the
        // other methods.
        PreferenceStore2 store = ControlApplication.getInstance().getAccountService().getPreferences();
        String cachedReasonString = store.getString("SELECTIVE_WIPE_REASON");
        SelectiveWipeReasons cachedSelectiveWipeReason = null;
        if(DeviceUtils.isNotEmpty(cachedReasonString)){
            cachedSelectiveWipeReason = SelectiveWipeReasons.valueOf(cachedReasonString);
        }
        return cachedSelectiveWipeReason;
    }

    /**
     * Wipes all data from old docs
     */
    public static void wipeLegacyDocsData(){
        ControlApplication controlApplication = ControlApplication.getInstance();

        PreferenceStore2 store = controlApplication.getAccountService().getPreferences();
        // The flag defaults to false, so legacy docs data is wiped unless
        // DOCS_510_UPGRADE_COMPLETE has been set to true.
        boolean isUpgradeComplete
            = store.getBoolean("DOCS_510_UPGRADE_COMPLETE",
                               false);
        if(isUpgradeComplete){

            Logger3.info(logTag, "Docs 510 upgrade complete. No need to wipe data");
            return;
        }

        Logger3.warn(logTag, "Wiping Legacy Docs Data on Selective Wipe");


        // Each database is removed together with its -shm and -wal companion files; delete results
        // are ignored, so a file that is already absent is simply skipped.
        controlApplication.getDatabasePath("MaaS_DocStore.db").delete();
        controlApplication.getDatabasePath("MaaS_DocStore.db-shm").delete();
        controlApplication.getDatabasePath("MaaS_DocStore.db-wal").delete();
        controlApplication.getDatabasePath("_uploads.db").delete();
        controlApplication.getDatabasePath("_docsync.db").delete();
        controlApplication.getDatabasePath("downloads_backup.db").delete();
        Logger3.warn(logTag, "Docs Databases has been cleared");


        // Paths are relative to getFilesDir(); a failure on one directory is logged and the loop
        // still clears the remaining ones.
        List<String> cachedList = new ArrayList<String>();
        cachedList.add("docs");
        cachedList.add("windows_file_share");
        cachedList.add("sharepoint");
        cachedList.add("box");
        cachedList.add("user_sync");
        cachedList.add("local_docs");
        cachedList.add("download_manager/maas_distributed_docs");
        cachedList.add("emailAttachments");
        for(String directory : cachedList){
            try{
                FileUtils3.deleteRecursively(new File(controlApplication.getFilesDir(), directory));
                Logger3.warn(logTag, "Docs directory: ", directory, " has been cleared");
            }
            catch(IOException e){
                Logger3.error(logTag, e);
            }
        }
    }

    /**
     * Wipes all pim data
     */
    public static void wipePimData(){
        final ControlApplication controlApplication = ControlApplication.getInstance();
        PreferenceStore2 store = controlApplication.getAccountService().getPreferences();

        // Same guard as the docs wipe: with PIM_510_UPGRADE_COMPLETE true nothing is deleted.
        boolean isUpgradeComplete
                = store.getBoolean("PIM_510_UPGRADE_COMPLETE",
                false);
        if (isUpgradeComplete) {
            Logger3.info(logTag, "PIM 510 upgrade complete. No need to wipe data");
            return;
        }


        // Each PIM database is deleted along with its -shm and -wal files, and the return values
        // are ignored.
        controlApplication.getDatabasePath("EmailProvider.db").delete();
        controlApplication.getDatabasePath("EmailProvider.db-shm").delete();
        controlApplication.getDatabasePath("EmailProvider.db-wal").delete();
        controlApplication.getDatabasePath("EmailProviderBody.db").delete();
        controlApplication.getDatabasePath("EmailProviderBody.db-shm").delete();
        controlApplication.getDatabasePath("EmailProviderBody.db-wal").delete();
        controlApplication.getDatabasePath("calendar.db").delete();
        controlApplication.getDatabasePath("calendar.db-shm").delete();
        controlApplication.getDatabasePath("calendar.db-wal").delete();
        controlApplication.getDatabasePath("contacts2.db").delete();
        controlApplication.getDatabasePath("contacts2.db-shm").delete();
        controlApplication.getDatabasePath("contacts2.db-wal").delete();
        controlApplication.getDatabasePath("profile.db").delete();
        controlApplication.getDatabasePath("profile.db-shm").delete();
        controlApplication.getDatabasePath("profile.db-wal").delete();
        controlApplication.getDatabasePath("EmailProviderBackup.db").delete();
        controlApplication.getDatabasePath("EmailProviderBackup.db-shm").delete();
        controlApplication.getDatabasePath("EmailProviderBackup.db-wal").delete();

        // Lists entries in the database directory, taken as the parent of the EmailProvider.db
        // path, whose names end with ".db_att".
        final File[] attachmentCacheDir = controlApplication.getDatabasePath(
            "EmailProvider.db").getParentFile()
                .listFiles(new FilenameFilter() {
                               @Override
                               public boolean accept(File file, String s) {
                                   return s.endsWith(".db" + "_att");
                               }
                           }
            );

        // Each attachment directory is deleted recursively; an IOException on one is logged and
        // the others are still processed.
        for (final File file : attachmentCacheDir) {
            try {
                Logger3.info(logTag, "Deleting attachment directory:" + file);
                FileUtils3.deleteRecursively(file);
            } catch (IOException e) {
                Logger3.error(logTag, e);
            }
        }

        File deviceNameFile = controlApplication.getFileStreamPath("deviceName");
        deviceNameFile.delete();

        File overideUserCertFile = controlApplication.getFileStreamPath("secureMailUserCertOverrides.config");
        overideUserCertFile.delete();

        File overideUserhostnameFile = controlApplication.getFileStreamPath("secureMailUserHostnameOverrides.config");
        overideUserhostnameFile.delete();

        // Builds the shared_prefs path under the app data directory so the two preference XML
        // files can be deleted directly by name.
        File dataDir = new File( ControlApplication.getInstance().getApplicationInfo().dataDir,
                "shared_prefs");
        File androidMailSharedMainPrefFile = new File(dataDir, "AndroidMail.Main.xml");
        File calendarSharedPrefFile = new File(dataDir,
                "com.zalrenex.maas360.calendar_preferences.xml");



        androidMailSharedMainPrefFile.delete();
        calendarSharedPrefFile.delete();

        // Collects attachment archives in the files directory whose names end with ".db_att.zip";
        // each delete result is only logged.
        final File[] zipFiles = ControlApplication.getInstance().getFilesDir().listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File file, String s) {
                return s.endsWith(".db" + "_att" + ".zip");
            }
        });

        for (File attachment : zipFiles) {
            boolean deleted = attachment.delete();
            Logger3.info(logTag, "Deleting attachment file:" + attachment,
                    " deleted: " + deleted);
        }
        Logger3.info(logTag, "updating settings Dao with secure email config status. Setting it to -1");

        RecordCache recordCache = controlApplication.getAccountService().getRecordCache();

        SettingsExtension provider = controlApplication.getProfileProvider().getRestrictionSettings();
        PreferenceStore2 configStore = ControlApplication.getInstance().getAccountService().getPreferences();
        String upnValue = configStore.getString("policy.email.upn");

        String field = provider.getUpnTemplate();

        if(!TextUtils.isEmpty(field) && field.contains("%upn%")){
            field.replace("%upn%", upnValue);
        }

        // Empties the account's record cache as part of the PIM wipe.
        recordCache.clear();
        Logger3.info(logTag, "setting the secure email delete flag as : " + 2);
        configStore.putInt("config.secure_email.deleteflag", 2);

        DocumentStore documentStore = controlApplication.getAccountService().getDocumentStore();

        // Removes from the document store every document whose source is EMAIL.
        documentStore.deleteBySource(DocumentSource.EMAIL);

        // Clear the badge number
        ContentValues values = new ContentValues();
        // Writes an empty badge text to the launcher rows whose _key matches emailSyncKeys.
        values.put("_badgeText", "");
        controlApplication.getContentResolver().update(LauncherContract.CONTENT_URI,
                values,
                "_key=?",
                emailSyncKeys);
    }

    /**
     * Wipes all data from secure database
     */
    public static void wipeSecureDatabase(){
        Logger3.warn(logTag, "Deleting Secure Database.");

        // Delegates the whole wipe to the application's StorageProvider through deleteDatabase.
        StorageProvider dataStore = ControlApplication.getInstance().getDataStore();

        dataStore.deleteDatabase(true);
    }

    /**
     * Gets the message to be displayed on selective wipe
     *
     * @return message to be displayed on selective wipe
     */
    public static String getWipeMessage(){
        ControlApplication context = ControlApplication.getInstance();
        SelectiveWipeReasons wipeReason = null;
        PreferenceStore2 store = context.getAccountService().getPreferences();
        // A missing reason, or one with no branch below, ends in the empty string at the bottom.
        String wipeReasonString = store.getString("SELECTIVE_WIPE_REASON");
        if(DeviceUtils.isNotEmpty(wipeReasonString)){
            wipeReason = SelectiveWipeReasons.valueOf(wipeReasonString);
        }
        // For PERSONA_OOC the primary status is checked first, then the device type flag; if
        // neither matches, control falls through to the final empty string.
        if(wipeReason == SelectiveWipeReasons.PERSONA_OOC){
          String primaryStatus  = store.getString(PreferenceStore2.STATUS_KEY);
          if(primaryStatus.equalsIgnoreCase(StatusConstants.primaryStatusKey)){
            return wipeMessage;
          }
          String statusType     = store.getString("compliance.Persona.Device.Type.Not.Supported");
          if(statusType.equalsIgnoreCase("DEVICE_TYPE_NOT_SUPPORTED")) {
            return "Selective wipe applied because the Device type is not supported.";
          }
        }else if(wipeReason == SelectiveWipeReasons.TIMEBOMB){
            // Stays 0 unless the ContainerContext, its status handler and its policy are all
            // present; e.g. with no policy the message reads "not used for 0 days."
            int daysUnused = 0;
            if ((ContainerContext.getInstance() != null) &&
                (ContainerContext.getInstance().getStatusHandler() != null)){
                AppSettings statusHandler = ContainerContext.getInstance().getStatusHandler();
                if((statusHandler.getPolicy() != null)){
                    daysUnused = statusHandler.getPolicy().getUnusedDays();
                }
            }
            // %1$s takes the app name string resource and %2$d the unused day count.
            return String.format(
                "Selective wipe performed because %1$s was not used for %2$d days.",
                context.getString(StringResources4.app_name),
                daysUnused);
        }else if(wipeReason == SelectiveWipeReasons.WRONG_PIN){
            return "Selective wipe applied because of exceeding the number of invalid password attempts.";
        }else if (wipeReason == SelectiveWipeReasons.MDM_OOC) {
            return "Selective wipe applied because the device is out-of-compliance per Corporate policies.";
        } else if (wipeReason == SelectiveWipeReasons.SHARED_DEVICE_SIGNED_OUT) {
            // SHARED_DEVICE_SIGNED_OUT deliberately yields an empty message, the same result as an
            // unmatched reason.
            return "";
        }
        return "";
    }
}
