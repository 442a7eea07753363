/*
 * Builds the alert dialogs of an app description screen and acts on them, choosing the dialog by
 * an integer type passed at construction. The constructor stores the type in the fragment
 * arguments and onCreate copies it into dialogType. onCreateDialog and onDismiss both switch on
 * that value, so the type must come through the constructor before the fragment is shown. Button
 * handlers reach back into the owning OldAppDescFragment through its static accessors to change
 * download state or to start another app.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.fragment.ui.OldAppDescFragment;
import com.zalrenex.maas360.android.control.ui.MaasAuthActivity;

public class AppDescDialogFragment extends DialogFragment {

	/**
	 * Read from the "ID" argument in onCreate; values other than 1, 2, 3, 6, 7, 9 and 10 fall to
	 * the default dialog.
	 */
	int dialogType;
	/**
	 * Owning screen; its activity is the context for every dialog built here, and the button
	 * handlers change its state.
	 */
	final OldAppDescFragment fragment;

	public AppDescDialogFragment(OldAppDescFragment fragment, int id) {
		super();
		this.fragment = fragment;

		// Keeping the type in arguments as well as in a field lets getArguments() hand it back
		// after the framework re-creates the fragment.
		Bundle args = new Bundle();
		args.putInt("ID", id);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dialogType = getArguments().getInt("ID");
		// Keeps this instance, and with it the fragment reference and dialogType, when the
		// activity is re-created.
		setRetainInstance(true);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);

		// Only type 2 does anything on dismissal; every other type just closes.
		switch (dialogType) {
		case 2:
			// Wait for a result from MaasAuthActivity
			Intent intent = new Intent(getActivity(), MaasAuthActivity.class);
			// Started from this fragment, so the result comes back to this fragment's
			// onActivityResult with request code 3.
			startActivityForResult(intent, 3);
			break;
		}

	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Dialog dialog = null;
		switch (dialogType) {
			
		case 2:
			// Type 2 uses a custom dialog, and dismissing it starts the auth activity in
			// onDismiss.
			dialog = new CredentialsDialog(fragment.activity);
			break;
			
		case 1: {

			AlertDialog.Builder builder = new AlertDialog.Builder(fragment.activity);
			builder.setMessage(StringResources4.warning_cancel_download);
			builder.setPositiveButton(getString(StringResources4.yes), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Confirming the cancel clears the downloading flag first, then removes the
					// download only when the item holds one; a downloadId of -1 skips the delete.
					OldAppDescFragment.setDownloading(fragment, false);
					if (OldAppDescFragment.getMediaItem(fragment).downloadId != -1L) {
						OldAppDescFragment.deleteDownloadOf(fragment);
					}
				}
			});
			builder.setNegativeButton(getString(StringResources4.no), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			dialog = builder.create();
			break;
		}
			
		case 3: {
			AlertDialog.Builder builder = new AlertDialog.Builder(fragment.activity);
			// The message is set only when the media item reports a download or install error;
			// otherwise the dialog shows just its OK button.
			if (OldAppDescFragment.getMediaItem(fragment).hasDownloadError() || OldAppDescFragment.getMediaItem(fragment).hasInstallError()) {
				builder.setMessage(StringResources4.application_download_error);
			}
			builder.setPositiveButton(getString(StringResources4.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog = builder.create();
			break;
		}
			
		case 7: {

			AlertDialog.Builder builder = new AlertDialog.Builder(fragment.activity);
			builder.setTitle(StringResources4.knox_container);
			builder.setMessage(StringResources4.knox_container_locked);
			builder.setPositiveButton(getString(StringResources4.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog = builder.create();
			break;
		}
			
		// Types 10, 9 and 6 differ only in their message text; each positive button asks the
		// package manager for a launch intent of the container package and starts it through the
		// control app.
		case 10: {

			AlertDialog.Builder builder = new AlertDialog.Builder(fragment.activity);
			builder.setTitle(StringResources4.knox_container);
			builder.setMessage(StringResources4.knox_container_unable_to_open_app);
			builder.setPositiveButton(getString(StringResources4.continue_text), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						PackageManager pm = ControlApplication.getInstance()
								.getPackageManager();
						Intent intent = pm.getLaunchIntentForPackage("com.sec.knox.app.container");
						// getLaunchIntentForPackage returns null when the package isn't installed
						// or has no launcher activity, so nothing starts in that case.
						if(intent!=null)
							OldAppDescFragment.getControlApp(fragment).startActivity(intent);
					} catch (Exception e) {
						// A failure to start is only logged, and the dialog still closes.
						Logger3.warn(OldAppDescFragment.getLogTag(), e, "Unable to start Knox app : ");
					}
				}
			});
			// The negative button takes the resource id directly, while the positive button takes
			// a resolved string; the builder accepts either.
			builder.setNegativeButton(StringResources4.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog = builder.create();
			break;
		}
			
		case 9: {

			AlertDialog.Builder builder = new AlertDialog.Builder(fragment.activity);
			builder.setTitle(StringResources4.knox_container);
			builder.setMessage(StringResources4.knox_container_inactive);
			builder.setPositiveButton(getString(StringResources4.continue_text), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						PackageManager pm = ControlApplication.getInstance()
								.getPackageManager();
						Intent intent = pm.getLaunchIntentForPackage("com.sec.knox.app.container");
						if(intent!=null)
							OldAppDescFragment.getControlApp(fragment).startActivity(intent);
					} catch (Exception e) {
						Logger3.warn(OldAppDescFragment.getLogTag(), e, "Unable to start Knox app : ");
					}
				}
			});
			builder.setNegativeButton(StringResources4.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog = builder.create();
			break;
		}
			
		case 6: {

			AlertDialog.Builder builder = new AlertDialog.Builder(fragment.activity);
			builder.setTitle(StringResources4.knox_container);
			builder.setMessage(StringResources4.knox_container_inactive_install_app);
			builder.setPositiveButton(getString(StringResources4.continue_text), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						PackageManager pm = ControlApplication.getInstance()
								.getPackageManager();
						Intent intent = pm.getLaunchIntentForPackage("com.sec.knox.app.container");
						if(intent!=null)
							OldAppDescFragment.getControlApp(fragment).startActivity(intent);
					} catch (Exception e) {
						Logger3.warn(OldAppDescFragment.getLogTag(), e, "Unable to start Knox app : ");
					}
				}
			});
			builder.setNegativeButton(StringResources4.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog = builder.create();
			break;
		}
		
		default:
			// Unknown types get the plain Dialog from the base class.
			dialog = super.onCreateDialog(savedInstanceState);
			break;
		}
		return dialog;
	}

}
