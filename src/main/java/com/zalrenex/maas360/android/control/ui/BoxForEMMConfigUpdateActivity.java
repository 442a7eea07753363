package com.zalrenex.maas360.android.control.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import unnamed.Logger3;

/**
 * Hands an enrollment status update on to the Box for EMM app. The update arrives as the intent
 * extra "com.emm.intent.extra.ENROLLMENT_STATUS"; it is started for a result, so that the Box app
 * can tell which app sent it, and this screen, which shows nothing, closes once it answers.
 */
public class BoxForEMMConfigUpdateActivity extends Activity {

	private static final String TAG = BoxForEMMConfigUpdateActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			return;
		}
		Intent configIntent = getIntent().getParcelableExtra("com.emm.intent.extra.ENROLLMENT_STATUS");
		if (configIntent == null) {
			finish();
			return;
		}
		try {
			startActivityForResult(configIntent, 1);
		} catch (ActivityNotFoundException e) {
			Logger3.warn(TAG, e, "Box for EMM app not found");
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		finish();
	}
}
