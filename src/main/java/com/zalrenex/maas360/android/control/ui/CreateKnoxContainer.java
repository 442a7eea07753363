/*
 * Checks for network connectivity before container creation. If any network reports itself
 * connected, the action of the launching intent is forwarded to the KnoxContainerIntentHandler
 * service and the activity closes at once. Otherwise a dialog asks the user to enable data and
 * closes the activity on OK. The activity sets no layout of its own, so the dialog is all it
 * shows.
 */
package com.zalrenex.maas360.android.control.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.services.intenthandlers.KnoxContainerIntentHandler;

import unnamed.DeviceUtils;
import unnamed.IntentLauncher;
import unnamed.Logger3;
import unnamed.StringResources;

public class CreateKnoxContainer extends Activity {
	private ControlApplication app;
	private  Context context;
	/**
	 * Tag passed to every Logger3 call in this class.
	 */
	private static final String TAG = DeviceUtils.getSimpleClassName(CreateKnoxContainer.class);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = ControlApplication.getInstance();
		context = this;
		ConnectivityManager connectivityManager = (ConnectivityManager) app
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Stays false when the connectivity manager or its network list is null, so either case is
		// treated as having no data.
		boolean dataStatus = false;
		if (connectivityManager != null) {
			NetworkInfo[] infoArray = connectivityManager.getAllNetworkInfo();
			if (infoArray != null) {
				// The loop stops at the first connected network. A single connected entry is
				// enough.
				for (NetworkInfo info : infoArray) {
					if (info.isConnected()) {
						dataStatus = true;
						break;
					}
				}
			}
		}
		if (!dataStatus) {
			Logger3.info(TAG, "data connection is not available. Promption user to enable data connection");
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(StringResources.network_issue);
			builder.setMessage(StringResources.data_connection);
			builder.setPositiveButton(StringResources.ok, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					 finish();

				}
			});
			builder.show();
		} else {
			Intent intent = getIntent();
			String action =null;
			if (intent != null) {
				action = intent.getAction();
			}
			// The action is null when the activity has no intent or the intent has no action. The
			// service intent is then sent without an action.
			startKnoxContainerIntent(action);
		}

    }

	private void startKnoxContainerIntent(String action) {
		Intent containerIntent = new Intent(app, KnoxContainerIntentHandler.class);
		if (action != null) {
			containerIntent.setAction(action);
		}
		// The service does the container work, so the activity finishes right after starting it.
		IntentLauncher.startServiceSafely(this, containerIntent);
		finish();

	}

}
