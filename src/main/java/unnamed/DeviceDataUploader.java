package unnamed;

import java.nio.charset.Charset;

/**
 * Builds the deviceinfo.xml payload of one upload batch: a DeviceInfo root with one Message
 * element per record, carrying the record's type, the time for timed records (in seconds) and the
 * record's document as its content. upload() starts a new, empty payload.
 */
public class DeviceDataUploader {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private StringBuilder messages = new StringBuilder();

    /**
     * Starts the next batch; the records added before are dropped.
     */
    public void upload() {
        messages = new StringBuilder();
    }

    /**
     * Returns the length of the document added, 0 when there is none.
     */
    public int sendDeviceData(String type, String document) {
        return addMessage(type, document, -1L);
    }

    public int sendDeviceDataAt(String type, String document, long timeSeconds) {
        return addMessage(type, document, timeSeconds);
    }

    /**
     * Null while no record has been added since upload().
     */
    public byte[] getPayload() {
        if (messages.length() == 0) {
            return null;
        }
        String payload = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><DeviceInfo>" + messages + "</DeviceInfo>";
        return payload.getBytes(UTF8);
    }

    private int addMessage(String type, String document, long timeSeconds) {
        if (DeviceUtils.isNullOrEmpty(type) || DeviceUtils.isNullOrEmpty(document)) {
            return 0;
        }
        String content = stripDeclaration(document);
        messages.append("<Message type=\"").append(escape(type)).append('"');
        if (timeSeconds >= 0) {
            messages.append(" time=\"").append(timeSeconds).append('"');
        }
        messages.append('>').append(content).append("</Message>");
        return document.length();
    }

    /** A document's own XML declaration cannot stand inside the payload. */
    private static String stripDeclaration(String document) {
        String content = document.trim();
        if (content.startsWith("<?xml")) {
            int end = content.indexOf("?>");
            if (end >= 0) {
                content = content.substring(end + 2);
            }
        }
        return content;
    }

    private static String escape(String value) {
        return value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }
}
