package unnamed;

/**
 * Contains constants for Object Identifiers
 */
public interface OidRegistry {

    /** Base Oid for pkcs7 object data type */
    public static final Oid pkcs7DataOid = ObjectIds.PKCS7_DATA;
    /** Base Oid for pkcs7 signed data type  */
    public static final Oid pkcs7SignedDataOid = ObjectIds.PKCS7_SIGNED_DATA;
    /** Base Oid for pkcs7 enveloped data type */
    public static final Oid pkcs7EnvelopedDataOid = ObjectIds.PKCS7_ENVELOPED_DATA;
    /** Base Oid for pkcs7 sign and enveloped data type */
    public static final Oid pkcs7SignedAndEnvelopedDataOid = ObjectIds.PKCS7_SIGNED_AND_ENVELOPED_DATA;
    /** Base Oid for pkcs7 digested data type */
    public static final Oid pkcs7DigestedDataOid = ObjectIds.PKCS7_DIGESTED_DATA;
    /** Base Oid for pkcs7 encrypted data type */
    public static final Oid pkcs7EncryptedDataOid = ObjectIds.PKCS7_ENCRYPTED_DATA;

    public static final Oid smimeAuthDataOid = ObjectIds.SMIME_CT_AUTH_DATA;
    public static final Oid smimeCt9Oid = ObjectIds.SMIME_CT_9;
    public static final Oid smimeCt23Oid = ObjectIds.SMIME_CT_23;
    public static final Oid smimeCt31Oid = ObjectIds.SMIME_CT_31;
    /**
     * Static initializers run in order, and baseOid2 and baseOid4 are built from baseOid, so it
     * must stay declared above them.
     */
    public static final Oid baseOid = new Oid("1.3.6.1.5.5.7.16");
    public static final Oid baseOid2  = baseOid.branch("2");
    public static final Oid baseOid4  = baseOid.branch("4");
}
