/*
 * Handles the error dialog's OK button; cancelling rather than dismissing also runs the dialog's
 * cancel listener, which clears showingAlert.
 */
package unnamed;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {

    final ContainerAuthActivity activity;

    CancelClickListener(ContainerAuthActivity containerAuthActivity) {
        activity = containerAuthActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
