package unnamed;

/**
 * A certificate in one of the VPN engine's stores: its DER encoding, the id and group (store
 * prefix and name) it is kept under, and its type and property flags.
 */
public class BaseCertificate {
    public byte[] derBlob;
    public String id;
    public String group;
    public int certType;
    public int certProperty;
}
