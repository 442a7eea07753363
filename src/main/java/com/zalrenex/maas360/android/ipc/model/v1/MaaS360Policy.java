/*
 * Holds one persona policy, covering sharing, copy and print rules, data protection, single
 * sign-on, backup and capture restrictions, and contact and app lists, and moves it across
 * processes as bytes through ModelStreams. The full constructor copies every collection into a
 * HashSet, ArrayList or HashMap, all classes the read filter in ModelStreams accepts.
 * writeToString emits the thirty-two values in a fixed order, and readFromString consumes them in
 * that order, casting each back to its declared type.
 */
package com.zalrenex.maas360.android.ipc.model.v1;

import com.zalrenex.maas360.android.ipc.model.IMaaS360Parcelable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.AccountType;
import unnamed.FeatureState;

/**
 * The persona policy settings that the SDK apps enforce: data protection, sharing and copy rules,
 * single sign-on, app install restrictions and the services allowed.
 */
public class MaaS360Policy implements IMaaS360Parcelable {

    private String policyName;
    /**
     * This int is written as an Integer because write boxes it, so readFromString casts to
     * Integer. Changing the field to long would require changing both sides together.
     */
    private int policyVersion;
    private boolean copyPasteAllowed;
    private boolean shareAllowed;
    private boolean printAllowed;
    /**
     * FeatureState and AccountType values pass the read filter only when their classes are enums
     * under the accepted package prefixes.
     */
    private FeatureState dataProtection;
    private String workplaceAccountState;
    private Set<String> nonStorageServices;
    private String receivingApps;
    private AccountType accountType;
    private boolean ssoEnforced;
    private boolean enrolled;
    /**
     * ssoTimeout and ssoGracePeriod are longs, boxed to Long in the stream and cast back to Long
     * on read. An Integer in either slot would throw ClassCastException.
     */
    private long ssoTimeout;
    private long ssoGracePeriod;
    private boolean backupRestricted;
    private boolean screenCaptureRestricted;
    private Set<String> encryptedWorkplaceApps;
    private Set<String> whitelistedContacts;
    private boolean contactsExportRestricted;
    private boolean userInstalledAppsAllowed;
    private String appInstallRestrictionsMode;
    private Map<String, String> appInstallRestrictions;
    private List<String> libraryAppsWhitelist;
    private List<String> blacklistedApps;
    private boolean emailCopyOutAllowed;
    private boolean emailCopyInAllowed;
    private boolean systemSharingEnabled;
    private boolean shareSheetEnabled;
    private Set<String> shareableApps;
    private List<String> appCatalogServicesWhitelist;
    private boolean advancedProtectionEnabled;
    private boolean passcodeProtected;

    public MaaS360Policy() {
    }

    public MaaS360Policy(String policyName,
            int policyVersion,
            boolean copyPasteAllowed,
            boolean shareAllowed,
            boolean printAllowed,
            FeatureState dataProtection,
            String workplaceAccountState,
            Set<String> nonStorageServices,
            String receivingApps,
            AccountType accountType,
            boolean ssoEnforced,
            boolean enrolled,
            long ssoTimeout,
            long ssoGracePeriod,
            boolean backupRestricted,
            boolean screenCaptureRestricted,
            Set<String> encryptedWorkplaceApps,
            Set<String> whitelistedContacts,
            boolean contactsExportRestricted,
            boolean userInstalledAppsAllowed,
            String appInstallRestrictionsMode,
            Map<String, String> appInstallRestrictions,
            List<String> libraryAppsWhitelist,
            List<String> blacklistedApps,
            boolean emailCopyOutAllowed,
            boolean emailCopyInAllowed,
            boolean systemSharingEnabled,
            boolean shareSheetEnabled,
            Set<String> shareableApps,
            List<String> appCatalogServicesWhitelist,
            boolean advancedProtectionEnabled,
            boolean passcodeProtected) {
        this.policyName = policyName;
        this.policyVersion = policyVersion;
        this.copyPasteAllowed = copyPasteAllowed;
        this.shareAllowed = shareAllowed;
        this.printAllowed = printAllowed;
        this.dataProtection = dataProtection;
        this.workplaceAccountState = workplaceAccountState;
        // Each collection is copied so the policy does not share it with the caller and its class
        // is one on ModelStreams' allowed list. Without the copy, a caller's TreeSet or
        // unmodifiable wrapper would be written as is and rejected by the reader with
        // InvalidClassException.
        this.nonStorageServices = nonStorageServices == null ? null : new HashSet<String>(nonStorageServices);
        this.receivingApps = receivingApps;
        this.accountType = accountType;
        this.ssoEnforced = ssoEnforced;
        this.enrolled = enrolled;
        this.ssoTimeout = ssoTimeout;
        this.ssoGracePeriod = ssoGracePeriod;
        this.backupRestricted = backupRestricted;
        this.screenCaptureRestricted = screenCaptureRestricted;
        this.encryptedWorkplaceApps = encryptedWorkplaceApps == null ? null : new HashSet<String>(encryptedWorkplaceApps);
        this.whitelistedContacts = whitelistedContacts == null ? null : new HashSet<String>(whitelistedContacts);
        this.contactsExportRestricted = contactsExportRestricted;
        this.userInstalledAppsAllowed = userInstalledAppsAllowed;
        this.appInstallRestrictionsMode = appInstallRestrictionsMode;
        // A LinkedHashMap argument loses its iteration order here, because it is copied into a
        // plain HashMap.
        this.appInstallRestrictions = appInstallRestrictions == null ? null : new HashMap<String, String>(appInstallRestrictions);
        this.libraryAppsWhitelist = libraryAppsWhitelist == null ? null : new ArrayList<String>(libraryAppsWhitelist);
        this.blacklistedApps = blacklistedApps == null ? null : new ArrayList<String>(blacklistedApps);
        this.emailCopyOutAllowed = emailCopyOutAllowed;
        this.emailCopyInAllowed = emailCopyInAllowed;
        this.systemSharingEnabled = systemSharingEnabled;
        this.shareSheetEnabled = shareSheetEnabled;
        this.shareableApps = shareableApps == null ? null : new HashSet<String>(shareableApps);
        this.appCatalogServicesWhitelist = appCatalogServicesWhitelist == null ? null : new ArrayList<String>(appCatalogServicesWhitelist);
        this.advancedProtectionEnabled = advancedProtectionEnabled;
        this.passcodeProtected = passcodeProtected;
    }

    @Override
    public byte[] writeToString() {
        // This argument list is the wire layout: the value at position n here is read at position
        // n in readFromString. Putting a new field at the end of both lists keeps earlier
        // positions fixed, and a reader that expects fewer values leaves the extra ones unread.
        // Returns null if ModelStreams.write fails.
        return ModelStreams.write(policyName,
                policyVersion,
                copyPasteAllowed,
                shareAllowed,
                printAllowed,
                dataProtection,
                workplaceAccountState,
                nonStorageServices,
                receivingApps,
                accountType,
                ssoEnforced,
                enrolled,
                ssoTimeout,
                ssoGracePeriod,
                backupRestricted,
                screenCaptureRestricted,
                encryptedWorkplaceApps,
                whitelistedContacts,
                contactsExportRestricted,
                userInstalledAppsAllowed,
                appInstallRestrictionsMode,
                appInstallRestrictions,
                libraryAppsWhitelist,
                blacklistedApps,
                emailCopyOutAllowed,
                emailCopyInAllowed,
                systemSharingEnabled,
                shareSheetEnabled,
                shareableApps,
                appCatalogServicesWhitelist,
                advancedProtectionEnabled,
                passcodeProtected);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFromString(final byte[] in, final int remoteDriverVersion)
            throws IOException, ClassNotFoundException {
        final ObjectInputStream objectStream = ModelStreams.read(in);
        policyName = (String) objectStream.readObject();
        // This unboxes the Integer written for policyVersion; a null here would throw
        // NullPointerException.
        policyVersion = (Integer) objectStream.readObject();
        copyPasteAllowed = (Boolean) objectStream.readObject();
        shareAllowed = (Boolean) objectStream.readObject();
        printAllowed = (Boolean) objectStream.readObject();
        dataProtection = (FeatureState) objectStream.readObject();
        workplaceAccountState = (String) objectStream.readObject();
        // The unchecked cast checks only that the object is a Set. Elements are not checked, so a
        // non-String element would surface later as a ClassCastException where it is used.
        nonStorageServices = (Set<String>) objectStream.readObject();
        receivingApps = (String) objectStream.readObject();
        accountType = (AccountType) objectStream.readObject();
        ssoEnforced = (Boolean) objectStream.readObject();
        enrolled = (Boolean) objectStream.readObject();
        // This must be a Long, not an Integer, because the value was boxed from a long on write.
        ssoTimeout = (Long) objectStream.readObject();
        ssoGracePeriod = (Long) objectStream.readObject();
        backupRestricted = (Boolean) objectStream.readObject();
        screenCaptureRestricted = (Boolean) objectStream.readObject();
        encryptedWorkplaceApps = (Set<String>) objectStream.readObject();
        whitelistedContacts = (Set<String>) objectStream.readObject();
        contactsExportRestricted = (Boolean) objectStream.readObject();
        userInstalledAppsAllowed = (Boolean) objectStream.readObject();
        appInstallRestrictionsMode = (String) objectStream.readObject();
        // The keys and values are whatever the stream held, provided their classes passed the
        // filter; this cast does not check them.
        appInstallRestrictions = (Map<String, String>) objectStream.readObject();
        libraryAppsWhitelist = (List<String>) objectStream.readObject();
        blacklistedApps = (List<String>) objectStream.readObject();
        emailCopyOutAllowed = (Boolean) objectStream.readObject();
        emailCopyInAllowed = (Boolean) objectStream.readObject();
        systemSharingEnabled = (Boolean) objectStream.readObject();
        shareSheetEnabled = (Boolean) objectStream.readObject();
        shareableApps = (Set<String>) objectStream.readObject();
        appCatalogServicesWhitelist = (List<String>) objectStream.readObject();
        advancedProtectionEnabled = (Boolean) objectStream.readObject();
        // This is the last value read. Any value the sender wrote after it is left unread.
        passcodeProtected = (Boolean) objectStream.readObject();
    }
}
