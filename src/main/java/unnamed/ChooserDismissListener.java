/*
 * Passes the dialog's dismissal on to ChooserCallback.onDismissed.
 */
package unnamed;

import android.content.DialogInterface;

final class ChooserDismissListener implements DialogInterface.OnDismissListener {
    final ChooserCallback callback;

    ChooserDismissListener(ChooserCallback callback) {
        this.callback = callback;
    }

    public void onDismiss(DialogInterface dialoginterface) {
        // A null callback is allowed, and the dismissal is then ignored.
        if(callback != null) {
            callback.onDismissed();
        }
    }
}
