/*
 * Shows one of seven alert dialogs for the app tabs screen, chosen by an integer passed in the
 * fragment's arguments. onCreate must run before onCreateDialog because it stores that integer in
 * dialogId, which the switch then reads. Each case builds an AlertDialog on the owning fragment's
 * activity. Cases 1 to 5 only show a message, and their buttons just dismiss. Cases 6 and 7 add a
 * continue button that tries to launch the "com.sec.knox.app.container" package through the
 * fragment's app object. Any other id falls back to the base DialogFragment dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.fragment.ui.OldAppTabsFragment;

/**
 * The alert dialog for app.
 */
public class AppAlertDialogFragment extends DialogFragment {

    /**
     * Written only in onCreate and read only by the switch in onCreateDialog.
     */
    int dialogId;
    /**
     * Owning tabs fragment: its activity is the context for every builder, and its app object
     * starts the launch intent in cases 6 and 7.
     */
    final OldAppTabsFragment fragment;

    public AppAlertDialogFragment(OldAppTabsFragment f) {
        fragment = f;
    }
    /** {@inheritDoc} */
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set before the fragment is created. A bundle without "ID" gives 0
        // here, so the switch takes the default branch.
        dialogId = getArguments().getInt("ID");
    }

    /** {@inheritDoc} */
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        Dialog dialog = null;
        // Cases 1 to 3 differ only in their message. Case 4 adds a title and a cancel button. Case
        // 5 adds a title. Cases 6 and 7 share the launch behaviour and differ only in message.
        switch (dialogId) {
            case 1:
                final AlertDialog.Builder builder = new AlertDialog.Builder(fragment.activity);
                builder.setMessage(StringResources4.app_not_relevant);
                // Set up the OK button
                builder.setPositiveButton(getString(StringResources4.ok), new DialogInterface.OnClickListener() {

                    public void onClick(final DialogInterface dialog2, final int which) {
                        dialog2.dismiss();
                    }
                });

                // Create the AlertDialog from the builder
                dialog = builder.create();
                break;
            case 2:
                final AlertDialog.Builder builderRel = new AlertDialog.Builder(fragment.activity);
                builderRel.setMessage(StringResources4.enterprise_app_not_relevant);
                // Set up the OK button
                builderRel.setPositiveButton(getString(StringResources4.ok), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog2, final int which) {
                        dialog2.dismiss();
                    }
                });

                // Create the AlertDialog from the builder
                dialog = builderRel.create();
                break;
            case 3:
                final AlertDialog.Builder builderInet = new AlertDialog.Builder(fragment.activity);
                builderInet.setMessage(StringResources4.connection_not_available);
                builderInet.setPositiveButton(getString(StringResources4.ok), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog2, final int which) {
                        dialog2.dismiss();
                    }
                });
                dialog = builderInet.create();
                break;

            case 4:
                // Here the button labels are passed as resource ids, not through getString.
                // AlertDialog.Builder accepts either form, so the buttons look the same as in the
                // other cases.
                AlertDialog.Builder builderMarketDisabled = new AlertDialog.Builder(fragment.activity);
                // Set the dialog message and title
                builderMarketDisabled.setMessage(StringResources4.market_disabled);
                builderMarketDisabled.setTitle(StringResources4.market_disabled_title);

                // Set the button text and onclick listener
                builderMarketDisabled.setPositiveButton(StringResources4.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog2, final int which) {
                        dialog2.dismiss();
                    }
                });

                // Set the cancel dialog with no action
                builderMarketDisabled.setNegativeButton(StringResources4.cancel, new DialogInterface.OnClickListener() {

                    public void onClick(final DialogInterface dialog2, final int which) {
                        dialog2.dismiss();
                    }
                });
                dialog = builderMarketDisabled.create();
                break;
            case 5:
                final AlertDialog.Builder builderKnoxContainerLocked = new AlertDialog.Builder(fragment.activity);
                builderKnoxContainerLocked.setTitle(StringResources4.knox_container);
                builderKnoxContainerLocked.setMessage(StringResources4.knox_container_locked);
                // Set up the OK button
                builderKnoxContainerLocked.setPositiveButton(getString(StringResources4.ok), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog2, final int which) {
                        dialog2.dismiss();
                    }
                });
                // Create the AlertDialog from the builder
                dialog = builderKnoxContainerLocked.create();

                break;
            case 6:
                final AlertDialog.Builder builderKnoxContainer = new AlertDialog.Builder(fragment.activity);
                builderKnoxContainer.setTitle(StringResources4.knox_container);
                builderKnoxContainer.setMessage(StringResources4.knox_container_inactive);
                // This listener never calls dismiss itself; an AlertDialog closes on its own after
                // a builder button's click handler returns.
                builderKnoxContainer.setPositiveButton(getString(StringResources4.continue_text), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog2, final int which) {
                        try {
                            // getLaunchIntentForPackage gives null when the package is not
                            // installed or has no launchable activity. In that case the click
                            // starts nothing and logs nothing.
                            final Intent mainActivity = ControlApplication.getInstance().getPackageManager()
                                    .getLaunchIntentForPackage("com.sec.knox.app.container");
                            if (mainActivity != null) {
                                fragment.app.startActivity(mainActivity);
                            }
                        } catch (Exception e) {
                            // Exceptions from the lookup or from startActivity are logged under
                            // the tabs fragment's tag, so the click handler never throws.
                            Logger3.warn(OldAppTabsFragment.TAG, e, "Unable to start Knox app : ");
                        }
                    }
                });
                builderKnoxContainer.setNegativeButton(StringResources4.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog2, final int which) {
                        dialog2.dismiss();
                    }
                });
                // Create the AlertDialog from the builder
                dialog = builderKnoxContainer.create();
                break;
            case 7:

                final AlertDialog.Builder builderKnoxApi = new AlertDialog.Builder(fragment.activity);
                builderKnoxApi.setTitle(StringResources4.knox_container);
                builderKnoxApi.setMessage(StringResources4.knox_container_unable_to_open_app);
                // Same continue handling as case 6; only the message resource differs.
                builderKnoxApi.setPositiveButton(getString(StringResources4.continue_text), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog2, final int which) {
                        try {
                            final Intent mainActivity = ControlApplication.getInstance().getPackageManager()
                                    .getLaunchIntentForPackage("com.sec.knox.app.container");
                            if (mainActivity != null) {
                                fragment.app.startActivity(mainActivity);
                            }
                        } catch (Exception e) {
                            Logger3.warn(OldAppTabsFragment.TAG, e, "Unable to start Knox app : ");
                        }

                    }
                });
                builderKnoxApi.setNegativeButton(StringResources4.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog2, final int which) {
                        dialog2.dismiss();
                    }
                });
                // Create the AlertDialog from the builder
                dialog = builderKnoxApi.create();
                break;

            default:
                // Reached for any id outside 1 to 7, including the 0 that a missing "ID" argument
                // yields.
                dialog = super.onCreateDialog(savedInstanceState);
        }
        // Every branch assigns dialog, so null is never returned.
        return dialog;
    }
}
