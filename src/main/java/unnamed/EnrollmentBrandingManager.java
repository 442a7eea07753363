/*
 * Fetches enrollment branding, then hands control back to enrollment, moving an integer state as
 * it goes. startBrandableDownload asks the profile repository for root properties (1), and
 * onRootPropertiesReceived reads DP_URL and posts for the customer's brandable elements (2).
 * onBrandableItemsResponse parses the JSON list (3), and processBrandableItems caches text, writes
 * inline images and queues CDN images, each with a BrandingImageListener. Those listeners share
 * pendingDownloads, downloadsQueued and activeDownloads with this class. Whichever side sees the
 * count hit zero calls proceedToEnrollment, which sets 4 or 5, picks the next enrollment step and
 * clears the counters.
 */
package unnamed;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.services.intenthandlers.ControlAgentIntentHandler;
import com.zalrenex.maas360.android.control.ui.EnrollmentInstructionActivity;
import com.zalrenex.maas360.android.control.ui.UIHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * @category Enrollment Branding Class which does following
 * 
 * 1. Download the root properties and extract the DP url from it 2. Once DP
 * url is downloaded it invokes the fetch brandable items API of DP. 3. After
 * getting brandable items it invokes API to download all the images for
 * branding 4. Once this process is completed it will start
 * LAUNCH_UI intent so that enrollment process will start. 5. In case of any
 * failure in above steps. Enrollment process will still continued.
 */
public class EnrollmentBrandingManager extends PendingRetryScheduler implements SettingsController {
    static final String TAG = EnrollmentBrandingManager.class.getSimpleName();

    /**
     * Only elements whose MIME type is in one of these two sets are handled by
     * processBrandableItems; any other type is neither cached nor stored.
     */
    public static final Set<String> IMAGE_MIME_TYPES;

    public static final Set<String> TEXT_MIME_TYPES;

    static {
        IMAGE_MIME_TYPES = new HashSet<String>();
        IMAGE_MIME_TYPES.add("image/png");
        IMAGE_MIME_TYPES.add("image/gif");
        TEXT_MIME_TYPES = new HashSet<String>();
        TEXT_MIME_TYPES.add("text/css");
        TEXT_MIME_TYPES.add("text/html");
    }

    /**
     * Set only through setState: 0 after clearEnrollmentState, 1 to 3 while fetching, 4 on
     * success, 5 on failure, 6 after updateCorporateId. The is* queries below read it.
     */
    private int enrollmentState;
    /**
     * Null means not loaded yet; hasCorporateId and getCorporateId load it lazily from
     * preferences.
     */
    String corporateId = null;

    /**
     * Counts queued CDN images not yet reported by a listener; downloadsQueued turns true only
     * once processBrandableItems has queued all of them.
     */
    volatile int pendingDownloads = 0;
    volatile boolean downloadsQueued = false;

    /**
     * Taken from onRootPropertiesReceived; when true, proceedToEnrollment resumes the auth type
     * request instead of launching UI.
     */
    private volatile boolean continueAfterAuthType = false;
    private volatile boolean isOnPrem = false;

    /**
     * Keyed by element name so updateCorporateId can remove still-pending requests from
     * DownloadManager.
     */
    HashMap<String, ImageDownloadRequest> activeDownloads = new HashMap<String, ImageDownloadRequest>();

    @Override
    public boolean hasCorporateId() {
        // The first load here also applies applyCorpIdentity and reads the on-prem flag. isOnPrem
        // is set nowhere else, so the on-prem branches in other methods rely on this call having
        // run while corporateId was null. An empty ID still counts as present on on-prem builds.
        if (corporateId == null) {
            SharedPreferences prefStore = ControlApplication.getInstance().getSharedPreferences(
                    "corporateId", Context.MODE_PRIVATE);
            corporateId = prefStore.getString("enrollment.corpIdFromGoogleCampaign", "");
            corporateId = BulkEnrollmentHelper.applyCorpIdentity(corporateId);
            isOnPrem = application.getResources().getBoolean(BoolResourceIds.isOnPremCustomer);
        }
        return !TextUtils.isEmpty(corporateId) || isOnPrem;
    }

    @Override
    public String getCorporateId() {
        // Unlike hasCorporateId, this load skips applyCorpIdentity and leaves isOnPrem untouched.
        if (corporateId == null) {
            SharedPreferences prefStore = ControlApplication.getInstance().getSharedPreferences(
                    "corporateId", Context.MODE_PRIVATE);
            corporateId = prefStore.getString("enrollment.corpIdFromGoogleCampaign", "");
        }
        return corporateId;
    }

    @Override
    public void startBrandableDownload(String instanceCentralUrl, String activationUrl) {
        // On-prem with no URL has nothing to fetch, so the LAUNCH_UI intent is sent at once and
        // the state stays as it was.
        if (isOnPrem && TextUtils.isEmpty(instanceCentralUrl)) {
            Logger3
                    .info(
                            TAG,
                            "Skip downloading brandable items, as it is a on prem build and activation url is empty");
            Intent i = new Intent(application, ControlAgentIntentHandler.class);
            i.setAction("LAUNCH_UI");
            IntentLauncher.startServiceSafely(application, i);
        } else {
            Bundle extras = new Bundle();
            // Only on-prem builds pass their own URL; other builds send just the corporate ID and
            // the branding flag.
            if (isOnPrem) {
                extras.putString("InstanceCentralUrl", instanceCentralUrl);
            }
            extras.putString("CorporateId", getCorporateId());
            extras.putBoolean("branding.isEnrollmentBranding", true);
            setState(1);
            Logger3.info(TAG, "Started downloading Maas root properties");
            application.getProfileRepository().processMaasRootProperties(extras);
        }

    }

    @Override
    public void onRootPropertiesReceived(boolean isRootPropertiesReceived,
            boolean isOnPremSetting) {
        if (isRootPropertiesReceived) {
            String dpUrl = application.getAccountService().getPreferenceStore().getString("DP_URL");
            Logger3.info(TAG, "Get Maas root properties is success, dpurl : ", dpUrl);
            // Reset comes before assigning continueAfterAuthType because resetState clears that
            // flag.
            resetState();
            continueAfterAuthType = isOnPremSetting;
            if (!TextUtils.isEmpty(dpUrl)) {
                setState(2);
                // Runs the HTTP request on the calling thread, so this callback returns only after
                // the items are fetched and processed or the fallback has run.
                downloadBrandableItems(dpUrl);
            } else {
                Logger3.info(TAG, "DP Url is not available, skip downloading brandable items");
                proceedToEnrollment(false);
            }
        } else {
            Logger3
                    .info(TAG,
                            "Get Maas root properties is failed, so skip downloading brandable items.");
            proceedToEnrollment(false);
        }
    }

    /**
     * Routes in order: back to the auth type request if flagged. Otherwise on-prem sends message 0
     * to the quaternary handler, and also to the UI handler when it belongs to the enrollment
     * instruction screen. Otherwise the LAUNCH_UI intent is started. The closing resetState sets
     * downloadsQueued to false, so a late listener callback cannot trigger this a second time.
     */
    void proceedToEnrollment(boolean successfulDownload) {
        if (successfulDownload) {
            setState(4);
        } else {
            setState(5);
        }
        
        if (continueAfterAuthType) {
            Logger3
                    .info(
                            TAG,
                            "Continue with get auth type as, downloading enrollment brandable items started from get auth type");
            application.getProfileRepository().sendAuthTypeMessage();
        } else if (isOnPrem) {
            Handler quaternaryHandler = application.getQuaternaryHandler();
            if (quaternaryHandler != null) {
                Logger3.info(TAG, "Sending message to close the progress Activity");
                quaternaryHandler.sendEmptyMessage(0);
            }
            UIHandler uiHandler = application.getUiHandler();
            if (uiHandler != null) {
                if (uiHandler.getName2()
                        .equals(EnrollmentInstructionActivity.EnrollmentInstructionHandler.class.getName())) {
                    uiHandler.sendEmptyMessage(0);
                }
            }
        } else {
            Logger3.info(TAG, "Starting the control service to launch UI");
            Intent intent = new Intent(application, ControlAgentIntentHandler.class);
            intent.setAction("LAUNCH_UI");
            IntentLauncher.startServiceSafely(application, intent);
        }
        resetState();
    }

    private void resetState() {
        continueAfterAuthType = false;
        pendingDownloads = 0;
        downloadsQueued = false;
    }

    public void onBrandableItemsResponse(String responseString) {
        try {
            setState(3);
            Logger3.info(TAG, "Brandable items downloading successfully");
            List<BrandableElement> enrollmentBrandableItems = new Gson().fromJson(responseString,
                    new TypeToken<List<BrandableElement>>() {
            }
                            .getType());
            Logger3.info(TAG, "enrollmentBrandableItems : " + enrollmentBrandableItems.toArray());
            processBrandableItems(enrollmentBrandableItems);
        } catch (Exception e) {
            // Any parsing or processing exception falls back to proceedToEnrollment(false).
            Logger3.error(TAG, e, "Exception while processing brandable response");
            proceedToEnrollment(false);
        }
    }

    @Override
    public boolean isEnrollmentInProgress() {
        // True in states 1, 2, 3 and 6, that is while fetching or after the corporate ID changed.
        return getState() != 0
                && getState() != 5
                && getState() != 4;
    }

    @Override
    public boolean isAuthTypePending() {
        return getState() == 4;
    }

    @Override
    public boolean isBrandingComplete() {
        return getState() == 4 || getState() == 5;
    }

    @Override
    public boolean isEnrollmentBrandingDone() {
        return getState() == 6;
    }
    
    @Override
    public void updateCorporateId(String newCorporateId) {
        // Changing the ID cancels the branding run: queued image requests are removed, counters
        // reset, and stored elements plus the bitmap and string caches cleared. Listeners still in
        // flight then fail their hash check.
        corporateId = newCorporateId;
        setState(6);
        dequeuePendingDownloads();
        resetState();
        application.getAccountService().getAccountProvider().clearElements();
        ContainerItem.clearBitmapCache();
        ContainerItem.clearStringCache();
        Logger3.info(TAG, "update corporate id as it is different from campaign id");
    }

    private void dequeuePendingDownloads() {
        Collection<ImageDownloadRequest> activeDownloadTasks = activeDownloads.values();
        // Entries stay in activeDownloads; only the download queue is changed.
        for (ImageDownloadRequest activeDownloadTask : activeDownloadTasks) {
            DownloadManager.getInstance().removePending(
                    activeDownloadTask);
        }
        Logger3.info(TAG, "Dequeued the pending imaged to download");
    }

    @Override
    public void clearCorporateId() {
        corporateId = null;
    }

    private void processBrandableItems(List<BrandableElement> enrollmentBrandableItems) {
        BrandableElementStore brandableElementStore = application.getAccountService()
                .getAccountProvider();
        Logger3.info(TAG, "Number of branding elements available : "
                + enrollmentBrandableItems.size());
        //
        // Create directories for storing images
        //
        File f = new File(Brandable.brandableDir);
        // Both directories are created up front: inline images are written to brandableDir, and
        // CDN downloads are staged in stagingDir before a listener copies them over.
        if (!f.exists()) {
            f.mkdirs();
        }
        File stagingDirFile = new File(Brandable.stagingDir);
        if (!stagingDirFile.exists()) {
            stagingDirFile.mkdirs();
        }
        //
        // Download the elements
        //
        List<BrandableElement> elementsToStore = new ArrayList<BrandableElement>();
        for (int i = 0; i < enrollmentBrandableItems.size(); i++) {
            BrandableElement element = enrollmentBrandableItems.get(i);
            if (TEXT_MIME_TYPES.contains(element.getMimeType())) {
                // Text values arrive Base64-encoded and are decoded with the platform default
                // charset before caching.
                ContainerItem.putCachedString(element.getElementName(),
                        new String(Base64.decode(element.getElementValue(), Base64.NO_PADDING)));
                elementsToStore.add(element);
            } else if (IMAGE_MIME_TYPES.contains(element.getMimeType())) {
                //
                // Write image to storage and putBitmap, only if cdnUrl is empty.
                // If there is CDN URL, then, we need to download the image from
                // that location, using image download task.
                //
                if (TextUtils.isEmpty(element.getCdnUrl())) {
                    // An inline image is stored only if saveImageToFile gave it a file path;
                    // oversize or failed images are left out of elementsToStore.
                    saveImageToFile(element);
                    if (!TextUtils.isEmpty(element.getFilePath())) {
                        elementsToStore.add(element);
                    }
                } else {

                    File cachedFile = new File(Brandable.stagingDir, element.getElementName()
                            + ".png");
                    // Each CDN image gets its own listener, and the id corporateId.hashCode() lets
                    // that listener drop callbacks from an older corporate ID. These elements are
                    // saved later by their listener, not through elementsToStore.
                    ImageDownloadRequest download = new ImageDownloadRequest(
                            ControlApplication.getInstance(), element.getCdnUrl(),
                            new BrandingImageListener(this, element),
                            cachedFile.toString(), corporateId.hashCode(), Brandable.stagingDir,
                            element.getElementName(), "", "", "");
                    DownloadManager.getInstance().enqueue(download);
                    activeDownloads.put(element.getElementName(), download);
                    pendingDownloads++;
                }
            }
        }
        // Set only after the loop so a listener finishing early cannot resume enrollment while
        // more images are still being queued. Example: two CDN images raise the count to 2, and
        // the second callback to finish takes it to 0 and calls proceedToEnrollment(true). If both
        // finished before this line, the check below handles it.
        downloadsQueued = true;
        brandableElementStore.saveElements(elementsToStore);
        if (pendingDownloads == 0) {
            Logger3.info(TAG,
                    "Processing brandable items is completed, so starting enrollment process");
            proceedToEnrollment(true);
        }
    }
    
    private void saveImageToFile(BrandableElement element) {
        try {
            byte[] data = Base64.decode(element.getElementValue(), Base64.NO_PADDING);
            // The encoded size is checked before anything is written, and the decoded bitmap size
            // after.
            int maxImageSize = getMaxImageSize(element);
            if (maxImageSize < data.length) {
                Logger3.warn(TAG, "Image for ", element.getElementName(),
                        " is too large");
                element.setFilePath(null);
                ContainerItem.putBitmap(element.getElementName(), null);
            } else {
                File file = new File(Brandable.brandableDir,
                        element.getElementName() + ".png");
                // The file's canonical parent must be brandableDir itself, so an element name
                // holding a path separator or .. is rejected. The IOException is logged by the
                // catch below and this method sets no path.
                if (!new File(Brandable.brandableDir).getCanonicalFile().equals(
                        file.getCanonicalFile().getParentFile())) {
                    throw new IOException("Invalid element name");
                }
                file.createNewFile();
                FileOutputStream os = new FileOutputStream(file);
                try {
                    os.write(data);
                    os.flush();
                } finally {
                    os.close();
                }

                // The path and bitmap are set only when the decoded size also fits the limit.
                Bitmap value = BitmapFactory.decodeFile(file.getAbsolutePath());

                if (maxImageSize < value.getByteCount()) {
                    Logger3.warn(TAG, "Image for ", element.getElementName(),
                            " is too large");
                    element.setFilePath(null);
                    ContainerItem.putBitmap(element.getElementName(), null);
                } else {
                    element.setFilePath(file.getAbsolutePath());
                    ContainerItem.putBitmap(element.getElementName(), value);
                }
            }
        } catch (Exception e) {
            Logger3.error(TAG, e, "Exception while writing brandable item to file ",
                    element.getElementName());
        }
    }
    
    /**
     * 
     * @param element
     * @return maximum size in bytes
     */
    int getMaxImageSize(BrandableElement element) {
        // Only the launcher logo is capped, at 1048576 bytes (1 MiB). Every other name gets
        // Integer.MAX_VALUE, which a decoded bitmap's int byte count cannot exceed.
        if ("brandedAndroidLauncherLogo".equals(element.getElementName())) {
            return 1048576;
        }
        return Integer.MAX_VALUE;
    }

    @Override
    public void clearEnrollmentState() {
        // Counters are reset before returning to state 0, so isEnrollmentInProgress and
        // isBrandingComplete both return false afterwards.
        resetState();
        setState(0);
        Logger3.info(TAG, "Cleared enrollment state");
    }

    private void downloadBrandableItems(String dpUrl) {
        try {
            // Posts form-encoded UTF-8 parameters to the DP endpoint; only HTTP 200 leads to
            // parsing, and every other status or exception ends in proceedToEnrollment(false).
            HttpPost request = new HttpPost(dpUrl
                    + "/dp/getBrandableElementsForCustomer.htm");
            PoolingHttpClient httpClient = HttpClientHolder.getSharedClient();
            request.setEntity(new UrlEncodedFormEntity(buildRequestParams(), "UTF-8"));
            HttpResponse response = httpClient.execute(request);
            if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
                onBrandableItemsResponse(readResponseBody(response));
            } else {
                if (response.getEntity() != null) {
                    response.getEntity().consumeContent();
                }
                Logger3
                        .info(
                                TAG,
                                "Failed to download branding items, so starting enrollment process"
                                        + response.getStatusLine().getStatusCode());
                proceedToEnrollment(false);
            }
        } catch (UnsupportedEncodingException e) {
            Logger3.error(TAG, e, "Exception while downloading brandable items");
            proceedToEnrollment(false);
        } catch (Exception e) {
            Logger3.error(TAG, e, "Exception while downloading brandable items");
            proceedToEnrollment(false);
        }
    }

    private String readResponseBody(HttpResponse response) throws IOException {
        // readLine drops line terminators, so a multi-line body is joined into one string; valid
        // JSON parses the same either way.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(response.getEntity()
                .getContent()));
        StringBuilder resultSb = new StringBuilder();
        String line = null;
        while ((line = bufferedReader.readLine()) != null) {
            resultSb.append(line);
        }
        return resultSb.toString();
    }

    private List<NameValuePair> buildRequestParams() {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("corpId", getCorporateId()));
        // Locale.toString gives forms like en_US; platformId is the fixed value 5.
        nameValuePairs.add(new BasicNameValuePair("locale", Locale.getDefault()
                .toString()));
        nameValuePairs.add(new BasicNameValuePair("platformId", "5"));
        return nameValuePairs;
    }

    private void setState(int state) {
        this.enrollmentState = state;
    }

    public int getState() {
        return enrollmentState;
    }
}
