/*
 * Mutable holder for the hardware id, account id and user agent that the web service client reads
 * every time it builds a request, so a setter call affects every later request sent through a
 * client that shares this object.
 */
package unnamed;

public class RequestAuditContext {

    private String hardwareId;
    private String accountId;
    private String userAgent;


    public RequestAuditContext(String hardwareId, String accountId, String userAgent) {
        this.hardwareId = hardwareId;
        this.accountId = accountId;
        this.userAgent = userAgent;
    }

    public String getHardwareId() {
        return hardwareId;
    }

    public String getAccountId() {
        return accountId;
    }


    public void setHardwareId(String hardwareId) {
        this.hardwareId = hardwareId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }


    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }


    public String getUserAgent() {
        return userAgent;
    }
}
