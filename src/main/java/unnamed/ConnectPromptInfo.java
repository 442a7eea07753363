package unnamed;

/**
 * A prompt the engine shows while connecting: its message, fields and buttons, and whether the
 * user cancelled it.
 */
public class ConnectPromptInfo {
    public PromptType type;
    public String message;
    public boolean hasEnrollmentCA;
    public boolean useEnrollmentCA;
    public PromptEntry[] entries;
    public String submitButtonName;
    public String neutralButtonName;
    public String cancelButtonLabel;
    public String neutralButtonLabel;
    public boolean isCancelled;
    /** The prompt has no fields to fill in. */
    public boolean isEmpty;
    /** The prompt follows a failed login. */
    public boolean hasAuthenticationError;
}
