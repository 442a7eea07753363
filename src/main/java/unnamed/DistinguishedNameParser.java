package unnamed;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;

import java.security.Principal;

/**
 * Reads the names of a certificate subject or issuer.
 */
public class DistinguishedNameParser {

    private final String name;
    private X500Name x500Name;

    public DistinguishedNameParser(Principal principal) {
        name = principal == null ? "" : principal.getName();
        try {
            x500Name = new X500Name(BCStyle.INSTANCE, name);
        } catch (IllegalArgumentException e) {
            x500Name = null;
        }
    }

    private String getValue(ASN1ObjectIdentifier attribute) {
        if (x500Name != null) {
            RDN[] rdns = x500Name.getRDNs(attribute);
            if (rdns.length > 0) {
                return IETFUtils.valueToString(rdns[0].getFirst().getValue());
            }
        }
        return null;
    }

    /** The common name (CN), or null when there is none. */
    public String getCommonName() {
        return getValue(BCStyle.CN);
    }

    /** The name to show: the common name, else the organizational unit or organization, else the whole name. */
    public String getShortName() {
        String shortName = getCommonName();
        if (shortName == null) {
            shortName = getValue(BCStyle.OU);
        }
        if (shortName == null) {
            shortName = getValue(BCStyle.O);
        }
        return shortName != null ? shortName : name;
    }
}
