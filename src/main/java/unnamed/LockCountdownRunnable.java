/*
 * Counts down a lockout in the background: it rereads the remaining time from
 * ContainerAuthManager, posts it to the UI thread once a second, and posts LockFinishedRunnable
 * once the time reaches zero.
 */
package unnamed;

class LockCountdownRunnable implements Runnable {

    final ContainerAuthActivity activity;

    public LockCountdownRunnable(ContainerAuthActivity containerAuthActivity) {
        activity = containerAuthActivity;
    }

    @Override
    public void run() {

        // A lockout already over skips the loop and finishes at once.
        long timeRemain = ContainerAuthManager.getLockoutRemainingMillis();
        while (timeRemain > 0) {
            // update the countdown display once per second
            activity.runOnUiThread(new CountdownTickRunnable(this, timeRemain));
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                // stop counting down when the thread is interrupted
                Thread.currentThread().interrupt();
                // Returning here skips LockFinishedRunnable.
                return;
            }
            timeRemain = ContainerAuthManager.getLockoutRemainingMillis();
        }
        activity.runOnUiThread(new LockFinishedRunnable(this));

    }

}
