package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

public class PhoneStatePermissionCallback extends PermissionResultCallback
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
		ActivationRequestHelper.sendAuthTypeRequest(mAVDeviceMarket, mAVDeviceType, mAVDeviceLocale);
	}

	@Override
	public void onPermissionDenied(Context context, boolean showRationale)
	{
		PermissionHelper.showRationale(Manifest.permission.READ_PHONE_STATE, context);
	}

	@Override
	public void onRequestPermission(Context context, String permission, boolean markPermissionRejected)
	{
		PermissionHelper.requestPermission((Activity) context, 
				Manifest.permission.READ_PHONE_STATE,
				1);
	}

}
