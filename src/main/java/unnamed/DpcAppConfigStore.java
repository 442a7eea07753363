/*
 * Persists app configuration records in the dpcAppConfigs table and rebuilds them from query rows.
 * Each read queries the readable database, converts rows through cursorToConfiguration and closes
 * the cursor in a finally block; failures are logged and become false, an empty collection or null
 * instead of an exception. Writes use the writable database: saveConfigs inserts new rows and
 * updateConfigs rewrites rows matched by _id, each batch inside one transaction so an exception
 * rolls back the whole list. State and custom attribute are stored as enum names and parsed back
 * with valueOf, so both sides must agree on those names.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import com.zalrenex.maas360.android.webservices.resources.v10.dpc.DPCAppConfigStates;
import com.zalrenex.maas360.android.webservices.resources.v10.dpc.DPCAppConfiguration;
import com.zalrenex.maas360.android.webservices.resources.v10.dpc.DPCCustomAttributes;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

public class DpcAppConfigStore implements AppConfigStore {

    private static final String tag = DpcAppConfigStore.class.getSimpleName();
    /**
     * Supplies the readable and writable handles used by every query and write below.
     */
    private ControlAgentDatabase databaseHelper;

    public DpcAppConfigStore(ControlAgentDatabase databaseHelper) {
        this.databaseHelper = databaseHelper;
    }

    @Override
    public boolean hasConfigs() {
        SQLiteDatabase db;
        db = databaseHelper.getReadableDatabase();
        Cursor cursor = null;
        boolean isPresent;
        try {
            String[] columns = {"_id"};
            // Pending means any of three states: new, requires update, or failed because the
            // secure database was not ready; only _id is fetched because only the row count
            // matters.
            String[] selectionArgs = {
                    DPCAppConfigStates.NEW_CONFIG.name(),
                    DPCAppConfigStates.REQUIRES_UPDATE.name(),
                    DPCAppConfigStates.FAILED_SECURE_DB_NOT_READY.name()};
            Logger3.info(tag, "Querying dpc app config details for pending configurations");
            cursor = db.query(
                    "dpcAppConfigs",
                    columns,
                    "configurationState = ? OR " +
                            "configurationState = ? OR " +
                            "configurationState = ? ",
                    selectionArgs,
                    null,
                    null,
                    null);

            // Any match counts, e.g. two pending rows give a count of 2 and true. A thrown
            // exception also yields false, so false does not distinguish no pending configs from a
            // failed query.
            if (cursor != null && cursor.getCount() >= 1) {
                isPresent = true;
            } else {
                Logger3.info(tag, "either cursor is null or more than one app present for the same bundleId");
                isPresent = false;
            }
            return isPresent;
        } catch (Exception ex) {
            Logger3.warn(tag, ex, "Exception querying app details ");
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public Map<String, DPCAppConfiguration> getConfigMap() {
        // Keyed by bundle id; if two rows share one, the row read later replaces the earlier one.
        // Empty when no rows exist or the query fails.
        Map<String, DPCAppConfiguration> configMap = new HashMap<>();
        SQLiteDatabase db;
        db = databaseHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            Logger3.info(tag, "Querying all dpc app config details");
            cursor = db.query(
                    "dpcAppConfigs",
                    null,
                    null,
                    null,
                    null,
                    null,
                    null);

            // moveToFirst returns false on an empty result, so no row is read from it; otherwise
            // the do-while visits each row once.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    DPCAppConfiguration config = cursorToConfiguration(cursor);
                    configMap.put(config.getBundleId(), config);
                } while (cursor.moveToNext());
            } else {
                Logger3.info(tag, "Either cursor is null or no apps are present");
            }
        } catch (Exception ex) {
            Logger3.warn(tag, ex, "Exception querying app details ");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return configMap;
    }

    @Override
    public DPCAppConfiguration getConfigByPackage(String packageName) {
        DPCAppConfiguration config = null;
        SQLiteDatabase db;
        db = databaseHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            String[] selectionArgs = {packageName};
            Logger3.info(tag, "Querying dpc app config details for ", packageName);
            cursor = db.query(
                    "dpcAppConfigs",
                    null,
                    "bundleId = ? ",
                    selectionArgs,
                    null,
                    null,
                    null);

            // A config is returned only when exactly one row matches; zero or several matches both
            // leave null.
            if (cursor != null && 1 == cursor.getCount()) {
                cursor.moveToFirst();
                config = cursorToConfiguration(cursor);
            } else {
                Logger3.info(tag, "either cursor is null or more than one app present for the same bundleId");
            }
        } catch (Exception ex) {
            Logger3.warn(tag, ex, "Exception querying app details ");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return config;
    }


    @Override
    public DPCAppConfiguration getConfigById(long downloadId) {
        DPCAppConfiguration config = null;
        SQLiteDatabase db;
        db = databaseHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            // The long id is bound as its decimal text, e.g. 42 becomes "42".
            String[] selectionArgs = {String.valueOf(downloadId)};
            Logger3.info(tag, "Querying dpc app config details for ", String.valueOf(downloadId));
            cursor = db.query(
                    "dpcAppConfigs",
                    null,
                    "downloadId = ? ",
                    selectionArgs,
                    null,
                    null,
                    null);

            if (cursor != null && 1 == cursor.getCount()) {
                cursor.moveToFirst();
                config = cursorToConfiguration(cursor);
            } else {
                Logger3.info(tag, "either cursor is null or more than one app present for the same bundleId");
            }
        } catch (Exception ex) {
            Logger3.warn(tag, ex, "Exception querying app details ");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return config;
    }

    @Override
    public boolean saveConfigs(List<DPCAppConfiguration> configurationList) {
        SQLiteDatabase db;
        db = databaseHelper.getWritableDatabase();
        // One transaction covers the whole list: if any insert throws, setTransactionSuccessful is
        // skipped, endTransaction in the finally discards every row of the batch, and false is
        // returned.
        db.beginTransaction();
        try {
            for (DPCAppConfiguration appConfig : configurationList) {
                ContentValues values = new ContentValues();
                values.put("bundleId", appConfig.getBundleId());
                values.put("appName", appConfig.getAppName());
                values.put("cdnUrl", appConfig.getCdnUrl());
                values.put("sha1ChecksumEnc", appConfig.getSha1ChecksumEnc());
                values.put("encKey", appConfig.getEncKey());
                // State and custom attribute are left out of the row when null, so those columns
                // take whatever default the table defines.
                if (appConfig.getDpcAppConfigState() != null) {
                    values.put("configurationState", appConfig.getDpcAppConfigState().name());
                }
                if (appConfig.getDPCCustomAttributes() != null) {
                    values.put("customAttribute", appConfig.getDPCCustomAttributes().name());
                }
                // downloadId is not written here; within this class only updateConfigs sets it.
                db.insert(
                        "dpcAppConfigs",
                        null,
                        values);
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            Logger3.error(tag, "Exception in thread " + Thread.currentThread().getId() + " " + db.isDbLockedByOtherThreads() + " " + db.isDbLockedByCurrentThread());
            Logger3.error(tag, ex);
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    @Override
    public boolean updateConfigs(List<DPCAppConfiguration> configurationList) {
        SQLiteDatabase db;
        db = databaseHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (DPCAppConfiguration appConfig : configurationList) {
                ContentValues values = new ContentValues();
                values.put("bundleId", appConfig.getBundleId());
                values.put("appName", appConfig.getAppName());
                values.put("cdnUrl", appConfig.getCdnUrl());
                values.put("sha1ChecksumEnc", appConfig.getSha1ChecksumEnc());
                values.put("encKey", appConfig.getEncKey());
                if (appConfig.getDpcAppConfigState() != null) {
                    values.put("configurationState", appConfig.getDpcAppConfigState().name());
                }
                if (appConfig.getDPCCustomAttributes() != null) {
                    values.put("customAttribute", appConfig.getDPCCustomAttributes().name());
                }
                // Unlike saveConfigs, this also writes downloadId, and every listed column of the
                // matched row is overwritten.
                values.put("downloadId", appConfig.getDownloadId());
                // Rows are matched by the config's stored _id; an id that matches no row changes
                // nothing and the call still returns true.
                db.update(
                        "dpcAppConfigs",
                        values,
                        "_id = ?",
                        new String[] {String.valueOf(appConfig.getId())});
            }
            db.setTransactionSuccessful();

        } catch (Exception ex) {
            Logger3.error(tag, "Exception in thread " + Thread.currentThread().getId() + " " + db.isDbLockedByOtherThreads() + " " + db.isDbLockedByCurrentThread());
            Logger3.error(tag, ex);
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    @Override
    public boolean updateConfig(DPCAppConfiguration config) {
        // Wrapping the config in a one-element list gives it the same transaction and return-value
        // behavior as a batch.
        return updateConfigs(Collections.singletonList(config));
    }

    @Override
    public void deleteConfigs(Collection<DPCAppConfiguration> deleteConfigList) {
        SQLiteDatabase db;
        db = databaseHelper.getWritableDatabase();
        try {
            StringBuilder sb = new StringBuilder();
            String whereClause;
            String[] whereArgs = new String[deleteConfigList.size()];

            String prefix = "";
            int index = 0;

            // One placeholder is built per config, e.g. three configs give "?, ?, ?" with their
            // three ids in whereArgs, so ids are bound rather than inlined. The prefix is empty
            // only for the first item, which keeps a separator from leading the list.
            for (DPCAppConfiguration deletedConfig : deleteConfigList) {
                sb.append(prefix);
                prefix = ", ";
                sb.append("?");

                whereArgs[index++] = String.valueOf(deletedConfig.getId());
            }

            whereClause = String.format(Locale.ENGLISH, "_id IN ( %s ) ", sb.toString());
            Logger3.info(tag, "Deleting dpc app config details");
            // Runs as one DELETE without a transaction; failures are only logged, so callers
            // cannot tell whether rows were removed.
            int deletedRows = db.delete(
                    "dpcAppConfigs",
                    whereClause,
                    whereArgs);
            Logger3.error(tag, String.valueOf(deletedRows), " records deleted successfully");
        } catch (Exception ex) {
            Logger3.warn(tag, ex, "Exception deleting app details ");
        }
    }

    @Override
    public List<DPCAppConfiguration> getConfigsByState(DPCAppConfigStates dpcAppConfigState) {
        // Empty when no row has the state or the query fails.
        List<DPCAppConfiguration> configurationList = new LinkedList<>();
        SQLiteDatabase db;
        db = databaseHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            String[] selectionArgs = new String[] {dpcAppConfigState.name()};
            Logger3.info(tag, "Querying all dpc app config details");
            cursor = db.query(
                    "dpcAppConfigs",
                    null,
                    "configurationState = ? ",
                    selectionArgs,
                    null,
                    null,
                    null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    DPCAppConfiguration config = cursorToConfiguration(cursor);
                    configurationList.add(config);
                } while (cursor.moveToNext());
            } else {
                Logger3.info(tag, "Either cursor is null or no app configs are present");
            }
        } catch (Exception ex) {
            Logger3.warn(tag, ex, "Exception querying app details ");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return configurationList;
    }

    /**
     * Columns are looked up by name, so the cursor must carry all table columns, as the
     * null-projection queries here do, and be positioned on a row.
     */
    private DPCAppConfiguration cursorToConfiguration(Cursor cursor) {
        DPCAppConfiguration dpcAppConfiguration = new DPCAppConfiguration();
        dpcAppConfiguration.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        dpcAppConfiguration.setBundleId(cursor.getString(cursor.getColumnIndex("bundleId")));
        dpcAppConfiguration.setAppName(cursor.getString(cursor.getColumnIndex("appName")));
        dpcAppConfiguration.setCdnUrl(cursor.getString(cursor.getColumnIndex("cdnUrl")));
        dpcAppConfiguration.setSha1ChecksumEnc(cursor.getString(cursor.getColumnIndex("sha1ChecksumEnc")));
        dpcAppConfiguration.setEncKey(cursor.getString(cursor.getColumnIndex("encKey")));
        // valueOf needs the stored text to equal a constant name exactly, matching the name() used
        // when writing; a null or unknown value throws, and the calling method's catch turns that
        // into its empty or null result.
        dpcAppConfiguration.setDpcAppConfigState(DPCAppConfigStates.valueOf(cursor.getString(cursor.getColumnIndex("configurationState"))));
        dpcAppConfiguration.setDownloadId(cursor.getLong(cursor.getColumnIndex("downloadId")));
        dpcAppConfiguration.setDPCCustomAttributes(DPCCustomAttributes.valueOf(cursor.getString(cursor.getColumnIndex("customAttribute"))));

        return dpcAppConfiguration;
    }

}
