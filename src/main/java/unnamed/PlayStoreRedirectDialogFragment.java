/*
 * Confirmation dialog that, on continue, calls EnrollmentHelper.openPlayStore with the app name
 * and then closes. The app name comes from saved state when restoring, otherwise from the
 * arguments, and is saved again on each state save. The positive button's real handler is attached
 * in onStart, after the dialog exists, so that it replaces the builder's listener.
 */
package unnamed;

import android.support.v7.app.AlertDialog;
import android.support.v4.app.DialogFragment;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class PlayStoreRedirectDialogFragment extends DialogFragment {
    private static final String logTag = PlayStoreRedirectDialogFragment.class.getSimpleName();

    String appName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state wins over arguments, so a restored fragment keeps the name it had.
        if (savedInstanceState != null) {
            readAppName(savedInstanceState);
        } else {
            readAppName(getArguments());
        }
        setRetainInstance(true);
    }

    private void readAppName(Bundle args) {
        if (args != null) {
            appName = args.getString("APP_NAME");
        } else {
            Logger3.error(logTag, "No arguments received while populating fragment. Finishing");
            // Without a bundle the name cannot be known, so the dialog is dismissed right away.
            dismiss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        state.putString("APP_NAME", appName);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getResources().getString(StringIds.playstore_redirection_message));
        // Placeholder listener; onStart overrides the button's click handling.
        builder.setPositiveButton(StringIds.dialog_button_continue, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                //Handled separately for playstore redirection
            }
        });
        builder.setNegativeButton(StringIds.dialog_button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PlayStoreRedirectDialogFragment.this.dismiss();
            }
        });
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog is shown during super.onStart, so its buttons exist only after that call.
        AlertDialog alertDialog = (AlertDialog) getDialog();
        if (alertDialog != null) {
            Button positiveBtn = alertDialog.getButton(Dialog.BUTTON_POSITIVE);

            // A View listener set directly on the button bypasses AlertDialog's automatic dismiss,
            // so dismiss is called explicitly after opening the store.
            positiveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EnrollmentHelper.openPlayStore(getActivity(), appName);
                    dismiss();
                }
            });
            alertDialog.setCanceledOnTouchOutside(false);
        }
    }

    @Override
    public void onDestroyView() {
        // For a retained fragment, clearing the dismiss message stops the view teardown from
        // delivering a dismiss that would remove the fragment.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }
}
