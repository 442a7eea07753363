/*
 * Main-thread handler that acts on the rating request's outcome for one dialog fragment. Code 100
 * closes both the rating dialog and the progress dialog. Codes 101 and 102 show a failure or
 * no-network toast and close only the progress dialog, so the rating dialog stays open. Any other
 * code is ignored.
 */
package unnamed;

import android.support.v7.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

class RateAppHandler extends Handler {
    final RateAppDialogFragment fragment;
    RateAppHandler(RateAppDialogFragment fragment, Looper mainLooper) {
        super(mainLooper);
        this.fragment = fragment;
    }

    public void handleMessage(Message msg) {
        // The toast context comes from ContainerContext rather than the fragment's activity.
        Context context = ContainerContext.getInstance().getContext();
        switch (msg.what) {
            // review submitted: close the rating dialog
            case 100:
                AlertDialog dialog = (AlertDialog) fragment.getDialog();
                try {

                    // Skips dismissal when the dialog is gone or already hidden. Errors are logged
                    // here rather than thrown on the main thread.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    fragment.dismissProgress();
                } catch (Exception ex) {
                    Logger3.error(RateAppDialogFragment.TAG, ex);
                }
                break;
            case 101:
                // getResources on a fragment that is not attached to an activity throws, so the
                // toast is skipped in that case, while the progress dialog is still closed.
                if (fragment.isAdded()) {
                    Toast.makeText(context, fragment.getResources().getString(StringIds.post_webservice_failure), Toast.LENGTH_SHORT).show();
                }
                fragment.dismissProgress();
                break;
            case 102:
                if (fragment.isAdded()) {
                    Toast.makeText(context, fragment.getResources().getString(StringIds.network_not_available), Toast.LENGTH_SHORT).show();
                }
                fragment.dismissProgress();
                break;
        }
    }
}
