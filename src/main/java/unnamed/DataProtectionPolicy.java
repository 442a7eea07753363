/*
 * Finds the "dataProtection" payload in a policy's PolicyData array and copies its entries into
 * the flags, strings, lists and sets that the getters return. reset sets every field to its
 * default (false, empty string, a new empty collection, or RESTRICT_NONE). reset must run before
 * applyPolicy, since applyPayload adds to the allowedApps list that reset creates. applyPayload
 * only writes keys that are present and of the expected kind. So a second applyPolicy without
 * reset keeps earlier values and appends again to allowedApps.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class DataProtectionPolicy implements CopyPasteSettings {

	private static final String TAG = DataProtectionPolicy.class.getSimpleName();

	private boolean clipboardBlocked;
	private boolean restrictedForUnmanaged;
	private List<String> allowedApps;
	private List<String> blockedApps;
	private List<String> secureDocServices;
	private boolean copyPasteRestricted;
	private boolean screenshotBlocked;
	private boolean copyEnabled;
	private String blockedMessage;
	private String policyName;
	private CopyPasteRestriction restriction;
	private boolean allowCopyToManagedApps;
	private String targetApp;
	private boolean allowShare;
	private boolean allowPaste;
	private boolean allowOutgoing;
	private boolean allowIncoming;
	private Set<String> exceptionList;
	/**
	 * Set by applyPolicy when a "dataProtection" payload is seen and cleared by reset;
	 * isDataProtectionDisabled reports its negation.
	 */
	private boolean payloadFound;
	private String accountType;
	private Set<String> whitelistedContacts;
	private boolean emailCopyOutDisabled;
	private boolean emailCopyInDisabled;
	private boolean systemSharingDisabled;
	private boolean shareSheetDisabled;
	private boolean backupDisabled;
	private boolean docsEmailDisabled;
	private boolean docsOfflineDisabled;

	@Override
	public boolean isClipboardBlocked() {
		return clipboardBlocked;
	}
	
	@Override
	public List<String> getAllowedApps() {
		// Returns the list itself, not a copy, so changes a caller makes show up in later reads
		// and in getReceivingApps.
		return allowedApps;
	}
	
	@Override
	public List<String> getBlockedApps() {
		return blockedApps;
	}
	
	@Override
	public boolean isDataProtectionRestrictCopyPaste() {
		return copyPasteRestricted;
	}
	
	@Override
	public boolean isScreenshotBlocked() {
		return screenshotBlocked;
	}
	
	@Override
	public String getBlockedMessage() {
		return blockedMessage;
	}
	
	@Override
	public String getPolicyName() {
		return policyName;
	}
	
	@Override
	public boolean isCopyEnabled() {
		return copyEnabled;
	}
	
	@Override
	public boolean isRestrictedForUnmanaged() {
		return restrictedForUnmanaged;
	}
	
	/** The document services that keep no data on the device (secureDocServices). */
	public List<String> getNonStorageServices() {
		return secureDocServices;
	}

	@Override
	public CopyPasteRestriction getRestriction() {
		return restriction;
	}
	
	@Override
	public boolean isAllowCopyToManagedApps() {
		return allowCopyToManagedApps;
	}
	
	@Override
	public String getTargetApp() {
		return targetApp;
	}
	
	@Override
	public boolean isAllowShare() {
		return allowShare;
	}
	
	@Override
	public boolean isAllowPaste() {
		return allowPaste;
	}
	
	@Override
	public boolean isAllowOutgoing() {
		return allowOutgoing;
	}
	
	@Override
	public boolean isAllowIncoming() {
		return allowIncoming;
	}
	
	@Override
	public Set<String> getExceptionList() {
		return exceptionList;
	}
	
	/** No "dataProtection" payload was applied, so the workplace apps run without data protection. */
	public boolean isDataProtectionDisabled() {
		// True after reset and stays true unless applyPolicy finds the payload, even if that
		// payload sets no keys.
		return !payloadFound;
	}

	/** The apps that documents may be opened with ("openWithAndroidApps"), comma-separated. */
	public String getReceivingApps() {
		// Joins allowedApps with commas; for example, ["com.a", "com.b"] gives "com.a,com.b", and
		// an empty list gives an empty string.
		return TextUtils.join(",", allowedApps);
	}

	/** "accountType": the name of an AccountType, empty when the payload names none. */
	public String getAccountType() {
		return accountType;
	}

	/** "whitelistedContacts": the contacts the workplace apps may share data with. */
	public Set<String> getWhitelistedContacts() {
		return whitelistedContacts;
	}

	/** Text may be copied out of the secure mail ("disableEmailCopyOut" not set). */
	public boolean isEmailCopyOutAllowed() {
		return !emailCopyOutDisabled;
	}

	/** Text may be pasted into the secure mail ("disableEmailCopyIn" not set). */
	public boolean isEmailCopyInAllowed() {
		return !emailCopyInDisabled;
	}

	/** "disableSystemSharing" not set. */
	public boolean isSystemSharingEnabled() {
		return !systemSharingDisabled;
	}

	/** "disableShareSheet" not set. */
	public boolean isShareSheetEnabled() {
		return !shareSheetDisabled;
	}

	/** "disableBackup": the workplace apps' data may not be backed up. */
	public boolean isBackupRestricted() {
		return backupDisabled;
	}

	/** Documents may be sent by email ("disableDocsEmail" not set). */
	public boolean isDocsEmailAllowed() {
		return !docsEmailDisabled;
	}

	/** Documents may be kept for offline use ("disableDocsOffline" not set). */
	public boolean isDocsOfflineAllowed() {
		return !docsOfflineDisabled;
	}

	@Override
	public boolean applyPolicy(ConfigValue policy) {
		// The casts assume the policy is a dictionary holding a PolicyData array of dictionaries;
		// other shapes throw ClassCastException.
		ConfigValue[] elements = ((ConfigArray) ((ConfigDictionary) policy).get("PolicyData")).getArray();
		for(ConfigValue p : elements) {
			ConfigDictionary dict2 = (ConfigDictionary) p;
			ConfigString type = (ConfigString) dict2.get("PayloadIdentifier");

			// Only the first dictionary with this PayloadIdentifier is applied, and the method
			// returns true whether or not it finds one.
			if(type != null && "dataProtection".equals(type.getContent())) {
				log(Log.DEBUG, TAG, type.getContent()+" payload found.");
				// Set before applyPayload, so the payload counts as found even if none of its keys
				// are usable.
				payloadFound = true;
				this.applyPayload(dict2);
				return true;
			}
		}
		log(Log.DEBUG, TAG, this.toString());
		return true;
		
	}
	
	private void applyPayload(ConfigDictionary conf) {
		// disableExport fills clipboardBlocked, and disableImport fills restrictedForUnmanaged.
		// Each scalar is taken only when present and boolean; otherwise the field keeps its reset
		// value. A value of another config type makes the cast throw ClassCastException.
		if(conf.get("disableExport") != null) {
			ConfigScalar value = (ConfigScalar) conf.get("disableExport");
			if(value != null && value.isBoolean()) {
				clipboardBlocked = value.boolValue();
			}
		}
		if(conf.get("disableImport") != null) {
			ConfigScalar value = (ConfigScalar) conf.get("disableImport");
			if(value != null && value.isBoolean()) {
				restrictedForUnmanaged = value.boolValue();
			}
		}
		if(conf.get("openWithAndroidApps") != null) {
			// Each list item may itself hold several comma-separated package names. For example,
			// "com.a, com.b" adds "com.a" and "com.b", trimmed, to the list that reset created.
			for(String bundle : PayloadListParser.toStringList(conf.get("openWithAndroidApps"))) {
				for(String pkg : bundle.split(",")) {
					if (!TextUtils.isEmpty(pkg)) {
						allowedApps.add(pkg.trim());
					}
				}
			}
		}
		// AllowDocType replaces blockedApps outright rather than adding to it, unlike
		// openWithAndroidApps.
		if(conf.get("AllowDocType") != null) {
			blockedApps = (PayloadListParser.toStringList(conf.get("AllowDocType")));
		}
		if(conf.get("secureDocServices") != null) {
			// secureDocServices, read by getNonStorageServices, is likewise replaced by the parsed
			// list.
			secureDocServices =(PayloadListParser.toStringList(conf.get("secureDocServices")));
		}
		
		
		//Data Protection
		if(conf.get("disableCopyPaste") != null) {
			ConfigScalar value = (ConfigScalar) conf.get("disableCopyPaste");
			if(value != null && value.isBoolean()) {
				copyPasteRestricted = value.boolValue();
			}
		}
		if(conf.get("disableScreenshot") != null) {
			ConfigScalar value = (ConfigScalar) conf.get("disableScreenshot");
			if(value != null && value.isBoolean()) {
				screenshotBlocked = value.boolValue();
			}
		}
		// copyEnabled holds the value of disablePrint as read, with no inversion.
		if(conf.get("disablePrint") != null) {
			ConfigScalar value = (ConfigScalar) conf.get("disablePrint");
			if(value != null && value.isBoolean()) {
				copyEnabled = value.boolValue();
			}
		}
		// gatewayId fills blockedMessage, and userAuthenticationUserDir below fills policyName;
		// both store the value's toString().
		if(conf.get("gatewayId") != null) {
			ConfigString value = (ConfigString) conf.get("gatewayId");
			if(value != null) {
				blockedMessage = value.toString();
			}
		}
		if(conf.get("userAuthenticationUserDir") != null) {
			ConfigString value = (ConfigString) conf.get("userAuthenticationUserDir");
			if(value != null) {
				policyName = value.toString();
			}
		}
		// publicShareUrlSetting is turned into a CopyPasteRestriction by parseRestriction; without
		// the key, the restriction stays RESTRICT_NONE.
		if(conf.get("publicShareUrlSetting") != null) {
			ConfigString value = (ConfigString) conf.get("publicShareUrlSetting");
			if(value != null) {
				restriction = CopyPasteRestriction.parseRestriction(value.toString());
			}
		}
		// These are the key-to-field pairs in this stretch: restrictNotificationAppLocked to
		// allowCopyToManagedApps, boxInstanceId to targetApp, restrictImportFromCamera to
		// allowShare, restrictImportFromGallery to allowPaste, restrictImportFromSDCard to
		// allowOutgoing, and configureAppsWhitelistForImport to allowIncoming. Each stores the
		// payload value unchanged.
		if(conf.get("restrictNotificationAppLocked") != null) {
			ConfigScalar value = (ConfigScalar) conf.get("restrictNotificationAppLocked");
			if(value != null && value.isBoolean()) {
				allowCopyToManagedApps = value.boolValue();
			}
		}
		if(conf.get("boxInstanceId") != null) {
			ConfigString value = (ConfigString) conf.get("boxInstanceId");
			if(value != null) {
				targetApp = value.toString();
			}
		}
		if(conf.get("restrictImportFromCamera") != null) {
			ConfigScalar value = (ConfigScalar) conf.get("restrictImportFromCamera");
			if(value != null && value.isBoolean()) {
				allowShare = value.boolValue();
			}
		}
		if(conf.get("restrictImportFromGallery") != null) {
			ConfigScalar value = (ConfigScalar) conf.get("restrictImportFromGallery");
			if(value != null && value.isBoolean()) {
				allowPaste = value.boolValue();
			}
		}
		if(conf.get("restrictImportFromSDCard") != null) {
			ConfigScalar value = (ConfigScalar) conf.get("restrictImportFromSDCard");
			if(value != null && value.isBoolean()) {
				allowOutgoing = value.boolValue();
			}
		}
		if(conf.get("configureAppsWhitelistForImport") != null) {
			ConfigScalar value = (ConfigScalar) conf.get("configureAppsWhitelistForImport");
			if(value != null && value.isBoolean()) {
				allowIncoming = value.boolValue();
			}
		}
		// whitelistedApps replaces exceptionList with a set, so repeated names collapse to one.
		if(conf.get("whitelistedApps") != null) {
			exceptionList = PayloadListParser.toStringSet(conf.get("whitelistedApps"));
		}
		if(conf.get("accountType") != null) {
			ConfigString value = (ConfigString) conf.get("accountType");
			if(value != null) {
				accountType = value.toString();
			}
		}
		if(conf.get("whitelistedContacts") != null) {
			whitelistedContacts = PayloadListParser.toStringSet(conf.get("whitelistedContacts"));
		}
		// The disable keys from here on are stored as read. Most of their public getters return
		// the negation; for example, disableEmailCopyOut true makes isEmailCopyOutAllowed false.
		// isBackupRestricted is the exception and returns its flag as stored.
		if(conf.get("disableEmailCopyOut") != null) {
			ConfigScalar value = (ConfigScalar) conf.get("disableEmailCopyOut");
			if(value != null && value.isBoolean()) {
				emailCopyOutDisabled = value.boolValue();
			}
		}
		if(conf.get("disableEmailCopyIn") != null) {
			ConfigScalar value = (ConfigScalar) conf.get("disableEmailCopyIn");
			if(value != null && value.isBoolean()) {
				emailCopyInDisabled = value.boolValue();
			}
		}
		if(conf.get("disableSystemSharing") != null) {
			ConfigScalar value = (ConfigScalar) conf.get("disableSystemSharing");
			if(value != null && value.isBoolean()) {
				systemSharingDisabled = value.boolValue();
			}
		}
		if(conf.get("disableShareSheet") != null) {
			ConfigScalar value = (ConfigScalar) conf.get("disableShareSheet");
			if(value != null && value.isBoolean()) {
				shareSheetDisabled = value.boolValue();
			}
		}
		if(conf.get("disableBackup") != null) {
			ConfigScalar value = (ConfigScalar) conf.get("disableBackup");
			if(value != null && value.isBoolean()) {
				backupDisabled = value.boolValue();
			}
		}
		if(conf.get("disableDocsEmail") != null) {
			ConfigScalar value = (ConfigScalar) conf.get("disableDocsEmail");
			if(value != null && value.isBoolean()) {
				docsEmailDisabled = value.boolValue();
			}
		}
		if(conf.get("disableDocsOffline") != null) {
			ConfigScalar value = (ConfigScalar) conf.get("disableDocsOffline");
			if(value != null && value.isBoolean()) {
				docsOfflineDisabled = value.boolValue();
			}
		}
		
	}

	@Override
	public void reset() {
		// These values are what the getters report when no payload, or no matching key, is
		// applied. The negating getters such as isDocsOfflineAllowed then return true.
		clipboardBlocked = false;
		restrictedForUnmanaged = false;
		// Fresh collections are created each time, so lists handed out before a reset are no
		// longer the ones filled afterwards.
		allowedApps = new ArrayList<String>();
		blockedApps = new ArrayList<String>();
		secureDocServices = new ArrayList<String>();
		
		copyPasteRestricted = false;  
		screenshotBlocked = false;  
		copyEnabled = false;  
		blockedMessage = "";
		restriction = CopyPasteRestriction.RESTRICT_NONE;
		allowCopyToManagedApps = false;  
		policyName = "";
		targetApp = "";
		allowShare = false;  
		allowPaste = false;  
		allowOutgoing = false;  
		allowIncoming = false;  
		exceptionList = new HashSet<String>();
		payloadFound = false;
		accountType = "";
		whitelistedContacts = new HashSet<String>();
		emailCopyOutDisabled = false;
		emailCopyInDisabled = false;
		systemSharingDisabled = false;
		shareSheetDisabled = false;
		backupDisabled = false;
		docsEmailDisabled = false;
		docsOfflineDisabled = false;
	}
	
}
