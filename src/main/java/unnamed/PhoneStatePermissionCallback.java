/*
 * Handles the READ_PHONE_STATE request for bulk enrollment. The market, type and locale given at
 * construction are held until the permission is granted, then sent with
 * BulkEnrollmentHelper.sendAuthTypeRequest. Denial shows the rationale, and the rationale step
 * asks again with request code 1.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

public class PhoneStatePermissionCallback extends PermissionCallback
{
	private String mAVDeviceMarket;
	private String mAVDeviceType;
	private String mAVDeviceLocale;
	
	public PhoneStatePermissionCallback(String avDeviceMarket, String avDeviceType,
	        String avDeviceLocale)
	{
		mAVDeviceMarket = avDeviceMarket;
		mAVDeviceType = avDeviceType;
		mAVDeviceLocale = avDeviceLocale;
	}

	@Override
	public void onPermissionGranted(Context context)
	{
		BulkEnrollmentHelper.sendAuthTypeRequest(mAVDeviceMarket, mAVDeviceType, mAVDeviceLocale);
	}

	@Override
	public void onPermissionDenied(Context context, boolean showRationale)
	{
		// The showRationale flag passed in is ignored; the rationale is shown on every denial.
		PermissionManager.showRationale(Manifest.permission.READ_PHONE_STATE, context);
	}

	@Override
	public void showPermissionRationale(Context context, String permission, boolean markPermissionRejected)
	{
		// The cast needs context to be an Activity. Code 1 is the same value passed to
		// showPermissionNotification below.
		PermissionManager.requestPermission((Activity) context, 
				Manifest.permission.READ_PHONE_STATE,
				1);
	}

	/**
	 * Without an activity to ask from, the request waits in a notification.
	 */
	@Override
	public void requestPermission(Context context)
	{
		PermissionManager.showPermissionNotification(context, Manifest.permission.READ_PHONE_STATE,
				1, String.valueOf(1), 37, this);
	}

}
