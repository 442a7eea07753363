/*
 * Handles the continue button of a two-step flow: enter a new device passcode, then confirm it.
 * The flow is driven by a phase number kept in the activity. Empty input shows an error in any
 * phase. In phase 1 the passcode must pass the activity's complexity check against the security
 * policy's minimum length; it is then stored, and the screen switches to confirmation with phase
 * 2. In phase 2 a matching entry is passed to resetDevicePassword, while a mismatch or a failed
 * reset sends the flow back to phase 1. With non-empty input and a phase other than 1 or 2, a
 * click only logs.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import com.zalrenex.maas360.android.control.fragment.ui.ResetDevicePasswordActivity;
import com.zalrenex.maas360.android.control.fragment.ui.ResetDevicePasswordActivity$1;

/**
 * The submit password Listener.
 */
public class ResetPasswordClickListener implements View.OnClickListener {

	/**
	 * Holds all the shared state (phase, passcode field, stored passcode); it is read and written
	 * through the activity's static accessors.
	 */
	final ResetDevicePasswordActivity activity;

	private ResetPasswordClickListener(final ResetDevicePasswordActivity a) {
		activity = a;
	}

	/**
	 * The second argument is ignored; this only delegates to the private constructor.
	 */
	public ResetPasswordClickListener(final ResetDevicePasswordActivity a, final ResetDevicePasswordActivity$1 x1) {
		this(a);
	}

	/** {@inheritDoc} */
	public void onClick(final View v) {
		Logger3.info(ResetDevicePasswordActivity.canFinish(),
				new String[] { "Phase State:" + ResetDevicePasswordActivity.getPhaseState(activity) });
		// Checked before the phase branches, so an empty field never reaches the complexity check
		// or the comparison. The input is not trimmed, so " " counts as non-empty.
		if (ResetDevicePasswordActivity.getPasscodeInput(activity).getText().toString().equals("")) {
			// alert dialog
			AlertDialog.Builder builder;
			AlertDialog alert;
			builder = new AlertDialog.Builder(activity);
			builder.setTitle(activity.getString(StringResources4.error));
			builder.setMessage(StringResources4.enter_valid_password);
			builder.setPositiveButton(activity.getString(StringResources4.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int id) {
							dialog.dismiss();
						}
					});
			alert = builder.create();
			alert.show();
		} else if (ResetDevicePasswordActivity.getPhaseState(activity) == 1) {
			// The minimum length is read on each click from the primary state's security policy in
			// the device registry.
			if(!ResetDevicePasswordActivity.checkPasswordComplexity(activity, ResetDevicePasswordActivity.getPasscodeInput(activity)
					.getText().toString(), ResetDevicePasswordActivity.getControlApplication(activity).getDeviceRegistry()
					.getPrimaryState().getSecurityPolicy().minPasswordLength)) {
				// alert dialog
				AlertDialog.Builder builder;
				AlertDialog alert;
				builder = new AlertDialog.Builder(activity);
				builder.setTitle(activity.getString(StringResources4.error));
				builder.setMessage(StringResources4.passcode_not_set_quality);
				builder.setPositiveButton(activity.getString(StringResources4.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int id) {
								dialog.dismiss();
							}
						});
				alert = builder.create();
				alert.show();
			}else{
				// The passcode is stored before the field is cleared, because phase 2 compares the
				// new entry against this stored copy.
				ResetDevicePasswordActivity.setPhaseState(activity, 2);
				ResetDevicePasswordActivity.setPassword(activity, ResetDevicePasswordActivity
						.getPasscodeInput(activity).getText().toString());
				ResetDevicePasswordActivity.getPasscodeInput(activity).setText("");
				ResetDevicePasswordActivity.getPasscodeLabel(activity).setText(
						activity.getString(StringResources4.confirm_device_passcode));
				ResetDevicePasswordActivity.getContinueButton(activity).setText(
						activity.getString(StringResources4.ok));
			}
		} else if (ResetDevicePasswordActivity.getPhaseState(activity) == 2) {
			// Read once, so the same text is both compared and passed to resetDevicePassword.
			final String confirmedPassword = ResetDevicePasswordActivity.getPasscodeInput(activity)
					.getText().toString();
			// Also rejects the case where the stored passcode itself is empty, as judged by
			// DeviceUtils.isNotEmpty.
			if (!ResetDevicePasswordActivity.getPassword(activity).equals(confirmedPassword)
					|| !DeviceUtils.isNotEmpty(ResetDevicePasswordActivity.getPassword(activity))) {
				AlertDialog.Builder builder;
				AlertDialog alert;
				builder = new AlertDialog.Builder(activity);
				builder.setTitle(activity.getString(StringResources4.error));
				builder.setMessage(StringResources4.passcode_do_not_match);
				builder.setPositiveButton(activity.getString(StringResources4.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int id) {
								ResetDevicePasswordActivity.triggerInvalidPasscode(activity);

								// The phase returns to 1 only when the user taps OK. Until then it
								// stays 2, so the next click would compare again.
								ResetDevicePasswordActivity.setPhaseState(activity, 1);
								dialog.dismiss();
							}
						});
				alert = builder.create();
				alert.show();
			} else {
				final boolean resetSuccess = activity.resetDevicePassword(confirmedPassword);
				if (resetSuccess) {
					Toast.makeText(activity, activity.getString(StringResources4.passcode_reset),
							Toast.LENGTH_LONG).show();
					// Written before finish, so the stored setting already reads "No" by the time
					// the screen closes.
					ResetDevicePasswordActivity.getControlApplication(activity).getAccountService()
							.getSettings().updateString("showCustomComplexPasswordUI", "No");
					activity.finish();
				} else {
					// Unlike the mismatch path, this failure resets the phase to 1 at once, before
					// the error dialog appears.
					ResetDevicePasswordActivity.triggerInvalidPasscode(activity);
					ResetDevicePasswordActivity.setPhaseState(activity, 1);

					AlertDialog.Builder builder;
					AlertDialog alert;
					builder = new AlertDialog.Builder(activity);
					builder.setTitle(activity.getString(StringResources4.error));
					builder.setMessage(StringResources4.passcode_not_set_quality);
					builder.setPositiveButton(activity.getString(StringResources4.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog, final int id) {
									dialog.dismiss();
								}
							});
					alert = builder.create();
					alert.show();
				}
			}
		}
	}

}
