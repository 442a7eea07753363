/*
 * Posted by dismissAsync, so dismissAll runs on the handler's thread.
 */
package unnamed;

class DismissRunnable implements Runnable {
    final CredentialsDialog dialog;

    DismissRunnable(CredentialsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.dismissAll();
    }
}
