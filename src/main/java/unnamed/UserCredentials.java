package unnamed;

/**
 * The answer to a prompt of the VPN engine: the prompt with the values the user entered, or
 * cancelled.
 */
public class UserCredentials extends ConnectPromptInfo {

    public UserCredentials(ConnectPromptInfo prompt) {
        type = prompt.type;
        message = prompt.message;
        hasEnrollmentCA = prompt.hasEnrollmentCA;
        useEnrollmentCA = prompt.useEnrollmentCA;
        entries = prompt.entries;
        submitButtonName = prompt.submitButtonName;
        neutralButtonName = prompt.neutralButtonName;
        cancelButtonLabel = prompt.cancelButtonLabel;
        neutralButtonLabel = prompt.neutralButtonLabel;
        isCancelled = prompt.isCancelled;
        isEmpty = prompt.isEmpty;
        hasAuthenticationError = prompt.hasAuthenticationError;
    }
}
