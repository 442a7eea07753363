/*
 * Encodes a context-specific ASN.1 tagged value, explicitly or implicitly tagged, into the DER
 * output stream. encode writes the bytes, encodedLength predicts their count and hasPayload
 * reports whether the tag is constructed. All three must agree, so each branches the same way on
 * the empty and explicit flags and takes the DER object of the wrapped profile.
 */
package unnamed;

import java.io.IOException;

public class TaggedValue extends ASN1TaggedObject {

  private static final byte[] EMPTY_BYTES = new byte[0];

  public TaggedValue(boolean explicit, int tagNo, ProfileProvider obj) {
    super(explicit, tagNo, obj);
  }

  @Override
  void encode(Asn1OutputStream out) throws IOException {
    if(!this.empty) {
      Asn1Primitive primitive = this.profileProvider.getProfile().toDerObject();
      // Explicit tagging keeps the inner encoding whole, so the wrapper is always constructed and
      // its length is the inner object's full encoded length.
      if(this.explicit) {
        out.writeTag(160, this.tagNo);
        out.writeLength(primitive.encodedLength());
        out.writeObject((ProfileProvider) primitive);
      } else {
        // 160: constructed context-specific tag, 128: primitive context-specific tag
        int flags;
        if(primitive.hasPayload()) {
          flags = 160;
        } else {
          flags = 128;
        }

        out.writeTag(flags, this.tagNo);
        out.writeImplicit(primitive);
      }
    } else {
      // An empty value still writes the constructed tag with a zero-length body, matching
      // hasPayload returning true and the tag length plus one byte counted by encodedLength.
      out.writeEncoded(160, this.tagNo, EMPTY_BYTES);
    }

  }

  @Override
  boolean hasPayload() {
    boolean payload;
    if(!this.empty && !this.explicit) {
      payload = this.profileProvider.getProfile().toDerObject().hasPayload();
    } else {
      payload = true;
    }

    return payload;
  }

  @Override
  int encodedLength() throws IOException {
    int length;
    if(!this.empty) {
      int bodyLength = this.profileProvider.getProfile().toDerObject().encodedLength();
      int tagLength;
      if(this.explicit) {
        tagLength = StreamUtils.calculateTagLength(this.tagNo);
        length = StreamUtils.varIntSize(bodyLength);
        length = tagLength + (bodyLength + length);
      } else {
        // implicit tagging replaces the inner object's own tag byte
        tagLength = StreamUtils.calculateTagLength(this.tagNo);
        length = bodyLength - 1 + tagLength;
      }
    } else {
      length = 1 + StreamUtils.calculateTagLength(this.tagNo);
    }

    return length;
  }
}
