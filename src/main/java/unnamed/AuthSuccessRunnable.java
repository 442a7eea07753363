/*
 * Runs on the UI thread after an unlock, hiding the progress dialog before the activity's success
 * handling starts targets or finishes.
 */
package unnamed;

class AuthSuccessRunnable implements Runnable {
    
    final ContainerAuthActivity activity;
    
    AuthSuccessRunnable(ContainerAuthActivity containerAuthActivity) {
        activity = containerAuthActivity;
    }

    @Override
    public void run() {
        activity.dismissProgressDialog();
        activity.onLocalAuthSuccess();
    }
}
