package unnamed;

import java.util.Map;

/**
 * Gateway settings for App SDK apps: the gateway id, its attributes and the identity certificate
 * data that apps use to reach it, with the log the policy writes through.
 */
public interface OfflineStore extends ManagedAppSettings {

    String getGatewayId();

    Map<String, String> getGatewayAttributes();

    String getGatewayIdCert();

    String getIdCertClient();

    void reset();

    void log(int logLevel, String tag, String msg);
}
