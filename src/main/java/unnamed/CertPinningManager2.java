/*
 * Manages certificate pinning data for several policy areas: each download method asks the
 * container status handler whether its policy is enabled, then either runs a download task or
 * deletes that task's files. For the getMaasPolicy area, the class also gets certificate details
 * itself, either from a web service or by parsing downloaded XML. It writes each certificate
 * encrypted into an "MPC" directory under the app files directory and records URLs and CRCs in
 * preferences under "maasPinningUrls" and "maasPinningCerts". After storing or deleting, it
 * refreshes CertPinningHelper, broadcasts a context change to all apps and reconnects the gateway
 * relay, while failed fetches can be retried through a scheduled intent whose attempt count lives
 * in preferences.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.services.intenthandlers.CertPinningIntentHandler;
import com.zalrenex.maas360.android.ipc.model.Event;
import com.zalrenex.maas360.android.webservices.resources.v10.CertPinning.PinnedCerts;
import com.zalrenex.maas360.android.webservices.resources.v10.CertPinning.PinningCertDetails;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CertPinningManager2 {

    private static final String TAG = CertPinningManager2.class.getSimpleName();

    /**
     * Captured once in the private constructor and used for preferences, the files directory and
     * intent scheduling.
     */
    private ControlApplication controlApplication;
    /**
     * Lazily created singleton; volatile so the unsynchronized read in getInstance sees a fully
     * constructed object.
     */
    private static volatile CertPinningManager2 instance;
    private static final Object lock = new Object();

    /**
     * Pending intent for the next fetch retry; scheduleCertRetry replaces it and a successful
     * fetch cancels and clears it, so this instance keeps at most one retry pending.
     */
    private PendingIntent retryIntent;
 
    private CertPinningManager2() {
        controlApplication = ControlApplication.getInstance();
    }

    /**
     * Double-checked creation: the outer null check skips locking once the instance exists, and
     * the inner check under the lock stops two threads from both constructing it.
     */
    public static CertPinningManager2 getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new CertPinningManager2();
                }
            }
        }
        return instance;
    }

    /**
     * Runs the four areas in a fixed order; the getMaasPolicy step passes fetchCertificates true,
     * so a failed web-service fetch from here does not schedule a retry.
     */
    public void downloadAllCertificates() {
        Logger3.info(TAG, "CP : Downloading all pinning certificates");
        downloadGatewayCertificates();
        downloadWorkplaceAppsCertificates();
        downloadMaasCertificates(true);
        downloadEmailCertificates();
    }

    
    /**
     * An enabled policy runs the gateway task; a disabled one deletes what that task stored, so
     * turning the policy off also clears its old pins.
     */
    public void downloadGatewayCertificates() {
        Logger3.info(TAG, "CP : Downloading gateway pinning certificates");
        AppSettings statusHandler = ContainerContext.getInstance()
                .getStatusHandler();
        GatewayPinningCertTask task = new GatewayPinningCertTask();
        if (statusHandler.getGatewayPolicy().isEnabled()) {
            task.execute();
        } else {
            task.deleteAllFiles();
        }

    }

    /**
     * Same enable-or-delete rule as the gateway method, applied to the workplace apps task.
     */
    public void downloadWorkplaceAppsCertificates() {
        Logger3.info(TAG, "CP : Downloading workplace apps pinning certificates");
        AppSettings statusHandler = ContainerContext.getInstance()
                .getStatusHandler();
        WorkplaceAppsCertDownloadTask task = new WorkplaceAppsCertDownloadTask();
        if (statusHandler.getWorkplaceAppsPolicy().isEnabled()) {
            task.execute();
        } else {
            task.deleteDownloadedFiles();
        }

    }

    
    /**
     * fetchCertificates controls two things: a failed fetch schedules a retry only when it is
     * false, and the cleanup branches below run only when it is true.
     */
    public void downloadMaasCertificates(boolean fetchCertificates) {
        Logger3.info(TAG, "CP : Downloading MaaS pinning certificates");
        AppSettings statusHandler = ContainerContext.getInstance()
                .getStatusHandler();
        PreferenceStore2 preferences = controlApplication.getAccountService().getPreferences();
        // An empty stored URL list means certificates were never stored or were cleared, and that
        // triggers a fresh web-service fetch below.
        String pinnedUrlsStr = preferences.getString("maasPinningUrls");
        PinningCertDownloadTask task = new PinningCertDownloadTask();
        if (statusHandler.getMaasPolicy().isEnabled()) {
            if (TextUtils.isEmpty(pinnedUrlsStr)) {
                Logger3.info(
                        TAG,
                        "CP : Policy change detected. Reprocessing certificates download.");
                // Null comes back on any failed call; nothing is stored, so the preference stays
                // empty and the next call tries again.
                PinningCertDetails certDetails = fetchPinningCertDetails(fetchCertificates);
                if (certDetails != null) {
                    storePinnedCerts(certDetails, preferences);
                }
            }
            // Independent of the fetch above: an update-required policy runs the download task,
            // otherwise a call with fetchCertificates true clears the task's files and the "pcd"
            // preference.
            if (statusHandler.getMaasPolicy().isUpdateRequired()) {
                task.execute();               
			} else {
				if (fetchCertificates) {
					task.deleteDownloadedFiles();
					controlApplication.getAccountService().getPreferences()
							.removeKey("pcd");
				}
			}

        } else {
            // For a disabled policy, cleanup runs only with fetchCertificates true and only if
            // URLs were stored, so repeat calls after cleanup do nothing; deleteCertFiles(true)
            // notifies only if files were actually removed.
            if (fetchCertificates && !TextUtils.isEmpty(pinnedUrlsStr)) {
                preferences.removeKey("maasPinningUrls");
                task.deleteDownloadedFiles();
                deleteCertFiles(true);
            }
        }
    }

    
    /**
     * Same enable-or-delete rule as the gateway method, applied to the email task.
     */
    public void downloadEmailCertificates() {
        Logger3.info(TAG, "CP : Downloading email pinning certificates");
        AppSettings statusHandler = ContainerContext.getInstance()
                .getStatusHandler();
        EmailPinningCertificateDownloadTask task = new EmailPinningCertificateDownloadTask();
        if (statusHandler.getEmailPolicy().isEnabled()) {
            task.execute();
        } else {
            task.deleteDownloadedFiles();
        }
    }

    /**
     * Two passes over the same list: the first builds the de-duplicated URL list for
     * "maasPinningUrls", and the second writes certificate files and builds the URL-to-CRC map for
     * "maasPinningCerts".
     */
    private void storePinnedCerts(PinningCertDetails certDetails,
            PreferenceStore2 preferences) {
        List<PinnedCerts> pinnedCertsList = certDetails.getPinnedCertsList();
        List<String> pinnedUrlsList = new ArrayList<String>();
        for (PinnedCerts pinnedCerts : pinnedCertsList) {
            // Entries whose decoded URL is null are left out of this list, and a duplicate URL
            // keeps its first position.
            String url = CharCodeDecoder.decode(pinnedCerts.getServerURLs());
            if (url != null && !pinnedUrlsList.contains(url)) {
                pinnedUrlsList.add(url);
            }
        }
        Logger3.info(TAG, "CP : URL list from WS call: ", pinnedUrlsList.toString());
        
        File mpcDir = new File(controlApplication.getFilesDir().getAbsolutePath(),
                "MPC");
        // Creates the directory if it is absent; deleteCertFiles removes the whole directory, so
        // it may need recreating before any write.
        mpcDir.mkdirs();

        Map<String, List<String>> certFiles = new HashMap<String, List<String>>();

        // Store the certs in Files
        for (PinnedCerts pinnedCerts : pinnedCertsList) {
            String url = CharCodeDecoder.decode(pinnedCerts.getServerURLs());
            // Only the first successfully stored entry for a URL is kept, because later entries
            // for a URL already in the map are skipped. An entry that throws leaves its URL
            // absent, so a later entry for the same URL is still tried.
            if (!certFiles.containsKey(url)) {
                try {
                    // The certificate arrives as Base64 text; its decoded bytes are copied into an
                    // encrypted file named "MPC_" plus the entry's CRC, so CRC "12" gives the file
                    // MPC_12.
                    byte[] certBytes = Base64.decode(pinnedCerts.getCertificate(),
                            Base64.DEFAULT);
                    ByteArrayInputStream bIS = new ByteArrayInputStream(certBytes);
                    String crcValue = pinnedCerts.getCrc();
                    String certFileName = "MPC_"
                            + crcValue;
                    File mpcFile = new File(mpcDir, certFileName);
                    EncryptingOutputStream dataOuptStream = new EncryptingOutputStream(mpcFile, true,
                            mpcFile.getName(), DocumentSource.MAAS_PINNING_CERT);
                    StreamUtils2.copy(bIS, dataOuptStream);
                    StreamUtils2.close(bIS);
                    StreamUtils2.close(dataOuptStream);

                    // The outer check means the URL is never already present here, so each stored
                    // URL maps to a one-element CRC list.
                    if (certFiles.containsKey(url)) {
                        certFiles.get(url).add(crcValue);
                    } else {
                        ArrayList<String> tempArrayList = new ArrayList<String>();
                        tempArrayList.add(crcValue);
                        certFiles.put(url, tempArrayList);
                    }
                    Logger3.info(TAG, "CP : Using cert: ", certFileName,
                            " for URL: ", pinnedCerts.getServerURLs());
                } catch (Exception e) {
                    // A failure on one entry, such as bad Base64 or a write error, is logged and
                    // the loop goes on with the next entry.
                    Logger3.warn(TAG, e, 
                            "CP : Exception in processing MaaSPinning Certificate ");
                }
            }
        }

        // joinList stores the URLs with a trailing comma, and encodeParams URL-encodes the map, so
        // {host1: [12]} becomes "host1=12%2C".
        preferences.updateString("maasPinningUrls",
                joinList(pinnedUrlsList));
        preferences.updateString("maasPinningCerts",
                encodeParams(certFiles));

        // Sends the same three notifications as notifyCertsChanged: the helper reloads the stored
        // pins, apps are told the context changed, and the relay reconnects.
        CertPinningHelper.getInstance().refresh();
        Intent configAvailableIntent = BroadcastIntents
                .buildAppIntent(Event.FIRST_PARTY_APP_CONTEXT_CHANGE);
        AppCommandSender.broadcastToAllApps(controlApplication, configAvailableIntent);

        GatewayConnectionManager.getInstance().reconnectRelay(new Intent());
    }

    /**
     * Sends the stored billing ID through RequestBuilder and the cert-pinning service, and returns
     * a non-null result only when the service reports success.
     */
    private PinningCertDetails fetchPinningCertDetails(boolean fetchCertificates) {
        Logger3.info(TAG, "CP : Making webservice call to get MaaSPinning Cert");
        PreferenceStore2 preferences = controlApplication.getAccountService().getPreferences();
        String billingId = preferences.getString("BILLING_ID");        
        PinningCertDetails certDetails = new PinningCertDetails();
        certDetails.setBillingId(billingId);

        RequestBuilder<PinningCertDetails> requestBuilder = new RequestBuilder<PinningCertDetails>();
        certDetails = requestBuilder.build(certDetails);

        certDetails = ContainerContext.getInstance().getReportHandler().createCertPinningService()
                .fetchCertDetails(certDetails);
        if (certDetails != null && certDetails.isRequestSuccessful()) {
            Logger3.info(TAG, "CP : Webservice call to get MaaSPinning Cert successful");
            // Success resets the retry counter and cancels any pending retry, so the next failure
            // starts again at the first interval.
            preferences.removeKey("get.maaspinning.certs.retryAttempt");
            if (retryIntent != null) {
                IntentLauncher.cancelIntent(controlApplication, retryIntent);
                retryIntent = null;
            }
        } else {
            // A retry is scheduled only when fetchCertificates is false; when it is true the
            // failure is only reflected in the null return.
            if (!fetchCertificates) {
                Logger3.error(TAG, 
                        "CP : Webservice call to get MaaSPinning Cert failed. Retrying..");                
                scheduleCertRetry();
            }
            certDetails = null;
        }
        return certDetails;
    }

    /**
     * Uses the stored attempt count: attempts 0 to 5 are scheduled, and once the count passes 5 no
     * retry is scheduled until a success clears it.
     */
    private void scheduleCertRetry() {
        PreferenceStore2 preferences = controlApplication.getAccountService().getPreferences();
        int retryAttempt = preferences
                .getInt("get.maaspinning.certs.retryAttempt");
        // -1111111111 is returned when no value is stored
        if (retryAttempt == -1111111111) {
            retryAttempt = 0;
        } else if (retryAttempt > 5) {
            // After attempt 5 is scheduled the stored count is 6, so this branch ends the retries.
            Logger3.error(TAG, "Webservice call to get MaaSPinning Cert failed.");
            return;
        }
        // For attempts 0 through 5 the intervals are 60, 60, 120, 240, 420 and 660 seconds.
        int intervalInSeconds = getRetryIntervalSeconds(retryAttempt);
        Logger3.info(TAG, 
                "CP : Get MaaSPinning Cert interval for next request : " + intervalInSeconds);
        // Cancelling first leaves only one retry alarm pending; the new intent delivers the named
        // action to CertPinningIntentHandler after the interval, converted to milliseconds.
        if (retryIntent != null) {
            IntentLauncher.cancelIntent(controlApplication, retryIntent);
        }
        retryIntent = IntentLauncher.scheduleActionWithoutExtras(controlApplication,
                intervalInSeconds * 1000, "MAAS_PINNING_CERTIFICATE_DOWNLOAD_INTENT",
                CertPinningIntentHandler.class);
        // The count is saved after scheduling, so the next failure gets the next interval.
        retryAttempt++;
        preferences.putInt("get.maaspinning.certs.retryAttempt", retryAttempt);
    }

    /**
     * Get the retry interval based on the retry count.
     */
    private int getRetryIntervalSeconds(int retryCount) {
       // Recursive, with f(n) = (n-1)*60 + f(n-1) and f(n) = 60 for n <= 0; for example f(3) = 120
       // + f(2) = 120 + (60 + f(1)) = 120 + 60 + (0 + 60) = 240.
       return (retryCount <= 0) ? 60 : ((retryCount - 1) * 60)
                + getRetryIntervalSeconds(retryCount - 1);
    }    

    // Parses the downloaded certificate XML and stores the pinned certificates.
    public String handleDownloadResponse(String xmlString) {
        // Returns "COMPLETE" when the XML parses and "ERROR" when parseCertXml returns null.
        String result = "COMPLETE";
        PreferenceStore2 preferences = controlApplication.getAccountService().getPreferences();
        PinningCertDetails certDetails = parseCertXml(xmlString);
        if (certDetails != null) {
            // Old files go without notifying, because storePinnedCerts sends the same
            // notifications after writing. XML with no entries still parses, which clears the
            // stored certificates and leaves an empty URL preference, so the next getMaasPolicy
            // check fetches again.
            deleteCertFiles(false);
            storePinnedCerts(certDetails, preferences);
            result = "COMPLETE";
        } else {
            result = "ERROR";
        }
        return result;
    }

    /**
     * Walks a fixed nesting: each element three levels below a "data" element becomes one
     * PinnedCerts, filled from that element's own children.
     */
    private PinningCertDetails parseCertXml(String xmlDocument) {
        PinningCertDetails certDetails = null;
        try {
            NodeList nodeList = XmlDocumentBase.parseXML(xmlDocument).getElementsByTagName("data");
            certDetails = new PinningCertDetails();
            List<PinnedCerts> pinnedCertsList = new ArrayList<PinnedCerts>();
            for (int i = 0; i < nodeList.getLength(); i++) {
                Node newNode = nodeList.item(i);
                if (newNode.getNodeType() == Node.ELEMENT_NODE) {
                    NodeList newList1 = newNode.getChildNodes();
                    for (int j = 0; j < newList1.getLength(); j++) {
                        Node newNode1 = newList1.item(j);
                        if (newNode1.getNodeType() == Node.ELEMENT_NODE) {
                            NodeList newList2 = newNode1.getChildNodes();

                            for (int k = 0; k < newList2.getLength(); k++) {
                                Node newNode2 = newList2.item(k);
                                if (newNode2.getNodeType() == Node.ELEMENT_NODE) {
                                    NodeList newList3 = newNode2.getChildNodes();

                                    for (int l = 0; l < newList3.getLength(); l++) {
                                        Node newNode3 = newList3.item(l);
                                        // A PinnedCerts is created for every child node, but only
                                        // element children are added to the list.
                                        PinnedCerts pinnedCerts = new PinnedCerts();
                                        if (newNode3.getNodeType() == Node.ELEMENT_NODE) {
                                            NodeList newList4 = newNode3.getChildNodes();
                                            for (int m = 0; m < newList4.getLength(); m++) {
                                                Node node4 = newList4.item(m);
                                                String strNodeName = node4.getNodeName();
                                                // Child names are matched ignoring case; a missing
                                                // child leaves its field unset, and a repeated child
                                                // overwrites the earlier value.
                                                if (strNodeName.equalsIgnoreCase("certificate")) {
                                                    pinnedCerts.setCertificate(node4.getTextContent());
                                                }
                                                if (strNodeName.equalsIgnoreCase("crc")) {
                                                    pinnedCerts.setCrc(node4.getTextContent());
                                                }
                                                if (strNodeName.equalsIgnoreCase("serverURLs")) {
                                                    pinnedCerts.setServerURLs(node4.getTextContent());
                                                }
                                            }
                                            pinnedCertsList.add(pinnedCerts);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            certDetails.setPinnedCertsList(pinnedCertsList);
        } catch (Exception e) {
            // Any parse or DOM error throws away partial results and returns null; a document with
            // no matching elements returns an empty list instead.
            Logger3.error(TAG, e);
            certDetails = null;
        }
        return certDetails;
    }

    /**
     * Every item is followed by a comma, so [a, b] gives "a,b,"; a null or empty list gives the
     * empty string.
     */
    static public String joinList(List<String> pinnedUrlsList) {
        StringBuilder sb = new StringBuilder("");
        if (pinnedUrlsList != null) {
            for (String string : pinnedUrlsList) {
                sb.append(string).append(",");
            }
        }
        return sb.toString();
    }

    /**
     * mapValue must not be null. String.split drops trailing empty strings, so "12," gives [12]
     * but "" gives a list holding one empty string; the copy into a new ArrayList makes the result
     * resizable.
     */
    static public List<String> splitList(String mapValue) {
        return new ArrayList<String>(Arrays.asList(mapValue.split(",")));
    }

    /**
     * Writes key=value pairs joined by "&", with each value list joined by joinList and both sides
     * URL-encoded as UTF-8. Commas and separators inside values become escapes such as %2C, and
     * pair order follows the map's iteration order.
     */
    static public String encodeParams(Map<String, List<String>> params) {
        StringBuilder sb = new StringBuilder();
        for (String key : params.keySet()) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            String value = joinList(params.get(key));
            try {
                sb.append(key != null ? URLEncoder.encode(key, "UTF-8") : "").append("=")
                        .append(value != null ? URLEncoder.encode(value, "UTF-8") : "");
            } catch (UnsupportedEncodingException e) {
                // This runtime exception will never be thrown, because UTF-8 is
                // a standard charset on all Java platforms.
                throw new RuntimeException("This method requires UTF-8 encoding support", e);
            }
        }
        return sb.toString();
    }

    /**
     * Reverses encodeParams: it splits on "&" and "=", URL-decodes both sides and splits the value
     * on commas, so "host1=12%2C" gives {host1: [12]}. A pair with no "=" gets a list holding one
     * empty string, and a duplicate key keeps the last value.
     */
    static public Map<String, List<String>> decodeParams(String s) {
        Map<String, List<String>> params = new HashMap<String, List<String>>();
        for (String param : s.split("&")) {
            String[] pair = param.split("=");
            try {
                String key = URLDecoder.decode(pair[0], "UTF-8");
                String value = "";
                if (pair.length > 1) {
                    value = URLDecoder.decode(pair[1], "UTF-8");
                }
                params.put(key, splitList(value));
            } catch (UnsupportedEncodingException e) {
                // This runtime exception will never be thrown, because UTF-8 is
                // a standard charset on all Java platforms.
                throw new RuntimeException("This method requires UTF-8 encoding support", e);
            }
        }
        return params;
    }

    /**
     * Deletes the whole MPC directory, not just the MPC_ files; listeners are notified only when
     * reloadCertsStore is true and FileUtils2.deleteRecursively returns a positive count.
     */
    private void deleteCertFiles(boolean reloadCertsStore) {
        Logger3.info(TAG, "CP : Deleting all maas pinning cert files");
        File mpcDir = new File(controlApplication.getFilesDir().getAbsolutePath(),
                "MPC");
        long deletedFiles = FileUtils2.deleteRecursively(mpcDir);
        if((deletedFiles > 0)&&  reloadCertsStore){
            notifyCertsChanged();
        }
    }

    /**
     * Refreshes the pinning helper, broadcasts FIRST_PARTY_APP_CONTEXT_CHANGE to all apps and asks
     * the relay to reconnect, in that order.
     */
    private void notifyCertsChanged() {
        CertPinningHelper.getInstance().refresh();
        Intent configAvailableIntent = BroadcastIntents
                .buildAppIntent(Event.FIRST_PARTY_APP_CONTEXT_CHANGE);
        AppCommandSender.broadcastToAllApps(controlApplication, configAvailableIntent);
        GatewayConnectionManager.getInstance().reconnectRelay(new Intent());
    }
}
