/*
 * Runs on the UI thread after an online authentication failure, hiding the progress dialog,
 * setting the online error flag and redrawing the auth UI.
 */
package unnamed;

class AuthErrorRunnable implements Runnable {

    final ContainerAuthActivity activity;

    AuthErrorRunnable(ContainerAuthActivity containerAuthActivity) {
        activity = containerAuthActivity;
    }

    @Override
    public void run() {
        activity.dismissProgressDialog();
        
        activity.onlineAuthOtherError = true;
        
        int attempts = ContainerContext.getInstance().getAuthHandler().getInt(ContainerPrefKeys.failedAttempts);

        // A stored value of -1111111111 is counted as 0 failures.
        if (attempts == -1111111111) {
            attempts = 0;
        }
        // The old-password message is chosen once failures reach one below the limit; with
        // attemptLimit 5, 4 failures qualify.
        if (attempts >= ContainerPrefKeys.attemptLimit - 1) {
            activity.showingOldPasswordMsg = true;
        }
        
        activity.updateAuthUi();
    }
}
