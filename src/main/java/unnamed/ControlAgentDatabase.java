/*
 * Creates and migrates the schema of the control agent's encrypted SQLite store. onCreate builds
 * the tables and columns in one transaction and records 113 as the data version. onUpgrade walks
 * every version number after oldVersion up to newVersion and runs the statements of the matching
 * switch case inside a single transaction. Both paths go through setKeyStatus, which writes the
 * number to the private preferences file ControlAgentDbMigration under DataVersion and mirrors it
 * in dataVersion; onUpgrade stores oldVersion there before any step runs. A failing statement
 * rolls back everything that call did, is logged, and is not rethrown. The remaining methods
 * report those versions and the upgraded flag, pass the device id from CryptoHelper to
 * upgradeDatabase, and list entries through SqlErrorLogStore.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabase.CursorFactory;

/**
 * Control agent storage db
 */
public class ControlAgentDatabase extends EncryptedSqliteHelper {

	/**
	 * Tag taken from DeviceUtils.getSimpleClassName for this class and passed to every Logger3
	 * call here, so all create and upgrade messages share one source label.
	 */
	private static String logTag12 = DeviceUtils.getSimpleClassName(ControlAgentDatabase.class);
	/**
	 * Set to true only at the end of onUpgrade, after every step has run without an exception;
	 * nothing in this class sets it back to false, and resolveKey returns it.
	 */
	private boolean upgraded = false;
	/**
	 * Kept for setKeyStatus, which opens the preferences file through it, and for refreshDatabase,
	 * which passes it to CryptoHelper to get the device id.
	 */
	private Context context2;
	/**
	 * In-memory copy of the DataVersion preference. The two-argument constructor loads it, and
	 * setKeyStatus updates it together with the stored value; after the one-argument constructor
	 * it holds the int default 0 until setKeyStatus runs.
	 */
	private int dataVersion;
	
	/**
	 * Opens ControlAgent.db with the default cursor factory at schema version 113, which matches
	 * the highest onUpgrade case and the setKeyStatus(113) call in onCreate. A new version number
	 * needs statements both in a new onUpgrade case and in onCreate, because onCreate gets only
	 * its own statements and not the onUpgrade loop.
	 */
	public ControlAgentDatabase(Context context) {
		super(context, "ControlAgent.db", null, 113);
		// This constructor does not read the preferences, so getDataVersion returns 0 until
		// onCreate or onUpgrade calls setKeyStatus.
		context2 = context;

	}
	
	/**
	 * Lets the caller choose the file name, cursor factory and target version, and loads the last
	 * recorded data version at once.
	 */
	public ControlAgentDatabase (Context context, 	String name, CursorFactory factory, int version)  {
		super(context, name, factory, version);
		context2 = context;
		  // This is the same file and key that setKeyStatus writes, so the value read here is
		  // whatever the last onCreate or onUpgrade on this device recorded.
		  SharedPreferences sharedPreference=context.getSharedPreferences("ControlAgentDbMigration",Context.MODE_PRIVATE);
		// -1 means setKeyStatus has never written the key on this device, so it does not stand for
		// any real schema version.
		dataVersion = sharedPreference.getInt("DataVersion", -1);
        
	}

	/**
	 * Builds the schema for a database file that has no tables yet. Every statement runs in one
	 * transaction. Each ALTER TABLE comes after the CREATE of its table, because adding a column
	 * needs the table to exist and fails if the column is already there. When every statement
	 * succeeds, the method calls markUpgraded, records 113 through setKeyStatus and commits. When
	 * any statement throws, the catch blocks log it, setTransactionSuccessful is skipped, and
	 * endTransaction rolls back every table created in this call. The exception is not rethrown,
	 * so the caller sees onCreate return normally even then.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		Logger3.info(logTag12, "Creating database with Version 113");
		
		try {
			// The transaction turns the long run of statements below into one unit: either the
			// commit keeps all of them or the rollback removes all of them.
			db.beginTransaction();
         	
			// When the handle is closed, no statement runs and only an error is logged. Control
			// still reaches setTransactionSuccessful below, so the call ends without tables and
			// without recording version 113.
			if(db.isOpen()) {
				// The main. prefix names the primary attached database. Its message_type primary
				// key allows one queued row per message type.
				db.execSQL("CREATE TABLE main.uploadqueue (priority integer,message_type varchar PRIMARY KEY,message_data varchar,message_creation_time date,last_message_upload_time date,message_upload_status varchar,error_code integer,error_description varchar);");
				// The composite primary key lets the same action_id appear again when its
				// publish_time differs.
				db.execSQL("CREATE TABLE main.action (action_type integer,action_id varchar, action_name varchar, publish_time date, action_data varchar,action_execution_time date,action_download_time date, action_priority integer, action_status varchar, action_result varchar, PRIMARY KEY (action_id,publish_time));");
				db.execSQL("CREATE TABLE userprofile (key text,value text,PRIMARY KEY (key));");
				// IF NOT EXISTS makes this CREATE a no-op when media already exists. The plain
				// CREATE TABLE statements above and below throw instead in that case, which sends
				// control to the catch.
				db.execSQL("CREATE TABLE IF NOT EXISTS media (_id INTEGER PRIMARY KEY AUTOINCREMENT,_app_id TEXT,_name TEXT,_type TEXT,_source TEXT,_downloadUrl TEXT,_iconUrl TEXT,_desc TEXT,_publishTime REAL,_sha1 TEXT,_encsha1 INTEGER,_enckey INTEGER,_authrequired INTEGER,_username TEXT,_password INTEGER,_authType INTEGER,_data TEXT,_manifestdata TEXT,_size REAL,_status INTEGER,_error INTEGER,_reason TEXT, _filename TEXT,_creationTime REAL,_modifiedTime REAL,_actionIds TEXT,_marketAppId TEXT)");
				db.execSQL("CREATE TABLE IF NOT EXISTS download (_id INTEGER PRIMARY KEY AUTOINCREMENT,_mediaId TEXT,_downloadStatus INTEGER,_totalSize INTEGER,_percentage INTEGER,_notes TEXT,FOREIGN KEY (_mediaId) REFERENCES media(_app_id))");
				db.execSQL("CREATE TABLE IF NOT EXISTS errorlog (_id INTEGER PRIMARY KEY AUTOINCREMENT, error_time DATE, class_name TEXT, method_name TEXT, package_id TEXT, error_message TEXT)");
				db.execSQL("CREATE TABLE IF NOT EXISTS  mobilecounter ( _id INTEGER PRIMARY KEY AUTOINCREMENT, starttime DATE, startrx LONG, starttx LONG, currentrx LONG, currenttx LONG, usagegroup TEXT, country TEXT, carrier TEXT, updatetime DATE  )");
				db.execSQL("CREATE TABLE IF NOT EXISTS  datausage ( _id INTEGER PRIMARY KEY AUTOINCREMENT, starttime DATE, endtime DATE, rx LONG, tx LONG, usagegroup TEXT, country TEXT, carrier TEXT, interfacenm TEXT  )");
				db.execSQL("CREATE TABLE IF NOT EXISTS action_req (  _id INTEGER PRIMARY KEY AUTOINCREMENT,  action_name TEXT,  action_req_id TEXT,  state TEXT,  version TEXT,  publish_date DATE,  expire_date DATE,  min_core_version TEXT )");
				// Has no IF NOT EXISTS, so an existing action_req_params table raises an
				// SQLException and rolls back the whole onCreate.
				db.execSQL("CREATE TABLE action_req_params (  action_req_id TEXT,  param_name TEXT,  param_value TEXT )");
				db.execSQL("CREATE TABLE action_req_dyn_params (  action_req_id TEXT,  type TEXT,  param_info CLOB )");
				// The run of media columns starts here. SQLite's ALTER TABLE ADD cannot add more
				// than one column at a time, so each column needs its own statement.
				db.execSQL("ALTER TABLE media ADD _screenShotsUrl TEXT");
				db.execSQL("ALTER TABLE media ADD _category TEXT");
				db.execSQL("ALTER TABLE media ADD _appPrice TEXT");
				db.execSQL("ALTER TABLE media ADD _appRating TEXT");
				db.execSQL("ALTER TABLE media ADD _enforceAuth TEXT");
				db.execSQL("CREATE TABLE IF NOT EXISTS mediatags ( mediaId TEXT, tagName TEXT,  PRIMARY KEY(mediaId, tagName))");
				db.execSQL("CREATE TABLE IF NOT EXISTS messages (  _id INTEGER PRIMARY KEY AUTOINCREMENT,  subject TEXT,  message TEXT,  sender TEXT,  receivedtime TEXT,  status INTEGER )");
				db.execSQL("ALTER TABLE mediatags ADD tagType TEXT");
				db.execSQL("ALTER TABLE media ADD _categories TEXT");
				db.execSQL("ALTER TABLE media ADD _instantInstall TEXT");
				db.execSQL("ALTER TABLE media ADD _authOnUse TEXT");
				db.execSQL("ALTER TABLE media ADD _docRevision TEXT");
				db.execSQL("ALTER TABLE media ADD _updateRequired TEXT");
				db.execSQL("ALTER TABLE media ADD _blockWhenOOC TEXT");
				db.execSQL("ALTER TABLE media ADD _remOnMDMRem TEXT");
				db.execSQL("ALTER TABLE media ADD _remOnSelWipe TEXT");
				db.execSQL("ALTER TABLE media ADD _instantDownloadTransportType TEXT");
				// certItems is keyed by template_id alone, so storing a second certificate with
				// the same template_id conflicts with the first.
				db.execSQL("CREATE TABLE IF NOT EXISTS certItems (template_id text,cert_data text,cert_name text,cert_password text,cert_data_new text,PRIMARY KEY (template_id));");
				db.execSQL("ALTER TABLE media ADD _recentAccessedTime REAL");
				db.execSQL("CREATE TABLE IF NOT EXISTS proximity (proximityId text,proximityName text,address text,lastCheckinTime text,checkedinStatus int,latitude float, longitude float, radius float, groupid text, PRIMARY KEY (proximityId));");
				db.execSQL("ALTER TABLE media ADD _restrictShare Text");
				// certItems must already exist, so this ALTER has to stay below the certItems
				// CREATE two statements above.
				db.execSQL("ALTER TABLE certItems ADD template_name Text");
				db.execSQL("CREATE TABLE IF NOT EXISTS docKeyStore ( source text, doc_id text, encrKey text, padding int, PRIMARY KEY (source, doc_id));");
				db.execSQL("ALTER TABLE media ADD _encryptionType TEXT");
				db.execSQL("CREATE TABLE IF NOT EXISTS downloaded_docs ( _id INTEGER PRIMARY KEY AUTOINCREMENT, displayName text, fileName text, fileSize long, recentAccessedTime long, downloadTime long, _data text, favorite int);");
				// The UNIQUE pair lets one setting id appear under several setting types, but only
				// once per type.
				db.execSQL("CREATE TABLE IF NOT EXISTS settings_status ( _id INTEGER PRIMARY KEY AUTOINCREMENT, _settingType text, _settingId text, _statusCode int,  UNIQUE (_settingType, _settingId));");
				db.execSQL("CREATE TABLE  IF NOT EXISTS main.locationuploadqueue ( message_data varchar, message_creation_time date, last_message_upload_time date, message_upload_status varchar, error_code integer, error_description varchar,  PRIMARY KEY (message_creation_time));");
				// Because of the DEFAULT, any row inserted without a cert_source gets the text
				// 'action'.
				db.execSQL("ALTER TABLE certItems ADD cert_source Text default 'action'");
				db.execSQL("CREATE TABLE IF NOT EXISTS brandable_elements(name TEXT, lastupdatedtime TEXT, text TEXT, url TEXT, filepath TEXT)");
				db.execSQL("CREATE TABLE IF NOT EXISTS uploadlimit ( messageType TEXT PRIMARY KEY, uploadlimit INTEGER, currentcount INTEGER, lastuploadedcrc TEXT, lastUploadTime TEXT );");
				// This column is added to the queue created a few statements above, so it depends
				// on that statement running first.
				db.execSQL("ALTER TABLE locationuploadqueue add isgeofencing TEXT");
				// The DEFAULT -1 applies to rows inserted without a value for _downloadManagerId.
				db.execSQL("ALTER TABLE  media ADD _downloadManagerId INTEGER DEFAULT -1");
				db.execSQL("ALTER TABLE media ADD _docType TEXT");
				db.execSQL("ALTER TABLE media ADD _parentId TEXT");
				db.execSQL("ALTER TABLE media ADD _settingsBitMask INTEGER");
				db.execSQL("ALTER TABLE media ADD _folderPath TEXT");
				db.execSQL("ALTER TABLE media ADD _shareId TEXT");
				db.execSQL("ALTER TABLE media ADD _shareType TEXT");
				db.execSQL("ALTER TABLE media ADD _folderItemCount TEXT");

				db.execSQL("CREATE TABLE IF NOT EXISTS installed_apps ( _id INTEGER PRIMARY KEY AUTOINCREMENT, _appId TEXT, _name TEXT, _appVersion TEXT, _dateAppUpdated LONG, _vendorName TEXT, _vendorRiskRating INTEGER, _ratingUpdatedTime LONG, _ratingAttemptedCount INTEGER, _lastAttemptedTime LONG );");
				db.execSQL("ALTER TABLE media ADD _remOnStoDis TEXT");
				db.execSQL("ALTER TABLE media ADD _folderSyncedTime REAL");
				db.execSQL("CREATE TABLE IF NOT EXISTS sharedInterAppSecret (clientPackageName TEXT PRIMARY KEY, sharedKey TEXT );");
				db.execSQL("CREATE TABLE IF NOT EXISTS genericDownloads (downloadSource INTEGER, downloadTag TEXT, downloadManagerId INTEGER, PRIMARY KEY (downloadSource, downloadTag) );");
				// The DEFAULT 0 fills the new column for rows inserted without a value.
				db.execSQL("ALTER TABLE media ADD _isKnoxApp INTEGER DEFAULT 0");
				db.execSQL("ALTER TABLE settings_status ADD _errorCode INTEGER");
				db.execSQL("ALTER TABLE media ADD _removeOnSignOut TEXT");
				// Runs a query held in DatabaseQueries. The next statement alters docKeyStore, so
				// both belong after the docKeyStore CREATE.
				db.execSQL(DatabaseQueries.alterDocKeyStoreQuery);
				db.execSQL("ALTER TABLE docKeyStore ADD iv TEXT");
				db.execSQL("ALTER TABLE media ADD _installViaPlay TEXT");
				db.execSQL("ALTER TABLE sharedInterAppSecret ADD sdkVersion INTEGER ");
				db.execSQL("ALTER TABLE sharedInterAppSecret ADD encKey TEXT ");
				db.execSQL("CREATE TABLE IF NOT EXISTS settingstitle ( _key TEXT PRIMARY KEY, _isEnabled INTEGER, _name TEXT, _description INTEGER, _order INTEGER ) ");
                db.execSQL("CREATE TABLE IF NOT EXISTS settingsoutofcompliance ( _key TEXT, _buttontype INTEGER, _details TEXT, _intentkey TEXT, _intentextra TEXT, _displaysummary TEXT, _displaytext TEXT, _inprogress TEXT, _installalways TEXT, _launchaction TEXT, _launchtype INTEGER, _name TEXT, _priority INTEGER, _warningtext TEXT, _warningtitle TEXT ) ");
                db.execSQL("CREATE TABLE IF NOT EXISTS appStatusDetails ( _id INTEGER PRIMARY KEY AUTOINCREMENT, bundleId TEXT UNIQUE NOT NULL, versionCode TEXT, upgradeMsg TEXT, blockedStatusReceivedTime REAL DEFAULT '0', appStatus TEXT  ) ");
                db.execSQL("ALTER TABLE sharedInterAppSecret ADD licenseKey TEXT ");
                db.execSQL("ALTER TABLE sharedInterAppSecret ADD developerKey TEXT ");
                // Another query held in DatabaseQueries. onUpgrade runs the same query in its
                // version 109 step.
                db.execSQL(DatabaseQueries.createDpcAppConfigsQuery);
				db.execSQL("CREATE TABLE IF NOT EXISTS policyApplicabilityDetails ( policy_id INTEGER PRIMARY KEY , type TEXT NOT NULL, data TEXT  ) ");
                db.execSQL("CREATE TABLE IF NOT EXISTS whiteListTable ( _id INTEGER PRIMARY KEY AUTOINCREMENT, ruleList TEXT  ) ");
                db.execSQL("CREATE TABLE IF NOT EXISTS analytics_table ( _id INTEGER PRIMARY KEY AUTOINCREMENT, application_id TEXT UNIQUE  NOT NULL, analytics_data BLOB NOT NULL, app_sdk_version INTEGER, is_processed INTEGER ) ");
				// This is the version 113 column. It must follow the genericDownloads CREATE a few
				// lines above.
				db.execSQL("ALTER TABLE genericDownloads ADD downloadUrl TEXT");

				Logger3.info(logTag12, "Creating database complete");
				// markUpgraded is not declared in this file. It is reached only after every
				// statement above succeeded on an open handle.
				markUpgraded();
                // The preferences write commits on its own, before the database transaction does,
                // and does not take part in that transaction.
                setKeyStatus(113);
                } else {
				Logger3.error(logTag12, "Database not open while executing onCreate ");
			}
			// Reached whether or not the handle was open, but not after any exception, which jumps
			// straight to a catch.
			db.setTransactionSuccessful();
			Logger3.info(logTag12, "Creating database complete");
			
		}  catch (SQLException e) {
			Logger3.warn(logTag12, e,"SQLException. Something probably wrong in query");
		}  catch (Exception e) {
			Logger3.error(logTag12, e);
		} finally {
			// Commits when setTransactionSuccessful was reached and rolls back otherwise. It
			// always runs, so the transaction opened above is never left pending.
			db.endTransaction();
		}
	}

	/**
	 * Brings an existing file from oldVersion to newVersion one version at a time. For each i in
	 * the range, the switch runs the step for that number. Numbers with no case, such as 1, 10 to
	 * 99, 111 and 112, do nothing. Every step runs in one transaction. Any exception ends the
	 * loop, rolls back every step of this call and leaves upgraded false, and the method still
	 * returns normally.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logger3.info(logTag12, "upgrading database from old version: " + oldVersion + ", new version: " + newVersion );
		// Goes to the upgrade log file through Logger3, which keeps a separate trail of each step.
		// Each case below adds its own line to that trail.
		Logger3.logToUpgradeFile(logTag12, "Upgrading Control Agent database from old version: " + oldVersion + ", new version: "+ newVersion );
		// Records the starting version before any SQL runs. This write is outside the transaction
		// and is kept even when the steps below roll back. For example, an upgrade from 105 to 113
		// stores 105.
		setKeyStatus(oldVersion);
		
		try {
			// One transaction covers every version step. An upgrade from 2 to 113 is therefore
			// either applied in full or not at all.
			db.beginTransaction();
			// Starts one past the old version and includes newVersion. For example, from 108 to
			// 113, i takes 109 (drop emailAccounts and create tables), 110 (analytics table), 111
			// and 112 (no case, nothing runs), then 113 (genericDownloads column).
			for (int i = oldVersion+1;i <= newVersion; i++) {
				switch (i)
				{
				case 2:
						Logger3.info(logTag12, "MEDIA :Upgrading the database From:" + oldVersion + " To:" + i );
						Logger3.logToUpgradeFile(logTag12,"MEDIA :Upgrading the database From:" + oldVersion + " To:" + i);
				
						if (db.isOpen()) { 
		                     // The IF NOT EXISTS clauses let this step pass when media or download
		                     // already exist.
		                     db.execSQL("CREATE TABLE IF NOT EXISTS media (_id INTEGER PRIMARY KEY AUTOINCREMENT,_app_id TEXT,_name TEXT,_type TEXT,_source TEXT,_downloadUrl TEXT,_iconUrl TEXT,_desc TEXT,_publishTime REAL,_sha1 TEXT,_encsha1 INTEGER,_enckey INTEGER,_authrequired INTEGER,_username TEXT,_password INTEGER,_authType INTEGER,_data TEXT,_manifestdata TEXT,_size REAL,_status INTEGER,_error INTEGER,_reason TEXT, _filename TEXT,_creationTime REAL,_modifiedTime REAL,_actionIds TEXT,_marketAppId TEXT)");

		                     Logger3.logToUpgradeFile( logTag12, "V2 CREAT_MEDIA sql executed");
			                 
			                 db.execSQL("CREATE TABLE IF NOT EXISTS download (_id INTEGER PRIMARY KEY AUTOINCREMENT,_mediaId TEXT,_downloadStatus INTEGER,_totalSize INTEGER,_percentage INTEGER,_notes TEXT,FOREIGN KEY (_mediaId) REFERENCES media(_app_id))");

			                 Logger3.logToUpgradeFile( logTag12,	"V2 CREAT DOWNLOADS sql executed");
						} else {
							Logger3.error(logTag12,	"Database not open while executing upgrade for version "	+ i);
							Logger3.logToUpgradeFile(logTag12,	"Database not open while executing upgrade for version "+ i);
						}
				
						break;
				
				case 3:
						Logger3.info(logTag12, "ACCOUNTS :Upgrading the database From:" + oldVersion + " To:" + i);
						Logger3.logToUpgradeFile(logTag12, "ACCOUNTS :Upgrading the database From:" + oldVersion + " To:"+ i);

						if (db.isOpen()) {
	                        // The version 109 step drops this table. An upgrade that starts below
	                        // 3 therefore creates it and drops it again within the same
	                        // transaction.
	                        db.execSQL("CREATE TABLE IF NOT EXISTS  emailAccounts ( _id INTEGER PRIMARY KEY AUTOINCREMENT, accountName TEXT,accountType TEXT,emailAddress TEXT,accountCreationTime REAL,status INTEGER,isConfiguredByMaas TEXT,packageId TEXT,isExchange TEXT)");
	                        Logger3.logToUpgradeFile(logTag12, "V3 CREATE EXCHANGE_ACCOUNTS sql executed");
						} else {
							Logger3.error(logTag12,"Database not open while executing upgrade for version "+ i);
							Logger3.logToUpgradeFile( logTag12,	"Database not open while executing upgrade for version "+ i);
						}

						break;
					
				case 4:
						Logger3.info(logTag12, "TEM :Upgrading the database From:" + oldVersion + " To:" + i );
						Logger3.logToUpgradeFile(logTag12,"TEM :Upgrading the database From:" + oldVersion + " To:" + i);
				
						if (db.isOpen()) 
						{ 
		                     db.execSQL("CREATE TABLE IF NOT EXISTS  mobilecounter ( _id INTEGER PRIMARY KEY AUTOINCREMENT, starttime DATE, startrx LONG, starttx LONG, currentrx LONG, currenttx LONG, usagegroup TEXT, country TEXT, carrier TEXT, updatetime DATE  )");
		                     Logger3.logToUpgradeFile( logTag12, "V4_CREATE MOBILE_COUNTER sql executed");
		                     
		                     db.execSQL("CREATE TABLE IF NOT EXISTS  datausage ( _id INTEGER PRIMARY KEY AUTOINCREMENT, starttime DATE, endtime DATE, rx LONG, tx LONG, usagegroup TEXT, country TEXT, carrier TEXT, interfacenm TEXT  )");
		                     Logger3.logToUpgradeFile(logTag12, "V4_CREATE DATA_USAGE sql executed");
		                     
		                     // Every statement in this step except the two plain CREATE TABLE
		                     // statements below is a no-op when its table already exists.
		                     db.execSQL("CREATE TABLE IF NOT EXISTS errorlog (_id INTEGER PRIMARY KEY AUTOINCREMENT, error_time DATE, class_name TEXT, method_name TEXT, package_id TEXT, error_message TEXT)");
		                     Logger3.logToUpgradeFile(logTag12, "V4_CREATE_ERROR_LOGS sql executed");
		                     
		                     db.execSQL("CREATE TABLE IF NOT EXISTS action_req (  _id INTEGER PRIMARY KEY AUTOINCREMENT,  action_name TEXT,  action_req_id TEXT,  state TEXT,  version TEXT,  publish_date DATE,  expire_date DATE,  min_core_version TEXT )");
		                     Logger3.logToUpgradeFile(logTag12, "V4_CREATE_ACTION_REQ sql executed");
		                     
		                     // Has no IF NOT EXISTS. When action_req_params already exists, this
		                     // throws, and the whole upgrade from oldVersion rolls back.
		                     db.execSQL("CREATE TABLE action_req_params (  action_req_id TEXT,  param_name TEXT,  param_value TEXT )");
		                     Logger3.logToUpgradeFile(logTag12, "V4_CREATE_ACTION_REQ_PARAM sql executed");
		                     
		                     db.execSQL("CREATE TABLE action_req_dyn_params (  action_req_id TEXT,  type TEXT,  param_info CLOB )");
		                     Logger3.logToUpgradeFile(logTag12, "V4_CREATE_ACTION_REQ_DYN_PARAM sql executed");
						} 
						else 
						{
							Logger3.error(logTag12,"Database not open while executing upgrade for version " + i);
							Logger3.logToUpgradeFile(logTag12,"Database not open while executing upgrade for version "	+ i);
						}
					
						break;
				case 5:
		                 if(db.isOpen()) { 
		                		
		                     // The media table comes from the version 2 step. ALTER TABLE ADD
		                     // fails when the column is already present, so any of these lines can
		                     // abort the upgrade on a file that already has the column.
		                     db.execSQL("ALTER TABLE media ADD _screenShotsUrl TEXT");
		                     Logger3.logToUpgradeFile( logTag12, "V5_ALTER_MEDIA ADD s sql executed");
							
		                     db.execSQL("ALTER TABLE media ADD _category TEXT");
		                     Logger3.logToUpgradeFile( logTag12, "V5_ALTER_MEDIA_ADD c sql executed");

		                     db.execSQL("ALTER TABLE media ADD _appPrice TEXT");
		                     Logger3.logToUpgradeFile( logTag12, "V5_ALTER_MEDIA_ADD a sql executed");

		                     db.execSQL("ALTER TABLE media ADD _appRating TEXT");
		                     Logger3.logToUpgradeFile( logTag12, "V5_ALTER_MEDIA_ADD ar sql executed");

		                     db.execSQL("ALTER TABLE media ADD _enforceAuth TEXT");
		                     Logger3.logToUpgradeFile( logTag12,"V5_ALTER_MEDIA_ADD e sql executed");
							
		                     db.execSQL("CREATE TABLE IF NOT EXISTS mediatags ( mediaId TEXT, tagName TEXT,  PRIMARY KEY(mediaId, tagName))");
		                     Logger3.logToUpgradeFile( logTag12,"V5_CREATE_MEDIA_TAGS sql executed");
							
		                     db.execSQL("CREATE TABLE IF NOT EXISTS messages (  _id INTEGER PRIMARY KEY AUTOINCREMENT,  subject TEXT,  message TEXT,  sender TEXT,  receivedtime TEXT,  status INTEGER )");
		                     Logger3.logToUpgradeFile( logTag12,"V5_CREATE_MESSAGES sql executed");
		                 }else{
							Logger3.error(logTag12,"Database not open while executing upgrade for version " + i);
							Logger3.logToUpgradeFile( logTag12,
									"Database not open while executing upgrade for version "+ i);
									   }
		            break;
		        case 6:
		                 if(db.isOpen()) { 
		                     // Depends on mediatags from the version 5 step, which runs earlier in
		                     // the same loop when the upgrade starts below 5.
		                     db.execSQL("ALTER TABLE mediatags ADD tagType TEXT");
		                     Logger3.logToUpgradeFile( logTag12, "V6_ALTER_MEDIA_TAGS ADD s sql executed");
								
		                     db.execSQL("ALTER TABLE media ADD _categories TEXT");
		                     Logger3.logToUpgradeFile( logTag12, "V6_ALTER_MEDIA_ADD c sql executed");
		                     
		                     db.execSQL("ALTER TABLE media ADD _instantInstall TEXT");
		                     Logger3.logToUpgradeFile( logTag12, "V6_ALTER_MEDIA_ADD i sql executed");
								
		                     db.execSQL("ALTER TABLE media ADD _authOnUse TEXT");
		                     Logger3.logToUpgradeFile( logTag12, "V6_ALTER_MEDIA_ADD a sql executed");
								
		                     db.execSQL("ALTER TABLE media ADD _docRevision TEXT");
		                     Logger3.logToUpgradeFile( logTag12, "V6_ALTER_MEDIA_ADD d sql executed");
								
		                     db.execSQL("ALTER TABLE media ADD _updateRequired TEXT");
		                     Logger3.logToUpgradeFile( logTag12, "V6_ALTER_MEDIA_ADD u sql executed");
								
		                     db.execSQL("ALTER TABLE media ADD _blockWhenOOC TEXT");
		                     Logger3.logToUpgradeFile( logTag12, "V6_ALTER_MEDIA_ADD b sql executed");
								
		                     db.execSQL("ALTER TABLE media ADD _remOnMDMRem TEXT");
		                     Logger3.logToUpgradeFile( logTag12, "V6_ALTER_MEDIA_ADD r sql executed");

		                     db.execSQL("ALTER TABLE media ADD _remOnSelWipe TEXT");
		                     Logger3.logToUpgradeFile( logTag12, "V6_ALTER_MEDIA_ADD s sql executed");

		                     db.execSQL("ALTER TABLE media ADD _instantDownloadTransportType TEXT");
		                     Logger3.logToUpgradeFile( logTag12, "V6_ALTER_MEDIA_ADD it sql executed");
		                 }else{
							Logger3.error(logTag12,"Database not open while executing upgrade for version " + i);
							Logger3.logToUpgradeFile( logTag12,
									"Database not open while executing upgrade for version "+ i);
									   }
		            break;
		            
		        case 7:
	                 if(db.isOpen()) { 
	                     // certItems is keyed by template_id alone. The version 9 and 101 steps
	                     // add columns to it.
	                     db.execSQL("CREATE TABLE IF NOT EXISTS certItems (template_id text,cert_data text,cert_name text,cert_password text,cert_data_new text,PRIMARY KEY (template_id));");
	                     Logger3.logToUpgradeFile( logTag12, "V7_CREATE_CERT_ITEMS sql executed");
	                 }
	                 else{
						Logger3.error(logTag12,"Database not open while executing upgrade for version " + i);
						Logger3.logToUpgradeFile( logTag12,
								"Database not open while executing upgrade for version "+ i);
								   }
	            break;
	            
		        case 8:
	                 if(db.isOpen()) { 
	                     // A REAL column for the access time, next to the other REAL time columns
	                     // of media.
	                     db.execSQL("ALTER TABLE media ADD _recentAccessedTime REAL");
	                     Logger3.logToUpgradeFile( logTag12, "V8_ALTER_MEDIA_TABLE_ADD r sql executed");
	                     
	                     db.execSQL("CREATE TABLE IF NOT EXISTS proximity (proximityId text,proximityName text,address text,lastCheckinTime text,checkedinStatus int,latitude float, longitude float, radius float, groupid text, PRIMARY KEY (proximityId));");
	                     Logger3.logToUpgradeFile( logTag12, "V8_CREATE_PROXIMITY sql executed");
	                 }
	                 else{
						Logger3.error(logTag12,"Database not open while executing upgrade for version " + i);
						Logger3.logToUpgradeFile( logTag12,
								"Database not open while executing upgrade for version "+ i);
								   }
	            break;
	            
		        case 9:
	                 if(db.isOpen()) {
	                     db.execSQL("ALTER TABLE media ADD _restrictShare Text");
	                     Logger3.logToUpgradeFile( logTag12, "V9_ALTER_MEDIA_ADD r sql executed");
	                     
	                     // Needs certItems from the version 7 step. An upgrade that starts at 7 or
	                     // later relies on that table already being in the file.
	                     db.execSQL("ALTER TABLE certItems ADD template_name Text");
	                     Logger3.logToUpgradeFile( logTag12, "V9_ALTER_CERTI_TEMS_ADD c sql executed");
	                 }
	                 else{
						Logger3.error(logTag12,"Database not open while executing upgrade for version " + i);
						Logger3.logToUpgradeFile( logTag12,
								"Database not open while executing upgrade for version "+ i);
								   }
	            break;


                // The loop passes through 10 to 99 with no matching case, so an upgrade from 9
                // moves straight from this step's predecessor to this one.
                case 100:
                    if (db.isOpen()) {
                        db.execSQL("ALTER TABLE media ADD _encryptionType TEXT");
                        Logger3.logToUpgradeFile( logTag12, "V100_ALTER_MEDIA_ADD e sql executed");

                        db.execSQL("CREATE TABLE IF NOT EXISTS docKeyStore ( source text, doc_id text, encrKey text, padding int, PRIMARY KEY (source, doc_id));");
                        Logger3.logToUpgradeFile( logTag12, "V100_CREATE_SECURE_VIEWER_KEY sql executed");

                        db.execSQL("CREATE TABLE IF NOT EXISTS downloaded_docs ( _id INTEGER PRIMARY KEY AUTOINCREMENT, displayName text, fileName text, fileSize long, recentAccessedTime long, downloadTime long, _data text, favorite int);");
                        Logger3.logToUpgradeFile( logTag12, "V100_CREATE_DOWNLOADED_DOCS_KEY sql executed");

                        db.execSQL("CREATE TABLE IF NOT EXISTS settings_status ( _id INTEGER PRIMARY KEY AUTOINCREMENT, _settingType text, _settingId text, _statusCode int,  UNIQUE (_settingType, _settingId));");
                        Logger3.logToUpgradeFile( logTag12, "V100_CREATE_SETTINGS_STATUS sql executed");
                    }
                    else{
                        Logger3.error(logTag12,"Database not open while executing upgrade for version " + i);
                        Logger3.logToUpgradeFile( logTag12,
                                "Database not open while executing upgrade for version "+ i);
                    }
                    break;


                case 101:
					if(db.isOpen()) {
						// Keyed by message_creation_time, so two queued location messages with the
						// same creation time conflict.
						db.execSQL("CREATE TABLE  IF NOT EXISTS main.locationuploadqueue ( message_data varchar, message_creation_time date, last_message_upload_time date, message_upload_status varchar, error_code integer, error_description varchar,  PRIMARY KEY (message_creation_time));");
						Logger3.logToUpgradeFile( logTag12, "V101_CREATE_LOCATION_PAYLOAD sql executed");

						// The DEFAULT gives every existing certItems row the text 'action' in the
						// new cert_source column, as SQLite fills a new column with its default.
						db.execSQL("ALTER TABLE certItems ADD cert_source Text default 'action'");
						Logger3.logToUpgradeFile( logTag12, "V101_ALTER_CERT_ITEMS_ADD c sql executed");
				    }  else {
						Logger3.error(logTag12,	"Database not open while executing upgrade for version " + i);
						Logger3.logToUpgradeFile( logTag12,	"Database not open while executing upgrade for version " + i);
					}
					break;



                case 102:
                    if(db.isOpen()) {
                        Logger3.info(logTag12, "Upgrading the database for 4.40 version");
                        Logger3.logToUpgradeFile(logTag12, "Upgrading the database for 4.40 version");

                        // Existing media rows read -1 in this new column, because of its DEFAULT.
                        db.execSQL("ALTER TABLE  media ADD _downloadManagerId INTEGER DEFAULT -1");
                        Logger3.logToUpgradeFile( logTag12, "V102_ALTER_MEDIA_ADD dm sql executed");

                        db.execSQL("ALTER TABLE media ADD _docType TEXT");
                        Logger3.logToUpgradeFile( logTag12, "V102_ALTER_MEDIA_ADD dt sql executed");

                        db.execSQL("ALTER TABLE media ADD _parentId TEXT");
                        Logger3.logToUpgradeFile( logTag12, "V102_ALTER_MEDIA_ADD pi sql executed");

                        db.execSQL("ALTER TABLE media ADD _settingsBitMask INTEGER");
                        Logger3.logToUpgradeFile( logTag12, "V102_ALTER_MEDIA_ADD sb sql executed");

                        db.execSQL("ALTER TABLE media ADD _folderPath TEXT");
                        Logger3.logToUpgradeFile( logTag12, "V102_ALTER_MEDIA_ADD fp sql executed");

                        db.execSQL("ALTER TABLE media ADD _shareId TEXT");
                        Logger3.logToUpgradeFile( logTag12, "V102_ALTER_MEDIA_ADD si sql executed");

                        db.execSQL("ALTER TABLE media ADD _shareType TEXT");
                        Logger3.logToUpgradeFile( logTag12, "V102_ALTER_MEDIA_ADD st sql executed");

                        db.execSQL("ALTER TABLE media ADD _folderItemCount TEXT");
                        Logger3.logToUpgradeFile( logTag12, "V102_ALTER_MEDIA_ADD fi sql executed");

                        db.execSQL("CREATE TABLE IF NOT EXISTS brandable_elements(name TEXT, lastupdatedtime TEXT, text TEXT, url TEXT, filepath TEXT)");
                        Logger3.logToUpgradeFile( logTag12, "V102_CREATE_BRANDABLE_ELEMENTS sql executed");

                        db.execSQL("CREATE TABLE IF NOT EXISTS installed_apps ( _id INTEGER PRIMARY KEY AUTOINCREMENT, _appId TEXT, _name TEXT, _appVersion TEXT, _dateAppUpdated LONG, _vendorName TEXT, _vendorRiskRating INTEGER, _ratingUpdatedTime LONG, _ratingAttemptedCount INTEGER, _lastAttemptedTime LONG );");
                        Logger3.logToUpgradeFile( logTag12, "V102_CREATE_INSTALLED_APPS sql executed");

                        db.execSQL("ALTER TABLE media ADD _remOnStoDis TEXT");
                        Logger3.logToUpgradeFile( logTag12, "V102_ALTER_MEDIA_TABLE_ADD rs sql executed");

                        db.execSQL("CREATE TABLE IF NOT EXISTS uploadlimit ( messageType TEXT PRIMARY KEY, uploadlimit INTEGER, currentcount INTEGER, lastuploadedcrc TEXT, lastUploadTime TEXT );");
                        Logger3.logToUpgradeFile( logTag12, "V102_CREATE_UPLOAD_LIMITS sql executed");

                        // Needs locationuploadqueue from the version 101 step.
                        db.execSQL("ALTER TABLE locationuploadqueue add isgeofencing TEXT");
                        Logger3.logToUpgradeFile( logTag12, "V102_ALTER_LOCATION_UPLOAD_ ADD i sql executed");

                        db.execSQL("ALTER TABLE media ADD _folderSyncedTime REAL");
                        Logger3.logToUpgradeFile( logTag12, "V102_ALTER_MEDIA_TABLE ADD f sql executed");

                        // Has no IF EXISTS. When completed_upload is absent from the file, this
                        // throws, and every step of the upgrade rolls back.
                        db.execSQL("DROP TABLE completed_upload");
                        Logger3.logToUpgradeFile(logTag12, "V102_DROP_COMPLETED_UPLOAD sql executed");
                    } else {
                        Logger3.error(logTag12, "Database not open while executing upgrade for version " + i);
                        Logger3.logToUpgradeFile(logTag12, "Database not open while executing upgrade for version " + i);
                    }
                    break;

                case 103:
                    if(db.isOpen()) {
                        Logger3.info(logTag12, "Upgrading the database for 4.50 version");
                        Logger3.logToUpgradeFile(logTag12, "Upgrading the database for 4.50 version");

                        db.execSQL("CREATE TABLE IF NOT EXISTS sharedInterAppSecret (clientPackageName TEXT PRIMARY KEY, sharedKey TEXT );");
                        Logger3.logToUpgradeFile(logTag12, "V103 CREATE SS sql executed");

                    } else {
                        Logger3.error(logTag12, "Database not open while executing upgrade for version " + i);
                        Logger3.logToUpgradeFile(logTag12, "Database not open while executing upgrade for version " + i);
                    }
                    break;

                case 104:
                    if(db.isOpen()) {
                        Logger3.info(logTag12, "Upgrading the database for 4.60 version");
                        Logger3.logToUpgradeFile(logTag12, "Upgrading the database for 4.60 version");

                        // Existing media rows read 0 in the new column, because of its DEFAULT.
                        db.execSQL("ALTER TABLE media ADD _isKnoxApp INTEGER DEFAULT 0");
                        Logger3.logToUpgradeFile(logTag12, "V104 ALTER MEDIA ADD IKA");

                        // Needs settings_status from the version 100 step.
                        db.execSQL("ALTER TABLE settings_status ADD _errorCode INTEGER");
                        Logger3.logToUpgradeFile(logTag12, "V104 ALTER SETTINGS STATUS TABLE ADD ERROR CODE");

                        db.execSQL("CREATE TABLE IF NOT EXISTS genericDownloads (downloadSource INTEGER, downloadTag TEXT, downloadManagerId INTEGER, PRIMARY KEY (downloadSource, downloadTag) );");
                        Logger3.logToUpgradeFile(logTag12, "V104 ADD GD");

                    } else {
                        Logger3.error(logTag12, "Database not open while executing upgrade for version " + i);
                        Logger3.logToUpgradeFile(logTag12, "Database not open while executing upgrade for version " + i);
                    }
                    break;
                 case 105:
                    if(db.isOpen()) {
                        Logger3.info(logTag12, "Upgrading the database for 5.00 version");
                        Logger3.logToUpgradeFile(logTag12, "Upgrading the database for 5.00 version");

                        // Runs a query held in DatabaseQueries. The statement after it alters
                        // docKeyStore, which the version 100 step creates.
                        db.execSQL(DatabaseQueries.alterDocKeyStoreQuery);
                        Logger3.logToUpgradeFile(logTag12, "V105 ALTER DKS ADD EA");
                        db.execSQL("ALTER TABLE docKeyStore ADD iv TEXT");
                        Logger3.logToUpgradeFile(logTag12, "V105 ALTER DKS ADD IT");
                    } else {
                        Logger3.error(logTag12, "Database not open while executing upgrade for version " + i);
                        Logger3.logToUpgradeFile(logTag12, "Database not open while executing upgrade for version " + i);
                    }
                    break;
                case 106:
                    if(db.isOpen()) {
                        db.execSQL("ALTER TABLE media ADD _removeOnSignOut TEXT");
                        Logger3.logToUpgradeFile(logTag12, "V106 ALTER MD ADD RMSO");
                        // IF EXISTS makes both drops no-ops when the tables are absent, so this
                        // step cannot fail on them.
                        db.execSQL("DROP TABLE IF EXISTS static_data_params");
                        Logger3.logToUpgradeFile(logTag12, "V106 DROP SD");
                        db.execSQL("DROP TABLE IF EXISTS  static_data");
                        Logger3.logToUpgradeFile(logTag12, "V106 DROP SDP");
                    } else {
                        Logger3.error(logTag12, "Database not open while executing upgrade for version " + i);
                        Logger3.logToUpgradeFile(logTag12, "Database not open while executing upgrade for version " + i);
                    }
                    break;
                case 107:
                    if(db.isOpen()) {
                        db.execSQL("ALTER TABLE media ADD _installViaPlay TEXT");
                        Logger3.logToUpgradeFile(logTag12, "V107 ALTER MT ADD IVP");
                        // GUID is UNIQUE and NOT NULL, so inserts that reuse a GUID or leave it
                        // out are rejected.
                        db.execSQL("CREATE TABLE IF NOT EXISTS gateway ( _id INTEGER PRIMARY KEY AUTOINCREMENT, GUID TEXT UNIQUE NOT NULL, GATEWAY_MODE INTEGER, NAME TEXT, URL TEXT, USER_AUTH_TYPE INTEGER, CERTIFICATE TEXT, RELAY_AUTH_TOKEN TEXT, RELAY_AUTH_TOKEN_EXPIRATION REAL, GATEWAY_AUTH_TOKEN TEXT, GATEWAY_AUTH_TOKEN_EXPIRATION REAL, SESSION_KEY TEXT, INIT_VECTOR TEXT, USERNAME TEXT, PASSWORD TEXT, DOMAIN TEXT, STATE INTEGER, APP_PACKAGE_NAME TEXT, SHOULD_FETCH_DETAILS INTEGER ) ");
                        Logger3.logToUpgradeFile(logTag12, "V107 ADD M360GW");

                        // Needs sharedInterAppSecret from the version 103 step.
                        db.execSQL("ALTER TABLE sharedInterAppSecret ADD sdkVersion INTEGER ");
                        Logger3.logToUpgradeFile(logTag12, "V107 Alter SDK Version");

                    } else {
                        Logger3.error(logTag12, "Database not open while executing upgrade for version " + i);
                        Logger3.logToUpgradeFile(logTag12, "Database not open while executing upgrade for version " + i);
                    }
                    break;
                case 108:
                    if (db.isOpen()) {
                        db.execSQL("ALTER TABLE sharedInterAppSecret ADD encKey TEXT ");
                        // Needs the gateway table from the version 107 step. onCreate does not
                        // create gateway, so this step relies on the file having passed through
                        // 107.
                        db.execSQL("ALTER TABLE gateway ADD CACHE_CREDENTIALS INTEGER DEFAULT '0'");
                        Logger3.logToUpgradeFile(logTag12, "V108 Alter M360GW ADD CC");
                        db.execSQL("CREATE TABLE IF NOT EXISTS settingstitle ( _key TEXT PRIMARY KEY, _isEnabled INTEGER, _name TEXT, _description INTEGER, _order INTEGER ) ");
                        Logger3.logToUpgradeFile(logTag12, "V108 ADD SETTIT");
                        db.execSQL("CREATE TABLE IF NOT EXISTS settingsoutofcompliance ( _key TEXT, _buttontype INTEGER, _details TEXT, _intentkey TEXT, _intentextra TEXT, _displaysummary TEXT, _displaytext TEXT, _inprogress TEXT, _installalways TEXT, _launchaction TEXT, _launchtype INTEGER, _name TEXT, _priority INTEGER, _warningtext TEXT, _warningtitle TEXT ) ");
                        Logger3.logToUpgradeFile(logTag12, "V108 ADD SETCOM");
                        // Leaves the switch at once, the same as the break after the if-else, so
                        // the loop goes on to the next i.
                        break;
                    } else {
                        Logger3.error(logTag12, "Database not open while executing upgrade for version " + i);
                        Logger3.logToUpgradeFile(logTag12, "Database not open while executing upgrade for version " + i);
                    }
                    break;

                case 109:
                    if (db.isOpen()) {
                        // Removes the table made in the version 3 step. IF EXISTS keeps this from
                        // failing when that table is absent.
                        db.execSQL("DROP TABLE IF EXISTS emailAccounts");
                        Logger3.logToUpgradeFile(logTag12, "V109 EA table dropped");
                        db.execSQL("CREATE TABLE IF NOT EXISTS appStatusDetails ( _id INTEGER PRIMARY KEY AUTOINCREMENT, bundleId TEXT UNIQUE NOT NULL, versionCode TEXT, upgradeMsg TEXT, blockedStatusReceivedTime REAL DEFAULT '0', appStatus TEXT  ) ");
                        Logger3.logToUpgradeFile(logTag12, "V109 Create ASD table");

                        db.execSQL("ALTER TABLE sharedInterAppSecret ADD licenseKey TEXT ");
                        db.execSQL("ALTER TABLE sharedInterAppSecret ADD developerKey TEXT ");
                        Logger3.logToUpgradeFile(logTag12, "V109 Alter SS LK, DK added");

                        // The same DatabaseQueries query that onCreate runs, used here for files
                        // that pass through version 109.
                        db.execSQL(DatabaseQueries.createDpcAppConfigsQuery);
                        Logger3.logToUpgradeFile(logTag12,"V109 Create DPC App Config table");
                        db.execSQL("CREATE TABLE IF NOT EXISTS policyApplicabilityDetails ( policy_id INTEGER PRIMARY KEY , type TEXT NOT NULL, data TEXT  ) ");
                        Logger3.logToUpgradeFile(logTag12, "V109 Create Policy Applicability table");
                        db.execSQL("CREATE TABLE IF NOT EXISTS whiteListTable ( _id INTEGER PRIMARY KEY AUTOINCREMENT, ruleList TEXT  ) ");
                        Logger3.logToUpgradeFile(logTag12, "Created Whitelist domain table");
                        Logger3.info(logTag12, "Created whitelist domain table");
                    } else {
                        Logger3.error(logTag12, "Database not open while executing upgrade for version " + i);
                        Logger3.logToUpgradeFile(logTag12, "Database not open while executing upgrade for version " + i);
                    }
                    // Not declared in this file. It runs whether or not the handle was open,
                    // inside the still-open transaction, and only when the upgrade range includes
                    // 109.
                    updateKeyStatusOnOpen(db);
                    break;


                case 110:
                    if (db.isOpen()) {
                        db.execSQL("CREATE TABLE IF NOT EXISTS analytics_table ( _id INTEGER PRIMARY KEY AUTOINCREMENT, application_id TEXT UNIQUE  NOT NULL, analytics_data BLOB NOT NULL, app_sdk_version INTEGER, is_processed INTEGER ) ");
                        Logger3.logToUpgradeFile(logTag12, "V110 Creates Analytics date table");
                        break;
                    } else {
                        Logger3.error(logTag12, "Database not open while executing upgrade for version " + i);
                        Logger3.logToUpgradeFile(logTag12, "Database not open while executing upgrade for version " + i);
                    }
                    break;


				// There is no case for 111 or 112, so an upgrade from 110 runs only this step.
				case 113:
					if (db.isOpen()) {
						// Needs genericDownloads from the version 104 step. Fails if downloadUrl
						// is already a column.
						db.execSQL("ALTER TABLE genericDownloads ADD downloadUrl TEXT");
						Logger3.logToUpgradeFile(logTag12, "V113 Alter Gen Downloads");
						break;
					} else {
						Logger3.error(logTag12, "Database not open while executing upgrade for version " + i);
						Logger3.logToUpgradeFile(logTag12, "Database not open while executing upgrade for version " + i);
					}
					break;

				}
			
			}
			
			// Reached only when every step in the range ran without an exception. A closed handle
			// inside a case only logs, so it still gets here.
			db.setTransactionSuccessful();
			
			// This is the only place that sets the flag. A rolled-back upgrade leaves it false,
			// and resolveKey reports that.
			upgraded = true;
		}  catch (Exception e) {
			Logger3.error(logTag12, e);
			Logger3.logToUpgradeFileWithError(logTag12,"Exception while Upgrading",e);
		} finally {
			// Commits when setTransactionSuccessful was reached and rolls back otherwise. It runs
			// on both paths, so the transaction is always closed.
			db.endTransaction();
		}
		
		// Logged on success and on failure alike. Only the upgraded flag tells the two apart.
		Logger3.info(logTag12, "Database upgrade completed.");
		Logger3.logToUpgradeFile(logTag12, "Database upgrade completed.");
		
	}

	/**
	 * Records a schema number in the ControlAgentDbMigration preferences under DataVersion and
	 * copies it to dataVersion. onCreate passes 113 and onUpgrade passes oldVersion. commit writes
	 * the value synchronously before this returns. Its boolean result is not checked, so a failed
	 * write still leaves the field updated.
	 */
	public void setKeyStatus(int version){
        SharedPreferences sharedPreferences = context2.getSharedPreferences("ControlAgentDbMigration", Context.MODE_PRIVATE);
		SharedPreferences.Editor preference = sharedPreferences.edit();
		dataVersion = version;
		preference.putInt("DataVersion", version);
		preference.commit();
		Logger3.info(logTag12, "Updated Data Schema Version: "+version);
		Logger3.logToUpgradeFile(logTag12, "Updated Data Schema Version: "+version);
	}
	
	/**
	 * Reports whether an onUpgrade on this instance ran all its steps without an exception. A
	 * freshly constructed instance, or one whose upgrade rolled back, returns false.
	 */
	public boolean resolveKey(){
		return upgraded;
	}

	/**
	 * Returns the cached value rather than rereading the preferences. This is 0 after the
	 * one-argument constructor, the stored value or -1 after the two-argument one, and whatever
	 * setKeyStatus last wrote after that.
	 */
	public int getDataVersion(){
		return dataVersion;
	}

	/**
	 * Returns the schema version stored in the opened database file through
	 * SQLiteDatabase.getVersion, which can differ from getDataVersion, since that one comes from
	 * the preferences.
	 */
	public int getVersion2() {
		return this.getReadableDatabase().getVersion();
	}
	
	/**
	 * Derives a key from the device id through CryptoHelper and hands it to upgradeDatabase.
	 * synchronized keeps two threads from running this method on the same instance at the same
	 * time.
	 */
	public synchronized void  refreshDatabase() {
		String key = CryptoHelper.getInstance().getDeviceId(context2);
		upgradeDatabase(key);
	}

	/** The entries of the error log that this database keeps (see SqlErrorLogStore). */
	public java.util.List<ErrorLogEntry> getItems() {
		// Builds a new SqlErrorLogStore over this helper on each call, so nothing is cached
		// between calls and each result reflects the store at that moment.
		return new SqlErrorLogStore(this).getItems();
	}
}
