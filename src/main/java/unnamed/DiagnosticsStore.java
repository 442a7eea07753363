package unnamed;

import java.util.Map;

/**
 * Gateway settings for the browser: the gateway id, its attributes and the identity certificate
 * data that the browser uses to reach it, with the log the policy writes through.
 */
public interface DiagnosticsStore extends GatewayBrowserPayload {

    String getGatewayId();

    Map<String, String> getGatewayAttributes();

    String getGatewayIdCert();

    String getIdCertClient();

    void reset();

    void log(int level, String tag, String msg);

    /** The browser gateway payload has no workplace account setting, so none is set here. */
    default boolean isWorkplaceAccountPolicySet() {
        return false;
    }
}
