/*
 * Builds an XML report of per-app action results from the app catalog and returns it as a string,
 * or null when there is nothing to report or building fails. In full mode it reports every app;
 * otherwise it reports only apps changed since the last upload time read from the account's
 * preference store. Each app's badge text holds comma-separated action IDs, and each ID becomes
 * one Result element. That element gets fixed item, action and script fields, a status code
 * derived from the badge count (read as an InstallState ordinal) and the download manager's state,
 * and the app's modified time in GMT. As side effects, it writes the collection time and a
 * response date into the preference store, and the synchronized build stops two calls on one
 * instance from interleaving those writes.
 */
package unnamed;

import com.zalrenex.maas360.android.control.ControlApplication;

import java.io.ByteArrayOutputStream;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AppStoreResultsBuilder {

    private static final String logTag = DeviceUtils.prefixWithClassName("AppStoreResults", AppStoreResultsBuilder.class);

    /**
     * Each status constant is the StatusString text paired with one numeric status code in the
     * branch chain inside buildResultsXml.
     */
    private static final String statusInProgress = CharCodeDecoder.decode(73, 110, 115, 116, 97, 108, 108, 105, 110, 103); // Installing
    private static final String statusInstalled = CharCodeDecoder.decode(83, 117, 99, 99, 101, 115, 115); // Success
    private static final String statusPendingInstall = CharCodeDecoder.decode(80, 101, 110, 100, 105, 110, 103, 32, 73, 110, 115, 116,
            97, 108, 108); // Pending Install
    private static final String statusPendingUpdate = CharCodeDecoder.decode(80, 101, 110, 100, 105, 110, 103, 32, 85, 112, 100, 97,
            116, 101); // Pending Update
    private static final String statusRemoved = CharCodeDecoder.decode(82, 101, 109, 111, 118, 101, 100, 32, 97, 102, 116, 101, 114, 32,
            73, 110, 115, 116, 97, 108, 108, 97, 116, 105, 111, 110); // Removed after Installation
    /**
     * The element and attribute names below fix the tag names of the generated XML, so renaming
     * any of them changes the output's structure.
     */
    private static final String resultsElement = CharCodeDecoder.decode(82, 101, 115, 117, 108, 116, 115); // Results
    private static final String versionAttribute = CharCodeDecoder.decode(86, 101, 114, 115, 105, 111, 110); // Version
    private static final String dateAttribute = CharCodeDecoder.decode(68, 97, 116, 101); // Date
    private static final String typeAttribute = CharCodeDecoder.decode(84, 121, 112, 101); // Type
    private static final String typeValue = CharCodeDecoder
            .decode(83, 99, 114, 105, 112, 116, 82, 101, 115, 117, 108, 116, 115, 77, 101, 115, 115, 97, 103, 101); //ScriptResultsMessage
    private static final String actionResultElement = CharCodeDecoder.decode(82, 101, 115, 117, 108, 116); // Result
    private static final String actionResultValue = CharCodeDecoder
            .decode(65, 99, 116, 105, 111, 110, 82, 101, 115, 117, 108, 116); // ActionResult
    private static final String itemIdElement = CharCodeDecoder.decode(82, 101, 115, 117, 108, 116, 73, 116, 101, 109, 73, 68); //ResultItemID
    private static final String itemVersionElement = CharCodeDecoder
            .decode(82, 101, 115, 117, 108, 116, 73, 116, 101, 109, 118, 101, 114, 115, 105, 111, 110); //ResultItemversion
    private static final String actionIdElement = CharCodeDecoder.decode(65, 99, 116, 105, 111, 110, 73, 68); // ActionID
    private static final String appStoreVersionValue = CharCodeDecoder
            .decode(65, 78, 68, 82, 79, 73, 68, 95, 65, 80, 80, 83, 84, 82, 79, 82, 69, 95, 49, 46, 48); // ANDROID_APPSTRORE_1.0
    private static final String actionVersionElement = CharCodeDecoder
            .decode(65, 99, 116, 105, 111, 110, 86, 101, 114, 115, 105, 111, 110); // ActionVersion
    private static final String actionSequenceElement = CharCodeDecoder
            .decode(65, 99, 116, 105, 111, 110, 83, 101, 113); // ActionSeq
    private static final String scriptIdElement = CharCodeDecoder.decode(83, 99, 114, 105, 112, 116, 73, 68); // ScriptID
    private static final String scriptVersionElement = CharCodeDecoder
            .decode(83, 99, 114, 105, 112, 116, 86, 101, 114, 115, 105, 111, 110); // ScriptVersion
    private static final String endSequenceElement = CharCodeDecoder.decode(69, 110, 100, 83, 101, 113); // EndSeq
    private static final String statusCodeElement = CharCodeDecoder.decode(83, 116, 97, 116, 117, 115, 67, 111, 100, 101); // StatusCode
    private static final String statusStringElement = CharCodeDecoder.decode(83, 116, 97, 116, 117, 115, 83, 116, 114, 105, 110, 103); // StatusString
    private static final String errorCodeElement = CharCodeDecoder.decode(69, 114, 114, 111, 114, 67, 111, 100, 101); // ErrorCode
    private static final String modifiedElement = CharCodeDecoder.decode(77, 111, 100, 105, 102, 105, 101, 100); // Modified
    /**
     * Fixed text values used as element content and attribute values that do not vary per app.
     */
    private static final String zeroText = CharCodeDecoder.decode(48); // 0
    private static final String oneText = CharCodeDecoder.decode(49); // 1
    private static final String oneZeroText = CharCodeDecoder.decode(49, 46, 48); // 1.0

    /**
     * Supplies the account service whose preference store holds the upload and collection
     * timestamps read and written while building.
     */
    private ControlApplication controlApplication;

    /**
     * Looks up the application singleton once, so every build on this instance uses the same
     * account service.
     */
    public AppStoreResultsBuilder() {
        controlApplication = ControlApplication.getInstance();
    }

    /**
     * Builds the action results XML for the apps to report.
     *
     * @param fromScratch whether to report all apps instead of only those changed since the last upload
     * @return the XML, or null when there is nothing to report or building failed
     */
    public synchronized String buildResultsXml(boolean fromScratch) {
        // Stays null on the empty-list return and on every caught failure, so callers can treat
        // null as "no report".
        String srcXmlString = null;
        DownloadManagerService dmService = DownloadManagerService.getInstance();
        PreferenceStore2 ps = controlApplication.getAccountService().getPreferenceStore();
        List<? extends AppInfo> appList = null;

        // fetch the apps to report
        if (fromScratch) {
            // Full mode ignores the stored upload timestamp entirely.
            appList = AppCatalogRouter.getInstance().getAllApps();
        } else {
            // This method only reads the last-upload key; of the timestamps it touches, it writes
            // only the collection time.
            String appResultsUploadTs = ps.getString("LastAppResultsUploadedTime");
            appList = AppCatalogRouter.getInstance().getAppsChangedSince(appResultsUploadTs);
        }

        // Returning here happens before any preference write, so the collection time moves only
        // when at least one app is found.
        if (appList.size() <= 0) {
            Logger3.debug(logTag, "No apps to report at the moment");
            return srcXmlString;
        }

        // The collection time is saved next, before the XML is built, so it is updated even if
        // building later fails and null is returned.
        Logger3.debug(logTag, "Apps list size: " + appList.size());

        // save the last collection time for app results
        ps.updateString("LastAppResultsCollectionTime", Long.toString(System
                .currentTimeMillis()));

        // Create document for Action Result
        try {
            // A ParserConfigurationException from here goes to the outer catch, which logs a
            // warning and returns null.
            DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document d = db.newDocument();

            Element rootElement = d.createElement(resultsElement);
            rootElement.setAttribute(versionAttribute, oneText);
            rootElement.setAttribute(dateAttribute, "%ACTION_RESPONSE_DATE%");

            // The date attribute holds a placeholder; the current time is stored under the same key.
            ps.updateString("%ACTION_RESPONSE_DATE%", DeviceUtils.formatIsoTimestamp(System.currentTimeMillis()));

            // Root attributes are Version, the date placeholder and Type, and the root is attached
            // before any Result children are added.
            rootElement.setAttribute(typeAttribute, typeValue);
            d.appendChild(rootElement);

            // These are declared once outside the loop and overwritten per app or per action ID,
            // so no value may be relied on across iterations.
            long downloadId;
            String actionIds;
            String[] actionIdsArray;
            // An app whose badge text is empty produces no elements. Badge text "12,15" produces
            // two Result elements with the same status and modified time but different
            // ResultItemID text.
            for (final AppInfo appInfo : appList) {
                Logger3.debug(logTag, "corporate media", appInfo.getName());
                actionIds = appInfo.getBadgeText();
                Logger3.debug(logTag, "action ids", actionIds);

                // Reset for each app so an app with empty badge text cannot reuse the previous
                // app's action IDs.
                actionIdsArray = null;
                if (DeviceUtils.isNotEmpty(actionIds)) {
                    // String.split does no trimming, so "12, 15" yields the item ID " 15".
                    // Trailing empty entries are dropped, while "12,,15" yields an empty ID in the
                    // middle.
                    actionIdsArray = actionIds.split(",");
                }

                if (actionIdsArray != null) {
                    for (final String actionId : actionIdsArray) {
                        // Children are appended in a fixed order: ResultItemID, ResultItemversion,
                        // ActionID, ActionVersion, ActionSeq, ScriptID, ScriptVersion and EndSeq,
                        // then StatusCode, StatusString, ErrorCode and Modified. Reordering these
                        // blocks changes the document.
                        Element actionResultElementInstance = d.createElement(actionResultElement);
                        actionResultElementInstance.setAttribute(typeAttribute, actionResultValue);
                        rootElement.appendChild(actionResultElementInstance);

                        // Only the action ID varies among the leading fields; the next seven
                        // children always carry the same constant text.
                        Element resultItemIdElement = d.createElement(itemIdElement);
                        resultItemIdElement.appendChild(d.createTextNode(actionId));
                        actionResultElementInstance.appendChild(resultItemIdElement);

                        Element itemVersionElementInstance = d.createElement(itemVersionElement);
                        itemVersionElementInstance.appendChild(d.createTextNode(oneZeroText));
                        actionResultElementInstance.appendChild(itemVersionElementInstance);

                        Element actionIdElementInstance = d.createElement(actionIdElement);
                        actionIdElementInstance.appendChild(d.createTextNode(appStoreVersionValue));
                        actionResultElementInstance.appendChild(actionIdElementInstance);

                        Element actionVersionElementInstance = d.createElement(actionVersionElement);
                        actionVersionElementInstance.appendChild(d.createTextNode(oneZeroText));
                        actionResultElementInstance.appendChild(actionVersionElementInstance);

                        Element actionSeqElementInstance = d.createElement(actionSequenceElement);
                        actionSeqElementInstance.appendChild(d.createTextNode(oneText));
                        actionResultElementInstance.appendChild(actionSeqElementInstance);

                        Element scriptIdElementInstance = d.createElement(scriptIdElement);
                        scriptIdElementInstance.appendChild(d.createTextNode(oneText));
                        actionResultElementInstance.appendChild(scriptIdElementInstance);

                        Element scriptVersionElementInstance = d.createElement(scriptVersionElement);
                        scriptVersionElementInstance.appendChild(d.createTextNode(oneText));
                        actionResultElementInstance.appendChild(scriptVersionElementInstance);

                        Element endSeqElementInstance = d.createElement(endSequenceElement);
                        endSeqElementInstance.appendChild(d.createTextNode(oneText));
                        actionResultElementInstance.appendChild(endSeqElementInstance);

                        // These defaults survive when no branch below sets them, so such an app is
                        // reported with code -1 and an empty status string.
                        int statusCode = -1;
                        String statusText = "";
                        DownloadState currentStatus;

                        // The badge count is the app's InstallState ordinal. An out-of-range
                        // value throws here, the outer catch handles it, and the whole call
                        // returns null.
                        final InstallState appInstallState = InstallState.values()[appInfo.getBadgeCount()];

                        // Mapping: INSTALLED and HIGHER_VERSION_INSTALLED give 105; UPDATE_PENDING
                        // gives 10; the two not-installed states give 11, 1 or 9 as decided below;
                        // any other state keeps -1.
                        if (appInstallState == InstallState.INSTALLED) {
                            statusCode = 105; // Installed
                            statusText = statusInstalled;
                        } else if (appInstallState == InstallState.UPDATE_PENDING) {
                            statusCode = 10; // Update Pending
                            statusText = statusPendingUpdate;
                        } else if ((appInstallState == InstallState.FREE_NOT_INSTALLED)
                                || (appInstallState == InstallState.PAID_NOT_INSTALLED)) {
                            // The removed-after-install flag is checked before the download ID, so
                            // a removed app reports 11 even while it has a download in progress.
                            downloadId = appInfo.getDownloadId();
                            if (appInfo.isRemovedAfterInstall()) {
                                statusCode = 11; // Removed after Installation
                                statusText = statusRemoved;
                            } else if (downloadId > 0) {
                                currentStatus = dmService.getStatus(downloadId);
                                if ((currentStatus == DownloadState.WAITING)
                                        || (currentStatus == DownloadState.WAITING_FOR_NETWORK)
                                        || (currentStatus == DownloadState.ONGOING)
                                        || (currentStatus == DownloadState.USER_PAUSED)
                                        || (currentStatus == DownloadState.POST_DOWNLOAD_PROCESSING)
                                        || (currentStatus == DownloadState.COMPLETE)) {
                                    statusCode = 1; // Installing
                                    statusText = statusInProgress;
                                }
                            } else {
                                // A zero or negative download ID counts as not yet queued, so the
                                // app reports 9.
                                statusCode = 9; // Pending Install
                                statusText = statusPendingInstall;
                            }
                        } else if (appInstallState == InstallState.HIGHER_VERSION_INSTALLED) {
                            // A newer installed version is reported exactly like a normal install,
                            // with the same code and text.
                            statusCode = 105;
                            statusText = statusInstalled;
                        }

                        Element statusCodeElementInstance = d.createElement(statusCodeElement);
                        // String concatenation turns the int into text, so the default appears as
                        // "-1".
                        statusCodeElementInstance.appendChild(d.createTextNode("" + statusCode));
                        actionResultElementInstance.appendChild(statusCodeElementInstance);

                        Element statusStringElementInstance = d.createElement(statusStringElement);
                        statusStringElementInstance.appendChild(d.createTextNode(statusText));
                        actionResultElementInstance.appendChild(statusStringElementInstance);

                        // ErrorCode is always "0", whatever status code was chosen.
                        Element errorCodeElementInstance = d.createElement(errorCodeElement);
                        errorCodeElementInstance.appendChild(d.createTextNode(zeroText));
                        actionResultElementInstance.appendChild(errorCodeElementInstance);

                        Element modifiedElementInstance = d.createElement(modifiedElement);
                        // Uses formatDate, so a formatting failure yields an empty Modified
                        // element rather than aborting the report.
                        modifiedElementInstance.appendChild(d.createTextNode(formatDate(appInfo.getModifiedTime())));
                        actionResultElementInstance.appendChild(modifiedElementInstance);
                    }
                }
            }

            // Output the XML
            try {
                // Uses the transformer's default output settings; new String(byte[]) then decodes
                // the bytes with the platform default charset.
                Transformer t = TransformerFactory.newInstance().newTransformer();
                DOMSource source = new DOMSource(d);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                StreamResult result = new StreamResult(out);
                t.transform(source, result);
                srcXmlString = new String(out.toByteArray());
                Logger3.debug(logTag, "Action Result", srcXmlString);

            } catch (Exception e) {
                Logger3.debug(logTag, e);
                srcXmlString = null;
            }

        } catch (ParserConfigurationException e) {
            Logger3.warn(logTag, e, "Parse Configuration Exception while creating xml");
        } catch (Exception e) {
            Logger3.error(logTag, e);
        }

        return srcXmlString;
    }

    /**
     * Formats a millisecond time as the date, a literal T, a space, the time and the zone offset.
     * It creates a new formatter on each call and returns an empty string if formatting throws.
     */
    private static String formatDate(final long time) {
        String formattedDate = "";
        try {
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T' HH:mm:ss Z");
            // With the zone fixed to GMT, the Z field always prints +0000, so output does not
            // depend on the device's zone.
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            formattedDate = sdf.format(new Timestamp(time));
        } catch (Exception e) {
            Logger3.error(logTag, e);
        }
        return formattedDate;
    }
}
