package unnamed;

/**
 * Defines the types of cert sources we have.
 */
public enum CertSourceType {

    /**
     * Certificates associated with MaaS360 server endpoints.
     */
    MAAS_SERVERS,

    /**
     * Certificates associated with MaaS360 gateway endpoints.
     */
    GATEWAY,

    /**
     * Certificates associated with Workplace apps
     */
    WORKPLACE_APPS,

    /**
     * Certificates associated with SSL Proxy endpoints.
     */
    SSL_PROXY,

    /**
     * Certificates associated with other endpoints.
     */
    OTHER

}
