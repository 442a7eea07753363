/*
 * Timer task that, when run, sends message code 1 to the adapter's handler, reached through the
 * click listener, if that handler is set.
 */
package unnamed;

import java.util.TimerTask;

class CameraDismissTask extends TimerTask {
    final PolicyItemClickListener owner;

    CameraDismissTask(PolicyItemClickListener owner)
    {
        this.owner = owner;
    }
    
    @Override
    public void run() {
        if (owner.owner.handler != null)
            owner.owner.handler.sendEmptyMessage(1);
    }
}
