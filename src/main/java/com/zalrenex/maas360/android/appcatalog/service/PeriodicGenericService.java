/*
 * Background work that an IntentService runs on its worker thread, one intent at a time, with the
 * task chosen by the intent action. The verify action compares each updatable app's stored install
 * state with the state reported by AppCatalogUtils and writes back any mismatch. The cleanup
 * action removes review data older than 30 days for every app and records the removal with a
 * marker time of 1.
 */
package com.zalrenex.maas360.android.appcatalog.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.format.DateUtils;

import java.util.List;

import unnamed.AppCatalogUtils;
import unnamed.AppDao;
import unnamed.AppDatabaseManager;
import unnamed.AppDetailDao;
import unnamed.AppRecord;
import unnamed.AppStatusInfo;
import unnamed.BitUtils;
import unnamed.CategoryDao;
import unnamed.InstallState;
import unnamed.Logger3;

/**
 * This service verifies the install status of the catalog apps and cleans up stale review data.
 */
public class PeriodicGenericService extends IntentService {

    private static final String logTag = PeriodicGenericService.class.getSimpleName();


    public PeriodicGenericService() {
        super(logTag);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null action would make the string switch throw NullPointerException.
        String action = intent.getAction();
        Logger3.info(logTag, "Starting Verifier Service " , action);
        switch(action) {
            case "com.zalrenex.appcatalog.VERIFY_APP":
                verifyApps();
                break;

            case "com.zalrenex.appcatalog.CLEANUP_APP_REVIEWS":
                cleanupReviews();
                break;

            default:
                Logger3.error(logTag, "Incorrect action specified " , action);
                break;
        }
    }

    private void cleanupReviews() {

        long currentTime = System.currentTimeMillis();
        AppDao appDao = AppDatabaseManager.getInstance().getAppDao();
        AppDetailDao detailDao = AppDatabaseManager.getInstance().getAppDetailDao();
        CategoryDao categoryDao = AppDatabaseManager.getInstance().getCategoryDao();
        List<AppRecord> records = appDao.getAllApps();
        for (AppRecord record: records) {
            String appId = record.getServerId();
            long reviewEntryTime = detailDao.getReviewWebServiceTime(appId);
            // A stored time of 1 marks reviews that were already cleaned up
            if ((currentTime < reviewEntryTime || (currentTime - reviewEntryTime) > 30 * DateUtils.DAY_IN_MILLIS) && reviewEntryTime != 1L) {
                Logger3.info(logTag, "Deleting review for " + record.getName());
                categoryDao.deleteCategory(appId);
                detailDao.setReviewWebServiceTime(appId, 1L);
            }
        }
    }

    private void verifyApps() {
        AppDao appDao = AppDatabaseManager.getInstance().getAppDao();
        List<AppRecord> records = appDao.getUpdatableApps();
        for (AppRecord record: records) {
            AppStatusInfo info = AppCatalogUtils.getInstallInfo(record);
            if (info.getStatus() != record.getStatus()) {
                Logger3.info(logTag, "Mismatch for " + record.getName() + " DB Value " + record.getStatus().name() + " PM Value " + info.getStatus().name());
                // When the recorded state was INSTALLED and the reported state is now one of the
                // not-installed states, flag 1 is added to the status mask through
                // BitUtils.addFlag before the update stores it.
                if (info.getStatus() == InstallState.FREE_NOT_INSTALLED || info.getStatus() == InstallState.PAID_NOT_INSTALLED) {
                    if (record.getStatus() == InstallState.INSTALLED) {
                        record.setStatusBitMask(BitUtils.addFlag(record.getStatusBitMask(), 1));
                    }
                }
                // Only mismatched records are written; the mask passes through unchanged unless
                // the step above added the flag.
                appDao.updateInstallStatus(record.getServerId(), info, record.getStatusBitMask());
            }
        }
    }
}
