/*
 * Policy type whose config files are returned as a name-keyed map by getConfigFiles.
 */
package unnamed;

import java.util.Map;

public interface ConfigFileProvider extends PolicyBase {
    public Map<String, ConfigFile> getConfigFiles();

    /**
     * getAll and getConfigMap both delegate to getConfigFiles.
     */
    default Map<String, ConfigFile> getAll() {
        return getConfigFiles();
    }

    default Map<String, ConfigFile> getConfigMap() {
        return getConfigFiles();
    }
}
