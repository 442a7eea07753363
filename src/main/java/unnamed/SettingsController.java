package unnamed;

/**
 * Stores and applies settings; applySettings takes two independent flags.
 */
public interface SettingsController extends PendingIntentHandler {
    void setValue(String value);

    void putSetting(String key, String value);

    void applySettings(boolean flag, boolean otherFlag);

    boolean isActive();

    String getValue();

    boolean isConfigured();

    void save();

    boolean isAllowed();

    boolean isEnabled();

    void reset();
}
