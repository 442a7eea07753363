package unnamed;

/**
 * Callback interface for authentication labels and/or keyboard states.<br/><br/>
 * Callback methods are supposed to be implemented by consumer Activity/Fragment in order 
 * to get the UI events.
 * 
 *
 */
interface AuthPanelListener {
    /**
     * Gets the user password entry into the listener
     * 
     * @param password, the string entered into the view
     */
    public void onPasswordEntered(String password);
    
    /**
     * Called when the user request for help with the PIN or forgot the PIN
     */
    public void onForgotPassword();
    
    /**
    * Notify the listener that authentication is required (ie got the initial focus).
    */
   public void onAuthRequired();
}
