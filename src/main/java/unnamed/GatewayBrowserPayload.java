package unnamed;

/**
 * Gateway settings read from the browser gateway payload.
 */
public interface GatewayBrowserPayload extends AppConfigSource {

}
