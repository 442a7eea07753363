package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

/**
 * Displays a confirmation dialog to set default launcher
 */
public class DefaultLauncherDialogFragment extends DialogFragment {

    /**
     * Base tag for logging.
     */
    private static final String TAG = DefaultLauncherDialogFragment.class.getSimpleName();

    /**
     * Title of the container item which is to be set as default launcher.
     */
    private String itemTitle;

    /**
     * Container key corresponding to the default launcher.
     */
    String itemKey;

    /**
     * This is a task to be executed in the background.
     */
    private AsyncTask<Void, Void, Void> launchTask = null;

    /**
     * The platform recreates fragments through this constructor. The title and key are then
     * restored from saved state in onCreate.
     */
    public DefaultLauncherDialogFragment(){
    }

    /**
     * Constructor for the DefaultLauncherDialogFragment class.
     * 
     * @param title Title of container item which needs to be set as launcher.
     * @param pKey Container key corresponding to the default launcher.
     */
    public DefaultLauncherDialogFragment(String title, String pKey) {
        this.itemTitle = title;
        this.itemKey = pKey;
    }

    /** {@inheritDoc} */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These keys must match the ones written in onSaveInstanceState.
        if (savedInstanceState != null) {
            itemTitle = savedInstanceState.getString("ITEM_TITLE");
            itemKey = savedInstanceState.getString("ITEM_KEY");
        }
    }

    /** {@inheritDoc} */
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Set the dialog message and title
        builder.setTitle(StringResources4.change_default_launcher_confirmation_title);
        builder.setMessage(StringResources4.change_default_launcher_confirmation_message);

        // Set the buttons.
        builder.setPositiveButton(StringResources4.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Applying runs only on OK, and the button closes the dialog afterwards.
                applyDefaultLauncher();
            }
        }).setNegativeButton(StringResources4.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });
        return builder.create();
    }

    /**
     * Makes the container item the default launcher, closes all open screens and removes control.
     */
    final void applyDefaultLauncher() {
        // Shutdown is broadcast before corporate control is removed. Both are sent before the
        // background task sets the default item.
        BroadcastHelper.getInstance(getActivity()).send(new Intent("com.zalrenex.maas360.MAAS360_SHUTDOWN_INTENT"));
        BroadcastHelper.getInstance(getActivity()).send(new Intent("com.zalrenex.maas360.MAAS360_REMOVE_CORP_CONTROL"));
        Logger3.info(TAG, new String[] { "Closing all open activities as default launcher is changed" });
        // Uses the activity while the dialog's click is handled. itemTitle fills the placeholder
        // in the message.
        Toast.makeText(getActivity(), getString(StringResources4.added_as_def_launcher, itemTitle),
                Toast.LENGTH_SHORT).show();
        runInBackground(new Runnable() {

            @Override
            public void run() {
                // Runs off the main thread. itemKey is read when the task runs, not when it is
                // queued.
                ChangeNotifier.setDefaultItem(itemKey);
            }
        });
    }

    /** {@inheritDoc} */
    public void onSaveInstanceState(Bundle outBundle) {
        outBundle.putString("ITEM_TITLE", itemTitle);
        outBundle.putString("ITEM_KEY", itemKey);
        super.onSaveInstanceState(outBundle);
    }

    /**
     * Runs the given runnable as background process.
     * 
     * @param runnable The runnable to be executed.
     */
    private void runInBackground(final Runnable runnable) {
        // A previous task is cancelled with interruption. This stops its runnable only if the
        // check below has not yet passed.
        if (launchTask != null) {
            launchTask.cancel(true);
        }
        launchTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                // Cancellation is checked once, before the runnable starts. A runnable already
                // running is not stopped by this check.
                if (!isCancelled()) {
                    runnable.run();
                }
                return null;
            }
        };
        launchTask.execute();

    }

}
