/*
 * Keeps a shared static array of two ByteCodec variants, each an anonymous ByteSource subclass
 * built from decoded bytes.
 */
package unnamed;

final class ByteVariants {

    static final ByteCodec[] variants = {
        new ByteSource(ByteCodec.decode("")) {
            @Override
            protected byte[] defaultBytes() {
                return ByteCodec.decode("");
            }
        },
        new ByteSource(ByteCodec.decode("")) {
            @Override
            protected byte[] defaultBytes() {
                return ByteCodec.decode("");
            }
        }
    };

}
