package unnamed;

/**
 * The other-security policy store: the app passcode section, read as a PinStore.
 */
public interface OtherSecurityStore extends ReadOnlySettings, PinStore {

}
