/*
 * Exposes the control app's data to its companion apps through a content provider. query returns
 * small MatrixCursors of start-up values, keys, policy flags and lists of available files, or
 * delegates to other providers. update accepts a few notifications: badge text, email server
 * settings, password change, deleted email and chat status. openFile hands out read-only
 * descriptors for databases, policy files, native libraries and zip archives built on demand from
 * document folders. The AVAILABLE_* cursors list the path segment names a client then passes to
 * openFile, so the two sets of strings must stay in step.
 */
package com.zalrenex.maas360.android.control.Dao.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import security.SecureRandomSource;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.Dao.model.Action;
import com.zalrenex.maas360.android.control.services.intenthandlers.GenericSecureDBIntentHandler;
import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import unnamed.AppCatalogRouter;
import unnamed.AppInfo;
import unnamed.BrandableElement;
import unnamed.CopiedBrandableProperty;
import unnamed.CallerValidator;
import unnamed.CredentialSettings;
import unnamed.CipherType;
import unnamed.DocumentSource;
import unnamed.ChangeNotifier;
import unnamed.ContainerProvider;
import unnamed.ContainerContext;
import unnamed.DecryptingInputStream;
import unnamed.DevicePolicies;
import unnamed.DeviceUtils;
import unnamed.DownloadedDocsContract;
import unnamed.SecureEmailConfigBundles;
import unnamed.SettingsExtension;
import unnamed.EncryptingOutputStream2;
import unnamed.IntentLauncher;
import unnamed.EncryptionInfo;
import unnamed.KioskPolicy;
import unnamed.Logger3;
import unnamed.MediaContract;
import unnamed.CryptoHelper;
import unnamed.CryptoUtils;
import unnamed.PolicyManager;
import unnamed.DeviceFeaturePolicy;
import unnamed.PolicyState;
import unnamed.PreferenceStore2;
import unnamed.ProviderCursorWrapper;
import unnamed.CeFileStore;
import unnamed.SharedLibraryChecker;
import unnamed.StreamCopyListener;
import unnamed.StreamCopyThread;
import unnamed.StreamUtils2;
import unnamed.DeviceUtils;
import unnamed.WorkplaceAccount;
import unnamed.WorkplaceAccountManager;

/**
 * The provider holds no instance state and onCreate does no setup. Every handler fetches what it
 * needs from the ControlApplication singleton at call time, so calls do not depend on each other.
 */
public class FirstPartyAppDataProvider extends ContentProvider {

    /**
     * Serves as the log tag and as the prefix of the operation name passed to CallerValidator, for
     * example "FirstPartyAppDataProvider#query".
     */
    private static final String TAG = FirstPartyAppDataProvider.class.getSimpleName();

    public static String getTag() {
        return TAG;
    }

    /**
     * Selection arguments for the single "_key=?" placeholder used when only the email container's
     * badge changes.
     */
    private static final String[] EMAIL_CONTAINER_KEYS =  {"container_email"};

    /**
     * Five keys for the five "_key=?" placeholders in the PIM badge selections in update. The
     * array length must match the placeholder count in those selections.
     */
    private static final String[] PIM_CONTAINER_KEYS =  {"container_email",
            "container_contacts",
            "container_calendar",
            "container_tasks",
            "container_notes"
    };

    /**
     * Match codes returned by URI_MATCHER. Only update uses them; query and openFile compare path
     * segments directly.
     */
    private static final int CONTAINER_BADGE = 1;

    private static final int SECURE_EMAIL_CONFIG = 2;

    private static final int SECURE_EMAIL_UPDATE_PASSWORD = 3;

    private static final int SECURE_EMAIL_DELETED = 4;

    private static final int GET_WORKPLACE_ACCOUNT_INFO = 5;

    private static final int SECURE_CHAT_CONFIGURATION_CHANGED = 6;

    /**
     * Maps single-segment paths under this provider's authority to the codes above. Any other URI
     * yields NO_MATCH, which falls to the default branch in update and ends in an exception.
     */
    private static final UriMatcher URI_MATCHER;

    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI("com.zalrenex.maas360.android.control.dao.provider.firstpartyappdataprovider",
                "container_badge", CONTAINER_BADGE);
        URI_MATCHER.addURI("com.zalrenex.maas360.android.control.dao.provider.firstpartyappdataprovider",
                "secure_email_config", SECURE_EMAIL_CONFIG);
        URI_MATCHER.addURI("com.zalrenex.maas360.android.control.dao.provider.firstpartyappdataprovider",
                "secure_email_update_password", SECURE_EMAIL_UPDATE_PASSWORD);
        URI_MATCHER.addURI("com.zalrenex.maas360.android.control.dao.provider.firstpartyappdataprovider",
                "secure_email_deleted", SECURE_EMAIL_DELETED);
        URI_MATCHER.addURI("com.zalrenex.maas360.android.control.dao.provider.firstpartyappdataprovider",
                "workplaceAccountUpdatedInChat", GET_WORKPLACE_ACCOUNT_INFO);
        URI_MATCHER.addURI("com.zalrenex.maas360.android.control.dao.provider.firstpartyappdataprovider",
                "chatConfigurationStatusUpdated", SECURE_CHAT_CONFIGURATION_CHANGED);
    }

    /**
     * Returns true without initialising anything, since all state is read from the application
     * singleton per call.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Dispatches on the number and text of the path segments. Most one-segment names return a
     * freshly built MatrixCursor directly. DATA, FOLDER, DOWNLOADED_DOCS and keystore/<source>
     * delegate to other providers or the profile DAO, and only those results are wrapped in
     * ProviderCursorWrapper. An unrecognised URI, or a delegated query that yields null, ends in
     * UnsupportedOperationException. Some builders can return null themselves, and that null
     * reaches the caller unchanged.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Logger3.debug(TAG, "Query requested:", uri.toString());
        // Verification runs before the identity is cleared, so it sees the real binder caller
        // rather than this process.
        CallerValidator.verifyCaller(getContext(), TAG + "#query");
        // Clearing the identity makes nested resolver queries and store reads run with this
        // process's own permissions. The finally block restores it on every path, including the
        // early returns inside the try.
        long callingIdentity = Binder.clearCallingIdentity();
        try {
            Cursor cursor = null;
            List<String> pathSegments = uri.getPathSegments();
            // An empty path, such as the bare authority URI, is rejected immediately.
            if (pathSegments == null || pathSegments.isEmpty()) {
                throw new UnsupportedOperationException("Unknown URI: " + uri);
            } else if (pathSegments.size() == 1) {
                // DATA and FOLDER pass the segment itself as the _type filter value. For example,
                // .../FOLDER becomes the selection "_type = ?" with argument "FOLDER" against
                // MediaContract.MEDIA_URI.
                if ("DATA".equals(pathSegments.get(0)) || "FOLDER".equals(pathSegments.get(0))) {
                    String selectionDb = "_type = ? ";
                    String[] selectionArgsDb = new String[] {
                            pathSegments.get(0)
                    };
                    cursor =
                            getContext().getContentResolver().query(MediaContract.MEDIA_URI, null,
                                    selectionDb, selectionArgsDb, null);
                } else if ("DOWNLOADED_DOCS".equals(pathSegments.get(0))) {
                    cursor =
                            getContext().getContentResolver().query(
                                    DownloadedDocsContract.DOWNLOADED_DOCS_URI, null, null, null,
                                    null);
                } else if ("AVAILABLE_DOCS_DATA".equals(pathSegments.get(0))) {
                    // Direct returns like this one skip the ProviderCursorWrapper applied at the
                    // end; the finally block still restores the identity.
                    return getAvailableDocsDataCursor();
                } else if ("DOCS_SETTINGS_PREFS".equals(pathSegments.get(0))) {
                    return getDocsSettingsPrefsCursor();
                } else if ("AVAILABLE_PIM_DATA_SEGMENT".equals(pathSegments.get(0))) {
                    return getAvailablePimDataCursor();
                } else if ("PIM_CONTACTS_PREFS_SEGMENT".equals(pathSegments.get(0))) {
                    return getContactsPrefsCursor();
                } else if ("PIM_START_UP_DATA".equals(pathSegments.get(0))) {
                    return getPimStartUpDataCursor();
                } else if ("DOCS_START_UP_DATA".equals(pathSegments.get(0))) {
                    return getDocsStartUpDataCursor();
                } else if ("BROWSER_START_UP_DATA".equals(pathSegments.get(0))) {
                    return getBrowserStartUpDataCursor();
                } else if ("AUTH_STORE_DATA".equals(pathSegments.get(0))) {
                    return getAuthStoreDataCursor();
                } else if ("syncLookback".equals(pathSegments.get(0))) {
                    return getSyncLookbackCursor();
                } else if ("KIOSK_POLICY_PREFS".equals(pathSegments.get(0))) {
                    return getKioskPolicyCursor();
                } else if ("SHARED_LIBRARY_DATA".equals(pathSegments.get(0))) {
                    return getSharedLibraryDataCursor();
                } else if ("USER_PROFILE_DAO_SEGMENT".equals(pathSegments.get(0))) {
                    // Here selectionArgs are read as preference key names, not as SQL arguments,
                    // and selection is ignored. Passing no selectionArgs returns null.
                    return getStartUpDataForKeys(selectionArgs);
                } else if ("PERSONA_POLICY_ENCRYPTION_INFO_SEGMENT".equals(pathSegments.get(0))) {
                    // Both encryption-info segments share getEncryptionInfoCursor. The persona
                    // variant names its file directly, while the MDM variant asks PolicyManager
                    // for the current policy file name.
                    return getEncryptionInfoCursor("persona_policy.xml", "persona_policy_key");
                } else if ("MDM_POLICY_ENCRYPTION_INFO_SEGMENT".equals(pathSegments.get(0))) {
                    return getEncryptionInfoCursor(
                            PolicyManager.getInstance().getPolicyFileName(true),
                            "mdm_policy_key");
                } else if ("CHAT_START_UP_DATA".equals(pathSegments.get(0))) {
                    return getChatStartUpDataCursor();
                } else if ("GENERIC_REMOTE_CONTROL_DATA".equals(pathSegments.get(0))) {
                    return getGenericRemoteControlCursor();
                }
            } else if (pathSegments.size() == 2) {
                // The two-segment form is keystore/<DocumentSource constant name>, for example
                // keystore/MAAS_FILE.
                if ("keystore".equals(pathSegments.get(0))) {
                    String fileTypeString = pathSegments.get(1);
                    DocumentSource fileType = null;
                    try {
                        // A name that is not a DocumentSource constant makes valueOf throw. That
                        // is turned into the same unsupported-URI error an unknown path gives, for
                        // example keystore/UNKNOWN.
                        fileType = DocumentSource.valueOf(fileTypeString);
                    } catch (IllegalArgumentException e) {
                        throw new UnsupportedOperationException("Unknown URI: " + uri);
                    }
                    if (fileType == null) {
                        throw new UnsupportedOperationException("Unknown URI: " + uri);
                    }
                    // The profile DAO supplies its own cursor for that document source. A null
                    // result falls through to the final throw after the identity is restored.
                    cursor = ControlApplication.getInstance().getAccountService().getProfileDao()
                            .queryCursor(fileType);
                }
            }

            // Only delegated cursors reach this point; builders that return directly never do.
            if (cursor != null) {
                return new ProviderCursorWrapper(cursor);
            }
        } finally {
            Binder.restoreCallingIdentity(callingIdentity);
        }
        throw new UnsupportedOperationException("Unknown query URI: " + uri);
    }

    /**
     * No MIME types are offered; any caller asking for one gets UnsupportedOperationException.
     */
    @Override
    public String getType(Uri uri) {
        throw new UnsupportedOperationException("No type fetch");
    }

    /**
     * Inserts are refused for every URI, including the ones update accepts.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    /**
     * Routes by URI_MATCHER code after the caller check, with the identity cleared so nested
     * writes and service starts run as this process. Badge updates return the row count reported
     * by ContainerProvider. Every other handled case returns 1 regardless of what changed.
     * Unmatched URIs throw only after the finally block has restored the identity.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        CallerValidator.verifyCaller(getContext(), TAG + "#update");
        long callingIdentity = Binder.clearCallingIdentity();
        try {
        switch (URI_MATCHER.match(uri)) {
        // Container Badge update
            case CONTAINER_BADGE:
                // Both values are required. validateBadge throws IllegalArgumentException before
                // any write if either is missing or the item is not "email" or "pim".
                String badgeItem = values.getAsString("badgeItem");
                String badgeData = values.getAsString("badgeData");
                validateBadge(badgeItem, badgeData);
                ContentValues containerValues = new ContentValues();
                // Only the badge text column is written. An empty badgeData string passes
                // validation and clears the badge, while null is rejected.
                containerValues.put("_badgeText", badgeData);
                // "email" updates only container_email. "pim" updates all five PIM containers,
                // email included.
                if ("email".equals(badgeItem)) {
                    return getContext().getContentResolver().update(
                            ContainerProvider.CONTENT_URI, containerValues, "_key=?",
                            EMAIL_CONTAINER_KEYS);
                } else if ("pim".equals(badgeItem)) {
                    return getContext().getContentResolver().update(
                            ContainerProvider.CONTENT_URI, containerValues,
                            "_key=? OR _key=? OR _key=? OR _key=? OR _key=?", PIM_CONTAINER_KEYS);
                }
                break;
            case SECURE_EMAIL_CONFIG:
                //put secure email config changes
                String serverName = values.getAsString("server");
                // Either value may be absent. Each one is handled independently below.
                String protocolVersion = values.getAsString("protocolVersion");

                Logger3.info(TAG, "secure email config serverName: ", serverName);
                Logger3.info(TAG, "secure email config protocolVersion: ", protocolVersion);

                PreferenceStore2 storeData =
                        ControlApplication.instance.getAccountService().getPreferenceStore();

                // The saved values are read first, so the store is written, and PIM items
                // refreshed, only when a value actually differs.
                String savedProtocolVersion =
                        storeData
                        .getString("config.secure_email.protocol_version");
                String savedServerName =
                        storeData.getString("config.secure_email.server_name");
                boolean isUpdated = false;

                // An empty or missing incoming server name leaves the stored one untouched. For
                // example, saved "a" and incoming "b" writes "b"; incoming "" writes nothing;
                // saved "" and incoming "b" writes "b".
                if (!TextUtils.isEmpty(serverName)
                        && (TextUtils.isEmpty(savedServerName) || !serverName.equals(
                                savedServerName))) {
                    storeData.putString("config.secure_email.server_name",
                            serverName);
                    isUpdated = true;
                }

                // Same rule for the protocol version. Either change alone is enough to set
                // isUpdated.
                if (!TextUtils.isEmpty(protocolVersion)
                        && (TextUtils.isEmpty(savedProtocolVersion) || !protocolVersion
                                .equals(savedProtocolVersion))) {
                    storeData.putString("config.secure_email.protocol_version",
                            protocolVersion);
                    isUpdated = true;
                }
                // With no container context the refresh is skipped, though the new values stay
                // saved.
                if (isUpdated && ContainerContext.getInstance() != null) {
                    ChangeNotifier.updatePimItems();
                }
                // Reports one row even when neither value changed.
                return 1;
            case SECURE_EMAIL_UPDATE_PASSWORD:
                //send the account id
                long accountId = values.getAsLong("accountKey");
                Intent intent = new Intent();
                intent.setAction("com.zalrenex.android.maas360.CHANGE_PASSWORD_EMAIL");
                intent.putExtra("account_id", accountId);
                intent.putExtra("from_email", true);
                // NEW_TASK is required because the provider's context is not an activity, and
                // starting an activity from such a context needs a new task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
                return 1;
            case SECURE_EMAIL_DELETED:
                String deletedEmail = values.getAsString("deletedEmail");
                Logger3.info(TAG, "Secure email delete update: ", deletedEmail);
                // The deletion is passed on first. Then all five PIM badges are cleared with empty
                // text, whether or not deletedEmail was null.
                SecureEmailConfigBundles.onDeleteComplete(deletedEmail);

                Logger3.info(TAG, "Clear badge data");
                ContentValues values2 = new ContentValues();
                values2.put("_badgeText", "");

                getContext().getContentResolver().update(
                        ContainerProvider.CONTENT_URI, values2,
                        "_key=? OR _key=? OR _key=? OR _key=? OR _key=?", PIM_CONTAINER_KEYS);
                return 1;

            // The work is handed to GenericSecureDBIntentHandler as a service action instead of
            // being done on the binder thread, and 1 is returned immediately.
            case GET_WORKPLACE_ACCOUNT_INFO:
                Logger3.info(TAG, "Workplace account configured in secure chat");
                Intent fetchWorkplaceAccInfoIntent =
                        new Intent(ControlApplication.getInstance(),
                                GenericSecureDBIntentHandler.class);
                fetchWorkplaceAccInfoIntent
                        .setAction("GET_WORKPLACE_ACCOUNT_INFO_FROM_CHAT");
                IntentLauncher.startServiceSafely(ControlApplication.getInstance(),
                        fetchWorkplaceAccInfoIntent);
                return 1;

            case SECURE_CHAT_CONFIGURATION_CHANGED:
                Logger3.info(TAG, "Chat configuration status changed");
                // getAsInteger yields an Integer, so a missing chatConfigurationStatus throws
                // NullPointerException when unboxed.
                int chatstatus = values.getAsInteger("chatConfigurationStatus");

                ControlApplication
                .getInstance()
                .getAccountService()
                .getPreferenceStore()
                .putInt("CHAT_CONFIGURATION_STATUS", chatstatus);
                Logger3.info(TAG, "Chat configuration status change successful");

                // The chat item and the settings titles are refreshed only with a live container
                // context; the status is saved either way.
                if (ContainerContext.getInstance() != null) {
                    ChangeNotifier.updateChatItem();
                    SettingsTitleProvider.initializeSettingsTitles();
                }
                return 1;

        // NO_MATCH URIs land here and leave the switch to reach the exception below.
        default:
            break;
    }
    } finally {
        // Runs before the exception below as well as after every return above.
        Binder.restoreCallingIdentity(callingIdentity);
    }
    // Reached for unmatched URIs and for the badge case's break.
    throw new UnsupportedOperationException("No external updates");
    }

    /**
     * Checks run in order: item present, data non-null, item one of "email" or "pim". The first
     * failing check supplies the message, so a missing item is reported before missing data.
     */
    private void validateBadge(String item, String data) {
        if (TextUtils.isEmpty(item)) {
            throw new IllegalArgumentException("badgeItem is missing");
        }

        if (data == null) {
            throw new IllegalArgumentException("badgeData is missing");
        }

        if (!"email".equals(item) && !"pim".equals(item)) {
            throw new IllegalArgumentException("badgeItem is not valid");
        }
    }

    /**
     * Deletes are refused for every URI.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external deletes");
    }

    /**
     * Serves read-only file descriptors. One-segment names map to fixed files under the app's
     * database, files, shared_prefs or native library directories, or to zip archives built on
     * demand from document folders. Two-segment names pick an email attachment directory or a
     * brandable resource file. Unlike query and update, this method keeps the caller's binder
     * identity throughout. Unknown names end in FileNotFoundException.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        CallerValidator.verifyCaller(getContext(), TAG + "#openFile");
        Logger3.debug(TAG, "openFile requested with uri:", uri.toString(), " and mode:", mode);
        // Only the exact mode "r" is accepted. Modes such as "rw" or "w" throw
        // UnsupportedOperationException rather than FileNotFoundException.
        if (!"r".equals(mode)) {
            throw new UnsupportedOperationException("Unsupported mode " + mode);
        }
        List<String> pathSegments = uri.getPathSegments();
        if (pathSegments == null || pathSegments.isEmpty()) {
            throw new FileNotFoundException("Unknown URI: " + uri);
        }
        if (pathSegments.size() == 1) {
            // The segment must equal one of the names in SharedLibraryChecker.NATIVE_LIBRARIES.
            // Only listed library names are resolved under nativeLibraryDir.
            if (SharedLibraryChecker.NATIVE_LIBRARIES.contains(pathSegments.get(0))) {
                // Shared library file
                String nativeLibPath = getContext().getApplicationInfo().nativeLibraryDir;
                File file = new File(nativeLibPath + "/" + pathSegments.get(0));
                // Existence is checked here and again inside openFileAtPath. Both failures produce
                // FileNotFoundException, with different messages.
                if (!file.exists()) {
                    throw new FileNotFoundException("Unknown URI: " + uri);
                }
                return openFileAtPath(uri, file.getAbsolutePath());
            } else if ("persona_policy".equals(pathSegments.get(0))) {
                // Persona Policy segment
                return openPersonaPolicy(uri);
            } else if ("mdm_policy".equals(pathSegments.get(0))) {
                // MDM Policy segment
                String policyFilePath = PolicyManager.getInstance().getPolicyFilePath(true);
                // Passes true to getPolicyFilePath, as query's MDM branch does to
                // getPolicyFileName.
                return openFileAtPath(uri, policyFilePath);
            } else if ("email_db".equals(pathSegments.get(0))) {
                // Email DB
                String emailDbPath =
                        ControlApplication.getInstance().getDatabasePath(
                                "EmailProvider.db").getAbsolutePath();
                // Each database is offered with its -shm and -wal companions as separate segments,
                // so a client copying a SQLite database in WAL mode can fetch all three. These
                // names match the ones listed by getAvailablePimDataCursor.
                return openFileAtPath(uri, emailDbPath);
            } else if ("email_db_shm".equals(pathSegments.get(0))) {
                // Email DB
                String emailDbShmPath =
                        ControlApplication.getInstance().getDatabasePath(
                                "EmailProvider.db-shm")
                                .getAbsolutePath();
                return openFileAtPath(uri, emailDbShmPath);
            } else if ("email_db_wal".equals(pathSegments.get(0))) {
                // Email DB
                String emailDbWalPath =
                        ControlApplication.getInstance().getDatabasePath(
                                "EmailProvider.db-wal")
                                .getAbsolutePath();
                return openFileAtPath(uri, emailDbWalPath);
            } else if ("email_backup_db".equals(pathSegments.get(0))) {
                // Email Backup DB
                String emailBackUpDbPath =
                        ControlApplication.getInstance().getDatabasePath(
                                "EmailProviderBackup.db").getAbsolutePath();
                return openFileAtPath(uri, emailBackUpDbPath);
            } else if ("email_backup_db_shm".equals(pathSegments.get(0))) {
                // Email Backup DB
                String emailBackUpDbShmPath =
                        ControlApplication.getInstance().getDatabasePath(
                                "EmailProviderBackup.db-shm")
                                .getAbsolutePath();
                return openFileAtPath(uri, emailBackUpDbShmPath);
            } else if ("email_backup_db_wal".equals(pathSegments.get(0))) {
                // Email Backup DB
                String emailBackUpDbWalPath =
                        ControlApplication.getInstance().getDatabasePath(
                                "EmailProviderBackup.db-wal")
                                .getAbsolutePath();
                return openFileAtPath(uri, emailBackUpDbWalPath);
            } else if ("email_body_db".equals(pathSegments.get(0))) {
                // Email BODY DB
                String emailBodyDbPath =
                        ControlApplication.getInstance().getDatabasePath(
                                "EmailProviderBody.db").getAbsolutePath();
                return openFileAtPath(uri, emailBodyDbPath);
            } else if ("email_body_db_shm".equals(pathSegments.get(0))) {
                // Email BODY DB
                String emailBodyDbShmPath =
                        ControlApplication.getInstance().getDatabasePath(
                                "EmailProviderBody.db-shm")
                                .getAbsolutePath();
                return openFileAtPath(uri, emailBodyDbShmPath);
            } else if ("email_body_db_wal".equals(pathSegments.get(0))) {
                // Email BODY DB
                String emailBodyDbWalPath =
                        ControlApplication.getInstance().getDatabasePath(
                                "EmailProviderBody.db-wal")
                                .getAbsolutePath();
                return openFileAtPath(uri, emailBodyDbWalPath);
            } else if ("pim_device_id".equals(pathSegments.get(0))) {
                String deviceIdFile =
                        ControlApplication.getInstance().getFileStreamPath("deviceName")
                        .getAbsolutePath();
                // This segment serves the file named deviceName from the app's files directory.
                return openFileAtPath(uri, deviceIdFile);
            } else if ("pim_email_preferences_segment".equals(pathSegments.get(0))) {
                File dataFilePath =
                        new File(ControlApplication.getInstance().getApplicationInfo().dataDir,
                        "shared_prefs");
                File file =
                        new File(dataFilePath, "AndroidMail.Main.xml");
                // Preference XML files are read straight from dataDir/shared_prefs, where Android
                // keeps SharedPreferences files.
                return openFileAtPath(uri, file.getAbsolutePath());
            } else if ("pim_calendar_preferences_segment".equals(pathSegments.get(0))) {
                File dataFilePath =
                        new File(ControlApplication.getInstance().getApplicationInfo().dataDir,
                        "shared_prefs");
                File file =
                        new File(dataFilePath, "com.zalrenex.maas360.calendar_preferences.xml");
                return openFileAtPath(uri, file.getAbsolutePath());
            } else if ("pim_user_cert_override".equals(pathSegments.get(0))) {
                File file =
                        ControlApplication.getInstance().getFileStreamPath(
                                "secureMailUserCertOverrides.config");
                // Per-user override config files live in the files directory, resolved through
                // getFileStreamPath.
                return openFileAtPath(uri, file.getAbsolutePath());
            } else if ("pim_user_hostname_override".equals(pathSegments.get(0))) {
                File file =
                        ControlApplication.getInstance().getFileStreamPath(
                                "secureMailUserHostnameOverrides.config");
                return openFileAtPath(uri, file.getAbsolutePath());
            } else if ("calendar_db".equals(pathSegments.get(0))) {
                // Calendar DB
                String calendarDbPath =
                        ControlApplication.getInstance().getDatabasePath(
                                "calendar.db").getAbsolutePath();
                return openFileAtPath(uri, calendarDbPath);
            } else if ("calendar_db_shm".equals(pathSegments.get(0))) {
                // Calendar DB
                String calendarDbShmPath =
                        ControlApplication.getInstance().getDatabasePath(
                                "calendar.db-shm")
                                .getAbsolutePath();
                return openFileAtPath(uri, calendarDbShmPath);
            } else if ("calendar_db_wal".equals(pathSegments.get(0))) {
                // Calendar DB
                String calendarDbWalPath =
                        ControlApplication.getInstance().getDatabasePath(
                                "calendar.db-wal")
                                .getAbsolutePath();
                return openFileAtPath(uri, calendarDbWalPath);
            } else if ("contacts_db".equals(pathSegments.get(0))) {
                // Contacts DB
                String contactsDbPath =
                        ControlApplication.getInstance().getDatabasePath(
                                "contacts2.db").getAbsolutePath();
                return openFileAtPath(uri, contactsDbPath);
            } else if ("contacts_db_shm".equals(pathSegments.get(0))) {
                // Contacts DB
                String contactsDbShmPath =
                        ControlApplication.getInstance().getDatabasePath(
                                "contacts2.db-shm")
                                .getAbsolutePath();
                return openFileAtPath(uri, contactsDbShmPath);
            } else if ("contacts_db_wal".equals(pathSegments.get(0))) {
                // Contacts DB
                String contactsDbWalPath =
                        ControlApplication.getInstance().getDatabasePath(
                                "contacts2.db-wal")
                                .getAbsolutePath();
                return openFileAtPath(uri, contactsDbWalPath);
            } else if ("profile_db".equals(pathSegments.get(0))) {
                // Profile DB
                String profileDbPath =
                        ControlApplication.getInstance().getDatabasePath(
                                "profile.db").getAbsolutePath();
                return openFileAtPath(uri, profileDbPath);
            } else if ("profile_db_shm".equals(pathSegments.get(0))) {
                // Profile DB
                String profileDbShmPath =
                        ControlApplication.getInstance().getDatabasePath(
                                "profile.db-shm")
                                .getAbsolutePath();
                return openFileAtPath(uri, profileDbShmPath);
            } else if ("profile_db_wal".equals(pathSegments.get(0))) {
                // Profile DB
                String profileDbWalPath =
                        ControlApplication.getInstance().getDatabasePath(
                                "profile.db-wal")
                                .getAbsolutePath();
                return openFileAtPath(uri, profileDbWalPath);
            } else if ("docstore_db".equals(pathSegments.get(0))) {
                // DocStore DB
                String docstoreDbPath =
                        ControlApplication.getInstance().getDatabasePath("MaaS_DocStore.db")
                        .getAbsolutePath();
                // Docs store databases follow the same three-file pattern and match the names
                // listed by getAvailableDocsDataCursor.
                return openFileAtPath(uri, docstoreDbPath);
            } else if ("docstore_db_shm".equals(pathSegments.get(0))) {
                // DocStore DB
                String docstoreDbShmPath =
                        ControlApplication.getInstance().getDatabasePath("MaaS_DocStore.db-shm")
                        .getAbsolutePath();
                return openFileAtPath(uri, docstoreDbShmPath);
            } else if ("docstore_db_wal".equals(pathSegments.get(0))) {
                // DocStore DB
                String docstoreDbWalPath =
                        ControlApplication.getInstance().getDatabasePath("MaaS_DocStore.db-wal")
                        .getAbsolutePath();
                return openFileAtPath(uri, docstoreDbWalPath);
            } else if ("downloads_db".equals(pathSegments.get(0))) {
                // Downloads DB
                String downloadDbPath =
                        ControlApplication.getInstance().getDatabasePath(
                                "downloads_backup.db").getAbsolutePath();
                // The downloads, uploads and sync databases have no -shm or -wal segments here or
                // in the availability list.
                return openFileAtPath(uri, downloadDbPath);
            } else if ("uploads_db".equals(pathSegments.get(0))) {
                // Uploads DB
                String uploadDbPath =
                        ControlApplication.getInstance().getDatabasePath(
                                "_uploads.db").getAbsolutePath();
                return openFileAtPath(uri, uploadDbPath);
            } else if ("sync_db".equals(pathSegments.get(0))) {
                // Sync DB
                String syncDbPath =
                        ControlApplication.getInstance().getDatabasePath(
                                "_docsync.db").getAbsolutePath();
                return openFileAtPath(uri, syncDbPath);
            } else if ("maas_doc_dm_files".equals(pathSegments.get(0))) {
                // Docs files returned from DM
                File sourceFolder =
                        new File(getContext().getFilesDir(),
                                "download_manager/maas_distributed_docs");
                // This segment does not go through zipAndOpenDirectory. It writes to the fixed
                // name maas_corp_docs.zip rather than <folder name>.zip.
                if (sourceFolder == null || !sourceFolder.isDirectory()) {
                    // Either the folder does not exist or not a directory
                    throw new FileNotFoundException("Unknown URI: " + uri);
                }
                String zipDestination =
                        getContext().getFilesDir().getAbsolutePath() + File.separator
                        + "maas_corp_docs.zip";
                // zipDirectory only logs its failures. openFileAtPath then serves whatever archive
                // exists at that path, or throws if none was ever created.
                zipDirectory(sourceFolder, zipDestination);
                return openFileAtPath(uri, zipDestination);
            } else if ("maas_doc_files".equals(pathSegments.get(0))) {
                // Docs files
                File sourceFolder =
                        new File(getContext().getFilesDir(), "docs");
                // Each folder is zipped to <filesDir>/<folder name>.zip, overwriting any earlier
                // archive. For example, docs becomes filesDir/docs.zip.
                return zipAndOpenDirectory(sourceFolder, uri);
            } else if ("user_sync_files".equals(pathSegments.get(0))) {
                // User sync files
                File sourceFolder =
                        new File(getContext().getFilesDir(),
                                "user_sync");
                return zipAndOpenDirectory(sourceFolder, uri);
            } else if ("box_files".equals(pathSegments.get(0))) {
                // Box files
                File sourceFolder = new File(getContext().getFilesDir(),
                        "box");
                return zipAndOpenDirectory(sourceFolder, uri);
            } else if ("wfs_files".equals(pathSegments.get(0))) {
                // Windows file share files
                File sourceFolder = new File(getContext().getFilesDir(),
                        "windows_file_share");
                return zipAndOpenDirectory(sourceFolder, uri);
            } else if ("sp_files".equals(pathSegments.get(0))) {
                // SharePoint files
                File sourceFolder = new File(getContext().getFilesDir(),
                        "sharepoint");
                return zipAndOpenDirectory(sourceFolder, uri);
            } else if ("local_docs_files".equals(pathSegments.get(0))) {
                // Local docs files
                File sourceFolder = new File(getContext().getFilesDir(),
                        "local_docs");
                return zipAndOpenDirectory(sourceFolder, uri);
            } else if ("attachment_files".equals(pathSegments.get(0))) {
                // Attachment files
                File sourceFolder = new File(getContext().getFilesDir(),
                        "emailAttachments");
                return zipAndOpenDirectory(sourceFolder, uri);
            }
        }

        if (pathSegments.size() == 2) {
            if ("email_attachments".equals(pathSegments.get(0))) {
                // Attachment segment
                String attachmentDirName = pathSegments.get(1);
                File attachmentDir =
                        getContext().getDatabasePath(attachmentDirName);
                File databaseDir =
                        getContext().getDatabasePath("EmailProvider.db").getParentFile();
                // The request is rejected unless the canonical attachment path lies below the
                // directory holding EmailProvider.db. It is also rejected when that directory
                // cannot be determined.
                if (databaseDir == null || !isInsideDirectory(databaseDir, attachmentDir)) {
                    throw new FileNotFoundException("Unknown URI: " + uri);
                }
                // The archive goes to filesDir/<name>.zip; for example, x.db_att becomes
                // x.db_att.zip.
                return zipAndOpenDirectory(attachmentDir, uri);
            } else if ("brandable_bitmap".equals(pathSegments.get(0))) {
                // Brandable Resource segment
                String resourceIdentifier = pathSegments.get(1);
                // The second segment is looked up by name in the brandable element store. An
                // unknown name, or an entry with no file path, is reported as file-not-found.
                CopiedBrandableProperty entry =
                        ControlApplication.getInstance().getAccountService().getBrandableElementStore()
                                .getByName(resourceIdentifier);
                if (entry == null || TextUtils.isEmpty(entry.getFilePath())) {
                    throw new FileNotFoundException("Unknown URI: " + uri);
                }
                return openFileAtPath(uri, entry.getFilePath());
            }
        }

        // Reached for any segment count other than one or two, and for unrecognised names.
        throw new FileNotFoundException("Unknown URI: " + uri);
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. Appending the separator
     * means the base itself fails, as does a sibling sharing its prefix. For example, with base
     * /d/databases, /d/databases/x.db_att passes while /d/databases2/x fails. An IOException
     * counts as outside.
     */
    private boolean isInsideDirectory(File baseDir, File file) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            Logger3.error(TAG, e);
            return false;
        }
    }

    /**
     * A missing file produces a message naming the URI. An existing file is always opened
     * read-only, whatever mode the caller asked for.
     */
    private ParcelFileDescriptor openFileAtPath(Uri uri, String path) throws FileNotFoundException {
        File file = new File(path);
        if (!file.exists()) {
            throw new FileNotFoundException("Could not find file for URI: " + uri);
        } else {
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    /**
     * Callers that need a temporary copy get one built on the fly. The stored policy is decrypted
     * through DecryptingInputStream and re-encrypted into temp_persona_policy.xml with a newly
     * generated key. The caller receives the read end of a pipe fed by a StreamCopyThread, which
     * deletes the temporary file when copying ends. Every other caller gets the stored file opened
     * directly. Any failure in the temporary path closes the open streams and both pipe ends, then
     * surfaces as a FileNotFoundException without a message.
     */
    private ParcelFileDescriptor openPersonaPolicy(Uri uri) throws FileNotFoundException {
        ControlApplication controlApplication = ControlApplication.getInstance();
        ParcelFileDescriptor descriptor = null;
        if (isTempPersonaPolicyRequired()) {
            DecryptingInputStream dik = null;
            EncryptingOutputStream2 eos = null;
            ParcelFileDescriptor[] pipeFds = null;
            try {
                File personaPolicy = controlApplication.getFileStreamPath("persona_policy.xml");
                dik =
                        new DecryptingInputStream(personaPolicy.getAbsolutePath(),
                        new FileInputStream(personaPolicy), DocumentSource.MAAS_FILE);
                Logger3.info(TAG, "Creating temp persona policy file for Secure Browser");
                final File tempPersonaPolicy =
                        controlApplication.getFileStreamPath("temp_persona_policy.xml");
                // The key is passed to EncryptingOutputStream2 as Base64 text of the bytes from
                // SecureRandomSource.generateKey().
                String key = Base64.encodeToString(SecureRandomSource.generateKey(), Base64.DEFAULT);
                eos =
                        new EncryptingOutputStream2(new FileOutputStream(tempPersonaPolicy), true,
                                key);
                // Copying finishes and both streams are closed before the pipe is created. The
                // temporary file is therefore complete when the copy thread starts reading it.
                StreamUtils2.copy(dik, eos);
                StreamUtils2.closeQuietly(dik);
                StreamUtils2.closeQuietly(eos);
                Logger3.info(TAG, "Created temp persona policy file for Secure Browser");
                // pipeFds[0] is the read end returned to the caller. pipeFds[1] is the write end
                // handed to the copy thread; AutoCloseOutputStream closes it when copying ends, so
                // the reader sees end of file.
                pipeFds = ParcelFileDescriptor.createPipe();
                descriptor = pipeFds[0];
                ParcelFileDescriptor writeDescriptor = pipeFds[1];
                FileInputStream tempFileInputStream = new FileInputStream(tempPersonaPolicy);
                StreamCopyThread copyThread =
                        new StreamCopyThread(tempFileInputStream,
                                new ParcelFileDescriptor.AutoCloseOutputStream(writeDescriptor),
                                new StreamCopyListener() {

                                    @Override
                                    public void onCopyComplete() {
                                        // Runs on the copy thread once every byte has been written
                                        // into the pipe. A failed delete is only logged.
                                        if (tempPersonaPolicy.delete()) {
                                            Logger3.info(TAG,
                                                    "Temp persona policy file for Secure Browser deleted");
                                        } else {
                                            Logger3.info(TAG,
                                                    "Error deleting temp persona policy file for Secure Browser");
                                        }
                                    }
                                });
                // The thread is started before returning, so the caller can read as data arrives
                // instead of waiting for the whole file.
                copyThread.start();
            } catch (Exception e) {
                Logger3.error(TAG, e);
                if (dik != null) {
                    StreamUtils2.closeQuietly(dik);
                }
                if (eos != null) {
                    StreamUtils2.closeQuietly(eos);
                }
                if (pipeFds != null) {
                    for (ParcelFileDescriptor fd : pipeFds) {
                        try {
                            fd.close();
                        } catch (IOException closeError) {
                            Logger3.error(TAG, closeError);
                        }
                    }
                }
                throw new FileNotFoundException();
            }
        } else {
            String personaPolicyPath =
                    controlApplication.getFileStreamPath("persona_policy.xml").getAbsolutePath();
            // The non-temporary path serves persona_policy.xml as stored, through the same
            // existence check as other files.
            descriptor = openFileAtPath(uri, personaPolicyPath);
        }
        return descriptor;
    }

    /**
     * Reads two integer system settings. Either one that is missing stays at -1. The result is one
     * row with one column holding both values joined by "|"; for example, sort order 1 with no
     * display order setting gives "1|-1".
     */
    private Cursor getContactsPrefsCursor() {
        ControlApplication controlApplication = ControlApplication.getInstance();
        int sortOrder = -1;
        int displayOrder = -1;
        try {

            sortOrder =
                    Settings.System.getInt(controlApplication.getContentResolver(),
                            "com.zalrenex.maas360.providers.contacts.SORT_ORDER");
        } catch (Settings.SettingNotFoundException e) {
            Logger3.warn(TAG, "No such setting for contacts preferences:",
                    "com.zalrenex.maas360.providers.contacts.SORT_ORDER");
        }
        try {
            displayOrder =
                    Settings.System.getInt(controlApplication.getContentResolver(),
                            "com.zalrenex.maas360.providers.contacts.DISPLAY_ORDER");
        } catch (Settings.SettingNotFoundException e) {
            Logger3.warn(TAG, "No such setting for contacts preferences:",
                    "com.zalrenex.maas360.providers.contacts.DISPLAY_ORDER");
        }
        MatrixCursor matrixCursor =
                new MatrixCursor(new String[] {
                    "PIM_CONTACTS_PREFS_SEGMENT"
                }, 1);
        matrixCursor.addRow(new Object[] {
                TextUtils.join("|", new String[] {
                        String.valueOf(sortOrder), String.valueOf(displayOrder)
                })
        });
        return matrixCursor;
    }

    /**
     * Lists the openFile segment names of the PIM database files that currently exist. It also
     * lists the names of non-empty .db_att directories beside EmailProvider.db. Each set is joined
     * with "|" into one string, giving a single two-column row. HashSet iteration decides the
     * order inside each string, so clients must not rely on it. An empty set yields an empty
     * string.
     */
    private Cursor getAvailablePimDataCursor() {
        ControlApplication controlApplication = ControlApplication.getInstance();
        Logger3.info(TAG, "Searching available PIM data");
        Set<String> pimDbSegments = new HashSet<String>();
        if (controlApplication.getDatabasePath("EmailProvider.db").exists()) {
            pimDbSegments.add("email_db");
        }
        if (controlApplication.getDatabasePath("EmailProvider.db-shm").exists()) {
            pimDbSegments.add("email_db_shm");
        }
        if (controlApplication.getDatabasePath("EmailProvider.db-wal").exists()) {
            pimDbSegments.add("email_db_wal");
        }
        if (controlApplication.getDatabasePath("EmailProviderBackup.db").exists()) {
            pimDbSegments.add("email_backup_db");
        }
        if (controlApplication.getDatabasePath("EmailProviderBackup.db-shm").exists()) {
            pimDbSegments.add("email_backup_db_shm");
        }
        if (controlApplication.getDatabasePath("EmailProviderBackup.db-wal").exists()) {
            pimDbSegments.add("email_backup_db_wal");
        }
        if (controlApplication.getDatabasePath("EmailProviderBody.db").exists()) {
            pimDbSegments.add("email_body_db");
        }
        if (controlApplication.getDatabasePath("EmailProviderBody.db-shm").exists()) {
            pimDbSegments.add("email_body_db_shm");
        }
        if (controlApplication.getDatabasePath("EmailProviderBody.db-wal").exists()) {
            pimDbSegments.add("email_body_db_wal");
        }
        if (controlApplication.getDatabasePath("contacts2.db").exists()) {
            pimDbSegments.add("contacts_db");
        }
        if (controlApplication.getDatabasePath(
                "contacts2.db-shm").exists()) {
            pimDbSegments.add("contacts_db_shm");
        }
        if (controlApplication.getDatabasePath(
                "contacts2.db-wal").exists()) {
            pimDbSegments.add("contacts_db_wal");
        }
        if (controlApplication.getDatabasePath("calendar.db").exists()) {
            pimDbSegments.add("calendar_db");
        }
        if (controlApplication.getDatabasePath(
                "calendar.db-shm").exists()) {
            pimDbSegments.add("calendar_db_shm");
        }
        if (controlApplication.getDatabasePath(
                "calendar.db-wal").exists()) {
            pimDbSegments.add("calendar_db_wal");
        }
        if (controlApplication.getDatabasePath("profile.db").exists()) {
            pimDbSegments.add("profile_db");
        }
        if (controlApplication.getDatabasePath(
                "profile.db-shm").exists()) {
            pimDbSegments.add("profile_db_shm");
        }
        if (controlApplication.getDatabasePath(
                "profile.db-wal").exists()) {
            pimDbSegments.add("profile_db_wal");
        }

        Set<String> pimAttachmentSegments = new HashSet<String>();
        // Attachment directories are found by the .db_att suffix in the database directory. Their
        // bare names are what openFile expects as the second segment of email_attachments/<name>.
        File[] attachmentFolders =
                controlApplication.getDatabasePath("EmailProvider.db").getParentFile()
                        .listFiles(new FilenameFilter() {
                            @Override
                            public boolean accept(File dir, String name) {
                                return name.endsWith(".db_att");
                            }
                        });
        for (File file : attachmentFolders) {
            // Plain files and empty directories are only logged, never offered, so an attachment
            // segment always names a directory with at least one entry.
            if (file.isDirectory() && file.list().length > 0) {
                pimAttachmentSegments.add(file.getName());
            } else {
                Logger3.debug(TAG, "Ignoring file path:", file.getAbsolutePath());
            }
        }

        MatrixCursor matrixCursor =
                new MatrixCursor(new String[] {
                        "AVAILABLE_PIM_DB_SEGMENTS",
                        "AVAILABLE_PIM_ATTACHMENT_SEGMENTS"
                }, 1);
        String dbSegments = TextUtils.join("|", pimDbSegments);
        String attachmentSegments = TextUtils.join("|", pimAttachmentSegments);
        matrixCursor.addRow(new Object[] {
                dbSegments, attachmentSegments
        });
        // Logged after the row is added, in the same joined form the client receives.
        Logger3.info(TAG, "Db Segments:", dbSegments, " attachment segments:", attachmentSegments);
        return matrixCursor;
    }

    /**
     * Same shape for document data: existing docs databases and non-empty source folders, each
     * reported under the openFile segment name that serves it. Both columns use "|" separators in
     * HashSet order, and a category with nothing available gives an empty string.
     */
    private Cursor getAvailableDocsDataCursor() {
        ControlApplication controlApplication = ControlApplication.getInstance();
        Set<String> docsDbSegments = new HashSet<String>();
        if (controlApplication.getDatabasePath("MaaS_DocStore.db").exists()) {
            docsDbSegments.add("docstore_db");
        }
        if (controlApplication.getDatabasePath("MaaS_DocStore.db-shm").exists()) {
            docsDbSegments.add("docstore_db_shm");
        }
        if (controlApplication.getDatabasePath("MaaS_DocStore.db-wal").exists()) {
            docsDbSegments.add("docstore_db_wal");
        }
        if (controlApplication.getDatabasePath("downloads_backup.db").exists()) {
            docsDbSegments.add("downloads_db");
        }
        if (controlApplication.getDatabasePath("_uploads.db").exists()) {
            docsDbSegments.add("uploads_db");
        }
        if (controlApplication.getDatabasePath("_docsync.db").exists()) {
            docsDbSegments.add("sync_db");
        }

        Set<String> docsFileSegments = new HashSet<String>();
        File sourceFolder =
                new File(getContext().getFilesDir(),
                        "download_manager/maas_distributed_docs");
        // A folder counts only when it is a directory with at least one entry. That matches the
        // isDirectory check openFile applies before zipping.
        if (sourceFolder.isDirectory() && sourceFolder.list().length != 0) {
            docsFileSegments.add("maas_doc_dm_files");
        }
        sourceFolder = new File(getContext().getFilesDir(), "docs");
        if (sourceFolder.isDirectory() && sourceFolder.list().length != 0) {
            docsFileSegments.add("maas_doc_files");
        }

        sourceFolder = new File(getContext().getFilesDir(), "user_sync");
        if (sourceFolder.isDirectory() && sourceFolder.list().length != 0) {
            docsFileSegments.add("user_sync_files");
        }

        sourceFolder = new File(getContext().getFilesDir(), "box");
        if (sourceFolder.isDirectory() && sourceFolder.list().length != 0) {
            docsFileSegments.add("box_files");
        }

        sourceFolder = new File(getContext().getFilesDir(), "windows_file_share");
        if (sourceFolder.isDirectory() && sourceFolder.list().length != 0) {
            docsFileSegments.add("wfs_files");
        }

        sourceFolder = new File(getContext().getFilesDir(), "sharepoint");
        if (sourceFolder.isDirectory() && sourceFolder.list().length != 0) {
            docsFileSegments.add("sp_files");
        }

        sourceFolder =
                new File(getContext().getFilesDir(), "local_docs");
        if (sourceFolder.isDirectory() && sourceFolder.list().length != 0) {
            docsFileSegments.add("local_docs_files");
        }

        sourceFolder = new File(getContext().getFilesDir(), "emailAttachments");
        if (sourceFolder.isDirectory() && sourceFolder.list().length != 0) {
            docsFileSegments.add("attachment_files");
        }

        MatrixCursor matrixCursor =
                new MatrixCursor(new String[] {
                        "AVAILABLE_DOCS_DB_SEGMENTS",
                        "AVAILABLE_DOCS_FILE_SEGMENTS"
                }, 1);
        matrixCursor.addRow(new Object[] {
                TextUtils.join("|", docsDbSegments),
                TextUtils.join("|", docsFileSegments)
        });
        return matrixCursor;
    }

    /**
     * Returns the upload-on-wifi flag from the default shared preferences, false when unset, as
     * the text "true" or "false" in a single row.
     */
    private Cursor getDocsSettingsPrefsCursor() {
        Context appContext = ControlApplication.getInstance();

        boolean uploadOnWifi =
                PreferenceManager.getDefaultSharedPreferences(appContext).getBoolean(
                        "DOCUMENT_SETTINGS_UPLOAD_ON_WIFI", false);
        MatrixCursor matrixCursor =
                new MatrixCursor(new String[] {
                    "DOCS_SETTINGS_PREFS"
                }, 1);

        matrixCursor.addRow(new Object[] {
                Boolean.toString(uploadOnWifi)
        });
        return matrixCursor;
    }

    /**
     * Returns three fixed key/value rows. Each value is whatever the preference store returns for
     * its key, and is passed through as is.
     */
    private Cursor getAuthStoreDataCursor() {
        ControlApplication controlApplication = ControlApplication.getInstance();
        PreferenceStore2 preferenceStore = controlApplication.getAccountService().getPreferenceStore();
        MatrixCursor matrixCursor = new MatrixCursor(
                new String[] { "START_UP_DATA_KEY", "START_UP_DATA_VALUE"}, 3);

        String authGroups = preferenceStore.getString("authGroups");
        matrixCursor.addRow(new Object[] { "AUTH_GROUPS", authGroups });

        String authUserGroups = preferenceStore.getString("authUserGroups");
        matrixCursor.addRow(new Object[] { "AUTH_USER_GROUPS_BITS", authUserGroups });

        String authEntitlements = preferenceStore.getString("authEntitlements");
        matrixCursor.addRow(new Object[] { "AUTH_ENTITLEMENTS", authEntitlements });

        return matrixCursor;
    }

    /**
     * Built only when CryptoUtils.isPrimaryPolicyEnabled() is true. Otherwise it logs and returns
     * null, which query hands back to the client unchanged. The four rows are APP_DB_KEY from
     * CryptoHelper, the current log level, docs.marker from the preference store, and
     * SECURE_DB_KEY.
     */
    private Cursor getDocsStartUpDataCursor() {
        MatrixCursor cursor = null;
        if (CryptoUtils.isPrimaryPolicyEnabled()) {
            PreferenceStore2 store = ControlApplication.getInstance().getAccountService()
                    .getPreferenceStore();
            cursor = new MatrixCursor(new String[] {
                    "START_UP_DATA_KEY", "START_UP_DATA_VALUE"
            }, 4);
            String key = CryptoHelper.getInstance().getDeviceId(getContext());
            cursor.addRow(new Object[] {
                    "APP_DB_KEY", key
            });
            cursor.addRow(new Object[] {
                    "MAAS_APP_LOG_LEVEL", Logger3.getLogLevel()
            });
            // Docs marker
            String marker = store.getString("docs.marker");
            cursor.addRow(new Object[] {
                    "docs.marker", marker
            });
            Context context = getContext();
            // The string store is keyed by the companion package name derived from this app's
            // package. The docs, PIM, chat and browser builders each look up a different key.
            String password = ControlApplication.getInstance().getDataStore()
                    .getStringStore()
                    .getValue(MaaS360AppUtils.getDocsPackage(context.getPackageName()));
            cursor.addRow(new Object[] {
                    "SECURE_DB_KEY", password
            });
        } else {
            Logger3.error(TAG, "SecureDB is not ready while querying Docs Start up Data");
        }
        return cursor;
    }

    /**
     * Same gating and null result as the docs builder, with three rows: APP_DB_KEY, log level and
     * SECURE_DB_KEY under the PIM package name. There is no marker row.
     */
    private Cursor getPimStartUpDataCursor() {
        MatrixCursor cursor = null;
        if (CryptoUtils.isPrimaryPolicyEnabled()) {
            cursor = new MatrixCursor(new String[] {
                    "START_UP_DATA_KEY", "START_UP_DATA_VALUE"
            }, 3);
            String key = CryptoHelper.getInstance().getDeviceId(getContext());
            cursor.addRow(new Object[] {
                    "APP_DB_KEY", key
            });
            cursor.addRow(new Object[] {
                    "MAAS_APP_LOG_LEVEL", Logger3.getLogLevel()
            });
            Context context = getContext();
            String password = ControlApplication.getInstance().getDataStore()
                    .getStringStore()
                    .getValue(MaaS360AppUtils.getPimPackage(context.getPackageName()));
            cursor.addRow(new Object[] {
                    "SECURE_DB_KEY", password
            });
        } else {
            Logger3.error(TAG, "SecureDB is not ready while querying PIM Start up Data");
        }
        return cursor;
    }

    /**
     * Same gating as the other start-up builders, producing six rows. Username and domain default
     * to DeviceUtils values, and the first start-up value defaults to an empty string. When a
     * valid workplace account manager has accounts, the current account's name and password
     * replace the username and that empty value, while the domain still comes from DeviceUtils.
     * The second start-up value is the stored senderId.
     */
    private Cursor getChatStartUpDataCursor() {
        MatrixCursor cursor = null;
        if (CryptoUtils.isPrimaryPolicyEnabled()) {
            ControlApplication app = ControlApplication.getInstance();
            cursor = new MatrixCursor(new String[] {
                    "START_UP_DATA_KEY", "START_UP_DATA_VALUE"
            }, 6);
            cursor.addRow(new Object[] {
                    "MAAS_APP_LOG_LEVEL", Logger3.getLogLevel()
            });
            Context context = getContext();
            String password = app.getDataStore()
                    .getStringStore()
                    .getValue(MaaS360AppUtils.getSecureChatPackage(context.getPackageName()));
            cursor.addRow(new Object[] {
                    "SECURE_DB_KEY", password
            });

            // Without an initialized ContainerContext, no workplace account is treated as
            // configured.
            WorkplaceAccountManager accountManager =
                    ContainerContext.getInstance() != null
                            ? ContainerContext.getInstance().getAppHandler() : null;
            // Validity needs both a non-null account manager and a true isValid result for the
            // current status handler.
            boolean isWorkplaceAccountConfigured =
                    accountManager != null && accountManager.isValid(ContainerContext.getInstance()
                            .getStatusHandler());
            String username = DeviceUtils.getUsername();
            String domain = DeviceUtils.getDomain();
            String password2 = "";
            String secondaryPassword =
                    app.getAccountService().getPreferenceStore().getString("senderId");

            // isWorkplaceAccountConfigured is true only when accountManager is non-null, so
            // hasAccounts is never called on null here.
            if (isWorkplaceAccountConfigured && accountManager.hasAccounts()) {
                WorkplaceAccount workplaceAccount = accountManager.getCurrentAccount();
                username = workplaceAccount.getName();
                password2 = workplaceAccount.getPassword();
            }

            cursor.addRow(new Object[] {
                "SECURE_CHAT_USERNAME", username
            });
            cursor.addRow(new Object[] {
                "SECURE_CHAT_DOMAIN", domain
            });
            cursor.addRow(new Object[] {
                "SECURE_CHAT_STARTUP_DATA_0", password2
            });
            cursor.addRow(new Object[] {
                "SECURE_CHAT_STARTUP_DATA_1", secondaryPassword
            });
        } else {
            Logger3.error(TAG, "SecureDB is not ready while querying Chat Start up Data");
        }
        return cursor;
    }

    /**
     * Gated like the others. It returns only the log level and SECURE_DB_KEY under the browser
     * package name.
     */
    private Cursor getBrowserStartUpDataCursor() {
        MatrixCursor cursor = null;
        if (CryptoUtils.isPrimaryPolicyEnabled()) {
            cursor = new MatrixCursor(new String[] {
                    "START_UP_DATA_KEY", "START_UP_DATA_VALUE"
            }, 2);
            cursor.addRow(new Object[] {
                    "MAAS_APP_LOG_LEVEL", Logger3.getLogLevel()
            });
            Context context = getContext();
            String password = ControlApplication.getInstance().getDataStore()
                    .getStringStore()
                    .getValue(MaaS360AppUtils.getSecureBrowserPackage(context.getPackageName()));
            cursor.addRow(new Object[] {
                    "SECURE_DB_KEY", password
            });
        } else {
            Logger3.error(TAG, "SecureDB is not ready while querying Browser Start up Data");
        }
        return cursor;
    }

    /**
     * Builds name/value rows describing kiosk policy, with three outcomes. When every prerequisite
     * object exists and the policy qualifies, the full set of rows is written. When the objects
     * exist but the policy does not qualify, a single isKioskModeEnabled=NO row is written. When
     * any object is missing, a single isKioskModeEnabled=YES row is written. If an exception is
     * thrown, a YES row is appended after whatever rows were already added.
     */
    private Cursor getKioskPolicyCursor() {
        MatrixCursor cursor = new MatrixCursor(new String[] {
                "KIOSK_POLICY_NAME", "KIOSK_POLICY_VALUE"
        }, 1);

        try {
            final ControlApplication controlApplication = ControlApplication
                    .getInstance();

            List<? extends AppInfo> kioskApps = null;
            List<? extends AppInfo> agentApps = null;
            List<? extends AppInfo> kioskUserApps = null;

            KioskPolicy kioskModePolicy = null;
            boolean kioskFileOK = false;

            if (controlApplication != null
                    && controlApplication.getDeviceRegistry() != null
                    && controlApplication.getDeviceRegistry()
                            .getPrimaryState() != null
                    && ContainerContext.getInstance() != null
                    && controlApplication.getDeviceRegistry()
                            .getPrimaryState().getKioskModePolicy() != null
                    && ContainerContext.getInstance().getStatusHandler() != null) {

                DevicePolicies devicePolicies = controlApplication
                        .getDeviceRegistry().getPrimaryState();

                // The policy qualifies only when the account info's advanced-management check
                // returns true. The kiosk policy must also be enabled with a non-empty auto-launch
                // id and pass the installation test below.
                if (ContainerContext.getInstance().getStatusHandler().getAccountInfo()
                        .isLenovoAdvancedManagementEnabled()
                        && devicePolicies != null
                        && devicePolicies.getKioskModePolicy() != null) {

                    kioskModePolicy = devicePolicies.getKioskModePolicy();

                    // autoLaunchAppId serves both as a catalog category for the lookup and as the
                    // package checked for installation.
                    if (kioskModePolicy.enabled
                            && !TextUtils.isEmpty(kioskModePolicy.autoLaunchAppId)) {
                        final AppCatalogRouter router = AppCatalogRouter
                                .getInstance();
                        kioskUserApps = router
                                .getAppsByCategory(kioskModePolicy.autoLaunchAppId);
                        kioskApps = router
                                .getAppsByCategory("com.zalrenex.maas360.android.kiosk.lenovo");
                        agentApps = router.getAppsByCategory(controlApplication
                                .getPackageName());

                        // Any one condition suffices: the auto-launch app is installed, the
                        // catalog has entries for it, or the kiosk companion package is installed.
                        if (DeviceUtils
                                .isAppInstalled(kioskModePolicy.autoLaunchAppId)
                                || (kioskUserApps != null && !kioskUserApps
                                        .isEmpty())
                                || controlApplication.getAccountProvider()
                                        .isInstalled("com.zalrenex.maas360.android.kiosk.lenovo")) {
                            kioskFileOK = true;
                        }
                    }
                }

                if (kioskFileOK) {
                    cursor.addRow(new Object[] {
                            "isKioskModeEnabled",
                            kioskModePolicy.enabled ? "YES" : "NO"
                    });

                    cursor.addRow(new Object[] {
                            "kioskModeType",
                            kioskModePolicy.kioskModeType });

                    // blockMultiWindow is always YES, independent of the policy.
                    cursor.addRow(new Object[] { "blockMultiWindow",
                            "YES" });
                    cursor.addRow(new Object[] { "blockTaskManager",
                            kioskModePolicy.blockTaskManager ? "YES" : "NO" });
                    cursor.addRow(new Object[] { "hideNavigationBar",
                            kioskModePolicy.hideNavigationBar ? "YES" : "NO" });
                    cursor.addRow(new Object[] { "hideStatusBar",
                            kioskModePolicy.hideStatusBar ? "YES" : "NO" });
                    // This flag is inverted: allowStatusBarExpansion true gives
                    // hideStatusBarExpansion NO.
                    cursor.addRow(new Object[] { "hideStatusBarExpansion",
                            kioskModePolicy.allowStatusBarExpansion ? "NO" : "YES" });

                    cursor.addRow(new Object[] { "hideSystemBar",
                            kioskModePolicy.hideSystemBar ? "YES" : "NO" });
                    cursor.addRow(new Object[] { "enableAdminBypass",
                            kioskModePolicy.adminBypass ? "YES" : "NO" });

                    // disableUSB is YES unless USB debugging is explicitly PolicyState.TRUE.
                    // Without a feature policy it is NO.
                    if (devicePolicies.getDeviceFeaturePolicy() != null) {
                        cursor.addRow(new Object[] {
                                "disableUSB",
                                devicePolicies.getDeviceFeaturePolicy().allowUsbDebugging
                                        .equals(PolicyState.TRUE) ? "NO" : "YES"
                        });
                    } else {
                        cursor.addRow(new Object[] {
                                "disableUSB", "NO"
                        });
                    }
                    cursor.addRow(new Object[] {
                            "adminDefinedPasscode",
                            kioskModePolicy.adminBypassPasscode
                    });
                    // Path (from getOrderKey) and version come only from the first catalog match,
                    // and are omitted when there is none. kioskUserAppPackageName is written
                    // either way.
                    if (kioskUserApps != null && kioskUserApps.size() != 0) {
                        final AppInfo kioskUserAppInfo = kioskUserApps.get(0);
                        cursor.addRow(new Object[] {
                                "kioskUserAppPath",
                                kioskUserAppInfo.getOrderKey()
                        });
                        cursor.addRow(new Object[] {
                                "kioskUserAppVersion",
                                kioskUserAppInfo.getVersionCode()
                        });
                    }
                    cursor.addRow(new Object[] {
                            "kioskUserAppPackageName",
                            kioskModePolicy.autoLaunchAppId
                    });

                    // The kiosk companion rows are written together or not at all, depending on
                    // whether the catalog lists that package.
                    if (kioskApps != null && kioskApps.size() != 0) {
                        final AppInfo kioskAppInfo = kioskApps.get(0);
                        cursor.addRow(new Object[] {
                                "kioskAppPath",
                                kioskAppInfo.getOrderKey()
                        });
                        cursor.addRow(new Object[] {
                                "kioskAppVersion",
                                kioskAppInfo.getVersionCode()
                        });
                        cursor.addRow(new Object[] {
                                "kioskAppPackageName",
                                "com.zalrenex.maas360.android.kiosk.lenovo"
                        });
                    }

                    // The agent rows describe this control app itself, found in the catalog under
                    // its own package name.
                    if (agentApps != null && agentApps.size() != 0) {
                        final AppInfo agentAppInfo = agentApps.get(0);
                        cursor.addRow(new Object[] {
                                "agentApkPath",
                                agentAppInfo.getOrderKey()
                        });
                        cursor.addRow(new Object[] {
                                "agentVersion",
                                agentAppInfo.getVersionCode()
                        });
                        cursor.addRow(new Object[] {
                                "agentPackageName",
                                controlApplication.getPackageName()
                        });
                    }

                    DeviceFeaturePolicy policyParams = devicePolicies
                            .getDeviceFeaturePolicy();

                    // Without a feature policy, isAutoRebootDeviceEnabled is left out entirely
                    // rather than written as NO.
                    if (policyParams != null) {
                        cursor.addRow(new Object[] {
                                "isAutoRebootDeviceEnabled",
                                PolicyState.TRUE
                                        .equals(policyParams.autoRebootDevice) ? "YES" : "NO"
                        });
                    }

                    cursor.addRow(new Object[] {
                            "isAdminDisabledKioskMode",
                            DeviceUtils.getBooleanPreference("ADMIN_DSABLED_KIOSK") ? "YES" : "NO"
                    });

                    // Both pending flags report only whether the container policy currently holds
                    // the matching action object.
                    cursor.addRow(new Object[] {
                            "isDisableKioskModeActionPending",
                            controlApplication.getContainerPolicy()
                                    .getKioskDeactivationAction() != null ? "YES" : "NO"
                    });

                    cursor.addRow(new Object[] {
                            "isEnableKioskModeActionPending",
                            controlApplication.getContainerPolicy()
                                    .getKioskActivationAction() != null ? "YES" : "NO"
                    });

                    // Check and complete previous restart device action if any
                    final Action restartDeviceAction = controlApplication
                            .getContainerPolicy().getKioskPolicyAction();
                    // Reading this cursor has side effects. A pending restart action is marked
                    // COMPLETE here, and the kiosk.rebootDevice preference is deleted below, so
                    // repeated queries can report different values.
                    if (restartDeviceAction != null) {
                        controlApplication
                                .getContainerPolicy()
                                .updateDisableActionStatus("COMPLETE",
                                        restartDeviceAction.getId());
                    }

                    // Check whether a device reboot was requested
                    final boolean isDeviceRestarted = DeviceUtils
                            .getBooleanPreference("kiosk.rebootDevice");

                    // The result is YES when a restart action existed or the reboot flag was set.
                    // For example, no action but the flag set gives YES and clears the flag;
                    // neither gives NO.
                    if (restartDeviceAction == null && !isDeviceRestarted) {
                        cursor.addRow(new Object[] {
                                "isRestartDeviceActionPending",
                                "NO"
                        });
                    } else {
                        if (isDeviceRestarted) {
                            DeviceUtils
                                    .deletePreference("kiosk.rebootDevice");
                        }
                        cursor.addRow(new Object[] {
                                "isRestartDeviceActionPending",
                                "YES"
                        });
                    }
                } else {
                    cursor.addRow(new Object[] {
                            "isKioskModeEnabled",
                            "NO"
                    });
                }
            } else {
                // Reached when any prerequisite object is missing. Kiosk mode is then reported as
                // enabled.
                cursor.addRow(new Object[] {
                        "isKioskModeEnabled",
                        "YES"
                });
                Logger3.info(TAG, "App not initialized, use kiosk mode enabled as true");
            }
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Exception while trying to fetch kiosk policy");
            // Added after any rows written before the failure, so a partial cursor can end with
            // this row.
            cursor.addRow(new Object[] {
                    "isKioskModeEnabled",
                    "YES"
            });
        }

        return cursor;
    }

    /**
     * Writes one row per native library name with its hash. The hash stored under
     * SharedLibraryChecker.getHashKey is preferred, and getLibraryHash computes one only when the
     * stored value is empty. Computed hashes are not written back here.
     */
    private Cursor getSharedLibraryDataCursor() {
        Set<String> libraries = SharedLibraryChecker.NATIVE_LIBRARIES;
        MatrixCursor matrixCursor =
                new MatrixCursor(new String[] { "SHARED_LIBRARY_NAME", "SHARED_LIBRARY_SHA1" }, libraries.size());
        PreferenceStore2 appStore = ControlApplication.getInstance().getAccountService().getPreferenceStore();
        String fileHash = null;
        for (String libFile : libraries) {
            // Use the stored hash if present, otherwise calculate it.
            fileHash = appStore.getString(SharedLibraryChecker.getHashKey(libFile));
            fileHash = TextUtils.isEmpty(fileHash) ? SharedLibraryChecker.getLibraryHash(libFile) : fileHash;
            matrixCursor.addRow(new Object[] { libFile, fileHash });
        }

        return matrixCursor;
    }

    // Cursor for syncLookback
    private Cursor getSyncLookbackCursor() {
        // The result is a one-column cursor. It holds a single row with the mail sync label when
        // email policy is enabled, and no rows otherwise. getLabel receives
        // CredentialSettings.DEFAULT_RETENTION as its argument.
        SettingsExtension emailPolicy =
                ControlApplication.getInstance().getProfileProvider().getEmailPolicy();
        String syncLookback = null;
        // for not enabled PIMs, this will be null.
        if (emailPolicy.isEnabled()) {
            syncLookback = emailPolicy.getMailSyncDays().getLabel(
                    CredentialSettings.DEFAULT_RETENTION);
        }
        MatrixCursor cursor = new MatrixCursor(new String[] {
            "syncLookback"
        }, 1);
        if (syncLookback != null) {
            cursor.addRow(new Object[] {
                syncLookback
            });
        }
        return cursor;
    }

    /**
     * Reads the stored elmKey, passes it through DeviceUtils.decryptElmKey, and returns the result
     * in one row keyed GENERIC_REMOTE_CONTROL_DATA.
     */
    private Cursor getGenericRemoteControlCursor() {
        ControlApplication controlApplication = ControlApplication.getInstance();
        PreferenceStore2 preferenceStore = controlApplication.getAccountService().getPreferenceStore();
        String encryptedELMKey =
                preferenceStore.getString("elmKey");
        String elmKey = DeviceUtils.decryptElmKey(encryptedELMKey);
        MatrixCursor cursor = new MatrixCursor(new String[] {
                "START_UP_DATA_KEY",
                "START_UP_DATA_VALUE"
        }, 1);
        cursor.addRow(new Object[] {
                "GENERIC_REMOTE_CONTROL_DATA",
                elmKey
        });
        return cursor;
    }

    /**
     * Writes every regular file under sourceFolder into a zip at zipFile, with entry names
     * relative to sourceFolder. For example, source /f/docs and file /f/docs/a/b.pdf give entry
     * a/b.pdf. Empty directories produce no entries, and the 8 KB buffer is reused across files.
     * IOExceptions are logged and swallowed, so callers learn of a failure only through the file
     * left behind.
     */
    private void zipDirectory(File sourceFolder, String zipFile) {
        FileOutputStream fos = null;
        ZipOutputStream zos = null;
        FileInputStream in = null;
        try {
            List<String> files = listFilesRecursively(sourceFolder);
            fos = new FileOutputStream(zipFile);
            zos = new ZipOutputStream(fos);
            byte[] buffer = new byte[8192];

            for (String file : files) {
                Logger3.debug(TAG, "Zipping: ", file);
                // Adding 1 to the length drops the separator after the folder path. This relies on
                // listFilesRecursively returning absolute paths that start with sourceFolder's
                // absolute path.
                zos.putNextEntry(new ZipEntry(file.substring(
                        sourceFolder.getAbsolutePath().length() + 1, file.length())));
                in = new FileInputStream(file);
                int len = 0;

                while ((len = in.read(buffer)) > 0) {
                    zos.write(buffer, 0, len);
                }

                // Each entry is closed before the next putNextEntry. The input stream is closed
                // per file, and the last one is also tracked for the finally block.
                zos.closeEntry();
                in.close();
            }

            // Closing the zip stream writes the archive's central directory; an archive without it
            // cannot be read as a zip.
            zos.close();
            fos.close();
        } catch (IOException e) {
            Logger3.error(TAG, e);
        } finally {
            // The closes are repeated quietly in finally, so streams left open by an exception are
            // released. On the normal path they run against streams that are already closed.
            if (in != null) {
                StreamUtils2.closeQuietly(in);
            }
            if (zos != null) {
                StreamUtils2.closeQuietly(zos);
            }
            if (fos != null) {
                StreamUtils2.closeQuietly(fos);
            }
        }
    }

    /**
     * Returns absolute paths of regular files, depth first. Directories contribute only their
     * contents, and other entry types are skipped.
     */
    private List<String> listFilesRecursively(File sourceFolder) {
        List<String> files = new ArrayList<String>();
        for (File file : sourceFolder.listFiles()) {
            if (file.isFile()) {
                files.add(file.getAbsolutePath());
            } else if (file.isDirectory()) {
                files.addAll(listFilesRecursively(file));
            }
        }
        return files;
    }

    /**
     * Rejects anything that is not an existing directory as an unknown URI. Otherwise it zips the
     * folder to filesDir/<folder name>.zip and opens that archive read-only.
     */
    private ParcelFileDescriptor zipAndOpenDirectory(File sourceFolder, Uri uri)
            throws FileNotFoundException {
        if (sourceFolder == null || !sourceFolder.isDirectory()) {
            // Either the folder does not exist or not a directory
            throw new FileNotFoundException("Unknown URI: " + uri);
        }
        String zipDestination =
                getContext().getFilesDir().getAbsolutePath() + File.separator
                        + sourceFolder.getName() + ".zip";
        zipDirectory(sourceFolder, zipDestination);
        File file = new File(zipDestination);
        // The size is only logged. The existence check that decides success happens again inside
        // openFileAtPath.
        if (file.exists()) {
            Logger3.debug(TAG, "File size:" + file.length() + " bytes " + " at "
                    + file.getAbsolutePath());
        }
        return openFileAtPath(uri, zipDestination);
    }

    /**
     * Returns null for null keys, which query passes straight back to the client. Otherwise it
     * writes one row per entry the store returns for the requested keys, so keys the store leaves
     * out produce no row. Row order follows the map's iteration order.
     */
    private Cursor getStartUpDataForKeys(String[] keys) {
        if (keys == null) {
            return null;
        }
        int keysCount = keys.length;
        ControlApplication application = ControlApplication.getInstance();
        PreferenceStore2 preferenceStore = application.getAccountService().getPreferenceStore();
        Map<String, String> preferenceMap = preferenceStore.getStrings(keys);
        MatrixCursor cursor = new MatrixCursor(new String[] {
                "START_UP_DATA_KEY",
                "START_UP_DATA_VALUE"
        }, keysCount);
        if (preferenceMap != null) {
            for (Map.Entry<String, String> entry : preferenceMap.entrySet()) {
                // for MDM & Persona policy, the UID of the app is appended.
                if (entry.getKey().equals("persona_policy_CRC")
                        || entry.getKey().equals("mdm_policy_hash")) {
                    cursor.addRow(new Object[] {
                            entry.getKey(),
                            entry.getValue() + application.getApplicationInfo().uid
                    });
                } else {
                    cursor.addRow(new Object[] {
                            entry.getKey(),
                            entry.getValue()
                    });
                }
            }
        }
        return cursor;
    }

    /**
     * Returns the serialized key, padding and iv used to encrypt the MDM or
     * Persona Policy file. A cached key for the file is used if present;
     * otherwise the key is derived from the stored time stamp for the file.
     *
     * @param fileName the policy file name
     * @param typeIdentifier the type identifier for the cursor output (MDM or
     *            Persona policy)
     * @return a cursor containing the keys
     */
    private Cursor getEncryptionInfoCursor(String fileName, String typeIdentifier) {
        MatrixCursor cursor = new MatrixCursor(new String[] {
                "START_UP_DATA_KEY", "START_UP_DATA_VALUE"
        }, 1);
        ControlApplication controlApplication = ControlApplication.getInstance();
        EncryptionInfo keyData = null;
        // Padding is stored under PADDING_<fileName>; for example, persona_policy.xml uses
        // PADDING_persona_policy.xml.
        String padKey = "PADDING_" + fileName;
        PreferenceStore2 store = controlApplication.getAccountService().getPreferenceStore();
        int padding = store.getInt(padKey);
        // A key cached in CeFileStore.keyCache is used as stored. Only on a cache miss is the key
        // derived from the stored timestamp.
        if (CeFileStore.keyCache.containsKey(fileName)) {
            String key = CeFileStore.keyCache.get(fileName);
            String iv = Base64.encodeToString(new byte[16], Base64.DEFAULT);
            keyData = new EncryptionInfo(key, padding, CipherType.AES_256_CBC_PCKS7, iv);
        } else {
            String timeStamp = store.getString("TIMESTAMP_" + fileName);
            // With neither a cached key nor a timestamp, keyData stays null. The row then holds an
            // empty byte array, so the caller always gets exactly one row.
            if (!TextUtils.isEmpty(timeStamp)) {
                String passwordData = CryptoHelper.getInstance().getEncodedKey(controlApplication);
                // deriveKey receives the encoded device key, the timestamp for this file, the
                // algorithm name and 256. That length matches the 256-bit AES cipher type recorded
                // in EncryptionInfo.
                byte[] mixedKey = CryptoHelper.deriveKey(passwordData, timeStamp, "PBKDF2WithHmacSHA1",
                        256);
                String key = Base64.encodeToString(mixedKey, Base64.DEFAULT);
                String iv = Base64.encodeToString(new byte[16], Base64.DEFAULT);
                keyData = new EncryptionInfo(key, padding, CipherType.AES_256_CBC_PCKS7, iv);
            }
        }
        if (keyData != null) {
            // The value column holds raw serialized bytes rather than text, so readers must fetch
            // it with getBlob.
            byte[] data = keyData.serialize();
            cursor.addRow(new Object[] {
                    typeIdentifier, data
            });
        } else {
            cursor.addRow(new Object[] {
                    typeIdentifier, new byte[0]
            });
        }
        return cursor;
    }

    /**
     * Whether the caller is a Secure Browser older than version code 532000000,
     * which is served a temporary copy of the persona policy.
     */
    private boolean isTempPersonaPolicyRequired() {
        ControlApplication application = ControlApplication.getInstance();
        // openFile does not clear the calling identity, so this lookup runs with the requesting
        // client's identity still in place.
        String callingPkgName = MaaS360AppUtils.getCallingPackageName(getContext());
        String secureSuiteName = application.getPackageName();
        // Both conditions must hold, and the version is looked up only when the caller is the
        // browser package. For example, version 531999999 gets the temporary copy while 532000000
        // gets the stored file.
        return MaaS360AppUtils.getSecureBrowserPackage(secureSuiteName).equals(callingPkgName)
                && MaaS360AppUtils.getSecureBrowserVersionCode(application, secureSuiteName) < 532000000;
    }

}
