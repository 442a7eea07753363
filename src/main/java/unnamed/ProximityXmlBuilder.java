/*
 * Builds a fragment of sibling XML elements from a check-in record's location fields, or returns
 * an empty string when the device is a managed profile owner. Values are joined by string
 * concatenation, so a null getter result becomes the text "null".
 */
package unnamed;

/**
 * Builds proximity xml data.
 */
public class ProximityXmlBuilder {

    private static final String logTag = DeviceUtils.getSimpleClassName(ProximityXmlBuilder.class);

    public String buildProximityXml(CheckInRecord data) {
        StringBuilder buffer = new StringBuilder();

        final boolean isProfileOwner = DeviceUtils.isManagedProfileOwner();
        //Do not send proximity info if it is a managed profile owner
        boolean isLocationRestricted = false;
        if (isProfileOwner) {
            Logger3.info(logTag, "Location is restricted in profile owner");
            isLocationRestricted = true;
        }
        // For a profile owner the buffer stays empty, so an empty string is logged and returned.
        if (!isLocationRestricted) {
            try {
                buffer.append("<latitude>" + data.getLatitude() + "</latitude>");
                buffer.append("<longitude>" + data.getLongitude() + "</longitude>");
                // The eventTimestamp element takes the record's note, the detection mechanism
                // takes its zone id, and the last-checked-in element takes its group id.
                buffer.append("<eventTimestamp>" + data.getNote() + "</eventTimestamp>");
                buffer.append("<locationDetectionMechanism>" + data.getZoneId() + "</locationDetectionMechanism>");
                buffer.append("<status>" + data.getStatus() + "</status>");
                buffer.append("<lastCheckedInLocId>" + data.getGroupId() + "</lastCheckedInLocId>");
                buffer.append("<accuracy>" + data.getAccuracy() + "</accuracy>");
            } catch (Exception e) {
                Logger3.error(logTag, e, "Exception collecting proxmity upload data");
                // Any exception discards the partial fragment. For example, a null record throws
                // on the first getter call and yields "".
                return "";
            }
        }
        String proximityData = buffer.toString();
        Logger3.debug(logTag, proximityData);
        return proximityData;
    }
}
