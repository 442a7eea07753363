package unnamed;

/**
 * Object identifiers in dotted form. Each constant name repeats its arcs with underscores for
 * dots, for example OID_1_3_14_3_2_26 holds "1.3.14.3.2.26".
 */
public interface OidConstants {

    public final static Oid OID_1_3_14_3_2_2 = new Oid("1.3.14.3.2.2");
    public final static Oid OID_1_3_14_3_2_3 = new Oid("1.3.14.3.2.3");
    public final static Oid OID_1_3_14_3_2_4 = new Oid("1.3.14.3.2.4");
    public final static Oid OID_1_3_14_3_2_6 = new Oid("1.3.14.3.2.6");
    public final static Oid OID_1_3_14_3_2_7 = new Oid("1.3.14.3.2.7");
    public final static Oid OID_1_3_14_3_2_8 = new Oid("1.3.14.3.2.8");
    public final static Oid OID_1_3_14_3_2_9 = new Oid("1.3.14.3.2.9");
    public final static Oid OID_1_3_14_3_2_17 = new Oid("1.3.14.3.2.17");
    public final static Oid OID_1_3_14_3_2_26 = new Oid("1.3.14.3.2.26");
    public final static Oid OID_1_3_14_3_2_27 = new Oid("1.3.14.3.2.27");
    public final static Oid OID_1_3_14_3_2_29 = new Oid("1.3.14.3.2.29");
    public final static Oid OID_1_3_14_7_2_1_1 = new Oid("1.3.14.7.2.1.1");

}
