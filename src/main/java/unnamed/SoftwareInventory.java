/*
 * Builds two XML inventory reports from the Android package and activity managers: one of running
 * services and one of installed applications. For services, collectRunningServices filters the
 * running-service list and fills one PriceInfo per service with its package, class name, label,
 * minutes running and PSS memory, and toRunningServicesXml serializes those entries. For
 * applications, collectInstalledApps fills the static installedApps map with one AppStorageInfo
 * per reported package. It asks the package manager by reflection for each package's sizes and
 * polls until PackageSizeObserver writes them back, adds the running application's own package,
 * then buildSoftwareInstalledXml serializes the map before it is cleared. Both reports are limited
 * to policy-listed packages when the policy evaluator is enabled.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.pm.ServiceInfo;
import android.os.Debug;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zalrenex.maas360.android.control.ControlApplication;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Holds a Context only for the running-services path; the installed-apps path reads everything
 * from the application singleton instead.
 */
public class SoftwareInventory {
	
	private static final String			logTag	= DeviceUtils.getSimpleClassName(SoftwareInventory.class);
	private Context						context;
	/**
	 * Shared by collectInstalledApps, the size observer callback and buildSoftwareInstalledXml,
	 * and keyed by package name; it is a concurrent map because size callbacks can arrive on
	 * another thread while the collecting thread polls entries. It is cleared at the start and end
	 * of each collection, so it holds data only during one call.
	 */
	protected static Map<String, AppStorageInfo>	installedApps = new ConcurrentHashMap<String, AppStorageInfo>();
	
	/**
	 * Element names for both reports are decoded from character-code arrays when the class loads.
	 * The field names don't match what each element holds, so see buildSoftwareInstalledXml for
	 * which value goes under which name.
	 */
	private static final String rootTag =
	      CharCodeDecoder.decode(new Integer[] { 100, 101, 118, 105, 99, 101, 68, 97, 116, 97 });
	private static final String listTag =
	      CharCodeDecoder.decode(new Integer[] { 83, 111, 102, 116, 119, 97, 114, 101, 115 });
	private static final String appTag =
	      CharCodeDecoder.decode(new Integer[] { 83, 111, 102, 116, 119, 97, 114, 101 });
	private static final String appNameTag =
	      CharCodeDecoder.decode(new Integer[] { 115, 111, 102, 116, 119, 97, 114, 101, 78, 97, 109, 101 });
	private static final String packageNameTag =
	      CharCodeDecoder.decode(new Integer[] { 115, 111, 102, 116, 119, 97, 114, 101, 73, 68 });
	private static final String dataTag =
	      CharCodeDecoder.decode(new Integer[] { 102, 117, 108, 108, 86, 101, 114, 115, 105, 111, 110 });
	private static final String typeTag =
	      CharCodeDecoder.decode(new Integer[] { 97, 112, 112, 108, 105, 99, 97, 116, 105, 111, 110, 83, 105,
	            122, 101 });
	private static final String pathTag =
	      CharCodeDecoder.decode(new Integer[] { 100, 97, 116, 97, 83, 105, 122, 101 });
	private static final String sourceTag =
	      CharCodeDecoder.decode(new Integer[] { 105, 110, 115, 116, 97, 108, 108, 76, 111, 99, 97, 116, 105, 111, 110 });
	private static final String lastUpdateTag =
	      CharCodeDecoder.decode(new Integer[] { 97, 112, 112, 108, 105, 99, 97, 116, 105, 111, 110, 84, 121, 112, 101 });
	private static final String flagTag =
	      CharCodeDecoder.decode(new Integer[] { 115, 111, 117, 114, 99, 101 });
	private static final String mappedNameTag =
	      CharCodeDecoder.decode(new Integer[] { 109, 97, 108, 119, 97, 114, 101, 78, 97, 109, 101 });
	private static final String runningListTag =
	      CharCodeDecoder
	            .decode(new Integer[] { 115, 101, 114, 118, 105, 99, 101, 115 });
	private static final String runningEntryTag =
	      CharCodeDecoder.decode(new Integer[] { 115, 101, 114, 118, 105, 99, 101 });
	private static final String serviceNameTag =
	      CharCodeDecoder.decode(new Integer[] { 115, 101, 114, 118, 105, 99, 101, 78, 97, 109, 101 });
	private static final String memoryTag =
	      CharCodeDecoder.decode(new Integer[] { 109, 101, 109, 111, 114, 121, 85, 115, 101, 100 });
	private static final String durationTag =
	      CharCodeDecoder.decode(new Integer[] { 114, 117, 110, 110, 105, 110, 103, 84, 105, 109, 101 });
		
	/**
	 * Package-name prefixes treated as system vendors; only the keys are read, and the empty
	 * values are unused. Matching is by startsWith, so the key "android" also matches any package
	 * that begins with those letters, such as "androidx.test".
	 */
	private static final Map<String, String>	systemPrefixes				= new HashMap<String, String>() {
		
		{
			put("com.android", "");
			put("android", "");
			put("com.google", "");
			put("com.htc", "");
			put("com.motorola", "");
			put("com.samsung", "");
			put("com.sec", "");
			put("com.lge", "");
			put("com.asus", "");
			put("com.sonymobile", "");
		}
	};
	
	/**
	 * Returns the running-services XML, or null when the argument is true, when the activity
	 * manager returns no list, or when serialization fails.
	 */
	public String getRunningServicesXml(boolean nonEmptyListOnly) {
		return collectRunningServices(nonEmptyListOnly);
	}
	
	public SoftwareInventory(Context context) {
		this.context = context;
	}
	
	/**
	 * Returns the installed-apps XML, or an empty string when the argument is true; the build step
	 * itself can yield null.
	 */
	public String getInstalledAppsXml(boolean nonEmptyListOnly) {
		return collectInstalledApps(nonEmptyListOnly);
	}
	
	/**
	 * Walks up to 1000 running services and keeps those that are started or have a client label
	 * and do not run in a persistent process; under whitelisting it keeps only those whose package
	 * is listed. Services with a non-zero restarting value are dropped after their lookup, so only
	 * live services carry time and memory figures.
	 */
	private String collectRunningServices(boolean nonEmptyListOnly) {
		ArrayList<PriceInfo> servlist = new ArrayList<PriceInfo>();
		PackageManager pm = context.getPackageManager();
		ServiceInfo servInfo;
		
		PriceInfo runningService;
		
		// get the actual running services in device
		ActivityManager activityManager = (ActivityManager )context.getSystemService(Context.ACTIVITY_SERVICE);
		// The argument caps the result at 1000 entries, so services beyond that are not reported.
		List<ActivityManager.RunningServiceInfo> runningServiceList = 
			activityManager.getRunningServices(1000);
		
		//check if whitelisting is enabled
		boolean whitelistingEnabled = ControlApplication.getInstance().getDeviceRegistry().getPolicyEvaluator().isEnabled();
		HashSet<String> whitelistedPackages = new HashSet<String>();
		// When whitelisting is off, the empty set is kept but never consulted, because each check
		// tests the flag first.
		if(whitelistingEnabled){
			//whitelistingEnabled is true
			whitelistedPackages = getWhiteListedPackages();
		}
		
		if(runningServiceList != null) {
			for (ActivityManager.RunningServiceInfo service : runningServiceList) {
				//Running service is started or own pending intent within us 
				
				if (service.started == false && service.clientLabel == 0)
					continue;
				// Services hosted in persistent processes are skipped by testing the flag mask.
				if ((service.flags & ActivityManager.RunningServiceInfo.FLAG_PERSISTENT_PROCESS) == ActivityManager.RunningServiceInfo.FLAG_PERSISTENT_PROCESS)
					continue;
				
				runningService = new PriceInfo();
				try {
					// On NameNotFoundException this entry gets no package, name or label, but it
					// is still timed, measured and added; toRunningServicesXml then drops it if
					// getName() is null or empty.
					servInfo = context.getPackageManager().getServiceInfo(service.service, 0);
					if(whitelistingEnabled && !whitelistedPackages.contains(servInfo.packageName))
						continue;
					// PriceInfo fields are reused: currency carries the package name, name the
					// service class, unit the label, discount the running minutes and price the
					// memory in megabytes.
					runningService.setCurrency(servInfo.packageName);
					runningService.setName(servInfo.name);
					// Line breaks in the label become spaces and stray carriage returns are
					// removed; for example, "A\r\nB" becomes "A\r B" after the second replace and
					// "A B" after the third.
					String servLabel = servInfo.loadLabel(pm).toString();
					if(servLabel != null)
						servLabel = servLabel.replaceAll("\n\r"," ").replaceAll("\n"," ").replaceAll("\r","");
					runningService.setUnit(servLabel);
                } catch (PackageManager.NameNotFoundException e) {
                }
				
				//if a running service, we are not collecting the services that are restarting.
				if (service.restarting == 0) {
					// Running time in minutes, taken from two elapsed-realtime clocks. For example,
					// 90,000 ms since activeSince gives 1.5.
					runningService.setDiscount(((SystemClock.elapsedRealtime() - service.activeSince) / 60000d));
					
					// Only one pid is passed, so only memInfo[0] is read. getTotalPss reports
					// kilobytes, so dividing by 1024 gives megabytes; for example, 20480 kB
					// becomes 20.0.
					Debug.MemoryInfo[] memInfo = activityManager.getProcessMemoryInfo(new int[] { service.pid });
					if (memInfo != null)
						// We need to have PSS memory value..
						runningService.setPrice(memInfo[0].getTotalPss() / 1024d);
					
					if (servlist == null)
						servlist = new ArrayList<PriceInfo>();
					servlist.add(runningService);
				}
			}
			
			// With nonEmptyListOnly true, the collected list is discarded and null is returned; an
			// empty list still produces a document with an empty services element.
			if (nonEmptyListOnly == false)
				return toRunningServicesXml(servlist);
		}
		
		return null;
	}
	
	/**
	 * Serializes the entries under a root element typed RunningServices that holds one list
	 * element. Each service becomes a child with its name and, when non-empty, its label, package,
	 * memory and running time. A failure on one entry is logged and skips only that entry; a
	 * transform failure leaves the result null.
	 */
	private String toRunningServicesXml(ArrayList<PriceInfo> runningList) {
		String runningBatteryListXml = null;
		// Create a builder factory
		if(runningList!=null){
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();
				// Create blank DOM Document
				Document doc = builder.newDocument();
				Element root = doc.createElement(rootTag);
				root.setAttribute("type", "RunningServices");
				doc.appendChild(root);
				Element list = doc.createElement(runningListTag);
				
				root.appendChild(list);
				for (PriceInfo service : runningList) {
					try{
					
					// An entry with a null or empty name is skipped before anything is appended,
					// so it leaves no empty element behind.
					Element servicee = doc.createElement(runningEntryTag);
					
					/*
					 * Checking if the service's name is null or empty
					 */
					if (service.getName() == null || service.getName().equals(""))
						continue;
					
					Element serviceName = doc.createElement(serviceNameTag);
					serviceName.appendChild(doc.createTextNode(service.getName()));
					servicee.appendChild(serviceName);
					
					// Each optional child is written only when its text is non-empty, so a missing
					// value drops the element instead of writing an empty one.
					if (!TextUtils.isEmpty(service.getUnit())) {
						Element appName = doc.createElement(appNameTag);
						appName.appendChild(doc.createTextNode(service.getUnit()));
						servicee.appendChild(appName);
					}
					
					if (!TextUtils.isEmpty(service.getCurrency())) {
						Element packageName = doc.createElement(packageNameTag);
						packageName.appendChild(doc.createTextNode(service.getCurrency()));
						servicee.appendChild(packageName);
					}
					
					if (!TextUtils.isEmpty(service.getPrice())) {
						Element memoryUsed = doc.createElement(memoryTag);
						memoryUsed.appendChild(doc.createTextNode(service.getPrice()));
						servicee.appendChild(memoryUsed);
					}
					
					if (!TextUtils.isEmpty(service.getDiscount())) {
						Element runningTime = doc.createElement(durationTag);
						runningTime.appendChild(doc.createTextNode(service.getDiscount()));
						servicee.appendChild(runningTime);
					}
					
					list.appendChild(servicee);
					}catch(Exception e){
						Logger3.warn(logTag, e, "Exception," + e.getMessage());
					}
			}
			try {
				Transformer transformer = TransformerFactory.newInstance().newTransformer();
				DOMSource domSrc = new DOMSource(doc);
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				transformer.transform(domSrc, new StreamResult(os));
				// new String decodes the transformer's bytes with the platform default charset.
				runningBatteryListXml = new String(os.toByteArray());
			} catch (Exception exception) {
				Logger3.error(logTag, exception);
			}
				
			} catch (ParserConfigurationException e) {
				Logger3.error(logTag, e);
			}
		}
		return runningBatteryListXml;
	}
	
	/**
	 * Decides whether a package is left out of the installed-apps report, in this order. Under
	 * whitelisting, any unlisted package is excluded. A container package is excluded only when
	 * its stripped name is in the default container list and starts with a system prefix.
	 * Otherwise, a package flagged system or updated-system is excluded when it starts with a
	 * system prefix. Example: a FLAG_SYSTEM package "com.android.settings" is excluded, while the
	 * same name without system flags is kept.
	 */
	private static boolean isExcludedPackage(ApplicationInfo applicationInfo, String packageName, HashSet<String> whitelistedPackages, Boolean whitelistingEnabled, List<String> defaultKnoxContainerAppsList) {
		if(whitelistingEnabled && whitelistedPackages != null && !whitelistedPackages.contains(packageName)){
			return true;
		}
		// Container packages return from this branch in every case, so the system-flag checks
		// below never apply to them.
		if (DeviceUtils.isSecContainerPackage(packageName)) {
			String packageNameWithoutk0_ = DeviceUtils.stripSecContainerPrefix(packageName);
			//If its a secContainerPackage and it is a default container app, it is excluded if its a system app.
			if(defaultKnoxContainerAppsList != null && defaultKnoxContainerAppsList.contains(packageNameWithoutk0_)){
				for (String sysPackName : systemPrefixes.keySet()) {
					if (packageNameWithoutk0_.startsWith(sysPackName))
						return true;
				}
				return false;
			}else{
				//If its not whitelisted and secContainerPackage, will be reported.
				return false;
			}
		}
		
		// Both flag branches apply the same prefix test; a package reaching this point with
		// neither flag is reported.
		if ((applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
			if (DeviceUtils.isNotEmpty(packageName))
				for (String sysPackName : systemPrefixes.keySet()) {
					if (packageName.startsWith(sysPackName))
						return true;
				}
		} else if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
			if (DeviceUtils.isNotEmpty(packageName))
				for (String sysPackName : systemPrefixes.keySet()) {
					if (packageName.startsWith(sysPackName))
						return true;
				}
		}
		return false;
	}
	
	/**
	 * Receives package size results and copies code size and data size into the matching
	 * installedApps entry. The succeeded flag is not checked, and a result for a package absent
	 * from the map, for example after it was cleared, is ignored.
	 */
	public class PackageSizeObserver extends IPackageStatsObserver.Stub {
		@Override
		public void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
			if (stats != null) {
				AppStorageInfo appStorageInfo = SoftwareInventory.installedApps.get(stats.packageName);
				if (appStorageInfo != null) {
					appStorageInfo.setAppSize(stats.codeSize);
					appStorageInfo.setDataSize(stats.dataSize);
				}
			}
		}
	}
	
	/**
	 * Clears the shared map, resolves getPackageSizeInfo by reflection (leaving it null if
	 * absent), then for each package from the account provider builds an AppStorageInfo, requests
	 * its sizes and waits for them. Any exception in the loop stops the remaining packages, but
	 * the own package is still added and the XML is still built from what was gathered. The map is
	 * cleared again before returning, so callers see only the string.
	 */
	private String collectInstalledApps(boolean nonEmptyListOnly) {
		installedApps.clear();
		ControlApplication application = ControlApplication.instance;
		DeviceUtils.logMemoryUsage(logTag, application);
		
		InstalledAppsStore packageRegistry = application.getAccountProvider();
		PackageManager packageManager = application.getPackageManager();
		PackageSizeObserver sizeObserver = new PackageSizeObserver();
		Method getPackageSizeInfo = null;
		
		//Check if whitelisting is enabled.
		boolean whitelistingEnabled = application.getDeviceRegistry().getPolicyEvaluator().isEnabled();
		HashSet<String> whitelistedPackages = new HashSet<String>();
		if(whitelistingEnabled){
			//whitelistingEnabled is true
			whitelistedPackages = getWhiteListedPackages();
		}
		
		try {
			getPackageSizeInfo = packageManager.getClass().getMethod("getPackageSizeInfo", String.class,
			        IPackageStatsObserver.class);
		} catch (NoSuchMethodException e) {
			Logger3.error(logTag, e);
		}
		
		ApplicationInfo applicationInfo;
		
		try {
			List<PackageInfo> packinfos = packageRegistry.getInstalledPackages();
			DeviceUtils.logMemoryUsage(logTag, application);
			boolean isMultiUserIncludeDataSizeEnabled = application.getFeatureService().evaluateFeature(
			        "multiUserSupportCheck");
			// The preference holds container app names separated by colons, so "a:b" gives the
			// list [a, b]; an empty or missing preference becomes a list holding one empty string.
			String containerAppList = DeviceUtils.getStringPreference("knox.apps.CONTAINER_DEFAULT_APPS");
			if(TextUtils.isEmpty(containerAppList)){
				containerAppList="";
				Logger3.info(logTag, "Default KNOX container apps is empty");
			}
			String[] containerApps = containerAppList.split(":");
			if(containerApps != null && containerApps.length >= 0)
				;//Do Nothing
			else
				Logger3.info(logTag, "Default KNOX container is empty");
			List<String> defaultKnoxContainerAppsList = Arrays.asList(containerApps);
			for (PackageInfo pkgInfo : packinfos) {
				applicationInfo = pkgInfo.applicationInfo;
				if (applicationInfo == null) {
					continue;
				}
				String appName;
				try {
					// A package whose label can't be read is skipped with an info log.
					appName = packageManager.getApplicationLabel(applicationInfo).toString();
					if(appName != null)
						appName = appName.replaceAll("\n\r"," ").replaceAll("\n"," ").replaceAll("\r","");
				} catch (Exception e) {
					Logger3.info(logTag,new String[] {"Error retriving application label for: ", pkgInfo.toString()});
					continue;
				}
				
				AppStorageInfo appStorageInfo = new AppStorageInfo();
				if (appName == null || isExcludedPackage(applicationInfo, pkgInfo.packageName, whitelistedPackages, whitelistingEnabled, defaultKnoxContainerAppsList)) {
					continue;
				}
				// Container packages get a label that is written later under the flagTag element.
				if(DeviceUtils.isSecContainerPackage(pkgInfo.packageName)){
					appStorageInfo.setLabel("KNOX");
				}
				
				// When the multi-user feature is on, packages without FLAG_INSTALLED for the
				// current user are left out of the report entirely.
				boolean isUserApp = true;
				//Skip packages that are not installed for the current user.
				if (isMultiUserIncludeDataSizeEnabled)
					if ((applicationInfo.flags & ApplicationInfo.FLAG_INSTALLED) != ApplicationInfo.FLAG_INSTALLED)
						isUserApp = false;
				
				if (isUserApp) {
					// System and updated-system apps that survived exclusion, meaning those
					// outside the system prefixes, are reported as Pre-Installed; a container
					// package counts as Pre-Installed only if its stripped name is in the default
					// container list.
					if (((applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0)
					        || ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)) {
						appStorageInfo.setPath("Pre-Installed");
					}else{
						if(DeviceUtils.isSecContainerPackage(pkgInfo.packageName)){
							String packageNameWithoutk0_ = DeviceUtils.stripSecContainerPrefix(pkgInfo.packageName);
							if(defaultKnoxContainerAppsList != null && defaultKnoxContainerAppsList.contains(packageNameWithoutk0_)){
								appStorageInfo.setPath("Pre-Installed");
							}else{
								appStorageInfo.setPath("User Installed");
							}
						}else{
							appStorageInfo.setPath("User Installed");
						}
					}
					appStorageInfo.setAppName(appName);
					// AppStorageInfo fields are reused: cacheSize holds versionName, version holds
					// the install location, path holds the install source and description holds
					// the versionCode as text.
					appStorageInfo.setCacheSize(pkgInfo.versionName);
					appStorageInfo.setPackageName(pkgInfo.packageName);
					
					if ((applicationInfo.flags&ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
						appStorageInfo.setVersion("External");
					} else {
						appStorageInfo.setVersion("Internal");
					}
					
					appStorageInfo.setDescription(String.valueOf(pkgInfo.versionCode));
					// The entry must be in the map before the size request, because the observer
					// finds it by package name.
					installedApps.put(pkgInfo.packageName, appStorageInfo);
					if (getPackageSizeInfo != null)
						getPackageSizeInfo.invoke(packageManager, pkgInfo.packageName, sizeObserver);
					/*
					 * Waiting for callback containing the size stats of each package
					 */
					int waitTime = 0;
					// Polls every 100 ms for at most 20 rounds, so each package waits up to about
					// 2 seconds, stopping as soon as getDataSize() is non-empty. A result that
					// arrives later still lands in the entry while the entry stays in the map.
					while (getPackageSizeInfo != null && appStorageInfo.getDataSize().length() == 0 && waitTime < 20) {
						Thread.sleep(100);
						waitTime++;
					}
				}
			}// for
		} catch (Exception exception) {
			// Reflection failures, provider errors and Thread.sleep interruptions all end up here
			// and end the package loop early.
			Logger3.error(logTag, exception);
		}
		
		//Adding MaaS app to the installed apps list
		addAgentAppToList(getPackageSizeInfo,sizeObserver);
		
		String softwareInstalledXml = "";
		// With nonEmptyListOnly true, nothing is serialized and an empty string is returned.
		if (!nonEmptyListOnly) {
			DeviceUtils.logMemoryUsage(logTag, application);
			softwareInstalledXml = buildSoftwareInstalledXml(whitelistingEnabled);
		}
		// Clearing here means late size callbacks find no entry and are dropped.
		installedApps.clear();
		return softwareInstalledXml;
	}
	
	/**
     * Adds the MaaS application to the list of installed applications.
     */
    private void addAgentAppToList(Method getPackageSizeInfo, IPackageStatsObserver.Stub sizeObserver) {
        ControlApplication app = ControlApplication.getInstance();
        PackageManager pm = app.getPackageManager();
        String packageName = app.getPackageName();
        // The own package is added only if the loop did not already report it. It is marked User
        // Installed and gets its version name and install location from requirePackageInfo;
        // versionCode is not set on this path. A lookup failure is logged, and the entry is still
        // stored with name, package and source only.
        if (installedApps.containsKey(packageName)) {
            Logger3.info(logTag, new String[] { "MaaS app already added in the installed list" });
        } else {
            Logger3.info(logTag, new String[] { "Adding MaaS app to the installed list." });
            AppStorageInfo storageInfo = new AppStorageInfo();
            storageInfo.setAppName(app.getAppName());
            storageInfo.setPackageName(packageName);
            storageInfo.setPath("User Installed");
            try {
                PackageInfo pkgInfo = app.getAccountProvider().requirePackageInfo(packageName);
                ApplicationInfo info = pkgInfo.applicationInfo;
                storageInfo.setCacheSize(pkgInfo.versionName);
                if (info != null) {
                    if ((info.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
                        storageInfo.setVersion("External");
                    } else {
                        storageInfo.setVersion("Internal");
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                Logger3.error(logTag, "Exception while adding agent package information to installed list.");
            }
            installedApps.put(packageName, storageInfo);
            try {
                // Uses the same bounded wait as the package loop, up to 20 polls of 100 ms; any
                // exception from the reflective call or the sleep is logged and leaves the entry
                // without sizes.
                getPackageSizeInfo.invoke(pm, packageName, sizeObserver);
                /*
                 * Waiting for callback containing the size stats of each package
                 */
                int waitTime = 0;
                // Bounded wait so the loop cannot run forever
                while (storageInfo.getDataSize().length() == 0 && waitTime < 20) {
                    Thread.sleep(100);
                    waitTime++;
                }
            } catch (Exception e) {
                Logger3.error(logTag, "Exception while adding agent's app and data size to the list.");
            }
        }
    }
	
	//We are retrieving the list of whiteListed app
	//It is not actual the whitelisted apps for android
	//It's the list of App received in the app policy
	private HashSet<String> getWhiteListedPackages(){
		// Unions four sources: the restricted-app and mandatory-app keys from the primary policy
		// state, the app catalog identifiers, and the first ';'-separated field of each
		// white_listed_apps resource entry, so "com.example.app;x" adds "com.example.app". The
		// policy sources are skipped with an error log when there is no policy, and duplicates
		// collapse in the set.
		HashSet<String> restrictedAppsList = new HashSet<String>();
		RestrictedAppPolicy appPolicy = null;
		DevicePolicies deviceRegistryPolicySet = ControlApplication.getInstance().getDeviceRegistry().getPrimaryState();
		if(deviceRegistryPolicySet!=null)
			appPolicy= deviceRegistryPolicySet.getAppPolicy();
		
		if(appPolicy != null){
			restrictedAppsList.addAll(appPolicy.getRestrictedApps().keySet());
			restrictedAppsList.addAll(appPolicy.getMandatoryApps().keySet());
		}else{
			Logger3.error(logTag, "Unable to retrieve app policy to report disallowed and required apps");
		}
		restrictedAppsList.addAll(AppCatalogRouter.getInstance().getAppIdentifiers());
		String[] tempAllowedApps = ControlApplication.getInstance().getResources().getStringArray(R.array.white_listed_apps);
		
		for(int i =0 ; i<tempAllowedApps.length ; i++){
			String packageName = tempAllowedApps[i].split(";")[0];
			restrictedAppsList.add(packageName);
		}
		return restrictedAppsList;
	}
	
	/**
	 * Returns null when the map is empty and whitelisting is off; with whitelisting on, an empty
	 * map still yields a document with an empty list. Each entry becomes one element with ten
	 * children in a fixed order. The malware-name child is always present and holds the risk
	 * checker's status only when that feature is on and the package is in its map; otherwise it
	 * holds empty text.
	 */
	private static String buildSoftwareInstalledXml(boolean whitelistingEnabled) {
		String softwareInstalledXml = null;
		if(installedApps.size() == 0 && !whitelistingEnabled){
			return softwareInstalledXml;
		}
    	boolean talratiaEnabled = ContainerContext.getInstance().getConfiguration().getSecurityConfig().isTalratiaEnabled();
		Map<String, String> talratiaMalwareStatus = null;
		// The status map is fetched once per report, and only when the feature flag is set.
		if(talratiaEnabled){
			talratiaMalwareStatus = TalratiaRiskChecker.getMalwareStatus();
		}
		try {
			Logger3.info(logTag, new String[] { "Creating xml file, app count - " + installedApps.size() });
			// Create a builder factory
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			
			// Create blank DOM Document
			Document doc = builder.newDocument();
			// create the root element
			Element root = doc.createElement(rootTag);
			root.setAttribute("type", "SoftwareInstalled");
			// all of them as child to the root element
			doc.appendChild(root);
			// create data elements and place them under root
			Element list = doc.createElement(listTag);
			
			root.appendChild(list);
			// A concurrent map iterates in hash order, so element order in the report follows the
			// map rather than installation order.
			for (Map.Entry<String, AppStorageInfo> entry : installedApps.entrySet()) {
				try{
					AppStorageInfo info = entry.getValue();
					
					Element app = doc.createElement(appTag);
					
					Element appName = doc.createElement(appNameTag);
					appName.appendChild(doc.createTextNode(info.getAppName()));
					app.appendChild(appName);
					
					Element packageName = doc.createElement(packageNameTag);
					packageName.appendChild(doc.createTextNode(info.getPackageName()));
					app.appendChild(packageName);
					
					// Values go under elements whose field names differ from their content:
					// version name under dataTag, code size under typeTag, data size under
					// pathTag, install location under sourceTag, install source under
					// lastUpdateTag and the container label under flagTag.
					Element fullVersion = doc.createElement(dataTag);
					fullVersion.appendChild(doc.createTextNode(info.getCacheSize()));
					app.appendChild(fullVersion);
					
					Element appSize = doc.createElement(typeTag);
					appSize.appendChild(doc.createTextNode(info.getAppSize()));
					app.appendChild(appSize);
					
					Element dataSize = doc.createElement(pathTag);
					dataSize.appendChild(doc.createTextNode(info.getDataSize()));
					app.appendChild(dataSize);
					
					Element instLocationType = doc.createElement(sourceTag);
					instLocationType.appendChild(doc.createTextNode(info.getVersion()));
					app.appendChild(instLocationType);
					
					
					Element source = doc.createElement(lastUpdateTag);
					source.appendChild(doc.createTextNode(info.getPath()));
					app.appendChild(source);
					
					Element kNOX = doc.createElement(flagTag);
					kNOX.appendChild(doc.createTextNode(info.getLabel()));
					app.appendChild(kNOX);
					
					Element malwareName = doc.createElement(mappedNameTag);
					if(talratiaEnabled && talratiaMalwareStatus.containsKey(info.getPackageName())){
						malwareName.appendChild(doc.createTextNode(talratiaMalwareStatus.get(info.getPackageName())));			
					} else {
						malwareName.appendChild(doc.createTextNode(""));			
					}
					app.appendChild(malwareName);
					
					// This element name is a literal string rather than a decoded one.
					Element appVersionCode = doc.createElement("versionCode");
					appVersionCode.appendChild(doc.createTextNode(info.getDescription()));
					app.appendChild(appVersionCode);
					
					// The entry element is attached only after every child is built, so an
					// exception leaves no partial entry; the exception is logged at debug level.
					list.appendChild(app);
				} catch (Exception e){
					Logger3.debug(logTag, e, "Exception");
				}
			}
			try {
				Transformer tf = TransformerFactory.newInstance().newTransformer();
				DOMSource domSrc = new DOMSource(doc);
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				tf.transform(domSrc, new StreamResult(os));
				softwareInstalledXml = new String(os.toByteArray());
				// The whole document is logged only when debug logging is on.
				if (Logger3.isDebugEnabled())
					Logger3.debug(logTag, new String[] { "Softwares installed", softwareInstalledXml });
			} catch (Exception exception) {
				Logger3.debug(logTag, exception);
			}
		} catch (ParserConfigurationException e) {
			Logger3.error(logTag, e);
			return softwareInstalledXml;
		}
		
		return softwareInstalledXml;
	}
	
}
