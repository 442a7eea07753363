package unnamed;

import android.util.Base64;

/**
 * A value held as bytes; decode turns its Base64 text form into bytes.
 */
abstract class ByteCodec {

    protected final byte[] bytes;

    protected ByteCodec(byte[] bytes) {
        this.bytes = bytes;
    }

    static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
