package unnamed;

import com.zalrenex.maas360.android.control.ControlApplication;

/**
 * Responsible for upgrading application data to conform with that expected by version of the
 * application that is running in this device.
 */
public class DataMigrator2{

    private static final String logTag = DataMigrator2.class.getSimpleName();

    static DataMigrator2 instance = null;

    /**
     * Returns the shared instance of {@link DataMigrator2}, creating it on first use.
     * @return {@link DataMigrator2}
     */
    public static DataMigrator2 getInstance(){
        if(instance == null){
            instance = new DataMigrator2();
        }
        return instance;
    }

    /**
     * Migrates stored data step by step from the data version up to the secure database version.
     */
    public void migrateData(){

        ControlApplication controlApplication = ControlApplication.getInstance();
        ControlSecureDbHelper secureDBHelper = controlApplication.getDataStore().getSecureDbHelper();

        int dataVersion = secureDBHelper.getOldVersion();
        int databaseVersion = secureDBHelper.getNewVersion();
        Logger3.info(logTag, "DataVersion: "+ dataVersion,
                             " DatabaseVersion: "+ databaseVersion);

        if(dataVersion != databaseVersion){
            for(int version = dataVersion +1; version <= databaseVersion; ++version){

                // Versions with no case need no data change.
                switch (version) {
                    // Version 110: migrate cached credentials and the workplace account password
                    case 110:

                        try{
                            Logger3.info(logTag, new String[]{"Migrating gateway cached credentials"});
                            Logger3.logToUpgradeFile(logTag, "Migrating gateway cached credentials");
                            // Refreshing the gateway store clears the passwords it must not keep and
                            // encrypts the cached ones.
                            ContentStore credStore = controlApplication.getDataStore()
                                                                                  .getGatewayStore();
                            credStore.refresh();

                            Logger3.info(logTag, new String[]{"Migrating workplace account password"});
                            Logger3.logToUpgradeFile(logTag, "Migrating workplace account password");
                            migrateWorkplacePassword();
                        }
                        catch (Exception exception) {
                            Logger3.error(logTag, exception, "Exception while migrating Table");
                            Logger3.logToUpgradeFileWithError(logTag, "Exception while migrating Table", exception);
                            Logger3.info(logTag, "Returning from migrateDataForNewSchema()");
                            return;
                        }
                    default:
                        break;
                }
            }

            Logger3.info(logTag, "Returning from migrateDataForNewSchema()");
        } else{
            Logger3.info(logTag, "Migrate data for new schema not needed");
        }
    }

    /**
     * Overwrites the stored value with its encrypted form under the same key. Running it again
     * would encrypt an already encrypted value, so it belongs to the single 110 step.
     */
    private void migrateWorkplacePassword(){
        PreferenceStorage kvStore = ControlApplication.getInstance().getDataStore().getKeyValueStore();
        final String KEY = "workplace.account.password";

        String oldword = kvStore.getString(KEY);
        String encryptedword = DeviceUtils.encryptValue(ControlApplication.getInstance(),
                                                        oldword,
                                                        DeviceUtils.getUsername());
        kvStore.putString(KEY, encryptedword);
    }
}
