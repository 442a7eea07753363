package unnamed;

/**
 * The corporate credential policy store; adds no members, so any BoundedSettings implementation
 * satisfies it.
 */
public interface CorporateCredentialStore extends BoundedSettings {

}
