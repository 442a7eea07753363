/*
 * Support-library counterpart of ErrorDialogFragment: it hosts a given Dialog in an
 * android.support.v4 DialogFragment and passes cancellation on to an optional listener.
 */
package unnamed;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.DialogFragment;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

public class SupportErrorDialogFragment extends DialogFragment {
    private Dialog dialog = null;
    private DialogInterface.OnCancelListener cancelListener = null;

    public static SupportErrorDialogFragment newInstance(Dialog dialog, DialogInterface.OnCancelListener cancelListener) {
        SupportErrorDialogFragment supportErrorDialogFragment = new SupportErrorDialogFragment();
        Dialog dialog2 = Checks.checkNotNull(dialog, "Cannot display null dialog");
        // Clearing the dialog's own cancel and dismiss listeners leaves onCancel as the only path
        // to cancelListener.
        dialog2.setOnCancelListener(null);
        dialog2.setOnDismissListener(null);
        supportErrorDialogFragment.dialog = dialog2;
        if (cancelListener != null) {
            supportErrorDialogFragment.cancelListener = cancelListener;
        }
        return supportErrorDialogFragment;
    }

    @Override
    public void show(FragmentManager fragmentManager, String str) {
        super.show(fragmentManager, str);
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        // A recreated fragment has no dialog, because the field is not kept in the Bundle; turning
        // showsDialog off avoids showing a null dialog.
        if (this.dialog == null) {
            setShowsDialog(false);
        }
        return this.dialog;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Without a listener, cancellation is ignored.
        if (this.cancelListener != null) {
            this.cancelListener.onCancel(dialogInterface);
        }
    }
}
