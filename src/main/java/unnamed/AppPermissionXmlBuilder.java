/*
 * Builds an XML report listing, for this app's package and several related packages, each
 * permission group with at least one requested but ungranted permission, and returns it as a
 * string. buildPermissionsXml decides which packages to read and fills one set field per package
 * through collectGrantedPermissions. createPermissionsXml then writes one entry per group from
 * every non-empty set under a single container element. The set fields live on the instance across
 * calls, and each is passed back in as the fallback result. A package that requests nothing, or
 * fails before its set exists, therefore keeps the groups from the previous call, or null on the
 * first call.
 */
package unnamed;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.utilities.MaaS360AppUtils;

import java.io.ByteArrayOutputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Creates app permission xml data.
 */
public class AppPermissionXmlBuilder {

    private static final String logTag = DeviceUtils.getSimpleClassName(AppPermissionXmlBuilder.class);

    //All permission groups
    private static final String calendarGroupName = CharCodeDecoder.decode(new Integer[]{67, 97, 108, 101, 110, 100, 97, 114});
    /**
     * These group-name constants, with the calendar one above, are the only non-empty values
     * mapPermissionToGroup returns, so they are the only text that can appear as a permission name
     * in the output.
     */
    private static final String cameraGroupName = CharCodeDecoder.decode(new Integer[]{67, 97, 109, 101, 114, 97});
    private static final String contactsGroupName = CharCodeDecoder.decode(new Integer[]{67, 111, 110, 116, 97, 99, 116, 115});
    private static final String phoneGroupName = CharCodeDecoder.decode(new Integer[]{80, 104, 111, 110, 101});
    private static final String smsGroupName = CharCodeDecoder.decode(new Integer[]{83, 77, 83});
    private static final String locationGroupName = CharCodeDecoder.decode(new Integer[]{76, 111, 99, 97, 116, 105, 111, 110});
    private static final String storageGroupName = CharCodeDecoder.decode(new Integer[]{83, 116, 111, 114, 97, 103, 101});
    private static final String microphoneGroupName = CharCodeDecoder.decode(new Integer[]{77, 105, 99, 114, 111, 112, 104, 111, 110, 101});

    /**
     * Element names for each entry built by createPermissionElement: an outer permission element
     * holding an app-name child and a permission-name child.
     */
    private static final String permissionElement = CharCodeDecoder.decode(new Integer[]{112, 101, 114, 109, 105, 115, 115, 105, 111, 110});
    private static final String appNameElement = CharCodeDecoder.decode(new Integer[]{97, 112, 112, 78, 97, 109, 101});
    private static final String permissionNameElement = CharCodeDecoder.decode(new Integer[]{112, 101, 114, 109, 105, 115, 115, 105, 111, 110, 78, 97, 109, 101});


    //Root element, type attribute and permissions container
    private static final String rootElement = CharCodeDecoder.decode(new Integer[]{100, 101, 118, 105, 99, 101, 68, 97, 116, 97});
    /**
     * The root element carries a single attribute with this name, set to blockedValue, and holds
     * exactly one container element named by permissionsElement.
     */
    private static final String typeAttributeName = CharCodeDecoder.decode(new Integer[]{116, 121, 112, 101});
    private static final String permissionsElement = CharCodeDecoder.decode(new Integer[]{112, 101, 114, 109, 105, 115, 115, 105, 111, 110, 115});
    private static final String blockedValue = CharCodeDecoder.decode(new Integer[]{66, 108, 111, 99, 107, 101, 100, 80, 101, 114, 109, 105, 115, 115, 105, 111, 110, 115});

    /**
     * One set of group names per package, null until first collected. A field is reassigned only
     * when its package passes the installed check, so otherwise it keeps whatever an earlier call
     * stored, and createPermissionsXml still writes it.
     */
    private Set<String> ownPackagePermissions;
    private Set<String> firstSharedPermissions;
    private Set<String> secondSharedPermissions;
    private Set<String> thirdSharedPermissions;
    private Set<String> fourthSharedPermissions;
    private Set<String> fifthSharedPermissions;
    private Set<String> hostPermissions;
    private Set<String> systemPermissions;
    private Set<String> platformPermissions;

    /**
     * Read once when the instance is created; it is the own-package name, and every companion
     * package name is derived from it.
     */
    private String packageName = ControlApplication.getInstance().getPackageName();

    /**
     * Build the app permission data.
     *
     * @return the app permission xml data.
     */
    public String buildPermissionsXml() {
        final ControlApplication app = ControlApplication.getInstance();
        // The inventory list decides the companion and system packages; the host and platform
        // packages are checked through the account provider's isAppInstalled instead.
        final List<String> installedApps = app.getAccountService().getAppInventory().getInstalledPackageNames();
        // The own package is always read, with no installed check, because it is the running app.
        ownPackagePermissions = collectGrantedPermissions(packageName, ownPackagePermissions);

        // Each companion name is computed from packageName, and its set is only refreshed when
        // that exact name appears in the inventory list.
        if (installedApps.contains(MaaS360AppUtils.getFirstCompanionPackage(packageName))) {
            firstSharedPermissions = collectGrantedPermissions(MaaS360AppUtils.getFirstCompanionPackage(packageName), firstSharedPermissions);
        }
        if (installedApps.contains(MaaS360AppUtils.getSecondCompanionPackage(packageName))) {
            secondSharedPermissions = collectGrantedPermissions(MaaS360AppUtils.getSecondCompanionPackage(packageName), secondSharedPermissions);
        }
        if (installedApps.contains(MaaS360AppUtils.getThirdCompanionPackage(packageName))) {
            thirdSharedPermissions = collectGrantedPermissions(MaaS360AppUtils.getThirdCompanionPackage(packageName), thirdSharedPermissions);
        }
        if (installedApps.contains(MaaS360AppUtils.getFourthCompanionPackage(packageName))) {
            fourthSharedPermissions = collectGrantedPermissions(MaaS360AppUtils.getFourthCompanionPackage(packageName), fourthSharedPermissions);
        }
        if (installedApps.contains(MaaS360AppUtils.getFifthCompanionPackage(packageName))) {
            fifthSharedPermissions = collectGrantedPermissions(MaaS360AppUtils.getFifthCompanionPackage(packageName), fifthSharedPermissions);
        }

        if (installedApps.contains(MaaS360AppUtils.getSystemAppPackage())) {
            systemPermissions = collectGrantedPermissions(MaaS360AppUtils.getSystemAppPackage(), systemPermissions);
        }

        // Host is collected after system here, but createPermissionsXml writes host entries before
        // system entries, so output order does not follow collection order.
        if (app.getAccountProvider().isAppInstalled(MaaS360AppUtils.getHostAppPackage())) {
            hostPermissions = collectGrantedPermissions(MaaS360AppUtils.getHostAppPackage(), hostPermissions);
        }

        if (app.getAccountProvider().isAppInstalled(MaaS360AppUtils.getPlatformAppPackage())) {
            platformPermissions = collectGrantedPermissions(MaaS360AppUtils.getPlatformAppPackage(), platformPermissions);
        }

        // Output order is fixed: own package, first to fifth companions, host, system, platform.
        return createPermissionsXml();
    }

    /**
     * Create permission xml using the permission data of all apps.
     *
     * @return The permission xml string.
     */
    private String createPermissionsXml() {
        final DocumentBuilderFactory dFact = DocumentBuilderFactory.newInstance();
        // Stays null if anything inside the try throws, so callers get null rather than a
        // half-built document.
        String documentStr = null;
        try {
            final DocumentBuilder builder = dFact.newDocumentBuilder();
            final Document doc = builder.newDocument();
            final Element appElement = doc.createElement(rootElement);
            doc.appendChild(appElement);
            final Attr attr = doc.createAttribute(typeAttributeName);
            attr.setValue(blockedValue);
            appElement.setAttributeNode(attr);
            // The container is always added, even when no set contributes entries, giving a root
            // with an empty container.
            final Element permissionsElementVal = doc.createElement(permissionsElement);
            appElement.appendChild(permissionsElementVal);
            // Null sets (never collected) and empty sets (every mapped permission granted) are
            // skipped, so such packages add no entries.
            if (ownPackagePermissions != null && !ownPackagePermissions.isEmpty()) {
                appendPermissionElements(permissionsElementVal, doc, packageName, ownPackagePermissions);
            }
            if (firstSharedPermissions != null && !firstSharedPermissions.isEmpty()) {
                appendPermissionElements(permissionsElementVal, doc, MaaS360AppUtils.getFirstCompanionPackage(packageName), firstSharedPermissions);
            }
            if (secondSharedPermissions != null && !secondSharedPermissions.isEmpty()) {
                appendPermissionElements(permissionsElementVal, doc, MaaS360AppUtils.getSecondCompanionPackage(packageName), secondSharedPermissions);
            }
            if (thirdSharedPermissions != null && !thirdSharedPermissions.isEmpty()) {
                appendPermissionElements(permissionsElementVal, doc, MaaS360AppUtils.getThirdCompanionPackage(packageName), thirdSharedPermissions);
            }
            if (fourthSharedPermissions != null && !fourthSharedPermissions.isEmpty()) {
                appendPermissionElements(permissionsElementVal, doc, MaaS360AppUtils.getFourthCompanionPackage(packageName), fourthSharedPermissions);
            }
            if (fifthSharedPermissions != null && !fifthSharedPermissions.isEmpty()) {
                appendPermissionElements(permissionsElementVal, doc, MaaS360AppUtils.getFifthCompanionPackage(packageName), fifthSharedPermissions);
            }
            if (hostPermissions != null && !hostPermissions.isEmpty()) {
                appendPermissionElements(permissionsElementVal, doc, MaaS360AppUtils.getHostAppPackage(), hostPermissions);
            }
            if (systemPermissions != null && !systemPermissions.isEmpty()) {
                appendPermissionElements(permissionsElementVal, doc, MaaS360AppUtils.getSystemAppPackage(), systemPermissions);
            }
            if (platformPermissions != null && !platformPermissions.isEmpty()) {
                appendPermissionElements(permissionsElementVal, doc, MaaS360AppUtils.getPlatformAppPackage(), platformPermissions);
            }
            final Transformer transformer = TransformerFactory.newInstance().newTransformer();
            final DOMSource source = new DOMSource(doc);
            final ByteArrayOutputStream bout = new ByteArrayOutputStream();
            StreamResult result = new StreamResult(bout);
            transformer.transform(source, result);
            // The serialized bytes are turned back into a String with the platform default
            // charset.
            documentStr = new String(bout.toByteArray());
        } catch (Exception e) {
            Logger3.error(logTag, e, "Exception while creating permission xml data");
        }
        return documentStr;
    }

    /**
     * Appends one entry per group, each tagged with appName. The sets are HashSets, so group order
     * within a package is not fixed between runs.
     */
    private void appendPermissionElements(Element permissionsElementVal, Document doc, String appName, Set<String> permissions) {
        for (String permission : permissions) {
            permissionsElementVal.appendChild(createPermissionElement(doc, appName, permission));
        }
    }

    /**
     * Creates text nodes rather than raw markup, so the serializer escapes any special characters
     * in the package or group name.
     */
    private Element createPermissionElement(Document doc, String appName, String permissionVal) {
        final Element permissionElementVal = doc.createElement(permissionElement);
        final Element appNameElementVal = doc.createElement(appNameElement);
        appNameElementVal.appendChild(doc.createTextNode(appName));
        permissionElementVal.appendChild(appNameElementVal);
        final Element permissionNameElementVal = doc.createElement(permissionNameElement);
        permissionNameElementVal.appendChild(doc.createTextNode(permissionVal));
        permissionElementVal.appendChild(permissionNameElementVal);

        return permissionElementVal;
    }

    /**
     * Collect the permission groups of permissions that have been denied.
     *
     * @param packageName  The package used to get the permission details.
     * @param denyPermsLst Returned when the package has no requested permissions or they can't be read.
     * @return The permission groups of permissions that have been denied.
     */
    private Set<String> collectGrantedPermissions(String packageName, Set<String> denyPermsLst) {
        PackageInfo packageInfo;
        PackageManager pm;
        String[] permissions;
        // Null marks that no set was created yet; the catch block uses this to tell an early
        // failure from a failure part-way through the loop.
        Set<String> tmpSet = null;
        try {
            pm = ControlApplication.getInstance().getPackageManager();
            // GET_PERMISSIONS is needed for requestedPermissions to be filled in. An unknown
            // package makes getPackageInfo throw, which lands in the catch with tmpSet still null.
            packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            permissions = packageInfo.requestedPermissions;
            if (permissions != null && permissions.length > 0) {
                tmpSet = new HashSet<String>();
                for (String pissionName : permissions) {
                    final String permissionGroupName = mapPermissionToGroup(pissionName);
                    // Permissions outside the mapped list return an empty string and are ignored,
                    // whether granted or not.
                    if (!permissionGroupName.isEmpty()) {
                        // A group is added when any one of its mapped permissions is not granted.
                        // For example, READ_CONTACTS granted and WRITE_CONTACTS denied still adds
                        // the contacts group, and only once, since the set drops duplicates.
                        if (pm.checkPermission(pissionName, packageName) == PackageManager.PERMISSION_GRANTED) {
                            continue;
                        }
                        // If every mapped permission is granted, the result is an empty set, not
                        // the fallback, so the field is cleared for this package.
                        tmpSet.add(permissionGroupName);
                    }
                }
            } else {
                // A package with no requested permissions returns the caller's previous set
                // unchanged.
                tmpSet = denyPermsLst;
            }
        } catch (Exception e) {
            // Groups collected before the failure are still returned
            if (tmpSet == null) {
                // Only a failure before the set exists, such as getPackageInfo throwing, falls
                // back to the previous set.
                tmpSet = denyPermsLst;
            }
            Logger3.warn(logTag, "Exception while getting MaaS permission details for package ", packageName);
        }
        return tmpSet;
    }

    /**
     * Map permission to the permission group.
     *
     * @param permission The permission to be mapped.
     * @return The mapped permission group, or an empty string.
     */
    private String mapPermissionToGroup(String permission) {
        // Empty string is the "not tracked" result that collectGrantedPermissions tests with
        // isEmpty.
        final String discoverableGroupName = "";
        switch (permission) {
            case android.Manifest.permission.ACCESS_COARSE_LOCATION:
            case android.Manifest.permission.ACCESS_FINE_LOCATION:
                return locationGroupName;
            case android.Manifest.permission.CAMERA:
                return cameraGroupName;
            case android.Manifest.permission.GET_ACCOUNTS:
            case android.Manifest.permission.READ_CONTACTS:
            case android.Manifest.permission.WRITE_CONTACTS:
                return contactsGroupName;
            case android.Manifest.permission.READ_CALENDAR:
            case android.Manifest.permission.WRITE_CALENDAR:
                return calendarGroupName;
            case android.Manifest.permission.CALL_PHONE:
            case android.Manifest.permission.READ_PHONE_STATE:
            case android.Manifest.permission.READ_CALL_LOG:
            case android.Manifest.permission.WRITE_CALL_LOG:
            case android.Manifest.permission.ADD_VOICEMAIL:
            case android.Manifest.permission.USE_SIP:
            case android.Manifest.permission.PROCESS_OUTGOING_CALLS:
                return phoneGroupName;
            case android.Manifest.permission.READ_EXTERNAL_STORAGE:
            case android.Manifest.permission.WRITE_EXTERNAL_STORAGE:
                return storageGroupName;
            case android.Manifest.permission.SEND_SMS:
            case android.Manifest.permission.RECEIVE_SMS:
            case android.Manifest.permission.READ_SMS:
            case android.Manifest.permission.RECEIVE_WAP_PUSH:
            case android.Manifest.permission.RECEIVE_MMS:
            // This permission is matched by its literal name, not through a Manifest constant.
            case "android.permission.READ_CELL_BROADCASTS":
                return smsGroupName;
            case android.Manifest.permission.RECORD_AUDIO:
                return microphoneGroupName;
            // Any permission not listed above, for example INTERNET, maps to the empty string and
            // so is never reported.
            default:
                return discoverableGroupName;
        }
    }
}
