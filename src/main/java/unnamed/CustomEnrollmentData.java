package unnamed;

/**
 * The inner custom data of a bulk enrollment payload, read from JSON by Gson: the user's email
 * address and domain and how the device is owned (for example "Corporate Shared").
 */
public class CustomEnrollmentData {

    private String emailAddress;

    private String domain;

    private String deviceOwnership;

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getDomain() {
        return domain;
    }

    public String getDeviceOwnership() {
        return deviceOwnership;
    }
}
