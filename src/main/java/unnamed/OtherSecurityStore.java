package unnamed;

/**
 * The other-security policy store; adds no members, so any ReadOnlySettings implementation
 * satisfies it.
 */
public interface OtherSecurityStore extends ReadOnlySettings {

}
