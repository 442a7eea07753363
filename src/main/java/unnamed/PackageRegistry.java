package unnamed;

/**
 * The installed packages as the agent sees them (see InstalledAppsStore), as handed out by
 * ControlApplication.getAccountProvider().
 */
public interface PackageRegistry extends InstalledAppsStore {
}
