package unnamed;

public interface OidRegistry2 {
    /**
     * Interface fields initialize in textual order, and each entry is built from one declared
     * above it. A child placed before its parent would see null.
     */
    m OID_ROOT = new m("0.4.0.127.0.7");
    m OID_2_2_1 = OID_ROOT.b("2.2.1");
    m OID_2_2_1_1 = OID_2_2_1.b("1");
    m OID_2_2_1_2 = OID_2_2_1.b("2");
    m OID_2_2_3 = OID_ROOT.b("2.2.3");
    m OID_2_2_3_1 = OID_2_2_3.b("1");
    m OID_2_2_3_1_1 = OID_2_2_3_1.b("1");
    m OID_2_2_3_2 = OID_2_2_3.b("2");
    m OID_2_2_3_2_1 = OID_2_2_3_2.b("1");
    m OID_2_2_2 = OID_ROOT.b("2.2.2");
    m OID_2_2_2_1 = OID_2_2_2.b("1");
    m OID_2_2_2_1_1 = OID_2_2_2_1.b("1");
    m OID_2_2_2_1_2 = OID_2_2_2_1.b("2");
    m OID_2_2_2_1_3 = OID_2_2_2_1.b("3");
    m OID_2_2_2_1_4 = OID_2_2_2_1.b("4");

    m OID_2_2_2_1_5 = OID_2_2_2_1.b("5");
    m OID_2_2_2_1_6 = OID_2_2_2_1.b("6");
    m OID_2_2_2_2 = OID_2_2_2.b("2");
    m OID_2_2_2_2_1 = OID_2_2_2_2.b("1");
    m OID_2_2_2_2_2 = OID_2_2_2_2.b("2");
    m OID_2_2_2_2_3 = OID_2_2_2_2.b("3");
    m OID_2_2_2_2_4 = OID_2_2_2_2.b("4");
    m OID_2_2_2_2_5 = OID_2_2_2_2.b("5");
    m OID_3_1_2_1 = OID_ROOT.b("3.1.2.1");

}
