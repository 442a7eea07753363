package unnamed;

/**
 * Callback for authentication type. 
 *
 */
public interface AuthTypeCallback {
    /**
     * Called on the UI thread before the fetch begins.
     */
    void showLoading();
    
    /**
     * Receives the mapped type, or "UNKNOWN" when the call failed.
     */
    void onAuthTypeReceived(String authType);
}
