package unnamed;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * Constants taken over from {@link PkcsOids}
 *
 */
public interface AuthStyleConstants {
    
    /**
     * These alias the PkcsOids values, so both always hold the same objects.
     */
    public static final ASN1ObjectIdentifier PASSCODE_STYLE_A = PkcsOids.CONTENT_TYPE;
    public static final ASN1ObjectIdentifier PASSCODE_STYLE_B = PkcsOids.MESSAGE_DIGEST;
    public static final ASN1ObjectIdentifier PASSCODE_STYLE_C = PkcsOids.SIGNING_TIME;
    public static final ASN1ObjectIdentifier PASSCODE_STYLE_D = PkcsOids.COUNTERSIGNATURE;
    public static final ASN1ObjectIdentifier PASSCODE_STYLE_E = PkcsOids.ATTRIBUTE_4;
}
