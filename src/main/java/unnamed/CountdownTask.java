/*
 * Runs a once-per-second countdown for OutOfComplianceFragment: each run displays the current
 * value, decrements it, copies it into the fragment's remainingSeconds, and reposts itself on the
 * fragment's handler.
 */
package unnamed;

import android.widget.LinearLayout;

class CountdownTask implements Runnable {
    private long remainingSeconds;
    private LinearLayout container;

    final OutOfComplianceFragment fragment;
    
    public CountdownTask(OutOfComplianceFragment fragment, long remainingSeconds, LinearLayout container) {
    	this.fragment = fragment;
        this.remainingSeconds = remainingSeconds;
        this.container = container;
    }
    
    @Override
    public void run() {
        fragment.updateCountdownDisplay(remainingSeconds, container);
        remainingSeconds--;
        fragment.remainingSeconds = remainingSeconds;

        // Example: starting at 2, the runs show 2, 1 and 0; after 0 is shown the value becomes -1,
        // so no further post is made and the countdown stops.
        if (remainingSeconds >= 0) {
        	fragment.handler.postDelayed(this, 1000);
        }
    }
}
