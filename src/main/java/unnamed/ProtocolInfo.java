package unnamed;

/**
 * One tunnel protocol of a connection (for example TLS or DTLS) with its state, cipher and
 * compression, and whether it carries the traffic now.
 */
public class ProtocolInfo {
    public String state;
    public String protocol;
    public String cipher;
    public String compression;
    public boolean isActive;
}
