/*
 * Dialog button listener for the store warning: it first excuses the store apps through the
 * adapter, then starts the held store intent, so the excuse is in place before the launch.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;

class MarketRetryListener implements DialogInterface.OnClickListener {
    final PolicyItemClickListener owner;
    final Intent intent;

    MarketRetryListener(PolicyItemClickListener owner, Intent intent)
    {
        this.owner = owner;
        this.intent = intent;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.owner.excuseMarketApps();
        owner.owner.activity.startActivity(intent);
    }
}
