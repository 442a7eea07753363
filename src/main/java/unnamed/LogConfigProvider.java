package unnamed;

/**
 * The persona policy's device security settings store: the DeviceSecurityPolicy read from the
 * payload, logging through Logger3.
 */
public class LogConfigProvider extends DeviceSecurityPolicy implements PasscodeStore {

    @Override
    public void log(int priority, String tag, String message) {
        Logger3.logMessage(priority, tag, message);
    }
}
