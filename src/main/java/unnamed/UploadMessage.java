package unnamed;

/**
 * One message waiting in an upload queue: its type and data, when it was created and last sent,
 * whether it was uploaded ("true"/"false") and the error of the last try.
 */
public class UploadMessage {

    private int priority;
    private final String messageType;
    private final String messageData;
    private final String messageCreationTime;
    private String lastMessageUploadTime;
    private String messageUploadStatus;
    private int errorCode;
    private String errorDescription;

    /** A new message, created now and not uploaded yet. */
    public UploadMessage(String messageType, String messageData) {
        this(0, messageType, messageData, DeviceUtils.currentGmtTimeString(), "", "false", 0, "");
    }

    public UploadMessage(int priority, String messageType, String messageData, String messageCreationTime,
                         String lastMessageUploadTime, String messageUploadStatus, int errorCode,
                         String errorDescription) {
        this.priority = priority;
        this.messageType = messageType;
        this.messageData = messageData;
        this.messageCreationTime = messageCreationTime;
        this.lastMessageUploadTime = lastMessageUploadTime;
        this.messageUploadStatus = messageUploadStatus;
        this.errorCode = errorCode;
        this.errorDescription = errorDescription;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getMessageType() {
        return messageType;
    }

    /** The message type, under the name the upload service reads it by. */
    public String getType() {
        return messageType;
    }

    /** The message data, under the name the upload service reads it by. */
    public String getContent() {
        return messageData;
    }

    /** When the message was created, under the name the upload service reads it by. */
    public String getTimestamp() {
        return messageCreationTime;
    }

    public String getMessageData() {
        return messageData;
    }

    public String getMessageCreationTime() {
        return messageCreationTime;
    }

    public String getLastMessageUploadTime() {
        return lastMessageUploadTime;
    }

    public String getMessageUploadStatus() {
        return messageUploadStatus;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return errorDescription;
    }
}
