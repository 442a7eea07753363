/*
 * Declares object identifiers as shared constants, parsed once when the interface is initialized.
 * Implementing classes inherit them, because interface fields are implicitly public, static and
 * final. ASN1ObjectIdentifier rejects a malformed dotted string, so a bad value would make
 * initializing the interface fail.
 */
package unnamed;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * Object identifiers in dotted form. The first six share the prefix 1.2.392.200011.61.1.1. In the
 * others each constant name repeats its arcs with underscores for dots, for example
 * OID_1_3_14_3_2_26 holds "1.3.14.3.2.26".
 */
public interface OidConstants {

    /**
     * The first three sit under arc .1.1 of the shared prefix and the next three under arc .1.3.
     */
    public static final ASN1ObjectIdentifier oidCertType = new ASN1ObjectIdentifier("1.2.392.200011.61.1.1.1.2");
    public static final ASN1ObjectIdentifier oidCertUsage = new ASN1ObjectIdentifier("1.2.392.200011.61.1.1.1.3");
    public static final ASN1ObjectIdentifier oidCertPolicy = new ASN1ObjectIdentifier("1.2.392.200011.61.1.1.1.4");
    public static final ASN1ObjectIdentifier oidKeyUsage = new ASN1ObjectIdentifier("1.2.392.200011.61.1.1.3.2");
    public static final ASN1ObjectIdentifier oidExtension = new ASN1ObjectIdentifier("1.2.392.200011.61.1.1.3.3");
    public static final ASN1ObjectIdentifier oidAlgorithm = new ASN1ObjectIdentifier("1.2.392.200011.61.1.1.3.4");

    public final static ASN1ObjectIdentifier OID_1_3_14_3_2_2 = new ASN1ObjectIdentifier("1.3.14.3.2.2");
    public final static ASN1ObjectIdentifier OID_1_3_14_3_2_3 = new ASN1ObjectIdentifier("1.3.14.3.2.3");
    public final static ASN1ObjectIdentifier OID_1_3_14_3_2_4 = new ASN1ObjectIdentifier("1.3.14.3.2.4");
    public final static ASN1ObjectIdentifier OID_1_3_14_3_2_6 = new ASN1ObjectIdentifier("1.3.14.3.2.6");
    public final static ASN1ObjectIdentifier OID_1_3_14_3_2_7 = new ASN1ObjectIdentifier("1.3.14.3.2.7");
    public final static ASN1ObjectIdentifier OID_1_3_14_3_2_8 = new ASN1ObjectIdentifier("1.3.14.3.2.8");
    public final static ASN1ObjectIdentifier OID_1_3_14_3_2_9 = new ASN1ObjectIdentifier("1.3.14.3.2.9");
    public final static ASN1ObjectIdentifier OID_1_3_14_3_2_17 = new ASN1ObjectIdentifier("1.3.14.3.2.17");
    public final static ASN1ObjectIdentifier OID_1_3_14_3_2_26 = new ASN1ObjectIdentifier("1.3.14.3.2.26");
    public final static ASN1ObjectIdentifier OID_1_3_14_3_2_27 = new ASN1ObjectIdentifier("1.3.14.3.2.27");
    public final static ASN1ObjectIdentifier OID_1_3_14_3_2_29 = new ASN1ObjectIdentifier("1.3.14.3.2.29");
    public final static ASN1ObjectIdentifier OID_1_3_14_7_2_1_1 = new ASN1ObjectIdentifier("1.3.14.7.2.1.1");
}
