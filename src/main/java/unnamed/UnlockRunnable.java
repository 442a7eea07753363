package unnamed;

/**
 * Clears the lockout state if set and refreshes the auth UI
 */
class UnlockRunnable implements Runnable {

    final ContainerAuthActivity activity;

    UnlockRunnable(ContainerAuthActivity containerAuthActivity) {
        activity = containerAuthActivity;
    }

    @Override
    public void run() {
        if (activity.locking) {
            ContainerAuthManager.resetLockout();
            activity.locking = false;
            Logger3.info(ContainerAuthActivity.TAG, "Unlocking container lock");
        }
        activity.updateAuthUi();
    }
}
