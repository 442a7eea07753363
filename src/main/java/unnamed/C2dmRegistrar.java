/*
 * Asks the Google Services Framework C2DM service to register or unregister this app for push
 * messages by starting it with an intent; each method returns whether that service could be
 * started.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class C2dmRegistrar {

	public static boolean registerC2dm(Context context, String senderId) {

		Logger3.debug("C2DMMessaging", "Registering for c2dm service ");

		// Build the registration intent and send it to the c2dm service.
		Intent registrationIntent = new Intent(
				"com.google.android.c2dm.intent.REGISTER");

		registrationIntent.setPackage("com.google.android.gsf");
		// The 'app' extra is a broadcast PendingIntent that the service uses to identify the
		// calling app.
		registrationIntent.putExtra(
				"app",
				PendingIntentFactory2.getBroadcast(context, 0,
						new Intent(), 0));
		registrationIntent.putExtra("sender", senderId);
		// A null component name means no service was started, so the request was never delivered
		// and false is returned.
		ComponentName cName = IntentLauncher.startServiceSafely(context, registrationIntent);
		if (null == cName) {
			Logger3.debug("C2DMMessaging", "Cannot start c2dm service ");
			return false;
		}
		return true;
	}

	public static boolean unregisterC2dm(Context context) {
		final Intent unregistrationIntent = new Intent(
				"com.google.android.c2dm.intent.UNREGISTER");

		unregistrationIntent.setPackage("com.google.android.gsf");
		unregistrationIntent.putExtra(
				"app",
				PendingIntentFactory2.getBroadcast(context, 0,
						new Intent(), 0));
		// Unregistration works the same way as registration, but sends no sender ID.
		ComponentName cName = IntentLauncher.startServiceSafely(context, unregistrationIntent);
		if (null == cName) {
			Logger3.debug("C2DMMessaging", "Cannot start c2dm service ");
			return false;
		}
		return true;
	}

}
