/*
 * Stores and reads app review rows in the appReviews table of a SQLCipher database opened through
 * the shared AppDatabaseHelper, selecting rows by the appReviews_appId column. Reads turn each
 * cursor row into an AppReview through loadFromCursor, and inserts use AppReview.toContentValues.
 * Each write runs in its own transaction that commits only once setTransactionSuccessful is
 * reached, so a thrown exception rolls the change back in endTransaction. Errors are logged
 * through Logger3 and not rethrown: reads return whatever list was built so far, and failed writes
 * leave the table as it was.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class SqlAppReviewStore implements CategoryDao {

    private static final String TAG = SqlAppReviewStore.class.getSimpleName();
    private AppDatabaseHelper dbHelper;

    public SqlAppReviewStore(AppDatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * Deletes the review rows of all apps in one transaction; if opening the database throws, db
     * stays null and no transaction is ended.
     */
    @Override
    public void clearCategories() {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            db.delete("appReviews", null, null);
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            Logger3.logErrorWithException(TAG, ex, "Error while deleted all app review ");
        } finally {
            if (db != null)
                db.endTransaction();
        }
    }

    @Override
    public List<AppReview> getCategories(String appId) {
        List<AppReview> reviews = new ArrayList<AppReview>();
        Cursor cursor = null;
        try {
            String[] whereArgs = {appId};
            cursor = dbHelper.getReadableDatabase()
                    .query("appReviews", null, "appReviews_appId = ?", whereArgs, null, null, null);
            // The count check lets an empty result skip the loop; moveToNext starts before the
            // first row, so each row is read once.
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    AppReview review = new AppReview();
                    review.loadFromCursor(cursor);
                    reviews.add(review);
                }
            }
        } catch (Exception ex) {
            Logger3.logErrorWithException(TAG, ex, "Exception while getting reviews for app ", appId);
        } finally {
            // Closing in finally releases the cursor both after a normal read and after a logged
            // exception.
            if (cursor != null)
                cursor.close();
        }
        return reviews;
    }

    /**
     * Returns at most count of the app's reviews, newest first by reviewDate; for example, count 5
     * with eight stored reviews yields the five latest. The limit is passed to SQLite as text, so
     * a count of 0 yields an empty list.
     */
    @Override
    public List<AppReview> getCategoriesByType(String appId, int count) {
        List<AppReview> reviews = new ArrayList<AppReview>();
        Cursor cursor = null;
        try {
            String[] whereArgs = {appId};
            cursor = dbHelper.getReadableDatabase()
                    .query("appReviews", null, "appReviews_appId = ?", whereArgs, null, null,
                            "reviewDate DESC ", String.valueOf(count));
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    AppReview review = new AppReview();
                    review.loadFromCursor(cursor);
                    reviews.add(review);
                }
            }
        } catch (Exception ex) {
            Logger3.logErrorWithException(TAG, ex, "Exception while getting top " + count + " reviews for app ", appId);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return reviews;
    }

    /**
     * Removes only the rows of the given app, in its own transaction; errors are logged and the
     * rows stay.
     */
    @Override
    public void deleteCategory(String appId) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            String[] whereArgs = {appId};
            db.beginTransaction();
            db.delete("appReviews", "appReviews_appId = ?", whereArgs);
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            Logger3.logErrorWithException(TAG, ex, "Error while deleted app review for appId: " + appId);
        } finally {
            if (db != null)
                db.endTransaction();
        }
    }

    /**
     * Replaces all reviews of the app and returns the row id of the last insert, or -1.
     */
    @Override
    public long insertCategories(List<AppReview> reviews, String appId) {
        SQLiteDatabase db = null;
        long rowId = -1L;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            // Deleting inside the same transaction as the inserts means that if anything throws,
            // the rollback restores the old reviews as well.
            db.delete("appReviews", "appReviews_appId = ?", new String[]{appId});
            for (int i = 0; i < reviews.size(); i++) {
                AppReview review = reviews.get(i);
                if (review != null) {
                    rowId = db.insert("appReviews", null, review.toContentValues());
                    // A failed insert is only logged; the loop goes on and the other rows still
                    // commit. rowId keeps the result of the last non-null review, so for [r1, r2]
                    // it is r2's row id.
                    if (rowId == -1L) {
                        Logger3.logError(TAG, "error in parsing review in database ", review.getReviewId());
                    }
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            // Reset so any exception yields -1, even after earlier inserts succeeded; those
            // inserts are rolled back in endTransaction.
            rowId = -1L;
            Logger3.logErrorWithException(TAG, ex, "Error while inserting app reviews " + reviews.toString() + " for appId " + appId);
        } finally {
            if (db != null)
                db.endTransaction();
        }
        return rowId;
    }

}
