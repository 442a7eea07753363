// Part of the licence lookup stand-in (see LicenseManager): the context a valid licence key
// resolves to.
package unnamed;

public class LicenseContext {
    private final String maasRootId;

    public LicenseContext(String maasRootId) {
        this.maasRootId = maasRootId;
    }

    public String getMaasRootId() {
        return maasRootId;
    }
}
