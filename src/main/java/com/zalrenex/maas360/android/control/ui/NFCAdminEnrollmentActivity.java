/*
 * Lets an admin device push enrollment data to other devices over NFC with Android Beam. Two
 * toggle buttons act as one choice: enrollment beams the stored bulk-enrollment config, and
 * download beams a link to the app's APK. onCreate gets the NFC adapter only when the stored
 * config parses as complete and admin. updateBeamState does nothing unless the activity is between
 * onResume and onPause and the adapter is set.
 */
package com.zalrenex.maas360.android.control.ui;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.zalrenex.maas360.android.control.ControlApplication;

import unnamed.BulkEnrollmentHelper;
import unnamed.ControlBaseActivity;
import unnamed.EnrollmentConfig;
import unnamed.LayoutIds;
import unnamed.Logger3;
import unnamed.PendingIntentFactory2;
import unnamed.ViewIds3;

public class NFCAdminEnrollmentActivity extends ControlBaseActivity {

	private static final String logTag9 = NFCAdminEnrollmentActivity.class.getSimpleName();
	
	ToggleButton downloadButton;
	ToggleButton enrollmentButton;
	private Button closeButton;
	
	private NfcAdapter nfcAdapter;
	private PendingIntent pendingIntent;
	private IntentFilter[] intentFilters;
	private boolean resumed3;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(LayoutIds.nfc_admin_enrollment_activity_layout);
		getActionBar().setDisplayHomeAsUpEnabled(false);

		downloadButton = (ToggleButton) findViewById(ViewIds3.nfc_download_button);
		enrollmentButton = (ToggleButton) findViewById(ViewIds3.nfc_enrollment_button);
		closeButton = (Button) findViewById(ViewIds3.btn_close);
		
		// Checking either toggle unchecks the other, which fires the other listener too. For
		// example, turning download on calls updateBeamState(false) twice, once directly and once
		// through the enrollment listener.
		downloadButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked && !downloadButton.isChecked()){
					return;
				}
				
				updateBeamState(!isChecked);
				enrollmentButton.setChecked(!isChecked);
			}
		});
		
		enrollmentButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked && !enrollmentButton.isChecked()){
					return;
				}
				
				updateBeamState(isChecked);
				downloadButton.setChecked(!isChecked);
			}
		});
		
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		String configXml = ControlApplication.getInstance().getAccountService().getPreferenceStore().getString("bulk.enrollment.configData");
		
		if (!TextUtils.isEmpty(configXml)) {
			EnrollmentConfig config = BulkEnrollmentHelper.parseConfigXml(configXml);
			
			// Returning here leaves nfcAdapter null, so every later updateBeamState call exits
			// early and nothing is beamed.
			if(config == null || !config.isComplete() || !config.isAdmin()){
				Logger3.info(logTag9, "Config file not usable, so enabling NFC adapters.");
				return;
			}
			
			nfcAdapter = NfcAdapter.getDefaultAdapter(this);
			
			// SINGLE_TOP sends dispatched NFC intents back to this running instance instead of
			// starting a new one.
			pendingIntent = PendingIntentFactory2.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
			
			IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
		
			try {
				ndef.addDataType("text/*");
			} catch (IntentFilter.MalformedMimeTypeException e) {
			}
	
			intentFilters = new IntentFilter[] {
					ndef
			};
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		resumed3 = true;
		updateBeamState(enrollmentButton.isChecked());
	}
	
	@Override
	public void onPause() {
		resumed3 = false;
		
		super.onPause();
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void updateBeamState(boolean forSelf) {
		if (!resumed3) {
			Logger3.info(logTag9, "Do not toggle as UI not resumed");
			return;
		}
		
		if (nfcAdapter == null) {
			return;
		}
		
		String configXml = ControlApplication.getInstance().getAccountService().getPreferenceStore().getString("bulk.enrollment.configData");
		
		// The isAdmin element is cut out so that receivers get a non-admin config. Indices from
		// the lowercased copy are applied to the original string. For example,
		// "<a/><isAdmin>true</isAdmin><b/>" becomes "<a/><b/>". Without both tags nothing is
		// beamed.
		if (!TextUtils.isEmpty(configXml)) {
			String matchingStart = "<isAdmin>";
			String matchingEnd = "</isAdmin>";
			
			int startIndex = configXml.toLowerCase().indexOf(matchingStart.toLowerCase());
			int endIndex = configXml.toLowerCase().indexOf(matchingEnd.toLowerCase());
			
			if(startIndex != -1 && endIndex != -1){
				configXml = configXml.substring(0, startIndex) + configXml.substring(endIndex + matchingEnd.length());
			} else{
				Logger3.info(logTag9, "Not able to find matching admin tag. Probably admin didnt use right tag");
				return;
			}
		}

		EnrollmentConfig config = BulkEnrollmentHelper.parseConfigXml(configXml);
		
		if (config == null) {
			Logger3.info(logTag9, "Do not allow beaming config data. The config is null");
			return;
		}
		
		// After stripping, the config must still be complete and must no longer read as admin
		// before it can be sent.
		if (!config.isComplete() || config.isAdmin()) {
			Logger3.info(logTag9, "Do not allow beaming config data. Is config valid: " + config.isComplete() +
					", Is config admin: " + config.isAdmin());
			return;
		}
		
		NdefRecord rec;
		
		// Enrollment mode sends the stripped XML as a MIME record. Download mode sends a URI
		// record for the config's APK URL, or falls back to a store link built from this package
		// name.
		if (forSelf) {
			rec = NdefRecord.createMime("app/maas360", configXml.getBytes());
		} else {
			String apkUrl;
			
			if (TextUtils.isEmpty(config.getApkUrl())) {
				apkUrl = "http://market.android.com/details?id=" + ControlApplication.getInstance().getPackageName();
			} else {
				apkUrl = config.getApkUrl();
			}
			
			rec = NdefRecord.createUri(apkUrl);
		}
		
		NdefMessage msg = new NdefMessage(new NdefRecord[] {
				rec
		});
		
		// Foreground dispatch requires a resumed activity, which the resumed3 check above ensures.
		nfcAdapter.setNdefPushMessage(msg, this);
		
		// Enable this activity as the priority receiver
		nfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFilters, null);
	}
}
