package unnamed;

/**
 * All six identifiers share the prefix 1.2.392.200011.61.1.1 and are held as m values.
 */
public interface OidConstants {

    public static final m oidCertType = new m("1.2.392.200011.61.1.1.1.2");
    public static final m oidCertUsage = new m("1.2.392.200011.61.1.1.1.3");
    public static final m oidCertPolicy = new m("1.2.392.200011.61.1.1.1.4");
    public static final m oidKeyUsage = new m("1.2.392.200011.61.1.1.3.2");
    public static final m oidExtension = new m("1.2.392.200011.61.1.1.3.3");
    public static final m oidAlgorithm = new m("1.2.392.200011.61.1.1.3.4");

}
