/*
 * Beams device-owner provisioning data over NFC under the managed-provisioning MIME type, so that
 * a device being provisioned can install this app as its admin. onCreate reads a download location
 * and a checksum from the launching intent and closes at once if either is empty. Otherwise
 * startProvisioning fills a Properties object with those two values and this app's package name,
 * then registers an NDEF push callback that turns the properties into one MIME record whenever a
 * beam starts. onResume checks that NFC and Beam are switched on and offers the matching settings
 * screen. A handler registered with the application closes the activity on message 1, and
 * onDestroy unregisters both the handler and the callback.
 */
package com.zalrenex.maas360.android.control.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zalrenex.maas360.android.control.ControlApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Properties;

import unnamed.LayoutIds;
import unnamed.Logger3;
import unnamed.MdmActionHandler;
import unnamed.StringResources4;

/**
 * Starts enrollment of DPC as device owner using programmer mode,
 * beaming the provisioning extras over NFC.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class DPCDeviceOwnerProgrammerModeActivity extends Activity {
    private ControlApplication app = ControlApplication.getInstance();
    static String TAG = DPCDeviceOwnerProgrammerModeActivity.class.getSimpleName();
    private NfcAdapter nfcAdapter;
	/**
	 * Filled in startProvisioning and read again by the NFC callback on every beam, so it must
	 * hold all three extras before any beam can start.
	 */
	Properties provisioningExtras;

	/**
	 * Installed as the application's secondary handler in onCreate; a message with what == 1
	 * closes this screen, and other codes are ignored.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				finish();
				break;
			}
		}
	};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.dpc_device_owner_programmer);
        nfcAdapter = NfcAdapter.getDefaultAdapter(app);
        provisioningExtras = new Properties();
        
		// Registered before the extras check, so even when the activity finishes early, onDestroy
		// still has a handler to clear.
		app.setSecondaryHandler(handler);

		
		Intent intent = getIntent();
		String downloadURL = intent.getStringExtra("appDownloadURL");
		String appCRC = intent.getStringExtra("appCRC");
		
		// The provisioning record needs both values, so if either is missing the screen closes
		// without touching NFC.
		if(TextUtils.isEmpty(downloadURL) || TextUtils.isEmpty(appCRC)){
		    finish();
		    return;
		}

		startProvisioning(downloadURL, appCRC);
    }

    private void startProvisioning(String downloadURL, String appCRC){
		provisioningExtras
		.put("android.app.extra.PROVISIONING_DEVICE_ADMIN_PACKAGE_DOWNLOAD_LOCATION",
		     downloadURL);
		provisioningExtras
		.put("android.app.extra.PROVISIONING_DEVICE_ADMIN_PACKAGE_CHECKSUM",
		     appCRC);
		provisioningExtras
		.put("android.app.extra.PROVISIONING_DEVICE_ADMIN_PACKAGE_NAME",
		      app.getPackageName());
		
        // getDefaultAdapter returns null on devices without NFC hardware; then no callback is
        // registered and the user is told NFC is unavailable.
        if(nfcAdapter != null) {
            // The callback runs when a beam is started, not now, so the message is built from
            // whatever provisioningExtras holds at that moment.
            nfcAdapter.setNdefPushMessageCallback(new NfcAdapter.CreateNdefMessageCallback(){
                @Override
                public NdefMessage 
                	createNdefMessage(NfcEvent event) {
                	Logger3.info(TAG, "Beaming NFC");
                	NdefMessage msg = null;                   	
                	ByteArrayOutputStream out = new ByteArrayOutputStream();
                	try {
						// Properties.store writes escaped key=value lines in ISO 8859-1; with a
						// null comment it still writes a leading timestamp comment line.
						provisioningExtras.store(out, null);
	                	msg = new NdefMessage(
			                new NdefRecord[] {
			                    NdefRecord.createMime(
			                            "application/com.android.managedprovisioning",
			                            out.toByteArray())
			            });
					} catch (IOException e) {
						// On failure msg stays null, and a null return means no message is pushed.
						Logger3.error(TAG, e, "IOException when setting up NFC Adapter for beam");
					}

                    return msg;
                }
                
            }, this);
        } else {
            Logger3.info(TAG, "No NFC on this device");
            showNfcUnavailableDialog();
        }
    }

	/**
	 * Shown by checkNfcState when NFC is on but Beam is off; OK opens the Beam sharing settings,
	 * and coming back triggers onResume, which checks again.
	 */
	private void showNfcBeamDisabledDialog() {
		new AlertDialog.Builder(this)
			.setMessage(
					StringResources4.nfc_beam_not_enabled_on_device_message)
			.setTitle(StringResources4.nfc_beam_not_enabled_on_device_title)
			.setPositiveButton(StringResources4.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface,
							    int j) {
						dialogInterface.dismiss();
						Intent intent = new Intent(
								"android.settings.NFCSHARING_SETTINGS");
						startActivity(intent);
					}
				}
			).create().show();
	}	

	/**
	 * Shown when NFC itself is off; OK opens the NFC settings so the user can enable it and come
	 * back.
	 */
	private void showNfcDisabledDialog() {
		new AlertDialog.Builder(this)
				.setMessage(StringResources4.nfc_not_enabled_on_device_message)
				.setTitle(StringResources4.nfc_not_enabled_on_device_title)
				.setPositiveButton(StringResources4.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface,
								    int j) {
							dialogInterface.dismiss();
							Intent intent = new Intent(
								"android.settings.NFC_SETTINGS");
							startActivity(intent);
						}
					}
				).create().show();
	}
	
	/**
	 * Used only when the device has no NFC adapter; OK asks MdmActionHandler to sync the device
	 * state instead of opening settings, and the activity stays open.
	 */
	private void showNfcUnavailableDialog() {
		new AlertDialog.Builder(this)
			.setMessage(
				StringResources4.nfc_not_available_on_device_message)
			.setTitle(StringResources4.nfc_not_available_on_device_title)
			.setPositiveButton(StringResources4.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
						DialogInterface dialogInterface, int j) {
						dialogInterface.dismiss();
						MdmActionHandler
								.syncDeviceState();
					}
				}
			).create().show();
	}    
	
	
	
    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume so the state is current after the user returns from a settings
        // screen.
        checkNfcState();
    }	
	
    private void checkNfcState() {
		if (nfcAdapter != null) {
			// NFC being off is tested first, so at most one dialog appears per resume, with the
			// NFC dialog taking priority over the Beam one.
			if (!nfcAdapter.isEnabled())
				showNfcDisabledDialog();
			else if (!nfcAdapter.isNdefPushEnabled())
				showNfcBeamDisabledDialog();
		}
	}

    @Override
    protected void onDestroy() {
    	// Cleared so the application stops routing messages to the handler of a destroyed
    	// activity.
    	app.setSecondaryHandler(null);
    	if(nfcAdapter != null)
    		nfcAdapter.setNdefPushMessageCallback(null, this);
	super.onDestroy();
    }    

}
