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

    public static final ASN1ObjectIdentifier smimeAuthDataOid = PkcsOids.SMIME_CT_AUTH_DATA;
    public static final ASN1ObjectIdentifier smimeCt9Oid = PkcsOids.SMIME_CT_9;
    public static final ASN1ObjectIdentifier smimeCt23Oid = PkcsOids.SMIME_CT_23;
    public static final ASN1ObjectIdentifier smimeCt31Oid = PkcsOids.SMIME_CT_31;
    /**
     * Static initializers run in order, and baseOid2 and baseOid4 are built from baseOid, so it
     * must stay declared above them.
     */
    public static final ASN1ObjectIdentifier baseOid = new ASN1ObjectIdentifier("1.3.6.1.5.5.7.16");
    public static final ASN1ObjectIdentifier baseOid2  = baseOid.branch("2");
    public static final ASN1ObjectIdentifier baseOid4  = baseOid.branch("4");

    /**
     * Interface fields initialize in textual order, and each entry is built from one declared
     * above it. A child placed before its parent would see null.
     */
    ASN1ObjectIdentifier OID_ROOT = new ASN1ObjectIdentifier("0.4.0.127.0.7");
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
    ASN1ObjectIdentifier OID_3_1_2_1 = OID_ROOT.branch("3.1.2.1");
}
