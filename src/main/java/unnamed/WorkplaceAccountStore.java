package unnamed;

/**
 * The persona policy's device restriction store: which devices and Android versions the policy
 * applies to, read from the payload and cleared by reset().
 */
public interface WorkplaceAccountStore extends VersionPolicy {
}
