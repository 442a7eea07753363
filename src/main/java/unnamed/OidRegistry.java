/*
 * Gathers ASN.1 object identifiers as shared constants. The PKCS#7 and S/MIME content types are
 * taken from PkcsOids. The rest are built from three root identifiers by appending arcs with
 * ASN1ObjectIdentifier.branch. Every field is implicitly public, static and final, whether or not
 * the modifiers are written.
 */
package unnamed;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * Contains constants for Object Identifiers
 */
public interface OidRegistry {

    /** Base Oid for pkcs7 object data type */
    public static final ASN1ObjectIdentifier pkcs7DataOid = PkcsOids.PKCS7_DATA;
    /** Base Oid for pkcs7 signed data type  */
    public static final ASN1ObjectIdentifier pkcs7SignedDataOid = PkcsOids.PKCS7_SIGNED_DATA;
    /** Base Oid for pkcs7 enveloped data type */
    public static final ASN1ObjectIdentifier pkcs7EnvelopedDataOid = PkcsOids.PKCS7_ENVELOPED_DATA;
    /** Base Oid for pkcs7 sign and enveloped data type */
    public static final ASN1ObjectIdentifier pkcs7SignedAndEnvelopedDataOid = PkcsOids.PKCS7_SIGNED_ENVELOPED_DATA;
    /** Base Oid for pkcs7 digested data type */
    public static final ASN1ObjectIdentifier pkcs7DigestedDataOid = PkcsOids.PKCS7_DIGESTED_DATA;
    /** Base Oid for pkcs7 encrypted data type */
    public static final ASN1ObjectIdentifier pkcs7EncryptedDataOid = PkcsOids.PKCS7_ENCRYPTED_DATA;
    /** The content type that a record of plain data carries (pkcs7DataOid). */
    public static final ASN1ObjectIdentifier firstOid = pkcs7DataOid;

    /**
     * These four S/MIME content types are aliases of PkcsOids values, so they stay equal to what
     * that class defines.
     */
    public static final ASN1ObjectIdentifier smimeAuthDataOid = PkcsOids.SMIME_CT_AUTH_DATA;
    public static final ASN1ObjectIdentifier smimeCt9Oid = PkcsOids.SMIME_CT_9;
    public static final ASN1ObjectIdentifier smimeCt23Oid = PkcsOids.SMIME_CT_23;
    public static final ASN1ObjectIdentifier smimeCt31Oid = PkcsOids.SMIME_CT_31;
    /**
     * branch appends arcs to the parent, so baseOid2 is 1.3.6.1.5.5.7.16.2 and baseOid4 is
     * 1.3.6.1.5.5.7.16.4.
     */
    public static final ASN1ObjectIdentifier baseOid = new ASN1ObjectIdentifier("1.3.6.1.5.5.7.16");
    public static final ASN1ObjectIdentifier baseOid2  = baseOid.branch("2");
    public static final ASN1ObjectIdentifier baseOid4  = baseOid.branch("4");

    /**
     * Each name after OID_ROOT spells the arcs appended to it. For example, OID_2_2_1_1 is
     * 0.4.0.127.0.7.2.2.1.1.
     */
    ASN1ObjectIdentifier OID_ROOT = new ASN1ObjectIdentifier("0.4.0.127.0.7");
    /**
     * A parent must be declared above its children, because a field initializer cannot read a
     * field declared later.
     */
    ASN1ObjectIdentifier OID_2_2_1 = OID_ROOT.branch("2.2.1");
    ASN1ObjectIdentifier OID_2_2_1_1 = OID_2_2_1.branch("1");
    ASN1ObjectIdentifier OID_2_2_1_2 = OID_2_2_1.branch("2");
    ASN1ObjectIdentifier OID_2_2_3 = OID_ROOT.branch("2.2.3");
    ASN1ObjectIdentifier OID_2_2_3_1 = OID_2_2_3.branch("1");
    ASN1ObjectIdentifier OID_2_2_3_1_1 = OID_2_2_3_1.branch("1");
    ASN1ObjectIdentifier OID_2_2_3_2 = OID_2_2_3.branch("2");
    ASN1ObjectIdentifier OID_2_2_3_2_1 = OID_2_2_3_2.branch("1");
    /**
     * The 2.2.2 arc has two sub-arcs, 1 and 2. Sub-arc 1 has children 1 to 6, and sub-arc 2 has
     * children 1 to 5.
     */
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
     * A single four-arc branch built directly under OID_ROOT rather than through an intermediate
     * constant.
     */
    ASN1ObjectIdentifier OID_3_1_2_1 = OID_ROOT.branch("3.1.2.1");

    /* 2.16.840.1.101.3.4  - defined by NIST */
    ASN1ObjectIdentifier NIST_ARC = new ASN1ObjectIdentifier("2.16.840.1.101.3.4");


    /* 2.16.840.1.101.3.4.2  - NIST hashing algorithms */
    ASN1ObjectIdentifier NIST_ARC_2 = NIST_ARC.branch("2");

    /**
     * For example, NIST_ARC_2_1 is 2.16.840.1.101.3.4.2.1; this arc has children 1 to 6.
     */
    ASN1ObjectIdentifier NIST_ARC_2_1 = NIST_ARC_2.branch("1");
    ASN1ObjectIdentifier NIST_ARC_2_2 = NIST_ARC_2.branch("2");
    ASN1ObjectIdentifier NIST_ARC_2_3 = NIST_ARC_2.branch("3");
    ASN1ObjectIdentifier NIST_ARC_2_4 = NIST_ARC_2.branch("4");
    ASN1ObjectIdentifier NIST_ARC_2_5 = NIST_ARC_2.branch("5");
    ASN1ObjectIdentifier NIST_ARC_2_6 = NIST_ARC_2.branch("6");

    /* 2.16.840.1.101.3.4.1  - NIST encryption algorithms */
    ASN1ObjectIdentifier NIST_ARC_1 = NIST_ARC.branch("1");

    /**
     * The encryption arc is filled in three runs of seven children: 1 to 7, 21 to 27 and 41 to 47.
     */
    ASN1ObjectIdentifier NIST_ARC_1_1 = NIST_ARC_1.branch("1");
    ASN1ObjectIdentifier NIST_ARC_1_2 = NIST_ARC_1.branch("2");
    ASN1ObjectIdentifier NIST_ARC_1_3 = NIST_ARC_1.branch("3");
    ASN1ObjectIdentifier NIST_ARC_1_4 = NIST_ARC_1.branch("4");
    ASN1ObjectIdentifier NIST_ARC_1_5 = NIST_ARC_1.branch("5");
    ASN1ObjectIdentifier NIST_ARC_1_6 = NIST_ARC_1.branch("6");
    ASN1ObjectIdentifier NIST_ARC_1_7 = NIST_ARC_1.branch("7");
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
     * Children 1 to 4 of the signature arc; NIST_ARC_3_4 is 2.16.840.1.101.3.4.3.4.
     */
    ASN1ObjectIdentifier NIST_ARC_3_1 = NIST_ARC_3.branch("1");
    ASN1ObjectIdentifier NIST_ARC_3_2 = NIST_ARC_3.branch("2");
    ASN1ObjectIdentifier NIST_ARC_3_3 = NIST_ARC_3.branch("3");
    ASN1ObjectIdentifier NIST_ARC_3_4 = NIST_ARC_3.branch("4");
}
