/*
 * Posted by showProgress; replaces any visible progress dialog with a new indeterminate spinner
 * showing the given message. The spinner is stored in the credentials dialog's progressDialog
 * field so dismissAll can close it later.
 */
package unnamed;

import android.app.ProgressDialog;

class ShowProgressRunnable implements Runnable {
    final CredentialsDialog dialog;
    final String message;
    final boolean cancelable;

    ShowProgressRunnable(CredentialsDialog dialog, String message, boolean cancelable) {
        this.dialog = dialog;
        this.message = message;
        this.cancelable = cancelable;
    }

    @Override
    public void run() {
        try {
            // Closing the old spinner first keeps two from stacking when progress is shown twice.
            if (dialog.progressDialog != null && dialog.progressDialog.isShowing()) {
                dialog.progressDialog.dismiss();
            }
            dialog.progressDialog = null;

            // Built with the context the credentials dialog was created with.
            dialog.progressDialog = new ProgressDialog(dialog.context);
            dialog.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.progressDialog.setIndeterminate(true);
            dialog.progressDialog.setMessage(message);
            dialog.progressDialog.setCancelable(cancelable);
            dialog.progressDialog.show();
        } catch (Exception e) {
            // If show throws, the new dialog is kept but not showing, and dismissAll skips it
            // because of its isShowing check.
            Logger3.error(CredentialsDialog.TAG, e, "Exception while showing Progress Dialog");
        }
    }
}
