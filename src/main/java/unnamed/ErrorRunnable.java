/*
 * Posted by showError; it marks errorShown and then closes both dialogs through dismissAll.
 */
package unnamed;

class ErrorRunnable implements Runnable {
    final CredentialsDialog dialog;

    ErrorRunnable(CredentialsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        CredentialsDialog.errorShown = true;
        dialog.dismissAll();
    }
}
