package unnamed;

import android.text.TextUtils;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.sec.enterprise.knox.ContainerApplicationPolicy;
import com.sec.enterprise.knox.EnterpriseContainerCallback;
import com.sec.enterprise.knox.EnterpriseContainerManager;

import java.util.Map;
import java.util.Set;

/**
 * Knox container app policy manager to enable/ disable the apps in the container based on the whitelist/ blacklist policy
 *
 */
public class ContainerAppPolicyManager {
	
	/**
	 * Single shared instance, created on the first getInstance call and kept for the life of the
	 * process.
	 */
	private static ContainerAppPolicyManager instance;
	private static final String TAG = ContainerAppPolicyManager.class.getSimpleName();
	 
	/**
	 * Captured once when the instance is built, so every later call uses the same
	 * ControlApplication.
	 */
	private ControlApplication controlApplication = ControlApplication.getInstance();
	
	public static ContainerAppPolicyManager getInstance(){
		if(instance == null){
			instance = new ContainerAppPolicyManager();
		}
		return instance;
	}
	
	/**
	 * Start the application represented by the package name and main activity
	 * @param packageName, main activity
	 * @return
	 */
	public boolean startApplication(String packageName, String className) {
		// Returns false when no container policy is available, the package name is null or empty,
		// or the SDK throws. className is passed on without any check.
		boolean result = false;
		try {
			ContainerApplicationPolicy containerAppPolicy = getContainerApplicationPolicy();
			if (containerAppPolicy != null && !TextUtils.isEmpty(packageName)) {
				result = containerAppPolicy.startApp(packageName, className);
			} else {
				Logger3.warn(TAG, "ContainerApplicationPolicy is NULL");
			}
		} catch (SecurityException e) {
			Logger3.warn(TAG, e, "SecurityException while starting Application: ");
		} catch (IllegalArgumentException e) {
			Logger3.warn(TAG, e, "IllegalArgumentException while starting Application : ");
		}
		return result;
	}
	
	/**
	 * Enables the application represented by the package name
	 * @param packageName
	 * @return
	 */
	public boolean enableApplication(String packageName) {
		boolean result = false;
		try {
			ContainerApplicationPolicy containerAppPolicy = getContainerApplicationPolicy();
			if (containerAppPolicy != null && !TextUtils.isEmpty(packageName)) {
				// Only writes when the app is currently reported disabled. For an app already
				// enabled, result stays false, so false here does not by itself mean the enable
				// failed.
				if(!isApplicationEnabled(packageName)) {
					result = containerAppPolicy.setEnableApplication(packageName);
					if (result) {
						Logger3.info(TAG, "Successfully enabled application with package : ", packageName);
					} else {
						Logger3.info(TAG, "Failed to enable application with package : ", packageName);
					}
				}
			} else {
				Logger3.warn(TAG, "ContainerApplicationPolicy is NULL");
				result = false;
			}
		} catch (SecurityException e) {
			Logger3.warn(TAG, e, "SecurityException while Enabling Application: " + packageName);
		} catch (IllegalArgumentException e) {
			Logger3.warn(TAG, e, "IllegalArgumentException while Enabling Application: " + packageName);
		}
		return result;
	}

	/**
	 * Disables the application represented by the package name
	 * @param packageName
	 * @return
	 */
	public boolean disableApplication(String packageName) {
		boolean result = false;
		try {
			ContainerApplicationPolicy containerAppPolicy = getContainerApplicationPolicy();
			if (containerAppPolicy != null && !TextUtils.isEmpty(packageName)) {
				// Mirror of enableApplication: an app already disabled, or whose state can't be
				// read, is left alone and the method returns false.
				if(isApplicationEnabled(packageName)) {
					result = containerAppPolicy.setDisableApplication(packageName);
					
					if(result) {
						Logger3.info(TAG, "Successfully disabled  application with package : ", packageName);
					} else {
						Logger3.info(TAG, "Failed to disable  application with package : ", packageName);
					}
					
				}
			} else {
				Logger3.warn(TAG, "ContainerApplicationPolicy is NULL");
				result = false;
			}
		} catch (SecurityException e) {
			Logger3.warn(TAG, e, "SecurityException while Disabling Application: " +packageName);
		} catch (IllegalArgumentException e) {
			Logger3.warn(TAG, e, "IllegalArgumentException while Disabling Application: " +packageName);
		}
		return result;
	}
	
	/**
	 * Returns false both for a disabled app and when the state can't be read (no policy, empty
	 * name, exception). Callers can't tell the two apart.
	 */
	public boolean isApplicationEnabled(String packageName) {
		boolean result = false;
		try {
			ContainerApplicationPolicy containerAppPolicy = getContainerApplicationPolicy();
			if (containerAppPolicy != null && !TextUtils.isEmpty(packageName)) {
				result = containerAppPolicy.getApplicationStateEnabled(packageName);
			} else {
				Logger3.warn(TAG, "ContainerApplicationPolicy is NULL");
			}
		} catch (SecurityException e) {
			Logger3.warn(TAG, e, "SecurityException while getting Application state : " +packageName);
		} catch (IllegalArgumentException e) {
			Logger3.warn(TAG, e, "IllegalArgumentException while getting Application state : " +packageName);
		}
		return result;
	}
	
	/**
	 * Returns the list of installed packages in the container
	 * @return
	 */
	public String[] getInstalledPackages() {
		// Stays null rather than becoming an empty array when the policy is unavailable or the SDK
		// throws.
		String[] installedApps = null;

		try {
			ContainerApplicationPolicy enterpriseContainerApplicationPolicy = getContainerApplicationPolicy();
			if(enterpriseContainerApplicationPolicy != null) {
				installedApps = enterpriseContainerApplicationPolicy.getPackages();
			} else {
				Logger3.warn(TAG, "ContainerApplicationPolicy is NULL");
			}
		} catch (SecurityException e) {
			Logger3.warn(TAG, e, "SecurityException while getting installed packages list : ");
		} catch (IllegalArgumentException e) {
			Logger3.warn(TAG, e, "IllegalArgumentException while getting installed packages list : ");
		}
		
		return installedApps;
	}
	
	public boolean installApplication(String packageName, int installOption, EnterpriseContainerCallback containerCallback) {
		boolean result = false;
		try {
			ContainerApplicationPolicy containerAppPolicy = getContainerApplicationPolicy();
			if (containerAppPolicy != null && !TextUtils.isEmpty(packageName)) {
				// True only means the request was enqueued. Completion is reported later through
				// containerCallback, which may be null.
				if ((result = containerAppPolicy.installPackage(packageName, installOption, containerCallback)) == true ) {
					Logger3.info(TAG, "Enqueued installation request : ", packageName);
				} else {
					Logger3.info(TAG, "Unable to install : ", packageName);
				}
			} else {
				Logger3.warn(TAG, "ContainerApplicationPolicy is NULL");
				result = false;
			}
		} catch (SecurityException e) {
			Logger3.warn(TAG, e, "SecurityException while Installing package : " + packageName);
		} catch (IllegalArgumentException e) {
			Logger3.warn(TAG, e, "IllegalArgumentException while Installing package: " + packageName);
		}	
		return result;
	}
	
	public boolean uninstallApplication(String packageName, EnterpriseContainerCallback containerCallback) {
		boolean result = false;
		try {
			ContainerApplicationPolicy containerAppPolicy = getContainerApplicationPolicy();
			if (containerAppPolicy != null && !TextUtils.isEmpty(packageName)) {
				// As with install, true means the uninstall request was enqueued, not that the
				// package is gone.
				if ((result = containerAppPolicy.uninstallPackage(packageName, containerCallback)) == true ) {
					Logger3.info(TAG, "Enqueued uninstall request : ", packageName);
				} else {
					Logger3.info(TAG, "Unable to uninstall : ", packageName);
				}
			} else {
				Logger3.warn(TAG, "ContainerApplicationPolicy is NULL");
				result = false;
			}
		} catch (SecurityException e) {
			Logger3.warn(TAG, e, "SecurityException while uninstalling package : " + packageName);
		} catch (IllegalArgumentException e) {
			Logger3.warn(TAG, e, "IllegalArgumentException while uninstalling package: " + packageName);
		}	
		return result;
	}

	/**
	 * The blacklist runs first because it re-enables apps that were blocked by the old blacklist.
	 * The whitelist pass then has the final say over which installed apps stay enabled, disabled
	 * or uninstalled.
	 */
	public void applyApplicationPolicies(AppPolicy appPolicy) {
		KnoxContainerState knoxcontainerState = controlApplication.getDeviceProfile();
		// Only LOCKED and INACTIVE skip both passes. Any other state proceeds, and if no container
		// policy can be obtained every individual call just logs and returns false.
		if(!KnoxContainerState.CONTAINER_LOCKED.equals(knoxcontainerState) && !KnoxContainerState.CONTAINER_INACTIVE.equals(knoxcontainerState)) {
			applyBlacklistPolicy(appPolicy);
			applyWhitelistPolicy(appPolicy);
		} else {
			Logger3.debug(TAG, "Container is not in active state, so skipping blacklisted and whitelisted apps");
		}
	}
	
	/**
	 * A null appPolicy is a no-op, so no app state changes when the policy is missing.
	 */
	private void applyWhitelistPolicy(AppPolicy appPolicy) {
		/**
		 * Iterate through the white listed apps and make sure the app is not blocked.
		 */
		String[] installedApps;

		if(appPolicy == null) {
			Logger3.debug(TAG, "Knox Application Policy : Container Application policies are empty");
			return;
		} else {
			Map<String, AppEntry> allowedApps = appPolicy.getWhitelistedApps();
			Map<String, AppEntry> defApps = appPolicy.getDefaultApps();
			// The installed package list is read once, before any app is enabled, disabled or
			// uninstalled in this pass.
			installedApps = getInstalledPackages();
			if (installedApps == null) {
				installedApps = new String[0];
			}
			// If white listed apps available make sure all the non white listed apps are uninstalled or blocked
			if(allowedApps != null && allowedApps.size() > 0) {
				// Only "UNINSTALL" and "BLOCK_USAGE" act. Any other value leaves non-whitelisted
				// apps untouched.
				String action = appPolicy.getWhitelistAction();
				// Apps known to the app catalog count as allowed even when absent from the
				// whitelist and the default apps.
				Set<String> appsInAppCatalog = AppCatalogRouter.getInstance().getAppIdentifiers();
				/**
				 * Iterate through the installed packages make sure all of them are enabled which are available in
				 * white listed apps or default apps list or any other app installed from app catalog
				 */
				for (String packageName : installedApps) {
					/**
					 * If the package is available in white list policy or default apps or appcatalog app,
					 * make sure the app is enabled
					 */
					if (allowedApps.containsKey(packageName) ||
							defApps.containsKey(packageName) ||
							appsInAppCatalog.contains(packageName)) {
						enableApplication(packageName);
					} else {
						if(DeviceUtils.equalsNullSafe("UNINSTALL", action
								)) {
							// No callback is passed, so this pass never learns whether the
							// uninstall completed.
							this.uninstallApplication(packageName, null);
							/**
							 * If policy is set as uninstall non-whitelisted apps, uninstall all the apps
							 * which are not available in the white listed apps list or default apps list
							 */
							Logger3.info(TAG, "Not in white listed apps Uninstalling : " , packageName);
						}  else if (DeviceUtils.equalsNullSafe("BLOCK_USAGE", action
								)) {
							/**
							 * If the policy is set as block non white listed apps, disable all the because 
							 * they are not available in white listed apps list or default apps list
							 */
							this.disableApplication(packageName);
							Logger3.debug(TAG, "Not in white listed apps blocking : ",packageName);	
						}
					}
				}
			/**
			 * The current white list policy is empty: if the old policy had white listed apps,
			 * enable the installed apps which are not available in the current black list
			 */
			} else {
				// The policy set held in the device registry is treated as the previous policy.
				// Example: old whitelist {a}, installed {a, b, c}, current blacklist {c} gives a
				// and b enabled and c untouched.
				DevicePolicies oldPolicySet = controlApplication.getDeviceRegistry().getPrimaryState();
				if(oldPolicySet == null) {
					Logger3.debug(TAG, "Old policies are null, no need to enable apps");
				} else {
					AppPolicy oldAppPolicy = oldPolicySet.getKnoxAppPolicy();
					if(oldAppPolicy == null) {
						Logger3.debug(TAG, "Knox Application Policy : old Container Application policies are empty");
					} else {
						Map<String, AppEntry> oldAllowedApps = oldAppPolicy.getWhitelistedApps();
						if(oldAllowedApps != null && oldAllowedApps.size() > 0) {
							Map<String, AppEntry> currentBlockedApps = appPolicy.getBlockedApps();
							for (String packageName : installedApps) {
								// When the current blacklist map is null, no app is re-enabled at
								// all.
								if(currentBlockedApps != null && !currentBlockedApps.containsKey(packageName)) {
									//Enable all the installed apps which are not available in current policy's blacklist
									enableApplication(packageName);
								}
							}
						} else {
							Logger3.debug(TAG, "Knox Application Policy : old white listed apps are empty");
						}
					}
				}
				
				
			}
		}
	}
	
	/**
	 * Apps uninstalled under the old blacklist are not reinstalled. Only BLOCK_USAGE entries are
	 * undone.
	 */
	private void applyBlacklistPolicy(AppPolicy appPolicy) {
		/**
		 * Iterate through the black listed apps list and enable all the apps which are available in
		 * the old policy but not in the new policy.
		 */
		Map<String, AppEntry> oldBlackListedApps = null;
		Map<String, AppEntry> currentBlackListedApps = null;
		DevicePolicies deviceRegistryPolicies = controlApplication.getDeviceRegistry().getPrimaryState();
		if(deviceRegistryPolicies != null) {
				AppPolicy oldKnoxAppPolicies = deviceRegistryPolicies.getKnoxAppPolicy();
				if(oldKnoxAppPolicies != null) {
					oldBlackListedApps = oldKnoxAppPolicies.getBlockedApps();
				} else {
					Logger3.debug(TAG, "Knox Application Policy : old Container Application policies are empty");
				}
		} else {
			Logger3.debug(TAG, "Knox Application Policy :old device policies are empty");
		}
		
		if (appPolicy != null) {
			currentBlackListedApps = appPolicy.getBlockedApps();
		} else {
			Logger3.debug(TAG, "Knox Application Policy : Container Application policies are empty");
		}
		
		// Identical lists cause no action, so apps are not toggled on every policy push. An app
		// whose state was changed some other way is therefore not reset here.
		if (isSamePolicy(oldBlackListedApps, currentBlackListedApps)) {
			Logger3.debug(TAG, "Black listed apps from the old policy and current policy are similar, so not changing application state");
		} else {
			// Iterate through the old policy black listed apps and enable the blocked ones
			if (oldBlackListedApps != null && oldBlackListedApps.size() > 0) {
				// An app blocked in both old and current lists is enabled here and then disabled
				// again in the next loop.
				for (Map.Entry<String, AppEntry> entry : oldBlackListedApps
						.entrySet()) {
					AppEntry appEntry = entry.getValue();
					if (appEntry != null) {
						if (DeviceUtils.equalsNullSafe(appEntry.action,
								"BLOCK_USAGE")) {
							// Make sure the app is enabled
							enableApplication(appEntry.packageName);
							Logger3.debug(TAG, "Enabling app : ",
									appEntry.packageName);
						}
					}
				}
			}

			/**
			 * Verify the black listed apps in the current policy and uninstall the apps if
			 * the action is uninstall and disable the apps if the 
			 * action is set as block.
			 */
			if (currentBlackListedApps != null
					&& currentBlackListedApps.size() > 0) {
				

				// appPolicy is non-null here because currentBlackListedApps can only be non-null
				// when appPolicy was.
				Map<String, AppEntry> allowedApps = appPolicy.getWhitelistedApps();
				Map<String, AppEntry> defApps = appPolicy.getDefaultApps();

				// Whitelist and default apps take precedence. An app listed there and in the
				// blacklist is neither disabled nor uninstalled.
				for (Map.Entry<String, AppEntry> entry : currentBlackListedApps
						.entrySet()) {
					/**
					 * Avoid the check if the app is available in whitelisted apps or default apps list
					 */
					if ((allowedApps != null && allowedApps.containsKey(entry
							.getKey()))
							|| (defApps != null && defApps.containsKey(entry
									.getKey()))) {
						continue;
					}
					
					AppEntry appEntry = entry.getValue();
					if (appEntry != null) {
						if (DeviceUtils.equalsNullSafe(appEntry.action, "BLOCK_USAGE")) {
							this.disableApplication(appEntry.packageName);
							Logger3.debug(TAG, "Disabling blacklisted app : " , appEntry.packageName);
						} else
						if (DeviceUtils.equalsNullSafe(appEntry.action, "UNINSTALL")) {
							this.uninstallApplication(appEntry.packageName, null);
							Logger3.debug(TAG, "Uninstalling blacklisted app : " , appEntry.packageName);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Both null counts as the same policy. One null and one empty counts as different, which
	 * triggers a full pass. Otherwise the maps must have the same size, the same keys and values
	 * that are equal under AppEntry.equals.
	 */
	private boolean isSamePolicy(Map<String, AppEntry> oldBlackListedApps, Map<String, AppEntry> currentBlackListedApps) {
		boolean samePolicy = false;
		if(oldBlackListedApps == null && currentBlackListedApps == null) {
			samePolicy = true;
		} else if(oldBlackListedApps != null && currentBlackListedApps !=null) { 
			if(oldBlackListedApps.size() != currentBlackListedApps.size() ) {
				return false;
			} else {
				for(Map.Entry<String, AppEntry> entry : oldBlackListedApps.entrySet()) {
					String packageName = entry.getKey();
					if(currentBlackListedApps.containsKey(packageName)) {
						if(oldBlackListedApps.get(packageName).equals((currentBlackListedApps.get(packageName)))) {
							continue;
						}
						return false;
					} else {
						return false;
					}
				}
				return true;
			}
		}
		return samePolicy;
	}
	
	/**
	 * Returns null unless ControlApplication reports online and an own container exists. It is
	 * looked up again on every call, never cached.
	 */
	private ContainerApplicationPolicy getContainerApplicationPolicy() {
		ContainerApplicationPolicy containerApplicationPolicy = null;
		// Make sure knox SDK connection is established
		if(controlApplication.isOnline()) {
			 EnterpriseContainerManager containerManager = ContainerManagerHelper.getInstance().getContainerManager();
			 if (containerManager != null) {
				 containerApplicationPolicy = containerManager.getContainerApplicationPolicy();
			 }
		} 
		
		return containerApplicationPolicy;
	}

}
