package unnamed;

/**
 * The persona policy's app configuration store: the config files listed in the payload, cleared
 * by reset().
 */
public interface CertificateStore extends ConfigFileProvider {
}
