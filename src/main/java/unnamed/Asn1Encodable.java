package unnamed;

/**
 * A value with a text form.
 */
public interface Asn1Encodable {
    String toBase64();
}
