/*
 * Reads and writes rows of the "app" table through the helper's readable and writable SQLCipher
 * databases, turning each cursor row into an AppRecord or CatalogItem through loadFromCursor. Read
 * methods share one pattern: query, walk the cursor from moveToFirst, and close it in finally;
 * most catch and log exceptions and then return what they gathered, or null, false or an empty
 * result. Each write runs in its own transaction that is marked successful only after the
 * statement completes, so endTransaction in finally commits on success and rolls back otherwise.
 * Most filters match appServerId, or appType against the CORPORATE and PLAY source codes together
 * with a flag column bound as "1". updateInstallStatus stamps reportingActionTime and
 * statusBitMask, which getAppsByType and getAppCategories later filter on.
 */
package unnamed;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class SqlAppRepository implements AppDao {
  /**
   * Log tag passed to every Logger3 call in this class.
   */
  private static final String TAG = SqlAppRepository.class.getSimpleName();
  /**
   * Source of every database handle; each method asks it for a readable or writable database per
   * call and keeps none.
   */
  private AppDatabaseHelper dbHelper;

  public SqlAppRepository(AppDatabaseHelper appDatabaseHelper) {
    this.dbHelper = appDatabaseHelper;
  }

  /**
   * Returns every row of the table as AppRecord objects, with no filter and no ordering.
   */
  @Override public List<AppRecord> getAllApps() {
    List<AppRecord> appList = new ArrayList<AppRecord>();
    Cursor c = null;
    try {
      SQLiteDatabase database = dbHelper.getReadableDatabase();
      c = database.query("app", null, null, null, null, null, null);
      // moveToFirst is false for an empty result, so the loop is skipped and an empty list comes
      // back.
      if (c != null && c.moveToFirst()) {
        do {
          AppRecord app = new AppRecord(ItemType.APP);
          app.loadFromCursor(c);
          appList.add(app);
        } while (c.moveToNext());
      }
    } catch (Exception ex) {
      // The error is only logged; rows already added before the failure stay in the returned list.
      Logger3.error(TAG, ex, "Exception while getting All Apps");
    } finally {
      if (c != null) c.close();
    }
    return appList;
  }

  /**
   * Builds a comma-separated run of bind markers for an IN list; for example, length 3 gives
   * "?,?,?". Zero or negative lengths throw, because "IN ()" is not valid SQL.
   */
  private String buildPlaceholders(int length) {
    if (length < 1) {
      throw new RuntimeException("No placeholders");
    } else {
      // n markers plus n-1 commas need exactly 2n-1 characters, so the builder never grows; for n
      // = 3 that is 5.
      StringBuilder sb = new StringBuilder(length * 2 - 1);
      sb.append("?");
      for (int i = 1; i < length; i++) {
        sb.append(",?");
      }
      return sb.toString();
    }
  }

  /**
   * Looks up many apps in one query and keys each loaded item by its appServerId. AppRecord
   * objects are created, so the values are AppRecord instances typed as CatalogItem.
   */
  @Override public Map<String, CatalogItem> getAppDetailsMap(List<String> appIds) {
    Map<String, CatalogItem> catalogItemMap = null;
    // A null or empty id list returns null, not an empty map, and it also keeps buildPlaceholders
    // from throwing on zero.
    if (appIds != null && appIds.size() != 0) {
      catalogItemMap = new HashMap<>();
      Cursor c = null;
      try {
        // The array keeps list order, so the nth id binds to the nth marker built below.
        String[] params = appIds.toArray(new String[appIds.size()]);
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        String selection =
            "appServerId IN (" + buildPlaceholders(appIds.size()) + " )";
        c = database.query("app", null, selection, params, null, null, null);
        if (c != null && c.moveToFirst()) {
          do {
            CatalogItem catalogItem = new AppRecord(ItemType.APP);
            catalogItem.loadFromCursor(c);
            // If several rows share an appServerId, the later row overwrites the earlier entry,
            // leaving one entry per id.
            catalogItemMap.put(
                c.getString(c.getColumnIndex("appServerId")), catalogItem);
          } while (c.moveToNext());
        }
      } catch (Exception ex) {
        // On failure the map returned holds only the rows read before the exception.
        Logger3.error(TAG, ex, "Exception while getting apps for ids: " + appIds.toString());
      } finally {
        if (c != null) c.close();
      }
    }
    return catalogItemMap;
  }

  /**
   * Single-row lookup by appServerId; returns null when no row matches or the query fails.
   */
  @Override public AppRecord getApp(String appServerId) {
    AppRecord app = null;
    Cursor c = null;
    try {
      SQLiteDatabase database = dbHelper.getReadableDatabase();
      c = database.query("app", null, "appServerId = ? ",
          new String[] { appServerId }, null, null, null);

      // Only the first matching row is loaded; any further rows with the same id are ignored.
      if (c != null && c.moveToFirst()) {
        app = new AppRecord(ItemType.APP);
        app.loadFromCursor(c);
      }
    } catch (Exception ex) {
      Logger3.error(TAG, ex, "Exception while querying for App with id ", appServerId);
    } finally {
      if (c != null) c.close();
    }
    return app;
  }

  /**
   * Same lookup as getApp, but builds a plain CatalogItem rather than an AppRecord.
   */
  @Override public CatalogItem getAppDetail(String appServerId) {
    CatalogItem app = null;
    Cursor c = null;
    try {
      SQLiteDatabase database = dbHelper.getReadableDatabase();
      c = database.query("app", null, "appServerId = ? ",
          new String[] { appServerId }, null, null, null);

      if (c != null && c.moveToFirst()) {
        app = new CatalogItem(ItemType.APP);
        app.loadFromCursor(c);
      }
    } catch (Exception ex) {
      Logger3.error(TAG, ex, "Exception while querying for App with id ", appServerId);
    } finally {
      if (c != null) c.close();
    }
    return app;
  }

  /**
   * Returns apps as CatalogItem objects, narrowed by every filter type given, ordered by sortOrder
   * and capped at limit rows.
   */
  @Override public List<CatalogItem> getSortedApps(AppSortOrder sortOrder, int limit,
      int... appFilterTypes) {
    Cursor c = null;
    List<CatalogItem> appList = new ArrayList<CatalogItem>();
    // A null sortOrder leaves out ORDER BY, so row order is whatever the database yields.
    String orderByClause = sortOrder == null ? null : sortOrder.getOrderClause();
    String limitClause = limit == 0 ? null : String.valueOf(limit); // if 0, null is returned

    List<String> paramList = new ArrayList<String>();
    String filterList = null;
    String[] selectionArgs = null;

    // Each filter type becomes a clause and its bind values through AppQueries.buildFilter. For
    // types [a, b] the selection is "clauseA AND clauseB", and paramList holds a's values followed
    // by b's. That order must match the order of the markers in the clauses.
    if (appFilterTypes != null) {
      filterList = "";
      int filterLength = appFilterTypes.length;
      int lastFilterIndex = filterLength - 1;
      for (int i = 0; i < filterLength; i++) {
        Pair<String, String[]> filterParams = AppQueries.buildFilter(appFilterTypes[i]);
        filterList = filterList + filterParams.first;
        // No " AND " follows the last clause, so no dangling operator is left.
        filterList = (i != lastFilterIndex) ? filterList + " AND " : filterList;
        Collections.addAll(paramList, filterParams.second);
      }
      // The array is sized to the collected values; toArray below fills it.
      selectionArgs = new String[paramList.size()];
    }
    // With a null filter array both the selection and its arguments stay null, so no WHERE clause
    // is applied.
    selectionArgs = (selectionArgs == null) ? null : paramList.toArray(selectionArgs);
    try {
      SQLiteDatabase database = dbHelper.getReadableDatabase();
      // A null limitClause, which comes from limit 0, returns all matching rows.
      c = database.query("app", null, filterList, selectionArgs, null, null,
          orderByClause, limitClause);
      if (c != null && c.moveToFirst()) {
        do {
          CatalogItem catalogItem = new CatalogItem(ItemType.APP);
          catalogItem.loadFromCursor(c);
          appList.add(catalogItem);
        } while (c.moveToNext());
      }
    } catch (Exception ex) {
      Logger3.error(TAG, ex, "Exception while getting All Apps param list");
    } finally {
      if (c != null) c.close();
    }
    return appList;
  }

  /**
   * Selects only rows whose isFeatured column matches the bound "1"; every other row is left out,
   * and the list is empty when none match.
   */
  @Override public List<CatalogItem> getAllAppDetails() {

    Cursor c = null;
    List<CatalogItem> appList = new ArrayList<CatalogItem>();
    String[] selectionArgs = { "1" };
    try {
      SQLiteDatabase database = dbHelper.getReadableDatabase();
      c = database.query("app", null, "isFeatured=?", selectionArgs, null,
          null, null);
      if (c != null && c.moveToFirst()) {
        do {
          CatalogItem catalogItem = new CatalogItem(ItemType.APP);
          catalogItem.loadFromCursor(c);
          appList.add(catalogItem);
        } while (c.moveToNext());
      }
    } catch (Exception ex) {
      Logger3.error(TAG, ex, "Exception while getting featured apps");
    } finally {
      if (c != null) c.close();
    }
    return appList;
  }

  /**
   * Returns every PLAY or CORPORATE row for the given appPackageName; other app types with that
   * package are excluded.
   */
  @Override public List<AppRecord> getAppsByCategory(String packageName) {
    Cursor c = null;
    List<AppRecord> appList = new ArrayList<AppRecord>();
    String filterQuery = "appPackageName =? AND ( appType =? OR appType =? )";
    String[] selectionArgs = new String[] {
        packageName, AppSource.PLAY.toCode(), AppSource.CORPORATE.toCode()
    };
    try {
      SQLiteDatabase database = dbHelper.getReadableDatabase();
      c = database.query("app", null, filterQuery, selectionArgs, null, null,
          null);
      if (c != null && c.moveToFirst()) {
        do {
          AppRecord app = new AppRecord(ItemType.APP);
          app.loadFromCursor(c);
          appList.add(app);
        } while (c.moveToNext());
      }
    } catch (Exception ex) {
      Logger3.error(TAG, ex, "Exception while getting All Apps for packageName ", packageName);
    } finally {
      if (c != null) c.close();
    }
    return appList;
  }

  /**
   * Returns PLAY and CORPORATE rows whose reportingActionTime is later than lastSyncTime.
   * updateInstallStatus sets that column to the current millisecond time, so passing the previous
   * sync time in milliseconds yields rows whose status changed since then.
   */
  @Override public List<AppRecord> getAppsByType(String lastSyncTime) {
    Cursor c = null;
    List<AppRecord> appList = new ArrayList<AppRecord>();
    String filterQuery = "reportingActionTime >? AND ( appType =? OR appType =? )";
    String[] selectionArgs = new String[] {
        lastSyncTime, AppSource.PLAY.toCode(), AppSource.CORPORATE.toCode()
    };
    try {
      SQLiteDatabase database = dbHelper.getReadableDatabase();
      c = database.query("app", null, filterQuery, selectionArgs, null, null,
          null);
      if (c != null && c.moveToFirst()) {
        do {
          AppRecord app = new AppRecord(ItemType.APP);
          app.loadFromCursor(c);
          appList.add(app);
        } while (c.moveToNext());
      }
    } catch (Exception ex) {
      Logger3.error(TAG, ex, "Exception while getting applications to Report");
    } finally {
      if (c != null) c.close();
    }
    return appList;
  }

  /**
   * Returns the CORPORATE row for a package with the highest versionCode, or null when there is
   * none.
   */
  @Override public AppRecord getAppByPackage(String packageName) {
    AppRecord app = null;
    Cursor c = null;
    try {
      SQLiteDatabase database = dbHelper.getReadableDatabase();
      String selection = "appPackageName =? AND appType =? ";
      String[] selectionArgs = new String[] { packageName, AppSource.CORPORATE.toCode() };
      // Descending order puts the largest versionCode first, and only that first row is loaded;
      // for versions 3 and 7, the row with 7 is returned.
      String orderByClause = "versionCode DESC";
      c = database.query("app", null, selection, selectionArgs, null, null,
          orderByClause);
      if (c != null && c.moveToFirst()) {
        app = new AppRecord(ItemType.APP);
        app.loadFromCursor(c);
      }
    } catch (Exception ex) {
      Logger3.error(TAG, ex, "Exception while getting latest corporate app for packageName ",
          packageName);
    } finally {
      if (c != null) c.close();
    }
    return app;
  }

  /**
   * Applies arbitrary column values to the row with this appServerId. Returns the number of rows
   * changed (0 when no id matches), or -1 when cv is null or the update throws.
   */
  @Override public int updateApp(ContentValues cv, String appServerId) {
    SQLiteDatabase database = null;
    int update = -1;

    if (cv != null) {
      try {
        database = dbHelper.getWritableDatabase();
        database.beginTransaction();
        String whereClause = "appServerId = ? ";
        update =
            database.update("app", cv, whereClause,
                new String[] { appServerId });
        if (update > 0) Logger3.info(TAG, "Values for app ", appServerId, "updated  ");
        // Without this mark, endTransaction would roll back the update even though it succeeded.
        database.setTransactionSuccessful();
      } catch (Exception ex) {
        Logger3.error(TAG, ex, "Exception while updating Installation Status for app ", appServerId);
      } finally {
        // A null database means getWritableDatabase threw, so no transaction was begun and there
        // is nothing to end.
        if (database != null) database.endTransaction();
      }
    }
    return update;
  }

  /**
   * Writes both featureOrder and isFeatured in one update, so they change together.
   * getAllAppDetails selects rows where isFeatured is bound as "1".
   */
  @Override public void setAppFlag(String appId, boolean flag, int order) {
    SQLiteDatabase database = null;
    try {
      database = dbHelper.getWritableDatabase();
      database.beginTransaction();
      ContentValues cv = new ContentValues();
      cv.put("featureOrder", order);
      cv.put("isFeatured", flag);

      String whereClause = "appServerId = ? ";
      database.update("app", cv, whereClause, new String[] { appId });
      database.setTransactionSuccessful();
    } catch (Exception ex) {
      Logger3.error(TAG, ex, "Exception in updating featured app with appId: " + appId);
    } finally {
      if (database != null) database.endTransaction();
    }
  }

  /**
   * Overwrites the status columns of one app and returns the updated row count, or -1 on failure,
   * including a null statusInfo.
   */
  @Override public int updateInstallStatus(String appServerId, AppStatusInfo statusInfo,
      int filter) {
    SQLiteDatabase database = null;
    int update = -1;
    try {
      database = dbHelper.getWritableDatabase();
      database.beginTransaction();
      ContentValues cv = new ContentValues();

      // The enum ordinal is stored, so reordering the status enum's constants would change the
      // meaning of rows already saved.
      cv.put("appStatus", statusInfo.getStatus().ordinal());
      cv.put("appLastInstallTime", statusInfo.getBytesDownloaded());
      cv.put("appFirstInstallTime", statusInfo.getBytesTotal());
      // This timestamp is the column getAppsByType compares against the last sync time.
      cv.put("reportingActionTime", System.currentTimeMillis());
      // The whole mask is replaced rather than OR-ed into the old value; getAppCategories later
      // tests its bit with value 2.
      cv.put("statusBitMask", filter);

      String whereClause = "appServerId = ? ";
      update =
          database.update("app", cv, whereClause, new String[] { appServerId });
      if (update > 0)
        Logger3.info(TAG, "Status for app ", appServerId, "updated to ", statusInfo.getStatus()
            .name());
      database.setTransactionSuccessful();
    } catch (Exception ex) {
      Logger3.error(TAG, ex, "Exception while updating Installation Status for app ", appServerId);
    } finally {
      if (database != null) database.endTransaction();
    }
    return update;
  }

  /**
   * Stores only downloadMgrId for the app. Failures are logged and not reported to the caller.
   */
  @Override public void setLastUpdateTime(String appServerId, long downloadMgrId) {
    SQLiteDatabase database = null;
    try {
      database = dbHelper.getWritableDatabase();
      database.beginTransaction();
      ContentValues cv = new ContentValues();
      cv.put("downloadMgrId", downloadMgrId);

      String whereClause = "appServerId = ? ";
      database.update("app", cv, whereClause, new String[] { appServerId });
      database.setTransactionSuccessful();
    } catch (Exception ex) {
      Logger3.error(TAG, ex, "Exception while updating DownloadMgr Id of app ", appServerId);
    } finally {
      if (database != null) database.endTransaction();
    }
  }

  /**
   * Stores the appFilePath for the app; a row that does not match changes nothing and raises no
   * error.
   */
  @Override public void setAppValue(String appServerId, String filePath) {
    SQLiteDatabase database = null;
    try {
      database = dbHelper.getWritableDatabase();
      database.beginTransaction();
      ContentValues cv = new ContentValues();
      cv.put("appFilePath", filePath);

      String whereClause = "appServerId = ? ";
      database.update("app", cv, whereClause, new String[] { appServerId });
      database.setTransactionSuccessful();
    } catch (Exception ex) {
      Logger3.error(TAG, ex, "Exception while updating FilePath of app ", appServerId);
    } finally {
      if (database != null) database.endTransaction();
    }
  }

  /**
   * PLAY and CORPORATE rows whose removeOnMDMRemove column matches "1".
   */
  @Override public List<AppRecord> getPendingUpdateApps() {
    Cursor c = null;
    List<AppRecord> appList = new ArrayList<AppRecord>();
    String filterQuery = "(appType =? OR appType =? ) AND removeOnMDMRemove =? ";
    String[] selectionArgs =
        new String[] {
            AppSource.CORPORATE.toCode(), AppSource.PLAY.toCode(), "1"
        };
    try {
      SQLiteDatabase database = dbHelper.getReadableDatabase();
      c = database.query("app", null, filterQuery, selectionArgs, null, null,
          null);
      if (c != null && c.moveToFirst()) {
        do {
          AppRecord app = new AppRecord(ItemType.APP);
          app.loadFromCursor(c);
          appList.add(app);
        } while (c.moveToNext());
      }
    } catch (Exception ex) {
      Logger3.error(TAG, ex, "Error while getting apps to be removed on MDM removal.");
    } finally {
      if (c != null) c.close();
    }
    return appList;
  }

  /**
   * PLAY and CORPORATE rows whose blockOnOOC column matches "1".
   */
  @Override public List<AppRecord> getFreeApps() {
    Cursor c = null;
    List<AppRecord> appList = new ArrayList<AppRecord>();
    String filterQuery = "(appType =? OR appType =? ) AND blockOnOOC =? ";
    String[] selectionArgs =
        new String[] {
            AppSource.CORPORATE.toCode(), AppSource.PLAY.toCode(), "1"
        };
    try {
      SQLiteDatabase database = dbHelper.getReadableDatabase();
      c = database.query("app", null, filterQuery, selectionArgs, null, null,
          null);
      if (c != null && c.moveToFirst() && c.getCount() > 0) {
        do {
          AppRecord app = new AppRecord(ItemType.APP);
          app.loadFromCursor(c);
          appList.add(app);
        } while (c.moveToNext());
      }
    } catch (Exception ex) {
      Logger3.error(TAG, ex, "Error while getting apps to be blocked on OOC.");
    } finally {
      if (c != null) c.close();
    }
    return appList;
  }

  /**
   * PLAY and CORPORATE rows whose authOnUse column matches "1".
   */
  @Override public List<AppRecord> getPaidApps() {
    Cursor c = null;
    List<AppRecord> appList = new ArrayList<AppRecord>();
    String filterQuery = "(appType =? OR appType =? ) AND authOnUse =? ";
    String[] selectionArgs =
        new String[] {
            AppSource.CORPORATE.toCode(), AppSource.PLAY.toCode(), "1"
        };
    try {
      SQLiteDatabase database = dbHelper.getReadableDatabase();
      c = database.query("app", null, filterQuery, selectionArgs, null, null,
          null);
      if (c != null && c.moveToFirst() && c.getCount() > 0) {
        do {
          AppRecord app = new AppRecord(ItemType.APP);
          app.loadFromCursor(c);
          appList.add(app);
        } while (c.moveToNext());
      }
    } catch (Exception ex) {
      Logger3.error(TAG, ex, "Error while getting applications with auth on use.");
    } finally {
      if (c != null) c.close();
    }
    return appList;
  }

  /**
   * PLAY and CORPORATE rows whose removeAppOnSignOut column matches "1"; getFeaturedApps applies
   * the same flag to WEBAPP rows.
   */
  @Override public List<AppRecord> getWorkplaceApps() {
    Cursor c = null;
    List<AppRecord> appList = new ArrayList<AppRecord>();
    String filterQuery = "(appType =? OR appType =? ) AND removeAppOnSignOut =? ";
    String[] selectionArgs =
        new String[] {
            AppSource.CORPORATE.toCode(), AppSource.PLAY.toCode(), "1"
        };
    try {
      SQLiteDatabase database = dbHelper.getReadableDatabase();
      c = database.query("app", null, filterQuery, selectionArgs, null, null,
          null);

      if (c != null && c.moveToFirst()) {
        do {
          AppRecord app = new AppRecord(ItemType.APP);
          app.loadFromCursor(c);
          appList.add(app);
        } while (c.moveToNext());
      }
    } catch (Exception ex) {
      Logger3.error(TAG, ex, "Error getting applications to be removed on sign out.");
    } finally {
      if (c != null) c.close();
    }
    return appList;
  }

  /**
   * PLAY and CORPORATE rows whose removeOnSelectiveWipe column matches "1".
   */
  @Override public List<AppRecord> getInstalledApps() {
    Cursor c = null;
    List<AppRecord> appList = new ArrayList<AppRecord>();
    String filterQuery = "(appType =? OR appType =? ) AND removeOnSelectiveWipe =? ";
    String[] selectionArgs =
        new String[] {
            AppSource.CORPORATE.toCode(), AppSource.PLAY.toCode(), "1"
        };
    try {
      SQLiteDatabase database = dbHelper.getReadableDatabase();
      c = database.query("app", null, filterQuery, selectionArgs, null, null,
          null);

      if (c != null && c.moveToFirst()) {
        do {
          AppRecord app = new AppRecord(ItemType.APP);
          app.loadFromCursor(c);
          appList.add(app);
        } while (c.moveToNext());
      }
    } catch (Exception ex) {
      Logger3.error(TAG, ex, "Error getting applications to be removed on selective wipe.");
    } finally {
      if (c != null) c.close();
    }
    return appList;
  }

  /**
   * Uses the same filter as getPaidApps but only reports whether at least one such row exists.
   */
  @Override public boolean isSyncNeeded() {
    Cursor c = null;
    String filterQuery = "(appType =? OR appType =? ) AND authOnUse =? ";
    String[] selectionArgs =
        new String[] {
            AppSource.CORPORATE.toCode(), AppSource.PLAY.toCode(), "1"
        };
    try {
      SQLiteDatabase database = dbHelper.getReadableDatabase();
      c = database.query("app", null, filterQuery, selectionArgs, null, null,
          null);

      // The finally block closes the cursor before this value reaches the caller.
      return c != null && c.moveToFirst() && c.getCount() > 0;
    } catch (Exception ex) {
      Logger3.error(TAG, ex, "Error getting apps available with auth on use.");
    } finally {
      if (c != null) c.close();
    }
    return false;
  }

  /**
   * WEBAPP rows whose removeAppOnSignOut column matches "1".
   */
  @Override public List<AppRecord> getFeaturedApps() {
    Cursor c = null;
    List<AppRecord> appList = new ArrayList<AppRecord>();
    String filterQuery = "appType =? AND removeAppOnSignOut =? ";
    String[] selectionArgs = new String[] { AppSource.WEBAPP.toCode(), "1" };
    try {
      SQLiteDatabase database = dbHelper.getReadableDatabase();
      c = database.query("app", null, filterQuery, selectionArgs, null, null,
          null);
      if (c != null && c.moveToFirst()) {
        do {
          AppRecord app = new AppRecord(ItemType.APP);
          app.loadFromCursor(c);
          appList.add(app);
        } while (c.moveToNext());
      }
    } catch (Exception ex) {
      Logger3.error(TAG, ex, "Error getting webapps to be removed on sign out");
    } finally {
      if (c != null) c.close();
    }
    return appList;
  }

  /**
   * Collects the appPackageName of every PLAY or CORPORATE row. The set collapses repeats, so two
   * rows for one package yield one entry.
   */
  @Override public Set<String> getAppIds() {
    Cursor c = null;
    Set<String> packageNames = new HashSet<>();
    String filterQuery = "appType =? OR appType =? ";
    String[] selectionArgs = new String[] { AppSource.CORPORATE.toCode(), AppSource.PLAY.toCode() };
    try {
      SQLiteDatabase database = dbHelper.getReadableDatabase();
      // Only this one column is fetched, which is why getString reads index 0.
      String[] columns = { "appPackageName" };
      c = database.query("app", columns, filterQuery, selectionArgs, null,
          null, null);
      if (c != null && c.moveToFirst()) {
        do {
          packageNames.add(c.getString(0));
        } while (c.moveToNext());
      }
    } catch (Exception ex) {
      Logger3.error(TAG, ex, "Error getting all distributed package names.");
    } finally {
      if (c != null) c.close();
    }
    return packageNames;
  }

  /**
   * Every PLAY and CORPORATE row, with no flag filter.
   */
  @Override public List<AppRecord> getUpdatableApps() {
    Cursor c = null;
    List<AppRecord> appList = new ArrayList<AppRecord>();
    try {
      SQLiteDatabase database = dbHelper.getReadableDatabase();
      String filterQuery = "appType =? OR appType =? ";
      String[] selectionArgs =
          new String[] { AppSource.CORPORATE.toCode(), AppSource.PLAY.toCode() };

      c = database.query("app", null, filterQuery, selectionArgs, null, null,
          null);
      if (c != null && c.moveToFirst()) {
        do {
          AppRecord app = new AppRecord(ItemType.APP);
          app.loadFromCursor(c);
          appList.add(app);
        } while (c.moveToNext());
      }
    } catch (Exception ex) {
      Logger3.error(TAG, ex, "Exception while getting All Corporate Play Apps");
    } finally {
      if (c != null) c.close();
    }
    return appList;
  }

  /**
   * Returns the appPackageName stored for an appServerId, or null when there is no row or the
   * query fails.
   */
  @Override public String getAppName(String appServerId) {
    Cursor c = null;
    String packageName = null;
    try {
      SQLiteDatabase database = dbHelper.getReadableDatabase();
      String[] columns = { "appPackageName" };
      c = database.query("app", columns, "appServerId = ? ",
          new String[] { appServerId }, null, null, null);
      if (c != null && c.moveToFirst()) {
        packageName = c.getString(0);
      }
    } catch (Exception ex) {
      Logger3.error(TAG, ex, "Exception while querying for packageName with id ", appServerId);
    } finally {
      if (c != null) c.close();
    }
    return packageName;
  }

  /**
   * True when the table holds any row at all, whatever its type or status.
   */
  @Override public boolean hasPendingUpdates() {
    Cursor c = null;
    try {
      SQLiteDatabase database = dbHelper.getReadableDatabase();
      c = database.query("app", null, null, null, null, null, null);
      if (c != null && c.moveToFirst() && c.getCount() > 0) {
        Logger3.info(TAG, "Cursor for app count returned : " + c.getCount());
        return true;
      }
    } catch (Exception ex) {
      Logger3.error(TAG, ex, "Error checking if apps are available.");
    } finally {
      if (c != null) c.close();
    }
    return false;
  }

  /**
   * Delegates to hasAppStatus with filter type 4 and returns its result unchanged.
   */
  @Override public boolean isDatabaseEmpty() {
    return hasAppStatus(4);
  }

  /**
   * Counts rows matching the clause that AppQueries.buildFilter makes for this type and reports
   * whether the count is above zero.
   */
  @Override public boolean hasAppStatus(int appStatus) {
    Cursor c = null;
    // This call runs outside the try, so an exception from buildFilter reaches the caller instead
    // of being logged.
    Pair<String, String[]> filterPair = AppQueries.buildFilter(appStatus);
    String filter = filterPair.first;
    String[] params = filterPair.second;
    try {
      SQLiteDatabase database = dbHelper.getReadableDatabase();
      // The filter text is joined into the SQL, while its values are bound as arguments.
      c = database.rawQuery("SELECT COUNT(*) FROM app WHERE " + filter, params);
      // COUNT(*) always yields exactly one row, so the decision rests on its value; a count of 0
      // returns false.
      if (c != null && c.getCount() > 0) {
        c.moveToFirst();
        int appCount = c.getInt(0);
        Logger3.debug(TAG, appCount + " Apps for Filter type " + appStatus);
        return appCount > 0;
      }
    } catch (Exception ex) {
      Logger3.error(TAG, ex, "Exception getting apps for filter type : " + appStatus);
    } finally {
      if (c != null) c.close();
    }
    return false;
  }

  /**
   * Removes every row in one transaction; returns true after the delete and false when it fails.
   */
  @Override public boolean deleteAllApps() {
    SQLiteDatabase database = null;
    try {
      database = dbHelper.getWritableDatabase();
      database.beginTransaction();
      database.delete("app", null, null); // deletes all apps
      database.setTransactionSuccessful();
      Logger3.warn(TAG, "Deleted all apps. Please NOTE!!");
      // The finally block still runs endTransaction, which commits the delete before the method
      // returns.
      return true;
    } catch (Exception ex) {
      Logger3.error(TAG, ex, "Exception deleting all apps");
    } finally {
      if (database != null) database.endTransaction();
    }
    return false;
  }

  /**
   * Joins the iconDownloadUrl of each listed id, matched against appServerId, into a
   * comma-separated string. It stops once limit non-empty URLs are collected, and returns what was
   * built if an error occurs.
   */
  @Override public String buildSelection(List<String> packageList, int limit) {
    String selection = "";
    Cursor c = null;
    try {
      SQLiteDatabase database = dbHelper.getReadableDatabase();
      int counter = 0;
      String[] projection = { "iconDownloadUrl" };

      for (String packageName : packageList) {
        // The cursor from the previous iteration is closed before it is replaced; the last one is
        // closed in finally.
        if (c != null) {
          c.close();
        }
        c =
            database.query("app", projection, "appServerId = ? ",
                new String[] { packageName }, null, null, null);

        if (c != null && c.moveToFirst()) {
          String iconUrl = c.getString(0);
          if (!TextUtils.isEmpty(iconUrl)) {
            selection = selection + iconUrl;
            counter++;
          }
        }
        // A comma is appended for every id that does not end the loop, even one without a URL. For
        // ids with URLs "u1", none, "u3" and limit 2, the result is "u1,,u3". When limit is 0 or
        // less, the loop stops after the first id.
        if (counter >= limit) break;
        selection = selection + ",";
      }
      Logger3.debug(TAG, "parsed icon url list");
    } catch (Exception ex) {
      Logger3.error(TAG, ex, "Exception parsing icon url list");
    } finally {
      if (c != null) c.close();
    }
    return selection;
  }

  /**
   * Returns CORPORATE rows whose statusBitMask has the bit with value 2 set and whose
   * instantInstall column matches "1".
   */
  @Override public List<AppInfo> getAppCategories() {
    Cursor c = null;
    List<AppInfo> appList = new ArrayList<>();
    // Masking with 2 and comparing with 2 is true only when that bit is set, whatever other bits
    // hold; for example, mask 6 passes and mask 4 fails.
    String filterQuery = "((statusBitMask & ?) = ?) AND instantInstall =? AND appType=?";
    String[] selectionArgs = new String[] {
        Integer.toString(2),
        Integer.toString(2), "1",
        AppSource.CORPORATE.toCode()
    };
    try {
      SQLiteDatabase database = dbHelper.getReadableDatabase();
      c = database.query("app", null, filterQuery, selectionArgs, null, null,
          null);
      if (c != null && c.moveToFirst()) {
        do {
          AppRecord app = new AppRecord(ItemType.APP);
          app.loadFromCursor(c);
          appList.add(app);
        } while (c.moveToNext());
      }
    } catch (Exception ex) {
      Logger3.error(TAG, ex);
    } finally {
      if (c != null) c.close();
    }
    return appList;
  }
}
