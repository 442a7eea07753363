/*
 * Holds ASN.1 object identifiers under the NIST arc 2.16.840.1.101.3.4 for use with Bouncy Castle.
 * Each constant is built from its parent with branch, which appends one component, so the suffix
 * in a name spells the added path. Interface fields are implicitly public static final and are
 * initialized once, in declaration order. That is why every parent comes before the constants
 * branched from it.
 */
package unnamed;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public interface OidRegistry3 {

    /* 2.16.840.1.101.3.4  - defined by NIST */
    ASN1ObjectIdentifier NIST_ARC = new ASN1ObjectIdentifier("2.16.840.1.101.3.4");


    /* 2.16.840.1.101.3.4.2  - NIST hashing algorithms */
    ASN1ObjectIdentifier NIST_ARC_2 = NIST_ARC.branch("2");

    /**
     * NIST_ARC_2 plus "1" gives 2.16.840.1.101.3.4.2.1; the next five follow the same way up to
     * .2.6.
     */
    ASN1ObjectIdentifier NIST_ARC_2_1 = NIST_ARC_2.branch("1");
    ASN1ObjectIdentifier NIST_ARC_2_2 = NIST_ARC_2.branch("2");
    ASN1ObjectIdentifier NIST_ARC_2_3 = NIST_ARC_2.branch("3");
    ASN1ObjectIdentifier NIST_ARC_2_4 = NIST_ARC_2.branch("4");
    ASN1ObjectIdentifier NIST_ARC_2_5 = NIST_ARC_2.branch("5");
    ASN1ObjectIdentifier NIST_ARC_2_6 = NIST_ARC_2.branch("6");

    /* 2.16.840.1.101.3.4.1  - NIST encryption algorithms */
    ASN1ObjectIdentifier NIST_ARC_1 = NIST_ARC.branch("1");

    ASN1ObjectIdentifier NIST_ARC_1_1 = NIST_ARC_1.branch("1");
    ASN1ObjectIdentifier NIST_ARC_1_2 = NIST_ARC_1.branch("2");
    ASN1ObjectIdentifier NIST_ARC_1_3 = NIST_ARC_1.branch("3");
    ASN1ObjectIdentifier NIST_ARC_1_4 = NIST_ARC_1.branch("4");
    ASN1ObjectIdentifier NIST_ARC_1_5 = NIST_ARC_1.branch("5");
    ASN1ObjectIdentifier NIST_ARC_1_6 = NIST_ARC_1.branch("6");
    ASN1ObjectIdentifier NIST_ARC_1_7 = NIST_ARC_1.branch("7");
    /**
     * Components need not be contiguous: "21" yields 2.16.840.1.101.3.4.1.21, and the 41 to 47
     * group follows the same rule.
     */
    ASN1ObjectIdentifier NIST_ARC_1_21 = NIST_ARC_1.branch("21");
    ASN1ObjectIdentifier NIST_ARC_1_22 = NIST_ARC_1.branch("22");
    ASN1ObjectIdentifier NIST_ARC_1_23 = NIST_ARC_1.branch("23");
    ASN1ObjectIdentifier NIST_ARC_1_24 = NIST_ARC_1.branch("24");
    ASN1ObjectIdentifier NIST_ARC_1_25 = NIST_ARC_1.branch("25");
    ASN1ObjectIdentifier NIST_ARC_1_26 = NIST_ARC_1.branch("26");
    ASN1ObjectIdentifier NIST_ARC_1_27 = NIST_ARC_1.branch("27");
    ASN1ObjectIdentifier NIST_ARC_1_41 = NIST_ARC_1.branch("41");
    ASN1ObjectIdentifier NIST_ARC_1_42 = NIST_ARC_1.branch("42");
    ASN1ObjectIdentifier NIST_ARC_1_43 = NIST_ARC_1.branch("43");
    ASN1ObjectIdentifier NIST_ARC_1_44 = NIST_ARC_1.branch("44");
    ASN1ObjectIdentifier NIST_ARC_1_45 = NIST_ARC_1.branch("45");
    ASN1ObjectIdentifier NIST_ARC_1_46 = NIST_ARC_1.branch("46");
    ASN1ObjectIdentifier NIST_ARC_1_47 = NIST_ARC_1.branch("47");

    /* 2.16.840.1.101.3.4.3  - NIST signature algorithms */
    ASN1ObjectIdentifier NIST_ARC_3 = NIST_ARC.branch("3");
    /**
     * Signature-arc constants are built the same way; for example, NIST_ARC_3_4 is
     * 2.16.840.1.101.3.4.3.4.
     */
    ASN1ObjectIdentifier NIST_ARC_3_1 = NIST_ARC_3.branch("1");
    ASN1ObjectIdentifier NIST_ARC_3_2 = NIST_ARC_3.branch("2");
    ASN1ObjectIdentifier NIST_ARC_3_3 = NIST_ARC_3.branch("3");
    ASN1ObjectIdentifier NIST_ARC_3_4 = NIST_ARC_3.branch("4");
}
