/*
 * Dialog button listener for the Exchange warning: pressing it starts the held intent from the
 * adapter's activity, reached through the click listener's owner.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;

class ExchangeWarningListener implements DialogInterface.OnClickListener {
    final PolicyItemClickListener owner;
    final Intent intent;

    ExchangeWarningListener(PolicyItemClickListener owner, Intent intent)
    {
        this.owner = owner;
        this.intent = intent;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.owner.activity.startActivity(intent);
    }
}
