package unnamed;

import org.bouncycastle.util.encoders.Base64;

/**
 * Base64 of byte arrays, as the certificate, key and request code stores and sends them.
 */
public final class Base64Codec {

    private Base64Codec() {
    }

    public static byte[] encode(byte[] data) {
        return Base64.encode(data);
    }

    public static byte[] decode(byte[] data) {
        return Base64.decode(data);
    }

    public static byte[] decode(String data) {
        return Base64.decode(data);
    }

    /**
     * The raw bytes of base64 text (a stored certificate), ready to be written to a file or
     * encoded again.
     */
    public static byte[] prepareBytes(byte[] base64Text) {
        return decode(base64Text);
    }
}
