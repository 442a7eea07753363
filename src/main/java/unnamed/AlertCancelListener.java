/*
 * Clears the static showingAlert flag when the error dialog is cancelled, so onResume stops
 * showing it again.
 */
package unnamed;

import android.content.DialogInterface;

class AlertCancelListener implements DialogInterface.OnCancelListener {
    final ContainerAuthActivity activity;

    AlertCancelListener(ContainerAuthActivity containerAuthActivity) {
        activity = containerAuthActivity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        ContainerAuthActivity.showingAlert = false;
    }
}
