package unnamed;

/**
 * One container app install or uninstall that KnoxContainerManager has asked for and is waiting
 * on; it is kept until the result comes back, and its try count drives the install retries.
 */
public class PackageInstallRequest {
    /** The manager that the result of this request is reported to. */
    final PolicyController manager;
    public String uri;
    public String packageName;
    public String packageId;
    public String displayName;
    public int tryCount;
    /** True when the user started the install from the app catalog. */
    public boolean fromUi;

    public PackageInstallRequest(PolicyController manager, String uri, String packageName, String packageId,
            String displayName, int tryCount, boolean fromUi) {
        this.manager = manager;
        this.uri = uri;
        this.packageName = packageName;
        this.packageId = packageId;
        this.displayName = displayName;
        this.tryCount = tryCount;
        this.fromUi = fromUi;
    }
}
