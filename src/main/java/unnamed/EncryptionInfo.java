/*
 * Holds the encryption settings for a document: the Base64 key and IV, the cipher type, and the
 * pad length of the final block, which is the only mutable field and is set when writing finishes.
 * serialize writes the key, the pad length and the cipher type's ordinal with Java object
 * serialization, adds the IV only for the CBC type, and returns null if writing fails.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

public class EncryptionInfo {

	private static final String logTag = EncryptionInfo.class.getSimpleName();

    private final String key;
    private int padLength;
    private final CipherType cipherType;
    private final String iv;

    public EncryptionInfo(String key, int padLength, CipherType cipherType, String iv) {
        this.key = key;
        this.padLength = padLength;
        this.cipherType = cipherType;
        this.iv = iv;
    }

    public String getKey() {
        return key;
    }

    public int getPadLength() {
        return padLength;
    }

    public void setPadLength(int padLength) {
        this.padLength = padLength;
    }

    public CipherType getCipherType() {
        return cipherType;
    }

    public boolean isEcb() {
        return cipherType == CipherType.AES_256_ECB_PKCS5 || cipherType == CipherType.AES_128_ECB_PKCS5;
    }

    public String getIv() {
        // A null IV is reported as an empty string, so callers never decode null.
        return iv == null ? "" : iv;
    }

	public byte[] serialize() {
		byte[] out = null;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream ou = new ObjectOutputStream(bos);

			ou.writeObject(key);
			ou.writeInt(padLength);
			// The ordinal is what gets stored, so reordering CipherType changes the meaning of
			// data already saved.
			ou.writeInt(cipherType.ordinal());
			if (cipherType == CipherType.AES_256_CBC_PCKS7) {
				ou.writeObject(iv);
			}
			ou.flush();
			out = bos.toByteArray();
		} catch (Exception e) {
			Logger3.error(logTag, e);
		}

		return out;

	}
}
