/*
 * Defines ASN.1 object identifiers under the 1.2.840.113549 arc as shared constants, grouped by
 * sub-arc. Most are built by branching a parent arc constant, which appends the given arcs after a
 * dot; the rest are written out as full dotted strings. Interface fields are public, static and
 * final and are initialized in declaration order, so each parent arc is declared above its
 * branches. Several names resolve to the same identifier, and ASN1ObjectIdentifier compares by its
 * dotted value, so such pairs are equal.
 */
package unnamed;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * A malformed identifier string in any initializer would make the interface's initialization fail
 * with an exception, on the first use of any constant.
 */
public interface PkcsOids {
    /**
     * Root for the following branches; RSA_ENCRYPTION, for example, becomes 1.2.840.113549.1.1.1
     * and SHA512_224_WITH_RSA becomes 1.2.840.113549.1.1.15.
     */
    ASN1ObjectIdentifier PKCS1_ARC = new ASN1ObjectIdentifier("1.2.840.113549.1.1");
    ASN1ObjectIdentifier RSA_ENCRYPTION = PKCS1_ARC.branch("1");
    ASN1ObjectIdentifier MD2_WITH_RSA = PKCS1_ARC.branch("2");
    ASN1ObjectIdentifier MD4_WITH_RSA = PKCS1_ARC.branch("3");
    ASN1ObjectIdentifier MD5_WITH_RSA = PKCS1_ARC.branch("4");
    ASN1ObjectIdentifier SHA1_WITH_RSA = PKCS1_ARC.branch("5");
    ASN1ObjectIdentifier RSAES_OAEP = PKCS1_ARC.branch("7");
    ASN1ObjectIdentifier MGF1 = PKCS1_ARC.branch("8");
    ASN1ObjectIdentifier PSPECIFIED = PKCS1_ARC.branch("9");
    ASN1ObjectIdentifier RSASSA_PSS = PKCS1_ARC.branch("10");
    ASN1ObjectIdentifier SHA256_WITH_RSA = PKCS1_ARC.branch("11");
    ASN1ObjectIdentifier SHA384_WITH_RSA = PKCS1_ARC.branch("12");
    ASN1ObjectIdentifier SHA512_WITH_RSA = PKCS1_ARC.branch("13");
    ASN1ObjectIdentifier SHA224_WITH_RSA = PKCS1_ARC.branch("14");
    ASN1ObjectIdentifier SHA512_224_WITH_RSA = PKCS1_ARC.branch("15");

    /**
     * DH_KEY_AGREEMENT on the next line resolves to 1.2.840.113549.1.3.1.
     */
    ASN1ObjectIdentifier DH_ARC = new ASN1ObjectIdentifier("1.2.840.113549.1.3");
    ASN1ObjectIdentifier DH_KEY_AGREEMENT = DH_ARC.branch("1");

    // PKCS#5 Password-Based Encryption Schemes
    ASN1ObjectIdentifier PBE_ARC = new ASN1ObjectIdentifier("1.2.840.113549.1.5");
    /**
     * These branches are declared out of numeric order (1, 4, 3, 10, ...); only the branch string
     * decides the value. PBES2 and PBE_SCHEME_13 both use branch 13, so they are equal.
     */
    ASN1ObjectIdentifier PBE_MD2_DES_CBC = PBE_ARC.branch("1");
    ASN1ObjectIdentifier PBE_MD5_RC4 = PBE_ARC.branch("4");
    ASN1ObjectIdentifier PBE_MD5_DES_CBC = PBE_ARC.branch("3");
    ASN1ObjectIdentifier PBE_SHA1_DES_CBC = PBE_ARC.branch("10");
    ASN1ObjectIdentifier PBES2 = PBE_ARC.branch("13");
    ASN1ObjectIdentifier PBE_SCHEME_11 = PBE_ARC.branch("11");
    ASN1ObjectIdentifier PBE_SCHEME_13 = PBE_ARC.branch("13");
    ASN1ObjectIdentifier PBE_SCHEME_12 = PBE_ARC.branch("12");

    /**
     * Arc 1.2.840.113549.3 sits beside 1.2.840.113549.1, not below it; DES_EDE3_CBC becomes
     * 1.2.840.113549.3.7.
     */
    ASN1ObjectIdentifier ENCRYPTION_ARC = new ASN1ObjectIdentifier("1.2.840.113549.3");
    ASN1ObjectIdentifier DES_EDE3_CBC = ENCRYPTION_ARC.branch("7");
    ASN1ObjectIdentifier RC2_CBC = ENCRYPTION_ARC.branch("2");
    ASN1ObjectIdentifier RC4 = ENCRYPTION_ARC.branch("4");

    /**
     * MD5 becomes 1.2.840.113549.2.5; the HMAC constants below continue the same arc from 7 to 11.
     */
    ASN1ObjectIdentifier DIGEST_ARC = new ASN1ObjectIdentifier("1.2.840.113549.2");
    ASN1ObjectIdentifier MD2 = DIGEST_ARC.branch("2");
    ASN1ObjectIdentifier MD4 = DIGEST_ARC.branch("4");
    ASN1ObjectIdentifier MD5 = DIGEST_ARC.branch("5");

    /**
     * HMAC_SHA1 resolves to 1.2.840.113549.2.7 and HMAC_SHA256 to 1.2.840.113549.2.9.
     */
    ASN1ObjectIdentifier HMAC_SHA1 = DIGEST_ARC.branch("7");
    ASN1ObjectIdentifier HMAC_SHA224 = DIGEST_ARC.branch("8");
    ASN1ObjectIdentifier HMAC_SHA256 = DIGEST_ARC.branch("9");
    ASN1ObjectIdentifier HMAC_SHA384 = DIGEST_ARC.branch("10");
    ASN1ObjectIdentifier HMAC_SHA512 = DIGEST_ARC.branch("11");

    // PKCS#7 Envelope Types
    ASN1ObjectIdentifier PKCS7_ARC = new ASN1ObjectIdentifier("1.2.840.113549.1.7");
    /**
     * Written as full strings rather than PKCS7_ARC branches, yet PKCS7_DATA equals
     * PKCS7_ARC.branch("1"), and the next five match branches 2 to 6 in the same way.
     */
    ASN1ObjectIdentifier PKCS7_DATA = new ASN1ObjectIdentifier("1.2.840.113549.1.7.1");
    ASN1ObjectIdentifier PKCS7_SIGNED_DATA = new ASN1ObjectIdentifier("1.2.840.113549.1.7.2");
    ASN1ObjectIdentifier PKCS7_ENVELOPED_DATA = new ASN1ObjectIdentifier("1.2.840.113549.1.7.3");
    ASN1ObjectIdentifier PKCS7_SIGNED_ENVELOPED_DATA = new ASN1ObjectIdentifier("1.2.840.113549.1.7.4");
    ASN1ObjectIdentifier PKCS7_DIGESTED_DATA = new ASN1ObjectIdentifier("1.2.840.113549.1.7.5");
    ASN1ObjectIdentifier PKCS7_ENCRYPTED_DATA = new ASN1ObjectIdentifier("1.2.840.113549.1.7.6");

    // PKCS#9 Selected Object Classes

    ASN1ObjectIdentifier PKCS9_ARC = new ASN1ObjectIdentifier("1.2.840.113549.1.9");
    /**
     * EMAIL_ADDRESS resolves to 1.2.840.113549.1.9.1, and SIGNING_TIME to 1.2.840.113549.1.9.5.
     */
    ASN1ObjectIdentifier EMAIL_ADDRESS = PKCS9_ARC.branch("1");
    ASN1ObjectIdentifier UNSTRUCTURED_NAME = PKCS9_ARC.branch("2");
    ASN1ObjectIdentifier CONTENT_TYPE = PKCS9_ARC.branch("3");
    ASN1ObjectIdentifier MESSAGE_DIGEST = PKCS9_ARC.branch("4");
    ASN1ObjectIdentifier SIGNING_TIME = PKCS9_ARC.branch("5");
    ASN1ObjectIdentifier COUNTERSIGNATURE = PKCS9_ARC.branch("6");
    ASN1ObjectIdentifier CHALLENGE_PASSWORD = PKCS9_ARC.branch("7");
    ASN1ObjectIdentifier UNSTRUCTURED_ADDRESS = PKCS9_ARC.branch("8");
    ASN1ObjectIdentifier EXTENDED_CERT_ATTRIBUTES = PKCS9_ARC.branch("9");
    /**
     * FRIENDLY_NAME and PKCS9_USER_CERT both take branch 20, LOCAL_KEY_ID and CERT_ATTRIBUTE both
     * take branch 21, and CERT_TYPES and CERT_TYPE_ARC both take branch 22, so each pair is equal.
     */
    ASN1ObjectIdentifier FRIENDLY_NAME = PKCS9_ARC.branch("20");
    ASN1ObjectIdentifier LOCAL_KEY_ID = PKCS9_ARC.branch("21");
    ASN1ObjectIdentifier CERT_TYPES = PKCS9_ARC.branch("22");
    /**
     * Resolves to 1.2.840.113549.1.9.16 and is the parent of SMIME_CERT_ARC below.
     */
    ASN1ObjectIdentifier PKCS9_SMIME_ARC = PKCS9_ARC.branch("16");
    ASN1ObjectIdentifier PKCS9_USER_CERT = PKCS9_ARC.branch("20");
    ASN1ObjectIdentifier CERT_ATTRIBUTE = PKCS9_ARC.branch("21");
    /**
     * "22.1" appends two arcs at once, giving 1.2.840.113549.1.9.22.1, the same identifier as
     * X509_CERT_TYPE.
     */
    ASN1ObjectIdentifier X509_CERT = PKCS9_ARC.branch("22.1");
    ASN1ObjectIdentifier CERT_TYPE_ARC = PKCS9_ARC.branch("22");
    ASN1ObjectIdentifier X509_CERT_TYPE = CERT_TYPE_ARC.branch("1");
    ASN1ObjectIdentifier SDSI_CERT_TYPE = CERT_TYPE_ARC.branch("2");
    ASN1ObjectIdentifier CERT_TYPE_23 = PKCS9_ARC.branch("23");
    /**
     * Resolves to 1.2.840.113549.1.9.23.1.
     */
    ASN1ObjectIdentifier PKCS9_CERT_VERSION = CERT_TYPE_23.branch("1");

    /**
     * Multi-arc branches of the PKCS9 arc: 1.2.840.113549.1.9.15.1, .15.2 and .15.3.
     */
    ASN1ObjectIdentifier SMIME_CAPABILITIES = PKCS9_ARC.branch("15.1");
    ASN1ObjectIdentifier SMIME_CAPABILITY_2 = PKCS9_ARC.branch("15.2");
    ASN1ObjectIdentifier SMIME_CAPABILITY_3 = PKCS9_ARC.branch("15.3");
    /**
     * Equal to PKCS9_SMIME_ARC.branch("1"), though written as a full string.
     */
    ASN1ObjectIdentifier SMIME_CONTENT_TYPES = new ASN1ObjectIdentifier("1.2.840.113549.1.9.16.1");
    ASN1ObjectIdentifier SMIME_CT_AUTH_DATA = SMIME_CONTENT_TYPES.branch("2");
    /**
     * SMIME_CT_COMPRESSED and SMIME_CT_9 both resolve to 1.2.840.113549.1.9.16.1.9.
     */
    ASN1ObjectIdentifier SMIME_CT_COMPRESSED = SMIME_CONTENT_TYPES.branch("9");
    ASN1ObjectIdentifier SMIME_CT_9 = SMIME_CONTENT_TYPES.branch("9");
    ASN1ObjectIdentifier SMIME_CT_23 = SMIME_CONTENT_TYPES.branch("23");
    ASN1ObjectIdentifier SMIME_CT_31 = SMIME_CONTENT_TYPES.branch("31");

    /**
     * Resolves to 1.2.840.113549.1.9.16.3; SMIME_ALG_9 below becomes 1.2.840.113549.1.9.16.3.9.
     */
    ASN1ObjectIdentifier SMIME_CERT_ARC = PKCS9_SMIME_ARC.branch("3");
    ASN1ObjectIdentifier SMIME_ALG_9 = SMIME_CERT_ARC.branch("9");
    /**
     * SIGNATURE_ALG_1 to SIGNATURE_ALG_6 resolve to 1.2.840.113549.1.9.16.6.1 through
     * 1.2.840.113549.1.9.16.6.6.
     */
    ASN1ObjectIdentifier SIGNATURE_ALG_ARC = new ASN1ObjectIdentifier("1.2.840.113549.1.9.16.6");
    ASN1ObjectIdentifier SIGNATURE_ALG_1 = SIGNATURE_ALG_ARC.branch("1");
    ASN1ObjectIdentifier SIGNATURE_ALG_2 = SIGNATURE_ALG_ARC.branch("2");
    ASN1ObjectIdentifier SIGNATURE_ALG_3 = SIGNATURE_ALG_ARC.branch("3");
    ASN1ObjectIdentifier SIGNATURE_ALG_4 = SIGNATURE_ALG_ARC.branch("4");
    ASN1ObjectIdentifier SIGNATURE_ALG_5 = SIGNATURE_ALG_ARC.branch("5");
    ASN1ObjectIdentifier SIGNATURE_ALG_6 = SIGNATURE_ALG_ARC.branch("6");
    /**
     * Each ATTRIBUTE_n resolves to 1.2.840.113549.1.9.16.2.n. The aliases further down refer to
     * the same objects rather than creating new ones.
     */
    ASN1ObjectIdentifier ATTRIBUTE_ARC = new ASN1ObjectIdentifier("1.2.840.113549.1.9.16.2");
    ASN1ObjectIdentifier ATTRIBUTE_1 = ATTRIBUTE_ARC.branch("1");
    ASN1ObjectIdentifier ATTRIBUTE_4 = ATTRIBUTE_ARC.branch("4");
    ASN1ObjectIdentifier ATTRIBUTE_5 = ATTRIBUTE_ARC.branch("5");
    ASN1ObjectIdentifier ATTRIBUTE_10 = ATTRIBUTE_ARC.branch("10");
    ASN1ObjectIdentifier ATTRIBUTE_11 = ATTRIBUTE_ARC.branch("11");
    ASN1ObjectIdentifier ATTRIBUTE_12 = ATTRIBUTE_ARC.branch("12");
    ASN1ObjectIdentifier ATTRIBUTE_47 = ATTRIBUTE_ARC.branch("47");
    ASN1ObjectIdentifier ATTRIBUTE_7 = ATTRIBUTE_ARC.branch("7");
    ASN1ObjectIdentifier ATTRIBUTE_14 = ATTRIBUTE_ARC.branch("14");
    ASN1ObjectIdentifier ATTRIBUTE_15 = ATTRIBUTE_ARC.branch("15");
    ASN1ObjectIdentifier ATTRIBUTE_16 = ATTRIBUTE_ARC.branch("16");
    ASN1ObjectIdentifier ATTRIBUTE_17 = ATTRIBUTE_ARC.branch("17");
    ASN1ObjectIdentifier ATTRIBUTE_18 = ATTRIBUTE_ARC.branch("18");
    ASN1ObjectIdentifier ATTRIBUTE_19 = ATTRIBUTE_ARC.branch("19");
    ASN1ObjectIdentifier ATTRIBUTE_20 = ATTRIBUTE_ARC.branch("20");
    ASN1ObjectIdentifier ATTRIBUTE_21 = ATTRIBUTE_ARC.branch("21");
    ASN1ObjectIdentifier ATTRIBUTE_22 = ATTRIBUTE_ARC.branch("22");
    ASN1ObjectIdentifier ATTRIBUTE_23 = ATTRIBUTE_ARC.branch("23");
    ASN1ObjectIdentifier ATTRIBUTE_24 = ATTRIBUTE_ARC.branch("24");
    ASN1ObjectIdentifier ATTRIBUTE_25 = ATTRIBUTE_ARC.branch("25");
    ASN1ObjectIdentifier ATTRIBUTE_26 = ATTRIBUTE_ARC.branch("26");
    ASN1ObjectIdentifier ATTRIBUTE_27 = ATTRIBUTE_ARC.branch("27");

    /**
     * 1.2.840.113549.1.9.16.2.15
     */
    ASN1ObjectIdentifier ATTRIBUTE_15_ALIAS = ATTRIBUTE_15;

    /***
     * 1.2.840.113549.1.9.16.2.16
     */
    ASN1ObjectIdentifier ATTRIBUTE_16_ALIAS = ATTRIBUTE_16;

    /***
     * 1.2.840.113549.1.9.16.2.17
     */
    ASN1ObjectIdentifier ATTRIBUTE_17_ALIAS = ATTRIBUTE_17;

    /***
     * 1.2.840.113549.1.9.16.2.19
     */
    ASN1ObjectIdentifier ATTRIBUTE_19_ALIAS = ATTRIBUTE_19;

    /**
     * Full strings under 1.2.840.113549.1.9.16.5; neither is tied to a parent constant.
     */
    ASN1ObjectIdentifier SMIME_RECEIPT_1 = new ASN1ObjectIdentifier("1.2.840.113549.1.9.16.5.1");
    ASN1ObjectIdentifier SMIME_RECEIPT_2 = new ASN1ObjectIdentifier("1.2.840.113549.1.9.16.5.2");

    // PKCS#12: Binary Object Identifiers.
    ASN1ObjectIdentifier PKCS12_ARC = new ASN1ObjectIdentifier("1.2.840.113549.1.12");
    /**
     * "10.1" adds two arcs, so KEY_BAG resolves to 1.2.840.113549.1.12.10.1.1 and
     * SAFE_CONTENTS_BAG to 1.2.840.113549.1.12.10.1.6.
     */
    ASN1ObjectIdentifier PKCS12_BAG_ARC = PKCS12_ARC.branch("10.1");
    ASN1ObjectIdentifier KEY_BAG = PKCS12_BAG_ARC.branch("1");
    ASN1ObjectIdentifier PKCS8_SHROUDED_KEY_BAG = PKCS12_BAG_ARC.branch("2");
    ASN1ObjectIdentifier CERT_BAG = PKCS12_BAG_ARC.branch("3");
    ASN1ObjectIdentifier CRL_BAG = PKCS12_BAG_ARC.branch("4");
    ASN1ObjectIdentifier SECRET_BAG = PKCS12_BAG_ARC.branch("5");
    ASN1ObjectIdentifier SAFE_CONTENTS_BAG = PKCS12_BAG_ARC.branch("6");
    /**
     * Resolves to 1.2.840.113549.1.12.1; PBE_RC4_128 becomes 1.2.840.113549.1.12.1.1.
     */
    ASN1ObjectIdentifier PKCS12_PBE_ARC = PKCS12_ARC.branch("1");
    ASN1ObjectIdentifier PBE_RC4_40 = PKCS12_PBE_ARC.branch("2");
    ASN1ObjectIdentifier PBE_RC4_128 = PKCS12_PBE_ARC.branch("1");
    ASN1ObjectIdentifier PBE_RC2_40 = PKCS12_PBE_ARC.branch("6");
    ASN1ObjectIdentifier PBE_RC2_128 = PKCS12_PBE_ARC.branch("5");
    ASN1ObjectIdentifier PBE_3KEY_TRIPLE_DES = PKCS12_PBE_ARC.branch("3");
    ASN1ObjectIdentifier PBE_2KEY_TRIPLE_DES = PKCS12_PBE_ARC.branch("4");
    /**
     * Uses branch 6 like PBE_RC2_40, so the two constants are equal.
     */
    ASN1ObjectIdentifier PBE_2KEY_TRIPLE_DES_ALT = PKCS12_PBE_ARC.branch("6");

    /**
     * Equal to SMIME_CERT_ARC.branch("6") and SMIME_CERT_ARC.branch("7") respectively, though
     * written as full strings.
     */
    ASN1ObjectIdentifier ESS_CMS_ALG_6 = new ASN1ObjectIdentifier("1.2.840.113549.1.9.16.3.6");
    ASN1ObjectIdentifier ESS_CMS_ALG_7 = new ASN1ObjectIdentifier("1.2.840.113549.1.9.16.3.7");
}
