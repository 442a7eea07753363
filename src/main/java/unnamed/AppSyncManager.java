/*
 * Applies a catalog sync response to the local database. processSyncResponse needs both the syncTS
 * and syncRespBits headers, then runs the app, bundle and featured passes that the changed-bits
 * value selects. Each pass puts the stored rows in a map keyed by id and removes every id the
 * response still covers, so entries left over count as removed or unfeatured. The combined success
 * flag decides whether the new timestamp is saved, whether a pending catalog migration runs, and
 * whether the collected SyncResult reaches the device settings store. One lazily created instance
 * is shared through getInstance.
 */
package unnamed;

import org.apache.http.Header;
import android.content.ContentValues;
import android.os.Build;
import android.text.TextUtils;

import com.zalrenex.maas360.android.webservices.resources.v10.appcatalog.AppData;
import com.zalrenex.maas360.android.webservices.resources.v10.appcatalog.AppListElement;
import com.zalrenex.maas360.android.webservices.resources.v10.appcatalog.AppSyncDataResponse;
import com.zalrenex.maas360.android.webservices.resources.v10.appcatalog.BundleData;
import com.zalrenex.maas360.android.webservices.resources.v10.appcatalog.CDNCredentials;
import com.zalrenex.maas360.android.webservices.resources.v10.appcatalog.FeaturedData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//Class which processes the response from sync webservice 
public class AppSyncManager 
{	
	/**
	 * Volatile, so a thread that skips the lock in getInstance sees a fully built instance.
	 */
	private static volatile AppSyncManager instance;
	private static final String TAG = AppSyncManager.class.getSimpleName();
	private static final Object instanceLock = new Object();
	
    public static AppSyncManager getInstance()
    {
        if(instance == null)
        {
            synchronized(instanceLock)
            {
                // The second check inside the lock stops two threads that both saw null from each
                // creating an instance.
                if (instance == null)
                {
                    instance = new AppSyncManager();
                }
            }
        }
        return instance;
    }
	/**
	 * Returns true only when every selected pass succeeded; a response missing either header
	 * returns false and writes nothing. Example: syncRespBits 5 (1 + 4) runs the app and featured
	 * passes but not the bundle pass, unless the mode is switching from advanced to basic, which
	 * forces the bundle and featured passes.
	 */
	public boolean processSyncResponse(AppSyncDataResponse response) 
	{
		SyncResult syncresult;
		boolean result=false;
		Map<String, Header> headers = response.getExtraResponseHeader();			
		if(headers.containsKey("syncTS")){
			String syncTs = headers.get("syncTS").getValue();
			if(headers.containsKey("syncRespBits")){
				
				// Both checks compare the stored mode with the response, so they must run before
				// setAdvanceModeEnabled saves the new mode; after that save both would be false.
				boolean wasAdvanceModeEnabled = isSwitchingToBasic(response);
                boolean isAdvanceModeEnabled = isSwitchingToAdvanced(response);
				AppCatalogUtils.setAdvanceModeEnabled(response.getAdvancedModeEnabled());
				// A non-numeric header throws NumberFormatException out of this method, after the
				// new mode has already been saved.
				int changedBits = Integer.valueOf(headers.get("syncRespBits").getValue());
									
				// Bit 1: app list changed
				if(BitUtils.hasFlag(changedBits, 1))
				{
					syncresult=null;
					try
					{
						AppData data = response.getAppData();
						if(data != null){
							// The return values of credential storage are not used; a missing
							// credential only logs a warning.
							storeCdnCredentials(data.getCdnCred(),false);
							storeCdnCredentials(data.getParentCdnCred(), true);									
						}
						// Null app data passes a null list, which parseAppList treats as empty, so
						// every stored app is then removed as stale.
						syncresult = parseAppList(data!=null?data.getAppList():null);
						result=syncresult.success;
					} 
					catch (Exception e) 
					{
						Logger3.error(TAG, e, "Exception while parsing app list");
						result=false;
					}							
				}
				else
				{
					// Without an app-list change the app pass counts as successful, and there is
					// no SyncResult to apply.
					syncresult=null;
					result=true;
				}
				// Bit 2: bundle list changed
				if(BitUtils.hasFlag(changedBits, 2) || wasAdvanceModeEnabled)
				{
					// The bundle pass runs even after an earlier failure; result stays true only
					// if both were true.
					if(parseBundles(response.getBundleList()) && result)
					{
						result=true;
					}
					else
					{
						result=false;
					}
				}
				// Bit 4: featured list changed
				if(BitUtils.hasFlag(changedBits, 4) || wasAdvanceModeEnabled)
				{
					// Same combination as for bundles: any selected pass that fails leaves the
					// overall result false.
					if(parseFeaturedList(response) && result)
					{
						result=true;
					}
					else
					{
						result=false;
					}
				}
				SettingsDao settingsDao = AppDatabaseManager.getInstance().getSettingsDao();				
				// The timestamp is saved only after full success, so a failed sync leaves the
				// previous timestamp in place.
				if(!TextUtils.isEmpty(syncTs) && result) 	
					settingsDao.replaceSetting("syncTS", syncTs);
				//Clearing the timestamp as we are moving from basic to advance mode
				if(isAdvanceModeEnabled)
				{
					// Clearing comes after the save above, so on a switch to advanced mode no
					// timestamp remains even after a successful sync.
					Logger3.info(TAG, "ACW: resetting timestamp as moving from basic to advance");
					settingsDao.clearSetting("syncTS");
				}
				// Migration runs only when the state reads 1 and the sync succeeded; the state is
				// then set to 0 so it does not run again, and the catalog cache is refreshed.
				int migrationState = getMigrationState();		
				if(result && migrationState == 1){
					AppCatalogMigration.migrateAppCatalog();										
					settingsDao.putSetting("MIGRATION_STATE", String.valueOf(0));
					AppCatalogMigration.refreshCatalogCache();
					Logger3.info(TAG, "migration completed for old to new appcatalog");
					Logger3.info(TAG, "migration completed for old to new appcatalog");
				}
				// The SyncResult is applied only when the app pass ran and every selected pass
				// succeeded.
				if(result && syncresult != null)
					applySyncResult(syncresult);							
			}
			else
			{
				Logger3.warn(TAG, "ACW: Ignoring web-response as it does not contains syncBit header");						
			}			
		}
		else
		{
			Logger3.warn(TAG, "ACW: Ignoring web-response as it does not contains timestamp");
		}
		return result;
	}			
    
	/**
	 * True when the stored mode is advanced and the response turns it off; the caller uses this to
	 * force the bundle and featured passes.
	 */
	private boolean isSwitchingToBasic(AppSyncDataResponse response) {
		return AppCatalogUtils.isAdvanceModeEnabled() && !response.getAdvancedModeEnabled();
	}
	
	/**
	 * True when the stored mode is basic and the response turns advanced mode on; the caller then
	 * clears the stored timestamp.
	 */
	private boolean isSwitchingToAdvanced(AppSyncDataResponse response) {
		return !AppCatalogUtils.isAdvanceModeEnabled() && response.getAdvancedModeEnabled();
	}	

	//return the migration state corresponding to settings. Returns 0 if the setting is empty or cannot be read.
	public int getMigrationState() 
	{
		int migrateState=0;
		try
		{
			String state = AppDatabaseManager.getInstance().getSettingsDao().getSetting("MIGRATION_STATE");
			if(!TextUtils.isEmpty(state))
			{
				migrateState = Integer.valueOf(state);
			}
		}
		catch(Exception e)
		{
			Logger3.warn(TAG, e);
		}
		return migrateState;
	}			
	
	/**
	 * This is the main function where app list is parsed.
	 * Here we check if there are any changes in existing apps or is there are new apps.
	 *	 
	 * @param applist apps received in the response
	 * @return the result of the parse
	 */
	private SyncResult parseAppList(List<AppListElement> applist) 
	{
		// Read once, so every element in the pass uses the same container decision.
		boolean isAppStoreDistributionOn = ContainerContext.getInstance().getDeviceHandler().isActive();
		SyncResult syncresult = new SyncResult();
		syncresult.success=true;
		try
		{
			syncresult.refreshNeeded=false;				
			syncresult.manifestChanged=false;	
			syncresult.webAppsChanged=false;
			AppDao appDao = AppDatabaseManager.getInstance().getAppDao();
			ParseState parseState = new ParseState();
			List<AppRecord> appInDB = appDao.getAllApps();
			// Starts as every stored app keyed by id; parseAppElement removes each one it handles,
			// and the remaining apps are treated as stale.
			Map<String, AppRecord> appIds = new HashMap<String, AppRecord>();
			for (AppRecord app : appInDB)	
			{
				appIds.put(app.getId(), app);
			}
			// Taken before any insert, so applySyncResult can tell when a catalog that was empty
			// gets its first apps.
			syncresult.hadAppsBefore=appInDB.size() > 0;
			if(applist!=null)
			{	
				Logger3.info(TAG, "ACW: Parsing app list of size : "+applist.size());	
				for (AppListElement appNode : applist) 
				{
					// parseAppElement catches its own errors, so one bad element marks the pass
					// failed while the loop continues.
					parseAppElement(appNode, syncresult, appIds, parseState, isAppStoreDistributionOn);					
				}
			}
			else
			{
				Logger3.error(TAG, "ACW: app list is null in response");
			}			
			// Any stored app left over forces a UI refresh and is removed from the launcher and
			// cursor tables.
			if(appIds.size() > 0)
			{
				syncresult.refreshNeeded=true;
				removeStaleApps(syncresult, appIds);
			}				
			if(parseState.instantInstallApps.size() > 0)
			{
				// Instant-install apps collected across all elements go to the downloader as one
				// list.
				CorporateAppDownloader.requireInstance().downloadPending(parseState.instantInstallApps);
			}
			else
			{
				Logger3.info(TAG, "ACW: no instant install apps found");
			}
			// Taken from the database after all inserts and updates, not from the response itself.
			syncresult.firstAppsAvailable = appDao.hasPendingUpdates();
			if(syncresult.refreshNeeded)
			{
				ProgressRouter.getInstance().notifyListener(null, 0);
			}
			notifyApps(parseState.installNotifications, parseState.updateNotifications);
		} 
		catch (Exception e) 
		{
			// An error outside the element loop marks the pass failed, but the partly filled
			// SyncResult is still returned.
			Logger3.error(TAG, e, "Exception while parsing app list");
			syncresult.success=false;
		}
		return syncresult;
	}
	/**
	 * Sorts one response element into unchanged, updated or new. A matching stored app leaves the
	 * map only when it is handled; a container app that can't be handled stays in the map and is
	 * later removed as stale.
	 */
	private void parseAppElement(AppListElement appNode, SyncResult syncresult, Map<String, AppRecord> appDataInDB, ParseState parseState, boolean isAppStoreDistributionOn ) 	
	{
		try 
		{
			// Ids are compared as strings to match the keys built from stored records.
			String appId = String.valueOf(appNode.getId());
			if(appDataInDB.containsKey(appId))
			{
				AppRecord existingApplication = appDataInDB.get(appId);      				 
				long webModifiedDate = AppCatalogUtils.parseDateToMillis(appNode.getPackageUpdateTime());
				// Equal package update times mean no change; a container app stays in the map
				// unless distribution is active.
				if(existingApplication.getPackageUpdateTime() == webModifiedDate)
				{
					if(!existingApplication.isContainerApp() || isAppStoreDistributionOn)
						appDataInDB.remove(appId);
				}
				else
				{
					// Elements flagged for the container are updated only when distribution is
					// active; otherwise the stored app stays in the map and is removed as stale.
					if(!AppCatalogUtils.isNonZero(appNode.getInstallInKnox()) || isAppStoreDistributionOn)
					{
						syncresult.manifestChanged=true;								
						AppRecord newApplication = updateExistingApp(appNode, existingApplication);
						long upgradeTime = AppCatalogUtils.parseDateToMillis(appNode.getPackageUpgradeDate());
						// An update notification needs a non-store app, showNotification equal to
						// 1 and a changed upgrade time; a new package time with the same upgrade
						// time updates silently.
						if(!"ANDROID_APPSTORE_APP".equals(appNode.getType()) && appNode.getShowNotification() == 1 && existingApplication.getPackageUpgradeTime() != upgradeTime){
							parseState.updateNotifications.add(newApplication);
						}
						// An app is queued when it first becomes instant-install, or when it
						// already was, is forced, and its version code grew, for example from 12
						// to 13.
						if(newApplication.isInstantInstall() && !existingApplication.isInstantInstall())
						{
							parseState.instantInstallApps.add(newApplication);								
						}
						else if(newApplication.isInstantInstall() && newApplication.isForceUpdate() && newApplication.getVersionCode() > existingApplication.getVersionCode())
						{
							parseState.instantInstallApps.add(newApplication);
						}
						// A web clip is added again only when its URL, name or icon URL changed.
						if(newApplication.isWebApp() && hasAppChanged(existingApplication, newApplication))
						{
							syncresult.webAppsChanged=true;
							WebClipShortcutHelper.addWebClip(newApplication);
						}
						// The refresh check is skipped once an earlier element has already set the
						// flag.
						if(!syncresult.refreshNeeded && hasUpdateFrom(existingApplication,newApplication))
						{
							syncresult.refreshNeeded=true;
						}
						ProgressRouter.getInstance().notifyListener(newApplication.getId(), 11);
						appDataInDB.remove(appId);
					}
					else
					{
						Logger3.info(TAG, "ACW: not updating app ", appNode.getName(), " as container is not available");
					}
				}
			}
			else            		
			{
				// addNewApp returns null for incompatible, unknown-type, already stored or
				// unavailable container apps, and then no flag is set.
				AppRecord newApplication = addNewApp(appNode, isAppStoreDistributionOn);
				if(newApplication!=null)
				{
					syncresult.manifestChanged=true;
					syncresult.refreshNeeded=true;
					if(newApplication.isWebApp())
					{
						syncresult.webAppsChanged=true;								
					}
					if(appNode.getShowNotification() == 1)
						parseState.installNotifications.add(newApplication);
					// New apps are queued only if they are both instant-install and forced, which
					// is stricter than the rule for updates.
					if(newApplication.isInstantInstall() && newApplication.isForceUpdate())
						parseState.instantInstallApps.add(newApplication);
				}
			}
		} 
		catch (Exception e) 
		{
			Logger3.error(TAG, e, "exception in parsing app in applist");
			syncresult.success=false;
		}
	}
	private boolean hasAppChanged(AppRecord existingApplication, AppRecord newApplication)
	{
		if(!existingApplication.getUrl().equals(newApplication.getUrl()) || !existingApplication.getName().equals(newApplication.getName()) || !existingApplication.getIconUrl().equals(newApplication.getIconUrl()))
		{
			return true;
		}
		return false;
	}
	/**
	 * Every app left in the map is removed: web apps lose their launcher shortcut, others lose
	 * their container entry, and all leave the cursor table. Installed apps marked remove-on-stop
	 * are collected by package name and saved in one call at the end.
	 */
	private void removeStaleApps(SyncResult syncresult, Map<String, AppRecord> appIds)
	{
		Map<String, String> disabledKioskApps = new HashMap<String, String>();
		for(String key : appIds.keySet())
		{
			AppRecord app = appIds.get(key);            						
			if(app.isWebApp()){
				//Deleting web clip from launcher
				WebClipShortcutHelper.deleteWebClip(app);
				syncresult.webAppsChanged=true;
			}
			else {
				PackageEventHandler.getInstance().clearContainerEntry(app);                    				    
                Logger3.info(TAG, "ACW: App: ", app.getName(), " deleted remove on stop distribution " + app.isRemoveOnStopDistribution());
                if(app.isRemoveOnStopDistribution() && AppCatalogUtils.isAppInstalled(app.getPackageName())){
                	disabledKioskApps.put(app.getPackageName(), app.getName());
                }			
            }
			syncresult.manifestChanged=true;
            AppDatabaseManager.getInstance().getCursorDao().removeAppFromCursor(key);
		}
		SettingsStore2 settingsStore = ContainerContext.getInstance().getDeviceHandler();
		// The save is skipped when no such app is still installed.
		if(disabledKioskApps.size() > 0)
			settingsStore.saveValues(disabledKioskApps);
	}
	/**
	 * Shows at most one notification per list, and none while the user setting is off or the
	 * migration state is non-zero.
	 */
	private void notifyApps(List<AppRecord> appInstalledNotifyList, List<AppRecord> appUpdatedNotifyList)
	{
		if(appInstalledNotifyList.size() > 0 || appUpdatedNotifyList.size() > 0)
		{
		    if(AppCatalogUtils.isShowNotifications() && getMigrationState() == 0)
		    {
		        Logger3.info(TAG, "ACW: Apps to notify and notifications enabled by user");
		        if(appInstalledNotifyList.size() > 0)
		        {
		            new AppNotification(appInstalledNotifyList, 0).show();
		        }
		        if(appUpdatedNotifyList.size() > 0)
		        {
		            new AppNotification(appUpdatedNotifyList, 1).show();
		        }
		    }
		    else
		    {
		        Logger3.info(TAG, "ACW: Apps to notify but notifications disabled by user or migration in progress");
		    }
		}
		else
		{
		    Logger3.info(TAG, "ACW: No apps to notify after sync webservice");
		}
	}
	/**
	 * Pushes the pass's flags to the catalog status and the settings store: profiles are cleared
	 * when web apps changed, reset runs when the first apps appear in an empty catalog, and commit
	 * runs on a manifest change. setEnabled always runs last with manifestChanged, so a sync
	 * without manifest changes passes false.
	 */
	private void applySyncResult(SyncResult syncresult) 
	{		
		SettingsStore2 settingsStore = ContainerContext.getInstance().getDeviceHandler();
		AppCatalogContainer.updateAppCatalogStatus(syncresult.firstAppsAvailable, true);
		if(syncresult.webAppsChanged)
		{
			Logger3.info(TAG, "ACW: WebAppsChanged, checking if Kiosk Refresh is needed");				
			settingsStore.clearProfiles();
		}
		if(!syncresult.hadAppsBefore && syncresult.firstAppsAvailable)
		{
            Logger3.info(TAG, "ACW: Apps available for first time - Collecting Security Info");
            settingsStore.reset();
		}
		if(syncresult.manifestChanged)
		{
			Logger3.info(TAG, "ACW: Collecting app store results after manifest updates ");				
			settingsStore.commit();
		}
		settingsStore.setEnabled(syncresult.manifestChanged);
	}				
	
	/**
	 * Stores the username and decrypted password under the child or parent keys. Returns false and
	 * stores nothing when the store is null, the credentials object is null, or either field is
	 * empty.
	 */
	private boolean storeCdnCredentials(CDNCredentials cdnCreds, boolean parent){
        boolean credentialsAdded = true;
        KeyValueStore2 reasonHandler = ContainerContext.getInstance().getReasonHandler();
        if(reasonHandler != null) {
        	if( cdnCreds!=null && !TextUtils.isEmpty(cdnCreds.getUsername()) && !TextUtils.isEmpty(cdnCreds.getPassword())){
        		if(!parent){
        			reasonHandler.put("corpMedia.CdnCreds.Name", cdnCreds.getUsername());
        			reasonHandler.put("corpMedia.CdnCreds.Password", AppCatalogUtils.decryptPassword(cdnCreds.getPassword()));                    
        		}else{
        			reasonHandler.put("corpMedia.parent.CdnCreds.Name", cdnCreds.getUsername());
        			reasonHandler.put("corpMedia.parent.CdnCreds.Password", AppCatalogUtils.decryptPassword(cdnCreds.getPassword()));                    
        		}                       		
            }else{
            	Logger3.warn(TAG, "ACW: CDN creds not received in the response. Corporate Apps will not download");
                credentialsAdded =false;
            }
        }else{
        	Logger3.warn(TAG, "ACW: ContainerSecureDbService not ready while inserting creds");                    
            credentialsAdded = false;
        }
        return credentialsAdded;
    }	
	private boolean hasUpdateFrom(AppRecord existingApplication, AppRecord newApplication) 
	{
		if(existingApplication != null)
		{
            // A null stored record never needs a refresh; otherwise the stored record decides
            // against the new one.
            return existingApplication.requiresRefresh(newApplication);
		}
		return false;
	}
	/**
	 * Update the existing app record with new one and apply any other stuff that is needed.
	 */
	private AppRecord updateExistingApp(AppListElement appNode, AppRecord existingApp) 
	{        
		Logger3.info(TAG, "ACW: Update for app : ", existingApp.getName(), "is available");		
		// Read before the new record is built, so a changed install state can stamp
		// reportingActionTime.
		InstallState state = existingApp.getInstallState();
		AppRecord updatedApplication = new AppRecord(appNode);
		// The status mask is copied from the stored record with flags 2 and 4 removed, so those
		// two reset on every update while the rest carry over.
		updatedApplication.setStatusBitMask(BitUtils.removeFlag(existingApp.getStatusBitMask(), 2));
		updatedApplication.setStatusBitMask(BitUtils.removeFlag(updatedApplication.getStatusBitMask(), 4));            
		AppDao appDao = AppDatabaseManager.getInstance().getAppDao();
		ContentValues contentValues = updatedApplication.putCommonValues(new ContentValues());
		if(state != updatedApplication.getInstallState())
		{
		    contentValues.put("reportingActionTime", System.currentTimeMillis());
		}			
		contentValues.put("statusBitMask", updatedApplication.getStatusBitMask());
		// The update count only chooses the log line; the new record is returned even when no row
		// changed.
		int result = appDao.updateApp(contentValues, updatedApplication.getId());
		PackageEventHandler.getInstance().onStatusChanged(updatedApplication.getInstallState(), updatedApplication);
		List<String> requiredPermissions = AppCatalogUtils.splitCommaList(updatedApplication.getRequiredPermissions());
		AppDatabaseManager.getInstance().getConsentStore().setPermissions(updatedApplication.getId(), requiredPermissions);
		// When the icon URL changed, each bundle id that getDeniedPermissions returns for this app
		// has its icon list rebuilt from that bundle's current app list.
		if(!existingApp.getIconUrl().equals(appNode.getImageUrl())) //app icon updated
        {			
            String appId = updatedApplication.getId();
            PermissionDao permissionDao = AppDatabaseManager.getInstance().getPermissionDao();
            List<String> deniedBundles = permissionDao.getDeniedPermissions(appId);
            AppInstallDao bundleInstallDao = AppDatabaseManager.getInstance().getAppInstallDao();
            for (String bundleId : deniedBundles) {
            	Logger3.info(TAG, "Bundle "+bundleId+" icon list updated for "+appId);
                //Update The Bundle icon URLs
                BundleRecord bundle = bundleInstallDao.getInstallInfo(bundleId);
                List<String> requiredApps = permissionDao.getPermissions(bundleId);
                bundle.setAppIconUrlList(AppDatabaseManager.getInstance().getAppDao().buildSelection(requiredApps, 4));
                bundleInstallDao.updateInstallInfo(bundle);
            }
        }
		if(result > 0)
		{
			Logger3.debug(TAG, "ACW: Successfully updated ");
		}
		else
		{
			Logger3.warn(TAG, "ACW: Error in updating app list ");
		}		
		return updatedApplication;            
	}
	/**
	 * Adds the new app into the database.
	 */
	private AppRecord addNewApp(AppListElement appNode, boolean isContApp) 
	{
		AppRecord newApplication = addAppIfCompatible(appNode, isContApp);
		if(newApplication == null)
		{
			Logger3.warn(TAG, "ACW: error adding app ", appNode.getName());
		}
		else
		{
			if(newApplication.isWebApp())
			{
				// Web apps get a launcher shortcut only when they are instant-install.
				if(newApplication.isInstantInstall())
				{
					Logger3.info(TAG, "ACW: installing web app ", newApplication.getName());
					WebClipShortcutHelper.addWebClip(newApplication);
				}
			}
			else
			{
				// Non-web apps already on the device are marked installed straight away.
				if(AppCatalogUtils.isAppInstalled(newApplication.getPackageName()))
				{
				    Logger3.info(TAG, "ACW: already installed app ", newApplication.getName());                        
				    PackageEventHandler.getInstance().onStatusChanged(InstallState.INSTALLED, newApplication);
				}
			}
		}
		return newApplication;
	}
	/**
	 * Synchronized, so the exists check and the insert run as one step for all callers of this
	 * instance.
	 */
	public synchronized AppRecord addAppIfCompatible(AppListElement appNode, boolean isContApp)
	{
		int sdkVersion = appNode.getSdkVersion();
		// An sdkVersion of 0 or below means no minimum; otherwise it must not exceed the device
		// API level, so 24 is accepted on API 26 but 28 is not.
		if(sdkVersion<=0 || (sdkVersion>0 && sdkVersion<=Build.VERSION.SDK_INT))  
		{
			AppRecord application = new AppRecord(appNode);
			AppRecord result = AppDatabaseManager.getInstance().getAppDao().getApp(application.getId());
			//Do not add apps of unknown type or apps already in the database
			if(application.getAppType()!=null && result==null) 
			{
				if(!application.isContainerApp() || isContApp)
				{
					AppDatabaseManager.getInstance().getCursorDao().insertAppEntry(application);
					return application;
				}
				else
				{
					Logger3.info(TAG, "ACW: not adding app ", application.getName(), " as container is not available");
					return null;
				}
			}
			Logger3.warn(TAG, "ACW: Not adding app as unknown type ", appNode.getName(), " Type ", appNode.getType());
			return null;
		}				
		Logger3.warn(TAG, "ACW: Not adding app as its not compatible ", appNode.getName(), " SDK Version "+appNode.getSdkVersion());        		
		return null;
	}            	
	/**
	 * Returns true only when every bundle element parsed, and false if an error escapes the loop.
	 * A null list leaves every stored bundle in the map to be deleted, and bundles with no apps
	 * are skipped, so a stored bundle whose apps all vanished is deleted too.
	 */
	private boolean parseBundles(List<BundleData> bundleList) 
	{
		boolean returnCode = false;
		try {			
			boolean updateUI = false;
			DatabaseManager databaseManager = AppDatabaseManager.getInstance();
			List<BundleRecord> existingBundles = databaseManager.getAppInstallDao().getAllInstallInfo();
			Map<String, BundleRecord> bundleIds = new HashMap<String, BundleRecord>(); 
			for(BundleRecord bundle : existingBundles) {
				bundleIds.put(bundle.getId(), bundle); 						
			}
			boolean hasAllBundles = true; 
			if (bundleList != null) 
			{
				Logger3.info(TAG, "ACW: No of Bundles received in response "+ bundleList.size());
				for(BundleData bundleNode : bundleList) 
				{
					try
					{
						if(bundleNode.getApps().size()==0)
						{
							Logger3.info(TAG, "not adding bundle with 0 apps in db "+bundleNode.getName());
							continue;
						}
						// The hash comes from the app DAO's buildSelection over the bundle's app
						// ids and becomes part of the record.
						String hash = computeBundleHash(bundleNode);
						BundleRecord bundle = new BundleRecord(bundleNode, hash);
						if (bundleIds.containsKey(bundle.getId())) 
						{
							// containsValue checks against every stored record using
							// BundleRecord's equals, so an unchanged bundle skips the write.
							if(!bundleIds.containsValue(bundle)) 
							{
								Logger3.info(TAG, "ACW: Bundle with Id Updated: " ,bundle.getId());
								databaseManager.getAppInstallDao().updateInstallInfo(bundle);
								updateUI = true;
							}
							List<String> dbPermissions = databaseManager.getPermissionDao().getPermissions(bundle.getId());
							List<String> newPermissions = bundleNode.getApps();
							// App membership is kept in the permission table and compared
							// separately from the bundle record.
							boolean isSame = AppCatalogUtils.areListsEqual(dbPermissions, newPermissions);								
							if(!isSame) 
							{
								Logger3.info(TAG, "ACW: Apps present in bundle with ID Updated : ", bundle.getId());									
								databaseManager.getPermissionDao().setPermissions(bundle.getId(), newPermissions);									
								updateUI = true;								
							}
							bundleIds.remove(bundle.getId());						
						}
						else 
						{
							updateUI = true;
							Logger3.info(TAG, "ACW: New Bundle with Id added : " ,bundle.getId());                        			
							//Bundle doesn't exist so adding the bundle to the DB
							databaseManager.getAppInstallDao().insertInstallInfo(bundle);
							// New bundles store their apps through setDeniedPermissions, while
							// existing ones are updated through setPermissions.
							databaseManager.getPermissionDao().setDeniedPermissions(bundle.getId(), bundleNode.getApps());
						}
					} 
					catch (Exception e) 
					{
						hasAllBundles = false;
						Logger3.error(TAG, e, "Exception in parsing bundle ");
					}
				}
			} 
			// Stored bundles the response did not match, including skipped empty ones, are deleted
			// together with their app lists.
			if(bundleIds.size() > 0) 
			{
				deleteBundles(bundleIds);
				updateUI = true;
			}
			if(updateUI)
			{
				ProgressRouter.getInstance().notifyListener(null, 0);
			}
			// A failure inside one bundle lets the loop go on but makes the result false.
			returnCode = hasAllBundles; 
		} 
		catch (Exception e) 
		{
			Logger3.error(TAG, e, "Exception in parsing bundle list");
		} 
		return returnCode;
	}
	private String computeBundleHash(BundleData bundleNode) 
	{
		return AppDatabaseManager.getInstance().getAppDao().buildSelection(bundleNode.getApps(), 4);
	}

	private void deleteBundles(Map<String, BundleRecord> map) 
	{
		if (map == null || map.size() == 0){
			return;
		}
		List<String> l = new ArrayList<String>(map.keySet());		
		for (int i = 0; i < l.size(); i++) 
		{
			String str = l.get(i);
			Logger3.info(TAG, "ACW: Delete Bundle ", map.get(str).getName());			
			AppDatabaseManager.getInstance().getAppInstallDao().deleteInstallInfo(str);
			AppDatabaseManager.getInstance().getPermissionDao().deletePermissions(str);
		}
	}			
	/**
	 * Maps every stored app detail and featured bundle by id. Each featured element sets its flag
	 * and order when it is new or reordered, and each entry left in the map afterwards is
	 * unfeatured.
	 */
	private boolean parseFeaturedList(AppSyncDataResponse response)
	{
		boolean resultCode = false;
		try
		{
			// All app details are loaded, not only featured ones, so any stored app that the list
			// leaves out has its featured flag cleared.
			List<CatalogItem> appInDB = AppDatabaseManager.getInstance().getAppDao().getAllAppDetails();
			List<CatalogItem> bundleInDb = AppDatabaseManager.getInstance().getAppInstallDao().getFeaturedBundles();
			Map<String, CatalogItem> appList = new HashMap<String, CatalogItem>();
            for(CatalogItem info : appInDB)
            {
                appList.put(info.getId(), info);
            }
            for(CatalogItem info : bundleInDb)
            {
                appList.put(info.getId(), info);
            }
			boolean allParsed = true;
			List<FeaturedData> featuredList = response.getFeaturedList();
			// A null list features nothing, so every entry in the map is unfeatured below.
			if(featuredList!=null)
			{
				AppInstallDao bundleDao = AppDatabaseManager.getInstance().getAppInstallDao();
				AppDao appDao = AppDatabaseManager.getInstance().getAppDao();		
				Logger3.info(TAG, "Existing number of featured element "+appList.size());
				Logger3.info(TAG, "Number of featured element received"+featuredList.size());
				for (FeaturedData element : featuredList) 
				{
					try
					{
						String item_id = element.getId();
						if(appList.containsKey(item_id))
						{
							// An existing entry is written only when its order differs, for
							// example stored 3 and received 1; equal orders just leave the map.
							if(element.getOrder() != appList.get(item_id).getFeaturedOrder())
							{   								
								if(AppCatalogUtils.isBundleType(element.getType()))
								{
									bundleDao.setInstallFlag(element.getId(), true, element.getOrder());
								}
								else
								{
									appDao.setAppFlag(element.getId(), true, element.getOrder());
								}
							}
							appList.remove(item_id);
						}
						else
						{
							// An id not in the map is written directly by its type, the same way
							// as a reorder.
							if(AppCatalogUtils.isBundleType(element.getType()))
							{
								bundleDao.setInstallFlag(element.getId(), true, element.getOrder());
							}
							else
							{
								appDao.setAppFlag(element.getId(), true, element.getOrder());
							}
						}
					}
					catch(Exception e)
					{
						Logger3.error(TAG, e, "exception in parsing featured app/bundle");
						allParsed = false;
					}
				}
			}
			//Removing the apps and bundles that are not returned in featured list.
			removeFeatured(appList);					
			// Listeners are notified after every run that completes, whether or not anything
			// changed.
			ProgressRouter.getInstance().notifyListener(null, 0);
			resultCode = allParsed;
		}
		catch (Exception e) 
		{
			Logger3.error(TAG, e, "exception in parsing featured list");
		}
		return resultCode;
	}
	/**
	 * Clears the featured flag with order -1 for each remaining entry, choosing the bundle or app
	 * table by item type.
	 */
	private void removeFeatured(Map<String, CatalogItem> appList) 
	{
		AppInstallDao dao = AppDatabaseManager.getInstance().getAppInstallDao();
		AppDao appDatabase = AppDatabaseManager.getInstance().getAppDao();
		for(Map.Entry<String, CatalogItem> entry : appList.entrySet()) 
		{
			boolean isBundle = entry.getValue().getItemType() == ItemType.BUNDLE;
			Logger3.info(TAG, "Removing from featured list : ", entry.getValue().getName());
			String instId = entry.getValue().getId();
			if(isBundle) 
			{
				dao.setInstallFlag(instId, false, -1);
			}
			else
			{
				appDatabase.setAppFlag(instId, false, -1);
			}
		}
	}
}
