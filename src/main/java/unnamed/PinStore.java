package unnamed;

/**
 * The app passcode section of the persona policy ("apps.passcode"): whether the workplace apps
 * are protected by a passcode.
 */
public interface PinStore {
    boolean isPasscodeProtected();
}
