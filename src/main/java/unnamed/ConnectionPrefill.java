package unnamed;

/**
 * Values given in a connect request (for example in a URI) to prefill the login prompt.
 */
public class ConnectionPrefill extends JniHashMap {
}
