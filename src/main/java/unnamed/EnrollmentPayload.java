package unnamed;

/**
 * The device custom data of a bulk enrollment payload, read from JSON by Gson: the sign-in
 * credentials and the inner custom data (itself JSON, with "##" in place of ",").
 */
public class EnrollmentPayload {

    private String username;

    private String password;

    private String customData;

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getCustomData() {
        return customData;
    }
}
