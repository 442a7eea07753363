/*
 * Serves an IPC interface through which SDK and first-party apps authenticate, exchange a per-app
 * shared key, and then fetch encrypted device, policy, user and configuration payloads or push
 * usage, gateway and analytics data back. A caller first gets a result code from authenticate, or
 * from getAuthResponse, which wraps it in encrypted form. When that code asks for a key exchange,
 * exchangeKey stores a combined shared key for the calling package. Most later calls resolve that
 * key through getSharedSecretValues, which checks a static per-package cache before the record
 * store, and use it to encrypt their response or decrypt their request. Most data calls also need
 * the primary policy to be enabled; otherwise they broadcast FORCE_AUTHENTICATION and return
 * nothing. Work that needs this process's own permissions runs between Binder.clearCallingIdentity
 * and restoreCallingIdentity.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Binder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.Dao.model.devicepolicies.UIPolicyParam;
import com.zalrenex.maas360.android.control.Dao.model.idcert.UserCert;
import com.zalrenex.maas360.android.control.services.intenthandlers.ActionIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.ControlAgentIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.DeviceAttributeIntentHandler;
import com.zalrenex.maas360.android.ipc.model.Event;
import com.zalrenex.maas360.android.ipc.model.analytics.MaaS360AnalyticsData;
import com.zalrenex.maas360.android.ipc.model.packageValidation.PackageValidationData;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360AppConfig;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360BrowserAppConfig;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360CertPinningInfo;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360CertPinningInfo.CertPinningInfo;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Context;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Context.DeviceOwnership;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DeviceIdentityAttributes;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DeviceNetworkState;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DeviceSecurityInfo;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DocsAppConfig;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DocsEnabledServices;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DocsRegionalGatewayStatus;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DocsRootShareConfig;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DocsUploadInfo;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360FirstPartyAppContext;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360GatewayConnectionInfo;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360GatewayConnectionInfo.GatewayConnectionMode;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360GatewayConnectionInfo.GatewayState;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360GatewayGuid;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360IPCEncryptionInfo;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360PIMAppConfig;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Policy;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360RemoveMDMControlStatus;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360SSOTime;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360SelectiveWipeStatus;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360SupportInfo;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360UserCustomAttribute;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360UserInfo;
import com.zalrenex.maas360.android.ipc.util.SelectiveWipeReasons;
import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;
import com.zalrenex.maas360.android.webservices.resources.v10.apps.MaaSSupportInfoDetail;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.BadPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Methods identify the caller through getCallingPackage, not from package-name arguments, and all
 * callers share the static stores and the cache declared below.
 */
public class MaaS360IpcService extends unnamed.IpcStub {

	private static final String logTag = MaaS360IpcService.class.getSimpleName();
	
	/**
	 * Static fields are evaluated when the class is first loaded, so
	 * ControlApplication.getInstance and its account service must already be available at that
	 * point.
	 */
	private static final ControlApplication controlApplication = ControlApplication.getInstance();
	
	/**
	 * Per-package records holding at least the sharedKey and sdkVersion columns read by
	 * getSharedSecretValues and authenticate. insertApp, updateApp and storeSharedKey write them.
	 */
	private static final RecordStore keyStore = controlApplication.getAccountService().getRecordStore();

	private static final PreferenceStore2 settings = controlApplication.getAccountService().getPreferenceStore();

	/**
	 * Cache of record-store rows keyed by calling package, and every access synchronizes on the
	 * map itself. Entries are removed in authenticate and exchangeKey so a new key is reloaded
	 * from keyStore, and only rows with a non-empty sharedKey are ever put here.
	 */
	private static HashMap<String, ContentValues> valuesCache = new HashMap<String, ContentValues>();

	/**
	 * Receives analytics payloads in reportAnalytics, stored per calling package.
	 */
	private static final AnalyticsStore analytics = controlApplication.getAccountService().getAnalyticsStore();

	/**
	 * Resolves the caller's package name through MaaS360AppUtils. This name, not any method
	 * argument, is the identity used for the cache, the key store and the package checks.
	 */
	private static String getCallingPackage() {
		return MaaS360AppUtils.getCallingPackageName(controlApplication);
	}

	/**
	 * Returns the method name of the fourth stack frame, or a fixed placeholder text when the
	 * stack is null or shorter than four frames. It is used only to label the debug log in
	 * getSharedSecretValues.
	 */
	private static String getCallingMethodName(StackTraceElement[] stack) {
		String methodName = "Cannot find calling method in stack trace";
		if (stack != null && stack.length >= 4) {
			methodName = stack[3].getMethodName();
		}

		return methodName;
	}

	/**
	 * Returns the caller's key-store row, or null. The row is fetched only when
	 * ignoreAuthentication is true, the caller is a MaaS360 package, or the app is activated. It
	 * tries the cache first, then keyStore, and a row without a non-empty sharedKey is discarded
	 * and not cached. Example: the first call after exchangeKey finds no cache entry, loads the
	 * row from keyStore and caches it, and the next call is served from the cache.
	 */
	private ContentValues getSharedSecretValues(final boolean ignoreAuthentication) {
		final String packageName = getCallingPackage();
		// The stack is captured only when debug logging is on, since it serves only the log line.
		if (Logger3.isDebugEnabled()) {
			String methodName = getCallingMethodName(Thread.currentThread().getStackTrace());
			Logger3.debug(logTag, "Request from : ", packageName, " for : ", methodName);
			
		}

		boolean shouldFetchValues = false;
		if (ignoreAuthentication || MaaS360AppUtils.isMaaS360Package(packageName, controlApplication.getPackageName()) || controlApplication.isActivated()) {
			shouldFetchValues = true;
		} else {
			Logger3.warn(logTag, "MaaS is not enrolled/activated");
		}

		if (shouldFetchValues) {
			ContentValues cachedValues;
			// Only the map operations are locked; the keyStore read below happens outside the
			// lock.
			synchronized (valuesCache) {
				cachedValues = valuesCache.get(packageName);
			}
			String sharedSecret = cachedValues == null ? null : cachedValues.getAsString("sharedKey");
			if (TextUtils.isEmpty(sharedSecret)) {
				cachedValues = keyStore.getValues(packageName);
				sharedSecret = cachedValues == null ? null : cachedValues.getAsString("sharedKey");
				// A row with an empty key counts as missing, which makes authenticate ask for a
				// key exchange.
				if (TextUtils.isEmpty(sharedSecret)) {
					cachedValues = null;
					Logger3.error(logTag, "No shared secret for: ", packageName);
				} else {
					synchronized (valuesCache) {
						valuesCache.put(packageName, cachedValues);
					}
				}
			}

			return cachedValues;
		}

		// When the activation gate fails, null is returned, and callers treat that the same as a
		// missing key.
		return null;
	}
	
	/**
	 * Runs a fixed sequence of gates and returns the ordinal of the first failing AuthResult, or a
	 * success code. The client reads this integer, so the order of the AuthResult constants is
	 * part of the IPC contract. Caller identity comes from getCallingPackage, while packageName
	 * and appKey are only stored in keyStore. Several failures pass through mapAuthResult so that
	 * older SDK versions receive codes they know.
	 */
	@Override
	public int authenticate(String packageName,
			String appKey, int sdkVersion) {
		String callingPackage = getCallingPackage();
		
		Logger3.info(logTag, "Received auth request from : ", callingPackage, " SDKVersion: " + sdkVersion);
		// Drops any cached row so the checks and the key lookup below read keyStore afresh.
		synchronized (valuesCache) {
			valuesCache.remove(callingPackage);
		}
		
		// Activation is checked first, and its result is returned unmapped for every SDK version.
		if (!controlApplication.isActivated()) {

			Logger3.error(logTag, "Cannot authenticate " + callingPackage
					+ " since MaaS is not enrolled/activated");
			return AuthResult.MAAS_NOT_ENROLLED.ordinal();

		} 
		
		// MaaS360 packages skip the SDK-enabled, persona-policy, workplace-enabled, whitelist and
		// signature checks below.
		boolean isCallerMaaSApp = MaaS360AppUtils.isMaaS360Package(callingPackage, controlApplication.getPackageName());
		if (!isCallerMaaSApp && !controlApplication.isWorkplaceSdkEnabled()) {
			AuthResult authResult = AuthResult.WORKPLACE_SDK_INTEGRATION_NOT_ENABLED;
			return mapAuthResult(authResult, sdkVersion).ordinal();
		} 
		
		if (DeviceUtils.isSharedUserSignedOut()) {
			Logger3.error(logTag, "Shared device. User not signed in. Cannot authenticate ", callingPackage);
			AuthResult authResult = AuthResult.SHARED_USER_NOT_SIGNED_IN;
			return mapAuthResult(authResult, sdkVersion).ordinal();
		} 

		if (!isCallerMaaSApp) {
			// A third-party app can only authenticate when at least one of the two persona policy
			// files exists on disk.
			File personaPolicyFile = controlApplication.getFileStreamPath("persona_policy.xml");
			File oldPersonaPolicyFile = controlApplication
					.getFileStreamPath("old_persona_policy.xml");

			if ((oldPersonaPolicyFile == null || !oldPersonaPolicyFile.exists())
					&& (personaPolicyFile == null || !personaPolicyFile.exists())) {

				Logger3.warn(logTag, "Cannot authenticate "
						+ callingPackage
						+ " since persona policy is not available");
				return mapAuthResult(AuthResult.POLICY_NOT_AVAILABLE, sdkVersion).ordinal();
			} 
		} 
		
		// Before SDK 525, a database that is not ready is reported as MAAS_NOT_INITIALIZED, and
		// the package is recorded in MultiValueStore under that result's name, as in the two
		// checks that follow. SDK 525 and later receive MAAS_NOT_OPERATIONAL and are not recorded.
		if (!controlApplication.getDatabaseMonitor().isReady()) {
			
			Logger3.warn(logTag, "Cannot authenticate ",
					callingPackage, " Maas not operational as DB is not ready");

			if (sdkVersion >= 525) {
				return AuthResult.MAAS_NOT_OPERATIONAL.ordinal();
			} else {
				MultiValueStore.getInstance().add(
						AuthResult.MAAS_NOT_INITIALIZED.toString(),
						callingPackage);
				return AuthResult.MAAS_NOT_INITIALIZED.ordinal();
			}
		} 
		
		if (!controlApplication.getAppInitializer().isInitialized()) {
			MultiValueStore.getInstance().add(
					AuthResult.MAAS_NOT_INITIALIZED.toString(),
					callingPackage);
			Logger3.warn(logTag, "Cannot authenticate ",
					callingPackage,
					" since MaaS app is not initialized");
			return AuthResult.MAAS_NOT_INITIALIZED.ordinal();
		} 
		
		// The policy check runs under this process's identity. Restoring it in finally keeps the
		// caller's identity for the rest of the call, even if the check throws or returns early.
		final long identity = Binder.clearCallingIdentity();
		try {
			if (!controlApplication.getDevicePolicyHandler().arePoliciesAvailable()) {
				MultiValueStore.getInstance().add(
						AuthResult.MAAS_NOT_INITIALIZED.toString(),
						callingPackage);
				Logger3.warn(logTag, "Cannot authenticate ",
						callingPackage,
						" since policies are not available");
				return AuthResult.MAAS_NOT_INITIALIZED.ordinal();
			} 
		} finally {
			Binder.restoreCallingIdentity(identity);
		}

		if (!isCallerMaaSApp) {
			final boolean workplaceAllowed = controlApplication.getProfileProvider().getAccountInfo().isWorkplaceEnabled();
			if (!workplaceAllowed) {
				Logger3.warn(logTag, "Cannot authenticate " + callingPackage
						+ ", workplace not enabled in policy.");
				AuthResult authResult = AuthResult.WORKPLACE_SDK_INTEGRATION_NOT_ENABLED;
				return mapAuthResult(authResult, sdkVersion).ordinal();
			} 
		} 
		
		// Third-party apps must also pass the whitelist check; failing it yields
		// AUTHENTICATION_FAILED, which getAuthResponse labels APP_NOT_WHITE_LISTED.
		if (!isCallerMaaSApp && !isWhitelistedWorkplaceApp(callingPackage)) {
			Logger3.warn(logTag, "Cannot authenticate " + callingPackage
					+ " since it is not a whitelisted workplace app");
			return AuthResult.AUTHENTICATION_FAILED.ordinal();
		} 
		
		// A container blocked by selective wipe refuses every caller that reaches this point,
		// MaaS360 packages included.
		if (SelectiveWipeHelper.isContainerBlocked()) {
			Logger3.error(logTag, "Cannot authenticate " + callingPackage
					+ " since container is blocked on selective wipe");
			return AuthResult.MAAS_CONTAINER_BLOCKED.ordinal();
		} 

		
		AuthResult authResult;
		// Time and location compliance are enforced only for SDK 525 and later. refreshLocation is
		// called before the location test so that the test follows a refresh.
		if (sdkVersion >= 525) {
			if (!PersonaLocationTimeGate.getInstance().isTimeCompliant()) {
				Logger3
						.error(logTag,
								callingPackage,
								"Can not be authenticated since device is not complaint as per policy time");
				return AuthResult.DEVICE_TIME_NOT_COMPLIANT.ordinal();
			} 
			PersonaLocationTimeGate.getInstance().refreshLocation();
			if (!PersonaLocationTimeGate.getInstance().isLocationCompliant()) {
				Logger3
						.error(logTag,
								callingPackage,
								"Can not be authenticated since device is not complaint as per policy location");
				return AuthResult.DEVICE_LOCATION_NOT_COMPLIANT.ordinal();
			} 
		} 
		
		// checkAppSignature returns null when the signature raises no objection, so a non-null
		// result ends authentication with that code.
		if (!isCallerMaaSApp && (authResult = checkAppSignature(callingPackage, sdkVersion)) != null) {
			return authResult.ordinal();
		} 
		
		// A migration status of 5 refuses the caller with UNKNOWN_ERROR; MaaS360 packages are
		// refused too.
		if (SamsungMigration.getMigrationStatus() == 5) {
			Logger3
					.error(logTag, "Cannot authenticate " + callingPackage
							+ " since samsung to stock migration is in progress");
			return AuthResult.UNKNOWN_ERROR.ordinal();
		} 

		// Activation is already required above, so getSharedSecretValues(false) returns the stored
		// row, or null only when no usable key exists.
		ContentValues values = getSharedSecretValues(false);
		// With no key yet, the app is inserted into keyStore and told to call exchangeKey next. A
		// first-time registration in the settings store also starts AddAppItemTask.
		if (values == null || TextUtils.isEmpty(values.getAsString("sharedKey"))) {
			
			keyStore.insertApp(callingPackage, sdkVersion, appKey,
					packageName);
			Logger3.info(logTag, "Auth success, needs key.");
			SettingsStorage settings = controlApplication.getDataStore().getSettingsStore();
			if (!settings.isRegistered(callingPackage)) {
				settings.register(callingPackage);
				addAppItemAsync(callingPackage);
			}
			return AuthResult.AUTHENTICATION_SUCCESSFUL_KEY_EXCHANGE_NEEDED.ordinal();
		} else {
			
			// An existing key is kept; only a changed SDK version rewrites the record, with the
			// new version, app key and package name.
			int storedSdkVersion = values.getAsInteger("sdkVersion");
			if (storedSdkVersion != sdkVersion) {
				
				Logger3.info(logTag, "Updating SDK version for ", callingPackage,
						" to " + sdkVersion);
				keyStore.updateApp(callingPackage, sdkVersion, appKey, packageName);
			}
			
			SettingsStorage settings = controlApplication.getDataStore().getSettingsStore();
			if (!settings.isRegistered(callingPackage)) {
				
				settings.register(callingPackage);
				addAppItemAsync(callingPackage);
			}

			Logger3.info(logTag, "Auth success.");
			return AuthResult.AUTHENTICATION_SUCCESSFUL.ordinal();
		}
	}

	/**
	 * Runs AddAppItemTask asynchronously for a newly registered package, so authenticate returns
	 * without waiting for it.
	 */
	private void addAppItemAsync(final String packageName) {
		new AddAppItemTask(packageName).execute((Void) null);
	}

	/**
	 * Encrypted wrapper around authenticate. The package name and app key arrive encrypted with
	 * the shared IPC auth key, and the answer is three strings encrypted with the same key: the
	 * result code, a subtype and a metadata JSON, in that order. Bad padding on either argument
	 * ends the call with RemoteException before authenticate runs.
	 */
	@Override
	public String[] getAuthResponse(String packageName, String appKey,
			int sdkVersion) throws RemoteException {
		List<String> result = new ArrayList<String>();
		byte[] key = KeyRegistry.ipcAuthKey.getKeyBytes();
		String packageNameUnencrypted = "";
		String appKeyUnencrypted = "";
		try {
			packageNameUnencrypted = new String(EventIntentFactory.decrypt(key, packageName));
			appKeyUnencrypted = new String(EventIntentFactory.decrypt(key, appKey));
		} catch (BadPaddingException e) {
			Logger3.warn(logTag, "Error in authentication. Corrupt data.");
			throw new RemoteException();
		}
		int res = authenticate(packageNameUnencrypted, appKeyUnencrypted, sdkVersion);
		String subtype = "";
		// Only three results carry a subtype. For a blocked container it is the stored selective
		// wipe reason's name, or empty when none is stored. Example: a stored reason MDM_OOC
		// yields the subtype MDM_OOC, while any result code not named here yields an empty
		// subtype.
		if (res == AuthResult.MAAS_CONTAINER_BLOCKED.ordinal()) {
			SelectiveWipeReasons wipeReason = null;
			String reasonString = settings.getString("SELECTIVE_WIPE_REASON");
			if (DeviceUtils.isNotEmpty(reasonString)) {
				wipeReason = SelectiveWipeReasons.valueOf(reasonString);
			}
			
			if (wipeReason != null) {
				switch (wipeReason) {
				case ADMIN_ACTION: 
					
					subtype = "ADMIN_ACTION";
					break;

				case MDM_OOC: 
					
					subtype = "MDM_OOC";
					break;

				case WRONG_PIN:
					
					subtype = "WRONG_PIN";
					break;

				case TIMEBOMB: 
					
					subtype = "TIMEBOMB";
					break;

				case PERSONA_OOC: 
					
					subtype = "PERSONA_OOC";
					break;

				default:
					subtype = wipeReason.toString();
					break;
				}
			} else {
				subtype = "";
			}
		} else if (res == AuthResult.AUTHENTICATION_FAILED.ordinal()) {
			subtype = "APP_NOT_WHITE_LISTED";
		} else if (res == AuthResult.APP_SIGNATURE_INVALID.ordinal()) {
			subtype = "APP_SIGNATURE_INVALID";
		}

		result.add(String.valueOf(res));
		result.add(subtype);
		
		JSONObject metadataJson = new JSONObject();
		try {
			// The metadata tells the client this service's IPC library version, 535.
			metadataJson.put("IPC_LIB_VERSION", 535);
		} catch (JSONException e) {
			Logger3.warn(logTag, e.getMessage());
		}
		result.add(metadataJson.toString());

		// Each of the three entries is run through EventIntentFactory.encrypt with the auth key.
		result = decryptList(result, key);
		// The list holds exactly three entries here, which matches the three-element array passed
		// in.
		return result.toArray(new String[3]);
	}

	/**
	 * Returns null unless all of these hold: the package is subject to signing checks (it is
	 * listed among signed apps, or the list holds "*"), the policy carries a cert list, and the
	 * package's signing cert is not in the local store. In that case it compares counts to tell an
	 * unfinished download from a real mismatch. With 3 certs in policy and 2 stored, it triggers a
	 * new download and returns APP_SIGNATURE_VALIDATION_PENDING; with 3 and 3, it returns
	 * APP_SIGNATURE_INVALID. Both results pass through mapAuthResult.
	 */
	private AuthResult checkAppSignature(String packageName, int sdkVersion) {
		AuthResult authResult = null;
		List<String> appWhiteList = controlApplication.getPolicyProvider().getWorkplaceAppStore()
				.getSignedApps();
		if (appWhiteList != null
				&& (appWhiteList.contains("*") || appWhiteList
						.contains(packageName))) {
			Logger3.info(logTag, "Check for signing.");

			List<ResourceEntry> certsFromPolicy = controlApplication
					.getPolicyProvider().getWorkplaceAppStore().getSigningCerts();
			if (certsFromPolicy != null) {
				String encodedCertString = controlApplication.getPackageInspector().getEncodedSigningCert(
						packageName);
				if (!controlApplication.getDataStore().getSigningCertStore().containsCert(encodedCertString)) {
					// More certs in policy than stored locally means the download is incomplete
					if (certsFromPolicy.size() > controlApplication.getDataStore().getSigningCertStore().getCertCount()) {
						Logger3
								.info(logTag, "Inconsistent number of certs downloaded, will trigger new download and block authentication");
						controlApplication.getActionManager().triggerCertDownload();
						authResult = mapAuthResult(AuthResult.APP_SIGNATURE_VALIDATION_PENDING, sdkVersion);
					} else {
						Logger3
								.info(logTag,
										"App signature check failed for :",
										packageName);
						authResult = mapAuthResult(AuthResult.APP_SIGNATURE_INVALID, sdkVersion);
					}
				}
			}
		}
		return authResult;
	}

	/**
	 * Builds a new list with each string encrypted by EventIntentFactory.encrypt under key and
	 * converted back to a String. It returns null, not an empty list, when the input list or the
	 * key is null or empty.
	 */
	private List<String> decryptList(List<String> strings, byte[] key) {
		List<String> resultList = null;
		if (strings != null && strings.size() != 0 && key != null
				&& key.length != 0) {
			resultList = new ArrayList<String>();
			for (Iterator iterator = strings.iterator(); iterator.hasNext();) {
				String string = (String) iterator.next();
				String decryptedString = new String(EventIntentFactory.encrypt(key, string.getBytes()));
				resultList.add(decryptedString);
			}

		}
		return resultList;
	}

	// Older SDK versions do not know the newer result codes, so map them to ones they understand
	private AuthResult mapAuthResult(AuthResult result, int sdkVersion) {
			
		
		// For SDK 500 and below, a signed-out shared user is reported as a blocked container, and
		// a disabled SDK integration or a missing policy as a plain authentication failure.
		// Results not listed in the switch fall through to the signature check below. Example: sdk
		// 480 with SHARED_USER_NOT_SIGNED_IN gives MAAS_CONTAINER_BLOCKED.
		if (sdkVersion <= 500) {
			switch (result) {
				case SHARED_USER_NOT_SIGNED_IN:
					result = AuthResult.MAAS_CONTAINER_BLOCKED;
					return result;
					
				case WORKPLACE_SDK_INTEGRATION_NOT_ENABLED:
				case POLICY_NOT_AVAILABLE:
					result = AuthResult.AUTHENTICATION_FAILED;
					return result;
				
				
			}
		}
			
		
		// Example: sdk 531 with APP_SIGNATURE_VALIDATION_PENDING gets AUTHENTICATION_FAILED, while
		// sdk 532 keeps the pending result. SDK 500 and below also get AUTHENTICATION_FAILED here.
		if (result == AuthResult.APP_SIGNATURE_INVALID 
				|| result == AuthResult.APP_SIGNATURE_VALIDATION_PENDING) {
				
			if (sdkVersion < 532) {
				
				result = AuthResult.AUTHENTICATION_FAILED;
			}
		}
		
		return result;
	}
	
	/**
	 * Allows every package when workplace access is unrestricted. Otherwise the package must be in
	 * the workplace app list or the signed app list. Failing both, it can still pass when app
	 * catalog access is allowed and the package is in the catalog app list, which is read under
	 * this process's identity.
	 */
	private boolean isWhitelistedWorkplaceApp(final String packageName) {
		boolean allowed = false;
		final PolicyAccessor workplaceAppStore = controlApplication.getPolicyProvider()
				.getWorkplaceAppStore();

		if (!workplaceAppStore.isAccessRestricted()) {
			Logger3.debug(logTag, "Access to workplace is not restricted");
			allowed = true;
		} else {
			final List<String> workplaceAppsFromPolicy = workplaceAppStore.getWorkplaceApps();
			final List<String> toastApps = workplaceAppStore.getSignedApps();
			if (workplaceAppsFromPolicy.contains(packageName)
					|| toastApps.contains(packageName)) {
				Logger3.debug(logTag, packageName,
						": Workplace app is whitelisted, allowing access.");
				allowed = true;
			} else if (workplaceAppStore.isAppCatalogAccessAllowed()) {
				final long identity = Binder.clearCallingIdentity();
				try {
					final List<String> appCatalogApps = AppCatalogRouter
							.getInstance().getCatalogApps();
					if (appCatalogApps.contains(packageName)) {
						Logger3
								.debug(logTag, packageName,
										": AppCatalog app is whitelisted, allowing access.");
						allowed = true;
					}
				} finally {
					Binder.restoreCallingIdentity(identity);
				}
			}
		}
		return allowed;
	}

	/**
	 * Returns null when the caller has no shared key, or when the primary policy is off, in which
	 * case FORCE_AUTHENTICATION is broadcast instead. Otherwise it combines stored compliance
	 * settings, an on-demand compliance evaluation, passcode and encryption status and the current
	 * log level into one encrypted MaaS360DeviceSecurityInfo.
	 */
	@Override
	public String[] getDeviceSecurityInfo() {
		String[] securityInfo = null;

		ContentValues values = getSharedSecretValues(false);
		final String sharedSecret = getSharedKey(values);

		if (!TextUtils.isEmpty(sharedSecret)) {
			if (!CryptoUtils.isPrimaryPolicyEnabled()) {
				
				controlApplication
						.sendBroadcast(BroadcastIntents.createEventIntent(Event.FORCE_AUTHENTICATION));
			} else {
				final List<String> oocReasonsList = new ArrayList<String>();

				final Map<String, String> settingsMap = settings
						.getStrings("RULES_OOC_REASON", "ComplianceStatus",
								"OOC_REASONS_STR_LIST",
								PreferenceStore.PERSONA_COMPLIANCE_STATUS,
								"ANDROID_MASTER_KEY_VULNERABILTIY");

				// All three flags start true. A non-empty RULES_OOC_REASON clears
				// autoCompliancePending and deviceComplianceKnown, and a ComplianceStatus of 0
				// clears complianceForDevice and deviceComplianceKnown.
				boolean autoCompliancePending = true;
				boolean deviceComplianceKnown = true;
				boolean complianceForDevice = true;
				String rulesOocReason = settingsMap.get("RULES_OOC_REASON");
				if (!TextUtils.isEmpty(rulesOocReason)) {
					
					autoCompliancePending = false;
					deviceComplianceKnown = false;
				}

				final String deviceCompliance = settingsMap
						.get("ComplianceStatus");
				// An empty status becomes -1111111111, which is not 0, so the flags stay as they
				// were.
				final int complianceStatusValue = TextUtils.isEmpty(deviceCompliance) ? -1111111111
						: Integer.valueOf(deviceCompliance);
				if (complianceStatusValue == 0) {
					
					complianceForDevice = false;
					deviceComplianceKnown = false;
				}

				String oocReasons = settingsMap
						.get("OOC_REASONS_STR_LIST");
				// When compliance is known to be lacking but no reason list is stored, compliance
				// is evaluated synchronously under this process's identity and the list is read
				// again, so the payload can carry reasons.
				if (!deviceComplianceKnown && TextUtils.isEmpty(oocReasons)) {
					
					final long identity = Binder
							.clearCallingIdentity();
					try {
						controlApplication.getDevicePolicyHandler().evaluateCompliance((Intent) null);
					} finally {
						Binder.restoreCallingIdentity(identity);
					}
					oocReasons = settings.getString("OOC_REASONS_STR_LIST");
				}

				if (!TextUtils.isEmpty(oocReasons)) {
					// Reasons are comma separated and empty pieces are skipped, so "a,,b" gives a
					// and b.
					final String oocReasonsArray[] = oocReasons.split(",");
					if (oocReasonsArray != null && oocReasonsArray.length > 0) {
						for (final String reason : oocReasonsArray) {
							
							if (!TextUtils.isEmpty(reason)) {
								oocReasonsList.add(reason);
							}
						}
					}
				}

				// Per-app OOC display texts are added only when RULES_OOC_REASON was set.
				if (!autoCompliancePending) {
					final ArrayList<UIPolicyParam> appOoCReasonsList = controlApplication
							.getActionManager().getOocReasons();
					if (appOoCReasonsList != null && appOoCReasonsList.size() > 0) {
						for (final UIPolicyParam uiPolicyParam : appOoCReasonsList) {
							oocReasonsList.add(uiPolicyParam.displayText);
						}
					}
				}

				final DeviceAdminManager passcodePolicy = (DeviceAdminManager) controlApplication
						.getPasscodePolicy();
				
				final String personaCompliance = settingsMap.get(PreferenceStore.PERSONA_COMPLIANCE_STATUS);
				
				// Stays false unless the stored persona status equals COMPLIANT; NOT_COMPLIANT, a
				// missing value and any other value all give false.
				boolean containerCompliance = false;
				if (!TextUtils.isEmpty(personaCompliance)) {
					if (PersonaPolicyComplianceCheck.COMPLIANT.equals(personaCompliance)) {
						containerCompliance = true;
					} else if (PersonaPolicyComplianceCheck.NOT_COMPLIANT.equals(personaCompliance)) {
						containerCompliance = false;
					}
				}

				ComplianceState passcodeCompliance;
				FeatureState encryptionStatus;

				// Passcode and encryption status apply only to MDM-enrolled devices. There they
				// default to NOT_COMPLIANT and DISABLED and are raised only on the exact status
				// strings "Compliant" and "Encryption Complete".
				if (DeviceUtils.isMdmEnrolled()) {
					passcodeCompliance = ComplianceState.NOT_COMPLIANT;
					encryptionStatus = FeatureState.DISABLED;

					final String passcodeStatus = ComplianceReporter
							.getPasscodeCompliance(passcodePolicy);
					if ("Compliant".equals(passcodeStatus)) {
						passcodeCompliance = ComplianceState.COMPLIANT;
					}

					final String encrStatus = controlApplication
							.getDevicePolicyHandler().getEncryptionStatus(passcodePolicy);
					if ("Encryption Complete".equals(encrStatus)) {
						encryptionStatus = FeatureState.ENABLED;
					}
				} else {
					passcodeCompliance = ComplianceState.NOT_APPLICABLE;
					encryptionStatus = FeatureState.NOT_APPLICABLE;
				}
				
				// True only when the stored value is exactly UNPATCHED; a missing value counts as
				// false.
				final boolean deviceMasterKeyVuln = "UNPATCHED"
						.equals(settingsMap.get("ANDROID_MASTER_KEY_VULNERABILTIY"));
				
				// Devices not enrolled in MDM report the terms as accepted.
				boolean hasAcceptedTerms = true;
				if (DeviceUtils.isMdmEnrolled()) {
					hasAcceptedTerms = controlApplication.getPolicyProvider().getDeviceMode().hasAcceptedTerms();
				}
				
				int containerLogLevel = Logger3.getLogLevel();
				
				securityInfo = EventIntentFactory.encryptPayload(
						sharedSecret,
						new MaaS360DeviceSecurityInfo(
								containerCompliance, passcodeCompliance, encryptionStatus,
								deviceMasterKeyVuln, deviceComplianceKnown,
								oocReasonsList, hasAcceptedTerms,
								complianceForDevice, autoCompliancePending, containerLogLevel));
			}
		}

		return securityInfo;
	}

	/**
	 * Returns the encrypted caller context: device ownership, shared-device state, account
	 * identifiers, MDM enrollment and whether a native email push is in progress. On the full path
	 * the array has three entries: the first two from encryptPayload and a third holding the
	 * shared clipboard key encrypted under the shared secret. A signed-out shared device gets a
	 * reduced context with null identifiers and no clipboard entry.
	 */
	@Override
	public String[] getContextInfo() {
		String[] contextInfo = null;

		ContentValues values = getSharedSecretValues(false);
		final String sharedSecret = getSharedKey(values);

		if (TextUtils.isEmpty(sharedSecret)) {
			return null;
		} else {
			if (!CryptoUtils.isPrimaryPolicyEnabled()) {
				
				controlApplication
						.sendBroadcast(BroadcastIntents.createEventIntent(Event.FORCE_AUTHENTICATION));
				return null;
			} else {
				// Known ownership strings map to enum values; anything else, including a missing
				// value, stays UNKNOWN.
				DeviceOwnership ownership = DeviceOwnership.UNKNOWN;
				final String deviceOwnership = settings.getString("Ownership");
				if ("Employee Owned".equals(deviceOwnership)) {
					ownership = DeviceOwnership.PERSONAL;
				} else if ("Corporate Owned".equals(deviceOwnership)) {
					ownership = DeviceOwnership.CORPORATE;
				} else if ("Corporate Third Party".equals(deviceOwnership)) {
					ownership = DeviceOwnership.CORPORATE_THIRD_PARTY;
				} else if ("Corporate Shared".equals(deviceOwnership)) {
					ownership = DeviceOwnership.CORPORATE_SHARED;
				}

				boolean sharedDeviceNoSignIn = false;
				boolean sharedDevice = DeviceUtils.isSharedDevice();
				// For a signed-out shared user, the early payload leaves out billing, user and
				// email data and is returned at once.
				if (sharedDevice) {
					sharedDeviceNoSignIn = DeviceUtils.isSharedUserSignedOut();
					if (sharedDeviceNoSignIn) {
						contextInfo = EventIntentFactory.encryptPayload(
								sharedSecret,
								new MaaS360Context(
										sharedDevice,
										sharedDeviceNoSignIn, null, null, null,
										null, null, false, ownership, false,
										controlApplication.getResources()
												.getBoolean(
														BoolResourceIds.isOnPremCustomer),
										controlApplication.getPackageName(),
										settings.getString("policy.email.upn")));
						return contextInfo;
					}
				}

				final boolean deviceMdmed = DeviceUtils.isMdmEnrolled();
				boolean pushToNativeClientPresent = false;
				
				final DevicePolicies devicePolicies = controlApplication
						.getDevicePolicyHandler().getDevicePolicies();
				// pushToNativeClientPresent is true when the ActiveSync policy has in-progress
				// messages, or failing that when the generic email policy has any. A null device
				// policy leaves it false.
				if (devicePolicies != null) {
					final ExchangeConfig activeSyncConfig = devicePolicies
							.getExchangeActiveSyncPolicy();
					if (activeSyncConfig != null) {
						pushToNativeClientPresent = !activeSyncConfig.getInProgressMessages()
								.isEmpty();
					}
					GenericEmailPolicy genericEmailPolicy = devicePolicies.getGenericEmailPolicy();
					if(genericEmailPolicy != null && !pushToNativeClientPresent){
						pushToNativeClientPresent = !genericEmailPolicy.getInProgressMessages()
								.isEmpty();
					}
				} else {
					Logger3.debug(logTag, "Device policy is null");
				}
				
				final Map<String, String> values2 = settings.getStrings("BILLING_ID", "CSN", "Domain", "EmailAddress", "SHARED_CLIPBOARD_ENC_KEY");
				
				final String billingId = values2.get("BILLING_ID");
				final String csn = values2.get("CSN");
				
				final String userName = DeviceUtils.getUsername();
				final String domain = DeviceUtils.getDomain();
				final String emailAddress = values2.get("EmailAddress");
				
				contextInfo = EventIntentFactory.encryptPayload(
						sharedSecret,
						new MaaS360Context(sharedDevice, sharedDeviceNoSignIn,
								billingId, csn, userName, domain,
								emailAddress, deviceMdmed, ownership,
								pushToNativeClientPresent, controlApplication
										.getResources().getBoolean(
												BoolResourceIds.isOnPremCustomer),
								controlApplication.getPackageName(),
								settings.getString("policy.email.upn")));
				
				// Copies the two encrypted payload strings into a three-element array so the
				// clipboard key can travel as the third entry.
				final String[] deviceContext = new String[3];
				deviceContext[0] = contextInfo[0];
				deviceContext[1] = contextInfo[1];
				
				final String encryptedClipboardKey = values2.get("SHARED_CLIPBOARD_ENC_KEY");
				// A missing clipboard key is sent as an empty third entry rather than left out, so
				// the array length stays three.
				if (TextUtils.isEmpty(encryptedClipboardKey)) {
					Logger3.error(logTag, "Empty clipboard key.");
					deviceContext[2] = ""; 
				} else {
					// The clipboard key is encrypted directly with the shared secret bytes, not
					// through encryptPayload.
					deviceContext[2] = EventIntentFactory.encrypt(sharedSecret
							.getBytes(), encryptedClipboardKey.getBytes());
				}
				contextInfo = deviceContext;
			}
		}

		return contextInfo;
	}

	/**
	 * Builds the encrypted MaaS360Policy for the caller from the container feature manager, the
	 * copy-paste rules, the account policy and the profile settings. It returns null when no
	 * shared key exists or the primary policy is off.
	 */
	@Override
	public String[] getPolicyInfo() {
		String[] policyInfo = null;

		ContentValues values = getSharedSecretValues(false);
		final String sharedSecret = getSharedKey(values);

		if (TextUtils.isEmpty(sharedSecret)) {
			return null;
		} else {

			if (!CryptoUtils.isPrimaryPolicyEnabled()) {
				
				controlApplication
						.sendBroadcast(BroadcastIntents.createEventIntent(Event.FORCE_AUTHENTICATION));
				return null;
			} else {
				
				String policyName = null;

				int policyVersion;

				final FeatureManager featureManager = ContainerContext.getInstance().getStatusHandler();
				Set<String> devicePolicyNonStorageServices = new HashSet<String>();
				
				final CopyPasteChecker copyPaste = featureManager.getCopyPasteChecker();
				
				final PolicyAccessor policyAccessor = featureManager.getPolicyAccessor();
				
				// Without a persona policy, the name, version and non-storage services come from
				// the device policy, with version 0 and no name when there is none. Otherwise they
				// come from the persona policy and the copy-paste checker.
				if (!featureManager.getPersonaPolicyStatus().isAvailable()) {
					Logger3.info(logTag, "Persona policy not available. Returning device policy info");
					final DevicePolicies devicePolicies = controlApplication
							.getDevicePolicyHandler().getDevicePolicies();
					if (devicePolicies != null) {
						policyName = devicePolicies.getName();
						// getVersion is parsed as an int, so the device policy version must be
						// numeric text.
						policyVersion = Integer.parseInt(devicePolicies.getVersion());
						
						if(devicePolicies.getServicesPolicy() != null){
							devicePolicyNonStorageServices = devicePolicies.getServicesPolicy().getServices().keySet();
						}
					} else {
						Logger3.debug(logTag, "Device policy is null");
						policyVersion = 0;
					}
				} else {
					Logger3.info(logTag, "Persona policy available. Returning persona policy info.");
					
					policyName = featureManager.getUserName();
					policyVersion = featureManager.getPolicyVersion();
					
					for (String service : copyPaste.getNonStorageServices()) {
						devicePolicyNonStorageServices.add(service);
					}
				}
				
				final WorkplaceAccountStore workplaceAccount = featureManager.getDataProtection();
				
				final String receivingApps = copyPaste.getReceivingApps();
				
				final String accountTypeString = copyPaste.getAccountType();
				// An empty account type defaults to GLD; any other value must match an AccountType
				// constant name.
				AccountType accountType = TextUtils.isEmpty(accountTypeString) ? AccountType.GLD
						: AccountType.valueOf(accountTypeString);
				
				FeatureState dataProtectionPolicy = FeatureState.ENABLED;
				if (copyPaste.isDataProtectionDisabled()) {
					dataProtectionPolicy = FeatureState.DISABLED;
				}
				
				final PinStore pinStore = featureManager.getPinStore();
				
				final boolean passcodeProtection = pinStore.isPasscodeProtected();
				
				final AccountPolicy accountPolicy = featureManager.getAccountInfo();

				Set<String> encWorkplaceApps = new HashSet<String>();

				
				// The encrypted workplace app list is read under this process's identity.
				final long identity = Binder.clearCallingIdentity();
				try {
					final List<String> apps = RestrictedAppPolicy.getEncryptedWorkplaceApps();
					encWorkplaceApps = new HashSet<String>(apps);
				} finally {
					Binder.restoreCallingIdentity(identity);
				}

				final Set<String> wlistedcontacts = new HashSet<String>(
						copyPaste.getWhitelistedContacts());

				final boolean allowUserInstalledApps = controlApplication
						.getProfileProvider().getAccountInfo().isUserInstalledAppsAllowed();
				String appInstallRestrictionsMode = "";
				Map<String, String> appInstallRestrictionsMap = new HashMap<String, String>();
				List<String> libraryAppsWhitelist = new ArrayList<String>();
				List<String> androidBlacklistedApps = new ArrayList<String>();

				// The app install restriction fields are filled only when user-installed apps are
				// allowed; otherwise the payload carries an empty mode, map and lists.
				if (allowUserInstalledApps) {
					final OfflineStore appInstallRestrictions = controlApplication
							.getProfileProvider().getNetworkSettings();
					appInstallRestrictionsMode = appInstallRestrictions
							.getGatewayId();
					appInstallRestrictionsMap = appInstallRestrictions.getGatewayAttributes();
					// Two comma-separated strings become trimmed lists through splitCommaList.
					libraryAppsWhitelist = splitCommaList(appInstallRestrictions
							.getGatewayIdCert());
					androidBlacklistedApps = splitCommaList(appInstallRestrictions
							.getIdCertClient());
				}

				boolean emailCopyOut = copyPaste.isEmailCopyOutAllowed();
				boolean emailCopyIn = copyPaste.isEmailCopyInAllowed();
				boolean enabledSystemSharing = copyPaste.isSystemSharingEnabled();
				boolean shareSheetEnabled = copyPaste.isShareSheetEnabled();
				final Set<String> shareableApps = copyPaste
						.getShareableApps();

				final List<String> deviceAppCatalogServicesWhitelist = new ArrayList<String>();
				deviceAppCatalogServicesWhitelist
						.addAll(policyAccessor.getAllowedServices());

				// Catalog apps are appended to the allowed services only when the policy includes
				// the app catalog, and they are read under this process's identity.
				if (policyAccessor.isAppCatalogIncluded()) {
					final long identity2 = Binder.clearCallingIdentity();
					try {
						final List<String> appCatalogApps = AppCatalogRouter
								.getInstance().getCatalogApps();
						deviceAppCatalogServicesWhitelist
								.addAll(appCatalogApps);
					} finally {
						Binder.restoreCallingIdentity(identity2);
					}
				}

				final boolean isAdvancedProtectionEnabled = controlApplication
						.getProfileProvider().getAccountInfo().isAdvancedProtectionEnabled();
				
				// The copy-paste, share and print values are negated, because the checker reports
				// restrictions while MaaS360Policy receives permissions. SSO counts as on only
				// when it is both enabled and enforced.
				policyInfo = EventIntentFactory.encryptPayload(
						sharedSecret,
						new MaaS360Policy(policyName, policyVersion,
								!copyPaste.isDataProtectionRestrictCopyPaste(),
								!copyPaste.isShareRestricted(), !copyPaste.isPrintRestricted(),
								dataProtectionPolicy, workplaceAccount.getAccountState(),
								devicePolicyNonStorageServices, receivingApps, accountType,
								accountPolicy.isSsoEnabled()
										&& accountPolicy.isSsoEnforced(),
								accountPolicy.isEnrolled(),
								accountPolicy.getSsoTimeout(),
								accountPolicy.getSsoGracePeriod(),
								copyPaste.isBackupRestricted(),
								copyPaste.isScreenCaptureRestricted(),
								encWorkplaceApps, wlistedcontacts,
								copyPaste.isContactsExportRestricted(), allowUserInstalledApps,
								appInstallRestrictionsMode,
								appInstallRestrictionsMap,
								libraryAppsWhitelist,
								androidBlacklistedApps, emailCopyOut,
								emailCopyIn, enabledSystemSharing, shareSheetEnabled,
								shareableApps,
								deviceAppCatalogServicesWhitelist,
								isAdvancedProtectionEnabled, passcodeProtection));
				return policyInfo;
			}
		}
	}

	/**
	 * Second step of the handshake, after authenticate asks for a key exchange. The stored shared
	 * key joins the service key, a new server salt and the client's Base64-decoded part in that
	 * order; for example K, S and C give KSC. Only the salt is returned, Base64 encoded, so the
	 * client can rebuild the same string. The cache entry is dropped first so the next call reads
	 * the new key.
	 */
	@Override
	public byte[] exchangeKey(byte[] clientKey) {
		String packageName = getCallingPackage();
		Logger3.debug(logTag, "Key exchange for : ", packageName);
		synchronized (valuesCache) {
			valuesCache.remove(packageName);
		}
		
		String key = new String(KeyRegistry.ipcAuthKey.getKeyBytes());
		String clientKeyString = new String(
				Base64.decode(clientKey, Base64.DEFAULT));
		String serverSaltString = CryptoHelper.generateSalt();
		// Shared key is built from the service key, a fresh server salt and the client's part
		String combinedKey = key + serverSaltString + clientKeyString;
		
		keyStore.storeSharedKey(packageName, combinedKey);
		return Base64.encode(serverSaltString.getBytes(), Base64.DEFAULT);
	}

	/**
	 * Decides whether an SDK app's SSO request needs a PIN prompt. A readable request timestamp
	 * older than 15 seconds ends the call, while bad padding is only logged and the check goes on.
	 * For an enrolled container with a failed session check, it shows the auth screen unless the
	 * container is blocked. With a passing check, SSO enabled and no valid session, it may
	 * schedule the timebomb.
	 */
	@Override
	public void handleSsoCheck(String[] params) {
		final ContentValues values = getSharedSecretValues(false);
		final String sharedSecret = getSharedKey(values);

		if (!TextUtils.isEmpty(sharedSecret)) {
			MaaS360SSOTime ssoTime = null;
			try {
				ssoTime = (MaaS360SSOTime) SecureMessageParser.parse(params[0],
						params[1], sharedSecret, values.getAsInteger("sdkVersion"));
			} catch (BadPaddingException e) {
				Logger3.warn(logTag, "Data corrupt.");
			}
			if (ssoTime != null) {
				final long lastSsoCheckTime = ssoTime.getLastActiveTime();
				// Example: a current time of 100000 and a last active time of 84000 differ by
				// 16000, over the 15000 ms limit, so nothing is done.
				if (System.currentTimeMillis() - lastSsoCheckTime > 15000L) {
					
					Logger3
							.error(logTag, "Not checking for SSO, since received time was older than 15s");
					return;
				}
			}

			if (ContainerContext.getInstance().getEnrollmentStatus().isEnrolled()) {
				if (!ContainerAuthManager.checkSession(true)) {

					if (SelectiveWipeHelper.isContainerBlocked()) {
						Logger3.error(logTag, "Container blocked on selective wipe. Not showing PIN screen");
						return;
					}
					
					// With the primary policy off, the auth activity is started with a target
					// intent for ControlAgentIntentHandler that carries the action
					// INITIALIZE_APP_AFTER_PIN_SET and the calling package. Otherwise the plain
					// auth screen is launched.
					if (!CryptoUtils.isPrimaryPolicyEnabled()) {

						String sourcePackageName = getCallingPackage();

						Logger3
								.info(logTag, "Secure db key is not ready, so setting target intent for calling package name  :",
										sourcePackageName);

						final Intent intent = ContainerAuthManager.createAuthIntent(controlApplication);

						final Intent targetIntent = new Intent(
								controlApplication, ControlAgentIntentHandler.class);

						targetIntent
								.setAction("INITIALIZE_APP_AFTER_PIN_SET");
						targetIntent.putExtra("FROM_SDK_APP",
								true);
						targetIntent
								.putExtra(
										"SOURCE_SDK_APP_PACKAGE",
										sourcePackageName);

						intent.putExtra("targetIntent", targetIntent);
						intent.putExtra("targetLaunchMode", LaunchMode.SERVICE.toString());
						// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a
						// non-activity context such as the application, and the task is kept out
						// of recents.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
						controlApplication.startActivity(intent);
						
					} else {
						ContainerAuthManager.launchAuthScreen();
					}
				} else {

					final ContainerContext controlContext = ContainerContext.getInstance();
					if (controlContext != null) {
						final AppSettings appSettings = controlContext
								.getFeatureManager();
						if (appSettings != null
								&& !appSettings.getSsoSettings().isDisabled()) {
							final boolean authenticated = ContainerAuthManager.isSessionValid();
							if (!authenticated) {
								final long currentTime = System
										.currentTimeMillis();

								final PreferenceStore2 preferenceStore = ControlApplication
										.getInstance().getAccountService().getPreferenceStore();

								// The timebomb is rescheduled at most once per buffer: 1 minute in
								// test mode, 10 minutes otherwise. Example: a last run at
								// 1,000,000 ms and a current time of 1,500,000 ms give a 500,000
								// ms gap, under 600,000, so nothing is scheduled.
								final long lastTimebombWithoutSSOTime = preferenceStore
										.getLong("LAST_TIMEBOMB_WITHOUT_SSO");
								final long diff = (currentTime - lastTimebombWithoutSSOTime);

								final long bufferTime = TimebombScheduler.isTestMode() ? 60000
										: 10 * 60000;
								Logger3
										.debug(logTag, new String[] {
												"Current Time: " + currentTime
														+ "lastCheckTime: "
														+ lastTimebombWithoutSSOTime
														+ "bufferTime: "
														+ bufferTime });
								// -1111111111 is the stored default when no check has run yet
								if (lastTimebombWithoutSSOTime == -1111111111L
										|| diff > bufferTime) {

									final int numOfDays = appSettings
											.getTimebombPolicy().getDays();

									Logger3.debug(logTag,
											new String[] { "No of days for timebomb: "
													+ numOfDays });
									new TimebombScheduler().schedule(controlContext.getAppContext(),
											numOfDays);

									// The time is stored only after scheduling, so the buffer
									// counts from the last actual schedule.
									preferenceStore.putLong("LAST_TIMEBOMB_WITHOUT_SSO",
											currentTime);
								}
							}
						}
					}
				}
			} else {
				Logger3.info(logTag, "User/Device not enrolled, cannot proceed with auth");
			}
		}
	}

	/**
	 * Requires a shared key, else it throws RemoteException. With the primary policy on, no PIN is
	 * needed and FORCE_AUTHENTICATION is broadcast with the calling package. With it off and an
	 * enrolled, unblocked container, ContainerAuthManager.clearSession is called and the PIN
	 * screen is started with the same INITIALIZE_APP_AFTER_PIN_SET target intent that
	 * handleSsoCheck uses.
	 */
	@Override
	public void promptPinForSdk() throws RemoteException {
		
		final ContentValues values = getSharedSecretValues(false);
		if (getSharedKey(values) == null) {
			Logger3.warn(logTag, "Shared secret not available");
			throw new RemoteException();
		}

		final String sourcePackageName = getCallingPackage();
		if (CryptoUtils.isPrimaryPolicyEnabled()) {
			
			Logger3.info(logTag,
							"Secure db key is ready, so skip prompting for SSO pin and sending force authenticate broadcast to :",
							sourcePackageName);
			controlApplication.sendBroadcast(BroadcastIntents.createEventIntent(Event.FORCE_AUTHENTICATION),
					sourcePackageName);
		} else {

			if (ContainerContext.getInstance().getEnrollmentStatus().isEnrolled()) {

				if (SelectiveWipeHelper.isContainerBlocked()) {
					Logger3.error(logTag, "Container blocked on selective wipe. Not showing PIN screen");
					return;
				}

				Logger3.info(logTag, "Prompting for PIN for SDK app when secure db is not ready. ",
								sourcePackageName);
				
				
				ContainerAuthManager.clearSession(1000L);
				
				final Intent intent = ContainerAuthManager.createAuthIntent(controlApplication);

				final Intent targetIntent = new Intent(controlApplication,
						ControlAgentIntentHandler.class);

				targetIntent.setAction("INITIALIZE_APP_AFTER_PIN_SET");
				targetIntent.putExtra("FROM_SDK_APP",
						true);
				targetIntent.putExtra("SOURCE_SDK_APP_PACKAGE",
						sourcePackageName);

				intent.putExtra("targetIntent", targetIntent);
				intent.putExtra("targetLaunchMode", LaunchMode.SERVICE.toString());
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				controlApplication.startActivity(intent);
			} else {
				Logger3.info(logTag, "User/Device not enrolled, cannot proceed with auth");
			}
		}
	}

	/**
	 * Only a caller with a shared key may cancel, and no caller information is passed to
	 * cancelAll.
	 */
	@Override
	public void cancelDownloads() throws RemoteException {
		final ContentValues values = getSharedSecretValues(false);

		if (getSharedKey(values) == null) {
			Logger3.warn(logTag, "Shared secret not available");
			throw new RemoteException();
		}

		controlApplication.getDownloadController().cancelAll(controlApplication);
	}

	/**
	 * Reports MDM control as removed when the app is no longer activated. Unlike most getters, it
	 * does not check the primary policy.
	 */
	@Override
	public String[] getRemoveMdmStatus() {
		String[] removeMdmStatusInfo = null;

		final ContentValues values = getSharedSecretValues(false);
		final String sharedSecret = getSharedKey(values);

		if (TextUtils.isEmpty(sharedSecret)) {
			return null;
		} else {
			removeMdmStatusInfo = EventIntentFactory.encryptPayload(
					sharedSecret,
					new MaaS360RemoveMDMControlStatus(!controlApplication
							.isActivated()));
			return removeMdmStatusInfo;
		}
	}

	/**
	 * Returns the wipe flag, the container block state and the stored wipe reason; no primary
	 * policy check is made.
	 */
	@Override
	public String[] getSelectiveWipeStatus() {
		String[] selectiveWipeInfo = null;

		final ContentValues values = getSharedSecretValues(false);
		final String sharedSecret = getSharedKey(values);

		if (TextUtils.isEmpty(sharedSecret)) {
			return null;
		} else {
			SelectiveWipeReasons reason = SelectiveWipeHelper.getWipeReason();
			selectiveWipeInfo = EventIntentFactory.encryptPayload(sharedSecret,
					new MaaS360SelectiveWipeStatus(
							controlApplication.isSelectivelyWiped(),
							SelectiveWipeHelper.isContainerBlocked(), reason));
			return selectiveWipeInfo;
		}
	}

	/**
	 * Groups come from a JSON string list stored in AD_USER_GROUP_NAMES. A missing value or a null
	 * parse result gives an empty list, so the payload never holds null groups.
	 */
	@Override
	public String[] getUserInfo() {
		String[] userInfo = null;

		final ContentValues values = getSharedSecretValues(false);
		final String sharedSecret = getSharedKey(values);

		if (!TextUtils.isEmpty(sharedSecret)) {
			if (!CryptoUtils.isPrimaryPolicyEnabled()) {
				
				controlApplication
						.sendBroadcast(BroadcastIntents.createEventIntent(Event.FORCE_AUTHENTICATION));
			} else {
				
				List<String> groups = null;
				final String groupNames = settings.getString("AD_USER_GROUP_NAMES");
				if (!TextUtils.isEmpty(groupNames)) {
					final Type stringListType = new StringListTypeToken().getType();
					groups = (List<String>) new KeyValueSerializer().parseJson(groupNames,
							stringListType);
				}

				groups = (groups == null) ? new ArrayList<String>() : groups;

				final String userName = DeviceUtils.getUsername();
				final String domain = DeviceUtils.getDomain();
				final Map<String, MaaS360UserCustomAttribute> userAttributesMap = controlApplication
						.getDataStore().getUserAttributeStore().getAttributes();
				userInfo = EventIntentFactory.encryptPayload(sharedSecret,
						new MaaS360UserInfo(userName,
								groups, domain, userAttributesMap));
			}
		}

		return userInfo;
	}

	/**
	 * Delivers the caller's own app config file from policy, decrypted and with placeholders
	 * resolved. A chain of checks comes first, and each failure returns null: the caller needs an
	 * entry in policy, a download id other than -1, a COMPLETE download, a non-empty readable path
	 * and a file of at most 102400 bytes.
	 */
	@Override
	public String[] getAppConfig() {
		String[] appConfig = null;

		final ContentValues values = getSharedSecretValues(false);
		final String sharedSecret = getSharedKey(values);

		if (TextUtils.isEmpty(sharedSecret)) {
			return null;
		} else {
			if (!CryptoUtils.isPrimaryPolicyEnabled()) {
				
				controlApplication
						.sendBroadcast(BroadcastIntents.createEventIntent(Event.FORCE_AUTHENTICATION));
			} else {
				
				final String packageName = getCallingPackage();

				final Map<String, ConfigFile> appConfigFiles = controlApplication
						.getPolicyProvider().getAppConfigPolicy().getAppConfigs();
				final ConfigFile appConfigFile = appConfigFiles.get(packageName);
				if (appConfigFile == null) {
					Logger3.error(logTag, "No app config for ", packageName, " in policy");
					return null;
				}

				final long fileId = controlApplication.getAccountService()
						.getDownloadIdStore()
						.getDownloadId(SettingType.APP_CONFIG, packageName);
				
				if (fileId == -1L) {
					Logger3.error(logTag, "No app config file found for ", packageName);
					return null;
				}
				
				DownloadInfo appConfigFileDownload;

				// The download manager is queried under this process's identity; the early return
				// inside the try still restores the caller's identity through finally.
				final long identity = Binder.clearCallingIdentity();
				try {
					appConfigFileDownload = DownloadManagerService.getInstance()
							.getEntry(fileId);
					if (appConfigFileDownload == null
							|| DownloadState.COMPLETE != appConfigFileDownload
									.getStatus()) {
						
						Logger3.error(logTag,
								"No app config file found for ", packageName);
						return null;
					}
				} finally {
					Binder.restoreCallingIdentity(identity);
				}

				final String appConfigFileLocation = appConfigFileDownload.getFilePath();
				if (TextUtils.isEmpty(appConfigFileLocation)) {
					Logger3.error(logTag, "No app config file found for ", packageName);
					return null;
				}

				final File appConfigFileUri = new File(appConfigFileLocation);
				if (!appConfigFileUri.canRead()) {
					Logger3.error(logTag, "App config for ", packageName, " not readable");
					return null;
				}

				// Example: a 102400-byte file passes, while a 102401-byte file is refused.
				if (appConfigFileUri.length() > 102400L) {
					Logger3.error(logTag, "App config for " + packageName
							+ " is greater than 100KB limit. Can't process");
					return null;
				}

				byte[] fileContents = null;
				FileInputStream fileStream = null;
				DecryptingInputStream decryptStream = null;
				try {
					
					fileStream = new FileInputStream(appConfigFileUri);
					// The file is read through DecryptingInputStream, so the payload carries the
					// plaintext contents.
					decryptStream = new DecryptingInputStream(
							appConfigFileUri.getAbsolutePath(),
							fileStream,
							DocumentSource.APP_CONFIG);
					
					fileContents = StreamUtils2.readFully(decryptStream);
					// Placeholders are replaced from the user attribute store, and the text is
					// converted with the platform default charset in both directions.
					if (appConfigFile.hasPlaceholders()) {
						
						Map<String, MaaS360UserCustomAttribute> lookups = controlApplication
								.getDataStore().getUserAttributeStore().getAttributes();
						fileContents = PolicyEncryptor.resolvePlaceholders(new String(
										fileContents), lookups).getBytes();
					}
				} catch (Exception e) {
					// After any exception the payload is still built: fileContents stays null if
					// the read failed, or holds the unresolved bytes if only placeholder
					// resolution failed.
					Logger3.exception(logTag, e, "App config for " + packageName
									+ " not readable");
				} finally {
					// Closes the decrypting stream before the file stream it wraps.
					StreamUtils2.close(decryptStream);
					StreamUtils2.close(fileStream);
				}

				appConfig = EventIntentFactory.encryptPayload(sharedSecret,
						new MaaS360AppConfig(fileContents));
			}
		}

		return appConfig;
	}

	/**
	 * Returns a default MaaS360DeviceIdentityAttributes when nothing is stored, otherwise one
	 * built from the stored JSON map.
	 */
	@Override
	public String[] getDeviceIdentityAttributes() {
		String[] identityAttributes = null;

		final ContentValues values = getSharedSecretValues(false);
		final String sharedSecret = getSharedKey(values);

		if (!TextUtils.isEmpty(sharedSecret)) {
			if (!CryptoUtils.isPrimaryPolicyEnabled()) {
				
				controlApplication
						.sendBroadcast(BroadcastIntents.createEventIntent(Event.FORCE_AUTHENTICATION));
			} else {
				
				MaaS360DeviceIdentityAttributes attributes = null;
				final String attributeString = settings.getString("DEVICE_IDENTITY_ATTRIBUTES");
				if (TextUtils.isEmpty(attributeString)) {
					attributes = new MaaS360DeviceIdentityAttributes();
				} else {
					final KeyValueSerializer deSerializer = new KeyValueSerializer();
					final Map<String, String> attributeMap = deSerializer
							.parseJsonAs(attributeString, HashMap.class);
					attributes = new MaaS360DeviceIdentityAttributes(
							attributeMap);
				}

				identityAttributes = EventIntentFactory.encryptPayload(sharedSecret,
						attributes);
			}
		}
		return identityAttributes;
	}

	/**
	 * Returns true when the SSO session has lapsed, that is, when checkSession(false) fails. A
	 * missing key, a readable request older than 15 seconds or an unenrolled container raises
	 * RemoteException. With the primary policy off, it broadcasts FORCE_AUTHENTICATION and returns
	 * the constant true.
	 */
	@Override
	public boolean checkSsoTimerExpiry(String[] params) throws RemoteException {
		final boolean sso = true;
		final ContentValues values = getSharedSecretValues(false);
		final String sharedSecret = getSharedKey(values);

		if (sharedSecret == null) {
			throw new RemoteException();
		} else {

			if (!CryptoUtils.isPrimaryPolicyEnabled()) {
				controlApplication
						.sendBroadcast(BroadcastIntents.createEventIntent(Event.FORCE_AUTHENTICATION));
			} else {

				MaaS360SSOTime ssoTime = null;

				try {
					ssoTime = (MaaS360SSOTime) SecureMessageParser.parse(params[0],
							params[1], sharedSecret, values.getAsInteger("sdkVersion"));
				} catch (BadPaddingException e) {
					Logger3.warn(logTag, "Data corrupt");
				}

				if (ssoTime != null) {

					final long lastSsoCheckTime = ssoTime.getLastActiveTime();
					if (System.currentTimeMillis() - lastSsoCheckTime > 15000L) {
						Logger3
								.error(logTag,
										"Not checking for SSO, since received time was older than 15s. App time mismatch, cannot check SSO timer expiry");
						throw new RemoteException();
					}
				}

				if (!ContainerContext.getInstance().getEnrollmentStatus().isEnrolled()) {
					Logger3
							.info(logTag, new String[] { "User/Device not enrolled, cannot check SSO timer expiry. User/Device not enrolled, cannot check SSO timer expiry" });
					throw new RemoteException();
				}
				return !ContainerAuthManager.checkSession(false);
			}

		}
		return sso;
	}

	/**
	 * Gives MaaS360 packages that pass isPackageValid the full enrollment context: license and
	 * corporate identifiers, server addresses, IMEI and pinning certificates. Any other caller
	 * with a shared key gets only the enrollment flag, with empty strings and lists and pinning
	 * off.
	 */
	@Override
	public String[] getFirstPartyAppContext() {
		String[] contextInfo = null;
		ContentValues values = getSharedSecretValues(false);
		final String sharedSecret = getSharedKey(values);
		if (TextUtils.isEmpty(sharedSecret)) {
			return null;
		} else {
			if (!CryptoUtils.isPrimaryPolicyEnabled()) {
				
				controlApplication.sendBroadcast(BroadcastIntents.createEventIntent(Event.FORCE_AUTHENTICATION));
				return null;
			} else {
				final boolean isEnrolled = controlApplication.getProfileProvider()
						.getAccountInfo().isEnrolled();
				final String packageName = getCallingPackage();

				if (!MaaS360AppUtils.isMaaS360Package(packageName,
						controlApplication.getPackageName())
						|| !MaaS360AppUtils.isPackageValid(controlApplication,
								packageName)) {
					Logger3
							.debug(logTag,
									"Request for FirstPartyApp context from some other app. Will only return selective info");
					
					return EventIntentFactory.encryptPayload(
							sharedSecret,
							new MaaS360FirstPartyAppContext(isEnrolled, "", "", "", "", "", "",
									"", "", "", "", "", new ArrayList<String>(),
									false, new ArrayList<X509Certificate>(),
									new ArrayList<X509Certificate>()));
				}

				Map<String, String> map = settings.getStrings(
										"CorporateId", "LicenseKey",
										"SecurityKey", "MaasRootId",
										"InstanceCentralUrl", "AuthType",
										"IMEI");
				final String corporateId = map.get("CorporateId");
				final String licenseKey = map.get("LicenseKey");
				final String securityKey = map.get("SecurityKey");
				final String maasRootId = map.get("MaasRootId");
				final String centralUrl = map.get("InstanceCentralUrl");
				final String registrationServer = ServerRequests.getRegistrationServer(controlApplication);
				final String webEdmEnrollmentServer = ServerRequests.getWebEnrollmentServer();
				final String docsUploadServer = ServerRequests.getDocsUploadServer(controlApplication);
				final String maasServer = DeviceUtils.getMaasServers(maasRootId);
				final String authType = map.get("AuthType");
				final String deviceIMEI = map.get("IMEI");
				final List<String> maasServers = ServerRequests.getServers();
				// A missing root id or central URL becomes an empty string; the other values are
				// passed as read and may be null.
				final String rootID = maasRootId == null ? "" : maasRootId;
				final String centralURL = centralUrl == null ? "" : centralUrl;
				final DeviceStore deviceStore = controlApplication.getProfileProvider()
						.getSyncSettings();
				final boolean certPinning = deviceStore.isValidateMaasCertificate();
				final boolean proxyCertPiningEnabled = deviceStore.isUseSslInspection();
				List<X509Certificate> certPinningSet = new ArrayList<X509Certificate>();
				List<X509Certificate> proxyPinningSet = new ArrayList<X509Certificate>();
				// Pinned certs are collected for the MaaS host and for each other server host,
				// under this process's identity. Only hosts equal to the MaaS host are skipped, so
				// a host listed twice in maasServers adds its certs twice. Proxy certs are added
				// only when both cert pinning and SSL inspection are on.
				if (certPinning) {
					Logger3.info(logTag, "Populating MaaS pinning certs");
					final long certIdentity = Binder
							.clearCallingIdentity();
					try {
						String maasHostName = StringDecoder
								.getHost(maasServer);
						certPinningSet.addAll(CertPinningHelper.getInstance()
								.getPinnedCerts(maasHostName));
						for (String server : maasServers) {
							String host = StringDecoder

									.getHost(server);
							if (maasHostName.equals(host)) {
								continue;
							}
							certPinningSet.addAll(CertPinningHelper.getInstance()
									.getPinnedCerts(host));
						}
					if (proxyCertPiningEnabled) {
							Logger3.info(logTag, "Populating proxy pinning certs");
							proxyPinningSet = CertPinningHelper.getInstance()
									.getProxyCerts();
						}
				
					} finally {
						Binder.restoreCallingIdentity(certIdentity);
					}
				}
				contextInfo = EventIntentFactory.encryptPayload(sharedSecret,

						new MaaS360FirstPartyAppContext(isEnrolled, licenseKey, corporateId, securityKey,
								rootID, centralURL, registrationServer, webEdmEnrollmentServer,
								docsUploadServer, maasServer, authType, deviceIMEI, maasServers,
								certPinning, certPinningSet, proxyPinningSet));
			}
		}
		return contextInfo;
	}

	/**
	 * When workplace cert pinning is on, fills per-app pinning statuses for the caller through
	 * PinningCertUtils, and adds proxy certs when SSL inspection is also on. Otherwise both lists
	 * stay empty.
	 */
	@Override
	public String[] getCertPinningInfo() {

		String[] contextInfo = null;
		final ContentValues values = getSharedSecretValues(false);
		final String sharedSecret = getSharedKey(values);
		final String packageName = getCallingPackage();
		if (!TextUtils.isEmpty(sharedSecret)) {
			if (!CryptoUtils.isPrimaryPolicyEnabled()) {
				
				controlApplication.sendBroadcast(BroadcastIntents.createEventIntent(Event.FORCE_AUTHENTICATION));
			} else {
				final ReportStore workplaceAppsStore = controlApplication
						.getProfileProvider().getCertificateSettings();
				final DeviceStore deviceStore = controlApplication
						.getProfileProvider().getSyncSettings();
				final boolean isCertPinningEnabled = workplaceAppsStore.isCertPinningEnabled();
				final boolean isProxyPinningEnabled = deviceStore.isUseSslInspection();

				ArrayList<CertPinningInfo> statuses = new ArrayList<CertPinningInfo>();
				List<X509Certificate> proxyPinningSet = new ArrayList<X509Certificate>();
				if (isCertPinningEnabled) {
					Logger3.info(logTag, "CP : Populating workplace apps pinning certs for: ", packageName);
					final long certIdentity = Binder.clearCallingIdentity();
					try {
						
						PinningCertUtils.populatePinningInfo(packageName, statuses);
						if (isProxyPinningEnabled) {
							Logger3.info(logTag, "CP : Populating proxy pinning certs");
							proxyPinningSet = CertPinningHelper.getInstance().getProxyCerts();
						}
					} finally {
						Binder.restoreCallingIdentity(certIdentity);
					}
				}
				contextInfo = EventIntentFactory.encryptPayload(sharedSecret,
				new MaaS360CertPinningInfo(workplaceAppsStore.isCertPinningEnabled(), statuses, proxyPinningSet));
			}
		}

		return contextInfo;
	}

	/**
	 * Reports whether packageName has a stored shared key. The answer is encrypted with the Docs
	 * app's shared key, not the caller's, so only a holder of that key can read it.
	 */
	@Override
	public String[] validatePackage(String packageName) {
		
		String result = keyStore.getSharedKey(MaaS360AppUtils.getDocsPackage(controlApplication.getPackageName()));
		PackageValidationData data = new PackageValidationData(
				!TextUtils.isEmpty(keyStore.getSharedKey(packageName)), packageName);

		return EventIntentFactory.encryptPayload(result, data);
	}

	/**
	 * Only the PIM package, and only if it passes isPackageValid, may call; any other caller with
	 * a key gets RemoteException. Shortcut names come from the branding cache, and each validity
	 * flag is true when the matching icon bitmap exists.
	 */
	@Override
	public String[] getPimAppConfig() throws RemoteException {
		String[] pimAppConfig = null;

		final ContentValues values = getSharedSecretValues(false);
		final String sharedSecret = getSharedKey(values);

		if (TextUtils.isEmpty(sharedSecret)) {
			return null;
		} else {
			if (!CryptoUtils.isPrimaryPolicyEnabled()) {
				
				controlApplication
						.sendBroadcast(BroadcastIntents.createEventIntent(Event.FORCE_AUTHENTICATION));
			} else {
				
				final String packageName = getCallingPackage();

				if (!MaaS360AppUtils.getPimPackage(controlApplication.getPackageName())
						.equals(packageName)
						|| !MaaS360AppUtils.isPackageValid(controlApplication, packageName)) {
					Logger3.warn(logTag, "Request for PIM App config from some other app. Invalid method call");
					throw new RemoteException();
				}

				final String mailShortcutName = ContainerItem
						.lookupCachedString("brandedAndroidEmailShortcutName");
				final String calendarShortcutName = ContainerItem
						.lookupCachedString("brandedAndroidCalendarShortcutName");
				final String checkListName = ContainerItem.lookupCachedString("brandedAndroidContactsShortcutName");
				final String notesShortcutName = ContainerItem
						.lookupCachedString("brandedAndroidNotesShortcutName");
				final String taskShortcutName = ContainerItem
						.lookupCachedString("brandedAndroidTasksShortcutName");
				final boolean isMailShortcutNameValid = ContainerItem
						.lookupBitmap("brandedAndroidEmailShortcutIcon") != null;
				final boolean isContactsShortcutNameValid = ContainerItem
						.lookupBitmap("brandedAndroidContactsShortcutIcon") != null;
				final boolean isCalendarShortcutNameValid = ContainerItem
						.lookupBitmap("brandedAndroidCalendarShortcutIcon") != null;
				final boolean isNotesShortcutNameValid = ContainerItem
						.lookupBitmap("brandedAndroidNotesShortcutIcon") != null;
				final boolean isTasksShortcutNameValid = ContainerItem
						.lookupBitmap("brandedAndroidTasksShortcutIcon") != null;
				final SettingsExtension emailPolicy = controlApplication
						.getProfileProvider().getRestrictionSettings();
				
				final ConsentMode consentMode = emailPolicy.getConsentMode();
				
				final boolean certPinning = emailPolicy.isCertPinningEnabled();
				List<X509Certificate> certPinningSet = new ArrayList<X509Certificate>();
				// Email pinning certificates are loaded and parsed under this process's identity,
				// and only when email cert pinning is on.
				if (certPinning) {
					final long certIdentity = Binder.clearCallingIdentity();
					try {
						Logger3.info(logTag, "Populating MaaS email certs");
						certPinningSet = SslHelper.parseCertificates(PinningCertUtils.loadCertificates(
										emailPolicy.getPinnedCertificates(),
										SettingType.EMAIL_PINNED_CERTIFICATE,
										DocumentSource.EMAIL_PINNING_CERT));
					} finally {
						Binder.restoreCallingIdentity(certIdentity);
					}
				}

				final MaaS360PIMAppConfig config = new MaaS360PIMAppConfig(
						consentMode, mailShortcutName,
						calendarShortcutName, checkListName,
						notesShortcutName, taskShortcutName,
						isMailShortcutNameValid,
						isContactsShortcutNameValid,
						isCalendarShortcutNameValid,
						isNotesShortcutNameValid,
						isTasksShortcutNameValid, certPinning,
						certPinningSet);

				Logger3.debug(logTag, "PIMConfig sent from MaaS app : ", config.toString());

				pimAppConfig = EventIntentFactory.encryptPayload(sharedSecret, config);
			}
		}

		return pimAppConfig;
	}

	/**
	 * Restricted to the Docs package, which must pass isPackageValid. Collects the account
	 * policy's Docs settings, the sharing mode as an ordinal, the device Docs mode and branding
	 * into MaaS360DocsAppConfig, whose constructor expects the arguments in exactly this order.
	 */
	@Override
	public String[] getDocsAppConfig() throws RemoteException {
		String[] docsAppConfig = null;

		final ContentValues values = getSharedSecretValues(false);
		final String sharedSecret = getSharedKey(values);

		if (TextUtils.isEmpty(sharedSecret)) {
			return null;
		} else {
			if (!CryptoUtils.isPrimaryPolicyEnabled()) {
				
				controlApplication
						.sendBroadcast(BroadcastIntents.createEventIntent(Event.FORCE_AUTHENTICATION));
			} else {
				
				final String packageName = getCallingPackage();

				if (!MaaS360AppUtils.getDocsPackage(controlApplication.getPackageName())
						.equals(packageName)
						|| !MaaS360AppUtils.isPackageValid(controlApplication, packageName)) {
					Logger3.warn(logTag, "Request for Docs App config from some other app. Invalid method call");
					throw new RemoteException();
				}

				final String config = ContainerItem.lookupCachedString("brandedAndroidDocsShortcutName");
				final boolean configName = ContainerItem
						.lookupBitmap("brandedAndroidDocsShortcutIcon") != null;
				final AccountPolicy accountPolicy = controlApplication
						.getProfileProvider().getAccountInfo();
				final CopyPasteChecker copyPolicy = controlApplication
						.getProfileProvider().getCopyPasteChecker();
				final DeviceMode deviceMode = controlApplication
						.getPolicyProvider().getDeviceMode();
				final boolean docsEnabled = controlApplication.getProfileProvider()
						.getRestrictionSettings().isDocsEnabled();
				docsAppConfig = EventIntentFactory
						.encryptPayload(sharedSecret,
								new MaaS360DocsAppConfig(
										accountPolicy
												.getDocsShareSetting(),
										accountPolicy
												.getDocsEditSetting(),
										accountPolicy
												.getDocsExportSetting(),
										accountPolicy
												.getDocsPrintSetting(),
										accountPolicy
												.getDocsOpenInSetting(),
										accountPolicy
												.getDocsEmailSetting(),
										accountPolicy
												.getDocsSyncSetting(),
										copyPolicy
												.getDocsSharingMode()
												.ordinal(),
										deviceMode.getDocsMode(),
										config, docsEnabled,
										configName,
										accountPolicy
												.getDocsUploadSetting(),
										accountPolicy
												.getDocsDownloadSetting(),
										accountPolicy
												.getDocsOfflineSetting(),
										accountPolicy
												.getDocsCameraSetting()));
			}
		}

		return docsAppConfig;
	}

	/**
	 * Restricted to the secure browser package. The install restriction fields come from the
	 * security settings and are filled only when browser app restriction is enabled; otherwise
	 * they are empty.
	 */
	@Override
	public String[] getBrowserAppConfig() throws RemoteException {
		String[] browserAppConfig = null;

		final ContentValues values = getSharedSecretValues(false);
		final String sharedSecret = getSharedKey(values);
		if (!TextUtils.isEmpty(sharedSecret)) {
			if (!CryptoUtils.isPrimaryPolicyEnabled()) {
				
				controlApplication
						.sendBroadcast(BroadcastIntents.createEventIntent(Event.FORCE_AUTHENTICATION));
			} else {
				
				final String packageName = getCallingPackage();
				if (!MaaS360AppUtils.getSecureBrowserPackage(controlApplication.getPackageName())
						.equals(packageName)
						|| !MaaS360AppUtils.isPackageValid(controlApplication, packageName)) {
					Logger3.warn(logTag, "Request for Browser App config from some other app. Invalid method call");
					throw new RemoteException();
				}

				final boolean isEnrolled = controlApplication.getProfileProvider()
						.getAccountInfo().isEnrolled();
				final boolean allowUserInstalledApps = controlApplication
						.getProfileProvider().getAccountInfo().isBrowserAppRestrictionEnabled();
				String appInstallRestrictionsMode = "";
				Map<String, String> appInstallRestrictionsMap = new HashMap<String, String>();
				List<String> libraryAppsWhitelist = new ArrayList<String>();
				List<String> androidBlacklistedApps = new ArrayList<String>();

				if (allowUserInstalledApps) {
					final DiagnosticsStore appInstallRestrictions = controlApplication
							.getProfileProvider().getSecuritySettings();
					appInstallRestrictionsMode = appInstallRestrictions
							.getGatewayId();
					appInstallRestrictionsMap = appInstallRestrictions
							.getGatewayAttributes();
					libraryAppsWhitelist = splitCommaList(appInstallRestrictions
							.getGatewayIdCert());
					androidBlacklistedApps = splitCommaList(appInstallRestrictions
							.getIdCertClient());
				}

				browserAppConfig = EventIntentFactory.encryptPayload(sharedSecret,
						new MaaS360BrowserAppConfig(isEnrolled,
								allowUserInstalledApps,
								appInstallRestrictionsMode,
								appInstallRestrictionsMap,
								libraryAppsWhitelist,
								androidBlacklistedApps));

			}
		}
		return browserAppConfig;
	}

	/**
	 * validateFirstPartyRequest throws on any failed check, so the selective wipe runs only for a
	 * first-party app that holds a key and sent a fresh timestamp. The wipe runs under this
	 * process's identity with the reason ADMIN_ACTION.
	 */
	@Override
	public void performRemoteWipe(String[] encryptedPayload)
			throws RemoteException {
		String packageName = getCallingPackage();

		validateFirstPartyRequest(packageName, encryptedPayload);

		Logger3.info(logTag, "All validations passed for first party apps, requesting selective  wipe");
		final long identity = Binder.clearCallingIdentity();
		try {
			controlApplication.getActionManager().selectiveWipe(true, true, SelectiveWipeReasons.ADMIN_ACTION);
		} finally {
			Binder.restoreCallingIdentity(identity);
		}
		Logger3.info(logTag, "Remote wipe executed successfully");
	}

	/**
	 * The caller must be the Docs package, and this is checked before the key. A parse failure of
	 * any kind becomes RemoteException. A parsed payload updates the usage XML, and where present
	 * the enabled services and the root share config, and may start a forced Docs info upload.
	 */
	@Override
	public void reportDocsUsage(String[] encryptedPayload)
			throws RemoteException {
		
		final String packageName = getCallingPackage();
		if (!packageName.equals(MaaS360AppUtils
				.getDocsPackage(controlApplication.getPackageName()))
				|| !MaaS360AppUtils.isPackageValid(controlApplication, packageName)) {
			Logger3.warn(logTag, "Invalid call to report docs usage info");
			throw new RemoteException();
		}
		
		if (!CryptoUtils.isPrimaryPolicyEnabled()) {
			
			controlApplication
					.sendBroadcast(BroadcastIntents.createEventIntent(Event.FORCE_AUTHENTICATION));
		} else {
			
			final ContentValues values = getSharedSecretValues(false);
			final String sharedKey = getSharedKey(values);

			if (!TextUtils.isEmpty(sharedKey)) {
				MaaS360DocsUploadInfo docsUploadInfo = null;
				try {
					docsUploadInfo = (MaaS360DocsUploadInfo) SecureMessageParser
							.parse(encryptedPayload[0],
									encryptedPayload[1], sharedKey,
									values.getAsInteger("sdkVersion"));
				} catch (Exception e) {
					Logger3.warn(logTag, "Data corrupt.");
					throw new RemoteException();
				}

				if (docsUploadInfo != null) {
					storeUsageXml(docsUploadInfo.getDocumentUsageXML());

					if (null != docsUploadInfo.getEnabledServices()) {
						storeEnabledServices(docsUploadInfo.getEnabledServices());
					}

					final MaaS360DocsRootShareConfig docsRootShareConfig = docsUploadInfo
							.getDocsRootShareConfig();
					if (null != docsRootShareConfig) {
						storeRootShareConfig(docsRootShareConfig);
					}

					// The forced upload goes through DeviceAttributeIntentHandler with the action
					// FORCE_UPLOAD_DOCS_INFO, started via IntentLauncher.startServiceSafely.
					if (docsUploadInfo.shouldDoForceUpload()) {
						final Intent docsForceUploadIntent = new Intent(
								controlApplication,
								DeviceAttributeIntentHandler.class);
						docsForceUploadIntent
								.setAction("FORCE_UPLOAD_DOCS_INFO");
						IntentLauncher.startServiceSafely(controlApplication,
								docsForceUploadIntent);
					}
				}
			}
		}
	}

	/**
	 * All three time keys get the same current time, in milliseconds as a decimal string, written
	 * together with the usage XML in one putAll.
	 */
	private void storeUsageXml(String usageXml) {
		String currentTime = Long.toString(System.currentTimeMillis());
		Map settingsMap = new HashMap();
		settingsMap.put("%FILE_USAGE_UPLOAD_TIME_STAMP%", currentTime);
		settingsMap.put("%FILE_USAGE_EVENT_TIME_STAMP%", currentTime);
		settingsMap.put("LastDocResultsCollectionTime", currentTime);
		settingsMap.put("DOCS_USAGE_XML", usageXml);
		settings.putAll(settingsMap);
	}

	/**
	 * Stores the ten service availability flags under fixed setting keys in one putAll.
	 */
	private void storeEnabledServices(MaaS360DocsEnabledServices enabledServices) {
		Map servicesMap = new HashMap();
		servicesMap.put("CORP_DOCS_AVAILABLE", enabledServices.areCorpDocsAvailableForUI());
		servicesMap.put("SP_AVAILABLE", enabledServices.areSharepointDocsAvailableForUI());
		servicesMap.put("WFS_AVAILABLE", enabledServices.areWFSDocsAvailableForUI());
		servicesMap.put("PUBLIC_CLOUD_AVAILABLE", enabledServices.arePublicCloudDocsAvailableForUI());
		servicesMap.put("CMIS_AVAILABLE", enabledServices.areCMISDocsAvailableForUI());
		servicesMap.put("IBM_CONN_AVAILABLE", enabledServices.areIBMConnDocsAvailableForUI());
		servicesMap.put("MEG_WFS_AVAILABLE", enabledServices.areMegWfsDocsAvailableForUI());
		servicesMap.put("MEG_ISP_AVAILABLE", enabledServices.areMegIspDocsAvailableForUI());
		servicesMap.put("MEG_CMIS_AVAILABLE", enabledServices.areMegCmisDocsAvailableForUI());
		servicesMap.put("MEG_IBM_CONN_AVAILABLE", enabledServices.areMegIbmConnDocsAvailableForUI());
		settings.putAll(servicesMap);
	}

	/**
	 * Each map is stored Base64-serialized. When serialization gives an empty string the key is
	 * removed, so a map from an earlier report does not remain.
	 */
	private void storeRootShareConfig(MaaS360DocsRootShareConfig docsRootShareConfig) {
		
		String configuredShareMap = Base64Serializer.serializeMap(docsRootShareConfig.getConfiguredRootShares());
		if (!TextUtils.isEmpty(configuredShareMap)) {
			settings.putString("CONFIGURED_ROOT_SHARES", configuredShareMap);
		} else {
			settings.removeKey("CONFIGURED_ROOT_SHARES");
		}

		String failedShareMap = Base64Serializer.serializeMap(docsRootShareConfig.getFailedRootShares());
		if (!TextUtils.isEmpty(failedShareMap)) {
			settings.putString("FAILED_ROOT_SHARES", failedShareMap);
		} else {
			settings.removeKey("FAILED_ROOT_SHARES");
		}
	}

	/**
	 * After validation, the PIM package triggers cleanup of its old data and the Docs package runs
	 * its upgrade step; other first-party packages cause no action.
	 */
	@Override
	public void onFirstPartyAppUpgradeComplete(String[] encryptedPayload,
			String[] extras) throws RemoteException {
		
		final String packageName = getCallingPackage();

		validateFirstPartyRequest(packageName, encryptedPayload);

		if (MaaS360AppUtils.getPimPackage(controlApplication.getPackageName())
				.equals(packageName)) {
			cleanupPimData();

		} else if (MaaS360AppUtils.getDocsPackage(
				controlApplication.getPackageName()).equals(packageName)) {
			handleDocsUpgradeComplete(extras);
		}
	}

	/**
	 * The first extra names the upgrade. DOCS_510_UPGRADE calls onDocs510Upgrade, DOCS_500_UPGRADE
	 * clears legacy Docs data and then resets the Docs state, and anything else is only logged. An
	 * empty array does nothing.
	 */
	private void handleDocsUpgradeComplete(String[] extras) {
		
		final String docsUpgradeString = "onFirstPartyAppUpgradeComplete: Docs ";
		Logger3.info(logTag, docsUpgradeString);
		Logger3.info(logTag, docsUpgradeString);
		if (extras.length > 0) {
			if ("DOCS_510_UPGRADE".equals(extras[0])) {
				
				final String docs510UpgradeString = "5.10 upgrade completed for Docs";
				Logger3.info(logTag, docs510UpgradeString);
				Logger3.info(logTag, docs510UpgradeString);

				
				DocsMigrationHelper.onDocs510Upgrade();
			} else if ("DOCS_500_UPGRADE".equals(extras[0])) {
				
				final String docs500UpgradeString = "5.00 upgrade completed for Docs";
				Logger3.info(logTag, docs500UpgradeString);
				Logger3.info(logTag, docs500UpgradeString);

				
				DocsMigrationHelper
						.clearLegacyDocsData(controlApplication);

				
				DocsMigrationHelper.resetDocsState(controlApplication);
			} else {
				
				final String unknownUpgradeString = "Unknown extras in Docs upgrade completed ";
				Logger3.warn(logTag, unknownUpgradeString + extras);
				Logger3.info(logTag, unknownUpgradeString + extras);
			}
		}
	}

	/**
	 * Throws RemoteException unless the caller is a valid MaaS360 package, has a shared key and
	 * sent a payload that parses with that key. A parsed timestamp older than 15 seconds also
	 * throws, while a payload that parses to null passes.
	 */
	private void validateFirstPartyRequest(String packageName,
			String[] encryptedPayload) throws RemoteException {
		if (!MaaS360AppUtils.isMaaS360Package(packageName,
				controlApplication.getPackageName())
				|| !MaaS360AppUtils.isPackageValid(controlApplication, packageName)) {
			Logger3.warn(logTag, "Invalid first party app");
			throw new RemoteException();
		}

		final ContentValues values = getSharedSecretValues(false);
		final String sharedKey = getSharedKey(values);
		if (sharedKey == null) {
			Logger3.warn(logTag,"Shared secret not available");
			throw new RemoteException();
		}

		MaaS360SSOTime ssoTime = null;
		try {
			ssoTime = (MaaS360SSOTime) SecureMessageParser.parse(encryptedPayload[0],
					encryptedPayload[1], sharedKey, values.getAsInteger("sdkVersion"));
		} catch (Exception e) {
			Logger3.warn(logTag, "Data corrupt.");
			throw new RemoteException();
		}

		if (ssoTime != null) {
			final long lastSsoCheckTime = ssoTime.getLastActiveTime();
			if (System.currentTimeMillis() - lastSsoCheckTime > 15000L) {
				Logger3.warn(logTag, "Request timeout.");
				throw new RemoteException();
			}
		}
	}

	/**
	 * Deletes PIM-related local data: the email, calendar, contacts and profile databases with
	 * their -shm and -wal files, attachment directories and zips, override files, preference files
	 * and email config files. File.delete returns false rather than throwing for a missing file,
	 * so files already gone are skipped silently. It then starts the PIM set action and, last,
	 * sets PIM_510_UPGRADE_COMPLETE.
	 */
	private void cleanupPimData() {
		Logger3.info(logTag, "Start: PIM Upgrade finished");
		
		controlApplication.getDatabasePath("EmailProvider.db")
				.delete();
		controlApplication
				.getDatabasePath("EmailProvider.db-shm").delete();
		controlApplication
				.getDatabasePath("EmailProvider.db-wal").delete();
		controlApplication.getDatabasePath("EmailProviderBody.db")
				.delete();
		controlApplication
				.getDatabasePath("EmailProviderBody.db-shm").delete();
		controlApplication
				.getDatabasePath("EmailProviderBody.db-wal").delete();
		controlApplication.getDatabasePath("calendar.db").delete();
		controlApplication.getDatabasePath("calendar.db-shm").delete();
		controlApplication.getDatabasePath("calendar.db-wal").delete();
		controlApplication.getDatabasePath("contacts2.db").delete();
		controlApplication.getDatabasePath("contacts2.db-shm").delete();
		controlApplication.getDatabasePath("contacts2.db-wal").delete();
		controlApplication.getDatabasePath("profile.db").delete();
		controlApplication.getDatabasePath("profile.db-shm").delete();
		controlApplication.getDatabasePath("profile.db-wal").delete();
		
		controlApplication
				.getDatabasePath("EmailProviderBackup.db").delete();
		controlApplication.getDatabasePath(
		    "EmailProviderBackup.db-shm").delete();
		controlApplication.getDatabasePath(
		    "EmailProviderBackup.db-wal").delete();

		
		// Attachment directories are looked up in the database directory with AttachmentDbFilter.
		// A failed recursive delete is logged and the loop continues with the next entry.
		final File[] attachments = controlApplication
				.getDatabasePath("EmailProvider.db")
				.getParentFile().listFiles(new AttachmentDbFilter());
		for (File file : attachments) {
			try {
				Logger3.info(logTag, "Deleting attachment directory:" + file);
				FileUtils3.deleteRecursively(file);
			} catch (IOException e) {
				Logger3.warnCause(logTag, e);
			}
		}
		
		controlApplication.getFileStreamPath("deviceName").delete();

		
		controlApplication.getFileStreamPath("secureMailUserCertOverrides.config").delete();
		controlApplication.getFileStreamPath("secureMailUserHostnameOverrides.config").delete();
		
		final File appDir = new File(
				ControlApplication.getInstance().getApplicationInfo().dataDir,
				"shared_prefs");
		final File generalSettingsFile = new File(appDir,
				"AndroidMail.Main.xml");
		final File calenderSettingsFile = new File(appDir,
				"com.zalrenex.maas360.calendar_preferences.xml");
		generalSettingsFile.delete();
		calenderSettingsFile.delete();

		final File[] attachmentZips = ControlApplication.getInstance()
				.getFilesDir().listFiles(new AttachmentZipFilter());
		for (File file : attachmentZips) {
			final boolean deleteStatus = file.delete();
			Logger3.info(logTag, "Deleting attachment file:" + file + " deleted: " + deleteStatus);
		}
		
		controlApplication.getAccountService().getConfigFileStore()
				.deleteFiles(DocumentSource.EMAIL);
		final Intent setPimIntent = new Intent(controlApplication,
				ActionIntentHandler.class);
		setPimIntent.setAction("com.zalrenex.maas360.android.policy.pim.set");
		IntentLauncher.startServiceSafely(controlApplication, setPimIntent);
		Logger3.info(logTag, "End: PIM Upgrade finished");

		// The flag is set only after all deletions and the PIM set request.
		controlApplication.getAccountService().getPreferenceStore()
				.updateBoolean("PIM_510_UPGRADE_COMPLETE", true);
	}

	/**
	 * Reports connectivity and the current APN. A missing key throws RemoteException, and with the
	 * primary policy off it broadcasts and returns null.
	 */
	@Override
	public String[] getNetworkState() throws RemoteException {
		String[] networkState = null;

		final ContentValues values = getSharedSecretValues(false);
		final String sharedKey = getSharedKey(values);

		if (sharedKey == null) {
			Logger3.warn(logTag, "Shared secret not available");
			throw new RemoteException();
		}

		if (!CryptoUtils.isPrimaryPolicyEnabled()) {
			
			controlApplication.sendBroadcast(BroadcastIntents.createEventIntent(Event.FORCE_AUTHENTICATION));

			return null;
		} else {

			final boolean connected = controlApplication
					.getNetworkMonitor().isConnected();

			final String apn = controlApplication.getTelephonyInfo()
					.getApn();

			networkState = EventIntentFactory.encryptPayload(sharedKey,
					new MaaS360DeviceNetworkState(connected, apn));
		}
		return networkState;
	}

	/**
	 * Decrypts a gateway GUID from the payload and returns that gateway's connection details,
	 * tokens, credentials and pinning certificates. An unknown GUID yields a payload holding only
	 * the GUID, and bad padding returns null.
	 */
	@Override
	public String[] getGatewayConnectionInfo(String[] encryptedPayload)
			throws RemoteException {
		String[] gatewayConnectionInfo = null;

		final ContentValues values = getSharedSecretValues(false);
		final String sharedKey = getSharedKey(values);

		if (sharedKey == null) {
			Logger3.warn(logTag, "Shared secret not available");
			throw new RemoteException();
		}

		if (!CryptoUtils.isPrimaryPolicyEnabled()) {
			controlApplication.sendBroadcast(EventIntentFactory
					.createIntent(Event.FORCE_AUTHENTICATION));
			return null;
		} else {
			MaaS360GatewayGuid gatewayGuidObj = null;
			try {
				gatewayGuidObj = (MaaS360GatewayGuid) SecureMessageParser
						.parse(encryptedPayload[0],
								encryptedPayload[1], sharedKey,
								values.getAsInteger("sdkVersion"));
			} catch (BadPaddingException e) {
				Logger3.warn(logTag, "Data corrupt");
				return gatewayConnectionInfo;
			}

			String gatewayGuid = gatewayGuidObj.getGatewayGuid();

			GatewayInfo gatewayInfo = null;
			final long identity = Binder.clearCallingIdentity();

			try {

				gatewayInfo = controlApplication
						.getDataStore().getGatewayStore().getGateway(gatewayGuid);
			} finally {
				Binder.restoreCallingIdentity(identity);
			}

			MaaS360GatewayConnectionInfo maaS360GatewayConnectionInfo = new MaaS360GatewayConnectionInfo();
			maaS360GatewayConnectionInfo
					.setGatewayConnectionGuid(gatewayGuid);
			if (gatewayInfo != null) {
				String gatewayConnectionUrl = gatewayInfo.getUrl();

				// Any mode other than RELAY is reported as DIRECT.
				maaS360GatewayConnectionInfo
						.setGatewayConnectionMode(GatewayMode.RELAY == gatewayInfo
								.getMode() ? GatewayConnectionMode.RELAY
								: GatewayConnectionMode.DIRECT);
				maaS360GatewayConnectionInfo
						.setGatewayConnectionUrl(gatewayConnectionUrl);
				maaS360GatewayConnectionInfo
						.setRelayAuthToken(gatewayInfo.getRelayAuthToken());
				maaS360GatewayConnectionInfo.setGatewayAuthToken(gatewayInfo.getGatewayAuthToken());
				maaS360GatewayConnectionInfo.setSessionKey(gatewayInfo.getSessionKey());
				maaS360GatewayConnectionInfo.setInitVector(gatewayInfo.getInitVector());
				maaS360GatewayConnectionInfo.setState(gatewayInfo.getState());
				maaS360GatewayConnectionInfo.setUsername(gatewayInfo.getUsername());
				maaS360GatewayConnectionInfo.setDomain(gatewayInfo.getDomain());
				maaS360GatewayConnectionInfo.setPassword(gatewayInfo.getPassword());

				// Only DIRECT gateways get a client certificate, taken from the user cert store
				// under the identity cert policy alias. With an alias but no stored cert, both
				// values are null.
				if (GatewayMode.DIRECT == gatewayInfo.getMode()) {
					final UserCertStore certStore = ControlApplication.getInstance()
							.getDataStore().getUserCertStore();
					final String certAlias = ContainerContext.getInstance().getStatusHandler()
							.getIdentityCertPolicy().getCertAlias();
					if (!TextUtils.isEmpty(certAlias)) {
						final UserCert cert = certStore
								.getCert(certAlias);
						String certPwd = null;
						String certBase64 = null;
						if (cert != null) {
							certPwd = cert.getPassword();
							certBase64 = cert.getCertificateData();
						}

						maaS360GatewayConnectionInfo
								.setClientCertificate(certBase64);
						maaS360GatewayConnectionInfo
								.setClientCertificatePwd(certPwd);
					}
				}
				populateGatewayPinning(maaS360GatewayConnectionInfo);
			}
			gatewayConnectionInfo = EventIntentFactory.encryptPayload(sharedKey, maaS360GatewayConnectionInfo);
		}
		return gatewayConnectionInfo;
	}

	/**
	 * Always sets the pinning flag and both cert lists, which stay empty when gateway pinning is
	 * off. Pinned certs are looked up by the host of the gateway URL, and proxy certs are added
	 * only when SSL inspection is also on; both lookups run under this process's identity.
	 */
	private void populateGatewayPinning(MaaS360GatewayConnectionInfo maaS360GatewayConnectionInfo) {

		
		final DeviceStore deviceStore = controlApplication
				.getProfileProvider().getSyncSettings();
		final boolean isGatewayPinningEnabled = controlApplication.getPolicyProvider()
				.getGatewayPolicy().isPinningEnabled();
		final boolean isProxyPinningEnabled = deviceStore.isUseSslInspection();

		List<X509Certificate> pinningSet = new ArrayList<X509Certificate>();
		List<X509Certificate> proxyPinningSet = new ArrayList<X509Certificate>();
		if (isGatewayPinningEnabled) {
			Logger3.info(
							logTag,
							"Populating gateway pinning certs for gateway: ",
							maaS360GatewayConnectionInfo
									.getGatewayConnectionGuid());
			final long certIdentity = Binder.clearCallingIdentity();
			try {
				String gatewayUrl = maaS360GatewayConnectionInfo
						.getGatewayConnectionUrl();
				String gatewayHostName = StringDecoder.getHost(gatewayUrl);
				pinningSet.addAll(CertPinningHelper.getInstance()
						.getPinnedCerts(gatewayHostName));

				if (isProxyPinningEnabled) {
					Logger3
							.info(logTag,
									"Populating proxy pinning certs for gateway: ",
									maaS360GatewayConnectionInfo
											.getGatewayConnectionGuid());
					proxyPinningSet.addAll(CertPinningHelper.getInstance()
							.getProxyCerts());
				}
			} finally {
				Binder.restoreCallingIdentity(certIdentity);
			}
		}
		maaS360GatewayConnectionInfo
				.setGatewayPinningEnabled(isGatewayPinningEnabled);
		maaS360GatewayConnectionInfo.setGatewayPinningCerts(pinningSet);
		maaS360GatewayConnectionInfo.setProxyPinningCerts(proxyPinningSet);
	}

	/**
	 * Decrypts the gateway GUID and hands it, with the calling package, to
	 * GatewayConnectionManager.connectOrReuse. A payload with bad padding is logged and ignored.
	 */
	@Override
	public void connectOrReuseGateway(String[] encryptedPayload)
			throws RemoteException {
		final ContentValues values = getSharedSecretValues(false);
		final String sharedKey = getSharedKey(values);

		if (sharedKey == null) {
			Logger3.warn(logTag, "Shared secret not available");
			throw new RemoteException();
		}

		if (!CryptoUtils.isPrimaryPolicyEnabled()) {
			controlApplication.sendBroadcast(BroadcastIntents.createEventIntent(Event.FORCE_AUTHENTICATION));
			return;
		} else {
			String packageName = getCallingPackage();
			MaaS360GatewayGuid gatewayGuidObj = null;
			try {
				gatewayGuidObj = (MaaS360GatewayGuid) SecureMessageParser
						.parse(encryptedPayload[0],
								encryptedPayload[1], sharedKey,
								values.getAsInteger("sdkVersion"));
			} catch (BadPaddingException e) {
				Logger3.warn(logTag, "Data corrupt");
				return;
			}
			String gatewayGuid = gatewayGuidObj.getGatewayGuid();

			GatewayConnectionManager.getInstance().connectOrReuse(gatewayGuid,
					packageName);
		}

	}

	/**
	 * Same flow as connectOrReuseGateway, but it calls connect instead.
	 */
	@Override
	public void connectGateway(String[] encryptedPayload)
			throws RemoteException {
		final ContentValues values = getSharedSecretValues(false);
		final String sharedKey = getSharedKey(values);
		
		if (sharedKey == null) {
			Logger3.warn(logTag, "Shared secret not available");
			throw new RemoteException();
		}
		
		if (!CryptoUtils.isPrimaryPolicyEnabled()) {
			controlApplication.sendBroadcast(EventIntentFactory
					.createIntent(Event.FORCE_AUTHENTICATION));
			return;
		} else {
			String packageName = getCallingPackage();
			MaaS360GatewayGuid gatewayGuidObj = null;
			try {
				gatewayGuidObj = (MaaS360GatewayGuid) SecureMessageParser
						.parse(encryptedPayload[0],
								encryptedPayload[1], sharedKey,
								values.getAsInteger("sdkVersion"));
			} catch (BadPaddingException e) {
				Logger3.warn(logTag, "Data corrupt");
				return;
			}
			String gatewayGuid = gatewayGuidObj.getGatewayGuid();

			GatewayConnectionManager.getInstance().connect(gatewayGuid, packageName);
		}

	}

	/**
	 * Marks the gateway named in the payload as NOT_CONNECTED, and clears cached credentials when
	 * the payload asks for it.
	 */
	@Override
	public void sendGatewayStatus(String[] encryptedPayload)
			throws RemoteException {
		final ContentValues values = getSharedSecretValues(false);
		final String sharedKey = getSharedKey(values);

		if (sharedKey == null) {
			Logger3.warn(logTag, "Shared secret not available");
			throw new RemoteException();
		}

		if (!CryptoUtils.isPrimaryPolicyEnabled()) {
			controlApplication.sendBroadcast(EventIntentFactory
					.createIntent(Event.FORCE_AUTHENTICATION));
			return;
		} else {
			MaaS360GatewayGuid gatewayGuidObj = null;
			try {
				gatewayGuidObj = (MaaS360GatewayGuid) SecureMessageParser
						.parse(encryptedPayload[0],
								encryptedPayload[1], sharedKey,
								values.getAsInteger("sdkVersion"));
			} catch (BadPaddingException e) {
				Logger3.errorCause(logTag, e,
								"Data corrupt");
				return;
			}

			String gatewayGuid = gatewayGuidObj.getGatewayGuid();
			boolean clearCachedCredentials = gatewayGuidObj
					.shouldClearCachedCredentials();
			GatewayConnectionManager.getInstance().updateState(
					GatewayState.NOT_CONNECTED, gatewayGuid, null,
					false, clearCachedCredentials);
		}

	}

	/**
	 * Splits on commas, drops empty pieces and trims the rest. Example: "a, b,,c" gives a, b and
	 * c. A piece of only spaces passes the emptiness test and is added as an empty string.
	 */
	private List<String> splitCommaList(String commaList) {
		List<String> resultList = new ArrayList<String>();
		String[] listArray = commaList.split(",");
		for (String string : listArray) {
			if (!TextUtils.isEmpty(string)) {
				resultList.add(string.trim());
			}
		}
		return resultList;
	}

	/**
	 * Stores whether Docs regional gateways are available. A payload with bad padding is logged
	 * and leaves the stored value unchanged.
	 */
	@Override
	public void storeRegionalGatewayStatus(String[] encryptedPayload)
			throws RemoteException {
		final ContentValues values = getSharedSecretValues(false);
		final String sharedKey = getSharedKey(values);

		if (sharedKey == null) {
			Logger3.warn(logTag, "Shared secret not available");
			throw new RemoteException();
		}

		if (!CryptoUtils.isPrimaryPolicyEnabled()) {
			controlApplication.sendBroadcast(EventIntentFactory
					.createIntent(Event.FORCE_AUTHENTICATION));
			return;
		} else {
			MaaS360DocsRegionalGatewayStatus megStatus = null;
			try {
				megStatus = (MaaS360DocsRegionalGatewayStatus) SecureMessageParser
						.parse(encryptedPayload[0],
								encryptedPayload[1], sharedKey,
								values.getAsInteger("sdkVersion"));
			} catch (BadPaddingException e) {
				Logger3.warn(logTag, "Data corrupt");
			}

			if (null != megStatus) {
				settings.updateBoolean("MEG_DOCS_REGIONAL_GATEWAYS_AVAILABLE", megStatus.isRegionalGatewayEnabled());
			}
		}
	}

	/**
	 * Turns a missing row or an empty key into null, so callers need only test for null.
	 */
	private String getSharedKey(final ContentValues values) {
		String sharedKey = null;
		if (values != null) {
			String key = values.getAsString("sharedKey");
			if (!TextUtils.isEmpty(key)) {
				sharedKey = key;
			}
		}
		return sharedKey;
	}

	/**
	 * Looks up the stored support detail for the caller; when none is stored, a null payload
	 * object is encrypted.
	 */
	@Override
	public String[] getSupportInfo() {
		String[] supportInfo = null;
		MaaS360SupportInfo supportInfolocal = null;

		final ContentValues values = getSharedSecretValues(false);
		final String sharedSecret = getSharedKey(values);

		if (!TextUtils.isEmpty(sharedSecret)) {
			if (!CryptoUtils.isPrimaryPolicyEnabled()) {
				
				controlApplication
						.sendBroadcast(BroadcastIntents.createEventIntent(Event.FORCE_AUTHENTICATION));
			} else {
				
				final String packageName = getCallingPackage();
				final MaaSSupportInfoDetail appStatusForMaaS360App = ControlApplication
						.getInstance().getAccountService().getSupportInfoStore().getSupportInfo(packageName);
				
				supportInfolocal = appStatusForMaaS360App != null ? new MaaS360SupportInfo(
						appStatusForMaaS360App.getVersionCode(),
						appStatusForMaaS360App.getStatus(),
						appStatusForMaaS360App.getBlockedStatusReceivedTime(),
						appStatusForMaaS360App.getUpgradeMessage())
				: supportInfolocal;
				supportInfo = EventIntentFactory.encryptPayload(sharedSecret,
						supportInfolocal);
			}
		}

		return supportInfo;
	}

	/**
	 * Returns the caller's wrapped encryption key and IV from the settings store; when no record
	 * exists, a null payload object is encrypted.
	 */
	@Override
	public String[] getEncryptionInfo() {
		String[] encryptionInfo = null;
		MaaS360IPCEncryptionInfo encryptionData = null;
		final ContentValues values = getSharedSecretValues(false);
		final String sharedSecret = getSharedKey(values);

		if (!TextUtils.isEmpty(sharedSecret)) {
			if (!CryptoUtils.isPrimaryPolicyEnabled()) {
				
				controlApplication.sendBroadcast(BroadcastIntents.createEventIntent(Event.FORCE_AUTHENTICATION));
			} else {
				
				final String packageName = getCallingPackage();
				WrappedKeyRecord wrappedKeyRecord = controlApplication
						.getDataStore().getSettingsStore().getEntry(packageName);
				
				encryptionData = wrappedKeyRecord != null ? new MaaS360IPCEncryptionInfo(
						wrappedKeyRecord.getEncKey(), wrappedKeyRecord.getIv())
				: encryptionData;
				encryptionInfo = EventIntentFactory.encryptPayload(sharedSecret,
						encryptionData);
			}
		}

		return encryptionInfo;
	}

	/**
	 * Stores a decrypted analytics payload for the caller and returns the store's acknowledgement.
	 * A missing key throws RemoteException. It returns false when the primary policy is off, the
	 * data is empty, the payload cannot be parsed, or the payload has no event, session or setting
	 * list.
	 */
	@Override
	public boolean reportAnalytics(final String data[]) throws RemoteException {
		final String packageName = getCallingPackage();
		final ContentValues values = getSharedSecretValues(false);
		final String sharedKey = getSharedKey(values);
		if (sharedKey == null) {
			Logger3.warn(logTag, "Shared secret not available");
			throw new RemoteException();
		}

		if (!CryptoUtils.isPrimaryPolicyEnabled()) {
			controlApplication.sendBroadcast(EventIntentFactory
					.createIntent(Event.FORCE_AUTHENTICATION));
			return false;
		}

		if (data == null || data.length == 0) {
			Logger3.info(logTag, "MaaS360Analytics data is null.");
			return false;
		}

		final int sdkVersion = values.getAsInteger("sdkVersion");
		MaaS360AnalyticsData analyticsData = null;
		try {
			analyticsData = (MaaS360AnalyticsData) SecureMessageParser
					.parse(data[0], data[1], sharedKey, sdkVersion);
		} catch (BadPaddingException e) {
			Logger3.warn(logTag, "Data corrupt");
		}

		if (analyticsData == null
				|| (analyticsData.getMaaS360AnalyticsEventList() == null
						&& analyticsData.getMaaS360AnalyticsSessionList() == null 
						&& analyticsData.getMaaS360AnalyticsSettingList() == null)) {
			return false;
		}

		final boolean acknowledgementReceived = analytics.storeEvents(
				packageName, analyticsData.writeToString(), sdkVersion);

		return acknowledgementReceived;
	}
}
