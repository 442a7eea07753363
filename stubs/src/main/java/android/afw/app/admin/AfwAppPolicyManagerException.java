package android.afw.app.admin;

/**
 * Stand-in for the work-app MDM library's exception: a call the work app refused, with the error
 * code the app reported.
 */
public class AfwAppPolicyManagerException extends Exception {
    private static final long serialVersionUID = 1L;

    private final int errorCode;

    public AfwAppPolicyManagerException(int errorCode) {
        super("aFW app policy call failed with error code " + errorCode);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
