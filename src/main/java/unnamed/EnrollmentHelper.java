/*
 * Answers enrollment and device-state questions by reading text settings from the auth handler and
 * flags from the policy handler, both reached through the ContainerContext singleton. It also adds
 * small UI, file and launcher utilities. Every method is static and the class keeps no state of
 * its own, so each result reflects the stored settings at call time. Boolean settings stored as
 * text read as false when absent or empty. Some methods need a Context or Activity from the
 * caller, while others use the context held by ContainerContext.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class EnrollmentHelper {

	/**
	 * Calling toString on a Class yields "class " followed by the fully qualified name, so log
	 * entries carry that prefix.
	 */
	private static final String TAG = EnrollmentHelper.class.toString();

	public static boolean isBulkEnrollmentMode() {
		String mode = ContainerContext.getInstance().getAuthHandler().getValue("enrollment.mode");
		// Putting the constant first makes a null mode return false instead of throwing, and the
		// match ignores case.
		return "enrollment.bulk".equalsIgnoreCase(mode);
	}

	public static boolean isPendingFirstSharedUser() {
		String value = ContainerContext.getInstance().getAuthHandler().getValue("enrollment.bulk.pendingFirstSharedUser");
		if (!TextUtils.isEmpty(value)) {
			// parseBoolean is true only for "true" in any case, so other non-empty text such as
			// "yes" gives false.
			return Boolean.parseBoolean(value);
		}
		return false;
	}

	public static boolean isSharedDevice() {
		String value = ContainerContext.getInstance().getAuthHandler().getValue("isSharedDevice");
		return TextUtils.isEmpty(value) ? false : Boolean.parseBoolean(value);
	}

	public static boolean isSharedDeviceWithoutUser() {
		if (!isSharedDevice()) {
			return false;
		} else {
			// A shared device counts as having no user when no shared-device username is stored.
			return TextUtils.isEmpty(ContainerContext.getInstance().getAuthHandler().getValue("shareDevice.username"));
		}
	}

	public static boolean isMdmMode() {
		return getDeviceMode() == DeviceMode.MDM_MODE;
	}

	public static DeviceMode getDeviceMode() {
		String customerType = ContainerContext.getInstance().getAuthHandler().getValue("CustomerType");
		String requestType = ContainerContext.getInstance().getAuthHandler().getValue("RequestType");
		
		// CustomerType takes precedence, and RequestType is consulted only when the customer type
		// is non-empty but neither "mdm" nor "non-mdm". For example, CustomerType "partner" with
		// RequestType "activation" gives NON_MDM_MODE, while the same customer type with no
		// request type gives MDM_MODE.
		if (TextUtils.isEmpty(customerType)) {
			return DeviceMode.MDM_MODE;
		} else if (customerType.equalsIgnoreCase("mdm")) {
			return DeviceMode.MDM_MODE;
		} else if (customerType.equalsIgnoreCase("non-mdm")) {
			return DeviceMode.NON_MDM_MODE;
		} else if ("ACTIVATION".equalsIgnoreCase(requestType)) {
			return DeviceMode.NON_MDM_MODE;
		} else if ("ENROLLMENT".equalsIgnoreCase(requestType)) {
			return DeviceMode.MDM_MODE;
		} else {
			// any other value defaults to MDM mode
			return DeviceMode.MDM_MODE;
		}
	}

	/**
	 * Checks whether a String is null or of length 0
	 */
	public static boolean isNullOrEmpty(String string) {
		return null == string || string.length() == 0;
	}

	/**
	 * Checks whether any network is connected
	 */
	public static boolean hasActiveNetwork() {
		ConnectivityManager cm = (ConnectivityManager) ContainerContext
				.getInstance().getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo[] = cm.getAllNetworkInfo();
		Logger3.debug(TAG, "Executing connectivity test");
		// The loop stops at the first entry whose isConnected is true and logs its type name, and
		// a null or empty array falls through to false.
		if (null != netInfo && netInfo.length > 0) {
			for (int i = 0; i < netInfo.length; i++) {
				if (netInfo[i].isConnected()) {
					Logger3.debug(TAG, "Found active network ",
							netInfo[i].getTypeName());
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Gets location for temporary decrypted directory.
	 * 
	 * @param scheduleCleanup
	 *            whether to schedule a cleanup of temporary files
	 * @return String of the location path
	 */
	public static String getTempDecryptedDir(boolean scheduleCleanup) {
		if (scheduleCleanup) {
			// 1800000 ms is 30 minutes. The cleanup is scheduled before the path is returned, and
			// the directory itself is not created here.
			ContainerAuthManager
					.scheduleTempFileCleanup(1800000L);
		}
		return ContainerContext.getInstance().getContext().getFilesDir()
				+ File.separator + "temp_decrypted";
	}

	public static void enableSecureWindow(Activity activity) {
		boolean flagSecure = false;
		ContainerContext cc = ContainerContext.getInstance();
		if (cc != null) {
			DeviceState ds = cc.getStatusHandler();
			if (ds != null) {
				if (ds.getCopyPasteChecker().isScreenshotBlocked()) {
					flagSecure = true;
				}
			}
		}
		// This method only ever adds FLAG_SECURE and never clears it, so a missing context or
		// status handler leaves the window as it was.
		if (flagSecure) {
			activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		}
	}

	public static int parseFontColor(String fontColor) {
		// Opaque white is the fallback when the input is null or Color.parseColor rejects it by
		// throwing. For example, "#FF0000" gives red, while "red-ish" logs a warning and returns
		// white.
		int fontColorValue = Color.argb(255, 255, 255, 255);

		// set the font color
		if (fontColor != null) {
			try {
				fontColorValue = Color.parseColor(fontColor);
			} catch (Exception e) {
				Logger3.warn(TAG, "Invalid font color from Brandable Elements");
			}
		}

		return fontColorValue;
	}

	public static void openPlayStore(Context context, String packageName) {
		try {
			// The market URI targets the store detail page for packageName. If no activity can
			// handle it, ActivityNotFoundException leads to the dialog instead.
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
				+ packageName)));
		} catch (ActivityNotFoundException anfe) {
			Logger3.info(TAG, "Play store app unavailable.");
			showPlayStoreUnavailableDialog(context);
		}
	}

	private static void showPlayStoreUnavailableDialog(Context context) {
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setTitle(StringResources.error);
		dialog.setMessage(context.getString(StringResources.playstore_not_available));
		// Because the dialog is not cancelable, back presses and outside touches are ignored, and
		// only the OK button closes it.
		dialog.setCancelable(false);
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(StringResources.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	public static boolean isEnrollmentPending() {
		return ContainerContext.getInstance().getPolicyHandler().isEnrollmentPending();
	}

	public static boolean isDpcNativeMode() {
		return ContainerContext.getInstance().getPolicyHandler().isNativeMode();
	}

	public static boolean isDpcWorkMode() {
		return ContainerContext.getInstance().getPolicyHandler().isAvengerMode();
	}

	public static boolean isAppSetupDone() {
		return ContainerContext.getInstance().getPolicyHandler().isAppSetupDone();
	}

	public static boolean isDeviceManaged() {
		return ContainerContext.getInstance().getPolicyHandler().isDeviceManaged();
	}

	public static boolean isPersonaPolicyNotAvailable() {
		String value = ContainerContext.getInstance().getAuthHandler().getValue("policy.persona.PolicyNotAvailable");
		if (!TextUtils.isEmpty(value)) {
			return Boolean.valueOf(value);
		}
		return false;
	}

	public static boolean isPolicyAvailable(boolean isPersona) {
		String value = ContainerContext.getInstance().getAuthHandler()
				.getValue(isPersona ? "policy.persona.PolicyAvailable" : "policy.device.PolicyAvailable");
		if (!TextUtils.isEmpty(value)) {
			return Boolean.valueOf(value);
		}
		return false;
	}

	/**
	 * @param value
	 *            which needs to be scaled
	 * @param context
	 * @return the value scaled according to the display density
	 */
	public static int scaleForDensity(int value, Context context) {
		WindowManager mgr = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
		DisplayMetrics metrics = new DisplayMetrics();
		mgr.getDefaultDisplay().getMetrics(metrics);

		// Scaling is relative to medium density, 160 dpi, by the factor densityDpi/160. Integer
		// math truncates, so a value of 5 gives 15/4 = 3 at low density and 25/2 = 12 at 400 dpi.
		// Densities not listed, such as 213 or 420 dpi, return the value unchanged.
		switch (metrics.densityDpi) {

			case DisplayMetrics.DENSITY_LOW:
				value = (value * 3) / 4;
				break;

			case DisplayMetrics.DENSITY_MEDIUM:

				// baseline density, value stays unchanged
				break;

			case DisplayMetrics.DENSITY_HIGH:
				value = (value * 3) / 2;
				break;

			case DisplayMetrics.DENSITY_XHIGH:
				value = value * 2;
				break;

			case DisplayMetrics.DENSITY_400:
				value = (value * 5) / 2;
				break;

			case DisplayMetrics.DENSITY_XXHIGH:
				value = (value * 3);
				break;

			case DisplayMetrics.DENSITY_560:
				value = (value * 7) / 2;
				break;

			case DisplayMetrics.DENSITY_XXXHIGH:
				value = value * 4;
				break;

			default:
				break;
		}

		return value;
	}

	public static Intent getLauncherIntent() {
		// Returns an intent that opens the launcher activity
		Intent launchIntent = new Intent("com.zalrenex.maas360.android.control.START_MAAS360_LAUNCHER");
		// The explicit component names this app's own package, so the intent can only reach the
		// launcher activity of this app.
		launchIntent.setComponent(new ComponentName(ContainerContext.getInstance().getContext().getPackageName(),
				"com.zalrenex.maas360.android.control.fragment.ui.MaaSLauncherActivity"));
		return launchIntent;
	}

	public static void removeHomeShortcut(String entityId) {
		ContainerDao dao = ContainerDao.getInstance(ContainerContext.getInstance().getContext());
		ContentValues cv = new ContentValues();
		// Only the added-to-home flag is cleared for the record keyed by entityId and
		// "container_mdm", before the broadcast. The record itself remains, so
		// sendUninstallShortcut can still read its title.
		cv.put("_addedToHome", 0);
		dao.updateByKeyAndType(entityId, "container_mdm", cv);
		sendUninstallShortcut(entityId);
	}

	private static void sendUninstallShortcut(String entityId) {
		Context ctx = ContainerContext.getInstance().getContext();
		ContainerItem item = ContainerDao.getInstance(ctx).get(entityId, "container_mdm");
		Intent intent = new Intent();
		// This rebuilds the intent the shortcut points to. The uninstall request identifies the
		// shortcut by this target intent and its name, so both must match the shortcut as it was
		// created.
		intent.setClassName(ctx, "com.zalrenex.maas360.android.control.ui.SplashActivity");
		intent.setAction("com.zalrenex.maas360.MAAS360_LAUNCHED_FROM_HOME_ACTION");
		// No broadcast is sent when no record exists for entityId.
		if (item != null) {
			Intent uninstallIntent = new Intent();
			uninstallIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
			uninstallIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, item.getDisplayTitle());
			uninstallIntent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
			uninstallIntent.putExtra("duplicate", false);
			ctx.sendBroadcast(uninstallIntent);
		}
	}

	public static int getSessionState() {
		// The state is 0 once a selective wipe has been reported and 1 otherwise.
		return ContainerContext.getInstance().isSelectiveWipeReported() ?
				0 : 1;
	}

	/**
	 * Saves the content of a {@link Drawable} as a Png file.
	 * @param drawable	Drawable object which shall be saved.
	 * @param destFilePath	Destination file i.e. full path of the target image file.
	 * @return File handle of the file on the device.
	 * @throws IOException On failure to save the PNG file.
	 */
	public static File saveDrawableAsPng(Drawable drawable, String destFilePath) throws IOException {
		File targetFile = new File(destFilePath);
		Bitmap bitmap = null;
		if (drawable instanceof BitmapDrawable) {
			BitmapDrawable bitDrawable = (BitmapDrawable) drawable;
			if (bitDrawable.getBitmap() != null) {
				// The copy is mutable because Canvas can only draw on a mutable bitmap, and it
				// leaves the drawable's own bitmap untouched.
				bitmap = bitDrawable.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
			}
		} else {
			// Drawables without an intrinsic size report -1, as ColorDrawable does, and are
			// rendered into a 1x1 bitmap.
			if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
				bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			} else {
				bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
			}
		}
		Canvas canvas = new Canvas(bitmap);
		// Setting the bounds changes the caller's drawable as a side effect.
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		// FileOutputStream truncates any existing file at the path. PNG is lossless, so quality
		// 100 has no effect, and the finally block closes the stream even when compress or flush
		// throws.
		FileOutputStream fos = new FileOutputStream(targetFile);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
		} finally {
			fos.close();
		}

		return targetFile;
	}

	/** Enrolled to use Android for Work (the "UseAndroidWork" setting). */
	public static boolean isAndroidWorkEnrollment() {
		return DeviceUtils.isUsingAndroidWork();
	}

	/** Enabled services are reported by service code for devices under MDM. */
	public static boolean isServiceCodeNeeded() {
		// This follows the same settings-based decision as getDeviceMode, so an unset CustomerType
		// also counts as needing service codes.
		return isMdmMode();
	}
}
