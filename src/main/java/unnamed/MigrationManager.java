/*
 * Prepares a migration through one shared instance. It asks the web service for the ELM key and
 * for the download URLs of the apps to install, then saves the key, each app's CRC and the URLs in
 * the preference and settings stores. It also shows and removes the notifications for the file
 * download and the upgrade prompt. Both web service calls send the BILLING_ID read from the
 * preference store, so that value has to be stored first. A free-space check of the files
 * directory decides whether the upgrade notification with id 41 stays or is cancelled, and
 * applyMigrationFlag hands control to another migration manager singleton.
 */
package unnamed;

import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.R;
import com.zalrenex.maas360.android.control.samsung.SamsungMigrationIntentService;
import com.zalrenex.maas360.android.control.samsung.SamsungMigrationPromptActivity;
import com.zalrenex.maas360.android.control.samsung.SamsungMigrationPromptNotificationService;
import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;
import com.zalrenex.maas360.android.webservices.resources.v10.auth.IntegrationKeysAuth;
import com.zalrenex.maas360.android.webservices.resources.v10.auth.Key;
import com.zalrenex.maas360.android.webservices.resources.v10.device.SafeMigrationCDNUrls;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All the code for Migration is encapsulated in this Manager.
 */
public class MigrationManager {

	/**
	 * Assigned once under LOCK and declared volatile, so a thread that skips the lock in
	 * getInstance still sees a fully built instance.
	 */
	private static volatile MigrationManager instance;
	private static final Object LOCK = new Object();
	private static final String TAG = MigrationManager.class.getSimpleName();

	/**
	 * Captured once at construction; every store, system service, string and drawable used below
	 * comes from this application object.
	 */
	private final ControlApplication app;
	/**
	 * Lets showDownloadNotification post only once until removeDownloadNotification resets it; it
	 * is kept only in memory, so a new process starts with false.
	 */
	private boolean downloadNotificationShown = false;

	private MigrationManager() {
		app = ControlApplication.getInstance();

	}

	/**
	 * Returns Singleton Instance of this class.
	 * @return The Migration Manager Instance
	 */
	public static MigrationManager getInstance() {
		// Double-checked locking: the outer test skips LOCK once the instance exists, and the
		// inner test keeps two threads that both saw null from each creating one.
		if (instance == null) {
			synchronized (LOCK) {
				if (instance == null) {
					instance = new MigrationManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Fetches the ELM key from the server and stores it.
	 * @return true if the ELM key was received
	 */
	public boolean fetchElmKey() {
		// Stays false on every early return and becomes true only when a non-empty elmKey entry is
		// stored.
		boolean elmKeyFound = false;
        Logger3.debug(TAG, new String[]{"Doing webservice call to get ELM Key"});
        ComponentFactory certificateService = app.getComponentFactory();
        PreferenceStore2 confStore =app.getDataStores().getPreferenceStore();
        String billingId = confStore.getString("BILLING_ID");
        // Prepare for webservice request
        IntegrationKeysAuth integrationKeysAuth = new IntegrationKeysAuth();
        integrationKeysAuth.setBillingId(billingId);
        RequestBuilder<IntegrationKeysAuth> builder = new RequestBuilder<IntegrationKeysAuth>();
        // The built request replaces the original object, so execute receives the built form.
        integrationKeysAuth = builder.build(integrationKeysAuth);
        IntegrationKeysAuth response = certificateService
                .getWebServiceClient().execute(integrationKeysAuth);
        // Do initial validations
        if (response == null || !response.isRequestSuccessful()) {
            Logger3.error(TAG,"Integration Key webservice did not succeed");
            Logger3.logToFile(TAG, "Integration Key webservice did not succeed");
            // Only a non-null response has a status code, error code and description to log.
            if (response != null ) {
                Logger3.error(TAG, "HttpStatus:" + response.getHttpStatusCode());
                Logger3.error(TAG, "ErrorCode:" + response.getErrorCode());
                Logger3.error(TAG, "Error Description:",
                        response.getErrorDescription());
            }
            return elmKeyFound;
        }
        List<Key> keys = response.getKeys();
        // A successful response without a key list counts as a failure, and nothing is stored.
        if (keys == null) {
            Logger3.error(TAG,"Integration keys Webservice request failed, keys not added");
            Logger3.logToFile(TAG, "Integration keys Webservice request failed, keys not added");
            return elmKeyFound;
        }

        // Keys are indexed by type. Null keys and keys with an empty type or value are skipped,
        // and a later key of the same type overwrites an earlier one, so two elmKey entries leave
        // only the last.
        Map<String, String> keyValueMap = new HashMap<String, String>();
        for (Key key : keys) {
            if (key != null ) {
                String keyType = key.getKeyType();
                String keyValue = key.getKeyValue();
                if(!TextUtils.isEmpty(keyValue) && !TextUtils.isEmpty(keyType)) {
                    keyValueMap.put(keyType, keyValue);
                }
            }
        }
        // Only the elmKey type is used and it is saved under the same name in the preference
        // store; every other type is dropped.
        String samsungELMKey = keyValueMap.get("elmKey");
        if (!TextUtils.isEmpty(samsungELMKey)) {
            confStore.putString("elmKey" , samsungELMKey);
            Logger3.debug(TAG, new String[]{"ELM Key received in webservice."});
            elmKeyFound = true;
        } else {
            Logger3.error(TAG,"ELM Key not received in webservice.");
            Logger3.logToFile(TAG, "ELM Key not received in webservice.");
            elmKeyFound = false;
        }
        return elmKeyFound;
    }
    /**
     * Gets the List of Apps. which are required for Migration.
     * Also it saves the app crc in configstore as they will be required later.
     * @return - Returns The List of Apps to Migrate.
     */
    public List<AppDownloadItem> fetchMigrationApps() {
        // Returned even when the request fails, so callers get an empty list rather than null.
        List<AppDownloadItem> downloadList = new ArrayList<AppDownloadItem>();

        Logger3.debug(TAG, new String[]{"Doing webservice call to get list of apps"});
        ComponentFactory certificateService = app.getComponentFactory();
        PreferenceStore2 confStore =app.getDataStores().getPreferenceStore();
        String billingId = confStore.getString("BILLING_ID");
        SafeMigrationCDNUrls safeMigrationCDNUrls = new SafeMigrationCDNUrls();
        safeMigrationCDNUrls.setBillingId(billingId);
        RequestBuilder<SafeMigrationCDNUrls> builder = new RequestBuilder<SafeMigrationCDNUrls>();
        safeMigrationCDNUrls = builder.build(safeMigrationCDNUrls);
        SafeMigrationCDNUrls response = certificateService.getWebServiceClient().execute(
                safeMigrationCDNUrls);

        // Do initial validations
        if (response == null || !response.isRequestSuccessful()) {
            Logger3.error(TAG,"Migration URLs webservice did not succeed");
            Logger3.logToFile(TAG, "Migration URLs webservice did not succeed");
            if (response != null ) {
                Logger3.error(TAG, "HttpStatus:" + response.getHttpStatusCode());
                Logger3.error(TAG, "ErrorCode:" + response.getErrorCode());
                Logger3.error(TAG, "Error Description:",
                        response.getErrorDescription());
            }
            return downloadList;
        }

        // Lets check if we have apps and corresponding crc ,else something is wrong.
        if (response.getStandardDummyApp() == null) {
            Logger3.error(TAG, "Control Migration url not received!!!!!!");
            Logger3.logToFile(TAG, "Control Migration url not received!!!!!!");
            return downloadList;
        }

        // The required apps are checked in a fixed order, and a missing URL ends the method with
        // only the items added before it. For example, if the second URL is missing, the list
        // holds one item and the settings-store loop at the end is never reached. Each app's CRC
        // is saved before its item is added, and that CRC value is not checked.
        confStore.putString("STANDARDDUMMYCRC", response.getStandardDummyAppCRC());
        // The second argument is the item name; it also becomes the record key in the settings
        // store, and MigrationTask looks up APK paths by two of these names.
        downloadList.add(new AppDownloadItem(response.getStandardDummyApp(), "ControlAgentMigration"));

        if (response.getSamsumgDummyApp() == null) {
            Logger3.error(TAG,"Samsung Migration url not received!!!!!!");
            Logger3.logToFile(TAG, "Samsung Migration url not received!!!!!!");
            return downloadList;
        }

        confStore.putString("SAMSUMGDUMMYCRC", response.getSamsumgDummyAppCRC());
        downloadList.add(new AppDownloadItem(response.getSamsumgDummyApp(), "SamsungMigration"));

        if (response.getAndroidGenericAppCdnURL() == null) {
            Logger3.error(TAG,"Standard app url not received!!!!!!");
            Logger3.logToFile(TAG, "Standard app url not received!!!!!!");
            return downloadList;
        }

        confStore.putString("ANDROIDGENERICAPPCRC", response.getAndroidGenericAppCRC());
        downloadList.add(new AppDownloadItem(response.getAndroidGenericAppCdnURL(), "ControlAgent"));

        //If Docs version is less than 5.25 then we need docs and pim app.
        int versionCode = MaaS360AppUtils.getDocsVersionCode(app, app.getPackageName());
        // A version code of -1 skips the app, and any other code below 525000 adds it, so 524999
        // adds it and 525000 does not. Unlike the three URLs above, a missing URL here is only
        // logged and the method goes on.
        if (versionCode != -1  && versionCode < 525000) {
            if (response.getAndroidDocsAppCdnUrl() == null) {
                Logger3.error(TAG, "Docs URL not received!!!!!!");
                Logger3.logToFile(TAG, "Docs URL not received!!!!!!");
            } else {
                Logger3.debug(TAG, new String[]{"Docs Version less than 5.25. Adding to Download list"});
                confStore.putString("ANDROIDDOCSAPPCRC", response.getAndroidDocsAppCRC());
                downloadList.add(new AppDownloadItem(response.getAndroidDocsAppCdnUrl(), "DocsApp"));
            }
        }
        // The same variable is reused for the second check, which follows the same rules.
        versionCode = MaaS360AppUtils.getPimVersionCode(app, app.getPackageName());
        if (versionCode!=-1  && versionCode < 525000) {
            if (response.getAndroidPIMAppCdnUrl() == null) {
                Logger3.error(TAG, "PIM URL not received!!!!!!");
                Logger3.logToFile(TAG, "PIM URL not received!!!!!!");
            } else {
                Logger3.debug(TAG, new String[]{"PIM Version less than 5.25. Adding to Download list"});
                confStore.putString("ANDROIDPIMAPPCRC", response.getAndroidPIMAppCRC());
                downloadList.add(new AppDownloadItem(response.getAndroidPIMAppCdnUrl(), "PIMApp"));
            }
        }
        // Store the URLs in the database.
        Logger3.debug(TAG, new String[]{"Number of apps to download for migration " + downloadList.size()});
        // Each item is saved as an SM_CDN_APPS record keyed by its name with its URL as the value;
        // this runs only when all three required URLs were present.
        SettingsStore store = app.getDataStores().getSettingsStore();
        for (AppDownloadItem item : downloadList) {
            store.saveRecord(SettingType.SM_CDN_APPS,item.getName(), item.getUrl(), -1L);
        }
        return downloadList;
    }

    /**
     * Before Downloading files, we put a notification to inform user about fetching of files
     * that are necessary for migration.
     */
    public void showDownloadNotification() {
        // Posts at most once until removeDownloadNotification clears the flag; calls made in
        // between do nothing.
        if (!downloadNotificationShown) {
            Logger3.debug(TAG, new String[]{"Showing notification for Downloading files"});
            String title = app.getString(R.string.sm_download_started_notification);
            String summary = app.getString(R.string.sm_download_started_notification_summary);
            // The large icon must be a Bitmap, so the drawable is read through BitmapDrawable.
            Bitmap largeIcon = ((BitmapDrawable)ContextCompat.getDrawable(app, com.zalrenex.maas360.android.control.R.drawable.icon_stat_uninstalled)).getBitmap();
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(app);
            notificationBuilder.setSmallIcon(R.drawable.sm_notification_icon_master);
            notificationBuilder.setContentTitle(title);
            notificationBuilder.setLargeIcon(largeIcon);
            notificationBuilder.setTicker(title);
            notificationBuilder.setContentText(summary);
            // Ongoing, with no defaults and no content intent: it makes no sound or vibration,
            // does nothing when tapped, and stays until removeDownloadNotification cancels it.
            notificationBuilder.setOngoing(true);
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            notificationBuilder.setDefaults(0);
            notificationBuilder.setContentIntent((PendingIntent) null);

            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(summary);
            notificationBuilder.setStyle(bigTextStyle);

            Notification notification = notificationBuilder.build();

            // The tag MDM and id 40 together identify this notification;
            // removeDownloadNotification cancels with the same pair, so the two must match.
            NotificationHelper.notify((NotificationManager) app
                            .getSystemService(Context.NOTIFICATION_SERVICE),
                            "MDM",
                            40,
                    notification);
            downloadNotificationShown =true;
        }
    }

    /**
     * Removes the notification for downloading files.
     */
    public void removeDownloadNotification() {
        Logger3.debug(TAG, new String[]{"Removing notification for Downloading files"});
        // The flag is cleared even if nothing was showing, so the next showDownloadNotification
        // always posts again.
        downloadNotificationShown = false;
        NotificationHelper.cancel(
                (NotificationManager) app
                        .getSystemService(Context.NOTIFICATION_SERVICE),
                "MDM",
                40);
    }

    /**
     * Passes the flag to the Samsung migration manager and starts the migration.
     * @param flag whether mobile data may be used
     */
    public void applyMigrationFlag(boolean flag){
        // The flag is set before startMigration so that the migration started here sees it.
        SamsungMigrationManager.getInstance().setAllowMobileData(flag);
        SamsungMigrationManager.getInstance().startMigration();
    }

    /**
     * This method displays a notification to the user informing that Samsung Upgrade is
     * available.
     */
    public void showUpgradeNotification() {
        Logger3.logToFile(TAG, "Starting Upgrade Available Notification");
        // Shown through a persistent notification service rather than posted directly;
        // hideUpgradeNotification stops the same service class.
        PersistentNotificationService.requestShow(app, SamsungMigrationPromptNotificationService.class);
    }
    
    /**
     * Stops the service class that showUpgradeNotification asks to show.
     */
    public void hideUpgradeNotification() {
        PersistentNotificationService.requestStop(app, SamsungMigrationPromptNotificationService.class);
    }

    /**
     * Shows the migration UI automatically, only the first time.
     */
    public void showMigrationUiOnce() {
        PreferenceStore2 store = app.getDataStores().getPreferenceStore();
        // The flag is written only after startActivity returns, so if starting the activity
        // throws, a later call tries again; after a successful start, later calls do nothing.
        if (!store.getBoolean("SHOWN_MIGRATION_UI_FIRST_TIME" ,  false)) {
            Logger3.debug(TAG, new String[]{"Upgrade UI Shown automatically"});
            Logger3.logToFile(TAG, "Upgrade UI Shown automatically");
            Intent intent = new Intent(app, com.zalrenex.maas360.android.control.samsung.SamsungMigrationPromptActivity.class);
            // Needed because the activity is started from the application context, not from an
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            app.startActivity(intent);
            store.updateBoolean("SHOWN_MIGRATION_UI_FIRST_TIME", true);
        }
    }

    /**
     *  Method to Fetch Free Disk space in MB
     * @param context the context whose files directory is checked
     * @return free space in MB
     */
    private long getFreeSpaceMb(Context context) {
        String storagePath = context.getFilesDir().getAbsoluteFile().toString();
        // Free bytes are divided by 1048576 (1024 × 1024) with integer division, so 314572799
        // bytes gives 299 MB.
        File file = new File(storagePath);
        //first get free Bytes then convert to MB
        return file.getFreeSpace() / 1048576L;
    }

    /**
     * Builds the upgrade-available notification from a custom layout. Its install-now button
     * starts the migration intent service with the INITIATE_MIGRATION action, and isLowDiskSpace
     * is passed as the FromAction extra. It is posted with id 41, the id that isLowStorage cancels
     * once there is enough space.
     */
    public void showMigrationNotification(boolean isLowDiskSpace,
            Context context) {

        String title = context.getString(R.string.sm_upgrade_available_notification);
        Intent intent = new Intent(context,SamsungMigrationIntentService.class);
        intent.setAction("com.zalrenex.samsungmigration.INITIATE_MIGRATION");
        intent.putExtra("FromAction" ,  isLowDiskSpace);
        RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.sm_migration_install_view);
        // With request code 0 and FLAG_UPDATE_CURRENT, a repeat call replaces the extras of the
        // existing pending intent, so the latest FromAction value is delivered.
        view.setOnClickPendingIntent(R.id.ficon_installnow, PendingIntentFactory2.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        // Auto-cancel removes the notification once the user taps it.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setContentTitle(title).setContentText("").setSmallIcon(R.drawable.sm_notification_icon_master).setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true).setDefaults(0).setContent(view);
        Notification notification = mBuilder.build();

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int notificationId = 41;
        // Posted without a tag, unlike the download notification, so it is cancelled by id alone.
        mNotificationManager.notify(notificationId, notification);
    }

    public boolean isLowStorage(Context context) {
        // Starts as true and is cleared only when at least 300 MB are free. At 299 MB it returns
        // true and leaves notification 41; at 300 MB it returns false and cancels it.
        boolean isLowDiskSpace = true;
        long freeSpaceInMb = getFreeSpaceMb(context);
        if (freeSpaceInMb < 300) {
            Logger3.error(TAG, "available space lesser than 300 MB ,current size " + freeSpaceInMb, " MB");
            Logger3.logToFile(TAG, "available space lesser than 300 MB ,current size " + freeSpaceInMb + " MB");
        } else {
            isLowDiskSpace = false;
            NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            int notificationId = 41;
            // Cancels the upgrade notification posted by showMigrationNotification, which uses the
            // same id.
            mNotificationManager.cancel(notificationId);
        }
        return isLowDiskSpace;
    }
}
