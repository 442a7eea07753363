/*
 * Writes an ASN.1 SET from its elements in enumeration order. The body length is the sum of each
 * element's primitive encoded length; it is computed the first time it is needed and then cached.
 * encode writes the tag, the length and then each element, and encodedLength reports the total
 * size from the same cached body length.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;

public class EncodedSet extends Asn1Set {
    /**
     * Holds -1 until contentLength first sums the elements. From then on the stored total is
     * reused without walking the elements again.
     */
    private int encodedBodyLength = -1;

    public EncodedSet() {
    }

    public EncodedSet(ProfileProvider element) {
        super(element);
    }

    public EncodedSet(Asn1EncodableVector elements) {
        super(elements, false);
    }

    public EncodedSet(ProfileProvider[] elements) {
        super(elements, false);
    }

    private int contentLength() throws IOException {
        if (encodedBodyLength < 0) {
            int length = 0;
            Enumeration enu = getElements();
            while (enu.hasMoreElements()) {
                ProfileProvider object = (ProfileProvider) enu.nextElement();
                Asn1Primitive primitive = object.getProfile();
                length += primitive.toEncodedForm().encodedLength();
            }
            encodedBodyLength = length;
        }
        return encodedBodyLength;
    }

    @Override
    void encode(Asn1OutputStream asn1OutputStream) throws IOException {
        // The elements are written through this sub-stream, while the tag and length go straight
        // to the outer stream.
        Asn1OutputStream primitiveDer2 = asn1OutputStream.getSubStream();
        int length = contentLength();
        // constructed SET tag
        asn1OutputStream.write(49);
        asn1OutputStream.writeLength(length);

        Enumeration enu = getElements();
        while (enu.hasMoreElements()) {
            ProfileProvider object = (ProfileProvider) enu.nextElement();
            primitiveDer2.writeObject(object);
        }
    }

    @Override
    int encodedLength() throws IOException {
        int contentLength = contentLength();
        // One tag byte, plus the size of the length field, plus the body. For a 10-byte body with
        // a one-byte length field, this gives 12.
        return StreamUtils.varIntSize(contentLength) + 1 + contentLength;
    }
}
