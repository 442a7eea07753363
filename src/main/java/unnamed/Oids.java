package unnamed;

/**
 * Fields of an interface are implicitly static final, so each is built once when Oids is first
 * used. Every subtree is derived from ROOT through branch with the suffix shown.
 */
public interface Oids {

    // Base OID
    public static final Oid ROOT = new Oid("1.2.643.2.2");

    public static final Oid oidSubtree9 = ROOT.branch("9");
    public static final Oid oidSubtree10 = ROOT.branch("10");
    public static final Oid oidSubtree21 = ROOT.branch("21");
    public static final Oid oidSubtree31_1 = ROOT.branch("31.1");
    public static final Oid oidSubtree31_2 = ROOT.branch("31.2");
    public static final Oid oidSubtree31_3 = ROOT.branch("31.3");
    public static final Oid oidSubtree31_4 = ROOT.branch("31.4");
    public static final Oid oidSubtree20 = ROOT.branch("20");
    public static final Oid oidSubtree19 = ROOT.branch("19");
    public static final Oid oidSubtree4 = ROOT.branch("4");
    public static final Oid oidSubtree3 = ROOT.branch("3");
    public static final Oid oidSubtree30_1 = ROOT.branch("30.1");
    public static final Oid oidSubtree32_2 = ROOT.branch("32.2");
    public static final Oid oidSubtree32_3 = ROOT.branch("32.3");
    public static final Oid oidSubtree32_4 = ROOT.branch("32.4");
    public static final Oid oidSubtree32_5 = ROOT.branch("32.5");
    public static final Oid oidSubtree33_1 = ROOT.branch("33.1");
    public static final Oid oidSubtree33_2 = ROOT.branch("33.2");
    public static final Oid oidSubtree33_3 = ROOT.branch("33.3");
    public static final Oid oidSubtree35_1 = ROOT.branch("35.1");
    public static final Oid oidSubtree35_2 = ROOT.branch("35.2");
    public static final Oid oidSubtree35_3 = ROOT.branch("35.3");
    public static final Oid oidSubtree36_0 = ROOT.branch("36.0");
    public static final Oid oidSubtree36_1 = ROOT.branch("36.1");
    /**
     * Built from the same suffix as oidSubtree36_0.
     */
    public static final Oid oidSubtree36_0Alias = ROOT.branch("36.0");
    /**
     * Built from the same suffix as oidSubtree36_1.
     */
    public static final Oid oidSubtree36_1Alias = ROOT.branch("36.1");
}
