/*
 * Holds the fields of one error log event, filled through setters, and toString joins them into
 * one space-separated line for debug output.
 */
package unnamed;

import java.sql.Timestamp;

public class ErrorLogEntry {

    Timestamp eventTime;
    int errorCode;

    String packageDetails;
    String className;
    String methodName;
    String errorMessage;

    public void setPackageDetails(String packageDetails) {
        this.packageDetails = packageDetails;
    }

    public void setErrorCode(int eventId) {
        this.errorCode = eventId;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setEventTime(Timestamp eventTime) {
        this.eventTime = eventTime;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    @Override
    public String toString() {

        // Optional parts are skipped when DeviceUtils.isNotEmpty rejects them, but the code is
        // always written. For example, code 42 with class Foo gives "42 Class Name=Foo " with a
        // trailing space.
        StringBuffer dbgMsgBuf = new StringBuffer();

        // The time is printed in the default locale and time zone, and only when it has been set.
        if (eventTime != null) {
            dbgMsgBuf.append("Event Time(local time)=")
                    .append(eventTime.toLocaleString()).append(" ");
        }

        // Event ID.
        dbgMsgBuf.append(Integer.toString(errorCode)).append(" ");

        // Not mandatory
        if (DeviceUtils.isNotEmpty(packageDetails)) {
            dbgMsgBuf.append("Package details=").append(packageDetails)
                    .append(" ");
        }

        if (DeviceUtils.isNotEmpty(className)) {
            dbgMsgBuf.append("Class Name=").append(className).append(" ");
        }

        if (DeviceUtils.isNotEmpty(methodName)) {
            dbgMsgBuf.append("Method Name=").append(methodName).append(" ");
        }

        if (DeviceUtils.isNotEmpty(errorMessage)) {
            dbgMsgBuf.append("Error Message=").append(errorMessage)
                    .append(" ");
        }

        return dbgMsgBuf.toString();
    }

}
