/*
 * Admin passcode gate for kiosk mode that reports its outcome only through activity result codes.
 * onCreate takes one of three paths: no intent gives a canceled result; an activated device with a
 * kiosk policy either confirms a pending disable request or shows a passcode dialog; otherwise it
 * returns 3 or 8 depending on KioskHelper.isKioskOutdated. A correct passcode stores the current
 * elapsedRealtime under WAITING_TO_DISABLE_KIOSK and returns 5, and a later launch with the
 * WAITING_TO_DISABLE_KIOSK action checks that stamp against a five-minute window. The
 * failed-attempt count lives in a preference, so it carries across instances, and three failures
 * return 3.
 */
package com.zalrenex.maas360.android.control.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrenex.maas360.android.control.ControlApplication;

import unnamed.DeviceUtils;
import unnamed.KioskAdminPasswordWatcher;
import unnamed.KioskHelper;
import unnamed.KioskHomeManager;
import unnamed.KioskPolicy;
import unnamed.LayoutIds;
import unnamed.Logger3;
import unnamed.DevicePolicies;
import unnamed.StringResources4;
import unnamed.ViewIds3;

public class KioskAdminPasswordActivity extends Activity implements OnClickListener {

    private KioskAdminPasswordWatcher passcodeWatcher;
    private Context context;
    private TextView errorText;
    private String action;
    private Button cancelButton;
    private EditText passcodeField;
    private Button submitButton;
    private Intent intent; 
    private Dialog dialog;
    private ControlApplication application;
    private KioskHomeManager kioskManager;
    /**
     * 300000 ms is the five-minute window within which a stored passcode stamp can be confirmed.
     */
    private long timeoutMillis = 300000L;
    /**
     * Seeded from the preference in onCreate and written back on cancel and on every destroy.
     */
    private int failedAttempts = 0;
    private static String logTag = DeviceUtils
            .getSimpleClassName(KioskAdminPasswordActivity.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = ControlApplication.getInstance();
        kioskManager = application.getContainerPolicy();
        intent = getIntent();
        if (intent == null) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else if (ControlApplication.getInstance().getStatusService().isActivated() &&
                kioskManager.getKioskPolicy() != null) {
            action = intent.getAction();
            /* Check for waiting to disable Kiosk.*/
            if (!TextUtils.isEmpty(action) && 
                    "com.zalrenex.maas360.android.control.kiosk.WAITING_TO_DISABLE_KIOSK".equalsIgnoreCase(action)) {
                // Reads the elapsedRealtime stamp saved when the passcode was accepted.
                double timeAtStart = DeviceUtils
                        .getDoublePreference("WAITING_TO_DISABLE_KIOSK");
                // If the stored value equals this fixed constant, the request is canceled without
                // a time check.
                if(timeAtStart == -1.111111111E09) {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }else if (SystemClock.elapsedRealtime() < timeAtStart
                        || SystemClock.elapsedRealtime() - timeAtStart >= timeoutMillis) {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                } else {
                    // Clears the waiting flag and deletes the stamp so it is not read again, then
                    // sets kiosk mode active before returning OK.
                    application.getContainerPolicy().setWaitingToDisable(false);
                    DeviceUtils.deletePreference("WAITING_TO_DISABLE_KIOSK");
                    kioskManager.setKioskModeActive(true);
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            } else {
                /**
                 * finish if user has not seen terms.
                 * */
                if (!kioskManager.isKioskEnabled()) {
                    // Result 4 is set when kiosk is not enabled.
                    setResult(4);
                    finish();
                }
                context = this;
                passcodeWatcher = new KioskAdminPasswordWatcher(this, null);
                dialog = new Dialog(context);
                dialog.setContentView(LayoutIds.kiosk_admin_password);
                dialog.setTitle(StringResources4.admin_password);
                // Not cancelable, so the back key does not close it; the only exits are the two
                // buttons.
                dialog.setCancelable(false);
                errorText = (TextView) dialog.findViewById(ViewIds3.kiosk_admin_password_error_text);
                passcodeField = (EditText) dialog.findViewById(ViewIds3.kiosk_admin_password_passowrd);
                submitButton = (Button) dialog
                        .findViewById(ViewIds3.kiosk_admin_password_submit_button);
                cancelButton = (Button) dialog
                        .findViewById(ViewIds3.kiosk_admin_password_cancel_button);
                dialog.show();
                submitButton.setOnClickListener(this);
                cancelButton.setOnClickListener(this);
                // This local shadows the field, which is overwritten only when the stored count
                // differs from the fixed constant.
                int failedAttempts  = DeviceUtils
                        .getIntPreference("KIOSK_ADMIN_PASSCODE_FAILED_ATTEMTS");
                if(failedAttempts != -1111111111) {
                    this.failedAttempts = failedAttempts;
                }
                // Asks for the soft keyboard to be visible so the passcode can be typed right
                // away.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            }
        } else {
            if (KioskHelper.isKioskOutdated()) {
                Logger3.info(logTag,
                        "Kiosk Policy is null,telling Kiosk to disable logoff button");
                setResult(3);
                finish();
            } else {
                Logger3.info(logTag,
                        "Kiosk Policy is null,telling Kiosk to wait");
                setResult(8);
                finish();
            }
        }
    }
    
    /**
     * Returns true only when the policy set and kiosk policy both exist, adminBypass is on and the
     * input exactly matches adminBypassPasscode; every other case returns false.
     */
    private boolean isPasscodeValid(String passcode) {
        DevicePolicies policySet = ControlApplication.getInstance().getPolicyManager().getPolicySet();
        boolean isValid = false;
        if (policySet != null) {
            KioskPolicy kioskPolicy = policySet.getKioskModePolicy();
            if (kioskPolicy == null) {
                Logger3.debug(logTag, "Kiosk Mode Policy is empty/null.");
            } else {
                if (kioskPolicy.adminBypass && passcode.equals(kioskPolicy.adminBypassPasscode)) {
                    isValid = true;
                }
            }
        }
        return isValid;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ViewIds3.kiosk_admin_password_submit_button) {
            String passcode = passcodeField.getText().toString();
            if (!TextUtils.isEmpty(passcode)) {
                if(isPasscodeValid(passcode)) {
                    // Resetting here means onDestroy persists 0 after a success.
                    failedAttempts = 0;
                    DeviceUtils.saveDoublePreference("WAITING_TO_DISABLE_KIOSK",
                            (double) SystemClock.elapsedRealtime());
                    setResult(5);
                    finish();
                } else {
                    // The field is cleared and the error shown; the watcher is removed before it
                    // is added so repeated failures never register it twice.
                    passcodeField.setText("");
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(getString(StringResources4.kiosk_admin_passcode_error_text));
                    passcodeField.removeTextChangedListener(passcodeWatcher);
                    passcodeField.addTextChangedListener(passcodeWatcher);
                    failedAttempts++;
                    // Example: a count of 2 saved by an earlier instance plus one more failure
                    // reaches 3, so the count resets and result 3 is returned.
                    if(failedAttempts >= 3) {
                        failedAttempts = 0;
                        setResult(3);
                        finish();
                    }
                }
            } else {
                // An empty entry shows a different message and does not count as a failed attempt.
                errorText.setVisibility(View.VISIBLE);
                errorText.setText(getString(StringResources4.kiosk_admin_empty_passcode));
                passcodeField.removeTextChangedListener(passcodeWatcher);
                passcodeField.addTextChangedListener(passcodeWatcher);
            }

        } else if (id == ViewIds3.kiosk_admin_password_cancel_button) {
            // Saved on cancel so reopening the screen continues the same count.
            DeviceUtils.saveIntPreference("KIOSK_ADMIN_PASSCODE_FAILED_ATTEMTS",
                    failedAttempts);
            if(dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Persisted on every destroy, whatever path led here.
        DeviceUtils.saveIntPreference("KIOSK_ADMIN_PASSCODE_FAILED_ATTEMTS",
                failedAttempts);
        if(dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        super.onDestroy();
    }

    /**
     * These static accessors return instance fields that stay null unless the passcode-dialog path
     * in onCreate ran.
     */
    public static TextView getErrorText(KioskAdminPasswordActivity acitivity) {
        return acitivity.errorText;
    }

    public static KioskAdminPasswordWatcher getPasscodeWatcher(KioskAdminPasswordActivity acitivity) {
        return acitivity.passcodeWatcher;
    }

    public static EditText getPasscodeField(KioskAdminPasswordActivity acitivity) {
        return acitivity.passcodeField;
    }
}
