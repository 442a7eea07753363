package unnamed;

/**
 * The persona policy's device security store: the settings read from the payload and cleared by
 * reset().
 */
public interface PasscodeStore extends ConfigurableSettings {
}
