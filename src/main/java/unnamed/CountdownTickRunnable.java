/*
 * Carries one remaining-time sample from the countdown thread to the UI thread, where it rewrites
 * the locked prompt.
 */
package unnamed;

class CountdownTickRunnable implements Runnable {

    final LockCountdownRunnable owner;
    final long countdownValue;

    CountdownTickRunnable(LockCountdownRunnable lockCountdownRunnable, long timeRemain) {
        owner = lockCountdownRunnable;
        countdownValue = timeRemain;
    }

    @Override
    public void run() {
        owner.activity.showLockedCountdown(countdownValue);
    }
}
