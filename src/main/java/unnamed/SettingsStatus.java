/*
 * Value object for one setting's result: its type, id, status code and an optional error code.
 * These can be set only through the constructors, since the fields are private and have no
 * setters.
 */
package unnamed;

public class SettingsStatus {
    private int id;
    private String settingType;
    private String settingId;
    private int statusCode;
    /**
     * An error code of 0 is treated as "no error" by toString; the three-argument constructor
     * leaves it at 0.
     */
    private int errorCode;

    public SettingsStatus() {
    }

    public SettingsStatus(String settingType, String settingId, int statusCode) {
        this.settingType = settingType;
        this.settingId = settingId;
        this.statusCode = statusCode;
    }

    public SettingsStatus(String settingType, String settingId, int statusCode, int errorCode) {
        this.settingType = settingType;
        this.settingId = settingId;
        this.statusCode = statusCode;
        this.errorCode = errorCode;
    }

    public String getSettingType() {
        return settingType;
    }

    public String getSettingId() {
        return settingId;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public String toString() {
        // The error code is appended only when non-zero; for example, 5 adds ", errorcode=5"
        // before the closing bracket.
        if (errorCode == 0)
            return "SettingsStatus [id=" + id + ", settingType=" + settingType
                    + ", settingId=" + settingId + ", statusCode=" + statusCode
                    + "]";
        else
            return "SettingsStatus [id=" + id + ", settingType=" + settingType
                    + ", settingId=" + settingId + ", statusCode=" + statusCode
                    + ", errorcode=" + errorCode + "]";
    }

    public int getErrorCode() {
        return errorCode;
    }

}
