package unnamed;

/**
 * Bytes with a fallback: when the held bytes are empty, defaultBytes() supplies them.
 */
abstract class ByteSource extends ByteCodec {

    protected ByteSource(byte[] bytes) {
        super(bytes);
    }

    protected abstract byte[] defaultBytes();

    byte[] getBytes() {
        return bytes.length > 0 ? bytes : defaultBytes();
    }
}
