/*
 * Passes the moment the dialog is shown on to ChooserCallback.onShown.
 */
package unnamed;

import android.content.DialogInterface;

final class ChooserShowListener implements DialogInterface.OnShowListener {
    final ChooserCallback callback;

    ChooserShowListener(ChooserCallback callback) {
        this.callback = callback;
    }

    public void onShow(DialogInterface dialoginterface) {
        // A null callback is allowed, and showing the dialog then does nothing more.
        if(callback != null) {
            callback.onShown();
        }
    }
}
