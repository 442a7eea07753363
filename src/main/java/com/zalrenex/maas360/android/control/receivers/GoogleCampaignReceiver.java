/*
 * Reads the referrer extra from an incoming campaign broadcast and stores it, trimmed, as a
 * corporate ID in the private "corporateId" preferences file. The auth service's current corporate
 * ID is cleared along the way. Intents with no extras, or with no referrer key, are only logged.
 */
package com.zalrenex.maas360.android.control.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.zalrenex.maas360.android.control.ControlApplication;

import unnamed.Logger3;

public class GoogleCampaignReceiver extends BroadcastReceiver {

	private static final String tag = GoogleCampaignReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {

		Logger3.debug(tag, "Received Intent : " + intent.getAction());
		Bundle extras = intent.getExtras();

		if (extras != null) {

			// Once referrer is available, use the Key to extract value.
			if (extras.containsKey("referrer")) {

				String referrer = extras.getString("referrer");
				Logger3.debug(tag, "Referrer : " + referrer);

				// Once referrer is fetched - save this in shared preferences
				// for future reference.
				saveCorpIdFromReferrer(context, referrer);
			} else {
				Logger3.debug(tag, "Referrer not available");
			}
		}
	}

	private void saveCorpIdFromReferrer(Context context, String referrer) {
		SharedPreferences prefs = context.getSharedPreferences("corporateId",
				Context.MODE_PRIVATE);

		SharedPreferences.Editor edit = prefs.edit();

		// Surrounding whitespace is trimmed, so " abc12 " is stored as "abc12".
		edit.putString("enrollment.corpIdFromGoogleCampaign", referrer.trim());

		ControlApplication.getInstance().getAuthService().clearCorporateId();

		// commit writes synchronously, and clearCorporateId above has already run before the new
		// value is persisted.
		edit.commit();
	}

}
