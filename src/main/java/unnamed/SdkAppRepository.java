package unnamed;

import java.util.List;

/**
 * The apps that use the workplace SDK: every package that registered for SDK encryption keys.
 */
public interface SdkAppRepository {
    List<String> getPackageNames();

    /** The apps allowed to use the agent's shared services: the SDK apps. */
    default List<String> getValidApps() {
        return getPackageNames();
    }
}
