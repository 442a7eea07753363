package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.zalrenex.maas360.android.control.R;
import com.zalrenex.maas360.android.control.samsung.SamsungMigrationPromptActivity;

/**
 * This is the dialog shown over the migration prompt, chosen by the "NUM" argument.
 */
public class MigrationPromptDialogFragment extends DialogFragment {

    int dialogNum;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps dialogNum across configuration changes. Arguments holding
        // "NUM" must be set before the fragment is created, or getArguments returns null here.
        setRetainInstance(true);
        dialogNum = getArguments().getInt("NUM");
    }
    /**
     * Override to build your own custom Dialog container.  This is typically
     * used to show an AlertDialog instead of a generic Dialog; when doing so,
     * {@link #onCreateView} does not need
     * to be implemented since the AlertDialog takes care of its own content.
     * <p/>
     * <p/>
     * This method will be called after {@link #onCreate(Bundle)} and
     * before {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}.  The
     * default implementation simply instantiates and returns a {@link Dialog}
     * class.
     * <p/>
     * <p/><em>Note: DialogFragment own the {@link Dialog#setOnCancelListener
     * Dialog.setOnCancelListener} and {@link Dialog#setOnDismissListener
     * Dialog.setOnDismissListener} callbacks.  You must not set them yourself.</em>
     * To find out about these events, override {@link #onCancel(DialogInterface)}
     * and {@link #onDismiss(DialogInterface)}.</p>
     *
     * @param savedInstanceState The last saved instance state of the Fragment,
     *                           or null if this is a freshly created Fragment.
     * @return Return a new Dialog instance to be displayed by the Fragment.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        switch (dialogNum) {
            // Number 2 is the low disk space dialog. Any other number falls back to a plain
            // Dialog.
            case 2:
                  AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getString(R.string.sm_migration_low_disk_space));
                 builder.setTitle(getString(R.string.sm_migration_low_disk_space_title));
                builder.setPositiveButton(getString(R.string.ok_caption), new DialogInterface.OnClickListener() {
                           public void onClick(DialogInterface dialog, int id) {
                               dialog.dismiss();
                               // The host is told it may finish only when it is the migration
                               // prompt. The null check covers a fragment that was detached by the
                               // time OK is pressed.
                               if (getActivity() != null && getActivity() instanceof SamsungMigrationPromptActivity) {
                                   ((SamsungMigrationPromptActivity)getActivity()).canFinish();
                               }
                            }
                        });
                // Create the AlertDialog
                return builder.create();
            default:
                return super.onCreateDialog(savedInstanceState);
        }
    }
}
