package unnamed;

public interface PkcsOids {
    Oid PKCS1_ARC = new Oid("1.2.840.113549.1.1");
    Oid RSA_ENCRYPTION = PKCS1_ARC.branch("1");
    Oid MD2_WITH_RSA = PKCS1_ARC.branch("2");
    Oid MD4_WITH_RSA = PKCS1_ARC.branch("3");
    Oid MD5_WITH_RSA = PKCS1_ARC.branch("4");
    Oid SHA1_WITH_RSA = PKCS1_ARC.branch("5");
    Oid RSAES_OAEP = PKCS1_ARC.branch("6");
    Oid MGF1 = PKCS1_ARC.branch("7");
    Oid PSPECIFIED = PKCS1_ARC.branch("8");
    Oid RSASSA_PSS = PKCS1_ARC.branch("9");
    Oid SHA256_WITH_RSA = PKCS1_ARC.branch("10");
    Oid SHA384_WITH_RSA = PKCS1_ARC.branch("11");
    Oid SHA512_WITH_RSA = PKCS1_ARC.branch("12");
    Oid SHA224_WITH_RSA = PKCS1_ARC.branch("13");
    Oid SHA512_224_WITH_RSA = PKCS1_ARC.branch("14");

    Oid DH_ARC = new Oid("1.2.840.113549.1.3");
    Oid DH_KEY_AGREEMENT = DH_ARC.branch("1");

    // PKCS#5 Password-Based Encryption Schemes
    Oid PBE_ARC = new Oid("1.2.840.113549.1.5");
    Oid PBE_MD2_DES_CBC = PBE_ARC.branch("1");
    Oid PBE_MD5_RC4 = PBE_ARC.branch("4");
    Oid PBE_MD5_DES_CBC = PBE_ARC.branch("3");
    Oid PBE_SHA1_DES_CBC = PBE_ARC.branch("6");
    Oid PBES2 = PBE_ARC.branch("10");
    Oid PBE_SCHEME_11 = PBE_ARC.branch("11");
    Oid PBE_SCHEME_13 = PBE_ARC.branch("13");
    Oid PBE_SCHEME_12 = PBE_ARC.branch("12");

    Oid ENCRYPTION_ARC = new Oid("1.2.840.113549.3");
    Oid DES_EDE3_CBC = ENCRYPTION_ARC.branch("7");
    Oid RC2_CBC = ENCRYPTION_ARC.branch("2");
    Oid RC4 = ENCRYPTION_ARC.branch("4");

    Oid DIGEST_ARC = new Oid("1.2.840.113549.2");
    Oid MD2 = DIGEST_ARC.branch("2");
    Oid MD4 = DIGEST_ARC.branch("4");
    Oid MD5 = DIGEST_ARC.branch("5");

    Oid HMAC_SHA1 = DIGEST_ARC.branch("7");
    Oid HMAC_SHA224 = DIGEST_ARC.branch("8");
    Oid HMAC_SHA256 = DIGEST_ARC.branch("9");
    Oid HMAC_SHA384 = DIGEST_ARC.branch("10");
    Oid HMAC_SHA512 = DIGEST_ARC.branch("11");

    // PKCS#7 Envelope Types
    Oid PKCS7_ARC = new Oid("1.2.840.113549.1.7");
    Oid PKCS7_DATA = new Oid("1.2.840.113549.1.7.1");
    Oid PKCS7_SIGNED_DATA = new Oid("1.2.840.113549.1.7.2");
    Oid PKCS7_ENVELOPED_DATA = new Oid("1.2.840.113549.1.7.3");
    Oid PKCS7_SIGNED_ENVELOPED_DATA = new Oid("1.2.840.113549.1.7.4");
    Oid PKCS7_DIGESTED_DATA = new Oid("1.2.840.113549.1.7.5");
    Oid PKCS7_ENCRYPTED_DATA = new Oid("1.2.840.113549.1.7.6");

    // PKCS#9 Selected Object Classes

    Oid PKCS9_ARC = new Oid("1.2.840.113549.1.9");
    Oid EMAIL_ADDRESS = PKCS9_ARC.branch("1");
    Oid UNSTRUCTURED_NAME = PKCS9_ARC.branch("2");
    Oid CONTENT_TYPE = PKCS9_ARC.branch("3");
    Oid MESSAGE_DIGEST = PKCS9_ARC.branch("4");
    Oid SIGNING_TIME = PKCS9_ARC.branch("5");
    Oid COUNTERSIGNATURE = PKCS9_ARC.branch("6");
    Oid CHALLENGE_PASSWORD = PKCS9_ARC.branch("7");
    Oid UNSTRUCTURED_ADDRESS = PKCS9_ARC.branch("8");
    Oid EXTENDED_CERT_ATTRIBUTES = PKCS9_ARC.branch("9");
    Oid FRIENDLY_NAME = PKCS9_ARC.branch("13");
    Oid LOCAL_KEY_ID = PKCS9_ARC.branch("14");
    Oid CERT_TYPES = PKCS9_ARC.branch("15");
    Oid PKCS9_SMIME_ARC = PKCS9_ARC.branch("16");
    Oid PKCS9_USER_CERT = PKCS9_ARC.branch("20");
    Oid CERT_ATTRIBUTE = PKCS9_ARC.branch("21");
    Oid X509_CERT = PKCS9_ARC.branch("22.1");
    Oid CERT_TYPE_ARC = PKCS9_ARC.branch("22");
    Oid X509_CERT_TYPE = CERT_TYPE_ARC.branch("1");
    Oid SDSI_CERT_TYPE = CERT_TYPE_ARC.branch("2");
    Oid CERT_TYPE_23 = PKCS9_ARC.branch("23");
    Oid PKCS9_CERT_VERSION = CERT_TYPE_23.branch("1");

    Oid SMIME_CAPABILITIES = PKCS9_ARC.branch("15.1");
    Oid SMIME_CAPABILITY_2 = PKCS9_ARC.branch("15.2");
    Oid SMIME_CAPABILITY_3 = PKCS9_ARC.branch("15.3");
    Oid SMIME_CONTENT_TYPES = new Oid("1.2.840.113549.1.9.16.1");
    Oid SMIME_CT_AUTH_DATA = SMIME_CONTENT_TYPES.branch("2");
    Oid SMIME_CT_COMPRESSED = SMIME_CONTENT_TYPES.branch("4");
    Oid SMIME_CT_9 = SMIME_CONTENT_TYPES.branch("9");
    Oid SMIME_CT_23 = SMIME_CONTENT_TYPES.branch("23");
    Oid SMIME_CT_31 = SMIME_CONTENT_TYPES.branch("31");

    Oid SMIME_CERT_ARC = PKCS9_SMIME_ARC.branch("3");
    Oid SMIME_ALG_9 = SMIME_CERT_ARC.branch("9");
    Oid SIGNATURE_ALG_ARC = new Oid("1.2.840.113549.1.9.16.6");
    Oid SIGNATURE_ALG_1 = SIGNATURE_ALG_ARC.branch("1");
    Oid SIGNATURE_ALG_2 = SIGNATURE_ALG_ARC.branch("2");
    Oid SIGNATURE_ALG_3 = SIGNATURE_ALG_ARC.branch("3");
    Oid SIGNATURE_ALG_4 = SIGNATURE_ALG_ARC.branch("4");
    Oid SIGNATURE_ALG_5 = SIGNATURE_ALG_ARC.branch("5");
    Oid SIGNATURE_ALG_6 = SIGNATURE_ALG_ARC.branch("6");
    Oid ATTRIBUTE_ARC = new Oid("1.2.840.113549.1.9.16.2");
    Oid ATTRIBUTE_1 = ATTRIBUTE_ARC.branch("1");
    Oid ATTRIBUTE_4 = ATTRIBUTE_ARC.branch("4");
    Oid ATTRIBUTE_5 = ATTRIBUTE_ARC.branch("5");
    Oid ATTRIBUTE_10 = ATTRIBUTE_ARC.branch("10");
    Oid ATTRIBUTE_11 = ATTRIBUTE_ARC.branch("11");
    Oid ATTRIBUTE_12 = ATTRIBUTE_ARC.branch("12");
    Oid ATTRIBUTE_47 = ATTRIBUTE_ARC.branch("47");
    Oid ATTRIBUTE_7 = ATTRIBUTE_ARC.branch("7");
    Oid ATTRIBUTE_14 = ATTRIBUTE_ARC.branch("14");
    Oid ATTRIBUTE_15 = ATTRIBUTE_ARC.branch("15");
    Oid ATTRIBUTE_16 = ATTRIBUTE_ARC.branch("16");
    Oid ATTRIBUTE_17 = ATTRIBUTE_ARC.branch("17");
    Oid ATTRIBUTE_18 = ATTRIBUTE_ARC.branch("18");
    Oid ATTRIBUTE_19 = ATTRIBUTE_ARC.branch("19");
    Oid ATTRIBUTE_20 = ATTRIBUTE_ARC.branch("20");
    Oid ATTRIBUTE_21 = ATTRIBUTE_ARC.branch("21");
    Oid ATTRIBUTE_22 = ATTRIBUTE_ARC.branch("22");
    Oid ATTRIBUTE_23 = ATTRIBUTE_ARC.branch("23");
    Oid ATTRIBUTE_24 = ATTRIBUTE_ARC.branch("24");
    Oid ATTRIBUTE_25 = ATTRIBUTE_ARC.branch("25");
    Oid ATTRIBUTE_26 = ATTRIBUTE_ARC.branch("26");
    Oid ATTRIBUTE_27 = ATTRIBUTE_ARC.branch("27");

    /**
     * 1.2.840.113549.1.9.16.2.15
     */
    Oid ATTRIBUTE_15_ALIAS = ATTRIBUTE_15;

    /***
     * 1.2.840.113549.1.9.16.2.16
     */
    Oid ATTRIBUTE_16_ALIAS = ATTRIBUTE_16;

    /***
     * 1.2.840.113549.1.9.16.2.17
     */
    Oid ATTRIBUTE_17_ALIAS = ATTRIBUTE_17;

    /***
     * 1.2.840.113549.1.9.16.2.19
     */
    Oid ATTRIBUTE_19_ALIAS = ATTRIBUTE_19;

    Oid SMIME_RECEIPT_1 = new Oid("1.2.840.113549.1.9.16.5.1");
    Oid SMIME_RECEIPT_2 = new Oid("1.2.840.113549.1.9.16.5.2");

    // PKCS#12: Binary Object Identifiers.
    Oid PKCS12_ARC = new Oid("1.2.840.113549.1.12");
    Oid PKCS12_BAG_ARC = PKCS12_ARC.branch("10.1");
    Oid KEY_BAG = PKCS12_BAG_ARC.branch("1");
    Oid PKCS8_SHROUDED_KEY_BAG = PKCS12_BAG_ARC.branch("2");
    Oid CERT_BAG = PKCS12_BAG_ARC.branch("3");
    Oid CRL_BAG = PKCS12_BAG_ARC.branch("4");
    Oid SECRET_BAG = PKCS12_BAG_ARC.branch("5");
    Oid SAFE_CONTENTS_BAG = PKCS12_BAG_ARC.branch("6");
    Oid PKCS12_PBE_ARC = PKCS12_ARC.branch("1");
    Oid PBE_RC4_40 = PKCS12_PBE_ARC.branch("1");
    Oid PBE_RC4_128 = PKCS12_PBE_ARC.branch("2");
    Oid PBE_RC2_40 = PKCS12_PBE_ARC.branch("3");
    Oid PBE_RC2_128 = PKCS12_PBE_ARC.branch("4");
    Oid PBE_3KEY_TRIPLE_DES = PKCS12_PBE_ARC.branch("5");
    Oid PBE_2KEY_TRIPLE_DES = PKCS12_PBE_ARC.branch("6");
    Oid PBE_2KEY_TRIPLE_DES_ALT = PKCS12_PBE_ARC.branch("6");

    Oid ESS_CMS_ALG_6 = new Oid("1.2.840.113549.1.9.16.3.6");
    Oid ESS_CMS_ALG_7 = new Oid("1.2.840.113549.1.9.16.3.7");
}
