package unnamed;

/**
 * The persona policy's app configuration store: the config files listed in the payload, cleared
 * by reset().
 */
public interface CertificateStore extends ConfigFileProvider {

    /** The config files by package (see getConfigFiles). */
    default java.util.Map<String, ConfigFile> getAppConfigs() {
        return getConfigFiles();
    }
}
