/*
 * Dialog button listener for the REENABLE confirmation: pressing OK starts the held intent from
 * the adapter's activity, reached through the click listener.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;

class UpgradeStartListener implements DialogInterface.OnClickListener {
    final PolicyItemClickListener owner;
    final Intent intent;

    UpgradeStartListener(PolicyItemClickListener owner, Intent intent)
    {
        this.owner = owner;
        this.intent = intent;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.owner.activity.startActivity(intent);
    }
}
