package com.zalrenex.maas360.android.control.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import unnamed.LayoutIds;
import unnamed.ViewIds3;

public class DialogActivity extends Activity implements View.OnClickListener {

	/** {@link TextView} to display message to the user. */
	protected TextView messageView, messageAtEndView;
	/** Back {@link Button} on the {@link DialogActivity}. */
	protected Button backButton;

	/* Continue {@link Button} on the {@link DialogActivity}. */
	protected Button continueButton;
	
	Dialog dialog;

	/** {@link ImageView} to display {@link ImageView} to the user. */
	protected ImageView imageView;

	/**
	 * Initializes the dialog used by {@link DialogActivity}.
	 * 
	 * @param headerStringResId string resource id of the dialog title
	 */
	protected void showKioskDialog(int headerStringResId) {
		dialog = new Dialog(this);
		dialog.setContentView(LayoutIds.kiosk_dialog);
		dialog.setCancelable(false);
		Resources resources = getResources();
		dialog.setTitle(resources.getString(headerStringResId));
		messageView = (TextView) dialog.findViewById(ViewIds3.kiosk_dialog_msg);
		messageAtEndView = (TextView) dialog.findViewById(ViewIds3.kiosk_dialog_msg_at_end);
		imageView = (ImageView) dialog.findViewById(ViewIds3.kiosk_dialog_image);
		backButton = (Button) dialog.findViewById(ViewIds3.kiosk_dialog_back_button);
		continueButton = (Button) dialog.findViewById(ViewIds3.kiosk_dialog_continue_button);
		backButton.setOnClickListener(this);
		continueButton.setOnClickListener(this);
		dialog.show();
	}

	/** The same dialog under the name that non-kiosk screens use. */
	protected void showMessageDialog(int headerStringResId) {
		showKioskDialog(headerStringResId);
	}

	protected void onBackButtonClicked() {
	}

	protected void onContinueButtonClicked() {
	}

	@Override
	protected void onPause() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == ViewIds3.kiosk_dialog_continue_button) {
			onContinueButtonClicked();
		} else if (id == ViewIds3.kiosk_dialog_back_button) {
			onBackButtonClicked();
		}
	}
}
