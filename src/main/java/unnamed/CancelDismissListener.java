/*
 * Dialog button listener that only dismisses its own dialog; the click listener it stores is kept
 * but never read here.
 */
package unnamed;

import android.content.DialogInterface;

class CancelDismissListener implements DialogInterface.OnClickListener {
    final PolicyItemClickListener owner;

    CancelDismissListener(PolicyItemClickListener owner)
    {
        this.owner = owner;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
