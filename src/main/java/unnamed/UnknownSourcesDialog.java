/*
 * A dialog fragment whose content depends on an integer passed in its arguments under "NUM". Type
 * 2 builds an alert about unknown sources being disabled. Its OK button hands control back to the
 * hosting install-prompt activity and closes it. Any other type falls back to the default fragment
 * dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.zalrenex.maas360.android.control.ui.AppInstallPromptActivity;

public class UnknownSourcesDialog extends DialogFragment {
	int dialogType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retained across configuration changes, so the type read from the arguments survives
		// rotation; arguments with "NUM" must be supplied before onCreate.
		this.setRetainInstance(true);
		dialogType = getArguments().getInt("NUM");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = null;
		switch (dialogType) {
			case 2:
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						getActivity());
				alertDialogBuilder
						.setMessage(getString(StringResources4.unknown_sources_disabled));

				// The title is a format string resource filled in with the app name.
				alertDialogBuilder
						.setTitle(String
								.format(getString(StringResources4.maas360_device_admin_label), getString(StringResources4.app_name)));

				alertDialogBuilder.setPositiveButton(getString(StringResources4.ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								dialog.dismiss();

								// The accept step and finish() run only when the fragment is still
								// attached to an install-prompt activity; in any other host OK
								// just dismisses.
								if (getActivity() != null
										&& getActivity() instanceof AppInstallPromptActivity) {
									((AppInstallPromptActivity) getActivity())
											.onAcceptSecondary();
									getActivity().finish();
								}

							}
						});
				dialog = alertDialogBuilder.create();
				break;
			default:
				dialog = super.onCreateDialog(savedInstanceState);

		}

		return dialog;

	}

}
