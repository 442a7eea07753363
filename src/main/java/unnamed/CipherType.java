/*
 * Cipher settings an EncryptionInfo records; isEcb treats both ECB entries as ECB.
 */
package unnamed;

public enum CipherType {
    AES_256_ECB_PKCS5, AES_256_CBC_PCKS7, AES_128_ECB_PKCS5
}
