/*
 * Object identifier constants, each built once by appending arcs to a parent with branch, so every
 * value shares the OID_ROOT prefix.
 */
package unnamed;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public interface OidRegistry2 {
    /**
     * Parent of every other constant here; changing it changes them all.
     */
    ASN1ObjectIdentifier OID_ROOT = new ASN1ObjectIdentifier("0.4.0.127.0.7");
    /**
     * Appends three arcs: the root followed by 2.2.1, and OID_2_2_1_1 adds one more arc, 1.
     */
    ASN1ObjectIdentifier OID_2_2_1 = OID_ROOT.branch("2.2.1");
    ASN1ObjectIdentifier OID_2_2_1_1 = OID_2_2_1.branch("1");
    ASN1ObjectIdentifier OID_2_2_1_2 = OID_2_2_1.branch("2");
    ASN1ObjectIdentifier OID_2_2_3 = OID_ROOT.branch("2.2.3");
    ASN1ObjectIdentifier OID_2_2_3_1 = OID_2_2_3.branch("1");
    ASN1ObjectIdentifier OID_2_2_3_1_1 = OID_2_2_3_1.branch("1");
    ASN1ObjectIdentifier OID_2_2_3_2 = OID_2_2_3.branch("2");
    ASN1ObjectIdentifier OID_2_2_3_2_1 = OID_2_2_3_2.branch("1");
    ASN1ObjectIdentifier OID_2_2_2 = OID_ROOT.branch("2.2.2");
    ASN1ObjectIdentifier OID_2_2_2_1 = OID_2_2_2.branch("1");
    ASN1ObjectIdentifier OID_2_2_2_1_1 = OID_2_2_2_1.branch("1");
    ASN1ObjectIdentifier OID_2_2_2_1_2 = OID_2_2_2_1.branch("2");
    ASN1ObjectIdentifier OID_2_2_2_1_3 = OID_2_2_2_1.branch("3");
    ASN1ObjectIdentifier OID_2_2_2_1_4 = OID_2_2_2_1.branch("4");

    ASN1ObjectIdentifier OID_2_2_2_1_5 = OID_2_2_2_1.branch("5");
    ASN1ObjectIdentifier OID_2_2_2_1_6 = OID_2_2_2_1.branch("6");
    ASN1ObjectIdentifier OID_2_2_2_2 = OID_2_2_2.branch("2");
    ASN1ObjectIdentifier OID_2_2_2_2_1 = OID_2_2_2_2.branch("1");
    ASN1ObjectIdentifier OID_2_2_2_2_2 = OID_2_2_2_2.branch("2");
    ASN1ObjectIdentifier OID_2_2_2_2_3 = OID_2_2_2_2.branch("3");
    ASN1ObjectIdentifier OID_2_2_2_2_4 = OID_2_2_2_2.branch("4");
    ASN1ObjectIdentifier OID_2_2_2_2_5 = OID_2_2_2_2.branch("5");
    /**
     * Appends four arcs to the root in one step rather than through an intermediate constant.
     */
    ASN1ObjectIdentifier OID_3_1_2_1 = OID_ROOT.branch("3.1.2.1");

}
