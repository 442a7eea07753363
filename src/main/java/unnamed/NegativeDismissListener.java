/*
 * Dialog button listener that dismisses its dialog and does nothing else; it serves as the Cancel
 * button of the store-disabled notice.
 */
package unnamed;

import android.content.DialogInterface;

class NegativeDismissListener implements DialogInterface.OnClickListener {
    final PolicyItemClickListener owner;

    NegativeDismissListener(PolicyItemClickListener owner)
    {
        this.owner = owner;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
