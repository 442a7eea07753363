/*
 * Handles the outcome of a write-external-storage permission request tied to one intent action.
 * When the permission is granted, it starts TalratiaIntentHandler with that action, cancels the
 * permission notification and finishes the activity. requestPermission posts that notification,
 * and showPermissionRationale asks for the permission directly; both use request code 5. The grant
 * and rationale paths cast the context to Activity, so they need one.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.zalrenex.maas360.android.control.services.intenthandlers.TalratiaIntentHandler;

public class TalratiaPermissionCallback extends PermissionCallback
{
	private static final String logTag = TalratiaPermissionCallback.class
			.getSimpleName();
	private String intentAction;

	public TalratiaPermissionCallback(final String intentAction)
	{
		this.intentAction = intentAction;
	}

	@Override
	public void onPermissionGranted(Context context)
	{
		Logger3.debug(logTag, "On Permission Granted.");
		Intent i = new Intent(context, TalratiaIntentHandler.class);
		i.setAction(intentAction);
		context.startService(i);

		final NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The "5" and 37 match the values requestPermission passes to showPermissionNotification,
		// so this removes that notification.
		NotificationHelper.cancel(notificationManager, "MDM",
				String.valueOf(5), 37);
		

		// finish the hosting activity
		final Activity dummyActivity = (Activity) context;
		dummyActivity.finish();
	}

	@Override
	public void onPermissionDenied(Context context, boolean isPermanentlyDenied)
	{
		// A denial is only logged; the request is not repeated here.
		Logger3.info(logTag, "On Permission Denied.");

	}

	@Override
	public void showPermissionRationale(Context context, String permission, boolean isCancelled)
	{
		PermissionManager.requestPermission((Activity) context, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				5);
	}

	@Override
	public void requestPermission(Context context)
	{
		Logger3.debug(logTag, "Show permission notification.");
		PermissionManager.showPermissionNotification(context, 
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				5, 
				String.valueOf(5), 37, this);
	}
}
