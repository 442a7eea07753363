/*
 * Runs on the UI thread once the lockout countdown ends, showing the slider panel and attempt
 * messages again.
 */
package unnamed;

class LockFinishedRunnable implements Runnable{

    final LockCountdownRunnable owner;
    
    LockFinishedRunnable( LockCountdownRunnable lockCountdownRunnable) {
        owner = lockCountdownRunnable;
    }
    
    @Override
    public void run() {
        owner.activity.showCaptchaSlider();
    }
}
