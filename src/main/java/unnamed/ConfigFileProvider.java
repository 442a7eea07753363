package unnamed;

import java.util.Map;

public interface ConfigFileProvider extends SettingsBase {
    /**
     * This interface fixes no key format for the map; implementations choose the keys.
     */
    public Map<String, ConfigFile> getConfigFiles();
}
