/*
 * Runs on the UI thread after a failed retry: hides the progress dialog, redraws the auth UI, then
 * clears the entered text.
 */
package unnamed;

class AuthRetryRunnable implements Runnable {

    final ContainerAuthActivity activity;

    AuthRetryRunnable(ContainerAuthActivity containerAuthActivity) {
        activity = containerAuthActivity;
    }

    @Override
    public void run() {
        activity.dismissProgressDialog();
        activity.updateAuthUi();
        activity.authFragment.clearPanel();
    }
}
