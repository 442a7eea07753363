/*
 * Hosts a credentials dialog over a dimmed, transparent backdrop and turns the dialog's outcome
 * into the activity result. When the dialog is dismissed, its listener picks a result code and
 * finishes the activity, so the caller reads the outcome in onActivityResult.
 */
package com.zalrenex.maas360.android.control.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.LinearLayout;

import unnamed.ContainerActivity;
import unnamed.CredentialsDialog;

public class MaasAuthActivity extends ContainerActivity {
	private CredentialsDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout ll = new LinearLayout(this);
		ll.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		getWindow().getAttributes().dimAmount = 0.75f;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		setContentView(ll);

		dialog = new CredentialsDialog(this);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface anInterface) {
				CredentialsDialog dialog = (CredentialsDialog) anInterface;
				if (dialog.isAuthenticated()) {
					// An authenticated dialog returns RESULT_OK, a dialog error returns the custom
					// code 2, and anything else counts as a cancel. Only the first two echo back
					// the launching intent.
					setResult(RESULT_OK, getIntent());
				} else if (dialog.hasError()) {
					setResult(2, getIntent());
				} else {
					setResult(RESULT_CANCELED);
				}
				finish();
			}
		});
		dialog.show();
	}

	@Override
	public void onDestroy() {
		if ((dialog != null) && dialog.isShowing()) {
			dialog.dismissAll();
		}
		super.onDestroy();
	}
}
