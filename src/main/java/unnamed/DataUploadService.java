/*
 * Collects queued report messages, groups them into compressed batches and submits each batch as a
 * multipart HTTP upload. The public entry points pick which messages go out: all stored items,
 * only pending ones, or usage-info items. Each path then runs the same pipeline: uploadData
 * filters by type, skips messages whose CRC matches the last saved one, fills batches up to a size
 * cap, deflates them and hands them to sendPayload. The set of in-flight request ids is shared
 * state: while it is non-empty, new uploads return POSTPONE and a one-off retry is scheduled.
 * Response callbacks clear ids, save CRCs and count consecutive failures.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.services.intenthandlers.TEMIntentHandler;
import com.zalrenex.maas360.android.control.services.intenthandlers.UploadIntentHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

/**
 * Keeps the in-flight request ids and a failure counter across calls; the postpone methods,
 * uploadData and both result callbacks lock on this instance.
 */
public class DataUploadService extends PendingRetryScheduler implements NotificationController {

    private static final String logTag = DeviceUtils.getSimpleClassName(DataUploadService.class);
    /**
     * Static, so the counter is shared by every instance; it only moves on after a batch is
     * actually sent, so a batch that is rebuilt after a size retry reuses the same request id.
     */
    private static int uploadSequence = 0;

    /**
     * Ids of submitted requests that have no result yet; any entry makes uploadData return
     * POSTPONE instead of sending.
     */
    Set<String> pendingRequests = null;

    /**
     * Consecutive upload errors; reset to zero only by a successful upload.
     */
    private int failureCount;


    public DataUploadService() {
        pendingRequests = new HashSet<String>();
        failureCount = 0;
        Logger3.info(logTag, "Upload Service created");
    }

    /**
     * With a CheckPIIConfiguration preference present, restarts report collection and uploads
     * right away; otherwise arms a one-shot INITIAL_UPLOAD_INTENT with a delay of 120000 and
     * records it, which clearNotifications later checks.
     */
    @Override
    public void stopUpdate() {
        PreferenceStore2 prefStore = application.getAccountService().getPreferenceStore();
        // The report service is reset, flagged and restarted before the upload, so the collection
        // runs with the PII check and upload flags set.
        if (prefStore.contains("CheckPIIConfiguration")) {
            CollectionListener reportService = application.getReportService();
            reportService.resetCollection();
            reportService.setCollectionInProgress(false);
            reportService.setPiiCheckPending(true);
            reportService.setUploadRequired(true);
            reportService.collect();
            showSplash();
        } else {
            // The intent is stored only when scheduling returns one, so a null result leaves no
            // INITIAL_UPLOAD_INTENT, and clearNotifications will then run the high-priority
            // upload.
            PendingIntent pendingIntent = IntentLauncher.scheduleOneShot(application, 120000, "INITIAL_UPLOAD_INTENT",
                UploadIntentHandler.class);
            if (pendingIntent != null) {
                Logger3.debug(logTag, "New initial upload intent is created.");
                putPendingIntent("INITIAL_UPLOAD_INTENT", pendingIntent);
            }
        }

    }

    /**
     * Runs the full data upload through postponeDataUpload.
     */
    @Override
    public void showSplash() {
        postponeDataUpload();
    }

    /**
     * Runs the usage-info (TEM) upload through postponeTemUpload.
     */
    @Override
    public void dismiss() {
        postponeTemUpload();
    }

    /**
     * Routes a request result; a request reported as succeeded can still carry a server-side
     * error, which is parsed out of the DATA extra.
     */
    @Override
    public void handleNotification(Intent intent) {
        boolean isSuccess = intent.getBooleanExtra("RequestSuceeded", false);
        String requestId = intent.getStringExtra("RequestType");
        String response = intent.getStringExtra("DATA");
        // Results without a RequestType extra are ignored entirely.
        if (requestId != null) {
            if (isSuccess) {
                try {
                    ResponseStatus resp = ResponseStatus.parseResponseString(response);
                    // A null parse result or a success status needs no action here; only an
                    // explicit error status counts toward failureCount.
                    if (resp != null && (!resp.isSuccess())) {
                        onUploadError(requestId, resp.getErrorCode(), resp.getErrorString());
                    }
                } catch (Exception e) {
                    Logger3.error(logTag, e);
                }
            } else {
                // A transport failure clears every pending id, not only this one, so the next
                // uploadData call is no longer postponed.
                pendingRequests.clear();
                Logger3.info(logTag, requestId, ": upload failed");
            }
        }
    }


    /**
     * Uploads every stored message plus the location list at priority 2; if another upload is in
     * flight, retries once via POSTPONE_DATA_UPLOAD_INTENT after a delay of 3600000.
     */
    private synchronized void postponeDataUpload() {
        CharSequence timeStr = DateFormat.format("yyyy-MM-dd hh:mm:ss.sssz", new Date().getTime());
        Logger3.debug(logTag, "TIMECHECK:About to Upload data" + timeStr);
        ManagerProvider accessor = application.getAccountService();
        ListStore listStore = accessor.getListStore();
        ItemStore itemStore = accessor.getItemStore();
        List<UploadMessage> pendingData = listStore.getAll();
        List<UploadMessage> locationList = itemStore.getItems();

        // The message list from the store is passed straight in, and uploadData may append the
        // built location message to it.
        UploadResult result = uploadData(pendingData, locationList, 2);
        if (result == UploadResult.POSTPONE) {

            Logger3.info(logTag, "Postponing data upload since another upload is in progress");
            // Only the POSTPONE result schedules a retry; NOT_REQUIRED and SUCCESS schedule
            // nothing.
            PendingIntent pendingIntent = IntentLauncher.scheduleActionWithoutExtras(application, 3600000L, "POSTPONE_DATA_UPLOAD_INTENT",
                UploadIntentHandler.class);
            putPendingIntent("POSTPONE_DATA_UPLOAD_INTENT", pendingIntent);
        }
    }

    /**
     * Same as postponeDataUpload but takes only the store's pending messages and requests priority
     * 1, with its own retry intent name.
     */
    private synchronized void postponeHighPriorityUpload() {
        ManagerProvider accessor = application.getAccountService();
        ListStore listStore = accessor.getListStore();
        ItemStore itemStore = accessor.getItemStore();
        List<UploadMessage> pendingData = listStore.getPending();
        List<UploadMessage> locationList = itemStore.getItems();

        UploadResult result = uploadData(pendingData, locationList, 1);
        if (result == UploadResult.POSTPONE) {

            Logger3.info(logTag, "Postponing high priority data upload since another upload is in progress");

            PendingIntent pendingIntent = IntentLauncher.scheduleActionWithoutExtras(application, 3600000L,
                "POSTPONE_HIGH_DATA_UPLOAD_INTENT", UploadIntentHandler.class);
            putPendingIntent("POSTPONE_HIGH_DATA_UPLOAD_INTENT", pendingIntent);
        }
    }

    /**
     * Uploads only messages with status DATA_USAGE_INFO; the retry is handled by TEMIntentHandler
     * rather than UploadIntentHandler.
     */
    private synchronized void postponeTemUpload() {
        ManagerProvider accessor = application.getAccountService();
        ListStore listStore = accessor.getListStore();
        List<UploadMessage> temMessages = listStore.getByStatus("DATA_USAGE_INFO");
        // An empty location list means no location message is built for this path.
        UploadResult result = uploadData(temMessages, Collections.<UploadMessage>emptyList(), 2);
        if (result == UploadResult.POSTPONE) {
            Logger3.info(logTag, "Postponing data upload since another upload is in progress");
            PendingIntent pendingIntent = IntentLauncher.scheduleActionWithoutExtras(application, 3600000L, "POSTPONE_TEM_UPLOAD_DATA_INTENT",
                TEMIntentHandler.class);
            putPendingIntent("POSTPONE_TEM_UPLOAD_DATA_INTENT", pendingIntent);
        }
    }


    /**
     * Keeps only messages whose type is in the allowed set from the sync state, adding or
     * withholding the location-list type depending on upload timing and a daily count.
     */
    public List<UploadMessage> filterAllowedMessages(List<UploadMessage> messages) {

        List<UploadMessage> toBeUploadedMessages = new ArrayList<UploadMessage>();
        ManagerProvider accessor = ControlApplication.getInstance().getAccountService();
        SyncState syncState = accessor.getSyncState();
        PreferenceStore2 prefStore = application.getAccountService().getPreferenceStore();
        String dayStartTime = prefStore.getString("uploadday.starttime");
        // When no upload-day start is stored yet, checkState is asked to set one, and the key is
        // read again.
        if (TextUtils.isEmpty(dayStartTime)) {
            accessor.getSyncState().checkState();
            dayStartTime = prefStore.getString("uploadday.starttime");
        }
        Set<String> allowedLists = syncState.getKeys();
        long numHours24 = 86400000L;

        // Starts a new upload day once 24 hours have passed since the stored start, and
        // restoreState is then called on the sync state; e.g. start 1000 and now 86401001 gives
        // 86401000 < now, so the day rolls over.
        if ((Long.parseLong(dayStartTime) + numHours24) < System.currentTimeMillis()) {
            prefStore.updateString("uploadday.starttime", Long.toString(System.currentTimeMillis()));
            accessor.getSyncState().restoreState();
        }


        long locationPollingFreq = 0;// in milliseconds
        ContainerContext cntContext = ContainerContext.getInstance();
        AppSettings statusHandler = cntContext.getStatusHandler();
        // The interval is used as milliseconds, since it is added directly to a
        // currentTimeMillis-based value below.
        locationPollingFreq = statusHandler.getUploadIntervalSettings().getInterval();

        // The status value is used as the count of location uploads, and the value from getCount
        // as the time of the last one.
        int numLocationsUploaded = syncState.getStatus("LocationListInformation");
        long locationListCRC = syncState.getCount("LocationListInformation");

        // The location type is always added first, then removed if it is too soon or the daily
        // limit is reached.
        allowedLists.add("LocationListInformation");
        boolean crEnabled = prefStore.getInt("CR_ENABLED") == 1;
        if (crEnabled) {
            // Example: last 1000000, interval 600000, now 1500000 gives 1600000 > now, so
            // locations are held back; with CR_ENABLED set to 1 the daily limit is 50, otherwise
            // 25.
            if ((locationListCRC + locationPollingFreq) > System.currentTimeMillis() || numLocationsUploaded >= 50) {
                allowedLists.remove("LocationListInformation");
            }
        } else {
            if ((locationListCRC + locationPollingFreq) > System.currentTimeMillis() || numLocationsUploaded >= 25) {
                allowedLists.remove("LocationListInformation");
            }
        }

        // Order of the input list is kept, which decides how messages fill batches in uploadData.
        for (UploadMessage message : messages) {

            if (!allowedLists.contains(message.getType())) {
                Logger3.warn(logTag, "Not uploading message of type: ", message.getType());
                continue;
            } else {
                toBeUploadedMessages.add(message);
            }
        }

        return toBeUploadedMessages;
    }


    /**
     * Returns NOT_REQUIRED when the filter leaves nothing, POSTPONE when a request is in flight,
     * and SUCCESS otherwise, even if every batch was skipped or dropped.
     */
    private synchronized UploadResult uploadData(List<UploadMessage> pendingData, List<UploadMessage> locationItems, int priority) {
        Logger3.debug(logTag, "Uploading data");
        UploadResult result = UploadResult.SUCCESS;
        UploadConfig uploadConfig = new UploadConfig();
        uploadConfig.priority = priority;


        // Location items are merged into one message and appended to the caller's list so that
        // they pass through the same filtering as the rest.
        final UploadMessage locationList = buildLocationListMessage(locationItems);
        if (locationList != null) {
            pendingData.add(locationList);
        }

        List<UploadMessage> toBeUploadedMessages = filterAllowedMessages(pendingData);

        // The empty check comes before the in-flight check, so an idle queue never triggers a
        // postpone retry.
        if (toBeUploadedMessages == null || toBeUploadedMessages.size() < 1) {
            Logger3.info(logTag, "no messages found");
            result = UploadResult.NOT_REQUIRED;
        } else if (pendingRequests.size() > 0) {
            Logger3.info(logTag, "upload is already in progress");
            result = UploadResult.POSTPONE;
        } else {
            //If the message limit exceeds after compressing the data ,we shall reduce the requests and retry the payload
            boolean retryPayload = false;
            DeviceDataUploader uploader = new DeviceDataUploader();
            // The cap is compared with raw content length before compression; checkPayloadSize may
            // shrink it between passes.
            uploadConfig.maxPayloadSize = 512000;
            while (toBeUploadedMessages.size() > 0) {
                // The id is built before the batch is filled and is only consumed when the batch
                // is sent.
                final String requestId = "DATA_UPLOAD_" + uploadSequence; // use incremental upload sequence as the request id

                // Called on the shared uploader at the start of every batch, before any message is
                // added to it.
                uploader.upload();
                Iterator<UploadMessage> iterator = toBeUploadedMessages.iterator();
                int payloadSize = 0;
                StringBuffer uploadingMessagesTracker = new StringBuffer();
                Map<String, String> crcStrings = new HashMap<String, String>();
                Map<String, Long> crcValues = new HashMap<String, Long>();
                List<UploadMessage> uploadedMessages = new ArrayList<UploadMessage>();
                // Cleared each batch so that only the batch holding the location message carries
                // its timestamp to the response handler.
                uploadConfig.locationTimestamp = null;


                while (iterator.hasNext()) {
                    UploadMessage message = iterator.next();
                    String messageString = message.getContent();
                    Logger3.debug(logTag, "Size of message " + message.getType() + " :" + messageString.length());
                    // A message over 512000 is put in the batch list without being added to the
                    // payload, so it leaves the queue when that list is removed.
                    if (messageString.length() > 512000) {
                        Logger3.error(logTag, "single message exceeds max size");
                        uploadedMessages.add(message);
                        break;
                    }
                    // The payloadSize > 0 test lets the first message always join the batch; e.g.
                    // cap 512000 with 400000 used and a 150000 message ends the batch, and that
                    // message starts the next one.
                    if ((messageString.length() + payloadSize) > uploadConfig.maxPayloadSize && payloadSize > 0) {
                        break;
                    }
                    // The size added is what the uploader reports; a CRC match or a rejected
                    // message adds 0 yet still lands in uploadedMessages and leaves the queue.
                    payloadSize += addMessageToPayload(uploader, message, messageString, crcStrings, crcValues, uploadingMessagesTracker, locationItems, uploadConfig);
                    uploadedMessages.add(message);
                }

                // A batch that added nothing, such as one where every CRC matched, is dropped from
                // the queue with no request.
                if (payloadSize == 0) {
                    Logger3.info(logTag, "payload is empty, nothing to upload");
                    toBeUploadedMessages.removeAll(uploadedMessages);
                } else {
                    byte[] compressedData = buildPayload(uploader, requestId);
                    // A null result skips the send; no messages are removed from the queue for
                    // this pass.
                    if (compressedData == null) {
                        continue;
                    }

                    // When the compressed size is over the limit, checkPayloadSize prunes
                    // uploadedMessages so that only messages to be dropped stay in it, and the
                    // rest are regrouped under a smaller cap.
                    retryPayload = checkPayloadSize(compressedData.length, uploadedMessages, uploadConfig);
                    if (retryPayload) {
                        toBeUploadedMessages.removeAll(uploadedMessages);
                    } else {
                        Logger3.info(logTag, "Uploading data for " + uploadedMessages.size(), " messages.");
                        toBeUploadedMessages.removeAll(uploadedMessages);
                        Logger3.info(logTag, "Messages to upload ", uploadingMessagesTracker.toString());
                        // CRC maps and the location timestamp travel with the request so they can
                        // be saved only once the server accepts it.
                        sendPayload(crcStrings, crcValues, requestId, compressedData, uploadConfig);
                        uploadSequence++;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Fills type-specific placeholders with values from preferences; types are matched ignoring
     * case, and other types come back unchanged.
     */
    private String replacePlaceholders(String message, String messageString) {
        PreferenceStore2 prefStore = application.getAccountService().getPreferenceStore();

        if ("ACTION_RESPONSE".equalsIgnoreCase(message)) {
            messageString = messageString.replaceAll("%ACTION_RESPONSE_DATE%", prefStore.getString("%ACTION_RESPONSE_DATE%"));
        } else if ("FileUsage".equalsIgnoreCase(message)) {
            String FILE_USAGE_EVENT_TIME_STAMP = prefStore.getString("%FILE_USAGE_EVENT_TIME_STAMP%");
            String placeHolderFileUsageDate = "%FILE_USAGE_UPLOAD_TIME_STAMP%";
            String fileUsageDate = prefStore.getString(placeHolderFileUsageDate);

            messageString = messageString.replaceAll(placeHolderFileUsageDate, fileUsageDate);

            messageString = messageString.replaceAll("%FILE_USAGE_EVENT_TIME_STAMP%", FILE_USAGE_EVENT_TIME_STAMP);

        } else if ("Security&Compliance".equalsIgnoreCase(message)) {
            // Both token values are fetched in one call and each token in the message is replaced
            // with its stored value.
            Map<String, String> SMSStrings = prefStore.getStrings(new String[]{NotificationController.FIRST_TOKEN,
                            NotificationController.SECOND_TOKEN}
            );
            String sms1 = SMSStrings.get(NotificationController.FIRST_TOKEN);
            String sms2 = SMSStrings.get(NotificationController.SECOND_TOKEN);
            messageString = messageString.replaceAll(NotificationController.FIRST_TOKEN, sms1);
            messageString = messageString.replaceAll(NotificationController.SECOND_TOKEN, sms2);
        }

        return messageString;
    }

    /**
     * Returns the timestamp of the first location item, or null for an empty list; onUploadSuccess
     * removes the stored item with that timestamp.
     */
    private String getFirstTimestamp(List<UploadMessage> locationList) {

        if (!locationList.isEmpty()) {
            return locationList.get(0).getTimestamp();
        }

        return null;
    }

    /**
     * Wraps stored location entries in one XML document of type LocationListInformation, or
     * returns null when there are none.
     */
    private UploadMessage buildLocationListMessage(List<UploadMessage> locationList) {
        UploadMessage result = null;

        if (!locationList.isEmpty()) {

            StringBuilder messageString = new StringBuilder(
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?><deviceLocationData type"
                    + " = \"Location List Information\">" + "<locations><location>");

            // Only the first entry is flagged as the current location.
            messageString.append(locationList.get(0).getContent()).append("<isCurrentLocation>1</isCurrentLocation>");

            // Indexes 1 to 12 are added, so at most 13 locations go out; e.g. 20 items yield
            // entries 0 to 12.
            for (int i = 1; i < locationList.size() && i <= 12; i++) {
                messageString.append("</location><location>").append(locationList.get(i).getContent())
                    .append("<isCurrentLocation>0</isCurrentLocation>");
            }

            messageString.append("</location></locations></deviceLocationData>");
            result = new UploadMessage("LocationListInformation", messageString.toString());
        }

        return result;
    }


    /**
     * Drops the request id and counts the failure; from the fifth consecutive error on, the
     * initial upload timer is cancelled.
     */
    private synchronized void onUploadError(String requestId, int errorCode, String error) {
        Logger3.error(logTag, "error received: reqId=", requestId, ", error=" + errorCode, " ", error);
        pendingRequests.remove(requestId);

        ++failureCount;
        if (failureCount >= 5) {
            Logger3.info(logTag, "failure scenario, canceling initial upload timer");
            removePendingIntent("INITIAL_UPLOAD_INTENT");
        }
    }


    /**
     * The upload time is recorded for every call, but state changes only when the id is still
     * pending, which guards against stale or repeated callbacks.
     */
    final synchronized void onUploadSuccess(String requestId, Map<String, String> crcStrings, Map<String, Long> crcValues,
        String locationMessageTimeStamp) {

        String lastDataUploadTime = DeviceUtils.formatTimestamp(new Timestamp(System.currentTimeMillis()));
        ManagerProvider accessor = application.getAccountService();
        PreferenceStore2 prefStore = accessor.getPreferenceStore();
        prefStore.updateString("LAST_DATA_UPLOAD_TIME", lastDataUploadTime);
        Logger3.debug(logTag, "Last data upload time :", lastDataUploadTime);
        // An unknown id leaves the CRCs unsaved, so the same content is sent again next time.
        if (!pendingRequests.contains(requestId)) {
            Logger3.error(logTag, "invalid reqId");
        } else {
            pendingRequests.remove(requestId);
            removePendingIntent("INITIAL_UPLOAD_INTENT");
            prefStore.putInt("InitialUploadCompleted", 1);
            failureCount = 0;
            // Saving these CRCs is what later lets addMessageToPayload skip unchanged messages of
            // the same type.
            accessor.getSyncState().saveState(crcStrings, crcValues);

            // Removes the stored location item with the first item's timestamp.
            if (locationMessageTimeStamp != null) {
                accessor.getItemStore().removeItem(locationMessageTimeStamp);
            }

            // Copy the last doc and app collection times to their uploaded-time keys.
            String timeStamp = prefStore.getString("LastDocResultsCollectionTime");
            if (timeStamp != null) {
                prefStore.updateString("LastDocResultsuploadedTime", timeStamp);
            }

            timeStamp = prefStore.getString("LastAppResultsCollectionTime");
            if (timeStamp != null) {
                prefStore.updateString("LastAppResultsUploadedTime", timeStamp);
            }

            ControlApplication controlApp = ControlApplication.getInstance();
            CollectionListener reportService = controlApp.getReportService();
            reportService.onUploadCompleted();
            Logger3.info(logTag, "Upload successful for reqId: ", requestId);
        }
    }


    /**
     * Deflates the bytes at best compression, returning null on any exception.
     */
    private byte[] compress(byte[] payload) {
        try {
            Deflater deflater = new Deflater();
            deflater.setLevel(Deflater.BEST_COMPRESSION);
            InputStream in = new ByteArrayInputStream(payload);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DeflaterOutputStream dios = new DeflaterOutputStream(baos, deflater);
            int singleByte;
            while ((singleByte = in.read()) != -1) {
                dios.write(singleByte);
            }
            in.close();
            // Closing the deflater stream writes the final deflate block; reading baos before that
            // would give a truncated stream.
            dios.close();
            // The Deflater was supplied by the caller, so the stream does not release it; end
            // frees its native memory.
            deflater.end();
            baos.close();
            return baos.toByteArray();
        } catch (Exception e) {
            Logger3.warn(logTag, e, "Exception while compressing data ");
            return null;
        }
    }


    /**
     * Cancels every in-flight request in the queue and clears the set so new uploads are no longer
     * postponed.
     */
    @Override
    public void showError() {
        try {
            Logger3.warn(logTag, "Executing upload service reset");
            HttpRequestQueue scheduler = HttpRequestQueue.getInstance();
            for (String requestId : pendingRequests) {
                scheduler.cancelRequest(requestId);
            }
            pendingRequests.clear();
        } catch (Exception e) {
            Logger3.warn(logTag, e);
        }
    }

    /**
     * The high-priority upload runs only after the initial upload timer is gone, which happens on
     * success, after five errors, or when it was never scheduled.
     */
    @Override
    public void clearNotifications() {
        PendingIntent pendingIntent = getPendingIntent("INITIAL_UPLOAD_INTENT");

        if (pendingIntent == null) {
            postponeHighPriorityUpload();
        } else {
            Logger3.info(logTag, "Not uploading initial data since initial upload didnt complete");
        }

    }

    /**
     * Works out the in-network upload interval in milliseconds and arms a repeating
     * DATA_UPLOAD_INTENT with it.
     */
    @Override
    public void onRetry() {
        ControlApplication controlApp = getControlApplication();
        long inNetworkDataUpdateInterval = -1;
        long inNetworkDataUpdateIntervalFromPolicy = -1;
        PolicyConfig policy_config = controlApp.getDeviceRegistry().getPolicyConfig();
        PolicyUiController regMgr = controlApp.getDeviceRegistry();
        DeviceStatus deviceRegInfo = null;
        if (regMgr.getRegistrationStore() != null) {
            deviceRegInfo = regMgr.getRegistrationStore().getDeviceRegistration();
        }

        if (deviceRegInfo != null) {
            inNetworkDataUpdateInterval = deviceRegInfo.getDataUploadInterval();
        }
        inNetworkDataUpdateIntervalFromPolicy = policy_config.parseIntPolicy("UPDATE_PLC",
            "IN_NETWORK_DATA_UPLOAD_INTERVAL");
        // The registration value is used as is, while the policy value is multiplied by 1000; the
        // debug log divides by 1000 again.
        if (inNetworkDataUpdateInterval == -1) {
            inNetworkDataUpdateInterval = inNetworkDataUpdateIntervalFromPolicy * 1000;
        }

        AppSettings stHandler = ContainerContext.getInstance().getStatusHandler();

        // When SMS OTA is enabled, a set upload interval overrides both sources.
        if (stHandler.getSmsOtaSettings().isEnabled()) {
            int inNetworkDataUploadIntervalSmsOtaOn = stHandler.getUploadIntervalSettings().getInterval();
            if (inNetworkDataUploadIntervalSmsOtaOn != -1) {
                inNetworkDataUpdateInterval = inNetworkDataUploadIntervalSmsOtaOn * 1000;
            }
        }

        Logger3.debug(logTag, "Resetting in network upload interval " + (inNetworkDataUpdateInterval / 1000));
        // First firing is 180000 ms past one interval; e.g. policy 3600 gives 3600000 and a first
        // trigger 3780000 ms after elapsedRealtime.
        if (inNetworkDataUpdateInterval != -1111111111L) {
            PendingIntent pendingDataIntent = IntentLauncher.scheduleAction(controlApp, SystemClock.elapsedRealtime() + inNetworkDataUpdateInterval + 180000L, inNetworkDataUpdateInterval,
                "DATA_UPLOAD_INTENT", UploadIntentHandler.class);
            putPendingIntent("DATA_UPLOAD_INTENT", pendingDataIntent);
        }
    }

    /**
     * Works out the TEM upload interval the same way as onRetry and arms a repeating
     * TEM_UPLOAD_DATA_USAGE_INTENT.
     */
    @Override
    public void startUpdate() {
        ControlApplication controlApp = getControlApplication();
        long TEM_DATA_UPLOAD_INTERVAL = -1;
        long TEM_DATA_UPLOAD_INTERVAL_FROM_POLICY = -1;
        PolicyConfig policy_config = controlApp.getDeviceRegistry().getPolicyConfig();
        PolicyUiController regMgr = controlApp.getDeviceRegistry();

        DeviceStatus deviceRegInfo = null;
        if (regMgr.getRegistrationStore() != null) {
            deviceRegInfo = regMgr.getRegistrationStore().getDeviceRegistration();
        }
        if (deviceRegInfo != null) {
            TEM_DATA_UPLOAD_INTERVAL = deviceRegInfo.getTemUploadInterval();
        }

        TEM_DATA_UPLOAD_INTERVAL_FROM_POLICY = policy_config.parseIntPolicy("UPDATE_PLC", "TEM_DATA_UPLOAD_INTERVAL");

        // Without a registration value, the policy value in seconds is turned into milliseconds.
        if (TEM_DATA_UPLOAD_INTERVAL == -1)
            TEM_DATA_UPLOAD_INTERVAL = TEM_DATA_UPLOAD_INTERVAL_FROM_POLICY * 1000;
        Logger3.debug(logTag, "Updating TEM Data Message Upload Timer to :" + TEM_DATA_UPLOAD_INTERVAL);

        AppSettings stHandler = ContainerContext.getInstance().getStatusHandler();
        if (stHandler.getSmsOtaSettings().isEnabled()) {
            int inNetworkDataUploadIntervalSmsOtaOn = stHandler.getUploadIntervalSettings().getInterval();
            if (inNetworkDataUploadIntervalSmsOtaOn != -1) {
                TEM_DATA_UPLOAD_INTERVAL = inNetworkDataUploadIntervalSmsOtaOn * 1000;
            }
        }

        if (TEM_DATA_UPLOAD_INTERVAL != -1111111111L) {
            // No extra delay is added here, and the intent is registered with the certificate
            // service rather than stored in this scheduler.
            PendingIntent pendingDataUploadIntent = IntentLauncher.scheduleAction(controlApp, SystemClock.elapsedRealtime() + TEM_DATA_UPLOAD_INTERVAL, TEM_DATA_UPLOAD_INTERVAL,
                "TEM_UPLOAD_DATA_USAGE_INTENT", TEMIntentHandler.class);
            CertificateService certStoreService = controlApp.getCertificateService();
            certStoreService.registerPendingIntent("TEM_UPLOAD_DATA_USAGE_INTENT", pendingDataUploadIntent);
        }
    }

    //Adds a message to final payload being uploaded to the server and returns the length of the message that has been added.
    private int addMessageToPayload(DeviceDataUploader uploader, UploadMessage message, String messageString, Map<String, String> crcStrings,
        Map<String, Long> crcValues, StringBuffer uploadingMessagesTracker, List<UploadMessage> locationItems, UploadConfig uploadConfig) {
        int result = 0;
        ControlApplication controlApp = ControlApplication.getInstance();
        ManagerProvider accessor = controlApp.getAccountService();
        SyncState syncState = accessor.getSyncState();
        // The CRC is taken over the content before placeholders are filled, so a change in
        // placeholder values alone does not cause an upload.
        long newCrc = DeviceUtils.computeCrc32(messageString.getBytes());
        long oldCrc = syncState.getTimestamp(message.getType());
        Logger3.debug(logTag, "Old CRC: " + oldCrc, "New CRC: " + newCrc);
        // A stored value of 0 means this type has no saved CRC; the batch is then raised to
        // priority 1, and uploadConfig carries that into later batches of the same call.
        if (oldCrc == 0) {
            uploadConfig.priority = 1;
        }
        // Maps are filled before adding so the response handler can save them; they are undone
        // below if the uploader refuses the message.
        if (oldCrc != newCrc) {
            crcStrings.put(message.getType(), Long.toString(newCrc));
            crcValues.put(message.getType(), newCrc);
            Logger3.debug(logTag, "Uploading ", message.getType());

            uploadingMessagesTracker.append(message.getType()).append(",");

            if ("LocationListInformation".equals(message.getType())) {
                // The location message is sent with its time in seconds; e.g. 1700000000123 ms
                // becomes 1700000000.
                long timeFromString = DeviceUtils.parseTimestamp(message.getTimestamp()).getTime();
                timeFromString = (timeFromString / 1000);
                messageString = replacePlaceholders(message.getType(), message.getContent());
                result = uploader.sendDeviceDataAt(message.getType(), messageString, timeFromString);
                uploadConfig.locationTimestamp = getFirstTimestamp(locationItems);
            } else {
                messageString = replacePlaceholders(message.getType(), message.getContent());
                result = uploader.sendDeviceData(message.getType(), messageString);
            }
            // A zero size means the uploader did not take the message, so its CRCs are removed and
            // it will be retried later.
            if (result == 0) {
                Logger3.error(logTag, "message was not added to the payload");
                crcStrings.remove(message.getType());
                crcValues.remove(message.getType());
            }
        } else {
            Logger3.info(logTag, "CRC match detected, skipping upload: ", message.getType());
        }
        return result;
    }

    /**
     * Compresses the uploader's payload and logs the space saved; a null payload is passed
     * through.
     */
    private byte[] buildPayload(DeviceDataUploader uploader, String reqId) {
        byte[] payload = uploader.getPayload();
        if (payload != null) {
            int initialSize = payload.length;
            payload = compress(payload);
            int finalSize = payload.length;
            int ratio = 0;
            if (initialSize != 0)
                ratio = 100 - ((finalSize * 100) / initialSize);
            Logger3.debug(logTag, "Outstream: Payload size for :" + reqId + ": Compression ratio " + ratio + " Initial size(bytes) " + initialSize
                + " Compressed size(bytes) " + finalSize);
        }
        return payload;
    }

    /**
     * Returns true when the compressed batch exceeds 51200 bytes, and rewrites uploadedMessages to
     * hold only what the caller should drop from the queue.
     */
    private boolean checkPayloadSize(int payloadSize, List<UploadMessage> uploadedMessages, UploadConfig uploadConfig) {
        boolean retryPayload = false;
        if (payloadSize > 51200) {
            Logger3.debug(logTag, "PAYLOAD COMPRESSED SIZE EXCEEDED MAX SIZE LIMIT WITH SIZE : " + payloadSize);
            // With several messages, every message of 512000 or fewer characters is taken out of
            // the list and stays queued for a smaller batch; i-- offsets the shift after each
            // remove.
            if (uploadedMessages.size() > 1) {
                for (int i = 0; i < uploadedMessages.size(); i++) {
                    if (uploadedMessages.get(i).getContent().length() > 512000)
                        continue;
                    uploadedMessages.remove(i);
                    i--;
                }

                // Each oversized pass cuts the cap by a quarter, e.g. 512000, 384000, 288000.
                uploadConfig.maxPayloadSize *= 0.75F;
                Logger3.debug(logTag, "Reducing Payload size to :" + uploadConfig.maxPayloadSize);
            } else {
                // A single message that still compresses too large is left in the list and so
                // dropped, and the cap goes back to full size.
                uploadConfig.maxPayloadSize = 512000;
                Logger3.debug(logTag, "Only one message is detected and let that be removed from list");
            }
            retryPayload = true;
        } else {
            // A batch within the limit restores the full cap for the next batch.
            uploadConfig.maxPayloadSize = 512000;
        }
        return retryPayload;
    }

    /**
     * Submits the compressed batch as deviceinfo.xml with priority-based parameters, then records
     * the id so later uploads wait for its result.
     */
    private void sendPayload(Map<String, String> crcStrings, Map<String, Long> crcValues, String requestId, byte[] compressedData, UploadConfig uploadConfig) {
        String serverUrl = ServerRequests.getUploadServer(application);
        Map<String, String> params = ServerRequests.buildMessageUploadParams(uploadConfig.priority);

        ServerRequest request = MultipartUploadRequest.createMultipartUploadRequest(
            requestId, serverUrl, new UploadResponseHandler(this, crcStrings, crcValues, uploadConfig.locationTimestamp),
            params, "deviceinfo.xml", compressedData);
        HttpRequestQueue.getInstance().submit(request, 1);
        // The id is added after submit, and its presence is what onUploadSuccess checks before
        // saving CRCs.
        pendingRequests.add(requestId);
    }


}
