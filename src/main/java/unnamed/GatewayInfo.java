/*
 * Mutable record of one gateway's connection settings, credentials, tokens and state, converted
 * between three forms. It is built from server GatewayDetails, read from a database Cursor, and
 * written out as ContentValues using the same column names. Enums are stored by ordinal and
 * booleans as 1 or 0. fromCursor and toContentValues must therefore stay in step with each other
 * and with the declared order of GatewayMode, UserAuthType and GatewayState. On read, the password
 * is passed through DeviceUtils.decryptValue with the application instance and
 * DeviceUtils.getUsername().
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360GatewayConnectionInfo;
import com.zalrenex.maas360.android.webservices.resources.v10.gateway.GatewayDetails;

public class GatewayInfo {

    private String guid;
    private GatewayMode gatewayMode;
    private String name;
    private String url;
    private UserAuthType userAuthType;
    private String relayAuthToken;
    private String gatewayAuthToken;
    private long relayAuthTokenExpiration;
    private long gatewayAuthTokenExpiration;
    private String sessionKey;
    private String initVector;
    private String certificate;
    private String username;
    private String password;
    private String domain;
    private String appPackageName;
    private MaaS360GatewayConnectionInfo.GatewayState state;
    private boolean shouldFetchDetails;
    private boolean cacheCredentials;

    /**
     * Leaves every field at its default; fromCursor starts from this and fills the fields through
     * setters.
     */
    public GatewayInfo() {}

    /**
     * The mode text must equal an enum name exactly. "RELAY" takes the relay URL, "DIRECT" takes
     * the direct URL, and any other text leaves both gatewayMode and url null. Tokens, keys and
     * credentials stay null, and state starts as NOT_CONNECTED.
     */
    public GatewayInfo(GatewayDetails details) {
        name = details.getName();
        guid = details.getGuid();
        if (GatewayMode.RELAY.toString().equals(details.getGatewayMode())) {
            gatewayMode = GatewayMode.RELAY;
            url = details.getRelayUrl();
        } else if (GatewayMode.DIRECT.toString().equals(details.getGatewayMode())) {
            gatewayMode = GatewayMode.DIRECT;
            url = details.getDirectUrl();
        }
        // Any text other than exactly "LDAP", including null, falls back to AD.
        if (UserAuthType.LDAP.toString().equals(details.getUserAuthType())) {
            userAuthType = UserAuthType.LDAP;
        } else {
            userAuthType = UserAuthType.AD;
        }
        certificate = details.getCertificate();
        state = MaaS360GatewayConnectionInfo.GatewayState.NOT_CONNECTED;
        shouldFetchDetails = false;
        cacheCredentials = false;
    }

    /**
     * Reads the row the cursor is currently positioned on. Every listed column is looked up by
     * name on each call.
     */
    public static GatewayInfo fromCursor(Cursor cursor) {
        GatewayInfo gatewayInfo = new GatewayInfo();
        gatewayInfo.setGuid(cursor.getString(cursor.getColumnIndex("GUID")));
        // Maps a stored ordinal back to its constant: 0 gives RELAY and 1 gives DIRECT. A value
        // outside the enum's range throws ArrayIndexOutOfBoundsException.
        gatewayInfo.setGatewayMode(GatewayMode.values()[cursor.getInt(cursor.getColumnIndex(
                "GATEWAY_MODE"))]);
        gatewayInfo.setName(cursor.getString(cursor.getColumnIndex("NAME")));
        gatewayInfo.setUrl(cursor.getString(cursor.getColumnIndex("URL")));
        gatewayInfo.setUserAuthType(UserAuthType.values()[cursor.getInt(cursor.getColumnIndex(
                "USER_AUTH_TYPE"))]);
        gatewayInfo.setCertificate(
                cursor.getString(cursor.getColumnIndex("CERTIFICATE")));
        gatewayInfo.setRelayAuthToken(
                cursor.getString(cursor.getColumnIndex("RELAY_AUTH_TOKEN")));
        gatewayInfo.setGatewayAuthToken(
                cursor.getString(cursor.getColumnIndex("GATEWAY_AUTH_TOKEN")));
        gatewayInfo.setRelayAuthTokenExpiration(cursor.getLong(
                cursor.getColumnIndex("RELAY_AUTH_TOKEN_EXPIRATION")));
        gatewayInfo.setGatewayAuthTokenExpiration(cursor.getLong(
                cursor.getColumnIndex("GATEWAY_AUTH_TOKEN_EXPIRATION")));
        gatewayInfo.setSessionKey(
                cursor.getString(cursor.getColumnIndex("SESSION_KEY")));
        gatewayInfo.setInitVector(
                cursor.getString(cursor.getColumnIndex("INIT_VECTOR")));
        gatewayInfo.setUsername(
                cursor.getString(cursor.getColumnIndex("USERNAME")));
        gatewayInfo.setDomain(cursor.getString(cursor.getColumnIndex("DOMAIN")));
        gatewayInfo.setState(MaaS360GatewayConnectionInfo.GatewayState.values()[cursor.getInt(
                cursor.getColumnIndex("STATE"))]);
        // Only a stored 1 counts as true; 0 and any other number read as false.
        if (cursor.getInt(cursor.getColumnIndex("SHOULD_FETCH_DETAILS")) == 1) {
            gatewayInfo.setShouldFetchDetails(true);
        } else {
            gatewayInfo.setShouldFetchDetails(false);
        }
        if (cursor.getInt(cursor.getColumnIndex("CACHE_CREDENTIALS")) == 1) {
            gatewayInfo.setCacheCredentials(true);
        } else {
            gatewayInfo.setCacheCredentials(false);
        }
        // Assigned directly to the field because the class has no setter for it.
        gatewayInfo.appPackageName = cursor.getString(
                cursor.getColumnIndex("APP_PACKAGE_NAME"));
        // Decryption runs only for a non-empty stored value. If it fails, the error is logged and
        // the password stays null, so the rest of the record still loads.
        String password = cursor.getString(cursor.getColumnIndex("PASSWORD"));

        try {
            if (!TextUtils.isEmpty(password)) {
                gatewayInfo.setPassword(DeviceUtils
                        .decryptValue(ControlApplication.getInstance(), password,
                                DeviceUtils.getUsername()));
            }
        } catch (Exception e) {
            Logger3.error("GatewayInfo", "Error decrypting password");
        }
        return gatewayInfo;
    }

    /**
     * gatewayMode, userAuthType and state must be set, because calling ordinal() on a null one
     * throws NullPointerException.
     */
    public ContentValues toContentValues() {
        ContentValues gatewayValues = new ContentValues();
        gatewayValues.put("GUID", guid);
        gatewayValues.put("GATEWAY_MODE", gatewayMode.ordinal());
        gatewayValues.put("NAME", name);
        gatewayValues.put("URL", url);
        gatewayValues.put("USER_AUTH_TYPE", userAuthType.ordinal());
        gatewayValues.put("CERTIFICATE", certificate);
        gatewayValues.put("RELAY_AUTH_TOKEN", relayAuthToken);
        gatewayValues.put("GATEWAY_AUTH_TOKEN", gatewayAuthToken);
        gatewayValues.put("RELAY_AUTH_TOKEN_EXPIRATION", relayAuthTokenExpiration);
        gatewayValues
                .put("GATEWAY_AUTH_TOKEN_EXPIRATION", gatewayAuthTokenExpiration);
        gatewayValues.put("SESSION_KEY", sessionKey);
        gatewayValues.put("INIT_VECTOR", initVector);
        gatewayValues.put("USERNAME", username);
        gatewayValues.put("PASSWORD", password);
        gatewayValues.put("DOMAIN", domain);
        gatewayValues.put("STATE", state.ordinal());
        // Booleans are written as 1 or 0, matching the == 1 checks in fromCursor.
        gatewayValues.put("SHOULD_FETCH_DETAILS", shouldFetchDetails ? 1 : 0);
        gatewayValues.put("CACHE_CREDENTIALS", cacheCredentials ? 1 : 0);
        gatewayValues.put("APP_PACKAGE_NAME", appPackageName);
        return gatewayValues;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public GatewayMode getGatewayMode() {
        return gatewayMode;
    }

    /**
     * Returns the same field as getGatewayMode.
     */
    public GatewayMode getMode() {
        return gatewayMode;
    }

    public void setGatewayMode(GatewayMode gatewayMode) {
        this.gatewayMode = gatewayMode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public UserAuthType getUserAuthType() {
        return userAuthType;
    }

    public void setUserAuthType(UserAuthType userAuthType) {
        this.userAuthType = userAuthType;
    }

    public String getRelayAuthToken() {
        return relayAuthToken;
    }

    public void setRelayAuthToken(String relayAuthToken) {
        this.relayAuthToken = relayAuthToken;
    }

    public String getGatewayAuthToken() {
        return gatewayAuthToken;
    }

    public void setGatewayAuthToken(String gatewayAuthToken) {
        this.gatewayAuthToken = gatewayAuthToken;
    }

    public void setRelayAuthTokenExpiration(long relayAuthTokenExpiration) {
        this.relayAuthTokenExpiration = relayAuthTokenExpiration;
    }

    public void setGatewayAuthTokenExpiration(long gatewayAuthTokenExpiration) {
        this.gatewayAuthTokenExpiration = gatewayAuthTokenExpiration;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public String getInitVector() {
        return initVector;
    }

    public void setInitVector(String initVector) {
        this.initVector = initVector;
    }

    public String getCertificate() {
        return certificate;
    }

    public void setCertificate(String certificate) {
        this.certificate = certificate;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public MaaS360GatewayConnectionInfo.GatewayState getState() {
        return state;
    }

    public void setState(MaaS360GatewayConnectionInfo.GatewayState state) {
        this.state = state;
    }

    public boolean isShouldFetchDetails() {
        return shouldFetchDetails;
    }

    public void setShouldFetchDetails(boolean shouldFetchDetails) {
        this.shouldFetchDetails = shouldFetchDetails;
    }

    public boolean isCacheCredentials() {
        return cacheCredentials;
    }

    public void setCacheCredentials(boolean cacheCredentials) {
        this.cacheCredentials = cacheCredentials;
    }

    /**
     * Returns false for a null or empty url. For example, GatewayDetails with an unmatched mode
     * leave url null, so this returns false.
     */
    public boolean hasUrl() {
        return !TextUtils.isEmpty(url);
    }
}
