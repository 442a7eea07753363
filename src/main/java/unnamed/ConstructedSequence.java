/*
 * Writes a sequence in DER form: tag 48 (0x30, the constructed SEQUENCE tag), the content length,
 * then each child through the DER sub-stream. The content length is the sum of the children's
 * encoded lengths. It is computed on first use and cached, so later calls reuse that first result.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;

public class ConstructedSequence extends Asn1Sequence {
    private int cachedLength = -1;

    public ConstructedSequence() {
    }

    public ConstructedSequence(ProfileProvider _obj) {
        super(_obj);
    }

    public ConstructedSequence(Asn1EncodableVector _v) {
        super(_v);
    }

    private int calculateLength() throws IOException {
        if (cachedLength >= 0) {
            return cachedLength;
        }
        int l = 0;
        Enumeration elements = getObjects();
        while (elements.hasMoreElements()) {
            l += ((ProfileProvider) elements.nextElement()).getProfile().toAsn1Primitive().encodedLength();
        }
        cachedLength = l;
        return cachedLength;
    }

    @Override
    void encode(Asn1OutputStream out) throws IOException {
        Asn1OutputStream asn1os = out.getDerSubStream();
        int length = calculateLength();
        out.writeTag(48);
        out.writeLength(length);
        Enumeration em = getObjects();
        while (em.hasMoreElements()) {
            asn1os.writeObject((ProfileProvider) em.nextElement());
        }
    }

    @Override
    int encodedLength() throws IOException {
        int length = calculateLength();
        // Total size is one tag byte, plus what varIntSize gives for the length field, plus the
        // content; for example, 10 content bytes give 1 + varIntSize(10) + 10.
        return (StreamUtils.varIntSize(length) + 1) + length;
    }
}
