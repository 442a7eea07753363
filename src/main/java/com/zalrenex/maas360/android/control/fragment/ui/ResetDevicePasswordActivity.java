/*
 * Runs a device passcode reset screen that moves through numbered phases kept in phaseState: 1 is
 * first entry, 2 is confirmation with the first entry held in password, and 3 shows an
 * invalid-passcode warning. onCreate restores the phase from saved state, shows the policy's
 * minimum length and complexity, and hands the continue button to ResetPasswordClickListener. That
 * listener drives the flow through the static accessors at the end, which read and write the
 * phase, the held password and the views. It also calls checkPasswordComplexity and
 * resetDevicePassword.
 */
package com.zalrenex.maas360.android.control.fragment.ui;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrenex.maas360.android.control.ControlApplication;

import unnamed.ControlBaseActivity;
import unnamed.DeviceUtils;
import unnamed.DevicePasscodePolicy;
import unnamed.LayoutIds;
import unnamed.Logger3;
import unnamed.ResetPasswordClickListener;
import unnamed.StringResources4;
import unnamed.ViewIds3;

public class ResetDevicePasswordActivity extends ControlBaseActivity {
    private static final String logTag3 = DeviceUtils.getSimpleClassName(ResetDevicePasswordActivity.class);

    /**
     * Holds 1, 2 or 3. It is saved across recreation by onSaveInstanceState and read back in
     * onCreate.
     */
    private int phaseState;
    private EditText passcodeInput;
    private TextView setPasscodeLabel;
    /**
     * The passcode from the first entry, kept for the confirmation phase. It is persisted only
     * while phaseState is 2.
     */
    private String password;

    private Button cancelButton;
    private Button continueButton;

    private TextView passcodeLengthView;
    private TextView passcodeQualityView;

    private TextView otherAppsWarning;
    private TextView recentAppsWarning;
    public int attemptCount=0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activity_reset_device_password);

        setPasscodeLabel = (TextView) findViewById(ViewIds3.txtView_set_passcode);
        otherAppsWarning = (TextView) findViewById(ViewIds3.txtView_ensure_passcode_otherapps);
        recentAppsWarning = (TextView) findViewById(ViewIds3.txtView_ensure_passcode_recent);
        passcodeInput = (EditText) findViewById(ViewIds3.reset_edit_text);
        passcodeLengthView = (TextView) findViewById(ViewIds3.txtView_passcode_length_number);
        passcodeQualityView = (TextView) findViewById(ViewIds3.txtView_passcode_quality_number);

        cancelButton = (Button) findViewById(ViewIds3.btn_cancel);
        continueButton = (Button) findViewById(ViewIds3.btn_continue);

        // With no saved state the screen always starts in phase 1, so the phase 2 branch below
        // reads savedInstanceState only when it is non-null.
        if (savedInstanceState != null) {
            phaseState = savedInstanceState.getInt("phaseState");
        } else {
            phaseState = 1;
        }

        // On recreation in phase 3, the invalid-passcode display is rebuilt, but the phase drops
        // back to 1. The next continue press is then treated as a fresh first entry.
        if (phaseState == 3) {
            onAcceptSecondary();
            phaseState = 1;
        } else if (phaseState == 2) {
            setPasscodeLabel.setText(getString(StringResources4.confirm_device_passcode));
            continueButton.setText(getString(StringResources4.ok));
            password = savedInstanceState.getString("phasePassword");
            otherAppsWarning.setVisibility(View.GONE);
            recentAppsWarning.setVisibility(View.GONE);
        } else {
            otherAppsWarning.setVisibility(View.GONE);
            recentAppsWarning.setVisibility(View.GONE);
        }

        DevicePasscodePolicy passcodePolicy =
                ControlApplication.getInstance().getDeviceRegistry().getPrimaryState().getSecurityPolicy();
        int passcodeLength = passcodePolicy.minPasswordLength;
        int minNumComplexChars = passcodePolicy.minNumOfComplexChars;
        // an unset value falls back to 1
        if ( minNumComplexChars== -1111111111 )
            minNumComplexChars=1;
        String temp = getString(StringResources4.passcode_quality_message);
        String lengthMsg = String.format(temp, minNumComplexChars);
        // The int is concatenated into a String because setText(int) would treat the number as a
        // resource id.
        passcodeLengthView.setText(""+passcodeLength);
        passcodeQualityView.setText(lengthMsg);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        continueButton.setOnClickListener(new ResetPasswordClickListener(this, null));

    }

    /**
     * Returns true only if p is at least minComplexChars long and has at least one ASCII digit,
     * one ASCII letter and one other character. Non-ASCII letters count as symbols. For example,
     * "ab1!" with a minimum of 4 gives 2 letters, 1 digit and 1 symbol, so it is true. "abc123"
     * has no symbol, so it is false.
     */
    private boolean isComplexEnough(String p, int minComplexChars) {

        if (p.length() < minComplexChars)
            return false;

        int numLetters = 0;
        int numNumerical = 0;
        int numSymbols = 0;

        for (int i = 0; i < p.length(); ++i) {
            char c = p.charAt(i);
            if (c >= '0' && c <= '9') {
                ++numNumerical;
            } else if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')) {
                ++numLetters;
            } else {
                ++numSymbols;
            }
        }

        if (numLetters > 0 && numNumerical > 0 && numSymbols > 0) {
            return true;
        }
        return false;
    }

    /**
     * Sets the device passcode through DevicePolicyManager.resetPassword with no flags. Any
     * exception is logged and reported as false, so callers only see success or failure.
     */
    public boolean resetDevicePassword(String pwd) {
        DevicePolicyManager dpm =
                (DevicePolicyManager)ControlApplication.getInstance().getSystemService(
                        Context.DEVICE_POLICY_SERVICE);
        boolean success = false;
        try {
            success = dpm.resetPassword(pwd, 0);
        } catch (Exception ex) {
            Logger3.warn(logTag3, ex);
        }
        return success;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("phaseState", phaseState);
        // Only phase 2 needs the held password back, so it is written only then.
        if (phaseState == 2)
            outState.putString("phasePassword", password);
    }

    /**
     * Enters phase 3. It clears the held password and the input field, then shows the
     * invalid-passcode label in red along with both warnings that onCreate hides in the other
     * phases.
     */
    private void onAcceptSecondary() {
        phaseState = 3;
        Logger3.info(logTag3, new String[] {"Setting Present Phase state:" + phaseState});

        password = "";
        passcodeInput.setText("");
        setPasscodeLabel.setText(getString(StringResources4.invalid_device_passcode));
        setPasscodeLabel.setTextColor(Color.RED);
        otherAppsWarning.setVisibility(View.VISIBLE);
        recentAppsWarning.setVisibility(View.VISIBLE);
    }

    // Accessors for ResetPasswordClickListener, which runs the continue button outside this class.

    public static String canFinish() {
        return logTag3;
    }

    public static int getPhaseState(ResetDevicePasswordActivity activity) {
        return activity.phaseState;
    }

    public static void setPhaseState(ResetDevicePasswordActivity activity, int phaseState) {
        activity.phaseState = phaseState;
    }

    public static EditText getPasscodeInput(ResetDevicePasswordActivity activity) {
        return activity.passcodeInput;
    }

    public static TextView getPasscodeLabel(ResetDevicePasswordActivity activity) {
        return activity.setPasscodeLabel;
    }

    public static Button getContinueButton(ResetDevicePasswordActivity activity) {
        return activity.continueButton;
    }

    public static String getPassword(ResetDevicePasswordActivity activity) {
        return activity.password;
    }

    public static void setPassword(ResetDevicePasswordActivity activity, String password) {
        activity.password = password;
    }

    public static boolean checkPasswordComplexity(ResetDevicePasswordActivity activity, String p, int minComplexChars) {
        return activity.isComplexEnough(p, minComplexChars);
    }

    public static void triggerInvalidPasscode(ResetDevicePasswordActivity activity) {
        activity.onAcceptSecondary();
    }

    public static ControlApplication getControlApplication(ResetDevicePasswordActivity activity) {
        return (ControlApplication) activity.getApplication();
    }
}
