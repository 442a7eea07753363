/*
 * Fixed object identifier constants, each built from its full dotted string.
 */
package unnamed;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public interface PkiOids {

    public static final ASN1ObjectIdentifier OID_ARIB_1_4 = new ASN1ObjectIdentifier("1.2.410.200004.1.4");
    public static final ASN1ObjectIdentifier OID_ARIB_1_7 = new ASN1ObjectIdentifier("1.2.410.200004.1.7");
    public static final ASN1ObjectIdentifier OID_ARIB_1_15 = new ASN1ObjectIdentifier("1.2.410.200004.1.15");
    public static final ASN1ObjectIdentifier OID_ARIB_7_1_1_1 = new ASN1ObjectIdentifier("1.2.410.200004.7.1.1.1");
    public static final ASN1ObjectIdentifier OID_SMIME_24 = new ASN1ObjectIdentifier("1.2.840.113549.1.9.16.0.24");
}
