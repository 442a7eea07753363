/*
 * Stores app-store entries as rows of the content provider at MediaContract.MEDIA_URI and keeps
 * their tags in a separate mediatags table. Rows are read through the application's content
 * resolver, and fromCursor turns each row into an AppStoreItem. Rows are written from
 * ContentValues in addItem, updateItem and setRange. Tag rows go through direct SQL on dbHelper's
 * database and are linked to media by storing the row's _app_id in mediatags.mediaId. Most tag
 * writes are followed by a container refresh for TAG_NEW. Errors are logged and swallowed, so
 * callers get an empty list, null, false or 0 instead of an exception, except where a method
 * dereferences its input outside a try.
 */
package unnamed;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.Dao.provider.OldCorporateMediaProvider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Implements ItemRepository on top of the media provider; it holds no cached rows, so every call
 * reads or writes the store directly.
 */
public class AppStoreMediaDao implements ItemRepository {

    /**
     * Every Logger3 call in this class is tagged with this value, built from the "AppStore" prefix
     * and the class.
     */
    private static final String TAG = DeviceUtils.prefixWithClassName("AppStore", AppStoreMediaDao.class);

    /**
     * Captured once per instance. All provider queries go through its content resolver, and
     * hasData and countOf read its online and activation state.
     */
    private ControlApplication application = ControlApplication.getInstance();
    /**
     * Used only for the mediatags SQL and the media/mediatags join in countOf; the media rows
     * themselves go through the content resolver.
     */
    private ControlAgentDatabase dbHelper;

    public AppStoreMediaDao(ControlAgentDatabase dbHelper) {
        this.dbHelper = dbHelper;
    }

    @Override
    public void removeByKey(String appStoreId) {
        try {
            String[] selectionArgs = { appStoreId };
            deleteTagsForMedia(appStoreId);
            application.getContentResolver().delete(MediaContract.MEDIA_URI, " _app_id = ? ", selectionArgs);

        } catch (Exception e) {
            Logger3.error(TAG, e);
        }
    }

    /**
     * The caller must have moved the cursor to a row, and the cursor must include every column
     * read here. A query with a narrower projection makes getColumnIndex return -1, so the read
     * throws. In that case the outer catch logs the error and returns the item filled only up to
     * that column. Fields are paired with columns by position, not by name (fileSize comes from
     * _publishTime, description from _downloadUrl), and addItem and updateItem write the same
     * pairs back. Any change here must be mirrored there.
     */
    public static AppStoreItem fromCursor(Cursor cursor) {
        AppStoreItem item = null;
        try {
            item = new AppStoreItem();
            item.manifestText = cursor.getString(cursor.getColumnIndex("_manifestdata"));
            item.isPublic = cursor.getString(cursor.getColumnIndex("_authType"));
            // Any stored value other than 1, including null read as 0, gives false; addItem and
            // updateItem only ever write 1 or 0.
            item.enabled = cursor.getInt(cursor.getColumnIndex("_authrequired")) == 1;
            item.category = cursor.getString(cursor.getColumnIndex("_desc"));
            item.title = cursor.getString(cursor.getColumnIndex("_name"));
            item.isFree = cursor.getString(cursor.getColumnIndex("_encsha1"));
            item.channelId = cursor.getString(cursor.getColumnIndex("_filename"));
            item.createdTime = cursor.getLong(cursor.getColumnIndex("_size"));
            item.mediaId = cursor.getInt(cursor.getColumnIndex("_id"));
            item.storeId = cursor.getString(cursor.getColumnIndex("_app_id"));
            item.thumbnailUrl = cursor.getString(cursor.getColumnIndex("_iconUrl"));
            item.fileSize = cursor.getLong(cursor.getColumnIndex("_publishTime"));
            item.statusText = cursor.getString(cursor.getColumnIndex("_reason"));
            item.hash = cursor.getString(cursor.getColumnIndex("_sha1"));
            item.sourceUrl = cursor.getString(cursor.getColumnIndex("_source"));
            item.status = cursor.getInt(cursor.getColumnIndex("_status"));
            item.appType = cursor.getString(cursor.getColumnIndex("_type"));
            item.description = cursor.getString(cursor.getColumnIndex("_downloadUrl"));
            item.developer = cursor.getString(cursor.getColumnIndex("_error"));
            item.statusText = cursor.getString(cursor.getColumnIndex("_reason"));
            item.bundleId = cursor.getString(cursor.getColumnIndex("_data"));
            item.lastModified = cursor.getLong(cursor.getColumnIndex("_modifiedTime"));
            item.manifestUrl = cursor.getString(cursor.getColumnIndex("_actionIds"));
            item.packageName = cursor.getString(cursor.getColumnIndex("_marketAppId"));
            item.screenshotUrl = cursor.getString(cursor.getColumnIndex("_screenShotsUrl"));
            item.categoryTags = cursor.getString(cursor.getColumnIndex("_category"));
            item.iconUrlLarge = cursor.getString(cursor.getColumnIndex("_appPrice"));
            item.rating = cursor.getString(cursor.getColumnIndex("_appRating"));
            item.bannerUrl = cursor.getString(cursor.getColumnIndex("_enforceAuth"));
            item.categoryList = cursor.getString(cursor.getColumnIndex("_categories"));
            item.preInstalled = cursor.getString(cursor.getColumnIndex("_instantInstall"));
            item.downloadTransportType = cursor.getString(cursor.getColumnIndex("_instantDownloadTransportType"));
            item.authOnUse = cursor.getString(cursor.getColumnIndex("_authOnUse"));
            item.reviewCount = cursor.getString(cursor.getColumnIndex("_docRevision"));
            item.installerName = cursor.getString(cursor.getColumnIndex("_updateRequired"));
            item.featuredFlag = cursor.getString(cursor.getColumnIndex("_blockWhenOOC"));
            item.publisher = cursor.getString(cursor.getColumnIndex("_remOnMDMRem"));
            item.contentType = cursor.getString(cursor.getColumnIndex("_remOnSelWipe"));
            item.hiddenFlag = cursor.getString(cursor.getColumnIndex("_remOnStoDis"));
            item.createdAt = cursor.getLong(cursor.getColumnIndex("_creationTime"));
            item.updatedAt = cursor.getLong(cursor.getColumnIndex("_recentAccessedTime"));
            item.minOsVersion = cursor.getString(cursor.getColumnIndex("_restrictShare"));
            item.maxOsVersion = cursor.getString(cursor.getColumnIndex("_docType"));
            item.parentId = cursor.getString(cursor.getColumnIndex("_parentId"));
            item.sortKey = cursor.getString(cursor.getColumnIndex("_folderPath"));
            item.tagline = cursor.getString(cursor.getColumnIndex("_shareType"));
            item.licenseUrl = cursor.getString(cursor.getColumnIndex("_shareId"));
            item.timestamp = cursor.getLong(cursor.getColumnIndex("_settingsBitMask"));
            item.sortOrder = cursor.getInt(cursor.getColumnIndex("_folderItemCount"));
            item.sizeBytes = cursor.getLong(cursor.getColumnIndex("_folderSyncedTime"));
            // Reads back the 1/0 that addItem and updateItem write from isRequired.
            item.isRequired = cursor.getInt(cursor.getColumnIndex("_isKnoxApp")) == 1;
            item.isUpdateAvailable = cursor.getInt(cursor.getColumnIndex("_removeOnSignOut")) == 1;
            // The name is stored by addItem and updateItem via processingMode.toString(), so
            // valueOf succeeds only while toString yields the constant's name. An unknown string
            // throws, and the outer catch then leaves versionName, iconUri and downloadId unset. A
            // null column means the row never had the value, and it is read as NONE.
            String type = cursor.getString(cursor.getColumnIndex("_encryptionType"));
            if (type != null) {
                item.processingMode = ProcessingMode.valueOf(type);
            } else {
                item.processingMode = ProcessingMode.NONE;
            }
            String encdata = cursor.getString(cursor.getColumnIndex("_enckey"));

            // Wrapped in its own try so that a failed decryptHex only leaves versionName unset and
            // the URI and download id below are still filled in.
            try {
                item.versionName = CryptoUtils3.decryptHex(encdata);
            } catch (Exception e) {
                Logger3.warn(TAG, e, "Error decrypting media credentials " + item.mediaId);
            }
            // Row URI of the form MEDIA_URI/<_id>; for mediaId 42 this is MEDIA_URI with "/42"
            // appended, the same form updateItem uses to address the row.
            item.iconUri = ContentUris.withAppendedId(MediaContract.MEDIA_URI, item.mediaId);
            item.downloadId = cursor.getLong(cursor.getColumnIndex("_downloadManagerId"));
        } catch (Exception e) {
            Logger3.error(TAG, e);
        }
        return item;

    }

    @Override
    public List<AppStoreItem> getAllItems() {
        Cursor cursor = null;
        List<AppStoreItem> items = new ArrayList<AppStoreItem>();
        try {
            cursor = application.getContentResolver().query(MediaContract.MEDIA_URI, null, null, null,
                    "_publishTime DESC");
            // The resolver may hand back a null cursor, and moveToFirst is false for an empty
            // result; both cases leave the list empty.
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        AppStoreItem item = fromCursor(cursor);
                        items.add(item);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            Logger3.error(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }

    @Override
    public AppStoreItem getItem2(String appStoreId) {
        Cursor cursor = null;
        AppStoreItem item = null;
        try {
            String[] selectionArgs = { appStoreId };
            cursor = application.getContentResolver().query(MediaContract.MEDIA_URI, null, " _app_id = ? ",
                    selectionArgs, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    item = fromCursor(cursor);
                    return item;
                }
            }
        } catch (Exception e) {
            Logger3.error(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    @Override
    public Set<String> getAllKeys() {
        Cursor cursor = null;
        Set<String> allPackageNames = new HashSet<>();
        try {
            cursor = application.getContentResolver().query(MediaContract.MEDIA_URI, null,
                    "_type = 'ANDROID_ENTERPRISE_APP' or _type = 'ANDROID_APPSTORE_APP'",
                    null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        AppStoreItem item = fromCursor(cursor);
                        allPackageNames.add(item.packageName);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            Logger3.error(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return allPackageNames;

    }

    @Override
    public List<AppStoreItem> getAllEnabled() {

        Cursor cursor = null;
        List<AppStoreItem> items = new ArrayList<AppStoreItem>();
        try {
            cursor = application.getContentResolver().query(MediaContract.MEDIA_URI, null,
                    "_type = 'ANDROID_ENTERPRISE_APP' and _instantInstall = '1'",
                    null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        AppStoreItem item = fromCursor(cursor);
                        items.add(item);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            Logger3.error(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }

    @Override
    public void addItem(AppStoreItem appStoreItem) {

        try {
            appStoreItem.versionName = CryptoUtils3.encryptHex(appStoreItem.versionName);
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Error encrypting media credentials while inserting media " + appStoreItem.mediaId);
        }

        try {
            ContentValues values = new ContentValues();

            // _app_id is the key getItem2, removeByKey and the tag table match on; _id is not set
            // here and comes from the provider.
            values.put("_app_id", appStoreItem.storeId);
            values.put("_name", appStoreItem.title);
            values.put("_type", appStoreItem.appType);
            values.put("_source", appStoreItem.sourceUrl);
            values.put("_downloadUrl", appStoreItem.description);
            values.put("_iconUrl", appStoreItem.thumbnailUrl);
            values.put("_desc", appStoreItem.category);
            values.put("_publishTime", appStoreItem.fileSize);
            values.put("_size", appStoreItem.createdTime);
            values.put("_sha1", appStoreItem.hash);
            values.put("_encsha1", appStoreItem.isFree);
            values.put("_enckey", appStoreItem.versionName);
            if (appStoreItem.enabled) {
                values.put("_authrequired", 1);
            } else {
                values.put("_authrequired", 0);
            }
            values.put("_authType", appStoreItem.isPublic);
            values.put("_manifestdata", appStoreItem.manifestText);
            values.put("_filename", appStoreItem.channelId);
            // New rows get _creationTime of now and _modifiedTime 0, so getItemsByPrefix finds
            // them through _creationTime until an update stamps _modifiedTime.
            values.put("_creationTime", System.currentTimeMillis());

            values.put("_modifiedTime", 0);
            values.put("_actionIds", appStoreItem.manifestUrl);
            values.put("_marketAppId", appStoreItem.packageName);
            values.put("_screenShotsUrl", appStoreItem.screenshotUrl);
            values.put("_category", appStoreItem.categoryTags);
            values.put("_appPrice", appStoreItem.iconUrlLarge);
            values.put("_appRating", appStoreItem.rating);
            values.put("_enforceAuth", appStoreItem.bannerUrl);
            values.put("_categories", appStoreItem.categoryList);
            values.put("_instantInstall", appStoreItem.preInstalled);
            values.put("_instantDownloadTransportType", appStoreItem.downloadTransportType);
            values.put("_authOnUse", appStoreItem.authOnUse);
            values.put("_docRevision", appStoreItem.reviewCount);
            values.put("_updateRequired", appStoreItem.installerName);
            values.put("_blockWhenOOC", appStoreItem.featuredFlag);
            values.put("_remOnMDMRem", appStoreItem.publisher);
            values.put("_remOnSelWipe", appStoreItem.contentType);
            values.put("_remOnStoDis", appStoreItem.hiddenFlag);
            values.put("_restrictShare", appStoreItem.minOsVersion);
            values.put("_docType", appStoreItem.maxOsVersion);
            values.put("_parentId", appStoreItem.parentId);
            values.put("_folderPath", appStoreItem.sortKey);
            values.put("_shareType", appStoreItem.tagline);
            values.put("_shareId", appStoreItem.licenseUrl);
            values.put("_settingsBitMask", appStoreItem.timestamp);
            values.put("_folderItemCount", appStoreItem.sortOrder);
            values.put("_folderSyncedTime", appStoreItem.sizeBytes);
            // Stored from a boolean; fromCursor reads it back with getInt(...) == 1, and
            // getPending and getActive select rows where it equals '1'.
            values.put("_removeOnSignOut", appStoreItem.isUpdateAvailable);

            // On insert the item's own status field is ignored: _status becomes 8 when
            // getInstallStatus() returns 1 and 0 otherwise. updateItem, by contrast, writes status
            // as given.
            if (appStoreItem.getInstallStatus() == 1) {
                values.put("_status", 8);
            } else {
                values.put("_status", 0);
            }

            values.put("_recentAccessedTime", appStoreItem.updatedAt);
            // processingMode must be non-null; otherwise toString throws, the outer catch logs the
            // error, and nothing is inserted.
            values.put("_encryptionType", appStoreItem.processingMode.toString());
            if (appStoreItem.isRequired) {
                values.put("_isKnoxApp", 1);
            } else {
                values.put("_isKnoxApp", 0);
            }

            // After the insert, each new item gets a SYSTEM TAG_NEW tag plus one SYSTEM tag per
            // category. Each putItem call also triggers its own container refresh.
            application.getContentResolver().insert(MediaContract.MEDIA_URI, values);
            //support for media tagging
            // add a new tag for every item by default
            putItem(appStoreItem.storeId, new AppTag("TAG_NEW", "SYSTEM"));
            // add all categories to the new media item
            for (String appTag : appStoreItem.getCategories()) {
                putItem(appStoreItem.storeId, new AppTag(appTag, "SYSTEM"));
            }
        } catch (Exception e) {
            Logger3.error(TAG, e);
        }
    }

    @Override
    public void updateItem(AppStoreItem appStoreItem) {
        String encrypted;
        try {
            encrypted = CryptoUtils3.encryptHex(appStoreItem.versionName);
        } catch (Exception e) {
            Logger3.warn(TAG, e, "Error while encrypting media during update of media " + appStoreItem.mediaId);
            return;
        }

        Logger3.debug(TAG, new String[] { "Updating media with  app id ", appStoreItem.storeId, " ",
                appStoreItem.manifestUrl });
        Logger3.debug(TAG, new String[] { "Updating media with  app id " + appStoreItem.storeId
                + " Display Name:" + appStoreItem.title
                + " status:" + appStoreItem.status });
        try {
            ContentValues values = new ContentValues();
            values.put("_name", appStoreItem.title);
            values.put("_type", appStoreItem.appType);
            values.put("_source", appStoreItem.sourceUrl);
            values.put("_downloadUrl", appStoreItem.description);
            values.put("_iconUrl", appStoreItem.thumbnailUrl);
            values.put("_desc", appStoreItem.category);
            values.put("_publishTime", appStoreItem.fileSize);
            values.put("_size", appStoreItem.createdTime);
            values.put("_sha1", appStoreItem.hash);
            values.put("_encsha1", appStoreItem.isFree);
            values.put("_enckey", encrypted);
            if (appStoreItem.enabled) {
                values.put("_authrequired", 1);
            } else {
                values.put("_authrequired", 0);
            }
            // Blanks the credential columns on every update; getRange skips rows where either
            // value is empty.
            values.put("_username", "");
            values.put("_password", "");
            values.put("_authType", appStoreItem.isPublic);
            values.put("_manifestdata", appStoreItem.manifestText);
            values.put("_filename", appStoreItem.channelId);
            values.put("_status", appStoreItem.status);
            values.put("_actionIds", appStoreItem.manifestUrl);
            values.put("_marketAppId", appStoreItem.packageName);
            values.put("_screenShotsUrl", appStoreItem.screenshotUrl);
            values.put("_category", appStoreItem.categoryTags);
            values.put("_appPrice", appStoreItem.iconUrlLarge);
            values.put("_appRating", appStoreItem.rating);
            values.put("_enforceAuth", appStoreItem.bannerUrl);
            values.put("_categories", appStoreItem.categoryList);
            values.put("_instantInstall", appStoreItem.preInstalled);
            values.put("_instantDownloadTransportType", appStoreItem.downloadTransportType);
            values.put("_authOnUse", appStoreItem.authOnUse);
            values.put("_docRevision", appStoreItem.reviewCount);
            values.put("_updateRequired", appStoreItem.installerName);
            values.put("_blockWhenOOC", appStoreItem.featuredFlag);
            values.put("_remOnMDMRem", appStoreItem.publisher);
            values.put("_remOnSelWipe", appStoreItem.contentType);
            values.put("_remOnStoDis", appStoreItem.hiddenFlag);
            values.put("_modifiedTime", appStoreItem.lastModified);
            values.put("_data", appStoreItem.bundleId);
            values.put("_recentAccessedTime", appStoreItem.updatedAt);
            values.put("_restrictShare", appStoreItem.minOsVersion);
            values.put("_encryptionType", appStoreItem.processingMode.toString());
            values.put("_docType", appStoreItem.maxOsVersion);
            values.put("_parentId", appStoreItem.parentId);
            values.put("_folderPath", appStoreItem.sortKey);
            values.put("_shareType", appStoreItem.tagline);
            values.put("_shareId", appStoreItem.licenseUrl);
            values.put("_settingsBitMask", appStoreItem.timestamp);
            values.put("_folderItemCount", appStoreItem.sortOrder);
            // Writes downloadId back as well, so an item read before a setRange call will
            // overwrite the newer _downloadManagerId with its older value.
            values.put("_downloadManagerId", appStoreItem.downloadId);
            values.put("_folderSyncedTime", appStoreItem.sizeBytes);
            values.put("_removeOnSignOut", appStoreItem.isUpdateAvailable);

            if (appStoreItem.isRequired) {
                values.put("_isKnoxApp", 1);
            } else {
                values.put("_isKnoxApp", 0);
            }

            Uri uri = ContentUris.withAppendedId(MediaContract.MEDIA_URI, appStoreItem.mediaId);
            application.getContentResolver().update(uri, values, null, null);
        } catch (Exception e) {
            Logger3.error(TAG, e);
        }
    }

    @Override
    public void deleteItem(AppStoreItem appStoreItem) {

        try {
            updateItem(appStoreItem);

            //get all the system tags for this media item
            List<AppTag> tags = getTags(appStoreItem.storeId, "SYSTEM");

            for (AppTag tag : tags) {

                //dont remove the container special tags
                if (!tag.equals(new AppTag("TAG_NEW")) && !tag.equals(new AppTag("TAG_NOTIFICATION"))) {

                    //remove the tag if the item does not have it anymore
                    if (!appStoreItem.getCategories().contains(tag.getTagName())) {
                        // putOrUpdate deletes the tag row matching this mediaId and tag name.
                        putOrUpdate(appStoreItem.storeId, tag);
                    }
                }
            }

            //add new tags for this media item if required
            for (String appTag : appStoreItem.getCategories()) {
                AppTag tag = new AppTag(appTag);
                // Membership depends on AppTag.equals matching a name-only AppTag against the
                // stored name-and-type tags.
                if (!tags.contains(tag)) {
                    putItem(appStoreItem.storeId, new AppTag(appTag, "SYSTEM"));
                }
            }
        } catch (Exception ex) {
            Logger3.error(TAG, "Error in updating corporate media with tags for media with appId:"
                    + appStoreItem.storeId + " name:" + appStoreItem.title);
        }
    }

    @Override
    public void removeAllByKey(String value) {
        AppStoreItem mediaEntry = getItem2(value);
        // Applies the same 8-or-0 rule on getInstallStatus() as addItem.
        if (mediaEntry.getInstallStatus() == 1) {
            mediaEntry.status = 8;
        } else {
            mediaEntry.status = 0;
        }
        // Stamping _modifiedTime makes getItemsByPrefix return this row for any earlier timestamp.
        mediaEntry.lastModified = System.currentTimeMillis();
        // Update the database
        updateItem(mediaEntry);

        // Replace the file on the file system with an empty one.
        try {
            // bundleId holds the _data column, a file path. A null path throws here and is caught
            // by the outer handler, so no file work happens.
            File file = new File(mediaEntry.bundleId);
            if (file.exists()) {
                // Deleting before createNewFile guarantees the new file starts empty, since
                // createNewFile does nothing when the file already exists.
                file.delete();
            }
            try {
                file.createNewFile();
                // Set the file permission to chmod 604 file_path
                OldCorporateMediaProvider.changeMode("604", file.toString());
            } catch (IOException e) {
                Logger3.warn(TAG, e, "Error changing file permission of downloaded media");
            }

        } catch (Exception e) {
            Logger3.error(TAG, e);
        }
    }

    @Override
    public void clearItems() {
        try {
            application.getContentResolver().delete(MediaContract.MEDIA_URI, null, null);
            deleteAllTags();
        } catch (Exception e) {
            Logger3.error(TAG, e);
        }
    }

    @Override
    public List<AppStoreItem> getItemsByPrefix(String prefix) {
        Cursor cursor = null;
        List<AppStoreItem> items = new ArrayList<AppStoreItem>();
        try {
            long lastUpdate;
            if (prefix == null || prefix.equals("")) {
                lastUpdate = 0;
            } else {
                lastUpdate = Long.parseLong(prefix.trim());
            }
            // A row matches if it was created or modified after lastUpdate. With lastUpdate 5000,
            // a row with _creationTime 6000 and _modifiedTime 0 matches, but one with 4000 and 0
            // does not.
            String predicate = "(_modifiedTime > " + lastUpdate + " or _creationTime > " + lastUpdate
                    + ")and(_type = 'ANDROID_APPSTORE_APP' or _type = 'ANDROID_ENTERPRISE_APP' )";
            cursor = application.getContentResolver().query(MediaContract.MEDIA_URI, null, predicate, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        AppStoreItem item = fromCursor(cursor);
                        items.add(item);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            Logger3.error(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }

    @Override
    public boolean isLocked() {

        Cursor cursor = null;
        try {
            cursor = application.getContentResolver().query(MediaContract.MEDIA_URI,
                    null,
                    "_type IN ('ANDROID_ENTERPRISE_APP','ANDROID_APPSTORE_APP') AND _authOnUse = '1'",
                    null,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                if (cursor.getCount() > 0) {
                    return true;
                }
            }
        } catch (Exception e) {
            Logger3.error(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    @Override
    public boolean isEmpty() {
        Cursor cursor = null;
        boolean noApps = false;
        try {
            cursor = application.getContentResolver().query(MediaContract.MEDIA_URI,
                    null,
                    "_type IN ('ANDROID_ENTERPRISE_APP','IOS_WEB_CLIP','ANDROID_APPSTORE_APP')",
                    null,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                if (cursor.getCount() > 0) {
                    Logger3.info(TAG, new String[] { "Cursor for app count returned : " + cursor.getCount() });
                    return noApps = true;
                }
            }
        } catch (Exception e) {
            Logger3.error(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return noApps;
    }

    @Override
    public boolean hasData() {
        Cursor cursor = null;
        boolean hasData = false;
        try {
            cursor = application.getContentResolver().query(MediaContract.MEDIA_URI,
                    null, "_type IN ('ANDROID_ENTERPRISE_APP','IOS_WEB_CLIP','ANDROID_APPSTORE_APP')",
                    null,
                    null);
            if (cursor != null && cursor.getCount() > 0) {
                // Knox apps only count when the application is online
                if (ControlApplication.getInstance().isOnline() != true) {
                    // The cursor starts before the first row, so the first moveToNext lands on row
                    // one and no row is skipped.
                    while (cursor.moveToNext()) {
                        int isKnox = cursor.getInt(cursor.getColumnIndex("_isKnoxApp"));
                        if (isKnox == 0) {
                            return hasData = true;
                        }
                    }
                } else {
                    return hasData = true;
                }
            }
        } catch (Exception e) {
            Logger3.error(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return hasData;
    }

    @Override
    public List<AppStoreItem> getItemsByKey(String key) {
        List<AppStoreItem> items = new ArrayList<>();
        Cursor cursor = null;
        try {
            String[] selectionArgs = { key };
            cursor = application.getContentResolver().query(MediaContract.MEDIA_URI, null,
                    "_type = ? ",
                    selectionArgs, "_id");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        items.add(fromCursor(cursor));
                    } while (cursor.moveToNext());
                }

            }
        } catch (Exception e) {
            Logger3.error(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }

    @Override
    public boolean isReady() {
        Cursor cursor = null;
        try {
            cursor = application.getContentResolver().query(
                    MediaContract.MEDIA_URI,
                    null,
                    "_type = 'ANDROID_ENTERPRISE_APP' AND (_status = 1 OR _status = 4 )", null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    if (cursor.getCount() > 0) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            Logger3.error(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    @Override
    public List<AppStoreItem> findByName(String entry) {
        String whereClause = "_type IN ('ANDROID_APPSTORE_APP','ANDROID_ENTERPRISE_APP') AND (_marketAppId = ?)";
        String[] selectionArgs = { entry.trim() };
        List<AppStoreItem> items = new ArrayList<AppStoreItem>();
        Cursor cursor = null;
        try {
            cursor = application.getContentResolver().query(MediaContract.MEDIA_URI, null, whereClause, selectionArgs,
                    null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        items.add(fromCursor(cursor));
                    } while (cursor.moveToNext());
                }
            }

        } catch (Exception e) {
            Logger3.error(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }

    @Override
    public void putItem(String key, AppTag tag) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        try {
            if (database != null) {
                Logger3.debug(TAG, new String[] { "Inserting media tag for mediaId:" + key + " tagname:"
                        + tag.getTagName() + " tagType:" + tag.getTagType() });

                database.beginTransaction();
                database.execSQL("INSERT OR REPLACE INTO mediatags(mediaId, tagName, tagType) values (?, ?, ?)",
                        new Object[] { key, tag.getTagName(), tag.getTagType() });
                database.setTransactionSuccessful();
            }
        } catch (Exception e) {
            Logger3.error(TAG, e);
        } finally {
            if (database != null) {
                database.endTransaction();
            }
        }
        try {
            refreshContainerForTag(new AppTag("TAG_NEW", "SYSTEM"));
        } catch (Exception e) {
            Logger3.error(TAG, e);
        }
    }

    @Override
    public void putOrUpdate(String key, AppTag tag) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        try {
            if (database != null) {
                Logger3.debug(TAG, new String[] { "Deleting Media tag for mediaId:" + key + " tagname:"
                        + tag.getTagName() });
                database.beginTransaction();
                database.execSQL("DELETE FROM mediatags WHERE mediaId = ? AND tagName = ?", new Object[] { key,
                        tag.getTagName() });
                database.setTransactionSuccessful();
            }
        } catch (Exception e) {
            Logger3.error(TAG, e);
        } finally {
            if (database != null) {
                database.endTransaction();
            }
        }

        try {
            refreshContainerForTag(new AppTag("TAG_NEW", "SYSTEM"));
        } catch (Exception e) {
            Logger3.error(TAG, e);
        }
    }

    /**
     * Drops every tag of any type for one media id, then refreshes the TAG_NEW container;
     * removeByKey calls this before deleting the row.
     */
    public void deleteTagsForMedia(String appStoreId) {

        SQLiteDatabase database = dbHelper.getWritableDatabase();
        try {
            if (database != null) {
                Logger3.debug(TAG, new String[] { "Deleting All Media tag for mediaId:", appStoreId });

                database.beginTransaction();
                database.execSQL("DELETE FROM mediatags WHERE mediaId = ?", new Object[] { appStoreId });
                database.setTransactionSuccessful();
            }
        } catch (Exception e) {
            Logger3.error(TAG, e);
        } finally {
            if (database != null) {
                database.endTransaction();
            }
        }

        try {
            refreshContainerForTag(new AppTag("TAG_NEW", "SYSTEM"));
        } catch (Exception e) {
            Logger3.error(TAG, e);
        }
    }

    /**
     * Empties mediatags in one statement; clearItems calls it after deleting all media rows.
     */
    public void deleteAllTags() {

        SQLiteDatabase database = dbHelper.getWritableDatabase();
        try {
            if (database != null) {
                Logger3.debug(TAG, new String[] { "Deleting All Media tags " });

                database.beginTransaction();
                database.execSQL("DELETE FROM mediatags");
                database.setTransactionSuccessful();
            }
        } catch (Exception e) {
            Logger3.error(TAG, e);
        } finally {
            if (database != null) {
                database.endTransaction();
            }
        }

    }

    /**
     * Returns the tags for one media id and one tag type as name-and-type AppTags, or an empty
     * list when the database is null or the query fails.
     */
    public List<AppTag> getTags(String mediaId, String tagType) {

        SQLiteDatabase database = dbHelper.getReadableDatabase();
        List<AppTag> tag = new ArrayList<>();
        Cursor cursor = null;
        try {
            if (database != null) {
                cursor = database.rawQuery("SELECT tagName, tagType FROM mediatags WHERE mediaId = ? and tagType = ?",
                        new String[] { mediaId, tagType });

                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        tag.add(new AppTag(cursor.getString(0),
                                cursor.getString(1)));
                        cursor.moveToNext();
                    }
                }
            }
        } catch (Exception e) {
            Logger3.error(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return tag;
    }

    @Override
    public List<String> getKeysByName(String tag) {
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        List<String> mediaIds = new ArrayList<>();
        Cursor cursor = null;
        try {
            if (database != null) {
                cursor = database.rawQuery("SELECT mediaId FROM mediatags WHERE tagName = ?", new String[] { tag });

                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        mediaIds.add(cursor.getString(0));
                        cursor.moveToNext();
                    }
                }
            }
        } catch (Exception e) {
            Logger3.error(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return mediaIds;
    }

    @Override
    public int countOf(String tag) {
        int count = 0;
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            if (database != null) {
                if (application.isActivated() && application.isOnline()) {
                    cursor = database.rawQuery("SELECT COUNT(1) FROM media m , mediatags mt  "
                                    + "WHERE m._app_id = mt.mediaId "
                                    + " AND mt.tagName = ? "
                                    + " AND (m._type = ? OR m._type = ?)",
                            new String[] { tag, "ANDROID_ENTERPRISE_APP", "ANDROID_APPSTORE_APP" });
                } else {
                    cursor = database.rawQuery("SELECT COUNT(1) FROM media m , mediatags mt  "
                                    + "WHERE m._app_id = mt.mediaId "
                                    + " AND mt.tagName = ? "
                                    + " AND (m._type = ? OR m._type = ?)"
                                    + "  AND (m._isKnoxApp = ?)",
                            new String[] { tag, "ANDROID_ENTERPRISE_APP", "ANDROID_APPSTORE_APP", "0" });
                }

                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    count = cursor.getInt(0);
                }
            }
        } catch (Exception e) {
            Logger3.error(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Passes only the tag name on; every caller in this class passes TAG_NEW.
     */
    public void refreshContainerForTag(AppTag appTag) {
        ContainerMediaUpdater.updateContainerForTag(appTag.getTagName());
    }

    @Override
    public AppStoreItem findItem(String packageName) {
        Cursor cursor = null;
        AppStoreItem item = null;
        try {

            String[] selectionArgs = { "ANDROID_ENTERPRISE_APP", packageName };
            cursor = application.getContentResolver().query(MediaContract.MEDIA_URI, null,
                    "_type = ? AND _marketAppId = ? ", selectionArgs, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    return item = fromCursor(cursor);
                }
            }

        } catch (Exception e) {
            Logger3.warn(TAG, e, "Exception while retreiving enterprise app details ");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    @Override
    public void resetItems() {
        // Removes the legacy corporate document entries (DATA and FOLDER types) and their tags.
        Cursor cursor = null;
        List<String> docsToDelete = new ArrayList<>();
        try {

            String[] selectionArgs = { "DATA", "FOLDER" };
            // Only _app_id is projected, so fromCursor must not be used on this cursor.
            cursor = application.getContentResolver().query(MediaContract.MEDIA_URI,
                    new String[] { "_app_id" }, "_type = ? OR _type = ?", selectionArgs, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        String old_cmds = cursor.getString(cursor.getColumnIndex("_app_id"));

                        docsToDelete.add(old_cmds);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception ex) {
            Logger3.warn(TAG, ex, "Exception while querying Legacy Corp Docs Data to delete");
            Logger3.logToUpgradeFileWithError(TAG, "Exception while Deleting Legacy Corp Docs Data to delete ", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Logger3.info(TAG, "Found " + docsToDelete.size(), " Legacy Corp Docs to delete");

        Logger3.info(TAG, "Found " + docsToDelete.size() + " Legacy Corp Docs to delete");
        for (String deleteDocId : docsToDelete) {
            removeByKey(deleteDocId);
        }
        Logger3.info(TAG, new String[] { docsToDelete.size() + " Legacy Corp Docs deleted" });
        Logger3.info(TAG, docsToDelete.size() + " Legacy Corp Docs deleted");
    }

    @Override
    public Pair<String, String> getRange() {
        String userName = null;
        String pass = null;
        Cursor cursor = null;

        try {
            cursor = application.getContentResolver().query(MediaContract.MEDIA_URI, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    userName = cursor
                            .getString(cursor.getColumnIndex("_username"));
                    pass = cursor
                            .getString(cursor.getColumnIndex("_password"));
                    if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(pass)) {
                        break;
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Logger3.error(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return new Pair<>(userName, pass);

    }

    @Override
    public void flush() {
        try {
            ContentValues values = new ContentValues();
            values.put("_username", "");
            values.put("_password", "");
            application.getContentResolver().update(MediaContract.MEDIA_URI, values, null, null);
        } catch (Exception e) {
            Logger3.error(TAG, e);
        }
    }

    @Override
    public List<AppStoreItem> getRecent() {
        Cursor cursor = null;
        List<AppStoreItem> items = new ArrayList<>();
        try {

            String[] selectionArgs = { "ANDROID_APPSTORE_APP",
                    "ANDROID_ENTERPRISE_APP", "1" };
            cursor = application.getContentResolver().query(MediaContract.MEDIA_URI, null,
                    "(_type =? OR _type =? ) AND _remOnMDMRem =? ", selectionArgs, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        items.add(fromCursor(cursor));
                    } while (cursor.moveToNext());
                }
            }

        } catch (Exception e) {
            Logger3.error(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }

    @Override
    public List<AppStoreItem> getPending() {
        Cursor cursor = null;
        List<AppStoreItem> items = new ArrayList<>();
        try {

            String[] selectionArgs = { "ANDROID_APPSTORE_APP",
                    "ANDROID_ENTERPRISE_APP", "1" };
            cursor = application.getContentResolver().query(MediaContract.MEDIA_URI, null,
                    "(_type =? OR _type =? ) AND _removeOnSignOut =? ", selectionArgs, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        items.add(fromCursor(cursor));
                    } while (cursor.moveToNext());
                }
            }

        } catch (Exception e) {
            Logger3.error(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }

    @Override
    public List<AppStoreItem> getExpired() {
        Cursor cursor = null;
        List<AppStoreItem> items = new ArrayList<>();
        try {

            String[] selectionArgs = { "ANDROID_APPSTORE_APP",
                    "ANDROID_ENTERPRISE_APP", "1" };
            cursor = application.getContentResolver().query(MediaContract.MEDIA_URI, null,
                    "(_type =? OR _type =? ) AND _remOnSelWipe =? ", selectionArgs, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        items.add(fromCursor(cursor));
                    } while (cursor.moveToNext());
                }
            }

        } catch (Exception e) {
            Logger3.error(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }

    @Override
    public List<AppStoreItem> getActive() {
        Cursor cursor = null;
        List<AppStoreItem> items = new ArrayList<>();
        try {

            // Get All the iOS Weblinks
            String[] selectionArgs = { "IOS_WEB_CLIP", "1" };
            cursor = application.getContentResolver().query(MediaContract.MEDIA_URI, null,
                    "_type =? AND _removeOnSignOut =? ", selectionArgs, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        items.add(fromCursor(cursor));
                    } while (cursor.moveToNext());
                }
            }

        } catch (Exception e) {
            Logger3.error(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }

    @Override
    public List<AppStoreItem> getDeleted() {
        Cursor cursor = null;
        List<AppStoreItem> items = new ArrayList<>();
        try {
            cursor = application.getContentResolver().query(MediaContract.MEDIA_URI,
                    null,
                    "_type IN ('ANDROID_ENTERPRISE_APP','ANDROID_APPSTORE_APP') AND _blockWhenOOC = '1'",
                    null,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                if (cursor.getCount() > 0) {
                    do {
                        items.add(fromCursor(cursor));
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            Logger3.error(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }

    @Override
    public List<AppStoreItem> getFailed() {
        Cursor cursor = null;
        List<AppStoreItem> items = new ArrayList<>();
        try {
            cursor = application.getContentResolver().query(MediaContract.MEDIA_URI,
                    null,
                    "_type IN ('ANDROID_ENTERPRISE_APP','ANDROID_APPSTORE_APP') AND _authOnUse = '1'",
                    null,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                if (cursor.getCount() > 0) {
                    do {
                        items.add(fromCursor(cursor));
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            Logger3.error(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }

    @Override
    public List<AppStoreItem> getSynced() {
        Cursor cursor = null;
        List<AppStoreItem> items = new ArrayList<>();
        try {
            String[] selectionArgs = { "ANDROID_APPSTORE_APP",
                    "ANDROID_ENTERPRISE_APP" };
            cursor = application.getContentResolver().query(MediaContract.MEDIA_URI, null,
                    "_type =? OR _type =? ", selectionArgs, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        items.add(fromCursor(cursor));
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            Logger3.error(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }

    @Override
    public String getValueByKey(String key) {
        Cursor cursor = null;
        String appId = null;
        try {

            String[] selectionArgs = { key };
            cursor = application.getContentResolver().query(MediaContract.MEDIA_URI,
                    new String[] { "_marketAppId" }, " _app_id = ? ", selectionArgs,
                    null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    return appId = cursor.getString(0);
                }
            }

        } catch (Exception e) {
            Logger3.error(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    @Override
    public void setRange(long downloadId, long mediaId) {
        try {
            ContentValues values = new ContentValues();
            values.put("_downloadManagerId", downloadId);
            Uri uri = ContentUris.withAppendedId(MediaContract.MEDIA_URI, mediaId);
            application.getContentResolver().update(uri, values, null, null);
        } catch (Exception e) {
            Logger3.error(TAG, e);
        }
    }
}
