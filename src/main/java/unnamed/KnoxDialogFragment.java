/*
 * Builds one of several alert dialogs, chosen by an integer id from the fragment arguments. Ids 6,
 * 9 and 10 show a message with a cancel button and a continue button that tries to launch the app
 * for a fixed package name. Id 7 shows a message with only an OK button, and any other id falls
 * back to DialogFragment's default dialog. The id is read in onCreate, which runs before
 * onCreateDialog, and the instance is retained across configuration changes.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

public class KnoxDialogFragment extends DialogFragment {
    /**
     * Tag for the warnings logged when the launch fails.
     */
    static final String logTag = KnoxDialogFragment.class.getSimpleName();

    /**
     * Selects the dialog variant and is set once from the "ID" argument.
     */
    int dialogId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing "ID" key yields 0, which matches no case and gives the default dialog.
        dialogId = getArguments().getInt("ID");
        // Retaining keeps dialogId and the fragment across configuration changes, so the same
        // variant is rebuilt.
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog;
        // Each case builds, creates and assigns its own dialog and then breaks; the variants
        // differ only in message and buttons.
        switch (dialogId) {
            case 6: {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(StringIds.knox_container);
                builder.setMessage(StringIds.knox_container_inactive_install_app);
                builder.setPositiveButton(getString(StringIds.continue_text),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                // Any exception from resolving or starting the launch intent is
                                // logged and swallowed, so the tap never propagates an error; the
                                // dialog still closes as usual for an AlertDialog button.
                                try {

                                    // The activity is started from the context held by
                                    // ContainerContext rather than from the dialog's activity.
                                    Context applicationContext = ContainerContext
                                            .getInstance().getContext();

                                    // getLaunchIntent receives the Application of the hosting
                                    // activity and the fixed package name.
                                    final Intent knoxIntent = AppCatalogUtils
                                            .getLaunchIntent(getActivity()
                                                            .getApplication(),
                                                    "com.sec.knox.app.container");
                                    // A null intent means nothing is launched and no message is
                                    // shown.
                                    if (null != knoxIntent) {
                                        applicationContext
                                                .startActivity(knoxIntent);
                                    }
                                } catch (Exception ex) {

                                    Logger3.warn(logTag, ex,
                                            "Unable to start Knox app : ");
                                }
                            }
                        });
                // Cancel only closes the dialog, with no further action.
                builder.setNegativeButton(StringIds.cancel,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });
                // create builds the dialog without showing it; DialogFragment shows whatever
                // onCreateDialog returns.
                dialog = builder.create();
                break;
            }

            // Information-only variant: a single OK button that closes the dialog.
            case 7: {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(StringIds.knox_container);
                builder.setMessage(StringIds.knox_container_locked);
                builder.setPositiveButton(getString(StringIds.ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });
                dialog = builder.create();
                break;
            }

            // Same continue and cancel behaviour as id 6; only the message resource differs.
            case 9: {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(StringIds.knox_container);
                builder.setMessage(StringIds.knox_container_inactive);
                builder.setPositiveButton(getString(StringIds.continue_text),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                try {

                                    Context applicationContext = ContainerContext
                                            .getInstance().getContext();
                                    final Intent knoxIntent = AppCatalogUtils
                                            .getLaunchIntent(getActivity()
                                                            .getApplication(),
                                                    "com.sec.knox.app.container");
                                    if (null != knoxIntent) {
                                        applicationContext
                                                .startActivity(knoxIntent);
                                    }
                                } catch (Exception ex) {

                                    Logger3.warn(logTag, ex,
                                            "Unable to start Knox app : ");
                                }
                            }
                        });
                builder.setNegativeButton(StringIds.cancel,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });
                dialog = builder.create();
                break;
            }

            // Same buttons as ids 6 and 9, with its own message.
            case 10: {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(StringIds.knox_container);
                builder.setMessage(StringIds.knox_container_unable_to_open_app);
                builder.setPositiveButton(getString(StringIds.continue_text),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                try {

                                    Context applicationContext = ContainerContext
                                            .getInstance().getContext();

                                    final Intent knoxIntent = AppCatalogUtils
                                            .getLaunchIntent(getActivity()
                                                            .getApplication(),
                                                    "com.sec.knox.app.container");
                                    if (null != knoxIntent) {
                                        applicationContext
                                                .startActivity(knoxIntent);
                                    }
                                } catch (Exception ex) {

                                    Logger3.warn(logTag, ex,
                                            "Unable to start Knox app : ");
                                }
                            }
                        });
                builder.setNegativeButton(StringIds.cancel,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });
                dialog = builder.create();
                break;
            }


            default:
                // Unknown ids get the plain dialog built by DialogFragment.
                dialog = super.onCreateDialog(savedInstanceState);
        }
        return dialog;
    }
}
