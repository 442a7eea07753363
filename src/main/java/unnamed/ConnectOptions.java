package unnamed;

/**
 * Options of one connect request: the values that prefill the login prompt, if any.
 */
public class ConnectOptions {
    public Credentials prefill;

    public ConnectOptions(Credentials prefill) {
        this.prefill = prefill;
    }
}
