/*
 * Static helpers for location reporting. uploadLocation builds a check-in XML from a fix and skips
 * it when the report service says it is unchanged for this message type. Otherwise it puts the XML
 * on the location queue and starts the upload service with a high-priority action, unless
 * Wi-Fi-only sending is set and not allowed. The other helpers compute an accuracy threshold from
 * geozone radii, tell whether any gateway source is configured, and store the last GPS fix in
 * preferences.
 */
package unnamed;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.services.intenthandlers.UploadIntentHandler;

import java.util.Map;

public class LocationUploader {
    private static final String TAG = LocationUploader.class.getSimpleName();

    /**
     * Returns the smaller of currentMin and 80% of each zone's radius in metres. For example, a
     * zone whose range converts to 1000 m gives 800, so with currentMin 900 the result is 800; an
     * empty map returns currentMin unchanged.
     */
    public static float getMinimumAccuracy(Map<String, GeoZone> geozones, float currentMin) {
        float min = currentMin;
        for (GeoZone geoZone : geozones.values()) {
            float radiusInMeters = GeoUtils.milesToMeters(geoZone.getRange()) * 0.8F;
            if (radiusInMeters < min){
                min = radiusInMeters;
            }
        }
        return min;
    }

    public static boolean hasRegionalGateways(ControlApplication application) {
        PreferenceStore2 preferenceStore = application.getAccountService().getPreferenceStore();
        
        boolean hasCorporateGateway = !application.getProfileProvider().getCorporateGateways().getEntries().isEmpty();
        boolean hasRegionalGateway = !application.getProfileProvider().getRegionalGateways().getEntries().isEmpty();
        boolean regionalGatewayAvailable = preferenceStore.getBoolean("MEG_DOCS_REGIONAL_GATEWAYS_AVAILABLE", false);
        // True when the profile has corporate or regional gateway entries, or when the preference
        // flag is set; the flag defaults to false when absent.
        return hasCorporateGateway || hasRegionalGateway || regionalGatewayAvailable;
    }

    public static void uploadLocation(ControlApplication application, Location location,
                                      String statusGUID, int entityStatus, String gzIdString, boolean setSendOnWifi, boolean sendOnWifi, boolean withholdLocationInStatusTwo) {
        Logger3.info(TAG, "Creating Upload Data");
        String uploadType = "LocationListInformation";
        try {
            PreferenceStore2 preferenceStore = application.getAccountService().getPreferenceStore();
            String currentTime = DeviceUtils.currentGmtTimeString();
            // For status 2 the last checked-in status id is sent instead of the given one
            if (entityStatus == 2) {
                String uploadString = preferenceStore.getString("lastCheckedInStatusID");
                // With withholdLocationInStatusTwo set, the record carries no location, only
                // status, id, time and geozone ids.
                CheckInRecord checkInRecord = new CheckInRecord(withholdLocationInStatusTwo ? null : location, entityStatus, uploadString, currentTime, gzIdString);
                String checkInXml = new ProximityXmlBuilder().buildProximityXml(checkInRecord);
                // Null or empty XML is skipped without any log line; it is neither queued nor
                // uploaded.
                if (checkInXml != null && !"".equals(checkInXml)) {
                    if (application.getReportService().hasChanged(uploadType, checkInXml)) {
                        Logger3.info(TAG, "Detected different location message");
                        saveUploadInfo(application, uploadType, checkInXml, 1);
                        // The upload starts unless setSendOnWifi is true and sendOnWifi is false;
                        // the message has been added to the queue in both cases.
                        if (!setSendOnWifi || (setSendOnWifi && sendOnWifi)) {
                            Logger3.info(TAG, "location uploading");
                            startUploadService(application);
                        }
                    } else {
                        Logger3.debug(TAG, "Detected same location message. Hence not uploading");
                    }
                }
            } else {
                CheckInRecord checkInRecord = new CheckInRecord(location, entityStatus, statusGUID, currentTime, gzIdString);
                String checkInXml = new ProximityXmlBuilder().buildProximityXml(checkInRecord);
                if (checkInXml != null && !"".equals(checkInXml)) {
                    if (application.getReportService().hasChanged(uploadType, checkInXml)) {
                        Logger3.info(TAG, "Detected different location message");
                        saveUploadInfo(application, uploadType, checkInXml, 1);
                        if (!setSendOnWifi || (setSendOnWifi && sendOnWifi)) {
                            Logger3.info(TAG, "location uploading");
                            startUploadService(application);
                        }
                    } else {
                        Logger3.debug(TAG, "Detected same location message. Hence not uploading");
                    }
                }
            }
        } catch (Exception e) {
            // Failures are logged at debug level and not rethrown, so callers get no signal that
            // anything went wrong.
            Logger3.debug(TAG, e.getMessage());
        }
    }

    /**
     * Queues the message, using the location queue for location messages.
     */
    private static void saveUploadInfo(ControlApplication control, String msgType, String payload, int uploadPriority) {
        UploadMessage msg = new UploadMessage(msgType, payload);
        msg.setPriority(uploadPriority);
        if ("LocationListInformation".equals(msgType)) {
            control.getAccountService().getLocationQueue().addItem(msg);
        } else {
            control.getAccountService().getUploadQueue().add(msg);
        }
    }

    private static void startUploadService(ControlApplication application) {
        // The intent targets UploadIntentHandler directly, and its action marks this as a
        // high-priority upload.
        Intent uploadIntent = new Intent(application, UploadIntentHandler.class);

        uploadIntent.setAction("HIGH_PRIORITY_UPLOAD_INTENT");
        IntentLauncher.startServiceSafely(application, uploadIntent);
    }

    public static void saveLastKnownGpsLocation(ControlApplication application, Location location) {
        PreferenceStore2 preferenceStore = application.getAccountService().getPreferenceStore();
        // Fixes from other providers are ignored, and the provider name is compared without case.
        // Coordinates are stored as decimal strings, together with the current wall-clock time
        // rather than the fix's own time.
        if (LocationManager.GPS_PROVIDER.equalsIgnoreCase(location.getProvider())) {
            preferenceStore.putLong("location.sanitize.lastKnownGPSLocationTime", System.currentTimeMillis());
            preferenceStore.updateString("location.sanitize.lastKnownGPSLocationLatitude", Double.toString(location.getLatitude()));
            preferenceStore.updateString("location.sanitize.lastKnownGPSLocationLongitude", Double.toString(location.getLongitude()));
        }
    }
}
