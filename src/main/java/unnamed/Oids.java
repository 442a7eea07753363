/*
 * Bouncy Castle object identifiers derived from one base arc. Each constant appends its suffix to
 * ROOT with branch, so oidSubtree31_1 is 1.2.643.2.2.31.1; a dotted suffix such as "31.1" adds two
 * arcs at once. The values are static final interface fields, created once when the interface is
 * initialized.
 */
package unnamed;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public interface Oids {

    // Base OID
    public static final ASN1ObjectIdentifier ROOT = new ASN1ObjectIdentifier("1.2.643.2.2");

    /**
     * Single-arc branch: the suffix "9" adds one component to ROOT.
     */
    public static final ASN1ObjectIdentifier oidSubtree9 = ROOT.branch("9");
    public static final ASN1ObjectIdentifier oidSubtree10 = ROOT.branch("10");
    public static final ASN1ObjectIdentifier oidSubtree21 = ROOT.branch("21");
    public static final ASN1ObjectIdentifier oidSubtree31_1 = ROOT.branch("31.1");
    public static final ASN1ObjectIdentifier oidSubtree31_2 = ROOT.branch("31.2");
    public static final ASN1ObjectIdentifier oidSubtree31_3 = ROOT.branch("31.3");
    public static final ASN1ObjectIdentifier oidSubtree31_4 = ROOT.branch("31.4");
    public static final ASN1ObjectIdentifier oidSubtree20 = ROOT.branch("20");
    public static final ASN1ObjectIdentifier oidSubtree19 = ROOT.branch("19");
    public static final ASN1ObjectIdentifier oidSubtree4 = ROOT.branch("4");
    public static final ASN1ObjectIdentifier oidSubtree3 = ROOT.branch("3");
    public static final ASN1ObjectIdentifier oidSubtree30_1 = ROOT.branch("30.1");
    public static final ASN1ObjectIdentifier oidSubtree32_2 = ROOT.branch("32.2");
    public static final ASN1ObjectIdentifier oidSubtree32_3 = ROOT.branch("32.3");
    public static final ASN1ObjectIdentifier oidSubtree32_4 = ROOT.branch("32.4");
    public static final ASN1ObjectIdentifier oidSubtree32_5 = ROOT.branch("32.5");
    public static final ASN1ObjectIdentifier oidSubtree33_1 = ROOT.branch("33.1");
    public static final ASN1ObjectIdentifier oidSubtree33_2 = ROOT.branch("33.2");
    public static final ASN1ObjectIdentifier oidSubtree33_3 = ROOT.branch("33.3");
    public static final ASN1ObjectIdentifier oidSubtree35_1 = ROOT.branch("35.1");
    public static final ASN1ObjectIdentifier oidSubtree35_2 = ROOT.branch("35.2");
    public static final ASN1ObjectIdentifier oidSubtree35_3 = ROOT.branch("35.3");
    public static final ASN1ObjectIdentifier oidSubtree36_0 = ROOT.branch("36.0");
    public static final ASN1ObjectIdentifier oidSubtree36_1 = ROOT.branch("36.1");
    /**
     * Built from the same suffix "36.0" as oidSubtree36_0, so both hold equal identifiers;
     * ASN1ObjectIdentifier equality compares the dotted string, so either constant matches the
     * same OID.
     */
    public static final ASN1ObjectIdentifier oidSubtree36_0Alias = ROOT.branch("36.0");
    /**
     * Equal in the same way to oidSubtree36_1.
     */
    public static final ASN1ObjectIdentifier oidSubtree36_1Alias = ROOT.branch("36.1");
}
