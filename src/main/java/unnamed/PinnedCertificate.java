package unnamed;

public class PinnedCertificate {
    protected String data;
    public PinnedCertificate(String a, String b, String c) {
        this.data = a;
    }
}
