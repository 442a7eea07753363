/*
 * Defines the schema of the app database behind the encrypted SQLCipher helper. onCreate runs
 * eight CREATE TABLE IF NOT EXISTS statements inside one transaction, marks it successful and
 * calls the inherited markUpgraded. Any exception is logged, and the transaction is then ended
 * without a commit. onUpgrade has an empty body, so a rise in version changes no table here.
 * deleteDatabaseFile removes the file named appstore.db from the app's database directory and does
 * not use the name given to the constructor.
 */
package unnamed;

import android.content.Context;

import java.io.File;

import net.sqlcipher.database.SQLiteDatabase;

public class AppDatabaseHelper extends EncryptedSqliteHelper
{
    /**
     * Tag passed to all three Logger3 calls in this class, taken from the simple class name when
     * the class loads.
     */
    private static final String logTag = AppDatabaseHelper.class.getSimpleName();

    /**
     * Hands all four arguments to EncryptedSqliteHelper unchanged; this class adds no state of its
     * own.
     */
    public AppDatabaseHelper( final Context context, final String name, final SQLiteDatabase.CursorFactory factory, final int version )
    {
        super( context, name, factory, version );
    }

    /**
     * The catch block logs an exception and does not rethrow it, so a failing statement never
     * reaches the caller. The transaction is then ended without being marked successful, which
     * rolls back any tables created before the failure, and markUpgraded is skipped.
     */
    @Override
    public void onCreate( SQLiteDatabase db )
    {
        Logger3.info( logTag, "Creating Apps DB" );
        try
        {
            // Opened before any statement runs so the eight tables are created together or, on
            // failure, not at all.
            db.beginTransaction();

            // IF NOT EXISTS makes a rerun harmless, but an existing app table keeps the columns it
            // already has. downloadMgrId is -1 when an insert omits it. AUTOINCREMENT assigns _id,
            // so ids of deleted rows are not handed out again.
            String createApp =
                    "CREATE TABLE IF NOT EXISTS app " + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                            + "appServerId TEXT, " + "appName TEXT NOT NULL, "
                            + "appUrl TEXT, " + "iconDownloadUrl TEXT, " + "appType INTEGER, "
                            + "appPackageName TEXT, " + "versionName TEXT, " + "versionCode INTEGER, "
                            + "categoryList TEXT, " + "price TEXT, " + "numberOfCorpRatings REAL, "
                            + "corpRating REAL, " + "downloadCount REAL, " + "appSize INTEGER, "
                            + "instantInstall INTEGER, " + "sha1CheckSum TEXT, " + "sha1ChecksumEnc TEXT, "
                            + "encKey TEXT, " + "sdkVersion INTEGER, " + "installInKnox INTEGER, "
                            + "instantInstallInTransport TEXT, " + "removeAppOnSignOut INTEGER, "
                            + "removeOnMDMRemove INTEGER, " + "removeOnStopDistribution INTEGER, "
                            + "removeOnSelectiveWipe INTEGER, " + "isRemovable INTEGER, " + "source TEXT, "
                            + "publishTime REAL, " + "packageUpdateTime REAL, " + "packageUpgradeTime REAL, "
                            + "blockOnOOC INTEGER, " + "authOnUse INTEGER, " + "isFeatured INTEGER, "
                            + "featureOrder INTEGER, " + "openInFullScreen INTEGER, " + "downloadMgrId INTEGER DEFAULT -1, "
                            + "appStatus INTEGER, " + "appLastInstallTime REAL, " + "appFirstInstallTime REAL, "
                            + "appFilePath STRING, " +"reportingActionTime REAL, " + "actionId STRING, " + "statusBitMask INTEGER, "
                            + "featuredImageUrl STRING, " + "featuredName TEXT, " + "showFeaturedName INTEGER, "
                            + "copiedFromChannel INTEGER, " + "isWorkplaceApp INTEGER,"+ "isWrappedApp INTEGER)";


            // One row per bundleServerId; a second insert with the same id fails on the primary
            // key.
            String createBundle =
                    "CREATE TABLE IF NOT EXISTS appBundles( " + "bundleServerId TEXT PRIMARY KEY,"
                            + "bundleName TEXT NOT NULL," + "bundleDesc TEXT, " + "iconDownloadUrl TEXT, "
                            + "isFeaturedBundle INTEGER, " + "bundleFeaturedOrder INTEGER, "
                            + "appIconUrlList TEXT, " + "featuredImageUrl TEXT, "
                            + "featuredName TEXT, " + "showFeaturedName INTEGER "
                            + " )";

            // The composite key lets one app belong to many bundles while rejecting a second row
            // for the same app and bundle pair.
            String createBundleAppAssociation =
                    "CREATE TABLE IF NOT EXISTS bundleAppAssoc " + "( " + "bundleAssoc_appId TEXT NOT NULL,"
                            + "bundleId TEXT NOT NULL, " + "PRIMARY KEY (bundleAssoc_appId, bundleId)" + ")";

            // Same pattern as bundleAppAssoc, pairing an app id with a category name.
            String createCategoryAppAssosciation =
                    "CREATE TABLE IF NOT EXISTS categoryAppAssoc " + "( "
                            + "categoryAssoc_appId TEXT NOT NULL," + "categoryName TEXT NOT NULL, "
                            + "PRIMARY KEY (categoryAssoc_appId,categoryName " + ")" + ")";

            String createKeyValueTable = "CREATE TABLE IF NOT EXISTS keyValue " + "( " + "key TEXT PRIMARY KEY,"
                    + "value TEXT " + ")";

            // Keyed by app id plus attribute name, so each app holds at most one value per
            // attribute name.
            String createCustomAttributeTable =
                    "CREATE TABLE IF NOT EXISTS customAttribute "+"( "+"ca_appId TEXT,"+"attributeName TEXT NOT NULL,"
                            + "attributeValue TEXT," +"attributeType TEXT, " + " PRIMARY KEY (ca_appId,attributeName)"+")";

            // One detail row per app id.
            String createAppDetail = "CREATE TABLE IF NOT EXISTS appDetail "
                    + "( appDetail_appId TEXT PRIMARY KEY, description TEXT, whatsNew TEXT, " +
                    "ratingDistribution TEXT, currentUserRating INTEGER, " + "currentUserReview TEXT, "
                    + "currentUserReviewDate REAL, detailWebServiceTime REAL, "
                    + "reviewWebServiceTime REAL, playRating TEXT, playReviewCount TEXT, " + "screenshotURL TEXT " + ")";

            // Keyed on reviewId alone, so a review id cannot repeat, even under a different app
            // id.
            String createAppReviews =
                    "CREATE TABLE IF NOT EXISTS appReviews"+"( " + "appReviews_appId TEXT, " + "firstName TEXT,"
                            + "lastName TEXT," + "emailId TEXT," + "reviewDate REAL," + "reviewId TEXT,"
                            + "userRating INTEGER," + "review TEXT, " + "PRIMARY KEY (reviewId )" + ")";

            if(db.isOpen()){

                 /*
                  * Execute all the create table queries on the SQLiteDatabase
                  */
                db.execSQL( createApp );
                // None of these tables declares a foreign key, so the order of these statements
                // has no bearing on whether they succeed.
                db.execSQL( createBundle );
                db.execSQL( createBundleAppAssociation );
                db.execSQL( createCategoryAppAssosciation );
                db.execSQL( createKeyValueTable );
                db.execSQL( createCustomAttributeTable );
                db.execSQL( createAppDetail );
                db.execSQL( createAppReviews );
            }

            // And we've succeeded, let the DB know.
            db.setTransactionSuccessful();

            // Inherited from EncryptedSqliteHelper; reached only after the block above completed
            // without throwing.
            markUpgraded();
        }
        catch( Exception exception )
        {
            // Logged and swallowed; onCreate returns normally after this.
            Logger3.error( logTag, exception, "Exception while creating database!!!!!!!!!" );
        }
        finally
        {
            // Commits if setTransactionSuccessful was reached and rolls back otherwise. It sits in
            // finally so it runs on both the success path and the exception path.
            db.endTransaction();
        }
    }

    /**
     * Empty body, so this class alters no table when the version number rises.
     */
    @Override
    public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion )
    {
    }

    /**
     * Builds the path with context.getDatabasePath for the fixed name appstore.db and deletes only
     * that one file. When the file is absent, nothing is logged or deleted.
     */
    public static void deleteDatabaseFile( Context context )
    {
        String dbPath = context.getDatabasePath( "appstore.db" ).getPath();

        File dbFile = new File( dbPath );
        if( dbFile.exists() )
        {
            Logger3.warn( logTag, "Deleting db file " + dbPath );
            dbFile.delete();
        }
    }
}
