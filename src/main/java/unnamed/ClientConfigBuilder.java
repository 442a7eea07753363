package unnamed;

/**
 * Builds the web service client for the MaaS servers from the server URL and the audit context
 * (CSN, billing id and user agent) that goes with every request.
 */
public class ClientConfigBuilder {

    private String serverUrl;
    private RequestAuditContext auditContext;

    public ClientConfigBuilder setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
        return this;
    }

    public ClientConfigBuilder setAuditContext(RequestAuditContext auditContext) {
        this.auditContext = auditContext;
        return this;
    }

    public WebServiceClient build() {
        return new MaaS360WebService(serverUrl, auditContext);
    }
}
