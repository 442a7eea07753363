/*
 * Shows a two-button dialog on the host activity. OK stores the SM_MOBILE_CONFIRMATION_SHOWN flag,
 * then reads SAFE_MIGRATION_STATUS from the same store and passes it to
 * ContainerFragment.startMigrationService; Cancel has no listener and only closes the dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.zalrenex.maas360.android.control.R;
import com.zalrenex.maas360.android.control.container.ui.ContainerFragment;

/**
 * Asks before the migration apps are downloaded over mobile data. Accepting is remembered, so the
 * question is not asked again, and starts the migration step that the stored status calls for.
 */
public class MobileConfirmationDialog extends DialogFragment {

    /**
     * Simple class name used as the log tag.
     */
    private static final String TAG = MobileConfirmationDialog.class.getSimpleName();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.sm_confimration_message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PrefsStore store = ContainerContext.getInstance().getAuthHandler();
                        // The flag is written before the service call, so it stays set even if
                        // starting the migration fails.
                        store.putBoolean("SM_MOBILE_CONFIRMATION_SHOWN", true);
                        Context context = ContainerContext.getInstance().getContext();
                        // Read only after the user accepts, so the step started matches the status
                        // at that moment.
                        int migrationStatusCode = store.getInt("SAFE_MIGRATION_STATUS");
                        Logger3.info(TAG, "SM: Download over mobile data accepted");
                        ContainerFragment.startMigrationService(context, migrationStatusCode);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
