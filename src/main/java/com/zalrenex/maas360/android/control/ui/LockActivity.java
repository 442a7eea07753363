package com.zalrenex.maas360.android.control.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalrenex.maas360.android.control.ControlApplication;
import com.zalrenex.maas360.android.control.R;

import java.util.List;

import unnamed.AppBlockService;
import unnamed.ControlBaseActivity;

/**
 * Covers an app that the app blocker stopped (AppBlockService). The TYPE extra tells why: 4 the
 * policy blocks the app, 5 the app is blocked while the device is out of compliance, 6 the app
 * asks for app catalog authentication, 7 an out-of-compliance policy blocks it (POLICY_DETAILS
 * lists the reasons). OK leaves for the home screen; the blocker's refresh (message 1) closes the
 * screen once the block service no longer runs.
 */
public class LockActivity extends ControlBaseActivity {

    private TextView messageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addLayout(R.layout.lock_activity_layout);
        setActionBarVisible(false);
        messageView = (TextView) findViewById(R.id.lock_message);
        Button okButton = (Button) findViewById(R.id.lock_btn_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAndLaunchHome();
            }
        });
        showReason();
    }

    @Override
    protected void onResume() {
        super.onResume();
        uiHandler = new LockActivityHandler(this);
        uiHandler.setActivity(this);
        ControlApplication.getInstance().setUiHandler(uiHandler);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UIHandler currentHandler = ControlApplication.getInstance().getUiHandler();
        if (uiHandler != null && uiHandler.equals(currentHandler)) {
            ControlApplication.getInstance().setUiHandler(null);
            uiHandler = null;
        }
    }

    /** Blocked screens are left only through OK, to the home screen. */
    @Override
    public void onBackPressed() {
        finishAndLaunchHome();
    }

    private void showReason() {
        int type = getIntent().getIntExtra("TYPE", 4);
        String appName = AppBlockService.blockedAppName;
        String message;
        switch (type) {
            case 5:
                message = getString(R.string.lock_app_blocked_compliance);
                break;
            case 6:
                message = getString(R.string.lock_app_auth_required);
                break;
            case 7:
                StringBuilder text = new StringBuilder(getString(R.string.lock_app_blocked_ooc, appName));
                List<String> details = getIntent().getStringArrayListExtra("POLICY_DETAILS");
                if (details != null) {
                    for (String detail : details) {
                        text.append('\n').append(detail);
                    }
                }
                message = text.toString();
                break;
            default:
                message = getString(R.string.lock_app_blocked, appName);
                break;
        }
        messageView.setText(message);
    }

    public static class LockActivityHandler extends UIHandler {

        private final LockActivity activity;

        public LockActivityHandler(LockActivity activity) {
            super(LockActivityHandler.class.getName());
            this.activity = activity;
        }

        @Override
        public void processMessage(Message message) {
            if (message.what == 1) {
                // The block lists changed: the screen stays only while the blocker still runs.
                if (!ControlApplication.getInstance().getPolicyEngine().isServiceRunning()) {
                    activity.finish();
                } else {
                    activity.showReason();
                }
            }
        }
    }
}
