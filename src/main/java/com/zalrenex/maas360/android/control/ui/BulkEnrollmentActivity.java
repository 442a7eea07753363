package com.zalrenex.maas360.android.control.ui;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zalrenex.maas360.android.control.services.intenthandlers.ControlAgentIntentHandler;

import unnamed.BulkEnrollmentHelper;
import unnamed.ControlBaseActivity;
import unnamed.DeviceUtils;
import unnamed.EnrollmentConfig;
import unnamed.IntentLauncher;
import unnamed.Logger3;
import unnamed.StringRes;
import unnamed.StringResources4;

/**
 * Enrolls the device with the bulk enrollment configuration (NFC beam, Knox UMC data or a
 * maas360_config*.xml file, see BulkEnrollmentHelper) instead of the user's input: it asks the
 * server for the auth type of the configured corporate id, and the control service then
 * authenticates with AuthType BULK_ENROL once the device CSN exists (DeviceUtils.saveCsn). Its
 * handler shows the progress and the errors of those steps. Without a usable configuration the
 * regular enrollment screen opens.
 */
public class BulkEnrollmentActivity extends ControlBaseActivity {

    static final String LOG_TAG = DeviceUtils.getSimpleClassName(BulkEnrollmentActivity.class);

    /** Set once the auth type request went out, so a recreated screen does not send it again. */
    private boolean requestSent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestSent = savedInstanceState != null && savedInstanceState.getBoolean("bulkEnrollment.requestSent");
        setHeaderText(String.format(getString(StringResources4.maas360_registering_message), getString(StringRes.app_name)));
        storeBeamedConfig();
    }

    @Override
    protected void onResume() {
        super.onResume();
        uiHandler = new BulkEnrollmentUIHandler(this);
        uiHandler.setActivity(this);
        application.setUiHandler(uiHandler);
        if (!requestSent) {
            startEnrollment();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("bulkEnrollment.requestSent", requestSent);
    }

    /**
     * A config beamed over NFC (a MIME record, see NFCAdminEnrollmentActivity) is kept where
     * BulkEnrollmentHelper.getEnrollmentConfig looks for it first.
     */
    private void storeBeamedConfig() {
        Intent beamIntent = getIntent() == null ? null
                : (Intent) getIntent().getParcelableExtra("ACTION_BULK_ENROLLMENT_EXTRA");
        Parcelable[] messages = beamIntent == null ? null
                : beamIntent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        if (messages == null || messages.length == 0) {
            return;
        }
        NdefRecord[] records = ((NdefMessage) messages[0]).getRecords();
        if (records.length > 0) {
            String configXml = new String(records[0].getPayload());
            Logger3.info(LOG_TAG, "Bulk enrollment configuration received over NFC");
            application.getAccountService().getPreferenceStore()
                    .updateString("bulk.enrollment.nfc.configData", configXml);
        }
    }

    private void startEnrollment() {
        EnrollmentConfig config = BulkEnrollmentHelper.getEnrollmentConfig();
        if (config == null) {
            Logger3.info(LOG_TAG, "No usable bulk enrollment configuration, continuing with regular enrollment");
            launchForCode(5);
            finish();
            return;
        }
        requestSent = true;
        if (config.isPromptForDeviceName() && TextUtils.isEmpty(application.getAccountService()
                .getPreferenceStore().getString("bulk.enrollment.customDisplayName"))) {
            // The device name is asked for first; the enrollment goes on once the prompt returns.
            startActivityForResult(new Intent(this, PromptDeviceNameActivity.class), 1);
            return;
        }
        showProgressDialog(getString(StringRes.Processing), false, null);
        // The control service begins the bulk enrollment: the auth type request of the config.
        IntentLauncher.startServiceSafely(this, new Intent(this, ControlAgentIntentHandler.class)
                .setAction("com.zalrenex.maas360.enrollment.BeginBulkEnrollment"));
    }

    /** The device name prompt returned with a name stored: the next resume starts the enrollment. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        requestSent = false;
    }

    void showEnrollmentError(int errCode) {
        dismissProgress();
        String message;
        if (errCode == 2) {
            message = getString(StringRes.invalid_credentials);
        } else if (errCode == 2001) {
            message = getString(StringRes.invalid_server_url);
        } else if (errCode == 2002) {
            message = getString(StringRes.no_connectivity_for_enrollment);
        } else if (errCode == 2004) {
            message = String.format(getString(StringRes.invalid_corp_identifier), getString(StringRes.app_name));
        } else {
            message = getString(StringRes.unknown_error);
        }
        // The next resume may try again.
        requestSent = false;
        showErrorMessage(message);
    }

    /**
     * Receives the steps of the bulk enrollment from the control service, under the codes the
     * enrollment screens share.
     */
    public static class BulkEnrollmentUIHandler extends UIHandler {

        final BulkEnrollmentActivity activity;

        public BulkEnrollmentUIHandler(BulkEnrollmentActivity bulkEnrollmentActivity) {
            super(BulkEnrollmentUIHandler.class.getName());
            activity = bulkEnrollmentActivity;
        }

        @Override
        public void processMessage(Message message) {
            Logger3.debug(LOG_TAG, "Received message: " + message.what);
            switch (message.what) {
                case 29:
                case 30:
                    // The CSN is there and authentication runs, then registration.
                    activity.showProgressDialog(activity.getString(StringRes.please_wait), false, null);
                    break;
                case 13:
                    activity.dismissProgress();
                    activity.launchForCode(23);
                    activity.finish();
                    break;
                case 2:
                case 25: {
                    Bundle bundle = message.getData();
                    activity.showEnrollmentError(bundle == null ? 0 : bundle.getInt("ErrorCode"));
                    break;
                }
                case 4:
                    activity.launchForCode(16);
                    break;
                case 5:
                    activity.launchForCode(17);
                    break;
                case 6:
                    activity.launchForCode(18);
                    break;
                case 8:
                    activity.launchForCode(20);
                    break;
                case 9:
                    activity.launchForCode(21);
                    break;
                case 20:
                    activity.launchForCode(25);
                    break;
                case 21:
                    activity.launchForCode(26);
                    break;
                default:
                    break;
            }
        }
    }
}
